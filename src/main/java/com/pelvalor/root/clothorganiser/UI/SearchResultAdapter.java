/*
 * Binds a list of SearchResult rows into a RecyclerView, drawing each as either a plain header or
 * an item row with a thumbnail and a styled label. Item rows alternate a dark and a transparent
 * background by position. Taps hand data to the next screen through static fields rather than the
 * intent. A thumbnail tap sets MainActivity.selectedImagePath and opens the fullscreen image; a
 * label tap runs openSearchItem, which also sets ItemSearchActivity.itemCategories and reads its
 * selectedCategory.
 */
package com.pelvalor.root.clothorganiser.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Item;
import app.model.ItemCategory;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.Application.ScreenMetrics;
import com.pelvalor.root.clothorganiser.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHolder> {

    private LayoutInflater inflater;
    /**
     * Kept by reference rather than copied, so every bind and count reads the caller's list.
     */
    private List<SearchResult> rows;

    SearchResultAdapter(Context context, List<SearchResult> rows) {
        inflater = LayoutInflater.from(context);
        this.rows = rows;
    }

    @Override
    public void onBindViewHolder(SearchResultAdapter.SearchResultHolder holder, final int position) {
        final SearchResult result = rows.get(position);
        final Context context = holder.thumbnail.getContext();

        // Header rows hide the thumbnail and show only the header text, and a tap on it opens
        // nothing, whatever row the holder showed before.
        if (result.header != null) {
            holder.thumbnail.setVisibility(View.GONE);
            holder.tags.setText(result.header);
            holder.tags.setOnClickListener(null);
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);

            // Even positions get the dark overlay and odd ones stay transparent, so positions 0, 2
            // and 4 are shaded while 1 and 3 are not. Header rows also take positions, so they
            // shift the pattern.
            holder.tags.setBackgroundColor((position % 2 == 0 ? context.getResources().getColor(R.color.black_overlay) : context.getResources().getColor(R.color.transparent)));
            holder.thumbnail.setBackgroundColor((position % 2 == 0 ? context.getResources().getColor(R.color.black_overlay) : context.getResources().getColor(R.color.transparent)));

            // Thumbnails are held as encoded image bytes and decoded again on every bind.
            if (result.item.thumbnail != null) {
                byte[] byteThumbnail = result.item.thumbnail;
                holder.thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(byteThumbnail, 0, byteThumbnail.length));
                holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.selectedImagePath = result.item.photoPath;
                        Intent i = new Intent(context, ImageFullscreenActivity.class);
                        context.startActivity(i);
                    }
                });
            } else {
                // With no thumbnail, a placeholder photo sized from ScreenMetrics is shown. The
                // click listener is cleared so that a recycled holder does not open a previous
                // item's image.
                holder.thumbnail.setImageDrawable(App.appContext.getResources().getDrawable(R.drawable.photo));
                holder.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(ScreenMetrics.thumbHeight, ScreenMetrics.thumbWidth));
                holder.thumbnail.setOnClickListener(null);
            }

            holder.tags.setText(result.label);
            holder.tags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSearchItem(context, result.item, result.itemCategories);
                }
            });
        }
    }

    /**
     * Opens the item details screen for a search hit. The bundle carries the item id and the
     * category chosen in ItemSearchActivity, with the category name looked up through
     * MainActivity.categoryLookup, which must be set before any row is tapped. The photo path and
     * the categories travel through static fields.
     */
    public void openSearchItem(Context context, Item item, ArrayList<ItemCategory> itemCategories) {
        MainActivity.selectedImagePath = item.photoPath;
        ItemSearchActivity.itemCategories = itemCategories;
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.activity_name), ItemSearchActivity.class.getName());
        bundle.putInt(context.getString(R.string.item_id), item.id);
        bundle.putString(context.getString(R.string.category_name), MainActivity.categoryLookup.getCategoryName(ItemSearchActivity.selectedCategory));
        bundle.putInt(context.getString(R.string.category_id), ItemSearchActivity.selectedCategory);
        Intent i = new Intent(context, ItemDetailsActivity.class);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    public SearchResultAdapter.SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot set to false because the RecyclerView attaches the row
        // itself.
        View itemView = inflater.inflate(R.layout.search_result_row, parent, false);
        return new SearchResultHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Keeps the row's thumbnail and tag views so that binding does not search the layout again.
     */
    public class SearchResultHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView tags;

        SearchResultHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            tags = itemView.findViewById(R.id.tags);
        }
    }
}
