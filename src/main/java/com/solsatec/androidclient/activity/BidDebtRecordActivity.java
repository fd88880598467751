/*
 * Shows one of three read-only record lists on a single pull-to-refresh screen: bid records for a
 * loan, purchase records for a debt transfer, or the current user's lottery results. The
 * "type_record" intent extra chooses which list. initEvents reads the extras, creates only the
 * matching adapter, wires up the list and builds all three request bridges. initViewState then
 * fires the first load, so it depends on initEvents having run before it. Each load posts to its
 * endpoint and shows the loading indicator, and the matching callback rebuilds its record list,
 * hands it to the adapter, toggles the empty view and stops the refresh animation.
 */
package com.solsatec.androidclient.activity;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.BidRecordAdapter;
import com.solsatec.androidclient.adapter.DebtRecordAdapter;
import com.solsatec.androidclient.adapter.LotteryRecordAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.BidRecord;
import com.solsatec.androidclient.model.DebtRecord;
import com.solsatec.androidclient.model.LotteryRecord;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投标记录
 * 
 * 注：债转标的购买记录和抽奖记录也用到本界面
 */
public class BidDebtRecordActivity extends BaseActivity {

	private PullToRefreshListView refreshListView;
	private View emptyView;
	private TextView titleView;
	/**
	 * Static footer that only shows the "no more" text; its progress bar is hidden once in
	 * initEvents and never shown again, so the list has no paging.
	 */
	private View footerView;
	private TextView lessTextView;
	private ProgressBar progressBar;

	// 放到Intent中传递
	private String borrowId = "";

	/**
	 * Sent as "debtinfoid" when loading debt purchase records; the other two types never use it.
	 */
	private String debtId = "";

	/**
	 * Expected to be "bid_record", "debt_record" or "lottery_record"; any other value, null
	 * included, attaches no adapter and sends no request.
	 */
	private String recordType = "";

	private BidRecordAdapter bidAdapter;
	private DebtRecordAdapter debtAdapter;
	private LotteryRecordAdapter lotteryAdapter;

	/**
	 * All three bridges are built whatever recordType is, but only the one matching recordType is
	 * ever sent.
	 */
	private CallbackBridge bidRequest, debtRequest;
	private CallbackBridge lotteryRequest;

	/**
	 * These lists live as long as the activity and are cleared and refilled on each successful
	 * response, so the adapter receives the same list instance every time.
	 */
	private ArrayList<BidRecord> bidRecords = new ArrayList<BidRecord>();
	private ArrayList<DebtRecord> debtRecords = new ArrayList<DebtRecord>();
	private ArrayList<LotteryRecord> lotteryRecords = new ArrayList<LotteryRecord>();

	@Override
	public int getLayoutId() {
		return R.layout.activity_bid_record;
	}

	@Override
	public void initData() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		emptyView = findViewById(R.id.empty);
		titleView = (TextView) findViewById(R.id.tender_name);

