/*
 * Stores and reads a tree of categories in which each row points at its parent id, and the
 * configured no-parent id marks the top-level rows. Inserts and deletes walk a Category and its
 * children depth first. Reads rebuild the tree by running one query for each node.
 */
package app.database;

import android.database.Cursor;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.database.entity.CategoryEntity;
import app.model.Category;

import java.util.ArrayList;

public class CategoryDao extends BaseDao {
    /**
     * Parent id that marks a top-level category, read from an integer resource.
     */
    int rootId;

    public CategoryDao() {
        super();
        this.rootId = App.appContext.getResources().getInteger(R.integer.no_parent_id);
    }

    public void insertCategory(Category category, int parentId) {
        // Writes this node first, then recurses so that every child is stored with this node's id
        // as its parent.
        exec(R.string.db_set_category, category.id, category.name, parentId);

        if (category.children != null) {
            for(int i = 0, size = category.children.size(); i < size; i++) {
                insertCategory(category.children.get(i), category.id);
            }
        }
    }

    public void setCategoryName(String name, int id) {
        exec(R.string.db_set_category_name, name, id);
    }

    public ArrayList<CategoryEntity> getCategories(int parentId) {
        String name;
        Cursor cursor;
        ArrayList<CategoryEntity> categories = new ArrayList<>();
        // Top-level categories use the plain query, and every deeper level uses the ordered
        // variant.
        if (parentId == rootId) {
            cursor = query(R.string.db_get_category, parentId);
        }
        else {
            cursor = query(R.string.db_get_category_ordered, parentId);
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            name = cursor.getString(1);
            CategoryEntity category = new CategoryEntity(name, id);
            // The recursion fills the whole subtree. A leaf gets null here, because an empty level
            // returns null rather than an empty list.
            category.children = getCategories(id);
            categories.add(category);
        }
        cursor.close();
        return categories.size() > 0 ? categories : null;
    }

    public Integer findCategoryId(String categoryName, int parentId) {
        Cursor cursor = query(R.string.db_get_category_id, categoryName, parentId);
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            cursor.close();
            return id;
        }
        cursor.close();
        return null;
    }

    //--------
    //Queries
    //--------
    public String getCategoryName(int id) {
        Cursor cursor = query(R.string.db_get_category_name, id);
        String name = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    public String[] getCategoryNames(int[] idList) {
        // One parameter per id: "?,?,?" for three ids. Names come back in id order.
        String ids = "";
        String[] values = new String[idList.length];
        final int lastId = idList.length -1;
        for (int i = 0; i < idList.length; i++) {
            ids += ((i != lastId) ? "?," : "?");
            values[i] = String.valueOf(idList[i]);
        }
        String[] names = new String[idList.length];
        int index = 0;
        // formatQuery splices the placeholder list into the SQL text, while the ids themselves are
        // bound as values.
        Cursor cursor = db.rawQuery(formatQuery(R.string.db_get_category_names, ids), values);
        while (cursor.moveToNext()) {
            names[index++] = cursor.getString(0);
        }
        cursor.close();
        // Returns null when no name was found. Otherwise the array keeps the input length, and any
        // slots left unfilled because fewer rows came back stay null.
        return index != 0 ? names : null;
    }
    public void deleteCategory(Category category) {
        // Removes this row, then each descendant in turn. A null children list ends the recursion.
        exec(R.string.db_del_category, category.id);

        if (category.children != null) {
            for(int i = 0, size = category.children.size(); i < size; i++) {
                deleteCategory(category.children.get(i));
            }
        }
    }
}
