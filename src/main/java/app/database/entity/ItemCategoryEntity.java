/*
 * Links an item id to a category id with a nullable Double value.
 */
package app.database.entity;

public class ItemCategoryEntity {
    public int itemId;
    public int categoryId;
    public Double value;

    public ItemCategoryEntity(int itemId, int categoryId, Double value) {
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.value = value;
    }
}
