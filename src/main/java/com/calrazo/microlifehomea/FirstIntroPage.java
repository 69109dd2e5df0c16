/*
 * Runs a first-launch intro. If a saved preference flag is set, it jumps to MainActivity and
 * finishes. Otherwise it shows three pages in a ViewPager, with tab dots tied to the pager. A tab
 * listener shows the two action buttons only when the last page is selected and hides them on any
 * other page. Either button opens its next screen, TutorialList or PrivacyInAdd. It also sets the
 * flag, so later launches skip the intro.
 */
package com.calrazo.microlifehomea;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FirstIntroPage extends AppCompatActivity {

    /**
     * Shown by loaddLastScreen and made invisible by byebyeButton, according to the selected tab.
     */
    private Button btnCreatProfile, btnMoreTutorial;
    private Animation btnAnim, rebtnAnim;
    private TabLayout tabIndicator;

    private IntroViewPagerAdapter introViewPagerAdapter;
    private ViewPager screenPager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // finish() does not end this method. The layout and listeners below are still set up once
        // before the activity closes.
        if (restorePrefData()) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }

        setContentView(R.layout.activity_first_intro_page);

        /*
        ini Views
         */
        tabIndicator = findViewById(R.id.intro_dots);
        btnCreatProfile = findViewById(R.id.btn_get_creat);
        btnMoreTutorial = findViewById(R.id.btn_get_more);

       /*
       add animation
        */
        btnAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_bt_anim);
        rebtnAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_bt_reanim);


        // fill list screen contevt
        final List<IntroScreenItem> mList = new ArrayList<>();
        // List order sets the page positions 0 to 2. Position mList.size() - 1, here 2, is the one
        // that reveals the buttons.
        mList.add(new IntroScreenItem(R.string.intropage1_title,
                R.string.intropage1_info,
                R.drawable.intro_icon_01));
        mList.add(new IntroScreenItem(R.string.intropage2_title,
                R.string.intropage2_info,
                R.drawable.intro_icon_02));
        mList.add(new IntroScreenItem(R.string.intropage_3_title,
                R.string.intropage_3_info,
                R.drawable.intro_icon_03));

        screenPager =findViewById(R.id.viewPager);
        introViewPagerAdapter = new IntroViewPagerAdapter(this, mList );
        // The adapter builds each page from this list. setupWithViewPager then gives the indicator
        // one tab per page.
        screenPager.setAdapter(introViewPagerAdapter);

        // setup tab layout with view pager

        tabIndicator.setupWithViewPager(screenPager);

       /*
        button action
         */

        tabIndicator.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // With three pages, selecting position 2 shows the buttons, and positions 0 and 1
                // hide them.
                if(tab.getPosition() == mList.size()-1){
                    // last page. show buttons
                    loaddLastScreen();

                }else {
                    byebyeButton();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        /*
         go to tutorial list
         */
        btnMoreTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //  go to tutorial
                Intent intent = new Intent(FirstIntroPage.this, TutorialList.class);
                startActivity(intent);

                // The flag is saved after the tutorial is launched. This intro is not finished, so
                // going back returns to it.
                savePrefsData();
            }
        });
        /*
        go to Privacy
         */
        btnCreatProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstIntroPage.this, PrivacyInAdd.class);
                startActivity(intent);
                // Same flag as the tutorial button, so whichever button is pressed first marks the
                // intro as seen.
                savePrefsData();
            }
        });


    }
    /*
       show 2 buttom after slide to end page
     */
    private void loaddLastScreen(){
        btnCreatProfile.setVisibility(View.VISIBLE);
        btnMoreTutorial.setVisibility(View.VISIBLE);
        tabIndicator.setVisibility(View.VISIBLE);
        // Animation
        btnMoreTutorial.setAnimation(btnAnim);
        // Both buttons are given the same Animation instance.
        btnCreatProfile.setAnimation(btnAnim);
    }

    // after slide to other page, two button will hidden

    private void byebyeButton(){
        // INVISIBLE keeps each button's layout space, so the page layout does not shift when they
        // reappear.
        btnCreatProfile.setVisibility(View.INVISIBLE);
        btnMoreTutorial.setVisibility(View.INVISIBLE);
        tabIndicator.setVisibility(View.VISIBLE);

    }

    private boolean restorePrefData(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("introPrefs", MODE_PRIVATE);
        // The default is false, so on a first launch, with no stored value, the intro is shown.
        return pref.getBoolean("isIntroOpnend", false);

    }

    private void savePrefsData() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("introPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isIntroOpnend", true);
        // commit writes to storage before returning. Its boolean result is not checked.
        editor.commit();
    }
}
