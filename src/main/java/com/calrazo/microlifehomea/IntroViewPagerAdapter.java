/*
 * Supplies intro pages to a ViewPager. instantiateItem inflates one screen_intro view for each
 * IntroScreenItem, fills it, adds it to the container and returns the view itself as the page key.
 * Because the key is the view, isViewFromObject compares by identity, and destroyItem removes the
 * page by casting the key back to a View.
 */
package com.calrazo.microlifehomea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class IntroViewPagerAdapter extends PagerAdapter {

    Context mContext;
    List<IntroScreenItem> mListScreen;

    public IntroViewPagerAdapter(Context mContext, List<IntroScreenItem>mListScreen) {
        this.mContext = mContext;
        this.mListScreen = mListScreen;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout_ attributes on the XML root are not applied.
        // The view gets the container's defaults when it is added.
        View layrotScreen = inflater.inflate(R.layout.screen_intro, null);
      /*
      add src
        */

        ImageView imgSlide = layrotScreen.findViewById(R.id.intro_src01);
        TextView title = layrotScreen.findViewById(R.id.intro_title);
        TextView descrption = layrotScreen.findViewById(R.id.intro_descrption);

        // setText with an int looks up a string resource, so each page shows the text stored under
        // its item's ids.
        title.setText(mListScreen.get(position).getTitle());
        descrption.setText(mListScreen.get(position).getDescrption());

        imgSlide.setImageResource(mListScreen.get(position).getScreenitem());

/*
call screen setup
 */
        container.addView(layrotScreen);

        return  layrotScreen;
    }

    @Override
    public int getCount() {
        // One page per list item, which is three as FirstIntroPage builds the list.
        return mListScreen.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Works because instantiateItem returns the page view itself as the key.
        return view == o;
    }
}
