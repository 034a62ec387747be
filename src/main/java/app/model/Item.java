/*
 * Plain item record holding an id, a photo path, thumbnail bytes and the added date as text.
 */
package app.model;

public class Item {
    public int id;
    public String photoPath;
    public byte[] thumbnail;
    public String dateAdded;
}
