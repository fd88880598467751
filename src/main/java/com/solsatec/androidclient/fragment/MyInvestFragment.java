/*
 * Shows a paged, pull-to-refresh list of the user's investments of one type, fetched by POST from
 * port/userInvestList.php. The type comes in as the "type" argument through setType, and
 * onActivityCreated reads it and loads page 1. loadData sends the request through a CallbackBridge
 * built with this fragment as its ResponseCallback, so replies arrive in onJsonLoaded or onError.
 * onJsonLoaded turns each "data" entry into an InvestModel, appends it to items and hands the list
 * to the adapter. The fields page, hasMore and totalCount carry the paging state between the
 * scroll listeners, loadData and the reply handlers.
 */
package com.solsatec.androidclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.BidDetailActivity;
import com.solsatec.androidclient.adapter.MyInvestAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.listener.MessageListener;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.InvestModel;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInvestFragment extends BaseFragment implements ResponseCallback {
	/**
	 * Receives the "num" value on each successful "collection" reply; onJsonLoaded calls it with
	 * no null check, so it must be set before such a reply arrives.
	 */
	private MessageListener countListener;
	private CallbackBridge listRequest;
	private PullToRefreshListView refreshList;
	private View emptyView;
	private View footerView;
	private TextView footerText; // 加载文字
	private ProgressBar footerProgress;
	MyInvestAdapter adapter;
	private int totalCount; // 总数据条数
	/**
	 * Replaced in onActivityCreated by the "type" argument; the parser recognises "collection",
	 * "thend" and "investing", and any other value adds no items.
	 */
	private String investType = "collection";
	/**
	 * The adapter is given this list; it is cleared only when a reply arrives while page is 1, so
	 * later pages append to it.
	 */
	private ArrayList<InvestModel> items = new ArrayList<InvestModel>();
	private ListView listView;
	private final int pageSize = 15;
	/**
	 * Next page to request: reset to 1 by pull-to-refresh, then set to the server's "page" plus
	 * one after each reply with data, e.g. a reply for page 2 sets it to 3.
	 */
	private int page = 1;
	/**
	 * Gate for the last-item listener: set true by any reply or error and cleared as soon as a
	 * more-page load starts, so repeated last-item events send one request per reply.
	 */
	private boolean hasMore = false;

	public MyInvestFragment() {
	}

	public void setCountListener(MessageListener countListener) {
		this.countListener = countListener;
	}

	/**
	 * Replaces any earlier arguments with a Bundle holding only the type; it must run before
	 * onActivityCreated reads it.
	 */
	public void setType(String type) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		this.setArguments(bundle);
	}

	@Override
	public void setArguments(Bundle arguments) {
		super.setArguments(arguments);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_invest;
	}

	@Override
	public void initData() {
		refreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		// Empty and footer views are inflated without a parent because initEvents attaches them to
		// the ListView itself.
		emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty_show, null);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.item_footer_view, null);
		footerText = (TextView) footerView.findViewById(R.id.less_tv);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);
	}

	@Override
	public void initEvents() {
		adapter = new MyInvestAdapter(getActivity());
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Going back to page 1 makes the next reply clear items instead of appending.
				page = 1;
				// 正在刷新
				loadData(page);
				hideLoading();
			}

		});
		refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 加载更多
				if (hasMore) {
					loadData(page);
					hasMore = false;
				}
			}
		});
		refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(MyInvestFragment.this.getActivity(), BidDetailActivity.class);
					// The position is shifted by one before the adapter lookup; if the lookup
					// throws IndexOutOfBoundsException, the tap only prints a stack trace and
					// opens nothing.
					intent.putExtra("bid_id", adapter.getItem(position - 1).getId());
					MyInvestFragment.this.getActivity().startActivity(intent);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
		listView = refreshList.getRefreshableView();
		listView.setEmptyView(emptyView);
		// Kept hidden until a reply shows the adapter is empty.
		emptyView.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listRequest = new CallbackBridge(this.getActivity(), this);
	}

	@Override
	public void initViewState() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on setType having run; without arguments getArguments returns null and this line
		// throws.
		investType = getArguments().getString("type");
		loadData(page);
	}

	private void loadData(int pageNo) {
		String solsatec58Id = PrefsManager.getInstance().getUser58SolsatecId();
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("user_id", solsatec58Id);
		params.put("investype", investType);
		params.put("page", pageNo + "");
		params.put("epage", pageSize + "");
		// Page 1 is always requested; a later page only while the server total exceeds the
		// adapter's count, e.g. totalCount 40 with 30 rows fetches, 30 with 30 sends nothing.
		if ((pageNo == 1) || (totalCount > adapter.getCount())) {
			listRequest.sendRequest(ApiParams.buildUrl("port/userInvestList.php"), Request.Method.POST, params);
			if (pageNo == 1) {
				showLoading();
			}
			// Restores the footer that error and empty replies remove, adding it only when the
			// list's footer count is exactly 1.
			if (listView.getFooterViewsCount() == 1) {
				listView.addFooterView(footerView);
			}
		}
	}

	@Override
	public void onStringLoaded(String data) {
	}

	@Override
	public void onJsonLoaded(JSONObject json) {
		hideLoading();
		// The footer goes back to its loading state first; later branches switch it to the
		// end-of-list text once all rows are shown.
		footerText.setText("正在加载中...");
		footerProgress.setVisibility(View.VISIBLE);
		ApiResponse response = new ApiResponse(json);
		if (response.isSuccess()) {
			totalCount = json.optInt("num");
			int currentPage = json.optInt("page");
			// On a later page, if the rows shown already reach the total, the reply is dropped: no
			// items are added, page is not advanced, and the refresh is not finished.
			if (page != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
				footerText.setText("没有更多了");
				footerProgress.setVisibility(View.GONE);
				return;
			}
			JSONArray dataJson = json.optJSONArray("data");
			if (dataJson != null) {
				int jsonLength = dataJson.length();
				// Checked before page is advanced, so only a reply to a first-page request,
				// including pull-to-refresh, replaces the list.
				if (1 == page) {
					items.clear();
				}
				page = currentPage + 1;
				hasMore = true;
				if ("collection".equals(investType)) {
					// Only the "collection" type reports its count, passing "num" as a string.
					String newCount = json.optString("num");
					countListener.onMessage(newCount);
					Logger.log("sendMsgTag", newCount);
					for (int i = 0; i < jsonLength; i++) {
						InvestModel model = new InvestModel();
						JSONObject jsonInfo = dataJson.optJSONObject(i);
						model.setId(jsonInfo.optString("id"));
						model.setBorrowName(jsonInfo.optString("borrow_name"));
						model.setTime(jsonInfo.optString("repayment_time"));
						model.setAddInterest(jsonInfo.optString("add_interest"));
						model.setAddInterestStatus(jsonInfo.optString("add_interest_status"));
						model.setApr(jsonInfo.optString("apr"));
						model.setIsDay(jsonInfo.optString("isday"));
						model.setTimeLimit(jsonInfo.optString("time_limit"));
						model.setTimeLimitDay(jsonInfo.optString("time_limit_day"));
						model.setWaitCapital(jsonInfo.optString("wait_capital"));
						model.setWaitInterest(jsonInfo.optString("wait_interest"));
						model.setAddInterestRate(jsonInfo.optString("add_interest_rate"));
						model.setStyle(jsonInfo.optString("style"));
						model.setInvestType("collection");
						items.add(model);
					}

				} else if ("thend".equals(investType)) {
					for (int i = 0; i < jsonLength; i++) {
						InvestModel model = new InvestModel();
						JSONObject jsonInfo = dataJson.optJSONObject(i);
						model.setId(jsonInfo.optString("id"));
						model.setBorrowName(jsonInfo.optString("borrow_name"));
						model.setTime(jsonInfo.optString("repayment_time"));
						model.setAddInterest(jsonInfo.optString("add_interest"));
						model.setAddInterestStatus(jsonInfo.optString("add_interest_status"));
						model.setApr(jsonInfo.optString("apr"));
						model.setIsDay(jsonInfo.optString("isday"));
						model.setTimeLimit(jsonInfo.optString("time_limit"));
						model.setTimeLimitDay(jsonInfo.optString("time_limit_day"));
						model.setWaitCapital(jsonInfo.optString("wait_capital"));
						model.setWaitInterest(jsonInfo.optString("wait_interest"));
						model.setAddInterestRate(jsonInfo.optString("add_interest_rate"));
						model.setStyle(jsonInfo.optString("style"));
						model.setInvestType("thend");
						items.add(model);
					}

				} else if ("investing".equals(investType)) {
					for (int i = 0; i < jsonLength; i++) {
						InvestModel model = new InvestModel();
						JSONObject jsonInfo = dataJson.optJSONObject(i);
						model.setId(jsonInfo.optString("id"));
						model.setBorrowName(jsonInfo.optString("borrow_name"));
						// Same mapping as the other two types except that the time comes from
						// "tender_time" instead of "repayment_time".
						model.setTime(jsonInfo.optString("tender_time"));
						model.setAddInterest(jsonInfo.optString("add_interest"));
						model.setAddInterestStatus(jsonInfo.optString("add_interest_status"));
						model.setApr(jsonInfo.optString("apr"));
						model.setIsDay(jsonInfo.optString("isday"));
						model.setTimeLimit(jsonInfo.optString("time_limit"));
						model.setTimeLimitDay(jsonInfo.optString("time_limit_day"));
						model.setWaitCapital(jsonInfo.optString("wait_capital"));
						model.setWaitInterest(jsonInfo.optString("wait_interest"));
						model.setAddInterestRate(jsonInfo.optString("add_interest_rate"));
						model.setStyle(jsonInfo.optString("style"));
						model.setInvestType("investing");
						items.add(model);
					}
				}
				adapter.setItems(items);
			} else {
				// A successful reply without a "data" array re-arms hasMore and drops the footer
				// but keeps the current rows and page.
				hasMore = true;
				listView.removeFooterView(footerView);
			}
			Logger.log("applyListYYYY:", totalCount + "ff" + items.size() + " ff" + page + "ff" + listView.getFooterViewsCount() + "yy");
			if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			hasMore = true;
			listView.removeFooterView(footerView);
			// Only the "collection" list shows the server's message in a dialog; the other types
			// just drop the footer.
			if ("collection".equals(investType)) {
				showTipDialog(response.getMessage(), response.getCode());
			}
		}
		// Runs after success and failure alike: once a positive total is reached by the rows
		// shown, the footer shows the end-of-list text.
		if (totalCount > 0 && totalCount <= adapter.getCount()) {
			footerText.setText("没有更多了");
			footerProgress.setVisibility(View.GONE);
		}
		Utils.finishRefreshDelayed(refreshList);
	}

	@Override
	public void onError(String error) {
		Utils.finishRefreshDelayed(refreshList);
		hideLoading();
		showToast(error);
		listView.removeFooterView(footerView);
		hasMore = true;
	}

}
