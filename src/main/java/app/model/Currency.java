/*
 * Plain holder that pairs a currency name with its id.
 */
package app.model;

public class Currency {
    public String name;
    public int id;

    public Currency(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
