/*
 * Supplies the main ViewPager and its NavigationBar with four fixed tabs. The constructor creates
 * one fragment per tab in home, invest, found, my order, and titles and tabIcons are parallel
 * arrays read at the same position. getCount uses the titles length, so the fragment list, titles
 * and icons must keep the same length and order.
 */
package com.solsatec.androidclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.fragment.FoundFragment;
import com.solsatec.androidclient.fragment.HomeFragment;
import com.solsatec.androidclient.fragment.InvestFragment;
import com.solsatec.androidclient.fragment.MyFragment;
import com.solsatec.androidclient.view.NavigationBar;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter implements NavigationBar.IconProvider{
    /**
     * Filled once in the constructor; getItem returns these same instances and never creates new
     * fragments.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final String[] titles = {"首页", "投资", "发现", "我的"};
    private final int[] tabIcons = {R.drawable.tab_home_selector, R.drawable.tab_invest_selector,R.drawable.tab_found_selector, R.drawable.tab_my_selector};
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments.add(new HomeFragment());
        fragments.add(new InvestFragment());
        fragments.add(new FoundFragment());
        fragments.add(new MyFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public int getTabIcon(int position) {
        return tabIcons[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
    

}
