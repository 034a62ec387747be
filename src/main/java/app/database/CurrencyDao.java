/*
 * Loads every currency row into an array of CurrencyEntity. Each name comes from the column whose
 * name is itself a string resource, and each id comes from the Id column.
 */
package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.database.entity.CurrencyEntity;

public class CurrencyDao extends BaseDao {

    public CurrencyEntity[] getAllCurrencies() {
        Cursor cursor = db.rawQuery(App.appContext.getString(R.string.db_get_all_currency), null);
        // An empty table yields null rather than a zero-length array.
        if (cursor.getCount() > 0) {
            CurrencyEntity currency;
            // The array is sized from the row count, so idx never runs past its end.
            CurrencyEntity[] currencies = new CurrencyEntity[cursor.getCount()];
            int idx = 0;
            while (cursor.moveToNext()) {
                currency = new CurrencyEntity(cursor.getString(cursor.getColumnIndex(App.appContext.getString(R.string.name))), cursor.getInt(cursor.getColumnIndex("Id")));
                currencies[idx++] = currency;
            }
            cursor.close();
            return currencies;
        }

        cursor.close();
        return null;
    }
}
