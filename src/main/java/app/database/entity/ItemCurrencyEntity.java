/*
 * Links an item id to a currency id, both set by the constructor.
 */
package app.database.entity;

public class ItemCurrencyEntity {
    public int itemId;
    public int currencyId;

    public ItemCurrencyEntity(int itemId, int currencyId) {
        this.itemId = itemId;
        this.currencyId = currencyId;
    }
}
