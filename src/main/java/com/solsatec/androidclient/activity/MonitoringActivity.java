/*
 * Shows a pull-to-refresh list of entries fetched from "port/getCompanylist.php", each with an
 * image, a name and a link that WebViewActivity opens for logged-in users. initData inflates the
 * error view and the footer. initEvents wires the refresh, last-item and item-click listeners and
 * creates the CallbackBridge, with this activity as its ResponseCallback. initViewState issues the
 * first load. Every successful response with rows replaces the whole item list, and every outcome
 * toggles the error view by whether the adapter is empty and removes or keeps the footer; page,
 * endReached and footerView are the state that the listeners and callbacks share.
 */
package com.solsatec.androidclient.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.MonitorAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.MonitorItem;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitoringActivity extends BaseActivity implements ResponseCallback {

    private PullToRefreshListView refreshList;
    private ListView listView;

    /**
     * Serves both as the list's empty view and as a retry button that reloads page 1.
     */
    private View networkErrorView;
    private ImageView networkImage;
    private View explainNetView;

    private View footerView;
    private TextView footerText;
    private ProgressBar loadingProgress;

    private RelativeLayout topLayout;
    private ImageView backButton;

    private BroadcastReceiver receiver;

    private MonitorAdapter adapter;
    private ArrayList<MonitorItem> items = new ArrayList<>();

    private CallbackBridge request;

    private final int pageSize = 10;
    private int page = 1;
    /**
     * Set to true by every response that brings no rows or fails; the last-item listener reads it
     * and clears it.
     */
    private boolean endReached = false;

    @Override
    public int getLayoutId() {
        return R.layout.layout_of_debtfragment;
    }

    @Override
    public void initData() {
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        topLayout = (RelativeLayout) findViewById(R.id.toplayout);
        backButton = (ImageView) findViewById(R.id.back);

        // Inflated without a parent, so it only shows once it is attached as the list's empty view
        // below.
        networkErrorView = getLayoutInflater().inflate(R.layout.network_unusual_layout,null);
        networkImage = (ImageView) networkErrorView.findViewById(R.id.image_network);
        explainNetView = networkErrorView.findViewById(R.id.explain_net);

        footerView = getLayoutInflater().inflate(R.layout.item_footer_view,null);
        footerText = (TextView) footerView.findViewById(R.id.less_tv);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);
    }

    @Override
    public void initEvents() {
        topLayout.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        adapter = new MonitorAdapter(MonitoringActivity.this);

        // Uses an alternate image and hides the explanation text for this screen's error view.
        networkImage.setImageDrawable(getResources().getDrawable(R.drawable.network_unusual_two));
        explainNetView.setVisibility(View.GONE);
        networkErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                page = 1;
                loadPage(page);
            }
        });

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh header with the current date and time before reloading from
                // page 1.
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                loadPage(page);
            }
        });

        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Loads again only after a response has set endReached, then clears the flag so
                // the next sighting of the last item does not reload until another empty or failed
                // response sets it.
                if (endReached == true) {
                    loadPage(page);
                    endReached = false;
                }
            }
        });

        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Users who are not logged in go to LoginActivity whichever row they tap.
                if (!MyApplication.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(MonitoringActivity.this, LoginActivity.class);
                    startActivity(intent);

                } else if (pos >= 1 && pos <= items.size()) {
                    if (items.get(pos - 1).getLink() != null &&!items.get(pos - 1).getLink().equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(MonitoringActivity.this, WebViewActivity.class);
                        intent.putExtra("external_url", items.get(pos - 1).getLink());
                        startActivity(intent);
                    } else {
                        // Links are blank when the server sent no "b" field, because optString
                        // then yields an empty string.
                        Toast.makeText(MonitoringActivity.this, "服务器返回地址为空", 2000).show();
                    }
                }

            }
        });

        // The error view starts hidden; the response callbacks decide when to show it.
        listView = refreshList.getRefreshableView();
        listView.setEmptyView(networkErrorView);
        networkErrorView.setVisibility(View.GONE);

        // The footer is added before setAdapter so that it appears below the rows.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        // Only pulling down from the top triggers a refresh; reaching the end is handled by the
        // last-item listener instead.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        request = new CallbackBridge(MonitoringActivity.this,this);

    }


    @Override
    public void initViewState() {
        // The first load always starts at page 1.
        page = 1;
        loadPage(page);
    }

    private void loadPage(int page) {

        // Sends a POST carrying the default parameters from ApiParams.
        Map<String, String> params = ApiParams.getDefaultParams();
        request.sendRequest(ApiParams.buildUrl("port/getCompanylist.php"),Request.Method.POST,params);


        if (listView.getFooterViewsCount() == 1) {
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onStringLoaded(String content) {

    }

    @Override
    public void onJsonLoaded(JSONObject content) {
        // The footer is reset to its loading text and spinner whenever a JSON response arrives,
        // before the outcome is known.
        footerText.setText("正在加载中...");
        loadingProgress.setVisibility(View.VISIBLE);

        ApiResponse response = new ApiResponse(content);

        if (response.isSuccess()) {
            JSONArray rows = content.optJSONObject("data").optJSONArray("content");
            if (rows != null) {
                // Each response with rows clears items and refills them, so a reload replaces the
                // list rather than appending to it.
                items.clear();
                int len = rows.length();
                for (int i = 0; i < len; i++) {
                    MonitorItem bean = new MonitorItem();
                    JSONObject cellJson = rows.optJSONObject(i);
                    // Fields "p", "a" and "b" become image, name and link; missing fields become
                    // empty strings.
                    bean.setImage(cellJson.optString("p"));
                    bean.setName(cellJson.optString("a"));
                    bean.setLink(cellJson.optString("b"));
                    items.add(bean);
                }
                adapter.setItems(items);
            } else {
                // A success without a "content" array counts as the end: the flag is set and the
                // footer is removed.
                endReached = true;
                listView.removeFooterView(footerView);
            }
            // An empty adapter reveals the error view as the empty state along with a toast;
            // otherwise the view is kept hidden.
            if (adapter.getCount() == 0) {
                Utils.showToast(MonitoringActivity.this,"服务端数据更新中...", Toast.LENGTH_SHORT);
                networkErrorView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.GONE);
            }
        } else {
            // A failed response also marks the end and drops the footer, then shows the server's
            // message and code in a dialog.
            endReached = true;
            listView.removeFooterView(footerView);
            if (adapter.getCount() == 0) {
                Utils.showToast(MonitoringActivity.this,"服务端数据维护中...", Toast.LENGTH_SHORT);
                networkErrorView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.GONE);
            }
            showTipDialog(response.getMessage(),response.getCode());
        }

        // Reached after both outcomes, so every JSON response passes the list to
        // Utils.finishRefreshDelayed exactly once.
        Utils.finishRefreshDelayed(refreshList);
    }

    @Override
    public void onError(String error) {
        // Transport errors end the refresh, mark the end, drop the footer and show the error view
        // only when no rows are loaded.
        Utils.finishRefreshDelayed(refreshList);
        endReached = true;
        listView.removeFooterView(footerView);
        if (adapter.getCount() == 0) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
        showToast(error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
