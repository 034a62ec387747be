/*
 * Holds a currency's name and numeric id, both set by the constructor.
 */
package app.database.entity;

public class CurrencyEntity {
    public String name;
    public int id;

    public CurrencyEntity(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
