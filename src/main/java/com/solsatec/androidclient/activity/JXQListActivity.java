/*
 * Shows the user's interest coupons in three swipeable tabs (available, used and expired), each an
 * InterestCouponFragment configured by setType. initData puts a TabPagerAdapter into the pager and
 * links a TabPageIndicator to it, and initEvents sets the screen title.
 */
package com.solsatec.androidclient.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.fragment.InterestCouponFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 我的加息券
 */
public class JXQListActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_hongbao_list;
    }

    @Override
    public void initData() {
        // The adapter builds all three fragments in its constructor.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The page listener is set on the indicator, and each of its callbacks does nothing.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The order must match the fragment order in TabPagerAdapter, because a title and its fragment
     * are looked up by the same position.
     */
    private static final String[] tabTitles = new String[]{"未使用", "已使用", "过期"};

    @Override
    public void initEvents() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("我的加息券");
    }

    @Override
    public void initViewState() {

    }

    /**
     * Fragments are added in the order available, used, expired. getCount follows tabTitles, so
     * fragments must have at least as many entries as tabTitles, or getItem goes out of bounds.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        ArrayList<BaseFragment> fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            InterestCouponFragment notUsedFragment = new InterestCouponFragment();
            notUsedFragment.setType(InterestCouponFragment.TYPE_AVAILABLE);
            InterestCouponFragment usedFragment = new InterestCouponFragment();
            usedFragment.setType(InterestCouponFragment.TYPE_USED);
            InterestCouponFragment outFragment = new InterestCouponFragment();
            outFragment.setType(InterestCouponFragment.TYPE_EXPIRED);
            fragments.add(notUsedFragment);
            fragments.add(usedFragment);
            fragments.add(outFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside tabTitles; with three tabs, positions 0 to 2 map
            // to themselves.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
