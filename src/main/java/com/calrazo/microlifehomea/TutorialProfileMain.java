/*
 * Pages through a set of tutorial images chosen by the "Tutorial_Subitem" int extra from the
 * launching intent. setAdapterForAllTutorial maps that code to a list of drawable ids and hands
 * the list to TutorialViewPagerAdapter on the ViewPager. It then links the TabLayout so it shows
 * one indicator per page.
 */
package com.calrazo.microlifehomea;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TutorialProfileMain extends AppCompatActivity {
    private TutorialViewPagerAdapter tutorialViewPagerAdapter;
    private TabLayout tabIndicator;
    private ViewPager screenPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_main);
        // Must be found before setAdapterForAllTutorial runs, since that method links it to the
        // pager.
        tabIndicator=findViewById(R.id.tutorial_dot);
        setAdapterForAllTutorial();
    }
    private void setAdapterForAllTutorial(){
        // A missing extra gives 0. Like any value outside 1 to 4, it matches no case and leaves
        // the list empty, so the pager shows no pages and the tab row has no tabs.
        int subitemnumber=  getIntent().getIntExtra("Tutorial_Subitem",0);
        List<TutroialItem> tutroialItemList = new ArrayList<>();

        switch (subitemnumber){
            case 1:
                tutroialItemList.add(new TutroialItem(R.drawable.profiles_01));
                tutroialItemList.add(new TutroialItem(R.drawable.profiles_02));
                break;
            case 2:
                tutroialItemList.add(new TutroialItem(R.drawable.review_manage_data_01));
                tutroialItemList.add(new TutroialItem(R.drawable.review_manage_data_02));
                tutroialItemList.add(new TutroialItem(R.drawable.review_manage_data_03));
                break;
            case 3:
                tutroialItemList.add(new TutroialItem(R.drawable.dashboard_01));
                tutroialItemList.add(new TutroialItem(R.drawable.dashboard_02));
                tutroialItemList.add(new TutroialItem(R.drawable.dashboard_03));
                tutroialItemList.add(new TutroialItem(R.drawable.dashboard_04));
                tutroialItemList.add(new TutroialItem(R.drawable.dashboard_05));
                break;
            case 4:
                tutroialItemList.add(new TutroialItem(R.drawable.settings_help_01));
                tutroialItemList.add(new TutroialItem(R.drawable.settings_help_02));
                break;
        }


        screenPager=findViewById(R.id.tutorial_viewpager);

        tutorialViewPagerAdapter=new TutorialViewPagerAdapter(this,tutroialItemList);

        screenPager.setAdapter(tutorialViewPagerAdapter);

        // Builds the tabs from the adapter's count and keeps tab selection and page position in
        // step; for code 3 that means five tabs.
        tabIndicator.setupWithViewPager(screenPager);

        // All three callbacks are empty, so this listener changes nothing.
        tabIndicator.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {



            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

    }
}
