/*
 * Backs up or restores the app's data on whichever thread runs it, then reports the outcome to
 * MainActivity on the UI thread. The constructor chosen sets the mode: only the path-taking one
 * sets fileName, and run treats a null fileName as a backup request. A backup zips every stored
 * photo path plus the database file into a timestamped archive in the external "Backup" directory.
 * A restore moves the current pictures and database directories aside, extracts the chosen zip,
 * and puts the old directories back if extraction fails.
 */
package app.data.manager;

import android.content.Context;
import android.os.Environment;

import com.pelvalor.root.clothorganiser.Application.App;
import com.pelvalor.root.clothorganiser.Application.StorageUtils;
import com.pelvalor.root.clothorganiser.Application.TimestampUtils;
import com.pelvalor.root.clothorganiser.R;
import com.pelvalor.root.clothorganiser.UI.MainActivity;

import app.database.DatabaseHelper;
import app.database.ItemDao;
import app.database.ZipArchiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackupTask implements Runnable {
    ItemDao repository;
    MainActivity activity;
    String dbPath;
    String folderPath;
    String fileName;

    public BackupTask(Context context) {
        repository = new ItemDao();
        dbPath = repository.getDatabasePath();
        activity = (MainActivity) context;
    }

    /**
     * filePath must contain a '/': "/sdcard/Backup/b.zip" gives folderPath "/sdcard/Backup/" and
     * fileName "b.zip".
     */
    public BackupTask(Context context, String filePath) {
        repository = new ItemDao();
        dbPath = repository.getDatabasePath();
        activity = (MainActivity) context;
        folderPath = filePath.substring(0, filePath.lastIndexOf('/')) + "/";
        fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /**
     * The database path goes last, and a null photo list becomes empty, so the database is
     * archived even with no photos.
     */
    ArrayList<String> getFilePaths() {
        ArrayList<String> photoPaths = repository.getAllPhotoPaths();
        if (photoPaths == null) photoPaths = new ArrayList<>();
        photoPaths.add(dbPath);
        return photoPaths;
    }

    /**
     * Deletes each entry listed directly in the folder before the folder itself, because
     * File.delete on a directory only succeeds once it is empty.
     */
    void deleteFolder(File folder) {
        if (folder.exists()) {
            String[] fileList = folder.list();
            for (String file : fileList) (new File(folder + "/" + file)).delete();
            folder.delete();
        }
    }

    /**
     * Returns false on any exception, but files added before the failure stay in the archive,
     * which the finally block still closes.
     */
    public boolean backup() {
        ZipArchiver zipArchiver = null;
        try {
            File outputPath = StorageUtils.getOrCreateExternalDir("Backup");

            // Archive name is the backup_name string, then the current timestamp, then ".zip".
            zipArchiver = new ZipArchiver(outputPath + "/" +
                    App.appContext.getString(R.string.backup_name) + TimestampUtils.currentTimestamp() + ".zip");

            // Null paths are skipped.
            for (String filePath : getFilePaths()) if (filePath != null) zipArchiver.addFile(filePath);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The archive is closed on failure too.
            if (zipArchiver != null) zipArchiver.close();
        }
    }

    public boolean restore() {
        // The database is closed before its directory is renamed and replaced.
        DatabaseHelper.getInstance().closeDatabase();
        File photoDir = StorageUtils.getOrCreateExternalDir(Environment.DIRECTORY_PICTURES);
        File photoBackupDir = StorageUtils.getOrCreateExternalDir(Environment.DIRECTORY_PICTURES + "_");
        // For dbPath "/data/x/databases/app.db" this is "/data/x/databases", and the aside copy is
        // "/data/x/databases_".
        File dbDir = new File(dbPath.substring(0, dbPath.lastIndexOf('/')));
        File dbBackupDir = new File(dbPath.substring(0, dbPath.lastIndexOf('/')) + "_");

        // move the current data aside so it can be put back if extraction fails
        deleteFolder(photoBackupDir);
        // Any older aside copy is deleted first so the rename has no leftover target; mkdir then
        // leaves an empty directory for extraction.
        photoDir.renameTo(photoBackupDir);
        photoDir.mkdir();

        deleteFolder(dbBackupDir);
        dbDir.renameTo(dbBackupDir);
        dbDir.mkdir();

        try {
            // A false result is turned into an exception so both failure kinds share the one
            // rollback path below.
            if (!new ZipArchiver().extractZip(folderPath, fileName)) throw new IOException("Cannot extract " + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            deleteFolder(photoDir);
            photoBackupDir.renameTo(photoDir);
            deleteFolder(dbDir);
            dbBackupDir.renameTo(dbDir);
            return false;
        }

        // Extraction succeeded, so the aside copies are discarded.
        deleteFolder(photoBackupDir);
        deleteFolder(dbBackupDir);
        return true;
    }

    @Override
    public void run() {
        Runnable runnable;
        // Each result is held in its own local so the lambda can capture it; the callback goes
        // through runOnUiThread because the activity may only be touched on the UI thread.
        if (fileName == null) {
            boolean result = backup();
            runnable = () -> activity.onBackupFinished(result);
        } else {
            boolean result = restore();
            runnable = () -> activity.onRestoreFinished(result, fileName);
        }
        activity.runOnUiThread(runnable);
    }
}
