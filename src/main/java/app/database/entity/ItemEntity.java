/*
 * Holds an item's id, photo path, thumbnail bytes and added date.
 */
package app.database.entity;

public class ItemEntity {
    public int id;
    public String photoPath;
    public byte[] thumbnail;
    public String dateAdded;
}
