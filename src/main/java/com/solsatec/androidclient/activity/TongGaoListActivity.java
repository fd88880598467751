/*
 * Two-tab notice list. A ViewPager is backed by TabPagerAdapter, which holds two
 * NoticeListFragment instances typed "tonggao_gg" and "tonggao_fbyg". TabPageIndicator draws the
 * tab labels from titles. Taps on the read-mark text are forwarded to the ReadMarkCallback most
 * recently passed to setCallback, and do nothing while none is set.
 */
package com.solsatec.androidclient.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.callback.ReadMarkCallback;
import com.solsatec.androidclient.fragment.NoticeListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class TongGaoListActivity extends BaseActivity {
	private TextView readMarkView;
	private ReadMarkCallback callback;
	
	/**
	 * Only one callback is kept. A later call replaces the earlier one, and passing null makes
	 * read-mark taps do nothing.
	 */
	public void setCallback(ReadMarkCallback callback) {
		this.callback = callback;
	}

	private View.OnClickListener readMarkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (callback != null) {
				callback.onReadMark();
			}
		}
	};
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_tonggao;
	}

	@Override
	public void initData() {
		readMarkView = (TextView) this.findViewById(R.id.read_mark);
		readMarkView.setOnClickListener(readMarkListener);
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) this.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator tabPageIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		tabPageIndicator.setVisibility(View.VISIBLE);
		tabPageIndicator.setViewPager(pager);
		// All three methods are empty, so page changes trigger nothing in this activity.
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * The order matches the adapter's fragments: index 0 is the notice fragment and index 1 is the
	 * forecast fragment. getCount uses this array's length, so it must stay the same size as the
	 * fragment list.
	 */
	private static final String[] titles = { "最新公告", "发标预告" };

	@Override
	public void initEvents() {
		
	}

	@Override
	public void initViewState() {

	}
	
	class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragments are created once in the constructor. getItem hands out these same
         * instances instead of building new ones per call.
         */
        ArrayList<BaseFragment> fragments;
        @Override
        public int getCount() {
            return titles.length;
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<BaseFragment>();
            NoticeListFragment noticeFragment = new NoticeListFragment();
            noticeFragment.setType("tonggao_gg");
            NoticeListFragment forecastFragment = new NoticeListFragment();
            forecastFragment.setType("tonggao_fbyg");
            fragments.add(noticeFragment);
            fragments.add(forecastFragment);
        }
       
        @Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
  
        @Override
            public CharSequence getPageTitle(int position) {
            // Positions are 0 or 1 here, so the modulo returns the same index. For example, 1 % 2
            // = 1 gives "发标预告".
            return titles[position % titles.length];
        }
    }

}
