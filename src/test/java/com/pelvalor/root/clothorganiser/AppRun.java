package com.pelvalor.root.clothorganiser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvalor.root.clothorganiser.Application.SearchRunnable;
import com.pelvalor.root.clothorganiser.UI.LauncherActivity;
import com.pelvalor.root.clothorganiser.UI.MainActivity;
import com.pelvalor.root.clothorganiser.UI.SplashScreenActivity;

import java.lang.reflect.Field;
import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the app as a new process would, from its launcher, and waits for its
 * search thread. The app ends its process with System.exit (crash handler, restart button); here
 * the app's call throws SecurityException instead and is counted in exitCalls.
 */
public class AppRun {
    public static int exitCalls;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) { }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.pelvalor.root.clothorganiser.")
                            && !frame.getClassName().startsWith(AppRun.class.getName())) {
                        exitCalls++;
                        throw new SecurityException("System.exit(" + status + ") in a test");
                    }
                }
            }
        });
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Ends the search thread and clears the statics that a new process starts without.
     */
    public static void newProcess() throws Exception {
        SearchRunnable.finishSearch();
        Thread thread = (Thread) field(SearchRunnable.class, "searchThread").get(null);
        if (thread != null) thread.join(5000);
        field(Class.forName("app.database.DatabaseHelper"), "instance").set(null, null);
        field(MainActivity.class, "prefs").set(null, null);
        field(MainActivity.class, "themeName").set(null, null);
        MainActivity.consentState = MainActivity.ConsentChoice.unknown;
    }

    /**
     * Starts the app from its launcher activity and follows its intent to the search screen.
     */
    public static ActivityController<LauncherActivity> launch() throws Exception {
        newProcess();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().visible();
        waitForSearch();
        return controller;
    }

    /**
     * Waits until the search thread has run the pending request, then runs what it posted.
     */
    public static void waitForSearch() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100; i++) {
            Thread thread = (Thread) field(SearchRunnable.class, "searchThread").get(null);
            Object state = field(SearchRunnable.class, "searchState").get(null);
            if (thread == null || ("NO".equals(String.valueOf(state)) && thread.getState() == Thread.State.TIMED_WAITING)) break;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
