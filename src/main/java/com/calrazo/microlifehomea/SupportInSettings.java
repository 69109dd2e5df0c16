/*
 * Support screen reached from settings: it shows a website link, an info line and a mail link, and
 * opens a browser or an email chooser when those are tapped. The mail handler calls
 * infoAboutVersionDetail to put the app version, OS release and phone model into the message body.
 * That same method also writes a Version.txt log under the public Downloads folder whenever it
 * finds none, which onCreate triggers on entry. readDevice fills deviceName from a text file on
 * external storage. The back key and the menu home item move to SettingsActivity and MainActivity.
 */
package com.calrazo.microlifehomea;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SupportInSettings extends Activity {
    /**
     * Text of Device.txt as read by readDevice; it stays empty when the file can't be opened.
     */
    private StringBuilder deviceName;
    private TextView support_title;
    private TextView support_web_M;
    private TextView support_infor;
    private TextView support_mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_in_settings);
        readDevice();
        // Called for its side effect: when Version.txt is absent it is created here. The returned
        // text is discarded and rebuilt on each mail tap, so the body reflects the moment of
        // sending.
        infoAboutVersionDetail();
        ActionBar actionBar = getActionBar();

        support_web_M = findViewById(R.id.support_wbem);
        support_infor = findViewById(R.id.support_infor);
        support_mail = findViewById(R.id.support_mail);
        support_web_M.setVisibility(View.VISIBLE);
        support_infor.setVisibility(View.VISIBLE);
        support_mail.setVisibility(View.VISIBLE);
        support_infor.setText(R.string.support_calrazo);
        support_web_M.setText(R.string.support_ewbsiteTitle);
        support_mail.setText(R.string.support_mailTitle);


        support_web_M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String Calrazo_URL;
                // Passed unchanged to InternetConnect, which hands it to whatever app handles
                // ACTION_VIEW for an https address.
                Calrazo_URL = "https://www.vendor.example/professional-products";
                InternetConnect(Calrazo_URL);

            }
        });
        support_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("mail_ATT",String.valueOf(Build.VERSION.SDK_INT));
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Once Version.txt exists, this call does not rewrite it; only the three-line body
                // text is used.
                StringBuilder versionDetail=infoAboutVersionDetail();

                String sub_1="[Android]"+"WatchBP_Home_UserSupport";
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_TEXT, versionDetail.toString());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, sub_1);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                // EXTRA_EMAIL takes a String array, hence the one-element array above.
                emailIntent.setType("message/rfc822");

                // If no app matches, startActivity throws ActivityNotFoundException and a long
                // toast tells the user no mail client was found.
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.email_choiceclient)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SupportInSettings.this, getString(R.string.email_not_client), Toast.LENGTH_LONG).show();
                }

            }});
    }

    public void InternetConnect(String webUrl){
        // Open the given address in a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(webUrl));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();


    }
    /**
     * The back key is consumed, so onBackPressed below is never reached; SettingsActivity is
     * started in place of this activity. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)//捕捉手機按鍵
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent();
            i.setClass(SupportInSettings.this, SettingsActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background, then finishes this activity.
        moveTaskToBack(true);
        finish();
    }
    public void readDevice() {
        // The file looked for is <external root>/sdcard/Device.txt; with a root of
        // /storage/emulated/0 that is /storage/emulated/0/sdcard/Device.txt.
        String fpath = Environment.getExternalStorageDirectory().getPath();
        File sdcardFile = new File(fpath +"/"+"sdcard"+"/"+"Device.txt");
        deviceName = new StringBuilder();
        try {
            FileInputStream reader = new FileInputStream(sdcardFile);
            // The buffer is sized from available(). The loop appends each chunk, decoded with the
            // platform default charset, and stops when read returns 0 or -1.
            byte[] buffer = new byte[reader.available()];
            int count;
            while ((count = reader.read(buffer)) > 0){
                deviceName.append(new String(buffer, 0, count));
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Uses the same menu resource as TutorialList; its home item is handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.support_infor_insettings,menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.support_infor_home:
                policyTOHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void policyTOHome(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    private void supportToSettings(){
        Intent intent = new Intent(this,SettingsActivity.class);
        startActivity(intent);
    }
    /**
     * Builds labelled lines from Build fields and the package version name. It writes all seven
     * lines to Version.txt only when that file is absent, so an existing file keeps the values
     * from when it was written, and it returns three of them. Example result: "App_Version
     * :2.1\nOS_Version_Release:13\nPhone_Model :X1", with no trailing newline; the OS label has no
     * space before its colon.
     */
    private StringBuilder infoAboutVersionDetail(){
        StringBuilder version = new StringBuilder();
        String Phone_brand = "Phone_Brand :";
        Phone_brand +=Build.BRAND;

        String Phone_Device = "Phone_Device :";
        Phone_Device +=Build.DEVICE;

        String Phone_Manufacturer = "Phone_Manufacturer :";
        Phone_Manufacturer +=Build.MANUFACTURER;

        String Phone_Model = "Phone_Model :";
        Phone_Model +=Build.MODEL;

        String Phone_Product = "Phone_Product :";
        Phone_Product +=Build.PRODUCT;

        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String App_version = "App_Version :";
        App_version += info.versionName;

        String OS_Version_Release = "OS_Version_Release:";
        OS_Version_Release += Build.VERSION.RELEASE;

        String dircapture = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getPath();
        // Resolves to <Downloads>/CalrazoWatchBPHomeLog/StepLog/; the trailing slash lets the file
        // name be appended directly.
        dircapture+="/CalrazoWatchBPHomeLog/StepLog/";
        File versiondir=new File(dircapture);
        // If the folder can't be created, opening the stream below throws and the catch only logs
        // it.
        if(!versiondir.exists())
            versiondir.mkdirs();
        File versionfile=new File(dircapture+"Version.txt");
        try {
            // An existing file is never overwritten, so later app or OS updates do not show up in
            // it.
            if(!versionfile.exists()) {
                FileOutputStream stream = new FileOutputStream(new File(dircapture+"Version.txt"));
                // Each value is followed by a newline, giving seven lines in the order brand,
                // device, manufacturer, model, product, app version, OS release.
                stream.write(Phone_brand.getBytes());
                stream.write("\n".getBytes());
                stream.write(Phone_Device.getBytes());
                stream.write("\n".getBytes());
                stream.write(Phone_Manufacturer.getBytes());
                stream.write("\n".getBytes());
                stream.write(Phone_Model.getBytes());
                stream.write("\n".getBytes());
                stream.write(Phone_Product.getBytes());
                stream.write("\n".getBytes());
                stream.write(App_version.getBytes());
                stream.write("\n".getBytes());
                stream.write(OS_Version_Release.getBytes());
                stream.write("\n".getBytes());
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        version.append(App_version);
        version.append("\n");
        version.append(OS_Version_Release);
        version.append("\n");
        version.append(Phone_Model);
        return version;
    }
}
