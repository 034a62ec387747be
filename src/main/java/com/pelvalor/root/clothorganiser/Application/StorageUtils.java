/*
 * File and resource helpers built on App.appContext: app-specific external folders, created on
 * demand, and raw text resources loaded for display as HTML.
 */
package com.pelvalor.root.clothorganiser.Application;

import android.text.Html;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StorageUtils {

    public static String getAndroidRelativePath(String directoryName) {
        String dirPath = getOrCreateExternalDir(directoryName).toString();
        // Expects the path to contain /Android; the returned part starts there.
        return dirPath.substring(dirPath.indexOf("/Android"));
    }

    public static File getOrCreateExternalDir(String directoryName) {
        File dir = App.appContext.getExternalFilesDir(directoryName);
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    /**
     * Reads the resource line by line and appends a newline after each. It sets the parsed HTML on
     * destView when one is given, and returns the raw text either way.
     */
    public static String loadRawHtml(int resourceId, TextView destView) {
        StringBuffer text = new StringBuffer();
        {
            InputStream inputStream = App.appContext.getResources().openRawResource(resourceId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                if (inputStream != null) {

                    while (true) {
                        String line = reader.readLine();
                        if (line == null) break;

                        text.append(line + "\n");
                    }
                }
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        if (destView != null)
            destView.setText(Html.fromHtml(text.toString()));
        return text.toString();
    }
}
