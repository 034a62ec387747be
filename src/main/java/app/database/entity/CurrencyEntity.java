package app.database.entity;

public class CurrencyEntity {
    public String name;
    public int id;

    public CurrencyEntity(String n, int i) {
        this.name = n;
        this.id = i;
    }
}
