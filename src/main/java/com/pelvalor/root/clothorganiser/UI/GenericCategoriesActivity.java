/*
 * Screen that edits the category tree of the generic category chosen by the tab buttons and held
 * in genericCategoryId. Every change goes through CategoryManager and is followed by refresh,
 * which rebuilds the rows from getCategories and asks SearchRunnable to redraw. showTree recurses
 * through addCategoryRow to nest rows. Tapping a row opens showCategoryActions, whose add and
 * rename choices go through askName's dialog, which calls the given NameAction only with a
 * non-empty trimmed name.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelvalor.root.clothorganiser.Application.KeyboardUtils;
import com.pelvalor.root.clothorganiser.Application.ScreenMetrics;
import com.pelvalor.root.clothorganiser.Application.SearchRunnable;
import com.pelvalor.root.clothorganiser.R;

import app.data.manager.CategoryManager;
import app.model.Category;

/**
 * Edits the category tree under one of the generic categories (1 clothes, 2 shoes, 3 accessories):
 * add, rename and delete categories, and add the predefined ones. A tap on a category offers its
 * actions.
 */
public class GenericCategoriesActivity extends MainActivity {

    /**
     * Callback that receives the trimmed, non-empty name from askName; each caller passes a lambda
     * that saves or renames.
     */
    interface NameAction {
        void apply(String name);
    }

    CategoryManager categoryManager;
    /**
     * Starts on 1, the clothes tree, until a tab button switches it; new top-level categories are
     * saved under this id.
     */
    int genericCategoryId = 1;
    LinearLayout treeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyThemeStyle(R.style.RedTheme_NoActionBar, R.style.BlueTheme_NoActionBar);
        setContentView(R.layout.activity_generic_categories);
        setTitleFromRes(R.string.edit_categories_title);
        setupNavigation();
        categoryManager = new CategoryManager();
        treeLayout = findViewById(R.id.categoryTreeLayout);
        // treeLayout must be assigned before showTree, which clears and fills it.
        showTree();
    }

    /**
     * Each tab handler only switches which tree is shown; nothing is saved.
     */
    public void ClothesCategoriesClick(View view) { switchGenericCategory(1); }
    public void ShoesCategoriesClick(View view) { switchGenericCategory(2); }
    public void AccessoriesCategoriesClick(View view) { switchGenericCategory(3); }

    void switchGenericCategory(int categoryId) {
        genericCategoryId = categoryId;
        showTree();
    }

    public void AddCategoryClick(View view) {
        // getMaxCategoryId runs inside the lambda, so the id is read when save is pressed, not
        // when the dialog opens; the parent is the generic category itself, so the new row appears
        // at the top level.
        askName(R.string.add_category, "", name -> categoryManager.saveCategory(
                new Category(name, categoryManager.getMaxCategoryId()), genericCategoryId));
    }

    /**
     * No check for existing categories is made here, so what a second press does depends on
     * saveCategory.
     */
    public void AddPredefinedCategoriesClick(View view) {
        for (Category category : categoryManager.loadPredefinedCategories())
            categoryManager.saveCategory(category, genericCategoryId);
        refresh();
    }

    /**
     * Lists the generic category's tree, each child indented one step under its parent.
     */
    void showTree() {
        // Cleared first so a tab switch or refresh doesn't append a second copy of the tree.
        treeLayout.removeAllViews();
        for (Category category : categoryManager.getCategories(genericCategoryId)) addCategoryRow(category, 0);
    }

    void addCategoryRow(Category category, int nestingLevel) {
        // "price" and "date bought" are the item's fields (ItemDetailsActivity), not categories to edit.
        if (category.name.equals("price") || category.name.equals("date bought")) return;
        TextView row = new TextView(this);
        row.setText(category.name);
        // Left padding grows one spacing per level: a top-level row (level 0) gets 1×spacing, its
        // child 2×, a grandchild 3×.
        row.setPadding(ScreenMetrics.spacing * (nestingLevel + 1), ScreenMetrics.spacing, ScreenMetrics.spacing, ScreenMetrics.spacing);
        // The lambda captures this row's category, so the action dialog works on its name and id.
        row.setOnClickListener(view -> showCategoryActions(category));
        treeLayout.addView(row);
        // Null children marks a leaf; the depth-first recursion puts each child's rows directly
        // under its parent.
        if (category.children != null)
            for (Category child : category.children) addCategoryRow(child, nestingLevel + 1);
    }

    void showCategoryActions(Category category) {
        // An action's index in this array is the which value tested below: 0 add subcategory, 1
        // rename, 2 delete.
        CharSequence[] actions = { getString(R.string.add_subcategory), getString(R.string.rename), getString(R.string.delete) };
        new AlertDialog.Builder(this)
                .setTitle(category.name)
                .setItems(actions, (dialog, which) -> {
                    // A subcategory is saved with the tapped category's id as its parent instead
                    // of genericCategoryId.
                    if (which == 0)
                        askName(R.string.add_subcategory, "", name -> categoryManager.saveCategory(
                                new Category(name, categoryManager.getMaxCategoryId()), category.id));
                    else if (which == 1)
                        askName(R.string.rename, category.name, name -> categoryManager.renameCategory(name, category.id));
                    else {
                        // The category goes with its whole subtree.
                        categoryManager.deleteCategory(category);
                        // Delete opens no name dialog, so it refreshes here; add and rename
                        // refresh from askName.
                        refresh();
                    }
                })
                .show();
    }

    /**
     * Asks for a name in a dialog. An empty name is refused with a toast and the dialog stays.
     */
    void askName(int titleId, String name, NameAction action) {
        // Prefilled with the current name when renaming, empty when adding.
        EditText field = new EditText(this);
        field.setText(name);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setView(field)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // getButton returns the button only once the dialog is shown, hence the show listener;
        // replacing the button's listener replaces the built-in handler, so the dialog stays open
        // on an empty name and closes only through dismiss below.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            // Trimmed, so "  " counts as empty and " Coats " is saved as "Coats".
            String newName = field.getText().toString().trim();
            if (newName.isEmpty()) {
                Toast.makeText(this, getString(R.string.empty_category_name), Toast.LENGTH_SHORT).show();
                return;
            }
            KeyboardUtils.hideKeyboard();
            action.apply(newName);
            dialog.dismiss();
            // Runs only after a valid save; cancel never reaches here, so nothing is redrawn.
            refresh();
        }));
        dialog.show();
        // Called after show, once the field is attached to the dialog's window.
        KeyboardUtils.showKeyboard(field);
    }

    /**
     * Shows the changed tree and has the search run again with it.
     */
    void refresh() {
        showTree();
        SearchRunnable.requestRedraw(true);
    }
}
