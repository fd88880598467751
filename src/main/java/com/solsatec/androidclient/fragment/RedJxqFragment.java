/*
 * Lists the user's coupons of one kind, "red_type" or "jxq_type", and on a pick sends the coupon's
 * name, type and id back as an OK result before finishing the host activity. When the arguments
 * carry no "red_key" or "jxq_key" list, it pages through the server by POST, each kind with its
 * own endpoint, CallbackBridge and parser. When either list is present, it shows that list and
 * turns off pulling and paging. setCouponType and setCouponList write into one shared Bundle that
 * onActivityCreated reads back. Paging state in page, hasMore and totalCount is shared by the
 * scroll listeners, loadData and both reply handlers.
 */
package com.solsatec.androidclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.BidDetailActivity;
import com.solsatec.androidclient.adapter.RedJxqAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.listener.ResultListener;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.RedJxqModel;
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

public class RedJxqFragment extends BaseFragment {
	/**
	 * One bridge per coupon kind, each built in initViewState with its own reply handler, so each
	 * endpoint's reply fills its own list.
	 */
	private CallbackBridge redRequest;
	private CallbackBridge jxqRequest;
	private PullToRefreshListView refreshList;
	private View emptyView;
	private View footerView;
	private TextView footerText; // 加载文字
	private ProgressBar footerProgress;
	private RedJxqAdapter adapter;
	private int totalCount; // 总数据条数
	/**
	 * Replaced in onActivityCreated by the "type" argument.
	 */
	private String couponType = "red_type";
	private ListView listView;
	private final int pageSize = 10;
	private int page = 1;
	private boolean hasMore = false;
	/**
	 * Fetched coupons of each kind; a list is cleared when its reply arrives while page is 1, and
	 * later pages append.
	 */
	private ArrayList<RedJxqModel> redList = new ArrayList<RedJxqModel>();
	private ArrayList<RedJxqModel> jxqList = new ArrayList<RedJxqModel>();
	/**
	 * Lists stored under "red_key" and "jxq_key"; null until onActivityCreated reads them. When
	 * either is non-null, no request is sent, and they are handed back with the pick.
	 */
	private ArrayList<RedJxqModel> redKeys = null;
	private ArrayList<RedJxqModel> jxqKeys = null;
	/**
	 * Shared by setCouponType and setCouponList, so calls in either order add to the same
	 * arguments instead of replacing earlier ones.
	 */
	private Bundle args = new Bundle();

