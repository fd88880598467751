/*
 * Shows one tab of the user's debt-transfer records; a "type" argument chooses which records:
 * "kezhuan", "zhuanrangzhong", "wancheng" or "chengjie". switchType stores the type in the
 * arguments. onActivityCreated reads it back, relabels three column headers and requests page 1,
 * and onJsonLoaded parses each reply into items with a branch per type. Pages of ten come from
 * POST requests to getmyDebtList, and the end-of-list listener fetches the next page, numbered
 * from the server's reported page plus one. Adapter callbacks open a transfer detail screen or a
 * cancel dialog; a confirmed cancel goes through a second bridge whose success broadcasts
 * "update", and each registered instance's receiver then reloads page 1 without the loading
 * indicator.
 */
package com.solsatec.androidclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.BidDetailActivity;
import com.solsatec.androidclient.activity.TransferDetailsActivity;
import com.solsatec.androidclient.adapter.DebtTransferAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.listener.DetailListener;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.DebtTransferItem;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 债权转让列表，按类型显示不同状态的债权
 */
public class DebtTransferFragment extends BaseFragment implements ResponseCallback {
    private PullToRefreshListView refreshList;
    /**
     * Null until registerUpdateReceiver runs; onDestroy checks this before unregistering.
     */
    private TransferUpdateReceiver updateReceiver;
    /**
     * Created in initEvents; registerUpdateListener, called from initViewState, needs it to exist.
     */
    DebtTransferAdapter adapter;
    /**
     * Bridge for list requests; its replies come to this fragment's own onJsonLoaded and onError.
     */
    private CallbackBridge requestTask;
    /**
     * Separate bridge for cancel requests, so their replies go to the anonymous callback in
     * initEvents and never through the list parser.
     */
    private CallbackBridge cancelTask;
    /**
     * Kept so showCancelDialog can tell whether a dialog is already open and so the buttons can
     * dismiss it.
     */
    private AlertDialog cancelDialog;

    /**
     * Column headers whose text onActivityCreated sets per type.
     */
    private TextView bidTimeText;
    private TextView expectText;
    private TextView operateText;
    /**
     * Default until onActivityCreated() replaces it with the "type" argument. It selects the request type, the
     * column headers and the parsing branch.
     */
    private String type = "kezhuan";
    /**
     * Rows from every page loaded so far; cleared only when a page-1 reply is parsed.
     */
    private ArrayList<DebtTransferItem> items = new ArrayList<DebtTransferItem>();

