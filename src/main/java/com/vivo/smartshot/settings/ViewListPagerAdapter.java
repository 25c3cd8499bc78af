/*
 * Serves a fixed list of prebuilt views as pager pages, using each view as its own key, so
 * isViewFromObject is an identity check and a null list gives zero pages. No state is saved or
 * restored.
 */
package com.vivo.smartshot.settings;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    private List views;

    public ViewListPagerAdapter(List data){
        this.views = data;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }else {
            return 0;
        }
    }

    /**
     * Adds the page at index 0 of the container and returns that same view as its key.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewGroup) container).addView((View) views.get(position), 0);
        return views.get(position);
    }

    /**
     * Expects the container to be a ViewPager and removes the view by its position in the list,
     * not by the key passed in.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void finishUpdate(View container) {

    }
}
