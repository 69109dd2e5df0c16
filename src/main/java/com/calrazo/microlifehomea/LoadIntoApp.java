package com.calrazo.microlifehomea;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Launch screen. It checks free internal space, then the storage permission, and then opens the
 * intro or the main screen.
 */
public class LoadIntoApp extends AppCompatActivity {
    //for first time use judgment
    SharedPreferences useDoubleCheck;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_load_into_app);
        smartPhonememoryCheck();
    }

    private void smartPhonememoryCheck() {
        long smartPhone_Memory = Environment.getDataDirectory().getUsableSpace();
        // Integer division turns bytes into MB, so 524,288,000 bytes gives 500, which still counts
        // as low.
        long smartPhone_Memory_mb = smartPhone_Memory / 1024 / 1024;
        // At 500 MB or less the startup flow stops here. The dialog cannot be cancelled, so only
        // OK closes it.
        if (smartPhone_Memory_mb <= 500) {
            new AlertDialog.Builder(LoadIntoApp.this).setCancelable(false)
                    .setTitle(R.string.memorylow_title)
                    .setMessage(R.string.memorylow_infor)
                    .setPositiveButton(R.string.com_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LoadIntoApp.this.finish();
                        }
                    }).show();
        }else {
                /*
                Android 6.0 Permission
                 */
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                //if dont have permission
                writePermission();
            } else {
                //already have permission

                nextStepafterpermission();
            }
        }
    }

    /**
     * Both branches make the same request. The answer arrives in onRequestPermissionsResult under
     * code 1.
     */
    private void writePermission(){
        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
            }
        }
    }

    //create folder for application
    private boolean creatPath() {
        // The folder sits under the external storage root, and mkdirs also creates missing
        // parents. If creation fails, the method returns false and startup stops.
        String pathRoot = Environment.getExternalStorageDirectory().getPath() +
                File.separator + "Microlifehome" + File.separator;
        File file = new File(pathRoot);
        if(!file.exists()){
            return file.mkdirs();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_WRITE_STORAGE: //request for Write External
                // Empty grantResults means the request was interrupted. It counts as a denial and
                // opens the app settings page.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //permission granted
                    if(creatPath()){
                        //makefolder
                        nextStepafterpermission();
                    }
                } else {
                    transMainToApplicationSet();
                }
                return;
        }
    }

    /**
     * A missing or false "isIntroOpnend" flag in "introPrefs" means first use. Every branch
     * finishes this activity, so Back cannot return to the launch screen.
     */
    private void nextStepafterpermission(){
        /*for automatic trans for ready*/
        try {
            useDoubleCheck = getApplicationContext().getSharedPreferences("introPrefs",MODE_PRIVATE);
            //Able to check and judgment using the first time
            if(!useDoubleCheck.getBoolean("isIntroOpnend",false)){
                //false means first time use
                startActivity(new Intent(getApplicationContext(), FirstIntroPage.class));
                finish();
            } else {
                //true;  enter MainActivity
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        } catch (NullPointerException e){
            /*if fail, go to First_Intro_page*/
            startActivity(new Intent(getApplicationContext(), FirstIntroPage.class));
            finish();
        }

    }

    /**
     * Opens this app's system details page, where the user can grant storage by hand.
     */
    private void transMainToApplicationSet() {
        Uri packageUri = Uri.fromParts("package", getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                packageUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Back from the app's details page, the checks run again, so storage granted there lets the
     * startup go on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            smartPhonememoryCheck();
        }
    }

}
