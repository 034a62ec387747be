package app.model;

public class ItemCurrency {
    public int itemId;
    public int currencyId;

    public ItemCurrency(int i, int c) {
        this.itemId = i;
        this.currencyId = c;
    }
}
