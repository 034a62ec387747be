/*
 * Links an item id to a category id with a boxed value that may be null.
 */
package app.model;

public class ItemCategory {
    public int itemId;
    public int categoryId;
    public Double value;

    public ItemCategory(int itemId, int categoryId, Double value) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.value = value;
    }
}