	public RedJxqFragment() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_red_jxq;
	}

	public void setCouponType(String type) {
		args.putString("type", type);
		setArguments(args);
	}

	/**
	 * onActivityCreated reads only the keys "red_key" and "jxq_key", so a list stored under any
	 * other key is ignored.
	 */
	public void setCouponList(String couponKey, ArrayList<RedJxqModel> list) {
		args.putParcelableArrayList(couponKey, list);
		setArguments(args);
	}
	@Override
	public void setArguments(Bundle arguments) {
		super.setArguments(arguments);
	}

	@Override
	public void initData() {
		refreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		emptyView = contentView.findViewById(R.id.emptyView);
		emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty_show, null);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.item_footer_view, null);
		footerText = (TextView) footerView.findViewById(R.id.less_tv);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);
	}

	@Override
	public void initEvents() {
		adapter = new RedJxqAdapter(getActivity());
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Going back to page 1 makes the next reply clear the current kind's list.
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

		listView = refreshList.getRefreshableView();
		listView.setEmptyView(emptyView);
		emptyView.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		// With supplied lists there is nothing to page, so the footer shows the end-of-list text
		// at once.
		if (redKeys != null || jxqKeys != null) {
			footerText.setText("没有更多了");
			footerProgress.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
		adapter.setListener(new ResultListener() {
			@Override
			public void onResult(String couponName, String couponType, String couponId) {
				Intent intent = new Intent(RedJxqFragment.this.getActivity(), BidDetailActivity.class);
				Bundle args = new Bundle();
				args.putString("couponName", couponName);
				args.putString("couponType", couponType);
				args.putString("couponId", couponId);
				// 有与所选券类型对应的列表时只传递该列表，否则传递所有非空列表
				if (("red_type").equals(couponType) && redKeys != null && redKeys.size() != 0) {
					args.putParcelableArrayList("red_key", redKeys);
				} else if (("jxq_type").equals(couponType) && jxqKeys != null && jxqKeys.size() != 0) {
					args.putParcelableArrayList("jxq_key", jxqKeys);
				} else {
					if (redKeys != null && redKeys.size() != 0) {
						args.putParcelableArrayList("red_key", redKeys);
					}
					if (jxqKeys != null && jxqKeys.size() != 0) {
						args.putParcelableArrayList("jxq_key", jxqKeys);
					}
				}
				intent.putExtras(args);
				// Hands the bundle to whichever activity started the host for a result, then
				// closes the host.
				RedJxqFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
				RedJxqFragment.this.getActivity().finish();
			}
		});
	}

	@Override
	public void initViewState() {
		// Red-coupon handler: reads "total" and "page", maps each "list" entry to a "red_type"
		// model whose value comes from "cotymoney", and shows redList.
		redRequest = new CallbackBridge(this.getActivity(), new ResponseCallback() {

			@Override
			public void onStringLoaded(String string) {

			}

			@Override
			public void onJsonLoaded(JSONObject json) {
				hideLoading();
				footerText.setText("正在加载中...");
				footerProgress.setVisibility(View.VISIBLE);
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					totalCount = json.optInt("total");
					int currentPage = json.optInt("page");
					// On a later page, if the rows shown already reach the total, the reply is
					// dropped without adding rows, advancing page or finishing the refresh.
					if (page != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
						footerText.setText("没有更多了");
						footerProgress.setVisibility(View.GONE);
						return;
					}
					JSONArray dataJson = json.optJSONArray("list");
					if (dataJson != null) {
						int jsonLength = dataJson.length();
						// Checked before page is advanced, so only a first-page reply replaces the
						// list.
						if (1 == page) {
							redList.clear();
						}
						page = currentPage + 1;
						hasMore = true;
						for (int i = 0; i < jsonLength; i++) {
							RedJxqModel model = new RedJxqModel();
							JSONObject jsonInfo = dataJson.optJSONObject(i);
							model.setCouponId(jsonInfo.optString("copid"));
							model.setValue(jsonInfo.optString("cotymoney"));
							model.setName(jsonInfo.optString("cotyname"));
							model.setEndTime(jsonInfo.optString("end_time"));
							model.setLowestAmount(jsonInfo.optInt("cotyuselowest"));
							model.setUseBorrowType(jsonInfo.optInt("cotyusebo_ybtype"));
							model.setType("red_type");
							model.setStatus(0);
							redList.add(model);
						}
						adapter.setItems(redList);
					} else {
						// A successful reply without a "list" array re-arms loading and drops the
						// footer but keeps the rows shown.
						hasMore = true;
						listView.removeFooterView(footerView);
					}
					Logger.log("applyListYYYY:",
							totalCount + "ff" + redList.size() + " ff" + page + "ffcur" + currentPage + "yy" + listView.getFooterViewsCount() + "yy");
					if (adapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					hasMore = true;
					listView.removeFooterView(footerView);
					showTipDialog(response.getMessage(), response.getCode());
				}
				// Runs after success and failure alike; a positive total reached by the rows shown
				// switches the footer to its end-of-list text.
				if (totalCount > 0 && totalCount <= adapter.getCount()) {
					footerText.setText("没有更多了");
					footerProgress.setVisibility(View.GONE);
				}
				Utils.finishRefreshDelayed(refreshList);

			}

			@Override
			public void onError(String error) {
				hideLoading();
				Utils.finishRefreshDelayed(refreshList);
				hasMore = true;
				listView.removeFooterView(footerView);
				showToast(error);
			}
		});

		// The "jxq_type" handler follows the same steps as the red one, except that the value
		// comes from "cotyrate" and each raw entry is logged.
		jxqRequest = new CallbackBridge(this.getActivity(), new ResponseCallback() {

			@Override
			public void onStringLoaded(String string) {

			}

			@Override
			public void onJsonLoaded(JSONObject json) {
				hideLoading();
				footerText.setText("正在加载中...");
				footerProgress.setVisibility(View.VISIBLE);
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					totalCount = json.optInt("total");
					int currentPage = json.optInt("page");
					if (page != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
						footerText.setText("没有更多了");
						footerProgress.setVisibility(View.GONE);
						return;
					}
					JSONArray dataJson = json.optJSONArray("list");
					if (dataJson != null) {
						int jsonLength = dataJson.length();
						if (1 == page) {
							// Only jxqList is cleared, so the red list fetched earlier stays as it
							// was.
							jxqList.clear();
						}
						page = currentPage + 1;
						hasMore = true;
						for (int i = 0; i < jsonLength; i++) {
							RedJxqModel model = new RedJxqModel();
							JSONObject jsonInfo = dataJson.optJSONObject(i);
							model.setCouponId(jsonInfo.optString("copid"));
							model.setValue(jsonInfo.optString("cotyrate"));
							model.setName(jsonInfo.optString("cotyname"));
							model.setEndTime(jsonInfo.optString("end_time"));
							model.setUseBorrowType(jsonInfo.optInt("cotyusebo_ybtype"));
							model.setLowestAmount(jsonInfo.optInt("cotyuselowest"));
							model.setType("jxq_type");
							model.setStatus(0);
							Logger.log("RedJxq:", jsonInfo.toString());
							jxqList.add(model);
						}
						adapter.setItems(jxqList);
					} else {
						hasMore = true;
						listView.removeFooterView(footerView);
					}
					Logger.log("applyListYYYY:",
							totalCount + "ff" + jxqList.size() + " ff" + page + "ffcur" + currentPage + "yy" + listView.getFooterViewsCount() + "yy");
					if (adapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				} else {
					// Like the red request, a failed reply drops the footer and shows the message.
					hasMore = true;
					listView.removeFooterView(footerView);
					showTipDialog(response.getMessage(), response.getCode());
				}
				if (totalCount > 0 && totalCount <= adapter.getCount()) {
					footerText.setText("没有更多了");
					footerProgress.setVisibility(View.GONE);
				}
				Utils.finishRefreshDelayed(refreshList);

			}

			@Override
			public void onError(String error) {
				hideLoading();
				Utils.finishRefreshDelayed(refreshList);
				hasMore = true;
				listView.removeFooterView(footerView);
				showToast(error);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on setCouponType or setCouponList having set arguments; a null Bundle would throw
		// on the next line.
		Bundle args = getArguments();
		couponType = args.getString("type");
		redKeys = args.getParcelableArrayList("red_key");
		jxqKeys = args.getParcelableArrayList("jxq_key");
		// A supplied list is shown only when it matches couponType; otherwise the adapter keeps
		// whatever it already holds.
		if (jxqKeys != null && ("jxq_type").equals(couponType)) {
			adapter.setItems(jxqKeys);
		}
		if (redKeys != null && ("red_type").equals(couponType)) {
			adapter.setItems(redKeys);
		}
		// Only when neither list was supplied does the server load begin; otherwise pulling is
		// switched off and the footer marks the end.
		if (redKeys == null && jxqKeys == null) {
			loadData(page);
		} else {
			refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
			footerText.setText("没有更多了");
			footerProgress.setVisibility(View.GONE);
		}
	}

	private void loadData(int pageNo) {
		// With supplied lists nothing is fetched, and any call just ends the refresh indicator.
		if (redKeys != null || jxqKeys != null) {
			refreshList.onRefreshComplete();
		} else {
			String solsatec58Id = PrefsManager.getInstance().getUser58SolsatecId();
			Map<String, String> params = ApiParams.getDefaultParams();
			params.put("user_id", solsatec58Id);
			params.put("page", pageNo + "");
			params.put("epage", pageSize + "");
			params.put("type", "keyong");
			// The endpoint is chosen by couponType, and any other type sends nothing. Later pages
			// go out only while the total exceeds the count, e.g. with pageSize 10, total 25 and
			// 20 rows, page 3 is fetched, and the 5 rows it returns bring the count to 25, which
			// ends paging.
			if ("red_type".equals(couponType) && ((pageNo == 1) || (totalCount > adapter.getCount()))) {
				redRequest.sendRequest(ApiParams.buildUrl("port/get_coupon_list.php"), Request.Method.POST, params);
				if (pageNo == 1) {
					showLoading();
				}
				// Restores the footer that error and empty replies remove, adding it only when the
				// list's footer count is exactly 1.
				if (listView.getFooterViewsCount() == 1) {
					listView.addFooterView(footerView);
				}
			} else if (("jxq_type").equals(couponType) && ((pageNo == 1) || (totalCount > adapter.getCount()))) {
				jxqRequest.sendRequest(ApiParams.buildUrl("port/get_myinterestcoupon_list.php"), Request.Method.POST, params);
				if (pageNo == 1) {
					showLoading();
				}
				if (listView.getFooterViewsCount() == 1) {
					listView.addFooterView(footerView);
				}
			}
		}

	}
}
