/*
 * Hosts a two-tab pager of bid and debt list fragments beneath an announcement bar and a
 * calculator button. initViewState registers a broadcast receiver and starts a timer whose task
 * posts a request for the current notice. A successful reply with title_status "1" shows the bar
 * with its title, a close button and a tap-through to the notice detail; any other successful
 * reply hides it. The receiver restarts the same timer when it gets the matching broadcast, and
 * onDestroy unregisters the receiver and cancels the timer, so both are fields shared across these
 * paths.
 */
package com.solsatec.androidclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.MoreActivity;
import com.solsatec.androidclient.activity.TongGaoDetailActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.view.MarqueeTextView;
import com.solsatec.androidclient.view.PopupDialog;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InvestFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * The pager adapter takes its page count from this array, so its length must match the number
	 * of fragments the adapter builds.
	 */
	private static final String[] TAB_TITLES = new String[] { "产品列表", "债权转让" };

	private MarqueeTextView marqueeText; // 滚动公告
	private ImageView closeButton; // 关闭公告
	private ImageView calcButton; // 计算器
	private View layoutShow; // 顶部公告控制栏

	/**
	 * 公告弹出框-start
	 */
	private BroadcastReceiver announceReceiver;
	private Timer timer;
	private PopupDialog noticeDialog;
	/**
	 * Tapping the dialog's close icon dismisses it; clicks on any other view are ignored.
	 */
	private View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_cha:
				noticeDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 公告弹出框-end
	 */

	@Override
	public int getLayoutId() {
		return R.layout.fragment_of_invest;
	}

	@Override
	public void initData() {
		marqueeText = (MarqueeTextView) contentView
				.findViewById(R.id.show_marquee);
		closeButton = (ImageView) contentView.findViewById(R.id.show_close);
              calcButton = (ImageView) contentView.findViewById(R.id.iv_jisuanqi);
              layoutShow = contentView.findViewById(R.id.layout_show);
               // Taps are handled in onClick, which opens MoreActivity.
               calcButton.setOnClickListener(this);
		calcButton.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void initEvents() {

		// Uses the child fragment manager, so the two tab fragments are nested inside this
		// fragment rather than added to the activity.
		InvestPagerAdapter pagerAdapter = new InvestPagerAdapter(getChildFragmentManager());
		ViewPager pager = (ViewPager) contentView.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		TabPageIndicator indicator = (TabPageIndicator) contentView
				.findViewById(R.id.indicator);
		indicator.setVisibility(View.VISIBLE);
		indicator.setViewPager(pager);
		// The listener is set on the indicator, which is bound to the pager; all three callbacks
		// do nothing.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void initViewState() {
		// The receiver registered here is unregistered and the timer stopped in onDestroy(). The
		// timer is started separately from the broadcast path.
		registerAnnounceReceiver();
		startNoticeTimer();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_jisuanqi:
			Intent calcIntent = new Intent();
			calcIntent.setClass(getActivity(), MoreActivity.class);
			getActivity().startActivity(calcIntent);
			break;
			default:
			break;
		}
	}

	/**
	 * 更新预编标的 定时器
	 */
	private void startNoticeTimer() {
		// 4秒后首次请求，之后每小时请求一次
		TimerTask timeTask = new TimerTask() {

			@Override
			public void run() {
				// A fresh bridge and callback are built on every timer run, and the callback alone
				// decides the bar's visibility.
				CallbackBridge noticeTask = new CallbackBridge(getActivity(),
						new ResponseCallback() {

							@Override
							public void onStringLoaded(String json) {
							}

							@Override
							public void onJsonLoaded(JSONObject json) {
								ApiResponse response = new ApiResponse(json);
								if (response.isSuccess()) {
									// Only the exact string "1" shows the bar; any other value
									// hides it, including a missing field.
									if ("1".equals(json
											.optString("title_status"))) {
										layoutShow
												.setVisibility(View.VISIBLE);

										String title = json.optString("title");
										// Listeners are set again on each reply, so the marquee
										// click always carries the article id from the latest
										// reply.
										closeButton
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														layoutShow
																.setVisibility(View.GONE);
													}
												});

										marqueeText.setText(title);
										// Made final so the click listener can capture it; it is
										// passed to the detail screen as the notice_id extra.
										final String articleId = json
												.optString("article_id");
										marqueeText
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.setClass(
																getActivity(),
																TongGaoDetailActivity.class);
														intent.putExtra(
																"notice_id",
																articleId);
														startActivity(intent);
													}
												});
									} else {
										layoutShow.setVisibility(View.GONE);
									}
								}
							}

							// Errors are ignored, so the bar keeps whatever state the previous
							// reply left.
							@Override
							public void onError(String erroMsg) {
							}
						});
				Map<String, String> params = ApiParams.getHeaderParams();
				noticeTask.sendRequest(
						ApiParams.buildUrl("port/pre_bid_notice.php"), Request.Method.POST,
						params);
			}
		};

		// A timer already running is stopped, so one runs at a time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// java.util.Timer runs the task on its own background thread rather than the UI thread.
		timer.schedule(timeTask, 4000, 60 * 60 * 1000);

	}

	private void registerAnnounceReceiver() {
		announceReceiver = new AnnounceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_announce");
		// Registered on the activity, so onDestroy must unregister it through the same activity.
		getActivity().registerReceiver(announceReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the fragment being destroyed before initViewState registered
		// anything.
		if (announceReceiver != null) {
			getActivity().unregisterReceiver(announceReceiver);
		}
		if (timer != null) {
			timer.cancel();
		}

	}

	class AnnounceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 and is ignored; only 17 restarts the timer, which also
			// brings a fresh notice request after the initial delay.
			int type = intent.getIntExtra("updateAnnounce", 0);
			if (type == 17) {
				startNoticeTimer();
			}
		}

	}

	class InvestPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Both tab fragments are created once, with the adapter; getItem hands back these same
		 * instances instead of making new ones.
		 */
		ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

		public InvestPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(new BidFragment());
			fragments.add(new DebtListFragment());
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the titles array even for a position beyond its
			// length.
			return TAB_TITLES[position % TAB_TITLES.length];
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}
	}

}
