/*
 * Reads, deletes and inserts rows that link an item id to a currency id. A lookup returns only the
 * first matching row, or null when there is none.
 */
package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.R;

import app.database.entity.ItemCurrencyEntity;

public class ItemCurrencyDao extends BaseDao {

    public ItemCurrencyEntity getItemCurrency(int itemId) {
        Cursor cursor = query(R.string.db_get_item_currency, itemId);
        if (cursor.moveToFirst()) {
            ItemCurrencyEntity itemCurrency = new ItemCurrencyEntity(cursor.getInt(cursor.getColumnIndex("IdItem")), cursor.getInt(cursor.getColumnIndex("IdCurrency")));
            cursor.close();
            return itemCurrency;
        }
        cursor.close();
        return null;
    }

    public void deleteItemCurrency(int itemId) {
        exec(R.string.db_item_currency_delete, itemId);
    }

    public void insertItemCurrency(ItemCurrencyEntity itemCurrency) {
        // Binds the item id, then the currency id, as positional values.
        exec(R.string.db_set_item_currency, itemCurrency.itemId, itemCurrency.currencyId);
    }

}
