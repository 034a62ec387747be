/*
 * Reads and writes the links between items and categories through ItemCategoryDao, each link
 * carrying an item id, a category id and a value. Unlike CategoryManager.getCategories, both list
 * lookups return null instead of an empty list, so callers must null-check.
 */
package app.data.manager;

import app.database.ItemCategoryDao;
import app.database.entity.ItemCategoryEntity;
import app.model.Category;
import app.model.Item;
import app.model.ItemCategory;

import java.util.ArrayList;

public class ItemManager {
    ItemCategoryDao store;

    public ItemManager() {
        store = new ItemCategoryDao();
    }

    /**
     * Removes every link stored under this item's id.
     */
    public void removeItemCategories(Item item) {
        store.deleteItemCategory(item.id);
    }

    /**
     * Looks up by category.id only; the rest of the Category is unused.
     */
    public ArrayList<ItemCategory> getItemsByCategory(Category category) {
        ArrayList<ItemCategory> lineItems = new ArrayList<>();

        ArrayList<ItemCategoryEntity> result = store.getItemCategoriesByCategoryId(category.id);
        if (result != null) {
            int size = result.size();
            for (int i = 0; i < size; i++) {
                ItemCategoryEntity entity = result.get(i);
                lineItems.add(new ItemCategory(entity.itemId, entity.categoryId, entity.value));
            }
        }

        // An empty result is reported as null.
        return (lineItems.size() > 0) ? lineItems : null;
    }

    public ArrayList<ItemCategory> getItemCategories(Item item) {
        ArrayList<ItemCategory> result = new ArrayList<>();

        ArrayList<ItemCategoryEntity> entities = store.getItemCategoriesByItemId(item.id);
        if (entities != null) {
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                ItemCategoryEntity current = entities.get(i);
                ItemCategory itemCategory = new ItemCategory(current.itemId, current.categoryId, current.value);
                result.add(itemCategory);
            }
        }
        return (result.size() > 0) ? result : null;
    }

    /**
     * Inserts the link as given; the value is stored alongside the two ids.
     */
    public void addItemCategory(ItemCategory itemCategory) {
        ItemCategoryEntity entity = new ItemCategoryEntity(itemCategory.itemId, itemCategory.categoryId, itemCategory.value);
        store.insertItemCategory(entity);
    }
}
