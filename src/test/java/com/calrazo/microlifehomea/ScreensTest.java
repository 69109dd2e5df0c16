/*
 * Robolectric tests that drive the app's screens one click at a time and check which screen each
 * step opens. They cover the launch with the storage permission allowed, refused or already
 * granted, then the intro pages, the privacy dialog, the tutorial list, support, legal, home and
 * settings. Each check takes one intent from the activity's queue of started activities, so every
 * test must take them in the order they were started, dropping ones it does not check. The
 * intro-seen flag in the "introPrefs" preferences links the intro test to the launch test that
 * goes straight to the main screen.
 */
package com.calrazo.microlifehomea;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Removes and returns the oldest intent this activity started, or null when none is left, so
     * every call uses up one intent.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Takes the next started intent and compares its target class by name; if nothing was started,
     * next returns null and this throws a NullPointerException instead of failing the assertion.
     */
    private static void assertOpens(Class<?> screen, Activity from) {
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Reads the flag under the key "isIntroOpnend" as the app spells it, treating a missing flag
     * as not seen.
     */
    private static boolean introSeen() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("introPrefs", 0)
                .getBoolean("isIntroOpnend", false);
    }

    /**
     * Builds LoadIntoApp through create, start and resume, checks that its first requested
     * permission is external-storage write, then hands the given answer straight to its result
     * callback with request code 1.
     */
    private static LoadIntoApp launchAndAnswer(int answer) {
        LoadIntoApp launch = Robolectric.buildActivity(LoadIntoApp.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(launch).getLastRequestedPermission().requestedPermissions[0]);
        next(launch); // the system's permission dialog
        // Robolectric does not answer permission requests by itself, so the result is delivered by
        // hand with one permission and one matching grant value.
        launch.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{answer});
        return launch;
    }

    @Test
    public void launchWithStorageAllowedMakesTheFolderAndOpensTheIntro() {
        LoadIntoApp launch = launchAndAnswer(PackageManager.PERMISSION_GRANTED);
        // Once storage is allowed, the launch creates a "Microlifehome" folder at the root of
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Microlifehome").isDirectory());
        assertOpens(FirstIntroPage.class, launch);
        // The launch screen closes itself so that back from the intro does not return to it.
        assertTrue(launch.isFinishing());
    }

    @Test
    public void launchAfterTheIntroOpensMain() {
        // commit() writes synchronously, so the flag is stored before LoadIntoApp reads it during
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("introPrefs", 0).edit()
                .putBoolean("isIntroOpnend", true).commit();
        // With the permission already granted, no request intent is queued, so the first started
        // intent is the main screen itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertOpens(MainActivity.class, Robolectric.buildActivity(LoadIntoApp.class).setup().get());
    }

    @Test
    public void launchWithStorageRefusedOpensTheAppSettings() {
        LoadIntoApp launch = launchAndAnswer(PackageManager.PERMISSION_DENIED);
        // After a refusal, the next intent opens this app's details page in the system settings,
        // identified by a "package" URI.
        Intent intent = next(launch);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", RuntimeEnvironment.getApplication().getPackageName(), null), intent.getData());

        // The grant given here simulates the user turning storage on in settings; the cancelled
        // result that follows makes the launch check again and go on to the intro.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(launch).receiveResult(intent, Activity.RESULT_CANCELED, null); // back from the settings page
        assertOpens(FirstIntroPage.class, launch);
    }

    @Test
    public void introShowsButtonsOnTheLastOfThreePagesAndMarksItselfSeen() {
        FirstIntroPage intro = Robolectric.buildActivity(FirstIntroPage.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        Button more = intro.findViewById(R.id.btn_get_more);
        Button create = intro.findViewById(R.id.btn_get_creat);
        // Three intro pages; the create button stays hidden until the last page, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, create.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, create.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        // Going back to page 1 hides the "more" button again, so visibility follows the current
        // page both ways.
        pager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, more.getVisibility());

        // Clicking "more" is what marks the intro as seen, before it opens the tutorial list.
        assertFalse(introSeen());
        more.performClick();
        assertOpens(TutorialList.class, intro);
        assertTrue(introSeen());
        create.performClick();
        assertOpens(PrivacyInAdd.class, intro);
    }

    @Test
    public void privacyAgreeYesOpensProfileAndNoOpensMain() {
        PrivacyInAdd privacy = Robolectric.buildActivity(PrivacyInAdd.class).setup().get();
        next(privacy); // the storage permission request
        privacy.findViewById(R.id.btn_accept_priacy).performClick();
        // Each click on the accept button shows a new dialog, and the latest one is the one just
        // shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(privacy.getString(R.string.policy_agree), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Alert dialog button clicks reach their listener through a message on the main looper, so
        // the looper must run before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(UserProfile.class, privacy);

        privacy.findViewById(R.id.btn_accept_priacy).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(MainActivity.class, privacy);
    }

    @Test
    public void eachTutorialButtonOpensItsOwnSet() {
        TutorialList list = Robolectric.buildActivity(TutorialList.class).setup().get();
        // Parallel arrays: button i must open a tutorial of pages[i] pages, for example
        // how_downloa opens five.
        int[] buttons = {R.id.how_creat_userfile, R.id.how_view, R.id.how_downloa, R.id.how_settings};
        int[] pages = {2, 3, 5, 2};
        for (int i = 0; i < buttons.length; i++) {
            list.findViewById(buttons[i]).performClick();
            // Building the tutorial from the intent the click started passes the click's extras
            // along, and these decide which page set it shows.
            TutorialProfileMain tutorial = Robolectric.buildActivity(TutorialProfileMain.class, next(list)).setup().get();
            ViewPager pager = tutorial.findViewById(R.id.tutorial_viewpager);
            assertEquals(pages[i], pager.getAdapter().getCount());
        }

        // The list does not consume volume-up, so the key falls through as unhandled.
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back sends the list to the settings screen and closes it, as the two asserts below
        // check.
        OneReadingTest.back(list);
        assertOpens(SettingsActivity.class, list);
        assertTrue(list.isFinishing());
    }

    @Test
    public void supportMailCarriesTheVersionLinesAndTheWebsiteLinkOpens() {
        SupportInSettings support = Robolectric.buildActivity(SupportInSettings.class).setup().get();
        support.findViewById(R.id.support_mail).performClick();
        // The started intent wraps the mail as the Intent.EXTRA_INTENT extra, so the send intent
        // itself is read from there.
        Intent mail = next(support).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail body must be exactly three newline-separated lines: app version, OS release and
        // phone model.
        String[] lines = mail.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(3, lines.length);
        assertEquals("App_Version :1.0", lines[0]);
        assertTrue(lines[1].startsWith("OS_Version_Release:"));
        assertTrue(lines[2].startsWith("Phone_Model :"));

        support.findViewById(R.id.support_wbem).performClick();
        Intent web = next(support);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
    }

    @Test
    public void legalShowsTheVersionAndEachLinkOpensTheDocument() {
        LegalInSettings legal = Robolectric.buildActivity(LegalInSettings.class).setup().get();
        assertEquals("Version: 1.0", ((TextView) legal.findViewById(R.id.about_version_settings)).getText().toString());
        // All three legal entries, the title among them, open an HTML document with a view intent.
        for (int id : new int[]{R.id.legal_privacy_policy, R.id.legal_terms, R.id.legal_title}) {
            legal.findViewById(id).performClick();
            Intent document = next(legal);
            assertEquals(Intent.ACTION_VIEW, document.getAction());
            assertEquals("text/html", document.getType());
        }
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_download).performClick();
        assertOpens(ScanBT.class, main);
        main.findViewById(R.id.main_history).performClick();
        assertOpens(HistoryDataActivity.class, main);
        main.findViewById(R.id.main_settings).performClick();
        assertOpens(SettingsActivity.class, main);
    }

    @Test
    public void settingsButtonsOpenTheirScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_profile).performClick();
        assertOpens(UserProfile.class, settings);
        settings.findViewById(R.id.settings_tutorial).performClick();
        assertOpens(TutorialList.class, settings);
        settings.findViewById(R.id.settings_support).performClick();
        assertOpens(SupportInSettings.class, settings);
        settings.findViewById(R.id.settings_legal).performClick();
        assertOpens(LegalInSettings.class, settings);
    }
}
