/*
 * Shared base for the data-access classes. Each subclass resolves its SQL text from a string
 * resource by id and runs it on the one database handle that the DatabaseHelper singleton hands
 * over when the object is built. query binds its values as strings, exec binds them as objects,
 * and formatQuery splices them into the SQL text itself.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvalor.root.clothorganiser.Application.App;

public class BaseDao {
    String formatQuery(int id, Object... args) {
        return  String.format(App.appContext.getString(id), args);
    }

    /**
     * Runs the query resource with its values bound as parameters.
     */
    Cursor query(int id, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        return db.rawQuery(App.appContext.getString(id), values);
    }

    void exec(int id, Object... args) {
        db.execSQL(App.appContext.getString(id), args);
    }

    SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

    public String getDatabasePath() {
        return DatabaseHelper.databasePath;
    }

    public int nextId(int queryStringResourceId) {
        Cursor cursor = db.rawQuery(formatQuery(queryStringResourceId), null);
        cursor.moveToFirst();
        // Returns the Id of the first row plus one, so a row with Id 41 yields 42.
        int c = cursor.getInt(cursor.getColumnIndex("Id")) + 1;
        cursor.close();
        return c;
    }
}
