/*
 * Converts stored currency rows into Currency models in the store's order; a null array from the
 * store is returned as null rather than an empty array.
 */
package app.data.manager;

import app.database.CurrencyDao;
import app.database.entity.CurrencyEntity;
import app.model.Currency;

public class TypeManager {
    CurrencyDao store;

    public TypeManager() {
        store = new CurrencyDao();
    }

    public Currency[] getCurrencies() {
        CurrencyEntity[] entities = store.getAllCurrencies();
        if (entities == null) return null;
        int size = entities.length;
        Currency[] currencies = new Currency[size];
        for (int i = 0; i < size; i++) currencies[i] = new Currency(entities[i].name, entities[i].id);
        return currencies;
    }
}