    private ListView listView;
    private View footerView;
    private View emptyView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Server total from the "total" field; 0 before the first successful reply, which keeps the
     * end-of-list checks false.
     */
    private int totalCount;
    private final int pageSize = 10;
    /**
     * Next page to request; reset to 1 on reloads and set from the reply's page number after each
     * parsed list.
     */
    private int page = 1;
    /**
     * Gate for the end-of-list trigger: re-armed by every reply or error, cleared when the trigger
     * fires.
     */
    private boolean canLoadMore = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_debt_transfer;
    }

    /**
     * 根据参数type的不同就代表着各种债权状态的不同
     *
     * @param type 债权状态
     */
    public void switchType(String type) {
        // Stores the type under key "type", the key onActivityCreated() reads from the arguments.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        setArguments(bundle);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
    }


    @Override
    public void initData() {
        refreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
        bidTimeText = (TextView) contentView.findViewById(R.id.bid_time);
        expectText = (TextView) contentView.findViewById(R.id.expect_come);
        operateText = (TextView) contentView.findViewById(R.id.operate);
        //提示信息
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty_show, null);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.item_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.less_tv);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);
    }

    @Override
    public void initEvents() {
        adapter = new DebtTransferAdapter(getActivity());
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置下拉
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                loadPage(page);
                // loadPage(1) has just shown the loading indicator; hiding it at once leaves the
                // pull header as the only indicator during a pull refresh.
                hideLoading();
            }
        });
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (canLoadMore) {
                    loadPage(page);
                    // Cleared even when loadPage sends nothing because all rows are held, so after
                    // the last page the trigger stays off until a reply re-arms it.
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
                Intent intent = new Intent();
                intent.setClass(getActivity(), BidDetailActivity.class);
                // Positions are shifted by one: adapter row i is at position i+1. Every type opens
                // the bid detail screen by the row's bid id.
                String bid_id = adapter.getItem(position - 1).getBidId();
                intent.putExtra("bid_id", bid_id);
                getActivity().startActivity(intent);
            }
        });
        listView = refreshList.getRefreshableView();
        // Starts hidden; onJsonLoaded shows it only when a successful reply leaves the adapter
        // empty.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        requestTask = new CallbackBridge(getActivity(), this);
        //撤销债转
        cancelTask = new CallbackBridge(getActivity(), new ResponseCallback() {
            @Override
            public void onStringLoaded(String resultStr) {

            }

            @Override
            public void onJsonLoaded(JSONObject json) {
                ApiResponse response = new ApiResponse(json);
                // Success broadcasts action "update" with extra "int" = 1, which each registered
                // TransferUpdateReceiver, this fragment's included, answers by silently reloading
                // page 1. The server's message and code are shown whether or not the cancel
                // succeeded.
                if (response.isSuccess()) {
                    //可转债权：撤销债转成功后需要刷新我的债转
                    Intent intent = new Intent();
                    intent.setAction("update");
                    intent.putExtra("int", 1);
                    getActivity().sendBroadcast(intent);
                }
                showTipDialog(response.getMessage(), response.getCode());
            }

            @Override
            public void onError(String err) {
                // A failed cancel only shows the error; the list is left unchanged.
                showToast(err);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must already be set, normally by switchType, and the header views bound by
        // initData. A missing or unrecognised type matches none of the branches below, so the
        // layout's header text stays and onJsonLoaded adds no rows.
        type = getArguments().getString("type");
        //每个状态对应的界面布局
        if ("kezhuan".equals(type)) {
            bidTimeText.setText("投标时间");
            expectText.setText("预期收益");
            operateText.setText("操作");
        } else if ("zhuanrangzhong".equals(type)) {
            bidTimeText.setText("已转金额");
            expectText.setText("原利息收益");
            operateText.setText("操作");
        } else if ("wancheng".equals(type)) {
            bidTimeText.setText("转让金额");
            expectText.setText("原利息收益");
            operateText.setText("状态");
        } else if ("chengjie".equals(type)) {
            bidTimeText.setText("承接金额");
            expectText.setText("预期收益");
            operateText.setText("状态");
        }
        // page is 1 unless an earlier reply has advanced it.
        loadPage(page);
    }

    /**
     * 加载不同状态的债权列表加载页面
     *
     * @param pageInt
     */
    private void loadPage(int pageInt) {
        //包含接口中需要用到的参数
        String userId = PrefsManager.getInstance().getUserId();
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", userId);
        params.put("type", type);
        params.put("page", "" + pageInt);
        params.put("epage", "" + pageSize);
        // Page 1 is always requested; later pages only while the server total exceeds the rows
        // held. Example: total 25 with 20 rows requests the next page; with 25 rows nothing is
        // sent.
        if (pageInt == 1 || totalCount > adapter.getCount()) {
            requestTask.sendRequest(ApiParams.buildUrl("port/getmyDebtList.php"), Request.Method.POST, params);
            // Only first-page loads show the loading indicator; later pages rely on the footer
            // spinner.
            if (pageInt == 1) {
                showLoading();
            }
            // Adds the footer back when the list reports exactly one footer view; failure paths
            // remove it.
            if (listView.getFooterViewsCount() == 1) {
                listView.addFooterView(footerView);
            }
        }
    }

    /**
     * 静默加载，用于撤销债转后的局部刷新
     *
     * @param pageInt
     */
    private void loadPageSilently(int pageInt) {
        String userId = PrefsManager.getInstance().getUserId();
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", userId);
        params.put("type", type);
        params.put("page", "" + pageInt);
        params.put("epage", "" + pageSize);
        // Differs from loadPage only in skipping showLoading and the footer re-add.
        if (pageInt == 1 || totalCount > adapter.getCount()) {
            requestTask.sendRequest(ApiParams.buildUrl("port/getmyDebtList.php"), Request.Method.POST, params);
        }
    }

    @Override
    public void initViewState() {
        registerUpdateListener();
        registerUpdateReceiver();
    }


    @Override
    public void onStringLoaded(String resultStr) {

    }

    @Override
    public void onJsonLoaded(JSONObject json) {
        // Hidden first, so each reply, success or failure, removes the indicator shown by
        // loadPage.
        hideLoading();
        footerText.setText("正在加载中...");
        footerProgress.setVisibility(View.VISIBLE);
        ApiResponse response = new ApiResponse(json);
        if (response.isSuccess()) {
            // This endpoint reports its total as "total" and echoes the page it served as "page".
            totalCount = json.optInt("total");
            int nowPage = json.optInt("page");
            // A later-page reply arriving when all rows are held is not parsed: the footer reads
            // "No more" and the method returns here.
            if (page != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
                footerText.setText("没有更多了");
                footerProgress.setVisibility(View.GONE);
                return;
            }
            JSONArray jsonArray = json.optJSONArray("list");
            if (jsonArray != null) {
                int llen = jsonArray.length();
                // Checked before page is updated below, so a reply while page is 1 replaces the
                // rows and later ones append.
                if (1 == page) {
                    items.clear();
                }
                // The next page follows the server's number, not the local counter: a reply saying
                // page 2 sets page to 3. A missing "page" reads as 0 and sets page to 1.
                nowPage++;
                page = nowPage;
                canLoadMore = true;
                // Each type's rows use different keys, so each branch maps its own fields and tags
                // the item with its type; an unrecognised type adds nothing.
                if ("kezhuan".equals(type)) {//可转债权
                    for (int i = 0; i < llen; i++) {
                        DebtTransferItem debtTransferItem = new DebtTransferItem();
                        JSONObject itemJson = jsonArray.optJSONObject(i);
                        debtTransferItem.setId(itemJson.optString("id"));
                        debtTransferItem.setBorrowId(itemJson.optString("borrow_id"));
                        debtTransferItem.setBorrowName(itemJson.optString("borrow_name"));
                        debtTransferItem.setMoney(itemJson.optString("money"));
                        debtTransferItem.setCapital(itemJson.optString("capital"));
                        debtTransferItem.setAddTime(itemJson.optString("addtime"));
                        debtTransferItem.setInterest(itemJson.optString("interest"));
                        debtTransferItem.setScale(itemJson.optString("scale"));
                        debtTransferItem.setPwdStatus(itemJson.optString("pwdstatus"));
                        debtTransferItem.setType("kezhuan");
                        items.add(debtTransferItem);
                    }
                } else if ("zhuanrangzhong".equals(type)) {//转让中的债权
                    for (int i = 0; i < llen; i++) {
                        DebtTransferItem debtTransferItem = new DebtTransferItem();
                        JSONObject itemJson = jsonArray.optJSONObject(i);
                        debtTransferItem.setId(itemJson.optString("id"));
                        debtTransferItem.setBorrowId(itemJson.optString("borrow_id"));
                        debtTransferItem.setBorrowName(itemJson.optString("borrow_name"));
                        debtTransferItem.setCapital(itemJson.optString("capital"));
                        debtTransferItem.setCapitalYes(itemJson.optString("capital_yes"));
                        // In this tab the interest value comes from "collection_interest".
                        debtTransferItem.setInterest(itemJson.optString("collection_interest"));
                        debtTransferItem.setScale(itemJson.optString("scale"));
                        debtTransferItem.setType("zhuanrangzhong");
                        items.add(debtTransferItem);
                    }
                } else if ("wancheng".equals(type)) {//完成转让的债权
                    for (int i = 0; i < llen; i++) {
                        DebtTransferItem debtTransferItem = new DebtTransferItem();
                        JSONObject itemJson = jsonArray.optJSONObject(i);
                        debtTransferItem.setId(itemJson.optString("id"));
                        debtTransferItem.setBorrowId(itemJson.optString("borrow_id"));
                        debtTransferItem.setBorrowName(itemJson.optString("borrow_name"));
                        // Completed transfers store the "price" value in the capital field.
                        debtTransferItem.setCapital(itemJson.optString("price"));
                        debtTransferItem.setPriceDiscount(itemJson.optString("price_discount"));
                        debtTransferItem.setInterest(itemJson.optString("interest"));
                        debtTransferItem.setStatus(itemJson.optString("status"));
                        debtTransferItem.setScale(itemJson.optString("scale"));
                        debtTransferItem.setType("wancheng");
                        items.add(debtTransferItem);
                    }
                } else if ("chengjie".equals(type)) {//已承接的债权
                    for (int i = 0; i < llen; i++) {
                        DebtTransferItem debtTransferItem = new DebtTransferItem();
                        JSONObject itemJson = jsonArray.optJSONObject(i);
                        // Rows of this type set no id.
                        debtTransferItem.setBorrowId(itemJson.optString("borrow_id"));
                        debtTransferItem.setBorrowName(itemJson.optString("borrow_name"));
                        debtTransferItem.setCapital(itemJson.optString("capital"));
                        debtTransferItem.setPriceDiscount(itemJson.optString("price_discount"));
                        debtTransferItem.setInterest(itemJson.optString("interest"));
                        debtTransferItem.setStatus(itemJson.optString("status"));
                        debtTransferItem.setScale(itemJson.optString("scale"));
                        debtTransferItem.setType("chengjie");
                        items.add(debtTransferItem);
                    }
                }
                // Hands the same accumulated list to the adapter after every page.
                adapter.setItems(items);
            } else {
                // No "list" array: rows are kept, the footer is removed and the end trigger
                // re-armed.
                canLoadMore = true;
                listView.removeFooterView(footerView);
            }
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // Failure: only the kezhuan tab shows the server's message; every tab removes the
            // footer and re-arms the end trigger, and the empty view is left as it was.
            if ("kezhuan".equals(type)) {
                showTipDialog(response.getMessage(), response.getCode());
            }
            canLoadMore = true;
            listView.removeFooterView(footerView);
        }
        // Example: total 25 with 25 rows held switches the footer to "No more" and hides its
        // spinner.
        if (totalCount > 0 && totalCount <= adapter.getCount()) {
            footerText.setText("没有更多了");
            footerProgress.setVisibility(View.GONE);
        }
        // Reached on every path except the early return above.
        Utils.finishRefreshDelayed(refreshList);
    }

    @Override
    public void onError(String err) {
        // Request failure: hides the indicator, ends the pull animation, re-arms the end trigger
        // and removes the footer; rows and the empty view stay as they were.
        hideLoading();
        Utils.finishRefreshDelayed(refreshList);
        canLoadMore = true;
        listView.removeFooterView(footerView);
        showToast(err);
    }

    /**
     * 撤销债转提示信息
     */
    private void showCancelDialog(final String debtId, String amount) {
        // Builds a dialog only when none exists or the last one is closed, so taps while it is
        // open add no second dialog.
        if (cancelDialog == null || !cancelDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_prompt, null);
            TextView prom_msg = (TextView) layout.findViewById(R.id.prom_msg);
            // The amount already transferred is shown in orange inside the question asking to
            // cancel the rest of the transfer.
            prom_msg.setText(Html.fromHtml("您的债权已转让<font color='#ff6600'>" + amount + "元</font>，确定撤销您的剩余债转？"));
            TextView comfirm = (TextView) layout.findViewById(R.id.comfirm);
            comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancelDialog is assigned before show(), so it is set by the time either
                    // button is clicked.
                    cancelDebt(debtId);
                    cancelDialog.dismiss();
                }
            });
            TextView deny = (TextView) layout.findViewById(R.id.deny);
            deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
            builder.setView(layout);
            cancelDialog = builder.create();
            cancelDialog.show();
        }
    }

    /**
     * 撤销债转
     *
     * @param debtId
     */
    private void cancelDebt(String debtId) {
        String userId = PrefsManager.getInstance().getUserId();
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", userId);
        params.put("id", debtId);
        // With a null id nothing is sent, so no reply, dialog or toast follows.
        if (debtId != null)
            cancelTask.sendRequest(ApiParams.buildUrl("port/debt_cancel.php"), Request.Method.POST, params);
    }

    /**
     * Passes the adapter's capital, borrow name, bid id and password flag to
     * TransferDetailsActivity.
     */
    private void openDetail(String transferCapital, String transferBorrowName, String bidId, String isPwd) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), TransferDetailsActivity.class);
        intent.putExtra("t_borrow_name", transferBorrowName);
        intent.putExtra("t_capital", transferCapital);
        intent.putExtra("t_bidId", bidId);
        intent.putExtra("is_pwd", isPwd);
        getActivity().startActivity(intent);

    }


    /**
     * 注册撤销债转检听事件
     */
    private void registerUpdateListener() {
        // Needs the adapter created in initEvents; notice callbacks open the cancel dialog and
        // detail callbacks open the transfer detail screen.
        adapter.setListener(new DetailListener() {
            @Override
            public void onNotice(String debtId, String amount) {
                showCancelDialog(debtId, amount);
            }

            @Override
            public void onDetail(String transferCapital, String transferBorrowName, String bidId, String isPwd) {
                openDetail(transferCapital, transferBorrowName, bidId, isPwd);
            }
        });
    }


    /**
     * 注册广播接收器
     */
    private void registerUpdateReceiver() {
        updateReceiver = new TransferUpdateReceiver();
        IntentFilter updateFilter = new IntentFilter();
        // The same action the cancel callback broadcasts, so a successful cancel reloads each
        // registered instance.
        updateFilter.addAction("update");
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
     * Reloads page 1 silently when an "update" broadcast carries extra "int" equal to 1; any other
     * or missing value (read as 0) is ignored.
     */
    class TransferUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int update = intent.getIntExtra("int", 0);
            if (update == 1) {
                page = 1;
                loadPageSilently(page);
            }
        }
    }
}
