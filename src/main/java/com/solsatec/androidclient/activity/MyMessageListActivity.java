/*
 * Paged message list with pull-to-refresh and load-on-scroll. loadPage asks the server for one
 * page of pageSize (15) messages. onJsonLoaded parses the page into messages, clearing them on
 * page 1, hands them to the adapter and moves currentPage on. hasMore works as a one-shot latch:
 * onLastItemVisible clears it when it asks for a page, and every response path sets it again, so
 * one scroll to the end sends at most one request. totalCount from the server, compared with the
 * adapter count, decides whether loadPage sends anything and when the footer reads "没有更多了".
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.MyMessageAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.MessageModel;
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
 * 我的信息Activity
 */

public class MyMessageListActivity extends BaseActivity implements ResponseCallback {
    private CallbackBridge request;

    private PullToRefreshListView refreshList;
    private ListView contentList;
    private View emptyView;
    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;

    /**
     * Number of the next page to request; it starts at 1, a refresh resets it to 1, and it moves
     * on only when a response carries a "list" array.
     */
    private int currentPage = 1;
    /**
     * Filled from the response "total"; it stays 0 until the first successful response, and optInt
     * also gives 0 when the key is missing.
     */
    private int totalCount;
    /**
     * Starts false, so reaching the list end before the first response loads nothing.
     */
    private boolean hasMore = false;
    private final int pageSize = 15;
    private MyMessageAdapter adapter;
    private ArrayList<MessageModel> messages = new ArrayList<MessageModel>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void initData() {
        emptyView = findViewById(R.id.emptyView);
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Inflated without a parent; initEvents attaches it to the list.
        footerView = getLayoutInflater().inflate(R.layout.item_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.less_tv);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);
    }

    @Override
    public void initEvents() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                currentPage = 1;
                // A later page still pending would be taken for page 1 (onJsonLoaded goes by
                // currentPage), so only the refresh may answer.
                MyApplication.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> pending) {
                        return String.valueOf(pending.getTag()).startsWith(ApiParams.buildUrl("port/mymessagelist.php"));
                    }
                });
                // Page 1 always passes the check in loadPage, so a refresh always sends.
                loadPage(currentPage);
                // loadPage(1) showed the loading indicator. Hiding it at once leaves only the pull
                // header as the sign of a refresh.
                hideLoading();
            }
        });
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // hasMore is cleared even when loadPage sends nothing because every item is
                // already shown. Further scrolling then does nothing until a refresh or another
                // response sets it again.
                if (hasMore) {
                    loadPage(currentPage);
                    hasMore = false;
                }
            }
        });
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(MyMessageListActivity.this, MyMessageDetaiActiviy.class);
                    // One is subtracted because the pull-to-refresh list puts its header row at
                    // position 0. If getItem throws for an index outside the items, for example a
                    // click on the footer, the catch prints the trace and the click is ignored.
                    MessageModel message = (MessageModel) adapter.getItem(position - 1);
                    String messageID = message.getId();
                    Logger.debug("mpullRefreshListView", position + "jj");
                    intent.putExtra("message_id", messageID);
                    startActivity(intent);

                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }

            }
        });

        contentList = refreshList.getRefreshableView();
        // The empty view is registered but hidden until a successful response decides whether the
        // list is empty.
        contentList.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        contentList.addFooterView(footerView);
        adapter = new MyMessageAdapter(this);
        contentList.setAdapter(adapter);
        // Pulling only works from the top; later pages load through the last-item listener
        // instead.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        request = new CallbackBridge(this, this);
    }

    @Override
    public void initViewState() {
        // First load, with currentPage still 1.
        loadPage(currentPage);

    }

    private void loadPage(int page) {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("page", "" + page);
        params.put("user_id", PrefsManager.getInstance().getUserId());
        params.put("epage", "" + pageSize);
        // Page 1 is always sent. Later pages are sent only while the server total is above the
        // number shown: with 40 in total and 30 shown, page 3 is sent; with 30 and 30, nothing is
        // sent.
        if (page == 1 || (totalCount > adapter.getCount())) {
            request.sendRequest(ApiParams.buildUrl("port/mymessagelist.php"), Request.Method.POST, params);
            if (page == 1) {

                showLoading();
            }

            // A count of 1 is taken to mean that footerView was removed by an error or an empty
            // response, so it is put back. While footerView is attached the count is above 1.
            if (contentList.getFooterViewsCount() == 1) {
                contentList.addFooterView(footerView);
            }
        }
    }

    @Override
    public void onStringLoaded(String s) {

    }

    @Override
    public void onJsonLoaded(JSONObject content) {
        // Every response first resets the footer to its loading state; the checks below may switch
        // it to the end state.
        hideLoading();
        footerText.setText("正在加载中...");
        footerProgress.setVisibility(View.VISIBLE);
        ApiResponse response = new ApiResponse(content);
        if (response.isSuccess()) {
            totalCount = content.optInt("total");
            // A later page that arrives when everything is already shown returns before parsing.
            // hasMore then stays false, and no refresh-finish call is made on this path.
            if (currentPage != 1 && totalCount > 0 && totalCount <= adapter.getCount()) {
                footerText.setText("没有更多了");
                footerProgress.setVisibility(View.GONE);
                return;
            } else {
                JSONArray dataArr = content.optJSONArray("list");
                if (dataArr != null) {
                    int length = dataArr.length();
                    // Page 1 replaces the list instead of adding to it, so a refresh never
                    // duplicates items.
                    if (1 == currentPage) {
                        messages.clear();
                    }
                    // The page advances even when the array is empty.
                    currentPage++;
                    hasMore = true;
                    for (int i = 0; i < length; i++) {
                        MessageModel messageModel = new MessageModel();
                        JSONObject obj = dataArr.optJSONObject(i);
                        messageModel.setId(obj.optString("id"));
                        Logger.debug("messageModel", obj.optString("id") + "");
                        messageModel.setSentUser(obj.optString("sent_user"));
                        messageModel.setReceiveUser(obj.optString("receive_user"));
                        messageModel.setName(obj.optString("name"));
                        messageModel.setStatus(obj.optString("status"));
                        messageModel.setType(obj.optString("type"));
                        messageModel.setSented(obj.optString("sented"));
                        messageModel.setDelType(obj.optString("deltype"));
                        messageModel.setContent(obj.optString("content"));
                        messageModel.setAddTime(obj.optString("addtime"));
                        messageModel.setAddIp(obj.optString("addip"));
                        messageModel.setSentUsername(obj.optString("sent_username"));
                        messageModel.setReceiveUsername(obj.optString("receive_username"));
                        messages.add(messageModel);
                    }
                    // The adapter gets the same list every time, now holding all pages loaded so
                    // far.
                    adapter.setItems(messages);
                } else {
                    // With no "list" array, the footer is dropped and loading more is allowed
                    // again.
                    hasMore = true;
                    contentList.removeFooterView(footerView);
                }
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        } else {
            showTipDialog(response.getMessage(), response.getCode());
            hasMore = true;
            contentList.removeFooterView(footerView);
        }
        // Example: with a total of 15 and 15 items shown, the footer switches to "没有更多了" and its
        // spinner is hidden.
        if (totalCount > 0 && totalCount <= adapter.getCount()) {
            footerText.setText("没有更多了");
            footerProgress.setVisibility(View.GONE);
        }
        Utils.finishRefreshDelayed(refreshList);
    }

    @Override
    public void onError(String err) {
        // The error path also sets hasMore again and removes the footer, so its spinner does not
        // stay on screen.
        Utils.finishRefreshDelayed(refreshList);
        hideLoading();
        hasMore = true;
        contentList.removeFooterView(footerView);
        showToast(err);
    }
}
