/*
 * Launches the app from LoadIntoApp the way the launcher would, allows storage if the permission
 * is asked for, and then keeps opening whichever of its own screens each screen starts, printing
 * the visible texts of each one. The walk stops at the first screen that starts nothing, or that
 * starts a screen outside the app.
 */
package com.calrazo.microlifehomea;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher activity, as Android would, and prints each screen it opens
 * until the app waits for the user. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(LoadIntoApp.class).setup().get();
        print(activity);
        // A null here means storage was already granted and LoadIntoApp asked nothing, so no
        // answer is sent.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            // The user allows storage.
            System.out.println("  (storage permission asked: allowed)");
            // The grant is stored on the application as well, so later permission checks in the
            // screens find it allowed.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent next;
        // Stops when nothing was started, when the intent has no explicit component, such as a
        // settings or browser intent, or when it targets another package.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null
                && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            try {
                Class<? extends Activity> screen =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Passing the started intent lets the new screen read the extras its caller put
                // in.
                activity = Robolectric.buildActivity(screen, next).setup().get();
            } catch (ClassNotFoundException e) {
                // A class named in the intent but missing from the classpath fails the run as an
                // assertion error.
                throw new AssertionError(e);
            }
            print(activity);
        }
        System.out.println("The app waits for the user on " + activity.getClass().getSimpleName() + ".");
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree as well, so returning here skips all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and so are views whose visible rectangle is empty, for example
        // ones clipped out or sized to zero.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
