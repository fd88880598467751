/*
 * Hosts four debt-transfer lists in swipeable tabs under a TabPageIndicator, each tab being a
 * DebtTransferFragment given its own type string, and links to the rule explanation page. The
 * pager and indicator are set up in initData, and the rule link is wired in initEvents.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.fragment.DebtTransferFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class DebtTransferActivity extends BaseActivity {
	/**
	 * The tab order must match the fragment order in TransferPagerAdapter. getCount uses this
	 * array's length, so adding a title needs a matching fragment.
	 */
	private static final String[] TAB_TITLES = new String[] { "可转让", "转让中", "已完成", "已承接" };
	private TextView ruleExplainView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_debt_transfer;
	}

	@Override
	public void initData() {
		ruleExplainView = (TextView) findViewById(R.id.rule_explain);
		TransferPagerAdapter pagerAdapter = new TransferPagerAdapter(getSupportFragmentManager());
		ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 keeps all four pages alive, since every other page lies within three
		// positions of any given page.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);
		TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setVisibility(View.VISIBLE);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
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
		ruleExplainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ruleIntent = new Intent();
				ruleIntent.setClass(DebtTransferActivity.this, AboutUsActivity.class);
				ruleIntent.putExtra("about_type", "rule_explain");
				startActivity(ruleIntent);
			}
		});
	}

	@Override
	public void initViewState() {
	}

	/**
	 * Builds all four fragments up front in its constructor and serves them by index.
	 */
	class TransferPagerAdapter extends FragmentPagerAdapter {
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

		public TransferPagerAdapter(FragmentManager fm) {
			super(fm);
			DebtTransferFragment transferableFragment = new DebtTransferFragment();
			// Each fragment gets its own type string, in the same order as TAB_TITLES.
			transferableFragment.switchType("kezhuan");
			DebtTransferFragment transferringFragment = new DebtTransferFragment();
			transferringFragment.switchType("zhuanrangzhong");
			DebtTransferFragment finishedFragment = new DebtTransferFragment();
			finishedFragment.switchType("wancheng");
			DebtTransferFragment takenOverFragment = new DebtTransferFragment();
			takenOverFragment.switchType("chengjie");
			fragments.add(transferableFragment);
			fragments.add(transferringFragment);
			fragments.add(finishedFragment);
			fragments.add(takenOverFragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the title array; because getCount equals the
			// array's length, position already runs only from 0 to 3.
			return TAB_TITLES[position % TAB_TITLES.length];
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every item as changed whenever
			// notifyDataSetChanged is called, so pages are rebuilt rather than kept.
			return POSITION_NONE;
		}
	}

}
