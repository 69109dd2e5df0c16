/*
 * Shows stored measurement records, each with Sys, Dia, Pul, a date and a note, in a RecyclerView
 * with a Sys/Dia average above it. Users can filter the list by measurement mode and time of day,
 * delete every record, open one record, and email all records as a CSV file. onCreate loads the
 * usual (0) and diagnostic (1) lists from DBItem and merges them into the all-view list. It then
 * builds the adapter and attaches the click listeners. Two int flags hold the current mode and
 * time choice, and each filter click changes one flag and recomputes the list through
 * historyByMode. That recomputation also rewrites the average TextView.
 */
package com.calrazo.microlifehomea;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrazo.microlifehomea.HomeAFolderUse.FolderPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HistoryDataActivity extends AppCompatActivity {
    //抓取資料

    private DBItem dbItem;

    RecyclerView historyRecyclerView;
    /**
     * The first three are the time filters (all, morning, night) and the next three are the mode
     * filters (diagnostic, usual, all); bt_dashboard opens ScanBT and bt_email exports the CSV.
     */
    private Button bt_morind_anight, bt_moring, bt_night,bt_dia_mode,bt_usual_mode,bt_viewall_mode,
            bt_dashboard,bt_email;
    /**
     * Shows "sys / dia" for whichever list was last filtered, or dashboard_average_null when that
     * list is empty.
     */
    private TextView averge4bloodpress;

    /**
     * The all-view list holds the usual records followed by the diagnostic ones, and the two mode
     * lists share those same element objects; dataFirst is built from deepCloneSelf of each
     * all-view row and backs the first adapter and every item click.
     */
    private ArrayList rowitemInViewAllmode,rowitemInUsualmode,rowitemInDiagnosticmode,dataFirst;
    /**
     * 1 = all, 2 = usual, 3 = diagnostic; it stays 0 only until setHistoryRecyclerView(0) sets it
     * to 1.
     */
    int modeIdentifyFlag;//紀錄模式狀態(全部、一般、診斷)
    /**
     * 1 = all hours, 2 = morning (04:00–11:59), 3 = night (18:00–23:59); it is 0 only before
     * setHistoryRecyclerView(0) runs.
     */
    int timeIdentifyFlag;//紀錄時間狀態(早上晚上之類的)

    private static final int DATABASE_VERSION = 1;
    private String DB_NAME = "homea.db";
    /**
     * Resolves to a CalrazoHome folder under the external storage root, the same folder that
     * csvWrite and sendMail use for BPData.csv.
     */
    private String DB_ALL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CalrazoHome/";
    SQLiteDatabase sqLiteDatabase;
    HomeaDatabase dbHelper;
    /**
     * Created once in setHistoryRecyclerView(0); every later refresh swaps its rows through
     * onUpdateData instead of building a new adapter.
     */
    private DashboardRecyclerViewAdapter dashboardViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_data);
        FolderPath folderPath = new FolderPath();
        // The folder and database helper are set up only when FolderPath reports the report folder
        // as missing.
        if (!folderPath.reportFolderExist()) {
            dbfolder();
        }
        // Must run before setHistoryRecyclerView, because that method and the averaging code write
        // to the buttons and TextView found here.
        initView();//初始化
        try {
            dbItem = new DBItem(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The lists must exist before dataHistoryGet appends to them; dataFirst is replaced there
        // by a new list.
        rowitemInViewAllmode = new ArrayList();
        rowitemInUsualmode = new ArrayList();
        rowitemInDiagnosticmode = new ArrayList();
        dataFirst = new ArrayList();
        modeIdentifyFlag = 0;
        timeIdentifyFlag = 0;
        dataHistoryGet();//所有模式進來一定會執行datahistoryget
        setHistoryRecyclerView(0);//在這之前要有資料才能年出來
        // Listeners are attached last, so no click can read the flags before
        // setHistoryRecyclerView has set both to 1.
        allClickEvent();

    }

    /**
     * Creates the Microlifehome folder under external storage if mkdirs is needed, logs the
     * result, then builds the database helper.
     */
    private void dbfolder() {
        Log.d("test", "boolean_oncreat_history");

        String SDfolder = Environment.getExternalStorageDirectory().getPath() + File.separator + "Microlifehome" + File.separator;
        File databasefolder = new File(SDfolder);
        if (!databasefolder.exists()) {
            Boolean result = databasefolder.mkdirs();
            Log.d("test", "result_folde" + String.valueOf(result));
        }
        // Points the helper at homea.db inside DB_ALL_PATH with DATABASE_VERSION 1.
        dbHelper = new HomeaDatabase(getApplicationContext(), DB_ALL_PATH+DB_NAME, null, DATABASE_VERSION);
    }

    private void dbfolder4q() {

    }

    private void initToolbar() {

    }

    /**
     * Looks up every button and the average TextView that the rest of the activity writes to.
     */
    private void initView() {
        bt_morind_anight = findViewById(R.id.allviewbt);
        bt_moring = findViewById(R.id.ambt);
        bt_night = findViewById(R.id.pmbt_all);
        bt_dia_mode = findViewById(R.id.bt_diagnostic_mode);
        bt_usual_mode = findViewById(R.id.bt_usual_mode);
        bt_viewall_mode = findViewById(R.id.bt_viewall_mode);
        bt_dashboard = findViewById(R.id.dashboard_2scan);
        bt_email = findViewById(R.id.viewall_email);
        averge4bloodpress = findViewById(R.id.totalamavg);

        // Makes the toolbar the action bar, so the menu inflated in onCreateOptionsMenu appears on
        // it.
        setSupportActionBar(findViewById(R.id.toolbar_history));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.for_viewalldata, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // back_home opens MainActivity without finishing this activity; kill_data asks for
        // confirmation before deleting anything.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.back_home:
                startActivity(new Intent(HistoryDataActivity.this, MainActivity.class));
                return true;
            case R.id.kill_data:
                killAllData();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /***********************************************************/
    private void setHistoryRecyclerView(int flag) {
        // Only flag 0 builds the adapter, and onCreate is the only caller, always passing 0.
        historyRecyclerView = findViewById(R.id.history_recyclerview);
        if (flag == 0) {
            bt_viewall_mode.setBackgroundResource(R.drawable.btn_history_mode);
            bt_morind_anight.setBackgroundResource(R.drawable.button_all_select);
            // The adapter and the average both use dataFirst, so the first average shown matches
            // the rows shown.
            dashboardViewAdapter = new DashboardRecyclerViewAdapter(this, dataFirst);
            try {
                allAverage(dataFirst);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both flags become 1 to match the "all" buttons highlighted just above.
            modeIdentifyFlag = 1;//預設viewall mode
            timeIdentifyFlag = 1;//預設ALL time mode
        }
        historyRecyclerView.setAdapter(dashboardViewAdapter);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each call adds another divider decoration, so calling this method again would stack
        // dividers.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        historyRecyclerView.addItemDecoration(dividerItemDecoration);
        historyRecyclerView.setHasFixedSize(true);

        dashboardViewAdapter.setOnItemClickListener(new DashboardRecyclerViewAdapter.RonItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the record at the clicked position from dataFirst, turns it into one
                // comma-joined string, and sends it to OneHistoryView as the "Cvalue" extra.
                List<DbItemDet> dc = dataFirst.subList(position,position+1);
                StringBuilder cvalue = itemValueInClick(dc);
                Intent intent = new Intent(HistoryDataActivity.this,OneHistoryView.class);
                intent.putExtra("Cvalue",cvalue.toString());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View v, int posision) {

            }
        });

    }

    /**
     * Averages Sys and Dia over every row and writes "sys / dia"; for example, Sys 120, 130 and
     * 125 with Dia 80, 85 and 81 give 375/3 and 246/3, shown as "125 / 82".
     */
    private void allAverage(ArrayList rowdata) throws ParseException {
        int dataCount = rowdata.size();
        ArrayList clonedRows = new ArrayList();//自訂一個變數，為了對應因為實質修改所帶來的list存取問題
        for (Iterator iterator = rowdata.listIterator(); iterator.hasNext(); ) {
            clonedRows.add(((DbItemDet) iterator.next()).deepCloneSelf());
        }
        int Sys_onepage = 0;//計算sys每頁所有值
        int Dia_onepage = 0;//計算dia每頁所有值
        if (dataCount > 0) {
            for (int i = 0; i < dataCount; i++) {
                // Integer.parseInt throws NumberFormatException on a non-numeric value, and that
                // exception is not caught in this class.
                final int Sys_temp = Integer.parseInt(((DbItemDet) clonedRows.get(i)).getSys());
                final int Dia_temp = Integer.parseInt(((DbItemDet) clonedRows.get(i)).getDia());
                Sys_onepage = Sys_onepage + Sys_temp;
                Dia_onepage = Dia_onepage + Dia_temp;
            }
            // Integer division truncates: Sys 121 and 122 average to 243/2 = 121.
            int sys_avg = Sys_onepage / dataCount;
            int dia_avg = Dia_onepage / dataCount;
            String sys_dia_avg = String.valueOf(sys_avg) + " / " + String.valueOf(dia_avg);
            averge4bloodpress.setText(sys_dia_avg);
        } else {
            // An empty list shows the placeholder string instead of dividing by zero.
            averge4bloodpress.setText(R.string.dashboard_average_null);
        }
    }

    /**
     * Maps the time flag to a filtered list and refreshes the average as a side effect; returns
     * null if a date fails to parse or the flag is outside 0–3.
     */
    private ArrayList historyByMode(int timeidentify, ArrayList rowdata) {
        ArrayList rowdataFC = null;
        switch (timeidentify) {
            case 1://all view
                bt_morind_anight.setBackgroundResource(R.drawable.button_all_select);
                try {
                    allAverage(rowdata);
                    // Case 1 returns the caller's own list, so the adapter then holds that
                    // activity list itself.
                    rowdataFC = rowdata;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 2://am
                bt_moring.setBackgroundResource(R.drawable.button_day_select);
                try {
                    rowdataFC = pressMoring(rowdata);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 3://pm
                bt_night.setBackgroundResource(R.drawable.button_night_select);
                try {
                    rowdataFC = pressNight(rowdata);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 0://初始狀態，回傳全部資料
                bt_morind_anight.setBackgroundResource(R.drawable.button_all_select);
                try {
                    allAverage(rowdata);
                    // Case 0 averages rowdata but always returns the all-view list, whatever
                    // rowdata is.
                    rowdataFC = rowitemInViewAllmode;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
        }
        return rowdataFC;
    }

    /**
     * Keeps the rows stamped 04:00–11:59, averages Sys and Dia over those rows only, and writes
     * the result to the average TextView.
     */
    private ArrayList pressMoring(ArrayList data) throws ParseException {
        ArrayList clonedRows = new ArrayList();//自訂一個變數，為了對應因為實質修改所帶來的list存取問題
        ArrayList morningHistory = new ArrayList();
        int total_num = data.size();
        for (Iterator iterator = data.listIterator(); iterator.hasNext(); ) {
            clonedRows.add(((DbItemDet) iterator.next()).deepCloneSelf());
        }
        // subList(0, size) is a view over the whole list; dates are read from data and values from
        // the clone at the same index.
        List listDateMorning = data.subList(0, total_num);
        String dateMorning;
        final String sqlTimeFormat = "yyyy-MM-dd HH:mm";
        // The pattern must match the stored date strings. A mismatch throws ParseException out of
        // this method before the average text changes, so historyByMode returns null.
        SimpleDateFormat sqltime = new SimpleDateFormat(sqlTimeFormat);
        Date Date_spt;
        int hour_spt;
        int total_am_sys = 0;//計算sys每頁所有值
        int total_am_dia = 0;//計算dia每頁所有值
        for (int count = 0; count < total_num; count++) {
            dateMorning = ((DbItemDet) listDateMorning.get(count)).getDate();
            Date_spt = sqltime.parse(dateMorning);
            Calendar sptdate = Calendar.getInstance();
            sptdate.setTime(Date_spt);
            // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone.
            hour_spt = sptdate.get(Calendar.HOUR_OF_DAY);
            // A reading at 07:30 gives hour 7 and is kept; one at 12:15 gives hour 12 and is
            // dropped.
            if (hour_spt>=4 && hour_spt<=11) {//4:00~11:59
                // The kept element is a further deepCloneSelf result, not the object held in data.
                morningHistory.add(((DbItemDet) clonedRows.get(count)).deepCloneSelf());
                final int Sys_spt = Integer.parseInt(((DbItemDet) clonedRows.get(count)).getSys());
                final int Dia_spt = Integer.parseInt(((DbItemDet) clonedRows.get(count)).getDia());
                total_am_sys = total_am_sys + Sys_spt;
                total_am_dia = total_am_dia + Dia_spt;
            }
        }
        // The divisor is the number of matched rows, not total_num; for example, 2 morning rows
        // out of 5 are averaged over 2.
        int moring_history_total = morningHistory.size();
        if (moring_history_total > 0) {
            int sys_total_avg = total_am_sys / moring_history_total;
            int dia_total_avg = total_am_dia / moring_history_total;
            String sys_dis_avg = String.valueOf(sys_total_avg) + " / " + String.valueOf(dia_total_avg);
            averge4bloodpress.setText(sys_dis_avg);
        } else {
            averge4bloodpress.setText(R.string.dashboard_average_null);
        }

        return morningHistory;
    }

    /**
     * Works the same way as pressMoring but keeps hours 18 to 23, so readings from 12:00–17:59 and
     * 00:00–03:59 appear only under the all-time filter.
     */
    private ArrayList pressNight(ArrayList data) throws ParseException {
        ArrayList clonedRows = new ArrayList();//自訂一個變數，為了對應因為實質修改所帶來的list存取問題
        ArrayList nightHistory = new ArrayList();
        int total_num = data.size();
        for (Iterator iterator = data.listIterator(); iterator.hasNext(); ) {
            clonedRows.add(((DbItemDet) iterator.next()).deepCloneSelf());
        }
        List listDateNight = data.subList(0, total_num);
        String dateNight;
        final String sqlTimeFormat = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sqltime = new SimpleDateFormat(sqlTimeFormat);
        Date Date_spt;
        int hour_spt;
        int total_pm_sys = 0;//計算sys每頁所有值
        int total_pm_dia = 0;//計算dia每頁所有值
        for (int count = 0; count < total_num; count++) {
            dateNight = ((DbItemDet) listDateNight.get(count)).getDate();
            Date_spt = sqltime.parse(dateNight);
            Calendar sptdate = Calendar.getInstance();
            sptdate.setTime(Date_spt);
            hour_spt = sptdate.get(Calendar.HOUR_OF_DAY);
            // A reading at 18:05 gives hour 18 and is kept; one at 17:59 gives hour 17 and is
            // dropped.
            if (hour_spt>=18 && hour_spt<=23) {//18:00~23:59
                nightHistory.add(((DbItemDet) clonedRows.get(count)).deepCloneSelf());
                final int Sys_spt = Integer.parseInt(((DbItemDet) clonedRows.get(count)).getSys());
                final int Dia_spt = Integer.parseInt(((DbItemDet) clonedRows.get(count)).getDia());
                total_pm_sys = total_pm_sys + Sys_spt;
                total_pm_dia = total_pm_dia + Dia_spt;
            }
        }
        // Averages over the night rows only; with no match the placeholder text is shown.
        int pm_history_total = nightHistory.size();
        if (pm_history_total > 0) {
            int sys_total_avg_pm = total_pm_sys / pm_history_total;
            int dia_total_avg_pm = total_pm_dia / pm_history_total;
            String sys_dis_avg_pm = String.valueOf(sys_total_avg_pm) + " / " + String.valueOf(dia_total_avg_pm);
            averge4bloodpress.setText(sys_dis_avg_pm);
        } else {
            averge4bloodpress.setText(R.string.dashboard_average_null);
        }

        return nightHistory;
    }

    /** 重設按鈕顏色
     0 = 模式按鈕, 1 = 時間按鈕*/
    private void pressBtAndColorSet(int flag) {
        // Any other flag value changes nothing; each caller then highlights its own chosen button.
        switch (flag) {
            case 0:
                bt_dia_mode.setBackgroundResource(R.drawable.btn_history_mode_unselect);
                bt_usual_mode.setBackgroundResource(R.drawable.btn_history_mode_unselect);
                bt_viewall_mode.setBackgroundResource(R.drawable.btn_history_mode_unselect);
                break;
            case 1:
                bt_morind_anight.setBackgroundResource(R.drawable.button_all_noselect);
                bt_moring.setBackgroundResource(R.drawable.button_day_noselect);
                bt_night.setBackgroundResource(R.drawable.button_night_noselect);
                break;

        }
    }

    /**
     * The listeners are instance fields set when the object is constructed, so they already exist
     * when this runs.
     */
    private void allClickEvent() {
        bt_viewall_mode.setOnClickListener(viewallMode);
        bt_usual_mode.setOnClickListener(usualAllMode);
        bt_dia_mode.setOnClickListener(diaAllMode);
        bt_morind_anight.setOnClickListener(allTime);
        bt_moring.setOnClickListener(moringTime);
        bt_night.setOnClickListener(nightTime);
        bt_dashboard.setOnClickListener(bt2Scan);
        bt_email.setOnClickListener(sendMail);
    }

    private void dataHistoryGet() {

        // Argument 0 returns the usual-mode records and 1 the diagnostic ones.
        ArrayList allView_duringUsual = dbItem.getUserObjList(0);
        ArrayList allView_duringDiagnostic = dbItem.getUserObjList(1);
        int max_usual = allView_duringUsual.size();
        int max_dia = allView_duringDiagnostic.size();
        if (max_usual > 0) {

            for (int count = 0;count < max_usual; count++) {
                // The same element objects go into both lists, so a change made through one list
                // shows in the other.
                rowitemInViewAllmode.add(allView_duringUsual.get(count));
                rowitemInUsualmode.add(allView_duringUsual.get(count));
            }
        }
        if (max_dia > 0) {
            for (int count = 0;count < max_dia; count++) {
                rowitemInViewAllmode.add(allView_duringDiagnostic.get(count));
                rowitemInDiagnosticmode.add(allView_duringDiagnostic.get(count));
            }
        }
        ArrayList clonedRows = new ArrayList();//自訂一個變數，為了對應因為實質修改所帶來的list存取問題
        for (Iterator iterator = rowitemInViewAllmode.listIterator(); iterator.hasNext(); ) {
            clonedRows.add(((DbItemDet) iterator.next()).deepCloneSelf());
        }
        // dataFirst is built from deepCloneSelf results, so it stays separate from the lists that
        // killAllData clears.
        dataFirst = clonedRows;
    }

    /** 返回鍵 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and then still passes the key on to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            startActivity(new Intent(HistoryDataActivity.this, MainActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**************************************/
    private void killAllData() {
        // Shows a confirmation dialog that cannot be dismissed by tapping outside; only the
        // positive button deletes anything.
        new AlertDialog.Builder(HistoryDataActivity.this).setMessage(R.string.com_delete_all)
                .setCancelable(false)
                .setPositiveButton(R.string.com_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears all three in-memory lists, deletes the stored records, then gives
                        // the adapter the emptied all-view list and resets the average text.
                        rowitemInViewAllmode.clear();
                        rowitemInDiagnosticmode.clear();
                        rowitemInUsualmode.clear();
                        dbItem.Delete_Contact();
                        dashboardViewAdapter.onUpdateData(rowitemInViewAllmode);
                        dashboardViewAdapter.notifyDataSetChanged();
                        averge4bloodpress.setText(R.string.dashboard_average_null);
                    }
                })
                .setNegativeButton(R.string.com_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

    }

    //onitem click
    private StringBuilder itemValueInClick(List<DbItemDet> data) {
        // Joins the first record's fields in the order ID, DIA, SYS, PUL, DATE, EDITTX, afib, arr;
        // for example, ID 7, Dia 80, Sys 120 and Pul 72 start the string "7,80,120,72,". A comma
        // inside the note adds extra comma-separated fields.
        StringBuilder data2oneview = new StringBuilder();
        String ID = data.get(0).getID();
        String DIA = data.get(0).getDia();
        String SYS = data.get(0).getSys();
        String PUL = data.get(0).getPul();
        String DATE = data.get(0).getDate();
        String EDITTX = data.get(0).getEdittx();
        String afib = data.get(0).getAfib();
        String arr = data.get(0).getArr();

        data2oneview.append(ID).append(",").append(DIA).append(",")
                .append(SYS).append(",").append(PUL).append(",")
                .append(DATE).append(",").append(EDITTX).append(",")
                .append(afib).append(",").append(arr);

        return data2oneview;
    }
    /******************************************/
    /** email */
    private View.OnClickListener sendMail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            //csv, and no mail when it could not be written
            if (!csvWrite(rowitemInViewAllmode)) {
                return;
            }


            // Builds a share intent that attaches the BPData.csv file just written; the export
            // always covers every record, whatever filter is active.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);

            Uri uri;
            String path = Environment.getExternalStorageDirectory().getPath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final File fe = new File(path, "CalrazoHome");
                final File fFile = new File(fe, "BPData.csv");
                uri = FileProvider.getUriForFile(HistoryDataActivity.this, "com.calrazo.microlifehomea.provider", fFile);
            } else {
                File included_file = new File(path + "/CalrazoHome/",
                        "BPData.csv");
                uri = Uri.parse("file://" + included_file.getAbsolutePath());
            }

            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.setType("text/csv");

            try {
                // The chooser lets the user pick an app; if no app can handle the send, a toast
                // reports that no client is available.
                startActivity(Intent.createChooser(i, getString(R.string.email_choiceclient)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(HistoryDataActivity.this, getString(R.string.email_not_client), Toast.LENGTH_LONG).show();
            }

        }
    };

    /******************************************/
    private View.OnClickListener viewallMode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches the mode but keeps the current time filter, then pushes the result to the
            // adapter.
            pressBtAndColorSet(0);
            bt_viewall_mode.setBackgroundResource(R.drawable.btn_history_mode);
            modeIdentifyFlag = 1;
            ArrayList rowdataFC = historyByMode(timeIdentifyFlag, rowitemInViewAllmode);
            dashboardViewAdapter.onUpdateData(rowdataFC);
            dashboardViewAdapter.notifyDataSetChanged();

        }
    };
    private View.OnClickListener usualAllMode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pressBtAndColorSet(0);
            bt_usual_mode.setBackgroundResource(R.drawable.btn_history_mode);
            modeIdentifyFlag = 2;
            ArrayList rowdataFC = historyByMode(timeIdentifyFlag, rowitemInUsualmode);
            dashboardViewAdapter.onUpdateData(rowdataFC);
            dashboardViewAdapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener diaAllMode = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pressBtAndColorSet(0);
            bt_dia_mode.setBackgroundResource(R.drawable.btn_history_mode);
            modeIdentifyFlag = 3;
            ArrayList rowdataFC = historyByMode(timeIdentifyFlag, rowitemInDiagnosticmode);
            dashboardViewAdapter.onUpdateData(rowdataFC);
            dashboardViewAdapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener allTime = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pressBtAndColorSet(1);
            bt_morind_anight.setBackgroundResource(R.drawable.button_all_select);
            timeIdentifyFlag = 1;
            // The mode flag selects which list to re-filter with the new time flag; a value
            // outside 1–3 leaves the list as it is.
            switch (modeIdentifyFlag) {
                case 1:
                    ArrayList rowdataFC1 = historyByMode(timeIdentifyFlag, rowitemInViewAllmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC1);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    ArrayList rowdataFC2 = historyByMode(timeIdentifyFlag, rowitemInUsualmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC2);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    ArrayList rowdataFC3 = historyByMode(timeIdentifyFlag, rowitemInDiagnosticmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC3);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };
    private View.OnClickListener moringTime = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pressBtAndColorSet(1);
            bt_moring.setBackgroundResource(R.drawable.button_day_select);
            timeIdentifyFlag = 2;
            // Same dispatch as allTime, applied with the morning time flag 2.
            switch (modeIdentifyFlag) {
                case 1:
                    ArrayList rowdataFC1 = historyByMode(timeIdentifyFlag, rowitemInViewAllmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC1);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    ArrayList rowdataFC2 = historyByMode(timeIdentifyFlag, rowitemInUsualmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC2);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    ArrayList rowdataFC3 = historyByMode(timeIdentifyFlag, rowitemInDiagnosticmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC3);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };
    private View.OnClickListener nightTime = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pressBtAndColorSet(1);
            bt_night.setBackgroundResource(R.drawable.button_night_select);
            timeIdentifyFlag = 3;
            // Same dispatch as allTime, applied with the night time flag 3.
            switch (modeIdentifyFlag) {
                case 1:
                    ArrayList rowdataFC1 = historyByMode(timeIdentifyFlag, rowitemInViewAllmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC1);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    ArrayList rowdataFC2 = historyByMode(timeIdentifyFlag, rowitemInUsualmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC2);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    ArrayList rowdataFC3 = historyByMode(timeIdentifyFlag, rowitemInDiagnosticmode);
                    dashboardViewAdapter.onUpdateData(rowdataFC3);
                    dashboardViewAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    /** 跳轉至量測頁面 */
    private View.OnClickListener bt2Scan = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the ScanBT screen.
            Intent intent = new Intent(HistoryDataActivity.this,ScanBT.class);
            startActivity(intent);
        }
    };

    /**
     * Writes every record to CalrazoHome/BPData.csv as quoted CSV with CRLF line ends; returns
     * true only if the file write succeeds.
     */
    private boolean csvWrite(ArrayList totaldata) {

        ArrayList clonedRows = new ArrayList();//自訂一個變數，為了對應因為實質修改所帶來的list存取問題
        for (Iterator iterator = totaldata.listIterator(); iterator.hasNext(); ) {
            clonedRows.add(((DbItemDet) iterator.next()).deepCloneSelf());
        }

        int total_num = clonedRows.size();

        String FILE_HEADER = "";
        // The array is sized from totaldata and filled by index up to total_num; with zero rows
        // only the header line is written and the method returns true.
        String[] listContent = new String[totaldata.size()];
        if (total_num >= 0) {
            String rowData;
            String dateall;
            String day, Time;
            String sys_Value;
            String dia_Value;
            String pul_Value;
            String edit_value = new String();
            String arr_show_value;
            String mam_show_value;


            // The header uses localized column names and, unlike the rows, is not quoted.
            FILE_HEADER = getString(R.string.mail_measure_day)+","+getString(R.string.mail_measure_time)+","+
                    getString(R.string.com_sys) +","+
                    getString(R.string.com_dia) +","+
                    getString(R.string.com_pulse) +","+
                    getString(R.string.com_arrythimia) +","+
                    getString(R.string.com_mam) +","+
                    getString(R.string.com_note);

            for (int i = 0; i < total_num; i++) {
                dateall = ((DbItemDet) clonedRows.get(i)).getDate();
                final String sqlTimeFormat = "yyyy-MM-dd HH:mm";
                final SimpleDateFormat sqltime = new SimpleDateFormat(sqlTimeFormat);
                final String fmatdate = "yyyy/MM/dd HH:mm";
                final SimpleDateFormat timeFomat = new SimpleDateFormat(fmatdate, Locale.getDefault());
                Date FinalByteFormat = null;
                String DateFormat = null;
                String TimeFormat = null;

                try {
                    // Converts the stored "yyyy-MM-dd HH:mm" text to a Date, then formats it as a
                    // SHORT locale date and a MEDIUM locale time, so the columns follow the device
                    // language.
                    String nowTime = timeFomat.format(sqltime.parse(dateall));
                    FinalByteFormat = timeFomat.parse(nowTime);
                    java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
                    DateFormat = dateFormat.format(FinalByteFormat);

                    java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, Locale.getDefault());
                    TimeFormat = timeFormat.format(FinalByteFormat);
                } catch (ParseException e) {
                    //ignore
                }
                day = DateFormat;
                Time = TimeFormat;

                sys_Value = (((DbItemDet) clonedRows.get(i)).getSys());
                dia_Value = (((DbItemDet) clonedRows.get(i)).getDia());
                pul_Value = (((DbItemDet) clonedRows.get(i)).getPul());

                arr_show_value = new String();
                mam_show_value = new String();

                // Arr and afib are trimmed and parsed as ints; 1 writes "X" and any other number
                // leaves the cell empty.
                int arr_get_value = Integer.parseInt(((DbItemDet) clonedRows.get(i)).getArr().trim());
                if (arr_get_value == 1) {
                    arr_show_value = "X";
                }

                int tempDBmam = Integer.parseInt(((DbItemDet) clonedRows.get(i)).getAfib().trim());
                if (tempDBmam == 1) {
                    mam_show_value = "X";
                }
                edit_value = ((DbItemDet) clonedRows.get(i)).getEdittx().trim();
                // The stored sentinel "null_edit" means no note and becomes a single space.
                if (edit_value.equals("null_edit")) {
                    edit_value = " ";
                } else {
                    // Doubled quotes keep a note inside its quoted cell; a note reading He said
                    // "hi" is written as "He said ""hi""".
                    edit_value = ((DbItemDet) clonedRows.get(i)).getEdittx().replace("\"", "\"\"");
                }
                // For example, Sys 120, Dia 80, Pul 72, arr 1 and afib 0 give the row
                // ...,"120","80","72","X","",... with the date and time cells in front.
                rowData = "\"" + day + "\"" + "," + "\"" + Time + "\"" + "," + "\"" + sys_Value + "\"" + ","
                        + "\"" + dia_Value + "\"" + "," + "\"" + pul_Value + "\"" + "," + "\"" + arr_show_value + "\""
                        + "," + "\"" + mam_show_value + "\"" + "," + "\"" + edit_value + "\"";
                listContent[i] = rowData;
            }
        } else {
            Toast.makeText(getApplicationContext(), "沒資料", Toast.LENGTH_SHORT).show();
            return false;
        }

        String path = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(path + "/CalrazoHome/");
        File file = new File(folder, "BPData.csv");
        File logfile = new File(folder, "BPData.csv");
        // Creates the export folder if it is missing before the stream opens.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // FileOutputStream without append replaces any earlier BPData.csv, and try-with-resources
        // closes the stream even on error.
        try (FileOutputStream fos = new FileOutputStream(logfile)) {
            // getBytes uses the platform default charset.
            fos.write(FILE_HEADER.getBytes());
            fos.write("\r\n".getBytes());

            for (int i = 0; i < total_num; i++) {
                fos.write(listContent[i].toString().getBytes());
                fos.write("\r\n".getBytes());
            }
        } catch (IOException e) {
            // A write failure returns false, and sendMail then does not start the share.
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
