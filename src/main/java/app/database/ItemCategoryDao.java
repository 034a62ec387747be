package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.model.ItemCategory;

import java.util.ArrayList;
import java.util.Locale;

public class ItemCategoryDao extends BaseDao {
    public void insertItem(ItemCategory itemCategory) {
        String query = String.format(Locale.ROOT, App.appContext.getString(R.string.db_set_item_category), itemCategory.categoryId, itemCategory.itemId, itemCategory.value);
        db.execSQL(query);
    }
    public void deleteItemCategory(int categoryId) {
        db.execSQL(formatQuery(R.string.db_item_category_delete, categoryId));
    }

    public ArrayList<ItemCategory> getItemCategoriesByCategoryId(int categoryId) {
        ItemCategory ic;
        ArrayList<ItemCategory> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(String.format(App.appContext.getString(R.string.db_get_item_category_by_category_id), categoryId), null);
        while (cursor.moveToNext()) {
            ic = new ItemCategory(cursor.getInt(cursor.getColumnIndex("IdItem")), cursor.getInt(cursor.getColumnIndex("IdCategory")), cursor.getDouble(cursor.getColumnIndex("Value")));
            list.add(ic);
        }
        cursor.close();
        return list.size() > 0 ? list : null;
    }

    public ArrayList<ItemCategory> getItemCategoriesByItemId(int itemId) {
        ItemCategory ic;
        ArrayList<ItemCategory> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(formatQuery(R.string.db_get_item_category_by_item_id, itemId), null);
        while (cursor.moveToNext()) {
            ic = new ItemCategory(cursor.getInt(cursor.getColumnIndex("IdItem")), cursor.getInt(cursor.getColumnIndex("IdCategory")), cursor.getDouble(cursor.getColumnIndex("Value")));
            list.add(ic);
        }
        cursor.close();
        return list.size() > 0 ? list : null;
    }
}
