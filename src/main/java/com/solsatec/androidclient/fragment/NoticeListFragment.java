/*
 * Shows a paged, pull-to-refresh list of notices loaded from port/getArticleList.php, ten per
 * page, with a footer row that shows loading or the end of the list. initData finds the views,
 * initEvents sets up the adapter, listeners and request bridges, and initViewState asks for page
 * 1, so they need to run in that order. List responses come back through CallbackBridge to
 * onJsonLoaded or onError, which update the shared page, total and canLoadMore fields that decide
 * the next request. Marking all as read sends a separate request. On success it broadcasts
 * update_notice, and this fragment's own receiver then reloads page 1.
 */
package com.solsatec.androidclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.NoticeAdapter;
import com.solsatec.androidclient.activity.TongGaoDetailActivity;
import com.solsatec.androidclient.activity.TongGaoListActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.callback.ReadMarkCallback;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.DataRecord;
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
 * 通告列表界面
 */
public class NoticeListFragment extends BaseFragment implements ResponseCallback {

    /**
     * Its getCount() is the number of notices loaded so far, which is compared with total to
     * decide whether another page exists.
     */
    NoticeAdapter adapter;
    /**
     * Replaced in initEvents by the value passed to setType. "tonggao_gg" selects the first of the
     * two site ids in loadPage and enables the tip dialog when a list request fails.
     */
    private String type = "tonggao_gg";
    /**
     * Collects rows across pages and is cleared only when a page-1 response arrives. The same list
     * instance is handed to the adapter each time.
     */
    ArrayList<DataRecord> notices = new ArrayList<DataRecord>();
    private View emptyView;
    //页面
    private PullToRefreshListView refreshList;
    /**
     * Total row count reported by the server. It is 0 until the first successful response, and
     * until then loadPage lets only page 1 through.
     */
    private int total;
    private ProgressBar progressBar;
    private View footerView;
    private TextView footerText;
    private final int pageSize = 10;
    /**
     * Gate for load-more. It is set false as soon as a next-page request starts and set true again
     * only by a list response or an error, so repeated last-item events during one request send
     * nothing.
     */
    private boolean canLoadMore = false;
    /**
     * Next page to request. It goes up by one only after a successful response that contains a
     * list, and it is reset to 1 on pull-to-refresh or on the update broadcast.
     */
    private int page = 1;
    private ListView listView;
    private BroadcastReceiver  updateReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tonggao_list;
    }

    @Override
    public void initData() {

        refreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);

        ((TongGaoListActivity) getActivity()).setCallback(new ReadMarkCallback() {
            // Called by the host activity when mark-all-read is chosen. The cast above requires
            // the host to be a TongGaoListActivity.
            @Override
            public void onReadMark() {
                markAllRead();
            }
        });


        // Inflated without a parent. The empty view and footer are attached to the list later, in
        // initEvents.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.item_empty_show, null);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.item_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.less_tv);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progress_show);
    }

    /**
     * 设置页面过滤类型
     */
    public void setType(String type) {
        // The type is stored in the arguments rather than in the field, and initEvents reads it
        // back with getArguments(). If setType is never called, that read fails with a
        // NullPointerException.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        setArguments(bundle);
    }

    @Override
    public void initEvents() {
        adapter = new NoticeAdapter(getActivity());

        /**
         * 页面设置
         */
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Current date and time, shown as the pull header's last-updated text.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refresh starts over at page 1. loadPage shows the loading dialog for page 1 and
                // hideLoading closes it at once, so only the pull header shows progress.
                page = 1;
                loadPage(page);
                hideLoading();

            }
        });
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {


            @Override
            public void onLastItemVisible() {
                // load more / up-loading
                if (canLoadMore) {
                    // If everything is already loaded, loadPage sends nothing. The flag then stays
                    // false, so further scrolling sends no request until a refresh.
                    loadPage(page);
                    canLoadMore = false;
                }
            }
        });

        listView = refreshList.getRefreshableView();


        // The empty view stays hidden until the first response decides whether there are rows. The
        // footer is added before setAdapter, which older Android versions require.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        /**
         * 表示列，适配器
         */
        listView.setAdapter(adapter);
        // Only pulling from the top is enabled. More pages are loaded by the last-item-visible
        // listener instead.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Routes list responses to this fragment's onJsonLoaded, onStringLoaded and onError.
        listRequest = new CallbackBridge(getActivity(), this);
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row after the items has no item to open.
                if (position > adapter.getCount())
                    return;
                // Click positions run one ahead of adapter indices: tapping the first notice gives
                // position 1, which maps to item 0.
                adapter.setSelectedPosition(position - 1);
                Intent intent = new Intent();

                intent.setClass(getActivity(), TongGaoDetailActivity.class);
                intent.putExtra("notice_id", adapter.getItem(position - 1).getId());
                startActivity(intent);
                // Redraws the rows so the newly selected row is shown as selected.
                adapter.notifyDataSetChanged();

            }
        });
        type = getArguments().getString("type");

        // Mark-all-read has its own bridge, so its reply does not pass through the list-handling
        // onJsonLoaded.
        readAllRequest = new CallbackBridge(getActivity(), new ResponseCallback() {
            @Override
            public void onStringLoaded(String html) {

            }

            @Override
            public void onJsonLoaded(JSONObject json) {
                hideLoading();
                ApiResponse apiResp = new ApiResponse(json);
                if (apiResp.isSuccess()) {
                    //通知刷新列表
                    Intent updateIntent = new Intent();
                    // Any receiver for update_notice gets this broadcast, including this
                    // fragment's UpdateReceiver, which reloads page 1 because noticeNum is 1.
                    updateIntent.setAction("update_notice");

                    updateIntent.putExtra("noticeNum", 1);
                    getActivity().sendBroadcast(updateIntent);

                }
                // The server's message is shown for both success and failure.
                showTipDialog(apiResp.getMessage(), apiResp.getResult());

            }

            @Override
            public void onError(String error) {
                hideLoading();
                showToast(error);
            }
        });


    }

    @Override
    public void initViewState() {
        // Receiver registered here is unregistered in onDestroy.
        loadPage(page);

        //注册收消息广播
        registerUpdateReceiver();
    }


    /**
     * 全部标记已读请求
     */
    private CallbackBridge readAllRequest;

    private CallbackBridge listRequest;

    @Override
    public void onStringLoaded(String html) {
    }

    @Override
    public void onJsonLoaded(JSONObject json) {


        // Every list response first puts the footer back into its loading state. The checks below
        // then switch it to the end text if needed.
        hideLoading();
        footerText.setText("正在加载中...");
        progressBar.setVisibility(View.VISIBLE);
        ApiResponse apiResp = new ApiResponse(json);
        if (apiResp.isSuccess()) {
            // Example: total 20, with 20 rows loaded and page 3 requested: the footer shows the
            // end text and the method returns before it reads any list or changes canLoadMore.
            total = json.optInt("total");
            if (page != 1 && total > 0 && total <= adapter.getCount()) {
                footerText.setText("没有更多了");
                progressBar.setVisibility(View.GONE);
                return;
            }

            JSONArray array = json.optJSONArray("list");

            if (null != array) {
                int len = array.length();
                // A page-1 response replaces the old rows. Later pages are appended, and page
                // moves on to the next number only here.
                if (1 == page)
                    notices.clear();
                page++;
                canLoadMore = true;
                // Maps each element: name becomes the title, addtime goes through Utils.formatDate
                // into the subtitle, and id, site_id and readstatus are copied over.
                for (int i = 0; i < len; i++) {
                    DataRecord record = new DataRecord();
                    record.setTitle(array.optJSONObject(i).optString("name"));
                    record.setSubtitle(Utils.formatDate(array.optJSONObject(i).optString("addtime")));
                    //id
                    record.setId(array.optJSONObject(i).optString("id"));
                    Logger.log("tonggao", "" +   array.optJSONObject(i).optString("id"));
                    record.setSiteId(array.optJSONObject(i).optString("site_id"));
                    record.setReadStatus(array.optJSONObject(i).optString("readstatus"));
                    notices.add(record);

                }

                adapter.setItems(notices);
            } else {
                // A success with no list array removes the footer but still allows another
                // load-more attempt.
                canLoadMore = true;
                listView.removeFooterView(footerView);
            }

            Logger.log("applyListYYYY:", total + "ff" + notices.size() + " ff" + page + "ffcuryy" + listView.getFooterViewsCount() +"yy" );

            // The empty view is shown only when no rows remain after this response.
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        } else {
            // On failure the footer is removed. The tip dialog appears only for the "tonggao_gg"
            // type.
            canLoadMore = true;
            listView.removeFooterView(footerView);
            if ("tonggao_gg".equals(type))
                showTipDialog(apiResp.getMessage(), apiResp.getResult());
        }
        // The end check also covers page 1: for example, total 7 with 7 rows loaded shows the end
        // text right away.
        if (total > 0 && total <= adapter.getCount()) {
            footerText.setText("没有更多了");
            progressBar.setVisibility(View.GONE);
        }

        // Ends the pull-to-refresh state after success and after failure alike.
        Utils.finishRefreshDelayed(refreshList);
    }

    @Override
    public void onError(String error) {
        hideLoading();
        Utils.finishRefreshDelayed(refreshList);
        // After an error load-more is allowed again, so scrolling to the end retries the same
        // page.
        canLoadMore = true;
        listView.removeFooterView(footerView);
        showToast(error);
    }

    /**
     * The parameter shadows the page field, so the value sent is the one the caller passed in.
     */
    private void loadPage(int page) {

        String user_id = PrefsManager.getInstance().getUserId();
        Map<String, String> params = ApiParams.getHeaderParams();
        params.put("page", "" + page);
        params.put("epage", "" + pageSize);
        params.put("user_id", user_id);

        // The type selects one of two fixed site ids.
        if ("tonggao_gg".equals(type)) {
            params.put("site_id", "83");
        } else {
            params.put("site_id", "179");
        }

        // A request is sent for page 1, or for a later page only while the server total is above
        // the loaded count. Example: total 25 with 20 loaded sends a request, while total 20 with
        // 20 loaded sends nothing.
        if (page == 1 || total > adapter.getCount()) {
            listRequest.sendRequest(ApiParams.buildUrl("port/getArticleList.php"), Request.Method.POST, params);
            // The loading dialog appears only for page 1. Later pages rely on the footer spinner.
            if (page == 1)
                showLoading();
            if (listView.getFooterViewsCount() == 1)
                listView.addFooterView(footerView);
        }
    }


    /**
     * 全部标记为已读
     */
    private void markAllRead() {
        String user_id = PrefsManager.getInstance().getUserId();
        // Uses the default parameters rather than the header parameters that the list request
        // uses. The loading shown here is hidden by readAllRequest's onJsonLoaded or onError.
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", user_id);
        readAllRequest.sendRequest(ApiParams.buildUrl("port/article_all_read.php"), Request.Method.POST, params);
        showLoading();
    }

    //收全部已阅接口
    private void registerUpdateReceiver() {
        // Registered on the activity, and unregistered in onDestroy if it was created.
        updateReceiver = new UpdateReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("update_notice");
        //注册广播
        getActivity().registerReceiver(updateReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when initViewState never ran and so no receiver was registered.
        if (updateReceiver != null)
            getActivity().unregisterReceiver(updateReceiver);
    }
    /**
     * Reloads from page 1 only when noticeNum is 1. A missing extra reads as 0 and is ignored.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (1 == intent.getIntExtra("noticeNum", 0)) {
                //重新获取列表
                page = 1;
                loadPage(page);
            }
        }
    }
}
