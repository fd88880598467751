/*
 * Shows one category of account fund records as a paged, pull-to-refresh list loaded from the
 * account-list endpoint. The category comes from the fragment arguments set by setType.
 * initViewState reads it and loads the first page. loadPage posts the request through the
 * CallbackBridge, whose onJsonLoaded callback parses the records into accounts, advances page and
 * sets hasMore. Scrolling to the last row then asks for the next page. The fields page, total and
 * hasMore, together with the adapter's row count, decide whether another request is sent and when
 * the footer reads as finished.
 */
package com.solsatec.androidclient.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.FundsDetailAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.AccountItem;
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

/**
 * description: 账户资金明细列表，按 type 分页加载
 */
public class AccountListFragment extends BaseFragment {

    /**
     * Filled from the arguments in initViewState. An empty value also enables the loading
     * indicator and the error tip dialog.
     */
    private String type = "";
    private PullToRefreshListView refreshList;
    private CallbackBridge apiClient;
    /**
     * Holds every record loaded so far. It is cleared only when a response arrives while page is
     * 1, so later pages append.
     */
    private ArrayList<AccountItem> accounts = new ArrayList<>();
    private final int pageSize = 10; // 每页显示数
    /**
     * Next page to request. It is reset to 1 on pull-to-refresh and set to the returned page plus
     * one after each successful list.
     */
    private int page = 1;
    /**
     * Record count reported by the server, compared with the adapter's row count to stop paging.
     */
    private int total;
    /**
     * Gate for the last-item listener. Responses set it and firing a next-page request clears it,
     * so repeated scroll-end callbacks send at most one request per response.
     */
    private boolean hasMore = false;
    private ListView listView;
    FundsDetailAdapter adapter;
    private View footerView;
    private TextView footerText;
    private ProgressBar loadProgress;
    private View emptyView;


    /**
     * Puts the type in a new arguments bundle, replacing any earlier one. It must run before the
     * fragment is shown, because initViewState reads the value from the arguments.
     */
    public void setType(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        setArguments(bundle);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_funds_detail;
    }

    @Override
    public void initData() {
        refreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty_show, null);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.item_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.less_tv);
        loadProgress = (ProgressBar)footerView.findViewById(R.id.progress_show);
    }

    @Override
    public void initEvents() {
        adapter = new FundsDetailAdapter(getActivity());
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL
                );
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh restarts from page 1, and its response then clears the old records
                // before adding new ones.
                page = 1;
                loadPage(page);
                hideLoading();
            }
        });

        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Clearing the flag right after the call blocks duplicate requests while this one
                // is outstanding.
                if (hasMore) {
                    loadPage(page);
                    hasMore = false;
                }
            }
        });

        listView = refreshList.getRefreshableView();
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        listView.addFooterView(footerView);


        listView.setAdapter(adapter);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        apiClient = new CallbackBridge(getActivity(), new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {

            }

            @Override
            public void onJsonLoaded(JSONObject jo) {
                hideLoading();
                footerText.setText("正在加载中...");
                loadProgress.setVisibility(View.VISIBLE);
                ApiResponse apiResponse = new ApiResponse(jo);

                if(apiResponse.isSuccess()) {
                    total = jo.optInt("total");
                    int cur_page = jo.optInt("page");

                    // For a later page whose records are all already shown, the reply is dropped
                    // and hasMore stays false, so scrolling sends nothing more. For example, with
                    // total 25 and 25 rows shown, the reply stops here.
                    if (1 != page && total > 0 && total <= adapter.getCount()) {
                        footerText.setText("没有更多了");
                        loadProgress.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray listJo = jo.optJSONArray("list");
                    if(listJo != null) {
                        int size = listJo.length();
                        if (1 == page)
                            accounts.clear();
                        // Paging follows the page number the server returned, not the one
                        // requested: a reply carrying page 2 makes the next request page 3.
                        page= cur_page + 1;
                        hasMore = true;
                        for (int i = 0; i < size; ++i) {
                            AccountItem aitem = new AccountItem();
                            JSONObject itemJson = listJo.optJSONObject(i);
                            aitem.setId(itemJson.optString("id"));
                            aitem.setUserId(itemJson.optString("user_id"));
                            aitem.setType(itemJson.optString("type"));
                            aitem.setTotal(itemJson.optString("total"));
                            aitem.setMoney(itemJson.optString("money"));
                            aitem.setUseMoney(itemJson.optString("use_money"));
                            aitem.setNoUseMoney(itemJson.optString("no_use_money"));
                            aitem.setCollection(itemJson.optString("collection"));
                            aitem.setToUser(itemJson.optString("to_user"));
                            aitem.setRemark(itemJson.optString("remark"));
                            aitem.setAddTime(itemJson.optString("addtime"));
                            aitem.setUsername(itemJson.optString("username"));
                            aitem.setToUsername(itemJson.optString("to_username"));
                            aitem.setTypeTitle(itemJson.optString("typetitle"));
                            aitem.setListType(type);
                            accounts.add(aitem);
                        }
                        // Passes the whole accumulated list, so the adapter shows earlier and new
                        // rows together.
                        adapter.setItems(accounts);
                    }else{
                        // A success without a list array removes the footer and re-arms hasMore,
                        // as the failure and error paths do, so a later scroll can try again.
                        hasMore = true;
                        listView.removeFooterView(footerView);
                    }
                    Logger.log("applyListYYYY:"+type,total +"ff"+accounts.size()+" ff" +page+"ffcur" + cur_page + "yy" + listView.getFooterViewsCount()+"yy");
                    if(adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                }
                else{
                    hasMore =true;
                    listView.removeFooterView(footerView);
                    // The tip dialog appears only for the list with an empty type.
                    if("".equals(type))
                        showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
                }
                // Example: with total 25, after pages 1 to 3 the adapter holds 25 rows, so the
                // footer switches to the finished text and hides its spinner.
                if (total > 0 && total <=adapter.getCount()){
                    footerText.setText("没有更多了");
                    loadProgress.setVisibility(View.GONE);
                }
                Utils.finishRefreshDelayed(refreshList);
            }

            @Override
            public void onError(String error_msg) {
                hideLoading();
                Utils.finishRefreshDelayed(refreshList);
                hasMore = true;
                listView.removeFooterView(footerView);
                showToast(error_msg);
            }
        });
    }


    @Override
    public void initViewState() {
        // getArguments returns null here unless setType ran first.
        type = getArguments().getString("type");
        loadPage(page);
    }

    /**
     * Sends the user id from preferences, the type, the page number and a page size of 10 as POST
     * parameters. A request goes out only for page 1 or while fewer rows are shown than the server
     * total. With total 25 and 20 rows, page 3 is sent; with 25 rows, nothing is.
     */
    private void loadPage(int pg){
        String userId = PrefsManager.getInstance().getUserId();
        Map<String,String> params = ApiParams.getDefaultParams();
        params.put("user_id", userId);
        params.put("type", type);
        params.put("page", pg+"");
        params.put("epage", pageSize+"");
        if(pg == 1 || total>adapter.getCount()) {
            apiClient.sendRequest(ApiParams.buildUrl("port/get_account_list.php"), Request.Method.POST, params);
            if((pg == 1) && "".equals(type))
                showLoading();
            // The footer is added only when the list reports exactly one footer view.
            if (listView.getFooterViewsCount() == 1)
                listView.addFooterView(footerView);
        }
    }
}
