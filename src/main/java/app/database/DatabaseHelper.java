/*
 * Provides one shared SQLite connection backed by a database file that ships as a raw resource.
 * The constructor works out the path under the app's databases folder. Before any connection
 * opens, it copies the bundled file there when no file exists or when the stored version is lower
 * than the version constant. getInstance creates the helper once, and getDatabase then opens the
 * writable connection lazily and caches it.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
    static DatabaseHelper instance;
    /**
     * Absolute path of the database file. The constructor sets it, and the data-access classes and
     * the archive code read it.
     */
    static String databasePath;
    private final static String databaseName = "db.sqlite";
    /**
     * Version of the bundled database. A file on disk that reports a lower version_id is replaced.
     */
    private final static int version = 17;

    SQLiteDatabase database;

    public DatabaseHelper() {
        super(App.appContext, databaseName, null, version);

        // The databases folder is derived from the files folder by text replacement, so
        // /data/data/pkg/files becomes /data/data/pkg/databases.
        String databasesPath = App.appContext.getFilesDir().getAbsolutePath().replace("files", "databases");
        File databasesDir = new File(databasesPath);

        // Create the "databases" folder if it is missing
        if(!databasesDir.exists()) {
            databasesDir.mkdir();
        }
        databasePath = new StringBuffer(databasesPath).append("/").append(databaseName).toString();
        checkDatabase();
    }

    private boolean databaseExists() {
        boolean exists;
        try {
            File databaseFile = new File(DatabaseHelper.databasePath);
            exists = databaseFile.exists();
        } catch(SQLiteException e) {
            Log.d("DatabaseHelper", e.getMessage());
            exists = false;
        }
        return exists;
    }

    private void copyDatabaseFromRaw() {
        try {
            OutputStream myOutput;
            myOutput = new FileOutputStream(DatabaseHelper.databasePath);
            InputStream myInput = App.appContext.getResources().openRawResource(R.raw.db);
            byte[] buffer = new byte[1024];
            int length;
            // Copies the resource in 1024-byte chunks until its end.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.flush();
            myOutput.close();
        } catch (FileNotFoundException e) {
            // Any failure while writing the copy is rethrown unchecked, so building the helper
            // fails.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static DatabaseHelper getInstance() {
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance = new DatabaseHelper();
        }
        return DatabaseHelper.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DatabaseHelper", "onCreate");
    }

    private int readVersion() {
        // Opens a separate read-only connection so the version can be checked before the helper's
        // own connection exists. That connection is closed again before returning.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT version_id FROM dbVersion", null);
        c.moveToFirst();
        int version = c.getInt(0);
        c.close();
        db.close(); // important
        return version;
    }

    private void checkDatabase() {
        // Create or update database
        if (databaseExists()) {
            Log.d("DatabaseHelper", "Database exists.");
            int fileVersion = readVersion();
            // Equal or newer file versions are kept. A file at version 16, with the constant at
            // 17, is deleted and copied again.
            if (this.version <= fileVersion) {
                // Database does not need to be upgraded
                return;
            }
            Log.d("DatabaseHelper", "Database version is higher than old.");
            deleteDatabase();
        }

        copyDatabaseFromRaw();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteDatabase() {
        File file = new File(databasePath);
        if(file.exists()) {
            file.delete();
            Log.d("DatabaseHelper", "Database deleted.");
        }
    }

    public void closeDatabase() {
        // Only drops the cached reference. The next getDatabase call then asks the base class for
        // a writable database again.
        this.database = null;
    }

    public SQLiteDatabase getDatabase() {
        return (this.database == null) ? getWritableDatabase() : this.database;
    }

    @Override
    public void finalize() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Caching the result here lets getDatabase reuse it and lets finalize close it.
        this.database = super.getWritableDatabase();
        return this.database;
    }
}
