/*
 * Lists the user's interest coupons of one type, page by page, with pull-down refresh and a
 * further page fetched when the last row becomes visible. The type travels from setType through
 * the fragment arguments to onActivityCreated, which starts the first request. loadData posts the
 * user id, type, 1-based page and page size, and the reply or error returns through the
 * ResponseCallback methods. Those methods stop the refresh spinner, let paging continue, and merge
 * the parsed rows into the shared item list. The fields page and total tie the two paths together:
 * page 0 means replace, and total decides whether a next page is worth asking for.
 */
package com.solsatec.androidclient.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.InterestCouponAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.InterestCouponItem;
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

public class InterestCouponFragment extends BaseFragment implements ResponseCallback {
	/**
	 * Accepted values for setType; whichever is stored goes out as the type parameter of every
	 * request.
	 */
	public static String TYPE_AVAILABLE = "keyong";
	public static String TYPE_USED = "yiyong";
	public static String TYPE_EXPIRED = "guoqi";

	private String type = TYPE_AVAILABLE;

	private PullToRefreshListView listView;
	private View emptyView;

	/**
	 * Total number of coupons the server reported in the latest successful reply, used by loadData
	 * to stop asking once every row is shown.
	 */
	private int total;
	private final int PAGE_SIZE = 10;
	/**
	 * Pages merged so far; the value 0 tells onJsonLoaded to clear items before adding the new
	 * rows.
	 */
	private int page = 0;
	/**
	 * Lets the last row ask for one page at a time: cleared as it asks, set by every reply and
	 * error.
	 */
	private boolean canLoadMore = false;

	private InterestCouponAdapter adapter;
	private ArrayList<InterestCouponItem> items = new ArrayList<InterestCouponItem>();

	private CallbackBridge requestTask;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_red_jxq;
	}

	/**
	 * Has to run before the fragment is attached, since onActivityCreated calls getString on the
	 * arguments without checking for null.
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
		adapter = new InterestCouponAdapter(getActivity());

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// With page at 0, loadData always sends the request, and the reply replaces rather
				// than extends the list.
				page = 0;
				loadData();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// When all rows are already loaded, loadData sends nothing and no callback
				// follows, so the flag remains false until the next refresh reply.
				if (canLoadMore) {
					loadData();
					canLoadMore = false;
				}
			}

		});

		ListView refreshableView = listView.getRefreshableView();
		refreshableView.setEmptyView(emptyView);
		// Starts hidden, so nothing claims the list is empty before the first reply has arrived.
		emptyView.setVisibility(View.GONE);

		refreshableView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// Must exist before loadData runs, since every request goes through this bridge.
		requestTask = new CallbackBridge(getActivity(), this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arg = getArguments();
		// The argument replaces the default type, then the first request goes out for page 1.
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
		// Handled before checking success, so an error reply still stops the spinner and
		// re-enables paging.
		listView.onRefreshComplete();
		canLoadMore = true;

		ApiResponse response = new ApiResponse(json);
		if (response.isSuccess()) {
			total = json.optInt("total");
			JSONArray jsonArray = json.optJSONArray("list");
			if (jsonArray != null) {
				int size = jsonArray.length();
				// Only a reply to a page-0 request clears the old rows; any other reply appends.
				if (page == 0) {
					items.clear();
				}
				// Incremented only when the list field is present, so a reply without it repeats
				// the same page number next time.
				page++;
				for (int i = 0; i < size; i++) {
					InterestCouponItem item = new InterestCouponItem();
					item.setRate(jsonArray.optJSONObject(i).optString("cotyrate"));
					item.setName(jsonArray.optJSONObject(i).optString("cotyname"));
					item.setEndTime(jsonArray.optJSONObject(i).optString("end_time"));
					item.setIsUse(jsonArray.optJSONObject(i).optString("is_use"));
					items.add(item);
				}
				adapter.setItems(items);
				// Based on the adapter's full row count, not on the size of this page.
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
		// Same reset as the reply path, so the user can retry by pulling down or scrolling to the
		// end.
		listView.onRefreshComplete();
		canLoadMore = true;
		showToast(errorMsg);
	}

	private void loadData() {

		String userId = PrefsManager.getInstance().getUserId();
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("user_id", userId);
		params.put("type", type);
		// Converts the 0-based count of loaded pages to the server's 1-based page: 2 loaded pages
		// gives page 3.
		params.put("page", "" + (page + 1));
		params.put("epage", String.valueOf(PAGE_SIZE));

		// Example with total 12 and 10 rows shown: 12 > 10, so page 2 is fetched; once 12 rows are
		// shown, nothing is sent unless page is 0.
		if (page == 0 || total > adapter.getCount()) {
			requestTask.sendRequest(ApiParams.buildUrl("port/get_myinterestcoupon_list.php"), Request.Method.POST, params);
		}
	}
}
