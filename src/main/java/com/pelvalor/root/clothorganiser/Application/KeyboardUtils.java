/*
 * Shows and hides the soft keyboard through the system input method service. It remembers the last
 * field shown, so the keyboard can later be hidden without a reference to that field.
 */
package com.pelvalor.root.clothorganiser.Application;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    static EditText focusedField;

    public static void showKeyboard(EditText field) {
        focusedField = field;
        InputMethodManager imm = (InputMethodManager) App.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText field) {
        InputMethodManager imm = (InputMethodManager) App.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    /**
     * Uses the field from the last showKeyboard call; before any such call, focusedField is null.
     */
    public static void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) App.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedField.getWindowToken(), 0);
    }
}
