package app.database.entity;

public class ItemCategoryEntity {
    public int itemId;
    public int categoryId;
    public Double value;

    public ItemCategoryEntity(int i, int c, Double v) {
        this.itemId = i;
        this.categoryId = c;
        this.value = v;
    }
}
