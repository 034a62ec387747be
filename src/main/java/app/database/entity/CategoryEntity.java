/*
 * Holds a category's name and id, plus child categories, which the constructor leaves null.
 */
package app.database.entity;

import java.util.ArrayList;

public class CategoryEntity {
    public String name;
    public int id;
    public ArrayList<CategoryEntity> children;

    public CategoryEntity(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
