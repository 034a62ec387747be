/*
 * Drives the category editor through its dialogs and checks the stored tree with CategoryManager.
 * The first test adds, renames and deletes categories on the clothes tab, then adds the predefined
 * set. It then uses a new category in an item search on the launcher. The second test works on the
 * managers directly: how new ids are numbered and how a delete removes a whole subtree. The
 * helpers read the shared editor field, so the test must set it before calling them.
 */
package com.pelvalor.root.clothorganiser.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvalor.root.clothorganiser.AppRun;
import com.pelvalor.root.clothorganiser.R;

import app.data.manager.CategoryManager;
import app.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryEditorTest {
    /**
     * Set by the first test once the editor is open; tree() and chooseAction() read it, so neither
     * helper works before that.
     */
    GenericCategoriesActivity editor;

    /** The rows of the tree on screen, each indented by one space a level. */
    List<String> tree() {
        ViewGroup rows = editor.findViewById(R.id.categoryTreeLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            // The left padding is a multiple of the right padding, one step more for each level,
            // so the quotient less one is the depth: equal paddings give no space, and a left
            // padding twice the right gives one space, as in " linen".
            texts.add(" ".repeat(row.getPaddingLeft() / row.getPaddingRight() - 1) + row.getText());
        }
        return texts;
    }

    void enterName(String name) {
        // Lets the main looper run first so that the dialog opened by the last click is showing
        // before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is the first child of the AlertDialog's custom panel, so the helper finds
        // it there.
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        field.setText(name);
        // The positive button applies the name; a blank name leaves this dialog open, so a later
        // call can type into the same one.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * As the assertions show, action 0 adds a child under the category, 1 renames it and 2 deletes
     * it.
     */
    void chooseAction(String category, int action) {
        // Tapping the row by its text opens a list dialog, and the item at position action is then
        // clicked in that latest dialog.
        AppRun.click(editor.findViewById(R.id.categoryTreeLayout), category);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
    }

    @Test
    public void editorAddsRenamesAndDeletesCategories() throws Exception {
        LauncherActivity launcher = AppRun.launch().get();
        AppRun.navigate(launcher, R.id.nav_edit_categories);
        editor = AppRun.follow(launcher, GenericCategoriesActivity.class);
        View screen = editor.getWindow().getDecorView();
        // A fresh start has no clothes categories, so the tree starts empty.
        assertEquals(List.of(), tree());

        AppRun.click(screen, editor.getString(R.string.add_category));
        // A name of only spaces is refused with a toast, and the dialog stays up for a second try.
        enterName("  ");
        assertEquals(editor.getString(R.string.empty_category_name), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterName("summer");
        AppRun.click(screen, editor.getString(R.string.add_category));
        enterName("winter");
        // "linen" goes in as a child of "winter", so it shows one level deeper, after its parent.
        chooseAction("winter", 0);
        enterName("linen");
        assertEquals(List.of("summer", "winter", " linen"), tree());
        chooseAction("winter", 1);
        enterName("autumn");
        // The delete takes effect at once; no confirm step is answered here.
        chooseAction("summer", 2);
        AppRun.click(screen, editor.getString(R.string.add_predefined_categories));
        // The renamed "autumn" and its child keep first place, and the predefined trees follow
        // after them.
        assertEquals(List.of("autumn", " linen", "colour", " beige", " black"), tree().subList(0, 5));
        // "kind" is listed, but "price" and "date bought" never show as rows in the tree.
        assertTrue(tree().contains("kind") && !tree().contains("price") && !tree().contains("date bought"));
        assertEquals("kind", new CategoryManager().getCategories(1).get(3).name);
        // Top-level categories are looked up under the tab's id, here 1 for clothes, and the
        // deleted "summer" is gone from storage as well as from the screen.
        assertNull(new CategoryManager().findCategoryId("summer", 1));

        AppRun.click(screen, editor.getString(R.string.tab_shoes));
        // Each tab has its own tree, and the shoes tab still has none.
        assertEquals(List.of(), tree());
        editor.finish();
        // An item saved under the new "autumn" / "linen" category, priced 30, must be found by the
        // keyword "lin" with a minimum price of 20.
        AppRun.addClothing(launcher, null, "30", null, null, "autumn", "linen");
        ((android.widget.SearchView) launcher.findViewById(R.id.itemSearchView)).setQuery("lin", false);
        ((EditText) launcher.findViewById(R.id.minPrice)).setText("20");
        AppRun.waitForSearch();
        assertEquals("linen", ItemSearchActivity.searchResults.get(0).label.toString());
    }

    @Test
    public void idsFollowTheHighestAndDeleteTakesTheSubtree() throws Exception {
        AppRun.launch();
        CategoryManager categories = new CategoryManager();
        // On a fresh start the value reported here is 10, and the predefined ids below are
        // numbered from it.
        assertEquals(10, categories.getMaxCategoryId());
        ArrayList<Category> predefined = categories.loadPredefinedCategories();
        // Worked numbers: colour takes 10, its first child 11, and the next top-level category,
        // kind, takes 21.
        assertEquals(10, predefined.get(0).id);
        assertEquals(11, predefined.get(0).children.get(0).id);
        assertEquals(21, predefined.get(1).id);
        // Saved under parent id 2, the shoes tab, the reported value rises to 28.
        for (Category category : predefined) categories.saveCategory(category, 2);
        assertEquals(28, categories.getMaxCategoryId());

        Category colour = categories.getCategories(2).get(0);
        assertEquals("colour", colour.name);
        // Deleting colour removes its children too: "black" can no longer be found under colour's
        // id 10, while kind keeps its id 21.
        categories.deleteCategory(colour);
        assertNull(categories.findCategoryId("colour", 2));
        assertNull(categories.findCategoryId("black", 10));
        assertEquals(Integer.valueOf(21), categories.findCategoryId("kind", 2));
    }
}
