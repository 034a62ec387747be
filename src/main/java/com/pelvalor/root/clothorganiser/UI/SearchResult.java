package com.pelvalor.root.clothorganiser.UI;

import android.text.SpannableString;

import app.model.Item;
import app.model.ItemCategory;

import java.util.ArrayList;

/**
 * A non-null header makes this a header row; the adapter then ignores the other fields.
 */
public class SearchResult {
    public Item image;
    public ArrayList<ItemCategory> items;
    public SpannableString label;
    public String header;

    public SearchResult(Item image, ArrayList<ItemCategory> items, SpannableString label, String header) {
        this.image = image;
        this.items = items;
        this.label = label;
        this.header = header;
    }
}
