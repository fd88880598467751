/*
 * Supplies a ViewPager with a replaceable list of page views. setViews removes the pager's
 * children, swaps the list and notifies. Because getItemPosition returns POSITION_NONE, the pager
 * then destroys and rebuilds every page from the new list. instantiateItem adds the stored view
 * object itself, so a view that already has a parent makes addView throw.
 */
package com.solsatec.androidclient.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 页面适配器
 */
public class PageListAdapter extends PagerAdapter {

    /**
     * Each page is one of these views, indexed by pager position.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view object itself, as returned from instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be within the current list, or get throws IndexOutOfBoundsException.
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page itself is removed: after setViews the list may no longer hold it at this position.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setViews(List<View> newviews, ViewPager pager) {
        if (clearPager(pager)) {
            if (this.pageViews != null && this.pageViews.size() != 0) this.pageViews.clear();
            pageViews.addAll(newviews);
            notifyDataSetChanged();
        }
    }

    private boolean clearPager(ViewPager pager) {
        // Removes every child of the pager at once, before the list is swapped.
        pager.removeAllViews();
        return true;
    }
}
