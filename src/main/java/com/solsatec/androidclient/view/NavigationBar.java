/*
 * setViewPager builds one equal-width TextView tab per adapter page, then registers the bar as the
 * pager's page listener so the selected tab follows swipes. A tap jumps to its page without
 * animation. Page events also go to the one listener set through setOnPageChangeListener. Each
 * setViewPager call registers the bar with the pager again.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom tab bar bound to a ViewPager: one tab a page, with the page title and the icon that the
 * adapter gives through IconProvider. A tap selects the page; the selected tab follows the pager.
 */
public class NavigationBar extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * A selected tab uses the first colour and all others the second; selectTab drives the
     * selected state.
     */
    private static final ColorStateList TAB_TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xffff6600, 0xff999999});

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        // The pager must already have its adapter. Tabs are built only here, so pages added later
        // get no tab until setViewPager runs again.
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(12);
            tab.setTextColor(TAB_TEXT_COLORS);
            tab.setText(adapter.getPageTitle(i));
            if (adapter instanceof IconProvider) {
                // The icon goes in the top drawable slot, above the title, at its intrinsic size.
                tab.setCompoundDrawablesWithIntrinsicBounds(0, ((IconProvider) adapter).getTabIcon(i), 0, 0);
            }
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position, false);
                }
            });
            // Width 0 with weight 1 splits the bar's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(this);
        // addOnPageChangeListener reports only later changes, so the tab for the current page is
        // marked here.
        selectTab(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    public interface IconProvider {
        int getTabIcon(int position);
    }
}
