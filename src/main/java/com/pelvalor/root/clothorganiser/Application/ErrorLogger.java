/*
 * Writes crash traces and diagnostic messages to rolling log files in the app's external Documents
 * folder, and can show a message in a dialog. installCrashHandler sends uncaught exceptions
 * through logException into writeLog. logMessage appends the caller's stack before writing. The
 * static loggingEnabled flag gates dialogs and IOException printing, and App narrows it to test
 * devices at startup.
 */
package com.pelvalor.root.clothorganiser.Application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ErrorLogger {

    /**
     * Gates error dialogs and IOException traces. restrictLoggingToTestDevices can only ever clear it.
     */
    private static boolean loggingEnabled;

    /**
     * Appends the full trace text, causes included, to the log and returns that same text.
     */
    private static String logException(Context context, Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stringWriter));
        String stackTrace = stringWriter.toString();
        writeLog(context, stackTrace);
        return stackTrace;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    private static File getOrCreateDir(Context context, String subdirName) {
        File dir = context.getExternalFilesDir(subdirName);
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    private static void showErrorDialog(final Context context, String msg) {
        TextView info = new TextView(context);
        info.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(info);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Writes one frame per line; null or empty input gives an empty string.
     */
    private static String stackTraceToString(StackTraceElement[] stackElements) {
        StringBuilder errorMsgBuilder = new StringBuilder();
        if (stackElements != null && stackElements.length > 0) {
            for (StackTraceElement element : stackElements)
                errorMsgBuilder.append(element.toString() + "\n");
        }
        return errorMsgBuilder.toString();
    }

    private static void writeLog(Context context, String msg) {

        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // The sequence picks the file: 0 means error.log, and n means error{n}.log.
        long errCount = prefs.getLong("error_file_sequence", 0);

        File errorLogPath = new File(getOrCreateDir(context, Environment.DIRECTORY_DOCUMENTS) + "/error" + (errCount > 0 ? errCount : "") + ".log");
        // Rolls over at 1001024 bytes. If error2.log has grown past that, the sequence is saved as
        // 3 and this entry goes to error3.log. A missing file has length 0, so it never triggers a
        // roll.
        if (errorLogPath.length() > 1001024) {
            errCount++;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("error_file_sequence", errCount)
                    .apply();

            errorLogPath = new File(getOrCreateDir(context, Environment.DIRECTORY_DOCUMENTS) + "/error" + errCount + ".log");
        }

        try {
            if (!errorLogPath.exists())
                //noinspection ResultOfMethodCallIgnored
                errorLogPath.createNewFile();

            // Opened in append mode, so each entry adds a minute-resolution timestamp line
            // followed by the message.
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(errorLogPath, true))) {

                // write timestamp
                String timeStamp = (new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())).format(new Date());
                bw.append(timeStamp);
                bw.newLine();

                // write error message
                bw.append(msg);
                bw.newLine();
            }
        } catch (IOException e) {
            // Write failures are swallowed, so logging never throws back into the caller or the
            // crash handler.
            if (loggingEnabled) e.printStackTrace();
        }
    }

    public static void installCrashHandler(final Context context) {
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
                (thread, ex) -> {
                    // With a debugger attached, the crash goes to logcat only and no file is
                    // written.
                    if (Debug.isDebuggerConnected()) {
                        Log.e("E", "ALERT:", ex);
                    } else {
                        // write the crash to the error log
                        logException(context, ex);
                    }
                    // Ends the process in both cases once the trace has been handled.
                    System.exit(0);
                };
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
    }

    public static void logMessage(Context context, String info, boolean showAlertBox) {
        // The stack is captured here, so it shows where logMessage was called from.
        String error = info + "\n" + stackTraceToString(Thread.currentThread().getStackTrace());

        if (ErrorLogger.loggingEnabled && showAlertBox)
            showErrorDialog(context, error);

        writeLog(context, error);
    }

    public static void restrictLoggingToTestDevices(Context context) {
        if (context == null) return;

        // App calls this after registering the test device IDs from its resources.
        if (loggingEnabled && !(new AdRequest.Builder().build().isTestDevice(context)))
            ErrorLogger.loggingEnabled = false;
    }
}
