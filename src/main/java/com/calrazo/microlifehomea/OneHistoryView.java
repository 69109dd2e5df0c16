package com.calrazo.microlifehomea;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calrazo.microlifehomea.UnitTrans.DBTime2LocalTime;

import java.io.IOException;
import java.util.Arrays;

/**
 * Detail screen for one stored reading, which arrives as the comma-separated "Cvalue" extra.
 */
public class OneHistoryView extends AppCompatActivity {
    private ImageView icon_afib, icon_arr;
    private TextView title_sys, title_dia, title_pul, title_unit_sys, title_unit_dia, title_unit_pul;
    private TextView info_sys, info_dia, info_pul, info_datetime;
    private EditText massage_box;
    private TextView showtext;
    private Button bt_massage, bt_mail;
    String row_id;
    private  DBItem dbItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_history_view);
        showtext = findViewById(R.id.textView4);

        // Cvalue must be present, because putInfoInElement splits it with no null check.
        String Cvalue = getIntent().getStringExtra("Cvalue");
        try {
            // On IOException the trace is printed and dbItem may stay null. saveData builds a
            // fresh instance before each write.
            dbItem = new DBItem(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        initElement();
        putInfoInElement(Cvalue);
    }

    private void initElement(){
        title_sys = findViewById(R.id.word_sys);
        title_dia = findViewById(R.id.word_dia);
        title_pul = findViewById(R.id.word_pulse);
        title_unit_sys = findViewById(R.id.unit_sys);
        title_unit_dia= findViewById(R.id.unit_dia);
        title_unit_pul= findViewById(R.id.unit_pulse);

        info_sys = findViewById(R.id.edit_value_sys);
        info_dia= findViewById(R.id.edit_value_dia);
        info_pul= findViewById(R.id.edit_value_pul);
        info_datetime = findViewById(R.id.edit_value_time);

        bt_massage = findViewById(R.id.edit_bt_writemessage);
        bt_mail = findViewById(R.id.edit_bt_email);
        icon_arr = findViewById(R.id.edit_icon_arr);
        icon_afib = findViewById(R.id.edit_icon_afib);

        massage_box = findViewById(R.id.massage_box);

        Toolbar toolbar = findViewById(R.id.toolbar_foredit);
        setSupportActionBar(toolbar);

    }

    private void putInfoInElement(String Cvalue){
        // Field order: 0 row id, 1 DIA, 2 SYS, 3 pulse, 4 DB time for display, 5 note or
        // "null_edit", 6 AFib flag, 7 arrhythmia flag. For example, "k,80,120,70,t,null_edit,0,1"
        // shows SYS 120, DIA 80 and pulse 70, with the note box and AFib icon hidden and the
        // arrhythmia icon shown. Fewer than 8 fields throws. The flags are read from the end, so a
        // comma inside the note stays in the note.
        String[] value = Cvalue.split(",");
        //the first value is the row id, used as key for updates and deletes
        row_id = value[0];
        info_sys.setText(value[2]);
        info_dia.setText(value[1]);
        info_pul.setText(value[3]);
        String dbtime = value[4];
        /*
            trans DB time to Local time
         */
        String new_time = DBTime2LocalTime.Time2Local(dbtime);
        info_datetime.setText(new_time);
        final String massage_edit = TextUtils.join(",", Arrays.copyOfRange(value, 5, value.length - 2));
        // "null_edit" is the stored marker for no note. saveData writes it back whenever the text
        // is blank.
        if(massage_edit.equals("null_edit")){
            massage_box.setVisibility(View.INVISIBLE);
        } else{
            massage_box.setVisibility(View.VISIBLE);
            massage_box.setText(massage_edit);
        }
        // parseInt throws on non-numeric text. Values other than 0 or 1 leave the icon as the
        // layout sets it.
        final int result_afib = Integer.parseInt(value[value.length - 2]);
        if (result_afib == 0) {
            icon_afib.setVisibility(View.INVISIBLE);
        } else if (result_afib == 1) {
            icon_afib.setVisibility(View.VISIBLE);
        }
        final int result_arr = Integer.parseInt(value[value.length - 1]);
        if(result_arr == 0){
            icon_arr.setVisibility(View.INVISIBLE);
        }else if(result_arr == 1){
            icon_arr.setVisibility(View.VISIBLE);
        }
        //write massage
        bt_massage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                massage_box.setVisibility(View.VISIBLE);
            }
        });

        //email data
        bt_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendValueMail(result_arr, result_afib);
            }
        });
    }

    //email data
    private void sendValueMail(int arr_check, int afib_check){
        // The mail screen receives the displayed texts, including the localized time, and the
        // flags as "0" or "1".
        Intent mailIntent = new Intent(OneHistoryView.this, SendingEmailOne.class);
        String showSYS = info_sys.getText().toString();
        String showDIA = info_dia.getText().toString();
        String showPulse = info_pul.getText().toString();
        String massage_send_first = massage_box.getText().toString();
        String datetime = info_datetime.getText().toString();
        mailIntent.putExtra("SendMailDetail_SYS", showSYS);
        mailIntent.putExtra("SendMailDetail_DIA", showDIA);
        mailIntent.putExtra("SendMailDetail_PULSE", showPulse);
        mailIntent.putExtra("SendMailDetail_EditMessage", massage_send_first);
        mailIntent.putExtra("SendMailDetail_measureDate", datetime);
        String arr_check_string = String.valueOf(arr_check);
        String afib_check_string = String.valueOf(afib_check);
        mailIntent.putExtra("SendMailDetail_Arr", arr_check_string);
        mailIntent.putExtra("SendMailDetail_AFIB", afib_check_string);
        startActivity(mailIntent);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The note is saved whether or not the box is visible. Back is consumed, so onBackPressed
        // does not move the task to the background.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //if edittext have value then save it.
            saveData();
            Intent back = new Intent(OneHistoryView.this, HistoryDataActivity.class);
            startActivity(back);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.for_edit,menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.edit_trash){
            deleteData();
            return true;
        } else if(id == R.id.edittohome){
            viewToHome();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //for history view back main page.
    private void viewToHome(){
        saveData();
        startActivity(new Intent(OneHistoryView.this, MainActivity.class));

    }

    //for Delete data one by one
    private void deleteData(){
        new AlertDialog.Builder(OneHistoryView.this).setCancelable(false)
                .setMessage(R.string.delete_single)
                .setPositiveButton(R.string.com_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the row keyed by field 0 of Cvalue. "CheckStaus" "01" is passed
                        // on to HistoryDataActivity.
                        dbItem.delete_Contact_Edit(row_id);
                        Intent history_check = new Intent(OneHistoryView.this, HistoryDataActivity.class);
                        history_check.putExtra("CheckStaus", "01");
                        startActivity(history_check);
                    }
                }).setNegativeButton(R.string.com_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                }).show();
    }
    //other save func.
    private void saveData(){
        try {
            dbItem = new DBItem(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Trimmed, so a note of only spaces is also stored as "null_edit" and hidden on reload.
        String edit_massage = massage_box.getText().toString().trim();
        if(edit_massage.equals("")){
            dbItem.update_NoteWithSingleData(row_id,"null_edit");
        } else {
            dbItem.update_NoteWithSingleData(row_id, edit_massage);
        }
    }


}