		footerView = this.getLayoutInflater().inflate(R.layout.item_footer_view, null);
		lessTextView = (TextView) footerView.findViewById(R.id.less_tv);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progress_show);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initEvents() {

		// Read before anything else here because every branch below depends on recordType. A
		// missing extra replaces the "" defaults with null.
		borrowId = this.getIntent().getStringExtra("borrow_id");
		debtId = this.getIntent().getStringExtra("debt_id");
		recordType = this.getIntent().getStringExtra("type_record");

		if ("bid_record".equals(recordType)) {
			bidAdapter = new BidRecordAdapter(this);
		} else if ("debt_record".equals(recordType)) {
			titleView.setText("购买记录");
			debtAdapter = new DebtRecordAdapter(this);
		}
		else if ("lottery_record".equals(recordType)) {
			titleView.setText("抽奖记录");
			lotteryAdapter = new LotteryRecordAdapter(this);
		}

		// Only a pull down from the top triggers a refresh; there is no pull-up to load further
		// pages.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The "last updated" label records when this pull started, before the request goes
				// out, not when the response arrives.
				String label = DateUtils
						.formatDateTime(BidDebtRecordActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if ("bid_record".equals(recordType)) {
					loadBidRecords();
				} else if ("debt_record".equals(recordType)) {
					loadDebtRecords();
				} else if ("lottery_record".equals(recordType)) {
					loadLotteryRecords();
				}
				// The indicator shown by the load call is hidden again at once here; the refresh
				// header keeps animating until the callback calls finishRefreshDelayed.
				BidDebtRecordActivity.this.hideLoading();
			}
		});

		ListView actualListView = refreshListView.getRefreshableView();

		// 设置emptyView，并添加footerView
		actualListView.setEmptyView(emptyView);
		// Starts hidden so it does not appear before the first response; after that, each callback
		// sets it from the adapter count.
		emptyView.setVisibility(View.GONE);

		actualListView.addFooterView(footerView);
		lessTextView.setText("没有更多了");
		progressBar.setVisibility(View.GONE);

		// Repeats the recordType test above, so the adapter attached here is the one created
		// earlier.
		if ("bid_record".equals(recordType)) {
			actualListView.setAdapter(bidAdapter);
		} else if ("debt_record".equals(recordType)) {
			actualListView.setAdapter(debtAdapter);
		}
		else if ("lottery_record".equals(recordType)) {
			actualListView.setAdapter(lotteryAdapter);
		}

		bidRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String content) {
			}

			@Override
			public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					JSONObject dataObj = json.optJSONObject("data");
					// A success without a "data" object is treated as an empty object, so
					// optJSONArray returns null and the current rows stay as they were.
					if (dataObj == null)
						dataObj = new JSONObject();
					// Bid records are nested under data.revestment, whereas the debt and lottery
					// responses use "data" itself as the array.
					JSONArray list = dataObj.optJSONArray("revestment");
					if (list != null) {
						int size = list.length();
						// Clearing before refilling makes a refresh replace rows instead of
						// appending them; 3 old rows followed by a zero-length array leave 0 rows.
						if (bidRecords != null && bidRecords.size() > 0) {
							bidRecords.clear();
						}
						for (int i = 0; i < size; i++) {
							BidRecord record = new BidRecord();
							JSONObject object = list.optJSONObject(i);
							// optString gives an empty string for a missing field, so absent
							// values show as blank.
							record.setUsername(object.optString("username"));
							record.setAccount(object.optString("account"));
							record.setAddtime(object.optString("addtime"));
							record.setSource(object.optString("source"));
							record.setAutoBidOrdernum(object.optString("auto_bid_ordernum"));
							record.setSolsatecVip(object.optString("58chedaivip"));
							record.setCouponStatus(object.optString("coupon_status"));
							record.setIsFrom(object.optString("is_from"));
							bidRecords.add(record);
						}
						bidAdapter.setItems(bidRecords);
                    }
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
				// Also runs on failure, so a failed first load shows both the tip dialog and the
				// empty view, while a failed refresh keeps the old rows.
				if (bidAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				hideLoading();
				Utils.finishRefreshDelayed(refreshListView);
			}

			@Override
			public void onError(String error) {
				hideLoading();
				Utils.finishRefreshDelayed(refreshListView);
				showToast(error);
			}

		});

		debtRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String content) {
			}

			@Override
			public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					// Here "data" is read directly as the array of purchase records.
					JSONArray list = json.optJSONArray("data");
					if (list != null) {
						int size = list.length();
						if (debtRecords != null && debtRecords.size() > 0) {
							debtRecords.clear();
						}
						for (int i = 0; i < size; i++) {
							DebtRecord record = new DebtRecord();
							JSONObject object = list.optJSONObject(i);
							record.setUsername(object.optString("username"));
							record.setCapital(object.optString("capital"));
							record.setPrice(object.optString("price"));
							record.setAddtime(object.optString("addtime"));
							record.setIsFrom(object.optString("is_from"));
							debtRecords.add(record);
						}
						debtAdapter.setItems(debtRecords);
                    }
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
				if (debtAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				hideLoading();
				Utils.finishRefreshDelayed(refreshListView);
			}

			@Override
			public void onError(String error) {
				hideLoading();
				Utils.finishRefreshDelayed(refreshListView);
				showToast(error);
			}

		});
		
		lotteryRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String content) {
			}

			@Override
			public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					JSONArray list = json.optJSONArray("data");
					if (list != null) {
						int size = list.length();
						if (lotteryRecords != null && lotteryRecords.size() > 0) {
							lotteryRecords.clear();
						}
						for (int i = 0; i < size; i++) {
							LotteryRecord record = new LotteryRecord();
							JSONObject object = list.optJSONObject(i);
							// Each lottery row keeps only its type, amount and time.
							record.setCatype(object.optString("catype"));
							record.setMoney(object.optString("money"));
							record.setTime(object.optString("time"));
							lotteryRecords.add(record);
						}
						lotteryAdapter.setItems(lotteryRecords);
                    }
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
				if (lotteryAdapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				hideLoading();
				Utils.finishRefreshDelayed(refreshListView);
			}

			@Override
			public void onError(String error) {
				hideLoading();
				Utils.finishRefreshDelayed(refreshListView);
				showToast(error);
			}

		});

	}

	@Override
	public void initViewState() {
		// Initial load for the chosen type; it sends through the bridges created in initEvents.
		if ("bid_record".equals(recordType)) {
			loadBidRecords();
		} else if ("debt_record".equals(recordType)) {
			loadDebtRecords();
		} else if ("lottery_record".equals(recordType)) {
			loadLotteryRecords();
		}
	}

	/**
	 * Sends the bid record request for borrowId.
	 */
	private void loadBidRecords() {
		// Parameters start from the shared defaults and add the loan id taken from the intent.
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("borrow_id", borrowId);
		bidRequest.sendRequest(ApiParams.buildUrl("port/get_bid_tenderlist.php"), Request.Method.POST, params);
		showLoading();
	}

	private void loadDebtRecords() {
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("debtinfoid", debtId);
		debtRequest.sendRequest(ApiParams.buildUrl("port/get_debt_tenderlist.php"), Request.Method.POST, params);
		showLoading();
	}
	
	private void loadLotteryRecords() {
		Map<String, String> params = ApiParams.getDefaultParams();
		// Unlike the other two loads, the lottery list is keyed by the stored user id rather than
		// an intent extra.
		params.put("user_id", PrefsManager.getInstance().getUser58SolsatecId());
		lotteryRequest.sendRequest(ApiParams.buildUrl("port/get_lottery_result.php"), Request.Method.POST, params);
		showLoading();
	}

}
