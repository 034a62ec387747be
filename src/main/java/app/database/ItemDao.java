package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.model.Item;

import java.util.ArrayList;

public class ItemDao extends BaseDao {

    public void insertItemCurrencyLink(Item item) {
        db.execSQL(App.appContext.getString(R.string.db_set_item), new Object[]{item.id, item.dateAdded, item.thumbnail, item.photoPath});
    }

    public void deleteItem(int id) {
        db.execSQL(formatQuery(R.string.db_delete_item, id));
    }

    public Item getItem(int id) {
        Item item;
        Cursor cursor = db.rawQuery(formatQuery(R.string.db_get_item, id), null);
        if (cursor.moveToFirst()) {
            item = new Item();
            item.id = cursor.getInt(cursor.getColumnIndex("Id"));
            item.dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
            item.thumbnail = cursor.getBlob(cursor.getColumnIndex("Thumbnail"));
            item.photoPath = cursor.getString(cursor.getColumnIndex("PhotoPath"));
            cursor.close();
            return item;
        }
        return null;
    }

    public ArrayList<String> getAllPhotoPaths() {
        Cursor cursor = db.rawQuery(App.appContext.getString(R.string.db_get_all_photopath), null);
        ArrayList<String> list = null;
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            do {
                list.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }
        return list;
    }

    // update
    public void updateItem(Item item) {
        db.execSQL(App.appContext.getString(R.string.db_update_item), new Object[]{item.photoPath, item.thumbnail, item.id});
    }
}
