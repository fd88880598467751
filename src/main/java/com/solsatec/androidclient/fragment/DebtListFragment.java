/*
 * Shows a paged, pull-to-refresh list of debts, fetched ten at a time from the getDebtList
 * endpoint. initData inflates the empty-state and footer views. initEvents wires the listeners,
 * adapter and list, and must run after initData because it uses those views. initViewState then
 * loads page 1 and starts listening for update broadcasts. Each reload path (pull, tapping the
 * empty view, a broadcast) resets page to 1 and calls loadDebtPage; onJsonLoaded adds parsed rows
 * to items and advances page, and it and onError re-enable canLoadMore so reaching the list end
 * can fetch the next page.
 */
package com.solsatec.androidclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.DebtDetailActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.adapter.DebtListAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.DebtItem;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Debt list fragment.
 */
public class DebtListFragment extends BaseFragment implements ResponseCallback {

    private PullToRefreshListView refreshList;
    /**
     * Null until registerUpdateReceiver runs.
     */
    private DebtUpdateReceiver updateReceiver;
    private DebtListAdapter adapter;
    /**
     * Rows from every page loaded so far; cleared only when a page-1 reply is parsed, so a reload
     * keeps the old rows on screen until new data replaces them.
     */
    private ArrayList<DebtItem> items = new ArrayList<DebtItem>();
    /**
     * Bridge whose replies come back to this fragment's onJsonLoaded and onError.
     */
    private CallbackBridge requestTask;
    /**
     * Becomes the list's empty view; tapping it reloads page 1.
     */
    private View networkErrorView;
    private View explainView;
    private ImageView networkImage;


    private ListView listView;
    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Total from the "sum" field of the last successful reply; stays 0 until then, which keeps the
     * end-of-list checks false.
     */
    private int totalCount;
    private final int pageSize = 10;
    /**
     * Next page to request; set to 1 on every reload and incremented after each reply whose "list"
     * array is parsed.
     */
    private int page = 1;
    /**
     * Gate for the end-of-list trigger: set true when a reply or error arrives and false once the
     * trigger fires, so one scroll to the bottom sends at most one request before the reply.
     */
    private boolean canLoadMore = false;

    @Override
    public int getLayoutId() {
        return R.layout.layout_of_debtfragment;
    }

