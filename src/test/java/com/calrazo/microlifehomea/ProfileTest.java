/*
 * Robolectric tests of the UserProfile screen. They cover saving its fields to the "DefultUser"
 * shared preferences from the menu or on back, and loading them when the screen opens again. They
 * also cover clamping of the blood pressure limits when editing finishes and refusal of a birthday
 * in the future. Each test builds a fresh activity with open and reads the preferences file
 * directly, so both what is written and what a new screen loads are checked.
 */
package com.calrazo.microlifehomea;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static UserProfile open() {
        return Robolectric.buildActivity(UserProfile.class).setup().get();
    }

    private static String text(UserProfile profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    private static void type(UserProfile profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }

    /**
     * The lookups below fall back to null or -1, so reading the wrong file or key fails the test
     * instead of passing by accident.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DefultUser", 0);
    }

    @Test
    public void savingFromTheMenuStoresTheFieldsAndReopeningShowsThem() {
        UserProfile profile = open();
        type(profile, R.id.name_eprofile_show, "Ann");
        type(profile, R.id.id_eprofile_show, "b2002");
        type(profile, R.id.systolic_eprofile_show, "140");
        ((Spinner) profile.findViewById(R.id.gender_eprofile_show)).setSelection(1);
        // Idling the main looper lets any posted Spinner selection callback run before the save
        // reads the fields.
        shadowOf(Looper.getMainLooper()).idle();
        // A PopupMenu provides a real Menu instance, so the activity's own onCreateOptionsMenu and
        // onOptionsItemSelected can be driven without an action bar.
        Menu menu = new PopupMenu(profile, profile.findViewById(R.id.name_eprofile_show)).getMenu();
        profile.onCreateOptionsMenu(menu);
        profile.onOptionsItemSelected(menu.findItem(R.id.save_person));

        assertEquals("Ann", stored().getString("username", null));
        // Birthday and diastolic were never typed, so these are the values the save writes for
        // fields left untouched.
        assertEquals("2000-01-01", stored().getString("userbirth", null));
        assertEquals("85", stored().getString("userdia", null));
        assertEquals(1, stored().getInt("usergen", -1));

        UserProfile again = open();
        assertEquals("Ann", text(again, R.id.name_eprofile_show));
        assertEquals("b2002", text(again, R.id.id_eprofile_show));
        assertEquals("140", text(again, R.id.systolic_eprofile_show));
        assertEquals(1, ((Spinner) again.findViewById(R.id.gender_eprofile_show)).getSelectedItemPosition());
    }

    @Test
    public void backSavesDefaultsForEmptyFieldsAndOpensMain() {
        UserProfile profile = open();
        // A key other than back must not be consumed, so onKeyDown returns false.
        assertFalse(profile.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Nothing was typed, so every stored value is a default. usergen 0 matches the Spinner's
        // first position.
        assertEquals("User01", stored().getString("username", null));
        assertEquals("a1001", stored().getString("userid", null));
        assertEquals("135", stored().getString("usersys", null));
        assertEquals(0, stored().getInt("usergen", -1));
    }

    @Test
    public void systolicAndDiastolicAreClampedOnDone() {
        UserProfile profile = open();
        // Each row reads {systolic typed, systolic expected, diastolic typed, diastolic expected}.
        // Systolic 40 rises to 50 and 300 falls to 255, and diastolic 5 rises to 12 and 256 falls
        // to 255. "x" and empty input become 135 and 85, and 120 and 80 stay as they are.
        String[][] cases = {
                {"40", "50", "5", "12"}, {"300", "255", "256", "255"}, {"x", "135", "", "85"}, {"120", "120", "80", "80"}};
        for (String[] c : cases) {
            EditText sys = profile.findViewById(R.id.systolic_eprofile_show);
            EditText dia = profile.findViewById(R.id.diastolic_eprofile_show);
            sys.setText(c[0]);
            dia.setText(c[2]);
            // IME_ACTION_DONE runs the field's editor-action listener the way the keyboard's done
            // key would. Each case overwrites the previous case's text on the same activity.
            sys.onEditorAction(EditorInfo.IME_ACTION_DONE);
            dia.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(c[1], sys.getText().toString());
            assertEquals(c[3], dia.getText().toString());
        }
    }

    @Test
    public void aBirthdayInTheFutureIsRefused() {
        UserProfile profile = open();
        profile.findViewById(R.id.birthday_eprofile_show).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate moves the picker. The positive button applies the date, and idling lets the
        // dialog's click handling finish.
        picker.getDatePicker().updateDate(1980, Calendar.MARCH, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1980/03/04", text(profile, R.id.birthday_eprofile_show));
        // No AlertDialog appears for a past date, so the refusal checked below comes only from the
        // future date.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        profile.findViewById(R.id.birthday_eprofile_show).performClick();
        // January 1 of next year is after today whatever day the test runs.
        picker.getDatePicker().updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        // The latest dialog must be a new one, the refusal, and not the picker.
        assertNotSame(picker, refusal);
        assertEquals(profile.getString(R.string.invalid_birthday),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) refusal).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the refusal leaves the field empty instead of keeping the earlier 1980 value.
        assertEquals("", text(profile, R.id.birthday_eprofile_show));
    }
}
