/*
 * Named category node with an id and a child list that stays null until assigned.
 */
package app.model;

import java.util.ArrayList;

public class Category {
    public String name;
    public int id;
    public ArrayList<Category> children;

    public Category(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
