package com.calrazo.microlifehomea;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Screen showing the legal and about texts. Tapping the title, the privacy policy or the terms all
 * open the same document.
 */
public class LegalInSettings extends Activity{
    TextView legalTitle, legaPolicy, legalTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_in_settings);
        android.app.ActionBar actionBar = getActionBar();
        legalTitle = findViewById(R.id.legal_title);
        legaPolicy = findViewById(R.id.legal_privacy_policy);
        legaPolicy.setText(R.string.legal_privacy_policyn);
        legalTerms = findViewById(R.id.legal_terms);
        legalTerms.setText(R.string.legal_Terms_of_Usen);

        TextView about_title = findViewById(R.id.about_title);
        about_title.setText(R.string.about_title);
        TextView about_infor = findViewById(R.id.about_infor);
        about_infor.setText(R.string.about_infor);
        TextView about_verion = findViewById(R.id.about_version_settings);
        try {
            // Flags 0 asks for no extra package data, since only versionName is read. On
            // NameNotFoundException the version view keeps its layout text.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            about_verion.setText("Version: " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        legaPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mutil_laguage();
            }
        });

        legalTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mutil_laguage();
            }
        });

        legalTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mutil_laguage();
            }
        });


    }

    /**
     * Every entry point opens one document URL through an HTML viewer, whatever the device locale.
     */
    public void mutil_laguage(){
        Intent it = new Intent(Intent.ACTION_VIEW);
        // NO_HISTORY keeps the launched viewer out of the back stack once the user leaves it.
        it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        it.setDataAndType(Uri.parse("http://docs.google.com/viewer?embedded=true&url=https://www.vendor.example/media/1071/download/2016-06-03%20Privacy%20Policy%20App%20%26%20Terms%20of%20Use_EN%205116_f.pdf?v=2"), "text/html");
        startActivity(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens SettingsActivity in place of this screen and is marked handled. Other keys get
        // the superclass key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent toSetting = new Intent(LegalInSettings.this, SettingsActivity.class);
            startActivity(toSetting);
            finish();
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
        getMenuInflater().inflate(R.menu.support_infor_insettings, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home item is handled here; other items go to the superclass.
        if (id == R.id. support_infor_home){
            legalInSettingsTOHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void legalInSettingsTOHome(){
        startActivity(new Intent(LegalInSettings.this, MainActivity.class));
    }
    private void legalInSettingsToSettings(){
        startActivity(new Intent(LegalInSettings.this, SettingsActivity.class));
    }

}
