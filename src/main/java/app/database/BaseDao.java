package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvalor.root.clothorganiser.Application.App;

public class BaseDao {
    String formatQuery(int id, Object... args) {
        return  String.format(App.appContext.getString(id), args);
    }

    SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

    public String getDatabasePath() {
        return DatabaseHelper.databasePath;
    }

    public int nextId(int queryStringResourceId) {
        Cursor cursor = db.rawQuery(formatQuery(queryStringResourceId), null);
        cursor.moveToFirst();
        int c = cursor.getInt(cursor.getColumnIndex("Id")) + 1;
        cursor.close();
        return c;
    }
}
