package com.calrazo.microlifehomea;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

/**
 * Shows the privacy policy sections and asks for agreement. Yes leads to UserProfile, and No or a
 * denied permission leads to MainActivity.
 */
public class PrivacyInAdd extends Activity{
    private TextView privacyInfor;
    private TextView privacyIntroduction, Infor_purpose_title, Infor_purpose, Infor_logdata_title, Infor_logdata, Infor_cookies_title, Infor_cookies, Infor_security_title,
            Infor_security,
            Infor_changes_title,
            Infor_changes, Infor_contact_title, Infor_contact;

    private Button accept_privacy;
    /**
     * Request code shared by both requestPermissions calls and checked in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 101;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scrollprivacy);
        // Runtime permissions start at API 23. Below that the install-time grant applies, so no
        // request is made.
        if (Build.VERSION.SDK_INT >= 23){
            // The request is asynchronous, so the screen keeps building while the system prompt
            // shows.
            readWritePermission();
        }
        android.app.ActionBar actionBar = getActionBar();

        privacyInfor = findViewById(R.id.privacy_show);
        // getText keeps any styling spans in the resource, which getString would drop.
        privacyInfor.setText(getResources().getText(R.string.privacyInfor));

        privacyIntroduction = findViewById(R.id.infor_introduction);
        privacyIntroduction.setText(getResources().getText(R.string.Infor_introduction));
        Infor_purpose_title = findViewById(R.id.infor_purpose_title);
        Infor_purpose_title.setText(getResources().getText(R.string.Infor_purpose_title));
        Infor_purpose = findViewById(R.id.infor_purpose);
        Infor_purpose.setText(getResources().getText(R.string.Infor_purpose));
        Infor_logdata_title = findViewById(R.id.infor_logdata_title);
        Infor_logdata_title.setText(getResources().getText(R.string.Infor_logdata_title));
        Infor_logdata = findViewById(R.id.infor_logdata);
        Infor_logdata.setText(getResources().getText(R.string.Infor_logdata));
        Infor_cookies_title = findViewById(R.id.infor_cookies_title);
        Infor_cookies_title.setText(getResources().getText(R.string.Infor_cookies_title));
        Infor_cookies = findViewById(R.id.infor_cookies);
        Infor_cookies.setText(getResources().getText(R.string.Infor_cookies));
        Infor_security_title = findViewById(R.id.infor_security_title);
        Infor_security_title.setText(getResources().getText(R.string.Infor_security_title));
        Infor_security = findViewById(R.id.infor_security);
        Infor_security.setText(getResources().getText(R.string.Infor_security));
        Infor_changes_title = findViewById(R.id.infor_changes_title);
        Infor_changes_title.setText(getResources().getText(R.string.Infor_changes_title));
        Infor_changes = findViewById(R.id.infor_changes);
        Infor_changes.setText(getResources().getText(R.string.Infor_changes));
        Infor_contact_title = findViewById(R.id.infor_contact_title);
        Infor_contact_title.setText(getResources().getText(R.string.Infor_contact_title));
        Infor_contact = findViewById(R.id.infor_contact);
        Infor_contact.setText(getResources().getText(R.string.Infor_contact));

        accept_privacy = findViewById(R.id.btn_accept_priacy);
        accept_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                policyAgree();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity instead of closing this screen, and skips the superclass
        // handling. Other keys get it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent toMain = new Intent(PrivacyInAdd.this, MainActivity.class);
            startActivity(toMain);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.policy_check_use, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.check_policy_read){
            policyAgree();
            return true;
        } else if (id == R.id.policy_back){
            policyBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void policyBack (){
        Intent intent = new Intent(PrivacyInAdd.this, MainActivity.class);
        startActivity(intent);
    }

    //agree the regulation and go to userprofile
    public void policyAgree(){
        // The dialog cannot be cancelled, so only Yes or No closes it. Neither choice finishes
        // this activity.
        new AlertDialog.Builder(PrivacyInAdd.this).setCancelable(false)
                .setMessage(R.string.policy_agree)
                .setPositiveButton(R.string.com_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PrivacyInAdd.this, UserProfile.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.com_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PrivacyInAdd.this, MainActivity.class);
                        startActivity(intent);

                    }
                }).show();
    }

    public void readWritePermission() {
        // shouldShowRequestPermissionRationale is true after an earlier denial without "don't ask
        // again". In that case a dialog comes first, and its No finishes the activity.
        if( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new android.app.AlertDialog.Builder(this).setMessage("我真的沒有要做壞事, 給我權限吧?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(PrivacyInAdd.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        switch(requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE:
                // A grant needs no further step. A denial or empty results, which mean an
                // interrupted request, open MainActivity.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    startActivity(new Intent(PrivacyInAdd.this, MainActivity.class));
                }
                return;
        }
    }



}
