/*
 * Takes two comma-separated strings from the launching Intent, one for usual mode and one for dia
 * mode. It parses each into parallel per-field lists and shows every record as a row in a
 * RecyclerView. When the download button is pressed, it writes all parsed records to the database
 * through DBItem and then opens HistoryDataActivity. Control runs from onCreate to dataTrans, then
 * recyclerviewPut, then the button click, then saveDataBt. The lists filled by dataTrans are the
 * state that saveDataBt later reads. The click handler must create dbItem before saveDataBt uses
 * and closes it.
 */
package com.calrazo.microlifehomea;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DataSaveActivity extends AppCompatActivity {
    HomeaDatabase dbHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Rows shown in the list: usual-mode records first, then dia-mode records, in parse order.
     */
    private ArrayList<DataFBPM> rowitemInView;
    /**
     * Raw comma-split fields of the usual-mode string, read by index in dataTrans.
     */
    private ArrayList ususalDataArraylist;
    private ArrayList diaDataArraylist;

    /**
     * Opened anew on every save click, because saveDataBt closes it after writing.
     */
    private DBItem dbItem;
    /**
     * The array_4d* lists are parallel: index i in each one describes the same dia-mode record.
     * They stay null when the dia string carried no data.
     */
    private ArrayList array_4ddia;
    private ArrayList array_4dsys;
    private ArrayList array_4dpul;
    private ArrayList array_4ddate;
    private ArrayList array_4darr;
    private ArrayList array_4dsafib;
    private ArrayList array_4dmode;
    private ArrayList array_4umode;
    /**
     * The array_4u* lists are parallel for usual-mode records in the same way. They are filled
     * together, so all of them have the same length.
     */
    private ArrayList array_4uarr;
    private ArrayList array_4usys;
    private ArrayList array_4udate;
    private ArrayList array_4upul;
    private ArrayList array_4udia;
    private ArrayList array_4usafib;

    private Button savedata_bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_save);

        // Both extras must be present. dataTrans calls split on each one without a null check.
        Intent receiveData = getIntent();
        String usualData = receiveData.getStringExtra("usual_mode_data");
        String diaData = receiveData.getStringExtra("dia_mode_data");

        // dataTrans also builds the list view at its end, so the layout must already be set before
        // this call.
        dataTrans(usualData, diaData);

    }
    /*
    BP data View
     */

    private void recyclerviewPut(){
        RecyclerView recyclerView = findViewById(R.id.datarecyclerview);
        savedata_bt = findViewById(R.id.downdata_bt);
        // update recycler view
        recyclerView.setAdapter(new SaveDataAdapter(this, rowitemInView));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each call adds another divider decoration. The only caller is dataTrans, once per
        // onCreate.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        savedata_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try {
                    // A fresh DBItem is needed for every save, since the previous one was closed
                    // at the end of saveDataBt.
                    dbItem = new DBItem(getApplicationContext());
                }catch (IOException e){
                    e.printStackTrace();
                }
                // The records are written before HistoryDataActivity is started.
                saveDataBt();
                // Intent to history data page
                Intent startRecordActivity = new Intent(DataSaveActivity.this, HistoryDataActivity.class);
                startActivity(startRecordActivity);

            }
        });
    }
    /*
    save data
     */
    private void saveDataBt(){


        // lists stay null when a mode delivered no data
        int uDensSize = array_4udia == null ? 0 : array_4udia.size();
        int dDensSize = array_4ddia == null ? 0 : array_4ddia.size();


        // Each usual-mode record becomes a row with edit text "null_edit" and mode 0. Index i
        // reads the same position from every usual list.
        if (uDensSize > 0){
            for (int i = 0; i < uDensSize ; i++) {
                String rx_dia = array_4udia.get(i).toString();
                String rx_sys = array_4usys.get(i).toString();
                String rx_pul = array_4upul.get(i).toString();
                String rx_where = "null_edit";
                String rx_date = array_4udate.get(i).toString();
                String rx_afib = array_4usafib.get(i).toString();
                String rx_arr = array_4uarr.get(i).toString();

                // Argument order is dia, sys, pul, edit text, date, afib, arr, mode, which matches
                // DbItemDet's id-less constructor.
                DbItemDet entity1 = new DbItemDet(rx_dia, rx_sys, rx_pul, rx_where, rx_date, rx_afib, rx_arr, 0);

                dbItem.Add_Contact(entity1);
            }
        }

        // Dia-mode records are stored the same way, but with mode 1.
        if (dDensSize > 0){
            for (int i = 0; i < dDensSize ; i++) {
                String rx_dia = array_4ddia.get(i).toString();
                String rx_sys = array_4dsys.get(i).toString();
                String rx_pul = array_4dpul.get(i).toString();
                String rx_where = "null_edit";
                String rx_date = array_4ddate.get(i).toString();
                String rx_afib = array_4dsafib.get(i).toString();
                String rx_arr = array_4darr.get(i).toString();

                DbItemDet entity2 = new DbItemDet(rx_dia, rx_sys, rx_pul, rx_where,  rx_date, rx_afib, rx_arr, 1);

                dbItem.Add_Contact(entity2);

            }
        }

        // Closed after both loops, so the next save must open a new DBItem, which the click
        // handler does.
        dbItem.close();


    }
    /*
    Parse the transferred comma separated data, 10 fields per record
     */
    private void dataTrans(String usualData, String diaData) {

        // Reset on every parse, so rows are never carried over from an earlier call.
        rowitemInView = new ArrayList<>();

        //String to Arraylist trans
        ususalDataArraylist = new ArrayList<>(Arrays.asList(usualData.split(",")));
        diaDataArraylist = new ArrayList<>(Arrays.asList(diaData.split(",")));

        // String.split drops trailing empty strings. A string with no comma, including an empty
        // one, therefore gives exactly one element.
        int uCounts = ususalDataArraylist.size();
        int dCounts = diaDataArraylist.size();

        // Exactly one element is treated as no data: this mode's lists then stay null, and
        // saveDataBt counts them as size 0.
        if (uCounts != 1) {
            // save data to list
            int realUsualData = (uCounts) / 10;

            // SYSruler start
            array_4usys = new ArrayList();
            // DIAruler start
            array_4udia = new ArrayList();
            // PULarray start
            array_4upul = new ArrayList();
            //Date count
            array_4udate = new ArrayList();
            // ARR or nARR
            array_4uarr = new ArrayList();
            // AFib or nAFib
            array_4usafib = new ArrayList();
            // 0:usual 1:dia.
            array_4umode = new ArrayList();

            // Record i reads fields i*10 to i*10+9: 0 sys, 1 dia, 2 pul, 3 to 7 the date parts,
            // 8 saved as the arr value and 9 as the afib value. With 30 fields this gives 3
            // records, and record 2 starts at index 20. Integer division drops leftovers, so 25
            // fields give 2 records.
            for (int i = 0; i < realUsualData; i++) {
                /*
                 SYS
                 */
                String rxUSSYS = ususalDataArraylist.get((0) + i * 10).toString();
                array_4usys.add(rxUSSYS);

                /*
                DIA
                 */

                String rxDIA = ususalDataArraylist.get((1) + i * 10).toString();
                array_4udia.add(rxDIA);

                /*
                Pul
                 */

                String rxPUL = ususalDataArraylist.get((2) + i * 10).toString();
                array_4upul.add(rxPUL);

                // Field 8 of each record is stored as the arr value and field 9 as the afib value,
                // in the same order the database columns receive them.
                String rx_ARR_STATUS = ususalDataArraylist.get((8) + i * 10).toString();
                array_4uarr.add(rx_ARR_STATUS);
                /*
                nAfib
                 */
                String rx_nAFIB_STATUS = ususalDataArraylist.get((9) + i * 10).toString();
                array_4usafib.add(rx_nAFIB_STATUS);
                /*
                Usual date
                 */
                String rxdate = ususalDataArraylist.get((3) + i * 10).toString() + "-" +
                        ususalDataArraylist.get((4) + i * 10).toString() + "-" +
                        ususalDataArraylist.get((5) + i * 10).toString() + " " +
                        ususalDataArraylist.get((6) + i * 10).toString() + ":" +
                        ususalDataArraylist.get((7) + i * 10).toString();
                // The date is built as "a-b-c d:e" from fields 3 to 7 and is stored as the
                // record's date text.
                array_4udate.add(rxdate);
                /*
                0: usual
                 */

                array_4umode.add(0);
                // query data transfer to edit cell
                rowitemInView.add(new DataFBPM(rxUSSYS, rxDIA, rxPUL, rxdate));
            }


        }
        /*
        dia
         */
        if (dCounts != 1) {
            // save data to list
            int realDiaData = (dCounts - 21) / 10;

            // SYSruler start
            array_4dsys = new ArrayList();

            // DIAruler start
            array_4ddia = new ArrayList();
            // PULarray start
            array_4dpul = new ArrayList();
            // date
            array_4ddate = new ArrayList();
            // ARR or nARR
            array_4darr = new ArrayList();
            // SAVE Afib
            array_4dsafib = new ArrayList();
            // Mode usual or dia
            array_4dmode = new ArrayList();

            // Unlike usual mode, the count first subtracts 21 fields, yet reading still starts at
            // index 0, so the last 21 fields never become records. For example, 51 fields give (51
            // - 21) / 10 = 3 records, read from indices 0 to 29. With 15 fields, (15 - 21) / 10
            // truncates to 0, so the loop does not run.
            for (int i = 0; i < realDiaData; i++) {
                /*
                 SYS
                 */
                String rxSYS = diaDataArraylist.get((0) + i * 10).toString();
                array_4dsys.add(rxSYS);

                /*
                DIA
                 */

                String rxDIA = diaDataArraylist.get((1) + i * 10).toString();
                array_4ddia.add(rxDIA);

                /*
                Pul
                 */

                String rxPUL = diaDataArraylist.get((2) + i * 10).toString();
                array_4dpul.add(rxPUL);

                String rx_ARR_STATUS = diaDataArraylist.get((8) + i * 10).toString();
                array_4darr.add(rx_ARR_STATUS);

                /*
              save nAfib
                 */

                String rx_nAFIB_STATUS = diaDataArraylist.get((9) + i * 10).toString();
                array_4dsafib.add(rx_nAFIB_STATUS);
                /*
                1 dia
                 */
                array_4dmode.add(1);

                /*
                Create time
                 */
                String rxdate = diaDataArraylist.get((3) + i * 10).toString() + "-" +
                        diaDataArraylist.get((4) + i * 10).toString() + "-" +
                        diaDataArraylist.get((5) + i * 10).toString() + " " +
                        diaDataArraylist.get((6) + i * 10).toString() + ":" +
                        diaDataArraylist.get((7) + i * 10).toString();
                // The dia date uses the same "a-b-c d:e" layout from fields 3 to 7 as the usual
                // date.
                array_4ddate.add(rxdate);

                // query data transfer to edit cell
                rowitemInView.add(new DataFBPM(rxSYS, rxDIA, rxPUL, rxdate));
            }


        }

        // table update and put it to recyclerview
        recyclerviewPut();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens MainActivity, but the event still goes to super, so the normal back handling
        // also follows.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(DataSaveActivity.this, MainActivity.class);
            startActivity(intent);

        }
        return super.onKeyDown(keyCode, event);
    }
}
