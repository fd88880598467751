/*
 * Shows three investment lists in a swipeable pager under a tab strip, one MyInvestFragment per
 * page, each given its own type string. The adapter builds all three fragments once in its
 * constructor and takes its page count and titles from tabTitles. The first fragment reports a
 * count through a listener, which rewrites the first title in place and asks the indicator to
 * redraw. That callback reads tabIndicator, which initData assigns right after it creates the
 * adapter.
 */
package com.solsatec.androidclient.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.fragment.MyInvestFragment;
import com.solsatec.androidclient.listener.MessageListener;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 我的投资列表Activity
 */

public class MyInvestListActivity extends BaseActivity {
    /**
     * Not final because the count listener rewrites index 0; the array length of 3 is also the
     * page count.
     */
    private String[] tabTitles = new String[]{"回款中", "投资中", "已结束"};
    private TabPageIndicator tabIndicator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invest_list;
    }

    @Override
    public void initData() {
        InvestPagerAdapter pagerAdapter = new InvestPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 is above the two neighbours a three-page pager can have, so no page is torn
        // down and rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(mViewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    @Override
    public void initEvents() {


    }

    @Override
    public void initViewState() {

    }


    class InvestPagerAdapter extends FragmentPagerAdapter {

        ArrayList<BaseFragment> fragments = new ArrayList<>();

        public InvestPagerAdapter(FragmentManager fm) {
            super(fm);

            MyInvestFragment collectionFragment = new MyInvestFragment();
            collectionFragment.setType("collection");
            collectionFragment.setCountListener(new MessageListener() {

                @Override
                public void onMessage(String msg) {
                    // Null or empty messages leave the title alone; a message of "5" turns the
                    // first tab into "回款中(5)".
                    if (msg != null && !"".equals(msg)) {
                        tabTitles[0] = "回款中(" + msg + ")";
                        // Only the indicator is refreshed, so it calls getPageTitle again; the
                        // pager needs no refresh because the page count does not change.
                        tabIndicator.notifyDataSetChanged();
                    }
                }
            });

            MyInvestFragment investingFragment = new MyInvestFragment();
            investingFragment.setType("investing");

            MyInvestFragment endedFragment = new MyInvestFragment();
            endedFragment.setType("thend");

            // The order of adding must match the order of tabTitles, because getItem and
            // getPageTitle share the same index.
            fragments.add(collectionFragment);
            fragments.add(investingFragment);
            fragments.add(endedFragment);

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; since getCount is the same length,
            // position already stays in range.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
