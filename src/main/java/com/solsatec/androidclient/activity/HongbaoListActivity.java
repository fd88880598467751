/*
 * Lists the user's hongbao in three tabs, available, used and expired, each a HongbaoFragment set
 * to one HongbaoFragment type constant. The adapter creates the three fragments once, and
 * TabPageIndicator labels them from TAB_TITLES by position, so the title order must match the
 * order the fragments are added. The adapter reports every page as changed, so a data-set change
 * rebuilds the pages.
 */
package com.solsatec.androidclient.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.fragment.HongbaoFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class HongbaoListActivity extends BaseActivity {
    /**
     * Indexed directly in getPageTitle, so it needs at least as many entries as the adapter's
     * fragment list, which is what getCount returns.
     */
    private static final String[] TAB_TITLES = new String[]{"可用红包", "已用红包", "过期红包"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_hongbao_list;
    }

    @Override
    public void initData() {
        HongbaoPagerAdapter adapter = new HongbaoPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 with three pages keeps all pages alive whichever tab is shown.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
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


    class HongbaoPagerAdapter extends FragmentPagerAdapter {
        ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

        public HongbaoPagerAdapter(FragmentManager fm) {
            super(fm);
            HongbaoFragment availablePage = new HongbaoFragment();
            availablePage.setType(HongbaoFragment.TYPE_AVAILABLE);

            HongbaoFragment usedPage = new HongbaoFragment();
            usedPage.setType(HongbaoFragment.TYPE_USED);

            HongbaoFragment oldPage = new HongbaoFragment();
            oldPage.setType(HongbaoFragment.TYPE_EXPIRED);

            fragments.add(availablePage);
            fragments.add(usedPage);
            fragments.add(oldPage);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter uses this id to tag the fragments it adds, so an id from the
            // instance's hash ties each tag to that fragment instance rather than to its position.
            return fragments.get(position).hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager treat every page as removed when
            // notifyDataSetChanged is called, so pages are rebuilt rather than kept.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // There is no wrap-around here, so a position at or beyond the array length throws.
            return TAB_TITLES[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
