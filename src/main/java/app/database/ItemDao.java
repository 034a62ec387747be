/*
 * Persists items, each with an id, an added date, a thumbnail and a photo path. Writes pass their
 * values straight to execSQL as an object array, so the thumbnail bytes are bound as a blob. Reads
 * map named columns back onto an ItemEntity.
 */
package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.database.entity.ItemEntity;

import java.util.ArrayList;

public class ItemDao extends BaseDao {

    public void insertItem(ItemEntity item) {
        db.execSQL(App.appContext.getString(R.string.db_set_item), new Object[]{item.id, item.dateAdded, item.thumbnail, item.photoPath});
    }

    public void deleteItem(int id) {
        exec(R.string.db_delete_item, id);
    }

    public ItemEntity getItem(int id) {
        ItemEntity item;
        Cursor cursor = query(R.string.db_get_item, id);
        if (cursor.moveToFirst()) {
            item = new ItemEntity();
            item.id = cursor.getInt(cursor.getColumnIndex("Id"));
            item.dateAdded = cursor.getString(cursor.getColumnIndex("DateAdded"));
            item.thumbnail = cursor.getBlob(cursor.getColumnIndex("Thumbnail"));
            item.photoPath = cursor.getString(cursor.getColumnIndex("PhotoPath"));
            cursor.close();
            return item;
        }
        cursor.close();
        return null;
    }

    public ArrayList<String> getAllPhotoPaths() {
        Cursor cursor = db.rawQuery(App.appContext.getString(R.string.db_get_all_photopath), null);
        // Stays null when there are no rows, so callers get null rather than an empty list.
        ArrayList<String> list = null;
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row.
            do {
                list.add(cursor.getString(0));
            }
            while(cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // update
    public void updateItem(ItemEntity item) {
        // Binds the photo path, then the thumbnail, then the id, in that order.
        db.execSQL(App.appContext.getString(R.string.db_update_item), new Object[]{item.photoPath, item.thumbnail, item.id});
    }
}
