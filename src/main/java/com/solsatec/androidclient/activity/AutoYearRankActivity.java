/*
 * Shows a pull-to-refresh list of monthly auto-bid rank entries for the stored user. initData
 * inflates the empty and footer views and creates the adapter. initEvents wires the list: the
 * empty view, a fixed "no more" footer, and pull-down-only refresh. initViewState builds the
 * CallbackBridge and then starts the first load. Both loadRankList calls depend on requestHelper,
 * so a refresh can only work after initViewState. Each successful response replaces rankList with
 * the "month_order" array found under "data", then updates the adapter and the empty view. An
 * error only ends the refresh and shows a toast.
 */
package com.solsatec.androidclient.activity;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.AutoRankAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.AutoRankItem;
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

public class AutoYearRankActivity extends BaseActivity {

    private PullToRefreshListView refreshLayout;
    private ProgressBar footerProgress;
    private TextView footerLabel;
    private View emptyView;
    private View footerView;
    private CallbackBridge requestHelper;
    /**
     * A single list instance is reused across loads. It is cleared and refilled on each successful
     * response, not recreated.
     */
    private ArrayList<AutoRankItem> rankList = new ArrayList<AutoRankItem>();
    private AutoRankAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_year_rank;
    }

    @Override
    public void initData() {
        // Inflated with a null parent because the list view attaches it later as its empty view.
        emptyView = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
        footerView = getLayoutInflater().inflate(R.layout.item_footer_view, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);
        footerLabel = (TextView) footerView.findViewById(R.id.less_tv);
        refreshLayout = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        adapter = new AutoRankAdapter(this);
    }

    @Override
    public void initEvents() {
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds an abbreviated date-and-time label for the moment of this pull, shown as
                // the header's last-updated text.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // loadRankList shows the loading indicator and hideLoading removes it at once, so a
                // pull refresh shows only the pull header.
                loadRankList();
                hideLoading();
            }
        });

        ListView actualListView = refreshLayout.getRefreshableView();
        actualListView.setEmptyView(emptyView);
        // Hidden until the first response decides whether there is anything to show.
        emptyView.setVisibility(View.GONE);
        actualListView.addFooterView(footerView);
        // The footer is static: its progress is hidden and its text is fixed, because the list
        // never loads more pages.
        footerProgress.setVisibility(View.GONE);
        footerLabel.setText("没有更多了");
        actualListView.setAdapter(adapter);
        // PULL_FROM_START allows only a pull-down refresh. There is no pull-up to load more.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);


    }

    @Override
    public void initViewState() {
        requestHelper = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonResult) {
                // Removes the indicator that loadRankList showed, on both the success and failure
                // paths.
                hideLoading();
                ApiResponse resp = new ApiResponse(jsonResult);
                if (resp.isSuccess()) {
                    JSONObject dataObj = jsonResult.optJSONObject("data");
                    // A missing "data" object leaves monthRankArray null, so the block below is
                    // skipped and the old items stay.
                    JSONArray monthRankArray = dataObj == null ? null : dataObj.optJSONArray("month_order");

                    if (monthRankArray != null) {
                        int rankLen = monthRankArray.length();

                        // Clearing before the refill makes a refresh replace the entries rather
                        // than append to them. For example, 12 old items followed by a 3-item
                        // response leaves exactly 3.
                        if (rankList != null && rankList.size() > 0) {
                            rankList.clear();
                        }
                        for (int i = 0; i < rankLen; i++) {
                            AutoRankItem item = new AutoRankItem();
                            JSONObject typeObj = monthRankArray.optJSONObject(i);
                            item.setMonth(typeObj.optString("month"));
                            item.setOrder(typeObj.optString("order"));
                            item.setOrderMoney(typeObj.optString("ordermoney"));
                            rankList.add(item);
                        }
                        // The same rankList instance is passed on every load.
                        adapter.setItems(rankList);
                    }
                } else {
                    showTipDialog(resp.getMessage(), resp.getCode());
                }
                // The empty view depends on the adapter's count, so after a failed response it
                // reflects whatever items the list already held.
                int size = adapter.getCount();
                if (size == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Called on success and on failure alike, so the pull header is finished on either
                // path.
                Utils.finishRefreshDelayed(refreshLayout);
            }

            @Override
            public void onError(String error) {
                hideLoading();
                Utils.finishRefreshDelayed(refreshLayout);
                showToast(error);
            }
        });
        loadRankList();
    }

    private void loadRankList() {
        String userId = PrefsManager.getInstance().getUserId();
        Map<String, String> params = ApiParams.getDefaultParams();
        String url = ApiParams.buildUrl("port/get_autobid_setinfo.php");
        params.put("user_id", userId);
        // The request is sent before showLoading. The callback's hideLoading, in onJsonLoaded or
        // onError, takes the indicator down again.
        requestHelper.sendRequest(url, Request.Method.POST, params);
        showLoading();
    }
}
