package app.database.entity;

public class ItemCurrencyEntity {
    public int itemId;
    public int currencyId;

    public ItemCurrencyEntity(int i, int c) {
        this.itemId = i;
        this.currencyId = c;
    }
}
