/*
 * Browses directories in a dialog and reports a picked file to registered listeners. The
 * constructor lowercases the extension filter and loads the start directory. loadDirectory fills
 * entries with the names shown, and createDialog builds a fresh dialog over them each time.
 * Tapping a directory reloads entries and reopens a new dialog at that path. Tapping a file calls
 * every FileSelectListener and leaves the browsing state unchanged.
 */
package com.pelvalor.root.clothorganiser.Application;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvalor.root.clothorganiser.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A file dialog for picking only 1 file.
 *
 * Usage:
 * (new FilePickerDialog(activity, new File(dirPath), "jpg")).show();
 */
public class FilePickerDialog {

    private final Activity activity;

    /**
     * currentDir and entries are replaced together by loadDirectory, and click positions index
     * into entries.
     */
    private File currentDir;
    private String[] entries;
    /**
     * Lowercased or null; null means every readable entry is listed.
     */
    private String filterExtension;

    public interface FileSelectListener {
        void onFileSelected(File file);
    }

    private CallbackList<FileSelectListener> listeners = new CallbackList<>();

    public FilePickerDialog(Activity activity, File defaultDir, String filterExtension) {
        this.activity = activity;
        this.setFilter(filterExtension);

        // A missing start directory falls back to the external storage root.
        if (!defaultDir.exists()) {
            defaultDir = Environment.getExternalStorageDirectory();
        }
        this.loadDirectory(defaultDir);
    }

    private void notifyFileSelected(final File file) {
        listeners.notifyAll(new CallbackList.Action<FileSelectListener>() {
            @Override
            public void onItem(FileSelectListener fileSelectListener) {
                fileSelectListener.onFileSelected(file);
            }
        });
    }

    private void loadDirectory(File newDir) {
        currentDir = newDir;

        List<String> entriesList = new ArrayList<>();
        if (newDir.exists()) {
            final File parent = newDir.getParentFile();
            if (parent != null && parent.canRead()) {
                // ".." is listed first, and only when the parent exists and is readable, so
                // resolveChild can always map it to a parent.
                entriesList.add("..");
            }

            final String[] items = newDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File f = new File(dir, name);
                    // Unreadable files and folders are hidden whatever the filter.
                    if (!f.canRead()) {
                        return false;
                    }
                    if (FilePickerDialog.this.filterExtension != null) {
                        // Both sides are lowercase, so with filter "jpg" a file named Photo.JPG
                        // matches. Directories also pass, so the user can move into them.
                        name = name.toLowerCase();
                        //noinspection RedundantIfStatement
                        if (name.endsWith(filterExtension)) {
                            return true;
                        } else if (f.isDirectory()) {
                            return true;
                        }
                    } else {
                        return true; // catch all if no filter supplied
                    }
                    return false;
                }
            });
            // list returns null when the path cannot be listed; the dialog then shows only ".." if
            // it was added.
            if (items != null) {
                for (String item : items) {
                    entriesList.add(item);
                }
            }
        }

        this.entries = entriesList.toArray(new String[0]);
    }

    /**
     * Returns the file that the given entry refers to.
     */
    private File resolveChild(String entry) {
        return entry.equals("..") ? currentDir.getParentFile() : new File(currentDir, entry);
    }

    private void setFilter(String filterExtension) {
        this.filterExtension = (filterExtension != null ? filterExtension.toLowerCase() : filterExtension);
    }

    public void addListener(FileSelectListener listener) {
        this.listeners.add(listener);
    }

    public Dialog createDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);

        TextView titleTextView = new TextView(this.activity);
        String path = this.currentDir.getPath();
        int androidIndex = path.indexOf("/Android");
        // Paths inside app storage are shortened to start at /Android; other paths are shown
        // whole.
        titleTextView.setText(androidIndex >= 0 ? path.substring(androidIndex) : path);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Depends on ScreenMetrics.init having run in App.onCreate.
        int dialogTextPadding = ScreenMetrics.spacing;
        titleTextView.setPadding(dialogTextPadding, dialogTextPadding, dialogTextPadding, dialogTextPadding);

        // create a list adapter from the entry names
        ListAdapter adapter = new ArrayAdapter<>(this.activity, R.layout.filedialog_line, this.entries);

        // attach the adapter to the dialog's list
        dialogBuilder
                .setCustomTitle(titleTextView)
                .setAdapter(adapter,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row, in the same order as entries.
                                String element = entries[which];
                                File selection = resolveChild(element);
                                if (selection.isDirectory()) {
                                    // Reloading replaces entries, so the open dialog is closed and
                                    // show builds a new one bound to the new list.
                                    loadDirectory(selection);
                                    dialog.cancel();
                                    dialog.dismiss();
                                    show();
                                } else {
                                    // selected a file, notify the listeners
                                    notifyFileSelected(selection);
                                }
                            }
                        }
                )
                .setPositiveButton(R.string.dialog_close, null);
        Dialog dialog = dialogBuilder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.layout_bg));

        return dialog;
    }

    public void show() {
        createDialog().show();
    }

}
