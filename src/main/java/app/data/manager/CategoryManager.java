/*
 * Turns stored category rows into Category trees, searches them by name, and looks up, saves,
 * renames and deletes categories through CategoryDao. It also builds the predefined category tree
 * from an XML raw resource. The nextId field is shared state: loadPredefinedCategories sets it
 * from store.nextId before parsing, and each recursive parseCategoryNode call takes the next
 * value. Predefined categories therefore get consecutive ids in document pre-order.
 */
package app.data.manager;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import app.database.CategoryDao;
import app.database.entity.CategoryEntity;
import app.model.Category;
import app.model.ItemCategory;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CategoryManager {
    CategoryDao store;
    /**
     * Next id to hand out while parsing predefined categories; only meaningful during
     * loadPredefinedCategories.
     */
    int nextId;

    public CategoryManager() {
        store = new CategoryDao();
    }

    public void saveCategory(Category category, int parentId) {
        store.insertCategory(category, parentId);
    }

    public int getMaxCategoryId() {
        return store.nextId(R.string.db_max_id_category);
    }

    /**
     * Always returns a list, empty when the store has nothing for this parent.
     */
    public ArrayList<Category> getCategories(int parentCategoryId) {
        ArrayList<Category> categories = new ArrayList<>();

        ArrayList<CategoryEntity> result = store.getCategories(parentCategoryId);
        if (result != null) {
            int size = result.size();
            for(int i = 0; i < size; i++) categories.add(toCategory(result.get(i)));
        }
        return categories;
    }

    public Integer findCategoryId(String name, int parentCategoryId) {
        return store.findCategoryId(name, parentCategoryId);
    }

    /**
     * Pre-order walk: a category is added before any matching descendant. For Tops > Shirts and
     * subString "s", the result is [Tops, Shirts]. Only the name is lower-cased, so subString must
     * already be lower case to match case-insensitively.
     */
    ArrayList<Category> collectMatches(Category category, String subString) {
        ArrayList<Category> collector = new ArrayList<>();
        if (category.name.toLowerCase().contains(subString)) collector.add(category);

        if (category.children != null) {
            int size = category.children.size();
            for (int i = 0; i < size; i++) {
                ArrayList<Category> subTree = collectMatches(category.children.get(i), subString);
                int siblingSize = subTree.size();
                // The size check only skips an empty copy loop.
                if (subTree.size() > 0) {
                    for(int j = 0; j < siblingSize; j++) collector.add(subTree.get(j));
                }
            }
        }
        return collector;
    }

    public String getCategoryName(int categoryId) {
        return  store.getCategoryName(categoryId);
    }

    /**
     * Passes the categoryId of each entry, in list order, to store.getCategoryNames.
     */
    public String[] getCategoryNames(ArrayList<ItemCategory> itemCategories) {
        int size = itemCategories.size();
        int[] categoryIds = new int[size];
        for (int i = 0; i < size; i++) categoryIds[i] = itemCategories.get(i).categoryId;
        return store.getCategoryNames(categoryIds);
    }

    /**
     * Parse failures are rethrown unchecked, so a malformed resource fails the caller instead of
     * returning a partial tree.
     */
    public ArrayList<Category> loadPredefinedCategories() {
        ArrayList<Category> categoryTree = new ArrayList<>();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc;
        try {
            DocumentBuilder parser = factory.newDocumentBuilder();
            doc = parser.parse(App.appContext.getResources().openRawResource(R.raw.predefined_categories));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new RuntimeException(e);
        }

        // Only element children of the document's first node become top-level categories;
        // whitespace text nodes are skipped.
        NodeList root = doc.getFirstChild().getChildNodes();
        int size = root.getLength();
        // Reset on every call, so repeated loads number from the store's current value again.
        nextId = getMaxCategoryId();
        if (root != null) {
            for (int i = 0; i < size; i++) {
                Node currentNode = root.item(i);
                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    categoryTree.add(parseCategoryNode(currentNode));
                }
            }
        }
        return categoryTree;
    }

    /**
     * Recursive copy; children stays null when the entity has none, so callers must null-check it.
     */
    Category toCategory(CategoryEntity result) {
        Category category = new Category(result.name, result.id);
        if (result.children != null) {
            category.children = new ArrayList<>();
            int size = result.children.size();
            for (int i = 0; i < size; i++) category.children.add(toCategory(result.children.get(i)));
        }
        return category;
    }

    /**
     * Only the "name" attribute is read; the tag name is ignored. With nextId 10 and A containing
     * B, followed by C, the ids are A=10, B=11, C=12. A children list is created whenever the node
     * has any child node, so an element holding only whitespace gets an empty list, while a
     * self-closed element keeps null.
     */
    Category parseCategoryNode(Node node) {
        String attribute = ((Element)node).getAttribute("name");
        Category currentCategory = new Category(attribute, nextId++);
        NodeList subItems = node.getChildNodes();
        if (subItems != null && subItems.getLength() > 0) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                int size = subItems.getLength();
                currentCategory.children = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (subItems.item(i).getNodeType() == Node.ELEMENT_NODE) {
                        Category subCategory = parseCategoryNode(subItems.item(i));
                        currentCategory.children.add(subCategory);
                    }
                }
            }
        }
        return currentCategory;
    }

    public void deleteCategory(Category category) {
        store.deleteCategory(category);
    }

    /**
     * Returns null rather than an empty list when nothing matches, unlike getCategories.
     */
    public ArrayList<Category> searchCategories(int startCategoryId, String subString) {
        ArrayList<Category> result = new ArrayList<>();

        ArrayList<Category> categoryTree = getCategories(startCategoryId);
        int size = categoryTree.size();
        for (int i = 0; i < size; i++) {
            ArrayList<Category> subTree = collectMatches(categoryTree.get(i), subString);
            int siblingSize = subTree.size();
            if (subTree.size() > 0) {
                for(int j = 0; j < siblingSize; j++) result.add(subTree.get(j));
            }
        }

        return result.size() > 0 ? result : null;
    }

    public void renameCategory(String categoryName, int categoryId) {
        store.setCategoryName(categoryName, categoryId);
    }
}
