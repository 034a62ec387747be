/*
 * Stores and reads an item's currency link through ItemCurrencyDao, keyed by item id, returning
 * null when none exists.
 */
package app.data.manager;

import app.database.ItemCurrencyDao;
import app.database.entity.ItemCurrencyEntity;
import app.model.Item;
import app.model.ItemCurrency;

public class RecordManager {
    ItemCurrencyDao store;

    public RecordManager() {
        store = new ItemCurrencyDao();
    }

    public ItemCurrency findRecord(Item item) {
        // Only item.id is used for the lookup.
        ItemCurrencyEntity entity = store.getItemCurrency(item.id);
        return (entity != null) ? new ItemCurrency(entity.itemId, entity.currencyId) : null;
    }

    public void deleteRecord(Item item) {
        store.deleteItemCurrency(item.id);
    }

    public void saveRecord(ItemCurrency itemCurrency) {
        ItemCurrencyEntity entity = new ItemCurrencyEntity(itemCurrency.itemId, itemCurrency.currencyId);
        store.insertItemCurrency(entity);
    }

}
