/*
 * Two-tab pager of red packets and interest coupons, both shown by RedJxqFragment and told apart
 * by setCouponType. initData reads both coupon lists and a "pos" flag from the intent extras
 * before it builds the adapter. The adapter constructor reads those fields, so this order matters.
 * Each fragment gets both lists under their keys. Which tab opens first depends on which lists are
 * non-empty and on the flag.
 */
package com.solsatec.androidclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.fragment.RedJxqFragment;
import com.solsatec.androidclient.model.RedJxqModel;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 我的红包和加息券Activity
 */

public class MyZQTypeActivity extends BaseActivity {
    private ArrayList<RedJxqModel> redList = null;
    private ArrayList<RedJxqModel> jxqList = null;
    /**
     * Shared by all instances; its length of 2 is the page count.
     */
    private static final String[] tabTitles = new String[]{"我的红包", "我的加息券"};
    private boolean showSecondTab;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_zengquan;
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();

        // Without extras both lists stay null and showSecondTab stays false, the heading text is
        // not changed, and the pager opens on its first page.
        if (bundle != null) {
            jxqList = bundle.getParcelableArrayList("jxq_key");
            redList = bundle.getParcelableArrayList("red_key");
            TextView textView = (TextView) findViewById(R.id.capital_name);
            textView.setTextSize(17);
            textView.setText("满足条件可使用的优惠券");
            showSecondTab = bundle.getBoolean("pos");

        }
        ZQTypePagerAdapter pagerAdapter = new ZQTypePagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewPager);
        // These checks pick the opening tab. With only coupons present it opens tab 1. When red
        // packets are present it opens tab 0, or tab 1 if "pos" was true. With neither present it
        // stays on the default first page.
        if (jxqList != null && jxqList.size() != 0) {
            mIndicator.setCurrentItem(1);
        }
        if (redList != null && redList.size() != 0) {
            mIndicator.setCurrentItem(0);
            if (showSecondTab) {
                mIndicator.setCurrentItem(1);
            }
        }
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

    }

    @Override
    public void initEvents() {

    }

    @Override
    public void initViewState() {

    }

    /**
     * Builds both fragments at construction time from redList and jxqList, so the lists must
     * already be read from the bundle.
     */
    class ZQTypePagerAdapter extends FragmentPagerAdapter {

        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

        public ZQTypePagerAdapter(FragmentManager fm) {
            super(fm);
            RedJxqFragment redFragment = new RedJxqFragment();
            redFragment.setCouponType("red_type");
            // A null list is not passed on; the fragment then has nothing stored under that key.
            if (redList != null) {
                redFragment.setCouponList("red_key", redList);
            }
            if (jxqList != null) {
                redFragment.setCouponList("jxq_key", jxqList);
            }
            RedJxqFragment jxqFragment = new RedJxqFragment();
            jxqFragment.setCouponType("jxq_type");
            if (jxqList != null) {
                jxqFragment.setCouponList("jxq_key", jxqList);
            }
            if (redList != null) {
                jxqFragment.setCouponList("red_key", redList);

            }
            // The order of adding matches tabTitles: red packets on tab 0, coupons on tab 1.
            fragments.add(redFragment);
            fragments.add(jxqFragment);

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);

        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position % tabTitles.length];
        }

    }
}
