/*
 * Robolectric tests of the single-reading screen. Each test stores readings with the shared
 * helpers of SaveAndHistoryTest, then opens the history list, applies a mode filter and taps the
 * first row. It then checks the OneHistoryView that this tap starts. The open helper replays the
 * Intent recorded by the history activity into a newly built OneHistoryView, so the screen shows
 * whatever reading the list passes on. The tests cover the shown values and icons, a note saved on
 * back, deletion after a confirming dialog, and mailing one reading through SendingEmailOne and a
 * share chooser.
 */
package com.calrazo.microlifehomea;

import static com.calrazo.microlifehomea.SaveAndHistoryTest.add;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.answer;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.app;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.click;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.history;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.menu;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.rows;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.stored;
import static com.calrazo.microlifehomea.SaveAndHistoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.calrazo.microlifehomea.UnitTrans.DBTime2LocalTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneReadingTest {

    /**
     * Runs before every test. Checks on the size of stored(0) and on which row comes first assume
     * the database holds only the readings each test adds itself.
     */
    @Before
    public void emptyDatabase() throws IOException {
        new DBItem(app()).Delete_Contact();
    }

    /** Opens history, turns on the given filter, taps the first row and opens the reading it starts. */
    private static OneHistoryView open(int filter) {
        HistoryDataActivity h = history();
        click(h, filter);
        // rows lays the list out before returning views. Index 0 is the first adapter position, so
        // the tests filter down to a single reading whenever the row must be certain.
        rows(h.findViewById(R.id.history_recyclerview)).get(0).performClick();
        // Robolectric records started activities instead of launching them. The recorded Intent is
        // replayed into a new OneHistoryView so that its extras reach that screen.
        Intent started = shadowOf(h).getNextStartedActivity();
        assertEquals(OneHistoryView.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OneHistoryView.class, started).setup().get();
    }

    /** Presses and lets go of back, as Android delivers it (also used by ScreensTest). */
    static void back(Activity one) {
        // Dispatching both the down and up events through dispatchKeyEvent runs the activity's own
        // key handling, so overrides of onKeyDown or onKeyUp are exercised.
        one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        one.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void rowTappedInFilteredListOpensThatReading() throws IOException {
        // The last argument of add is the mode. The diagnostic filter leaves only the mode 1
        // reading, so the first row is the 135/88/66 one.
        add("120", "80", "70", "2024-01-05 08:30", "0", "0", "null_edit", 0);
        add("135", "88", "66", "2024-01-06 21:10", "1", "0", "dizzy", 1);
        OneHistoryView one = open(R.id.bt_diagnostic_mode);

        assertEquals("135/88/66", text(one, R.id.edit_value_sys) + "/" + text(one, R.id.edit_value_dia)
                + "/" + text(one, R.id.edit_value_pul));
        // The expected time passes through Time2Local rather than a literal, so the check holds
        // whatever format that conversion produces.
        assertEquals(DBTime2LocalTime.Time2Local("2024-01-06 21:10"), text(one, R.id.edit_value_time));
        assertEquals("dizzy", text(one, R.id.massage_box));
        assertEquals(View.VISIBLE, one.findViewById(R.id.massage_box).getVisibility());
        // The reading was added with afib "1" and arr "0" (the fifth and sixth arguments of add).
        // The AFib icon shows, and the arrhythmia icon stays INVISIBLE, which keeps its space.
        assertEquals(View.VISIBLE, one.findViewById(R.id.edit_icon_afib).getVisibility());
        assertEquals(View.INVISIBLE, one.findViewById(R.id.edit_icon_arr).getVisibility());
    }

    @Test
    public void noteIsSavedOnBackAndShownWhenReopenedAndBlankNoteIsStoredAsNullEdit() throws IOException {
        // "null_edit" is the stored value these tests treat as no note, so the note box starts
        // hidden.
        add("120", "80", "70", "2024-01-05 08:30", "0", "1", "null_edit", 0);
        OneHistoryView one = open(R.id.bt_usual_mode);
        EditText box = one.findViewById(R.id.massage_box);
        assertEquals(View.INVISIBLE, box.getVisibility());
        click(one, R.id.edit_bt_writemessage);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The surrounding spaces let the reopened text show that the note is trimmed before it is
        // stored.
        box.setText("  after a run, tired ");
        back(one);
        assertEquals(HistoryDataActivity.class.getName(),
                shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(one).isTaskMovedToBack()); // the app stays in front

        // Reopening builds a new screen from the database, so the note shown proves it was stored
        // and not just kept in the old view.
        one = open(R.id.bt_usual_mode);
        box = one.findViewById(R.id.massage_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("after a run, tired", box.getText().toString());
        assertEquals("120/80/70", text(one, R.id.edit_value_sys) + "/" + text(one, R.id.edit_value_dia)
                + "/" + text(one, R.id.edit_value_pul));
        assertEquals(DBTime2LocalTime.Time2Local("2024-01-05 08:30"), text(one, R.id.edit_value_time));
        assertEquals(View.INVISIBLE, one.findViewById(R.id.edit_icon_afib).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.edit_icon_arr).getVisibility());

        // A note of only spaces trims to empty and must be stored as "null_edit" again.
        box.setText("   ");
        back(one);
        assertEquals("null_edit", stored(0).get(0).getEdittx());
    }

    @Test
    public void deleteAnsweredYesRemovesOnlyThatReading() throws IOException {
        // Both readings are in the same mode, and the list order decides which one the first row
        // shows. The shown systolic is recorded so the test can expect the other reading to
        // remain.
        add("120", "80", "70", "2024-01-05 08:30", "0", "0", "null_edit", 0);
        add("125", "82", "71", "2024-01-05 09:30", "0", "0", "null_edit", 0);
        OneHistoryView one = open(R.id.bt_usual_mode);
        String shownSys = text(one, R.id.edit_value_sys);

        menu(one, R.id.edit_trash);
        // The trash item raises a confirmation dialog. answer clicks yes and idles the main looper
        // so the listener runs before the database is read.
        answer(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        List<DbItemDet> left = stored(0);
        assertEquals(1, left.size());
        assertEquals(shownSys.equals("120") ? "125" : "120", left.get(0).getSys());
        assertEquals(HistoryDataActivity.class.getName(),
                shadowOf(one).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mailOneSendsTheReadingThroughAChooserAndFinishes() throws IOException {
        // arr "1" and afib "0" should appear in the mail body as "Arrhythmia: X" and an empty AFib
        // value.
        add("135", "88", "66", "2024-01-06 21:10", "0", "1", "dizzy", 0);
        OneHistoryView one = open(R.id.bt_usual_mode);
        click(one, R.id.edit_bt_email);
        Intent toMail = shadowOf(one).getNextStartedActivity();
        assertEquals(SendingEmailOne.class.getName(), toMail.getComponent().getClassName());

        // Only create() runs, because the test expects SendingEmailOne to start the chooser and
        // finish within onCreate.
        SendingEmailOne mail = Robolectric.buildActivity(SendingEmailOne.class, toMail).create().get();
        Intent chooser = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // Each part is checked with contains, so line order and extra lines in the body are not
        // fixed. The failure message prints the whole body.
        for (String part : new String[]{"SYS: 135\n", "DIA: 88\n", "Pulse: 66\n",
                ": " + DBTime2LocalTime.Time2Local("2024-01-06 21:10") + "\n",
                "Arrhythmia: X\n", "AFib: \n", "Note: dizzy"})
            assertTrue(body, body.contains(part));
        assertTrue(mail.isFinishing());
    }
}
