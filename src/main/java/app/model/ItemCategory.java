package app.model;

public class ItemCategory {
    public int itemId;
    public int categoryId;
    public Double value;

    public ItemCategory(int i, int c, Double v) {
        this.itemId = i;
        this.categoryId = c;
        this.value = v;
    }
}
