package app.model;

import java.util.ArrayList;

public class Category {
    public String name;
    public int id;
    public ArrayList<Category> children;

    public Category(String n, int i) {
        this.name = n;
        this.id = i;
    }
}
