/*
 * Builds and unpacks zip backups of the database file and picture files. To archive, construct the
 * object with the target path, call addFile for each file, then call close. Each entry is named by
 * the file's parent folder and file name. To restore, extractZip sends entries under a databases
 * folder to the database path, and all other entries into the app's external Pictures folder,
 * skipping any that would land outside it.
 */
package app.database;

import android.os.Environment;
import android.util.Log;

import com.pelvalor.root.clothorganiser.Application.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchiver {

    /**
     * Open archive stream and copy buffer, set only by the path constructor. The no-argument
     * constructor leaves both null and suits extractZip alone.
     */
    ZipOutputStream output;
    byte[] buffer;

    public ZipArchiver(){}

    //-------------------
    // Archive
    // ------------------
    public ZipArchiver(String path) throws FileNotFoundException {
        // Setup streams
        FileOutputStream dest = new FileOutputStream(path);

        output = new ZipOutputStream(new BufferedOutputStream(dest));
        buffer = new byte[2048];
    }

    public void addFile(String path) {
        // entry name keeps the parent folder, e.g.:
        //  - databases/db.sqlite
        //  - Pictures/{file}

        Log.v("addFile", "Adding: ");
        FileInputStream fileInput = null;
        try {
            fileInput = new FileInputStream(path);
            Log.v("addFile", "Adding: ");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.v("atch", "Adding: ");
        }
        BufferedInputStream inputBuffer = new BufferedInputStream(fileInput, 2048);
        // Keeps the last two path parts. For /data/app/databases/db.sqlite, the text up to one
        // character before the last slash is /data/app/database, whose last slash sits just before
        // databases, giving databases/db.sqlite.
        String zipEntryName = path.substring( path.substring(0, path.lastIndexOf('/') - 1).lastIndexOf('/') + 1);
        ZipEntry zipEntry = new ZipEntry(zipEntryName);
        try {
            // putNextEntry also ends any entry still open from a previous addFile call, so entries
            // are never closed explicitly.
            output.putNextEntry(zipEntry);
            Log.v("put", "Adding: ");
        } catch (IOException e) {
            e.printStackTrace();
        }
        int count;
        try  {
            // Reads into the shared 2048-byte buffer and writes only the count read, so the last
            // partial chunk is not padded.
            while ((count = inputBuffer.read(buffer, 0, 2048)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("catch", "Adding: ");
        }
        try {
            inputBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //---------------------
    // UNarchive
    //---------------------
    public boolean extractZip(String dir, String filename) {
        try (InputStream is = new FileInputStream(dir + filename);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            ZipEntry ze;

            byte[] buffer = new byte[1024];
            int count;
            String fileOutputPath = "";
            while ((ze = zis.getNextEntry()) != null) {
                if (!ze.isDirectory()) {
                    String filenameExt = ze.getName();
                    // slashPos splits the top folder from the rest, so Pictures/a.jpg gives
                    // Pictures and /a.jpg.
                    int slashPos = filenameExt.indexOf('/');

                    // database insert
                    if (filenameExt.substring(0, slashPos).equals("databases")) {
                        fileOutputPath = DatabaseHelper.databasePath;
                    }
                    else {
                        String storePath = StorageUtils.getOrCreateExternalDir(Environment.DIRECTORY_PICTURES).getPath();
                        // The part after the folder, starting with its slash, is appended to the
                        // Pictures path.
                        fileOutputPath = storePath + filenameExt.substring(slashPos);
                        // Entries whose resolved path falls outside the Pictures folder, for
                        // instance through .. parts, are skipped.
                        if (!isInsideDir(new File(storePath), new File(fileOutputPath))) {
                            continue;
                        }
                    }

                    try (FileOutputStream fout = new FileOutputStream(fileOutputPath)) {
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    }
                    zis.closeEntry();
                }
            }

        }catch (IOException e1) {
            e1.printStackTrace();
            // Any I/O error, even one partway through, makes the result false. Files already
            // written are left in place.
            return false;
        }

        return true;
    }

    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        // The trailing separator stops a sibling such as /x/Pictures2 from passing as inside
        // /x/Pictures.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }
}
