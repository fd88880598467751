/*
 * Shows a paged list of coupon items of one type, fetched from the server, with pull-down refresh
 * and more pages loaded when the last row comes into view. setType stores the type in the
 * arguments, and onActivityCreated reads it back and makes the first request. loadData posts the
 * user id, type, 1-based page number and page size. Replies come back through onJsonLoaded or
 * onError, and both stop the refresh spinner and re-enable paging. The page counter, the server
 * total and the item list are shared by the request and reply paths: page 0 means the next reply
 * replaces the list, and any higher page means it appends.
 */
package com.solsatec.androidclient.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.RedPacketAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.HongbaoItem;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HongbaoFragment extends BaseFragment implements ResponseCallback {
	/**
	 * These three values are what setType expects; the chosen one is sent unchanged as the type
	 * request parameter.
	 */
	public static String TYPE_AVAILABLE = "keyong";
	public static String TYPE_USED = "yiyong";
	public static String TYPE_EXPIRED = "guoqi";

	private String type = TYPE_AVAILABLE;

	private PullToRefreshListView listView;
	private View emptyView;

	/**
	 * Item count reported by the last successful reply; loadData compares it with the adapter's
	 * row count to decide whether another page exists.
	 */
	private int total;
	private final int PAGE_SIZE = 10;
	/**
	 * Number of pages already merged into items, so 0 means the next successful reply clears the
	 * list before adding rows.
	 */
	private int page = 0;
	/**
	 * Cleared when the last row asks for a page and set again by its reply or error, so one such
	 * request is pending at a time.
	 */
	private boolean canLoadMore = false;

	private RedPacketAdapter adapter;
	/**
	 * Rows gathered across all pages; the whole list is handed to the adapter after each reply.
	 */
	private ArrayList<HongbaoItem> items = new ArrayList<HongbaoItem>();

	private CallbackBridge requestTask;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_hongbao;
	}

	/**
	 * Must be called before the fragment is attached, because onActivityCreated reads the type
	 * from these arguments without a null check.
	 */
	public void setType(String type) {
		Bundle data = new Bundle();
		data.putString("type", type);
		this.setArguments(data);
	}

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
	}

	@Override
	public void initData() {
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.pull_refresh_list);
		emptyView = contentView.findViewById(R.id.emptyView);
	}

	@Override
	public void initEvents() {
		adapter = new RedPacketAdapter(getActivity());

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to 0 makes loadData send page 1 whatever the total is, and makes the
				// reply drop the old rows.
				page = 0;
				loadData();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// If loadData sends nothing because every row is already shown, no reply arrives,
				// so the flag stays cleared until a refresh reply sets it again.
				if (canLoadMore) {
					loadData();
					canLoadMore = false;
				}
			}

		});

		ListView refreshableView = listView.getRefreshableView();
		refreshableView.setEmptyView(emptyView);
		// Kept hidden until a reply shows the list is empty, so the empty message does not appear
		// during the first load.
		emptyView.setVisibility(View.GONE);

		refreshableView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// loadData sends through this bridge, so it has to exist before the first loadData call.
		requestTask = new CallbackBridge(getActivity(), this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arg = getArguments();
		// Replaces the default type with the argument value before the first request, which goes
		// out with page 0.
		type = arg.getString("type");
		loadData();
	}

	@Override
	public void initViewState() {

	}

	@Override
	public void onStringLoaded(String json) {
	}

	@Override
	public void onJsonLoaded(JSONObject json) {
		// Done before the success check, so a failed reply also stops the spinner and lets paging
		// continue.
		listView.onRefreshComplete();
		canLoadMore = true;

		ApiResponse response = new ApiResponse(json);
		if (response.isSuccess()) {
			total = json.optInt("total");
			JSONArray jsonArray = json.optJSONArray("list");
			if (jsonArray != null) {
				int size = jsonArray.length();
				// Clearing only at page 0 makes a refresh replace the list while later pages
				// append to it.
				if (page == 0) {
					items.clear();
				}
				// page advances only when a list is present, so a reply without one leaves the
				// next request asking for the same page.
				page++;
				for (int i = 0; i < size; i++) {
					HongbaoItem item = new HongbaoItem();
					item.setName(jsonArray.optJSONObject(i).optString("cotyname"));
					item.setMoney(jsonArray.optJSONObject(i).optString("cotymoney"));
					item.setUseLowest(jsonArray.optJSONObject(i)
							.optString("cotyuselowest"));
					item.setEndTime(jsonArray.optJSONObject(i).optString("end_time"));
					items.add(item);
				}
				adapter.setItems(items);
				// Judged on the whole accumulated list, so a single empty page after earlier rows
				// does not show the empty view.
				if (adapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		} else {
			showTipDialog(response.getMessage(), response.getCode());
		}
	}

	@Override
	public void onError(String errorMsg) {
		listView.onRefreshComplete();
		canLoadMore = true;
		showToast(errorMsg);
	}

	private void loadData() {

		String userId = PrefsManager.getInstance().getUserId();
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("user_id", userId);
		params.put("type", type);
		// Server pages start at 1: with page 0 this sends page 1 and epage 10.
		params.put("page", "" + (page + 1));
		params.put("epage", String.valueOf(PAGE_SIZE));

		// Example with total 25: after page 1 the adapter has 10 rows and 25 > 10, so page 2 is
		// requested; after page 3 it has 25 rows, and no request is sent.
		if (page == 0 || total > adapter.getCount()) {
			requestTask.sendRequest(ApiParams.buildUrl("port/get_coupon_list.php"), Request.Method.POST, params);
		}
	}
}
