/*
 * Maps between the Item model and ItemEntity rows, and keeps each item's photo file on disk in
 * step with its row. createItem only builds an Item with a fresh id, timestamp, saved photo file
 * and thumbnail bytes; nothing is stored until saveItem is called. Deleting or replacing an item's
 * photo removes the old file before the row changes.
 */
package app.data.manager;

import android.graphics.Bitmap;

import com.pelvalor.root.clothorganiser.Application.BitmapUtils;
import com.pelvalor.root.clothorganiser.Application.TimestampUtils;
import com.pelvalor.root.clothorganiser.R;

import app.database.ItemDao;
import app.database.entity.ItemEntity;
import app.model.Item;

import java.io.File;

public class ClothesManager {
    ItemDao store;

    public ClothesManager() {
        store = new ItemDao();
    }

    public void saveItem(Item item) {
        store.insertItem(toEntity(item));
    }

    /**
     * Copies every field, so the row matches the model exactly.
     */
    ItemEntity toEntity(Item item) {
        ItemEntity entity = new ItemEntity();
        entity.id = item.id;
        entity.dateAdded = item.dateAdded;
        entity.thumbnail = item.thumbnail;
        entity.photoPath = item.photoPath;
        return entity;
    }

    /**
     * The photo file is removed before the row, and a missing file does not stop the row deletion.
     */
    public void deleteItem(Item item) {
        if (item.photoPath != null) {
            File imagePath = new File(item.photoPath);
            if (imagePath.exists()) imagePath.delete();
        }
        store.deleteItem(item.id);
    }

    /**
     * Returns null when no row has this id.
     */
    public Item getItem(int id) {
        ItemEntity entity = store.getItem(id);
        if (entity != null) {
            Item item = new Item();
            item.id = entity.id;
            item.dateAdded = entity.dateAdded;
            item.photoPath = entity.photoPath;
            item.thumbnail = entity.thumbnail;
            return item;
        } else {
            return null;
        }
    }

    public Item createItem(Bitmap bitmap) {
        Item item = new Item();
        item.id = store.nextId(R.string.db_max_id_item);
        item.dateAdded = TimestampUtils.currentTimestamp();
        item.photoPath = BitmapUtils.saveBitmapToFile(bitmap);
        item.thumbnail = BitmapUtils.toThumbnailBytes(bitmap);
        return item;
    }

    /**
     * With a null bitmap only the row is rewritten, and the photo path and thumbnail stay as they
     * are. Otherwise the old file is deleted and both fields are replaced before the update.
     */
    public void updateItem(Item item, Bitmap bitmap) {
        if (bitmap != null) {
            if (item.photoPath != null) {
                File imagePath = new File(item.photoPath);
                if (imagePath.exists()) imagePath.delete();
            }
            item.photoPath = BitmapUtils.saveBitmapToFile(bitmap);
            item.thumbnail = BitmapUtils.toThumbnailBytes(bitmap);
        }
        store.updateItem(toEntity(item));
    }
}
