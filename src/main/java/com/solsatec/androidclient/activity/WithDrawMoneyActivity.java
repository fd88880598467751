/*
 * Shows a paged list of the user's cash records, either withdrawal applications ("apply") or
 * recharges ("charge"), chosen by the "type_record" extra. initData finds the views, initEvents
 * sets up the list, listeners and two request bridges, and initViewState loads page 1; the order
 * matters because the bridges and adapter must exist before loadPage runs. loadPage posts the user
 * id, page and page size, and the matching callback parses "list", replaces or appends items,
 * advances currentPage and updates the footer and empty view. Pull-to-refresh restarts at page 1,
 * and reaching the last item fetches the next page when hasMore allows.
 */
package com.solsatec.androidclient.activity;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.ChargeCashAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.ChargeCashItem;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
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

public class WithDrawMoneyActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private View emptyView;

    private ListView listView;
    private ChargeCashAdapter adapter;

    /**
     * Only the list that matches recordType is created; the other stays null.
     */
    private ArrayList<ChargeCashItem> applyList;
    private ArrayList<ChargeCashItem> chargeList;

    /**
     * Bridge for the withdrawal list, whose callback fills applyList; chargeRequest does the same
     * for chargeList.
     */
    private CallbackBridge applyRequest;
    private CallbackBridge chargeRequest;

    /**
     * Any value other than "apply" or "charge" creates neither list, and loadPage then sends
     * nothing.
     */
    private String recordType;

    private View footerView;
    private TextView footerTextView;
    private ProgressBar footerProgress;

    /**
     * Taken from "total" in each successful response; loadPage and the callbacks compare it with
     * the adapter count to tell whether more pages exist.
     */
    private int totalCount; // 记录总数
    private final int pageSize = 10; // 每页10个
    /**
     * The next page to request: reset to 1 on refresh, then set to the server's page plus one
     * after each page arrives.
     */
    private int currentPage = 1;
    private TextView titleView;
    /** 是否加载结束*/
    private boolean hasMore = false;


    @Override
    public int getLayoutId() {
        return R.layout.activity_withdraw_record;
    }

    @Override
    public void initData() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        // Inflated without a parent; both views are attached to the list in initEvents.
        emptyView = getLayoutInflater().inflate(R.layout.item_empty_show, null);
        footerView = getLayoutInflater().inflate(R.layout.item_footer_view, null);
        footerTextView = (TextView) footerView.findViewById(R.id.less_tv);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);

        titleView = (TextView)findViewById(R.id.title_name);
        recordType = getIntent().getStringExtra("type_record");
    }

    @Override
    public void initEvents() {
        // recordType picks the title and which list is created.
        if("apply".equals(recordType)){
            titleView.setText(getString(R.string.apply_cash));
            applyList = new ArrayList<>();
        }else if("charge".equals(recordType)){
            titleView.setText(getString(R.string.charge_cash));
            chargeList = new ArrayList<>();
        }
        adapter = new ChargeCashAdapter(this);
        // A pull stamps the header with the current date and time, then reloads from page 1.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(WithDrawMoneyActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                currentPage = 1;
                loadPage(currentPage);
                // Page 1 calls showLoading inside loadPage, and this hides it at once, so a pull
                // shows only the pull header.
                hideLoading();
            }
        });

        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // hasMore is cleared right after the request is sent, so repeated last-item events
                // do not send duplicates before a callback sets it true again.
                if(hasMore){
                    loadPage(currentPage);
                    hasMore = false;
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        // Registered as the list's empty view but kept hidden until a response reports zero items,
        // so it does not flash before the first load.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        // Only pulling from the top is enabled; further pages come from the last-item listener.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        applyRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {
            }

            @Override
            public void onJsonLoaded(JSONObject data) {
                // Each response first puts the footer back into its loading state.
                hideLoading();
                footerTextView.setText("正在加载中...");
                footerProgress.setVisibility(View.VISIBLE);
                ApiResponse apiResponse = new ApiResponse(data);
                if (apiResponse.isSuccess()) {
                    // Example: with total 23 and 23 items shown, a later response for page 4 stops
                    // here, leaving the list untouched and the refresh animation running.
                    totalCount = data.optInt("total");
                    int curPage = data.optInt("page");
                    // 已加载全部记录时不再追加
                    if (currentPage != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
                        footerTextView.setText("没有更多了");
                        footerProgress.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray array = data.optJSONArray("list");
                    if (array != null) {
                        int length = array.length();
                        // Page 1 replaces the list (first load or refresh); later pages append to
                        // it.
                        if (1 == currentPage) {
                            applyList.clear();
                        }
                        // If the server reports page 2, the next request asks for page 3.
                        currentPage = curPage + 1;
                        hasMore = true;
                        for (int i = 0; i < length; i++) {
                            ChargeCashItem item = new ChargeCashItem();
                            JSONObject json = array.optJSONObject(i);
                            // Withdrawals take their amount from "credited"; recharges take it
                            // from "money".
                            item.setType("apply");
                            item.setTime(json.optString("addtime"));
                            item.setAmount(json.optString("credited"));
                            item.setStatus(json.optString("status"));
                            applyList.add(item);
                        }
                        // The adapter is given the whole accumulated list each time.
                        adapter.setItems(applyList);
                    } else {
                        // A success without "list" drops the footer; hasMore stays true so the
                        // next last-item event tries again.
                        hasMore = true;
                        listView.removeFooterView(footerView);
                    }
                    Logger.debug("applyListYYYY:", totalCount+"ff"+applyList.size()+" ff"+currentPage+"ff");
                    if(adapter.getCount() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A server-side failure shows the message and code in a dialog and drops the
                    // footer.
                    hasMore = true;
                    showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
                    listView.removeFooterView(footerView);
                }
                // Once every record is shown, for example total 7 after a single page of 7, the
                // footer reads "no more" and its spinner hides.
                if ((totalCount > 0 && totalCount <= adapter.getCount())) {
                    footerTextView.setText("没有更多了");
                    footerProgress.setVisibility(View.GONE);
                }
                // The refresh animation ends on every path except the early return above.
                Utils.finishRefreshDelayed(refreshListView);
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                Utils.finishRefreshDelayed(refreshListView);
                hasMore = true;
                listView.removeFooterView(footerView);
                showToast(msg);
            }
        });

        // Mirrors applyRequest for recharges, using type "charge" and the "money" field and
        // filling chargeList.
        chargeRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {

            }

            @Override
            public void onJsonLoaded(JSONObject data) {
                hideLoading();
                footerTextView.setText("正在加载中...");
                footerProgress.setVisibility(View.VISIBLE);
                ApiResponse apiResponse = new ApiResponse(data);
                if (apiResponse.isSuccess()) {
                    totalCount = data.optInt("total");
                    int curPage = data.optInt("page");
                    JSONArray array = data.optJSONArray("list");
                    // 已加载全部记录时不再追加
                    if (currentPage != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
                        footerTextView.setText("没有更多了");
                        footerProgress.setVisibility(View.GONE);
                        return;
                    }
                    if (array != null) {
                        if (1 == currentPage) {
                            chargeList.clear();
                        }
                        currentPage = curPage + 1;
                        hasMore = true;
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            ChargeCashItem item = new ChargeCashItem();
                            JSONObject json = array.optJSONObject(i);
                            item.setType("charge");
                            item.setAmount(json.optString("money"));
                            item.setTime(json.optString("addtime"));
                            item.setStatus(json.optString("status"));
                            chargeList.add(item);
                        }
                        adapter.setItems(chargeList);
                    } else {
                        hasMore = true;
                        listView.removeFooterView(footerView);
                    }
                    Logger.debug("applyListYYYY:",totalCount+"ff"+chargeList.size()+" ff"+currentPage+"ffcur"+curPage+"yy"+listView.getFooterViewsCount());
                    if(adapter.getCount() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                }else{
                    hasMore = true;
                    showTipDialog(apiResponse.getMessage(),apiResponse.getCode());
                    listView.removeFooterView(footerView);
                }
                if ((totalCount > 0 && totalCount <= adapter.getCount())) {
                    footerTextView.setText("没有更多了");
                    footerProgress.setVisibility(View.GONE);
                }
                Utils.finishRefreshDelayed(refreshListView);
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                Utils.finishRefreshDelayed(refreshListView);
                hasMore = true;
                listView.removeFooterView(footerView);
                showToast(msg);
            }
        });
    }

    @Override
    public void initViewState() {
        loadPage(currentPage);
    }

    /**
     * Sends a request only for page 1 or while total exceeds the items shown. With total 23 and 20
     * items, page 3 is sent; with 20 of 20, nothing is sent. Before the first response the total
     * is 0, so only page 1 passes.
     */
    private void loadPage(int page) {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUserId());
        params.put("page", page + "");
        params.put("epage", "" + pageSize);
        if ("apply".equals(recordType)) {
            if(page == 1 || totalCount > adapter.getCount()){
                applyRequest.sendRequest(ApiParams.buildUrl("port/get_applycash_list.php"), Request.Method.POST, params);
                // Only the first page shows the full loading indicator.
                if(page == 1){
                    showLoading();
                }
                // Adds footerView back when the list holds exactly one footer; the callbacks
                // remove it on errors and empty lists, and this restores it for the next load.
                if(listView.getFooterViewsCount() == 1){
                    listView.addFooterView(footerView);
                }
            }
        } else if ("charge".equals(recordType)) {
            if(page == 1 || totalCount > adapter.getCount()){
                chargeRequest.sendRequest(ApiParams.buildUrl("port/get_charge_list.php"), Request.Method.POST, params);
                if(page == 1){
                    showLoading();
                }
                if(listView.getFooterViewsCount() == 1){
                    listView.addFooterView(footerView);
                }
            }
        }
    }
}
