/*
 * Edits one stored user profile (name, id, gender, birthday, systolic and diastolic values) kept
 * in the private SharedPreferences file "DefultUser". onCreate binds the views, wires the gender
 * spinner, the input listeners and the birthday picker, then fills the fields from preferences
 * only if an earlier save set the "useboolean" flag. checkStatusInBox writes the form back and
 * substitutes defaults for empty fields. It runs from the save menu item and from the Back key.
 * The spinner listener keeps the chosen index in checkGenderPos, which is the gender value saved,
 * and swaps the gender icon to match.
 */
package com.calrazo.microlifehomea;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The activity is also its own click listener, registered only on the birthday field.
 */
public class UserProfile extends AppCompatActivity implements View.OnClickListener {

    private ImageView user_gender_view;
    private TextView username_title;
    private TextView userid_titile;
    private TextView usergender_title;
    private TextView userbirth_title;
    private TextView userhyper_title;
    private TextView usersys_title;
    private TextView userdia_title;
    private TextView check_gender;
    private EditText username_text;
    private EditText userid_text;
    private EditText userbirth_select;
    private EditText sys_text;
    private EditText dia_text;
    private DatePickerDialog date_box;
    private SimpleDateFormat dateFormatter;
    private Calendar dateCalendar;
    private Calendar systemCalendar;
    /**
     * Counts date picks since the last OK on the invalid-birthday alert, and that OK resets it to
     * 0.
     */
    int pickCount;
    /**
     * Holds the sign of the last picked date compared with systemCalendar; a positive value means
     * the date is in the future.
     */
    int compareTime;
    private Spinner usergender_select;

