package app.database.entity;

import java.util.ArrayList;

public class CategoryEntity {
    public String name;
    public int id;
    public ArrayList<CategoryEntity> children;

    public CategoryEntity(String n, int i) {
        this.name = n;
        this.id = i;
    }
}
