package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.model.Category;

import java.util.ArrayList;

public class CategoryDao extends BaseDao {
    int rootId;

    public CategoryDao() {
        super();
        this.rootId = App.appContext.getResources().getInteger(R.integer.no_parent_id);
    }

    public void insertCategory(Category category, int parentId) {
        db.execSQL(formatQuery(R.string.db_set_category, category.id, category.name, parentId));

        if (category.children != null) {
            for(int i = 0, size = category.children.size(); i < size; i++) {
                insertCategory(category.children.get(i), category.id);
            }
        }
    }

    public void setCategoryName(String name, int id) {
        db.execSQL(formatQuery(R.string.db_set_category_name, name, id));
    }

    public ArrayList<app.model.Category> getCategories(int parentId) {
        String name;
        Cursor cursor;
        ArrayList<app.model.Category> categories = new ArrayList<>();
        if (parentId == rootId) {
            cursor = db.rawQuery(formatQuery(R.string.db_get_category, parentId), null);
        }
        else {
            cursor = db.rawQuery(formatQuery(R.string.db_get_category_ordered, parentId), null);
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            name = cursor.getString(1);
            app.model.Category category = new app.model.Category(name, id);
            category.children = getCategories(id);
            categories.add(category);
        }
        cursor.close();
        return categories.size() > 0 ? categories : null;
    }

    public Integer findCategoryId(String categoryName, int parentId) {
        Cursor cursor = db.rawQuery(formatQuery(R.string.db_get_category_id, categoryName, parentId), null);
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            cursor.close();
            return id;
        }
        return null;
    }

    //--------
    //Queries
    //--------
    public String getCategoryName(int id) {
        Cursor cursor = db.rawQuery(formatQuery(R.string.db_get_category_name,  id), null);
        String name = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    public String[] getCategoryNames(int[] idList) {
        String ids = "";
        final int lastId = idList.length -1;
        for (int i = 0; i < idList.length; i++) {
            ids += ((i != lastId) ? (idList[i] + ",") : idList[i]);
        }
        String[] names = new String[idList.length];
        int index = 0;
        Cursor cursor = db.rawQuery(formatQuery(R.string.db_get_category_names, ids), null);
        while (cursor.moveToNext()) {
            names[index++] = cursor.getString(0);
        }
        cursor.close();
        return index != 0 ? names : null;
    }
    public void deleteCategory(Category category) {
        db.execSQL(formatQuery(R.string.db_del_category, category.id));

        if (category.children != null) {
            for(int i = 0, size = category.children.size(); i < size; i++) {
                deleteCategory(category.children.get(i));
            }
        }
    }
}
