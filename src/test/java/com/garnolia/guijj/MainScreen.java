/*
 * Keeps the most recently opened activity in a static field, so each open finishes it before
 * building the next one through Robolectric's full setup lifecycle. Going offline is done by
 * marking the default network inactive before setup.
 */
package com.garnolia.guijj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Window;

import com.garnolia.customwebview.CustomWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: opens MainActivity as the app does and clicks its options menu. */
public class MainScreen {

    private static MainActivity last;

    public static MainActivity open(boolean online) {
        if (!online) {
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // open(true) changes nothing here, so it keeps whatever network state the shadow
            // already holds.
            shadowOf(cm).setDefaultNetworkActive(false);
        }
        // Finishing the one before releases the UpdateChecker that it holds.
        if (last != null) {
            last.finish();
        }
        last = Robolectric.buildActivity(MainActivity.class).setup().get();
        return last;
    }

    public static CustomWebView webView(MainActivity activity) {
        return activity.webView;
    }

    public static boolean clickMenu(MainActivity activity, int id) {
        // Runs the options-menu item with this id as a tap would, and returns whether it was
        // handled.
        return activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }
}
