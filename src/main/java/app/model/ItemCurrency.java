/*
 * Plain pairing of an item id with a currency id.
 */
package app.model;

public class ItemCurrency {
    public int itemId;
    public int currencyId;

    public ItemCurrency(int itemId, int currencyId) {
        this.itemId = itemId;
        this.currencyId = currencyId;
    }
}
