/*
 * Reads what screens show so tests can assert on it. text finds a TextView by id, under a view or
 * under an activity's decor view; texts builds every adapter row and reads one id from each;
 * dialogShowing scans the dialogs Robolectric recorded.
 */
package com.calrario.appsplashLibrary;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What a screen shows in its text views, for the tests to read as a user would. */
public final class ScreenText {

    private ScreenText() {
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text each row or cell of a list or grid shows in the given view. */
    public static List<String> texts(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a new row, so the text comes from
            // the adapter's binding rather than from what is on screen.
            texts.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return texts;
    }

    /** Whether a dialog the app showed, such as a "Loading..." one, still stands on screen. */
    public static boolean dialogShowing() {
        // Robolectric keeps dismissed dialogs in this list too, so each one is checked with
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
