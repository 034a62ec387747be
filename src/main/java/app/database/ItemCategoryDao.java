/*
 * Reads and writes rows that link items to categories, each row carrying a numeric value. Lookups
 * go by category id or by item id and build one ItemCategoryEntity per row from named columns.
 * They return null instead of an empty list when nothing matches, and a delete removes the rows
 * for one item.
 */
package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.R;

import app.database.entity.ItemCategoryEntity;

import java.util.ArrayList;

public class ItemCategoryDao extends BaseDao {
    public void insertItemCategory(ItemCategoryEntity itemCategory) {
        // Values are bound by position: item id, then category id, then value.
        exec(R.string.db_set_item_category, itemCategory.itemId, itemCategory.categoryId, itemCategory.value);
    }
    public void deleteItemCategory(int itemId) {
        exec(R.string.db_item_category_delete, itemId);
    }

    public ArrayList<ItemCategoryEntity> getItemCategoriesByCategoryId(int categoryId) {
        ItemCategoryEntity ic;
        ArrayList<ItemCategoryEntity> list = new ArrayList<>();
        Cursor cursor = query(R.string.db_get_item_category_by_category_id, categoryId);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so the column order of the query does not matter
            // here.
            ic = new ItemCategoryEntity(cursor.getInt(cursor.getColumnIndex("IdItem")), cursor.getInt(cursor.getColumnIndex("IdCategory")), cursor.getDouble(cursor.getColumnIndex("Value")));
            list.add(ic);
        }
        cursor.close();
        return list.size() > 0 ? list : null;
    }

    public ArrayList<ItemCategoryEntity> getItemCategoriesByItemId(int itemId) {
        ItemCategoryEntity ic;
        ArrayList<ItemCategoryEntity> list = new ArrayList<>();
        Cursor cursor = query(R.string.db_get_item_category_by_item_id, itemId);
        while (cursor.moveToNext()) {
            ic = new ItemCategoryEntity(cursor.getInt(cursor.getColumnIndex("IdItem")), cursor.getInt(cursor.getColumnIndex("IdCategory")), cursor.getDouble(cursor.getColumnIndex("Value")));
            list.add(ic);
        }
        cursor.close();
        return list.size() > 0 ? list : null;
    }
}
