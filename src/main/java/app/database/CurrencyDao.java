package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.model.Currency;

public class CurrencyDao extends BaseDao {

    public Currency[] getAllCurrencies() {
        Cursor cursor = db.rawQuery(App.appContext.getString(R.string.db_get_all_currency), null);
        if (cursor.getCount() > 0) {
            Currency currency;
            Currency[] arrayList = new Currency[cursor.getCount()];
            int idx = 0;
            while (cursor.moveToNext()) {
                currency = new Currency(cursor.getString(cursor.getColumnIndex(App.appContext.getString(R.string.name))), cursor.getInt(cursor.getColumnIndex("Id")));
                arrayList[idx++] = currency;
            }
            cursor.close();
            return arrayList;
        }

        return null;
    }
}
