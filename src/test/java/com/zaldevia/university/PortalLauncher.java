/*
 * The start: does the Android host's part under Robolectric and no more. It launches MainActivity
 * with the link given as -Durl=..., runs it through create, start and resume, and prints what the
 * screen holds. Not part of the test run; README gives its command.
 */
package com.zaldevia.university;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortalLauncher {
    @Test
    public void start() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) intent.setData(Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().get();
        System.out.println("WebView loaded: " + (activity.webView == null ? "nothing" : shadowOf(activity.webView).getLastLoadedUrl()));
        System.out.println("Error panel: " + (activity.errorLayout.getVisibility() == View.VISIBLE ? "shown, " + activity.errorText.getText() : "hidden"));
        StringBuilder buttons = new StringBuilder();
        for (int i = 0; i < activity.rootLayout.getChildCount(); i++) {
            View child = activity.rootLayout.getChildAt(i);
            for (int j = 0; child instanceof ViewGroup && j < ((ViewGroup) child).getChildCount(); j++) {
                View button = ((ViewGroup) child).getChildAt(j);
                if (button instanceof ImageButton) buttons.append(" [").append(button.getContentDescription()).append(']');
            }
        }
        System.out.println("Toolbar buttons:" + buttons);
    }
}