    @Override
    public void initData() {
        refreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
        networkErrorView = getActivity().getLayoutInflater().inflate(R.layout.network_unusual_layout, null);
        networkImage = (ImageView) networkErrorView.findViewById(R.id.image_network);
        explainView = networkErrorView.findViewById(R.id.explain_net);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.item_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.less_tv);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);

    }

    @Override
    public void initEvents() {
        adapter = new DebtListAdapter(getActivity());
        networkImage.setImageDrawable(getResources().getDrawable(R.drawable.network_unusual_two));
        explainView.setVisibility(View.GONE);
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the first page, as a pull refresh does.
                page = 1;
                loadDebtPage(page);
            }
        });
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time before reloading.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                loadDebtPage(page);
            }
        });
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadMore) {
                    loadDebtPage(page);
                    // Cleared even when loadDebtPage sends nothing because all rows are held, so
                    // after the last page the trigger stays off until a reload's reply re-arms it.
                    canLoadMore = false;
                }
            }
        });
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row after the items has no item to open.
                if (position > adapter.getCount()) {
                    return;
                }
                // Users who are not logged in get the login screen instead of the detail screen.
                if (!MyApplication.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DebtDetailActivity.class);
                    // Item positions are shifted by one, so adapter row i sits at list position
                    // i+1.
                    String debt_id = adapter.getItem(position - 1).getId();
                    intent.putExtra("is_ch", adapter.getItem(position - 1).isCh());
                    intent.putExtra("debt_id", debt_id);
                    getActivity().startActivity(intent);
                }
            }
        });
        listView = refreshList.getRefreshableView();
        // The error view is the list's empty view but starts hidden; the reply handlers show it
        // only when the adapter is empty.
        listView.setEmptyView(networkErrorView);
        networkErrorView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // Pull-down is the only pull mode; later pages come from the last-item listener.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        requestTask = new CallbackBridge(getActivity(), this);
    }

    @Override
    public void initViewState() {
        page = 1;
        loadDebtPage(page);
        registerUpdateReceiver();
    }

    private void loadDebtPage(int page) {
        Map<String, String> map = ApiParams.getDefaultParams();
        map.put("page", "" + page);
        map.put("epage", "" + pageSize);
        // Page 1 is always requested; later pages only while the server total exceeds the rows
        // held. Example: sum 25 with 20 rows loaded requests page 3; with 25 rows nothing is sent.
        if (page == 1 || totalCount > adapter.getCount()) {
            requestTask.sendRequest(ApiParams.buildUrl("port/getDebtList.php"), Request.Method.GET, map);
            // Adds the footer back when the list reports exactly one footer view; the failure
            // paths below remove it.
            if (listView.getFooterViewsCount() == 1) {
                listView.addFooterView(footerView);
            }
        }
    }

    @Override
    public void onStringLoaded(String resultStr) {

    }

    @Override
    public void onJsonLoaded(JSONObject json) {
        // Resets the footer to "Loading..." with its spinner; the end-of-list checks may replace
        // this.
        footerText.setText("正在加载中...");
        footerProgress.setVisibility(View.VISIBLE);
        ApiResponse response = new ApiResponse(json);
        if (response.isSuccess()) {
            totalCount = json.optInt("sum");
            // A later-page reply arriving when all rows are already held is not parsed: the footer
            // reads "No more" and the method returns here.
            if (page != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
                footerText.setText("没有更多了");
                footerProgress.setVisibility(View.GONE);
                return;
            }
            JSONArray jsonArray = json.optJSONArray("list");
            if (jsonArray != null) {
                int llen = jsonArray.length();
                // Clearing before the loop makes a page-1 reply replace the rows, while later
                // pages append.
                if (1 == page) {
                    items.clear();
                }
                // Advances even when the array is empty.
                page++;
                canLoadMore = true;
                for (int i = 0; i < llen; i++) {
                    DebtItem debtItem = new DebtItem();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    debtItem.setId(jsonObject.optString("id"));
                    debtItem.setUserId(jsonObject.optString("user_id"));
                    debtItem.setBorrowId(jsonObject.optString("borrow_id"));
                    debtItem.setTouser(jsonObject.optString("touser"));
                    debtItem.setMoney(jsonObject.optString("money"));
                    debtItem.setDiscount(jsonObject.optString("discount"));
                    debtItem.setInterest(jsonObject.optString("interest"));
                    debtItem.setHadInterest(jsonObject.optString("hadinterest"));
                    debtItem.setToMoney(jsonObject.optString("tomoney"));
                    debtItem.setStatus(jsonObject.optString("status"));
                    debtItem.setAddTime(jsonObject.optString("addtime"));
                    debtItem.setAddIp(jsonObject.optString("addip"));
                    debtItem.setBorrowName(jsonObject.optString("borrowname"));
                    debtItem.setBorrowApr(jsonObject.optString("borrowapr"));
                    debtItem.setEndTime(jsonObject.optString("end_time"));
                    debtItem.setScales(jsonObject.optString("scales"));
                    debtItem.setIsFast(jsonObject.optString("is_fast"));
                    debtItem.setIsDxb(jsonObject.optString("is_dxb"));
                    debtItem.setNewerbo(jsonObject.optString("newerbo"));
                    debtItem.setManuallybo(jsonObject.optString("manuallybo"));
                    debtItem.setAddInterestStatus(jsonObject.optString("add_interest_status"));
                    debtItem.setAddInterest(jsonObject.optString("add_interest"));
                    debtItem.setIsCh(jsonObject.optString("is_chesh"));
                    debtItem.setDebtBuyPassStatus(jsonObject.optString("debtbuypassstatus"));
                    items.add(debtItem);
                }
                // Hands the same accumulated list to the adapter after every page.
                adapter.setItems(items);
            } else {
                // No "list" array: rows are kept, the footer is removed and the end trigger
                // re-armed.
                canLoadMore = true;
                listView.removeFooterView(footerView);
            }
            //如果没有数据，显示“服务端数据更新中”的提示语句
            if (adapter.getCount() == 0) {
                // The toast reads that server data is being updated.
                Utils.showToast(getActivity(), "服务端数据更新中...", Toast.LENGTH_SHORT);
                networkErrorView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.GONE);
            }
        } else {
            // Server-reported failure: footer and empty-view handling as for a missing list, with
            // a maintenance toast when empty, then the server's message and code go to
            // showTipDialog.
            canLoadMore = true;
            listView.removeFooterView(footerView);
            if (adapter.getCount() == 0) {
                Utils.showToast(getActivity(), "服务端数据维护中...", Toast.LENGTH_SHORT);
                networkErrorView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.GONE);
            }
            showTipDialog(response.getMessage(), response.getCode());
        }
        // Example: sum 25 after pages 1 to 3 leaves 25 rows held, so the footer switches to "No
        // more" and its spinner hides.
        if (totalCount > 0 && totalCount <= adapter.getCount()) {
            footerText.setText("没有更多了");
            footerProgress.setVisibility(View.GONE);
        }
        // Reached on every path except the early return above.
        Utils.finishRefreshDelayed(refreshList);
    }

    @Override
    public void onError(String err) {
        // Request failure: rows stay shown, the end trigger is re-armed and the footer removed;
        // the error view appears only if nothing is loaded.
        Utils.finishRefreshDelayed(refreshList);
        canLoadMore = true;
        listView.removeFooterView(footerView);
        if (adapter.getCount() == 0) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
        showToast(err);
    }

    /**
     * 注册广播接收器
     */
    private void registerUpdateReceiver() {
        updateReceiver = new DebtUpdateReceiver();
        IntentFilter updateFilter = new IntentFilter();
        // Only broadcasts with action "updateDebt" reach DebtUpdateReceiver.
        updateFilter.addAction("updateDebt");
        // Unregistered in onDestroy(). The null check there skips unregistering when this method never
        // ran.
        getActivity().registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Reloads from page 1 when an "updateDebt" broadcast carries updateDebtData equal to 1; any
     * other or missing value (read as 0) is ignored.
     */
    class DebtUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int update = intent.getIntExtra("updateDebtData", 0);
            if (update == 1) {
                page = 1;
                loadDebtPage(page);
            }
        }
    }
}
