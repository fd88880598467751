/*
 * Shows the funds-detail screen as four swipeable tabs, each an AccountListFragment told which
 * record type to list through setType. The adapter builds the fragments once, the pager hosts
 * them, and TabPageIndicator draws the tab titles from TAB_TITLES. The fragment order in the
 * adapter must match that title order, since the title for a position and the fragment for that
 * position are looked up separately.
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
import com.solsatec.androidclient.fragment.AccountListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class FundsDetailActivity extends BaseActivity {
    /**
     * This array also sets the page count in getCount, so it has to stay the same length as the
     * adapter's fragment list, or getItem will index past the list.
     */
    private static final String[] TAB_TITLES = new String[]{"全部", "充值", "提现", "其它"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_funds_detail;
    }

    @Override
    public void initData() {
        FundsPagerAdapter adapter = new FundsPagerAdapter(getSupportFragmentManager());
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // A limit of 3 with four pages keeps every page alive from any tab, so switching tabs does
        // not rebuild the fragments.
        pager.setOffscreenPageLimit(3);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(pager);
        // All callbacks here are empty, so page changes trigger nothing beyond the indicator's own
        // tab update.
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

    @Override
    public void initEvents() {

    }

    @Override
    public void initViewState() {

    }


    class FundsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled in the constructor in tab order; getItem returns these same instances rather than
         * creating new ones per call.
         */
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

        public FundsPagerAdapter(FragmentManager fm) {
            super(fm);
            AccountListFragment all = new AccountListFragment();
            // Each type is set before its fragment is added, so every page carries its filter from
            // the start; the third, cash_frost, sits under the third title.
            all.setType("");

            AccountListFragment recharge = new AccountListFragment();
            recharge.setType("recharge");

            AccountListFragment cashfrost = new AccountListFragment();
            cashfrost.setType("cash_frost");

            AccountListFragment others = new AccountListFragment();
            others.setType("other");

            fragments.add(all);
            fragments.add(recharge);
            fragments.add(cashfrost);
            fragments.add(others);

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo only wraps the index; with getCount equal to TAB_TITLES.length, positions
            // 0 to 3 map straight to their own titles.
            return TAB_TITLES[position % TAB_TITLES.length];
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }
    }
}
