/*
 * PagerAdapter that shows one image per TutroialItem, with the list size as its page count.
 * instantiateItem inflates a page, sets its image from the item's drawable id and adds it to the
 * container. That same view is returned as the page key: isViewFromObject compares it by identity,
 * and destroyItem removes it.
 */
package com.calrazo.microlifehomea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TutorialViewPagerAdapter extends PagerAdapter {

    Context mContext;

    List<TutroialItem> mListScreen;

    public TutorialViewPagerAdapter(Context mContext, List<TutroialItem> mListScreen) {
        this.mContext = mContext;
        this.mListScreen = mListScreen;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters from the XML are not applied;
        // the view is attached by the addView call below.
        View layoutScreen=inflater.inflate(R.layout.tutorial_item1,null);

        ImageView tutorialImage=layoutScreen.findViewById(R.id.tutorial_itemimage);

        // ViewPager supplies position in the range 0 to getCount()-1.
        tutorialImage.setImageResource(mListScreen.get(position).getSubitem());

        container.addView(layoutScreen);

        return layoutScreen;

    }

    @Override
    public int getCount() {
        return mListScreen.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        return view==object;
    }
}
