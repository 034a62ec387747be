/*
 * Holds one search-result row: a header row when header is non-null, and otherwise an item row
 * with its categories and a styled label.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.text.SpannableString;

import app.model.Item;
import app.model.ItemCategory;

import java.util.ArrayList;

public class SearchResult {
    public Item item;
    public ArrayList<ItemCategory> itemCategories;
    public SpannableString label;
    public String header;

    public SearchResult(Item item, ArrayList<ItemCategory> itemCategories, SpannableString label, String header) {
        this.item = item;
        this.itemCategories = itemCategories;
        this.label = label;
        this.header = header;
    }
}
