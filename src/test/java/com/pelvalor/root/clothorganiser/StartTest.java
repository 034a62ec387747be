/*
 * Checks the search screen of a fresh start with no saved items: title, visible search controls,
 * currency spinner entries, item count and the status row.
 */
package com.pelvalor.root.clothorganiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalor.root.clothorganiser.UI.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheSearchScreen() throws Exception {
        LauncherActivity screen = AppRun.launch().get();

        // The title is the app name with " - Search" appended.
        assertEquals(screen.getString(R.string.app_name) + " - Search", screen.getTitle().toString());
        assertTrue(screen.findViewById(R.id.clothesSwitchButton).isShown());
        assertTrue(screen.findViewById(R.id.itemSearchView).isShown());
        assertTrue(screen.findViewById(R.id.minPrice).isShown());
        Spinner currencies = screen.findViewById(R.id.currencySpinner);
        // Four entries: "All" first, then the currencies, with "EUR" second.
        assertEquals(4, currencies.getCount());
        assertEquals("All", currencies.getItemAtPosition(0));
        assertEquals("EUR", currencies.getItemAtPosition(1));
        assertEquals("0 items found", ((TextView) screen.findViewById(R.id.itemCount)).getText().toString());
        RecyclerView results = screen.findViewById(R.id.searchResultRecyclerView);
        // With no items the list still holds one row, which shows the no-items status text instead
        // of a result.
        assertEquals(1, results.getAdapter().getItemCount());
        TextView status = results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tags);
        assertEquals(screen.getString(R.string.search_status_no_items), status.getText().toString());
    }
}
