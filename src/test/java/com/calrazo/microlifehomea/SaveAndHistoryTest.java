/*
 * Robolectric tests of saving meter readings and browsing them. DataSaveActivity lists readings
 * passed as comma-separated extras and stores them. HistoryDataActivity lists stored readings with
 * mode and time-of-day filters and an average, deletes them all after confirmation, and exports a
 * CSV file shared through a FileProvider. The static helpers are shared with OneReadingTest. add
 * and stored go straight to DBItem, rows lays a RecyclerView out so its row views exist, and
 * click, menu and answer drive the screens as a user would.
 */
package com.calrazo.microlifehomea;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveAndHistoryTest {

    @Before
    public void emptyDatabase() throws IOException {
        new DBItem(app()).Delete_Contact();
    }

    // ---- shared helpers (also used by OneReadingTest) ----

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void add(String sys, String dia, String pul, String date, String afib, String arr, String note, int mode)
            throws IOException {
        // DbItemDet takes dia before sys, so this line swaps the order callers use. Mode 0
        // readings appear under the usual filter and mode 1 readings under the diagnostic filter.
        new DBItem(app()).Add_Contact(new DbItemDet(dia, sys, pul, note, date, afib, arr, mode));
    }

    static List<DbItemDet> stored(int mode) throws IOException {
        return new DBItem(app()).getUserObjList(mode);
    }

    /** Lays the list out and returns its row views in adapter order. */
    static List<View> rows(RecyclerView rv) {
        // RecyclerView creates row views only during layout, so it gets a fixed 1000 by 5000 pixel
        // layout, which is tall enough for these tests' rows. findViewHolderForAdapterPosition
        // returns null for any row left unbound.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 5000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searching from the decor view finds views anywhere in the activity's window.
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static HistoryDataActivity history() {
        return Robolectric.buildActivity(HistoryDataActivity.class).setup().get();
    }

    /** Sorted "sys/dia" of the history rows on screen. */
    static List<String> shown(Activity h) {
        List<String> out = new ArrayList<>();
        for (View r : rows(h.findViewById(R.id.history_recyclerview)))
            out.add(text(r, R.id.dashboard_systolic) + "/" + text(r, R.id.dashboard_diastolic));
        // Sorting makes the comparison independent of the order of the rows.
        Collections.sort(out);
        return out;
    }

    /** Clicks a dialog button; the dialog delivers the click through the main looper. */
    static void answer(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity a, int itemId) {
        // The content view only anchors the PopupMenu, whose empty Menu the activity fills and
        // then handles.
        Menu menu = new PopupMenu(a, a.findViewById(android.R.id.content)).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onOptionsItemSelected(menu.findItem(itemId));
    }

    private static List<String> describe(List<DbItemDet> l) {
        List<String> out = new ArrayList<>();
        for (DbItemDet d : l)
            out.add(d.getSys() + " " + d.getDia() + " " + d.getPul() + " " + d.getDate() + " arr" + d.getArr() + " afib" + d.getAfib() + " " + d.getEdittx());
        return out;
    }

    // ---- jobs ----

    @Test
    public void saveListsBothModesStoresEachRowOnceAndOpensHistory() throws IOException {
        // Two 10-field usual records. The first record's trailing 1,0 is stored as arr1 afib0, so
        // the ninth field is arrhythmia and the tenth is AFib.
        String usual = "120,80,70,2024,01,05,08,30,1,0,140,90,75,2024,01,05,19,15,0,1";
        // One diagnostic record followed by 21 trailing zeros, matching the 21 trailing values the
        // diagnostic decoder emits per record.
        String dia = "130,85,72,2024,01,06,09,05,1,1" + ",0".repeat(21);
        Intent in = new Intent(app(), DataSaveActivity.class)
                .putExtra("usual_mode_data", usual).putExtra("dia_mode_data", dia);
        DataSaveActivity act = Robolectric.buildActivity(DataSaveActivity.class, in).setup().get();

        List<String> listed = new ArrayList<>();
        for (View r : rows(act.findViewById(R.id.datarecyclerview)))
            listed.add(text(r, R.id.savedata_sys) + " " + text(r, R.id.savedata_dia) + " "
                    + text(r, R.id.savedata_pul) + " " + text(r, R.id.savedata_date));
        // Dates are built from the separate year, month, day, hour and minute fields. Usual rows
        // are listed before diagnostic rows.
        assertEquals(Arrays.asList("120 80 70 2024-01-05 08:30", "140 90 75 2024-01-05 19:15",
                "130 85 72 2024-01-06 09:05"), listed);

        for (int press = 0; press < 2; press++) { // the second press must store nothing new
            click(act, R.id.downdata_bt);
            assertEquals(HistoryDataActivity.class.getName(),
                    shadowOf(act).getNextStartedActivity().getComponent().getClassName());
            // stored(0) is expected newest first. Both presses must leave exactly these rows, so
            // saving again adds no duplicates.
            assertEquals(Arrays.asList("140 90 75 2024-01-05 19:15 arr0 afib1 null_edit",
                    "120 80 70 2024-01-05 08:30 arr1 afib0 null_edit"), describe(stored(0)));
            assertEquals(Arrays.asList("130 85 72 2024-01-06 09:05 arr1 afib1 null_edit"), describe(stored(1)));
        }
        // readings stay in the app's own storage, not on shared storage
        assertEquals("databases", new File(HomeaDatabase.getDatabase(app()).getPath()).getParentFile().getName());
    }

    @Test
    public void historyListsReadingsAndEachFilterShowsItsRowsAndAverage() throws IOException {
        // Three diagnostic readings and two usual readings, with times chosen to fall under the am
        // and evening filters.
        add("121", "80", "70", "2024-01-05 08:00", "0", "0", "null_edit", 0);
        add("140", "91", "70", "2024-01-05 20:00", "0", "0", "null_edit", 0);
        add("130", "70", "70", "2024-01-06 14:00", "0", "0", "null_edit", 1);
        add("126", "85", "70", "2024-01-06 09:00", "0", "0", "null_edit", 1);
        add("151", "96", "70", "2024-01-06 19:00", "0", "0", "null_edit", 1);
        HistoryDataActivity h = history();
        assertEquals(Arrays.asList("121/80", "126/85", "130/70", "140/91", "151/96"), shown(h));
        // Averages are truncated: 668/5 = 133.6 shows as 133 and 422/5 = 84.4 shows as 84.
        assertEquals("133 / 84", text(h, R.id.totalamavg));

        click(h, R.id.bt_usual_mode);
        assertEquals(Arrays.asList("121/80", "140/91"), shown(h));
        // 261/2 = 130.5 and 171/2 = 85.5 show as 130 and 85, so halves are dropped as well.
        assertEquals("130 / 85", text(h, R.id.totalamavg));

        click(h, R.id.bt_diagnostic_mode);
        assertEquals(Arrays.asList("126/85", "130/70", "151/96"), shown(h));
        // 407/3 = 135.67 and 251/3 = 83.67 show as 135 and 83.
        assertEquals("135 / 83", text(h, R.id.totalamavg));

        click(h, R.id.ambt); // diagnostic and am
        assertEquals(Arrays.asList("126/85"), shown(h));
        assertEquals("126 / 85", text(h, R.id.totalamavg));

        click(h, R.id.bt_viewall_mode); // all modes, still am
        assertEquals(Arrays.asList("121/80", "126/85"), shown(h));
        assertEquals("123 / 82", text(h, R.id.totalamavg));

        // The mode choice stays on all while the time filter switches to evening, which keeps the
        // 20:00 and 19:00 readings and averages 291/2 and 187/2.
        click(h, R.id.pmbt_all);
        assertEquals(Arrays.asList("140/91", "151/96"), shown(h));
        assertEquals("145 / 93", text(h, R.id.totalamavg));
    }

    @Test
    public void deleteAllNoKeepsReadingsYesEmptiesListAndDatabase() throws IOException {
        add("121", "80", "70", "2024-01-05 08:00", "0", "0", "null_edit", 0);
        add("130", "70", "70", "2024-01-06 14:00", "0", "0", "null_edit", 1);
        HistoryDataActivity h = history();

        menu(h, R.id.kill_data);
        // Answering no must leave both readings on screen and in the database.
        answer(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, shown(h).size());
        assertEquals(1, stored(0).size());

        menu(h, R.id.kill_data);
        answer(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shown(h).isEmpty());
        assertTrue(stored(0).isEmpty() && stored(1).isEmpty());
        String none = h.getString(R.string.dashboard_average_null);
        assertEquals(none, text(h, R.id.totalamavg));
        assertEquals(none, text(history(), R.id.totalamavg)); // a history opened with no readings
    }

    @Test
    public void exportWritesCsvAndOffersItThroughFileProvider() throws Exception {
        // The quoted note tests CSV escaping: every field is quoted and inner quotes are doubled.
        add("135", "85", "72", "2024-01-05 08:30", "1", "1", "said \"fine\"", 0);
        add("120", "80", "70", "2024-01-06 20:15", "0", "0", "null_edit", 1);
        HistoryDataActivity h = history();
        click(h, R.id.viewall_email);

        File csv = new File(Environment.getExternalStorageDirectory(), "CalrazoHome/BPData.csv");
        String content = new String(Files.readAllBytes(csv.toPath()), UTF_8);
        // Lines end with CRLF, so splitting on it gives the header plus one line per reading,
        // three here.
        String[] lines = content.split("\r\n");
        assertEquals(3, lines.length);
        assertEquals("Date,Time,SYS,DIA,Pulse,Arrhythmia,AFib,Note", lines[0]);
        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-05 08:30");
        // The expected date and time use the default locale's SHORT date and MEDIUM time styles,
        // so the expectation follows the locale the test runs in.
        assertEquals("\"" + DateFormat.getDateInstance(DateFormat.SHORT).format(d) + "\",\""
                + DateFormat.getTimeInstance(DateFormat.MEDIUM).format(d)
                + "\",\"135\",\"85\",\"72\",\"X\",\"X\",\"said \"\"fine\"\"\"", lines[1]);
        // Only the tail is checked, because the date text depends on the locale. Flags of 0 export
        // as empty fields, and "null_edit" exports as a single space.
        assertTrue(lines[2], lines[2].endsWith(",\"120\",\"80\",\"70\",\"\",\"\",\" \""));

        Intent chooser = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The Uri must come from the app's FileProvider authority, and querying it must return the
        // file's name and its length on disk.
        assertEquals("com.calrazo.microlifehomea.provider", uri.getAuthority());
        try (Cursor c = h.getContentResolver().query(uri, null, null, null, null)) { // the Uri resolves to the file
            assertTrue(c.moveToFirst());
            assertEquals("BPData.csv", c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(csv.length(), c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    // ---- rules ----

    @Test
    public void amAndPmFiltersKeepTheirBoundaryHours() throws IOException {
        // Pairs on each side of the edges: 4:00 to 11:59 counts as am and 18:00 to 23:59 as
        // evening, while 00:00, 3:59, 12:00 and 17:59 fall under neither filter.
        String[] times = {"00:00", "03:59", "04:00", "11:59", "12:00", "17:59", "18:00", "23:59"};
        for (int i = 0; i < times.length; i++)
            add(String.valueOf(100 + i), "70", "70", "2024-01-05 " + times[i], "0", "0", "null_edit", 0);
        HistoryDataActivity h = history();
        click(h, R.id.ambt);
        assertEquals(Arrays.asList("102/70", "103/70"), shown(h)); // 4:00 and 11:59
        click(h, R.id.pmbt_all);
        assertEquals(Arrays.asList("106/70", "107/70"), shown(h)); // 18:00 and 23:59
    }

    @Test
    public void warningDotNeedsEitherLimitAndAfibAndNoteIconsFollowTheReading() throws IOException {
        // The red dot needs systolic of at least 135 or diastolic of at least 85. 134/84 stays
        // plain, while 135/84 and 134/85 each get the dot.
        add("134", "84", "70", "2024-01-05 07:00", "0", "0", "null_edit", 0);
        add("135", "85", "70", "2024-01-05 08:00", "0", "0", "null_edit", 0);
        add("135", "84", "70", "2024-01-05 09:00", "1", "0", "null_edit", 0);
        add("134", "85", "70", "2024-01-05 10:00", "0", "0", "felt tired", 0);
        List<String> icons = new ArrayList<>();
        for (View r : rows(history().findViewById(R.id.history_recyclerview)))
            icons.add(text(r, R.id.dashboard_systolic) + "/" + text(r, R.id.dashboard_diastolic)
                    + (r.findViewById(R.id.dashboard_showred).getVisibility() == View.VISIBLE ? " red" : "")
                    + (r.findViewById(R.id.dashboard_ihd).getVisibility() == View.VISIBLE ? " afib" : "")
                    + (r.findViewById(R.id.dashboard_note).getVisibility() == View.VISIBLE ? " note" : ""));
        Collections.sort(icons);
        assertEquals(Arrays.asList("134/84", "134/85 red note", "135/84 red afib", "135/85 red"), icons);
    }
}
