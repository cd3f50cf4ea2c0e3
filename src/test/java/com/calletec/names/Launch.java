/*
 * Starts MainActivity under Robolectric and polls until the latest alert dialog stops showing,
 * idling the main looper between sleeps so load results can arrive. It then prints one of two
 * things: the title and message of a dialog that is still up, or the number of loaded names and
 * each built row of the names tab.
 */
package com.calletec.names;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, kept out of the test suite: launches MainActivity in its host (Robolectric),
 * lets the names load, then prints the rows of the shown tab, or the dialog that came up.
 * Run: mvn test -Dtest=Launch -Dnames.api=http://127.0.0.1:8080/names.php
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws InterruptedException {
        // The wait allows at most 200 rounds of 50 ms, about ten seconds; if the load is still
        // running after that, the spinner is still showing and is printed as the dialog.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The fetching spinner is the latest dialog until the load is over.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++) {
            Thread.sleep(50);
            // Idling the main looper is what delivers the task's result; sleeping alone would
            // leave the spinner up.
            shadowOf(getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            return;
        }
        System.out.println(activity.nameList.size() + " names; the rows shown:");
        ViewGroup rows = (ViewGroup) activity.allNamesFragment.getView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView category = (TextView) row.findViewById(R.id.category);
            ImageView icon = (ImageView) row.findViewById(R.id.favourite_icon);
            // Only the first row of each letter group shows its header, so a printed letter starts
            // a new group.
            if (category.getVisibility() == View.VISIBLE)
                System.out.println(category.getText());
            System.out.println("  " + ((TextView) row.findViewById(R.id.name)).getText()
                    + "  [" + ((TextView) row.findViewById(R.id.tag)).getText() + "]  "
                    + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.saved ? "saved" : "not saved"));
        }
    }
}
