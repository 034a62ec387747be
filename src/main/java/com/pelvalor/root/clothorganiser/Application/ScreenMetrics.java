/*
 * Computes screen-derived sizes once from App.appContext and stores them in static fields read
 * across the UI. init must run after appContext is set.
 */
package com.pelvalor.root.clothorganiser.Application;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ScreenMetrics {
    public static int screenWidth, screenHeight, longSide, shortSide;
    public static int thumbWidth, thumbHeight;
    public static float aspectRatio;
    public static int dialogWidth, dialogTextPadding;
    public static int gridItemWidth;
    public static int smallPadding;
    public static int density;
    public static int spacing, spacingSmall;

    public static void init() {
        Display display = ((WindowManager) App.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        longSide = Math.max(screenWidth, screenHeight);
        shortSide = Math.min(screenWidth, screenHeight);
        aspectRatio = (float) longSide / shortSide;
        // Both branches base dialog width and thumbnail height on the short side and text padding
        // on the long side, so the values are the same in either orientation.
        if (longSide == screenHeight) {
            dialogWidth = (int) (screenWidth * .35d);
            dialogTextPadding = (int) (screenHeight * .056d);
            thumbHeight = (int) (screenWidth * .33d);
        } else {
            dialogWidth = (int) (screenHeight * .35d);
            dialogTextPadding = (int) (screenWidth * .056d);
            thumbHeight = (int) (screenHeight * .33d);
        }
        // Uses integer math: a thumbHeight of 356 gives 356 * 320 / 240 = 474.
        thumbWidth = thumbHeight * 320 / 240; //w:h = 4:3

        gridItemWidth = (int) (screenWidth * .33d);

        smallPadding = dialogTextPadding / 2;

        // Density is rounded, so 2.625 becomes 3 and spacing becomes 24 pixels.
        density = Math.round(App.appContext.getResources().getDisplayMetrics().density);
        spacing = 8 * density;
        spacingSmall = 2 * density;
    }
}
