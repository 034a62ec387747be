package app.model;

public class Currency {
    public String name;
    public int id;

    public Currency(String n, int i) {
        this.name = n;
        this.id = i;
    }
}
