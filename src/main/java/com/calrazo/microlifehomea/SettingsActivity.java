/*
 * Maps each of four buttons to the screen it starts, passing no data; this screen stays on the
 * stack, so back from any of them returns here.
 */
package com.calrazo.microlifehomea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Settings menu. Each button opens one of the profile, tutorial, support and legal screens.
 */
public class SettingsActivity extends Activity {
    private Button settings_profile, settings_tutorial, settings_support, settings_legal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are found after the layout is set, since findViewById returns null before it.
        setContentView(R.layout.activity_settings);

        settings_profile = findViewById(R.id.settings_profile);
        settings_tutorial = findViewById(R.id.settings_tutorial);
        settings_support = findViewById(R.id.settings_support);
        settings_legal = findViewById(R.id.settings_legal);

        settings_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, UserProfile.class));
            }
        });
        settings_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, TutorialList.class));
            }
        });
        settings_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, SupportInSettings.class));
            }
        });
        settings_legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, LegalInSettings.class));
            }
        });
    }
}
