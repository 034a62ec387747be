package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.model.ItemCurrency;

public class ItemCurrencyDao extends BaseDao {

    public ItemCurrency getItemCurrency(int itemId) {
        Cursor cursor = db.rawQuery(formatQuery(R.string.db_get_item_currency, itemId), null);
        if (cursor.moveToFirst()) {
            return new ItemCurrency(cursor.getInt(cursor.getColumnIndex("IdItem")), cursor.getInt(cursor.getColumnIndex("IdCurrency")));
        }
        return null;
    }

    public void deleteItemCurrency(int itemId) {
        db.execSQL(formatQuery(R.string.db_item_currency_delete, itemId));
    }

    public void insertItemCurrency(ItemCurrency itemCurrency) {
        String query = String.format(App.appContext.getString(R.string.db_set_item_currency), itemCurrency.itemId, itemCurrency.currencyId);
        db.execSQL(query);
    }

}
