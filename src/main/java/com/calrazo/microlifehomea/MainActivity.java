/*
 * Wires each of the three home buttons to start one screen, passing no data; this screen stays
 * underneath each of them.
 */
package com.calrazo.microlifehomea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen. Its three buttons open the meter download, the history and the settings.
 */
public class MainActivity extends AppCompatActivity {
    private Button main_download, main_history, main_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons are looked up in this layout, so it must be set first.
        setContentView(R.layout.activity_main);

        main_download = findViewById(R.id.main_download);
        main_history = findViewById(R.id.main_history);
        main_settings = findViewById(R.id.main_settings);

        main_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download path begins with the scan; ScanBT finishes itself once it hands the
                // meter to ConnectBleActivity, so back from that screen returns here.
                startActivity(new Intent(MainActivity.this, ScanBT.class));
            }
        });
        main_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryDataActivity.class));
            }
        });
        main_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }
}