    /**
     * Holds spinner position 0 or 1, saved under usergen and read back by useDefalutSHPR to choose
     * the icon and selection.
     */
    private int checkGenderPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires title removal to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_profile);

        // Order matters: the views must be bound before setGender, setViewAction and setBirthday
        // use them, and saved values load last so they replace the empty setup state.
        elementDclare();

        setGender();

        setViewAction();

        setBirthday();

        try {
            SharedPreferences user_sharedPreferences;
            user_sharedPreferences = getApplicationContext().getSharedPreferences("DefultUser", MODE_PRIVATE);
            // On first run the flag is absent, so the fields stay empty and the spinner shows its
            // first entry.
            if (user_sharedPreferences.getBoolean("useboolean", false))
                useDefalutSHPR();
        } catch (NullPointerException e) {

        }
    }

    /**
     * Each getString fallback applies only when its key is missing, and checkStatusInBox writes
     * all keys together.
     */
    private void useDefalutSHPR() {
        String uname;
        String uid;
        String ubirth;
        String usys;
        String udia;
        int ugender;
        SharedPreferences user_sharedPreferences;
        user_sharedPreferences = this.getApplicationContext()
                .getSharedPreferences("DefultUser", MODE_PRIVATE);
        uname = user_sharedPreferences.getString("username", "User01");
        uid = user_sharedPreferences.getString("userid", "a1001");
        ubirth = user_sharedPreferences.getString("userbirth", "2000-01-01 15:20");
        usys = user_sharedPreferences.getString("usersys", "135");
        udia = user_sharedPreferences.getString("userdia", "85");
        ugender = user_sharedPreferences.getInt("usergen", 0);

        userbirth_select.setText(ubirth);
        username_text.setText(uname);
        userid_text.setText(uid);
        sys_text.setText(usys);
        dia_text.setText(udia);
        // Installs a fresh adapter before setSelection so the saved index refers to the gender
        // list; the listener from setGender stays attached to the spinner.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
                (this, R.array.spinnerGenderList, R.layout.gender_spinnerchoice);
        adapter.setDropDownViewResource(R.layout.gender_spinnerchoice);
        usergender_select.setAdapter(adapter);

        // Any stored value other than 0 or 1 leaves the icon unchanged and the spinner at its
        // first entry.
        switch (ugender) {
            case 0:
                user_gender_view.setImageDrawable(getResources().
                        getDrawable(R.drawable.icon_man_b, null));
                usergender_select.setSelection(0);
                break;
            case 1:
                user_gender_view.setImageDrawable(getResources().
                        getDrawable(R.drawable.icon_female_b, null));
                usergender_select.setSelection(1);
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves the profile before opening MainActivity, and skips the default handling.
        // Other keys get it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkStatusInBox();
            // Starts MainActivity after the profile is saved, without finishing this activity.
            startActivity(new Intent(UserProfile.this, MainActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.add_person, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled items return true to mark the event consumed; add_to_main opens
        // MainActivity without saving.
        switch (item.getItemId()) {
            case R.id.add_to_main:
                startActivity(new Intent(UserProfile.this, MainActivity.class));
                break;
            case R.id.save_person:
                checkStatusInBox();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }

        return true;
    }


    private void elementDclare() {
        user_gender_view = findViewById(R.id.image_eprofile);
        username_title = findViewById(R.id.name_efrofile);
        userid_titile = findViewById(R.id.id_eprofile);
        usergender_title = findViewById(R.id.gender_eprofile);
        userbirth_title = findViewById(R.id.birthday_eprofile);
        userhyper_title = findViewById(R.id.hypertension_eprofile);
        usersys_title = findViewById(R.id.systolic_eprofile);
        userdia_title = findViewById(R.id.diastolic_eprofile);
        check_gender = findViewById(R.id.checkgender);

        userbirth_select = findViewById(R.id.birthday_eprofile_show);
        username_text = findViewById(R.id.name_eprofile_show);
        userid_text = findViewById(R.id.id_eprofile_show);
        sys_text = findViewById(R.id.systolic_eprofile_show);
        dia_text = findViewById(R.id.diastolic_eprofile_show);
        usergender_select = findViewById(R.id.gender_eprofile_show);
        // Picked birthdays are shown in this pattern, so 17 May 1990 becomes 1990/05/17.
        dateFormatter = new SimpleDateFormat("yyyy/MM/dd");
    }

    private void setViewAction() {
        // TYPE_NULL keeps the soft keyboard from opening for the birthday field, so it gets its
        // value only through the date dialog.
        userbirth_select.setInputType(InputType.TYPE_NULL);
        userbirth_select.requestFocus();
        userid_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Hides the keyboard on any editor action from the id field; returning false lets
                // the default action handling go on.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), 0);
                return false;
            }
        });
        sys_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // The clamp runs only on Done: below 50 becomes 50 and above 255 becomes 255, so
                // 30 gives 50 and 300 gives 255; empty or non-numeric text makes parseInt throw
                // and becomes 135.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        int s = Integer.parseInt(sys_text.getText().toString());
                        if (s < 50) {
                            sys_text.setText("50");
                        }
                        if (s > 255) {
                            sys_text.setText("255");
                        }
                    } catch (NumberFormatException e) {
                        sys_text.setText("135");
                    }
                }

                return false;
            }
        });
        dia_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Same clamp for the diastolic value with the range 12 to 255 and fallback 85, so
                // 8 gives 12.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        int d = Integer.parseInt(dia_text.getText().toString());
                        if (d < 12) {
                            dia_text.setText("12");
                        }
                        if (d > 255) {
                            dia_text.setText("255");
                        }
                    } catch (NumberFormatException e) {
                        dia_text.setText("85");
                    }
                }
                return false;
            }
        });

    }


    /**
     * Only empty fields are checked here; the range clamps run only on the Done action, so a value
     * typed without pressing Done is saved as typed.
     */
    private void checkStatusInBox() {
        String uname;
        String uid;
        String ubirth;
        String usys;
        String udia;
        int gender;

        uname = username_text.getText().toString();
        uid = userid_text.getText().toString();
        ubirth = userbirth_select.getText().toString();
        usys = sys_text.getText().toString();
        udia = dia_text.getText().toString();
        gender = checkGenderPos;

        // Empty fields get defaults: User01, a1001, 2000-01-01, 135 and 85.
        if (uname.isEmpty()) {
            uname = "User01";
        }
        if (uid.isEmpty()) {
            uid = "a1001";
        }
        if (ubirth.isEmpty()) {
            ubirth = "2000-01-01";
        }
        if (usys.isEmpty()) {
            usys = "135";
        }
        if (udia.isEmpty()) {
            udia = "85";
        }

        SharedPreferences.Editor user_preferencesEditor;

        user_preferencesEditor = getApplicationContext().getSharedPreferences("DefultUser", MODE_PRIVATE).edit();
        // clear() drops every old key, so the file ends up holding exactly the seven entries put
        // below.
        user_preferencesEditor.clear();
        user_preferencesEditor.putBoolean("useboolean", true);
        user_preferencesEditor.putString("username", uname);
        user_preferencesEditor.putString("userid", uid);
        user_preferencesEditor.putString("userbirth", ubirth);
        user_preferencesEditor.putString("usersys", usys);
        user_preferencesEditor.putString("userdia", udia);
        user_preferencesEditor.putInt("usergen", gender);
        // commit writes synchronously, so the values are stored before the caller goes on to start
        // MainActivity.
        user_preferencesEditor.commit();


    }

    private void setBirthday() {
        userbirth_select.setOnClickListener(this);

        // The dialog opens on today's date, and systemCalendar fixes the moment every later pick
        // is compared against.
        dateCalendar = Calendar.getInstance();
        systemCalendar = Calendar.getInstance();

        date_box = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar newCalendar = Calendar.getInstance();
                // The month from the picker is 0-based, as Calendar expects. The time of day is
                // set to midnight, so today is not later than systemCalendar.
                newCalendar.set(year, month, dayOfMonth, 0, 0, 0);
                datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
                pickCount++;
                // Positive when the picked midnight is after systemCalendar, for example tomorrow;
                // today's midnight compares as less or equal, so today is accepted.
                compareTime = newCalendar.getTime().
                        compareTo(systemCalendar.getTime());
                // A future date shows an alert that cannot be cancelled; its OK clears the field
                // and resets pickCount.
                if (compareTime > 0 && pickCount >= 1) {
                    new AlertDialog.Builder(UserProfile.this)
                            .setCancelable(false)
                            .setMessage(R.string.invalid_birthday)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    userbirth_select.getText().clear();
                                    pickCount = 0;
                                }
                            })
                            .show();
                }

                // Runs right after show() without waiting for the alert, so the future date stays
                // in the field until OK clears it.
                userbirth_select.setText(dateFormatter.format(newCalendar.getTime()));
            }
        }, dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH),
                dateCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        // Compares by reference, since only the birthday field has this listener; focus is blocked
        // in the picker's child views before the dialog is shown.
        if (view == userbirth_select) {
            date_box.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            date_box.show();
        }
    }

    private void setGender() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
                (this, R.array.spinnerGenderList, R.layout.gender_spinnerchoice);
        adapter.setDropDownViewResource(R.layout.gender_spinnerchoice);
        usergender_select.setAdapter(adapter);
        usergender_select.setOnItemSelectedListener(genderItemChoice);

    }

    /**
     * Runs whenever the spinner selection changes; 0 shows the man icon and 1 the female icon, and
     * any position is stored in checkGenderPos for saving.
     */
    private AdapterView.OnItemSelectedListener genderItemChoice = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            checkGenderPos = position;
            switch (position) {
                case 0:
                    user_gender_view.setImageDrawable(getResources().
                            getDrawable(R.drawable.icon_man_b, null));
                    break;
                case 1:
                    user_gender_view.setImageDrawable(getResources().
                            getDrawable(R.drawable.icon_female_b, null));
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to index 0, so a later save stores the first gender entry.
            checkGenderPos = 0;
        }


    };

    /**
     * Empty override that ignores pointer capture changes.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
