/*
 * Tutorial menu with four buttons. Each one starts TutorialProfileMain with an int extra
 * "Tutorial_Subitem" that selects which image set that screen pages through. The codes are not in
 * button order: create is 1, view is 2, download is 3 and settings is 4, matching the switch in
 * TutorialProfileMain. The back key returns to SettingsActivity, and the shared menu's home item
 * opens MainActivity.
 */
package com.calrazo.microlifehomea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class TutorialList extends Activity {
    private Button tutorial_creat;
    private Button tutorial_download;
    private Button tutorial_view;
    private Button tutorial_settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_list);
        android.app.ActionBar actionBar = getActionBar();

        tutorial_creat = findViewById(R.id.how_creat_userfile);
        tutorial_download = findViewById(R.id.how_downloa);
        tutorial_view = findViewById(R.id.how_view);
        tutorial_settings=findViewById(R.id.how_settings);
        tutorial_creat.setText(R.string.tutoriallist_1);
        tutorial_download.setText(R.string.tutoriallist_2);
        tutorial_view.setText(R.string.tutoriallist_3);
        tutorial_settings.setText(R.string.tutoriallist_4);

        tutorial_creat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TutorialList.this, TutorialProfileMain.class);
                // 1 selects the two profile images.
                intent.putExtra("Tutorial_Subitem",1);
                startActivity(intent);
            }
        });

        tutorial_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TutorialList.this, TutorialProfileMain.class);
                // 3 selects the five dashboard images, not the next code after create.
                intent.putExtra("Tutorial_Subitem",3);
                startActivity(intent);
            }
        });

        tutorial_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("testview","totv");
                Intent intent = new Intent(TutorialList.this, TutorialProfileMain.class);
                // 2 selects the three review and manage-data images.
                intent.putExtra("Tutorial_Subitem",2);
                startActivity(intent);
            }
        });
        tutorial_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TutorialList.this, TutorialProfileMain.class);
                // 4 selects the two settings-help images; any code outside 1 to 4 would give the
                // tutorial screen no pages.
                intent.putExtra("Tutorial_Subitem",4);
                startActivity(intent);
            }
        });
    }
    /**
     * The back key is consumed: it starts SettingsActivity in place of this screen and never
     * reaches onBackPressed. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)//捕捉手機按鍵
    {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent();
            i.setClass(TutorialList.this, SettingsActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background, then finishes this activity.
        moveTaskToBack(true);
        finish();
    }

    /**
     * Overrides Activity's method without the annotation. It inflates the same menu resource as
     * SupportInSettings, so R.id.support_infor_home below is that menu's item.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.support_infor_insettings,menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.support_infor_home:
                tutorialListTOHome();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Starts MainActivity on top of the stack; this activity is not finished, unlike on the
     * back-key path.
     */
    private void tutorialListTOHome(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }
    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
