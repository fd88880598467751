/*
 * Shows a paged list of bids under a header card for one featured bid, loading both from
 * "port/getBorrowList.php" through a CallbackBridge that reports back to onJsonLoaded or onError.
 * initData finds the views, initEvents wires listeners, builds the list and creates the bridge,
 * and initViewState requests page 1 and registers the "updateBid" receiver, so they must run in
 * that order. loadPage, onJsonLoaded and onError share page, totalCount and canLoadMore to decide
 * whether another page may be requested and what the footer shows. Pull-to-refresh, the retry view
 * and the receiver all restart from page 1.
 */
package com.solsatec.androidclient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.solsatec.androidclient.activity.BidDetailActivity;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.adapter.BidListAdapter;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.BidItem;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.CountdownView;
import com.solsatec.androidclient.view.DonutProgress;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own ResponseCallback: every server reply for the list arrives in onJsonLoaded or
 * onError on this instance.
 */
public class BidFragment extends BaseFragment implements ResponseCallback {

    /**
     * Pull-to-refresh wrapper; the plain ListView inside it is fetched in initEvents and kept in
     * listView.
     */
    private PullToRefreshListView refreshList;
    /**
     * headView holds the featured bid card, networkErrorView becomes the list's empty view, and
     * footerView shows the loading or end-of-list text under the rows.
     */
    private View headView, networkErrorView, footerView;
    private ProgressBar footerProgress;
    private TextView lessText;
    private ImageView networkImage;
    /**
     * newBidView is the clickable area of the featured card; explainNetText is hidden in
     * initEvents.
     */
    private View explainNetText, newBidView;
    private TextView bidNameText, mortgageText, yearLvText, directionText,
            investPeriodText, investPeriodUnitText, investMoneyText,
            bidExplainText, lvAddText;
    private ImageView vipManualIcon;
    private DonutProgress completeProgress, investProgress;
    private CountdownView countdownView;
    private View timeLayout;
    /**
     * Rows shown by bidAdapter, accumulated across pages and cleared only when a page-1 reply
     * arrives.
     */
    private ArrayList<BidItem> bidList = new ArrayList<BidItem>();
    /**
     * Featured bid list; addTopBid adds at most one item per reply and only index 0 is ever read.
     */
    private ArrayList<BidItem> topBidList = new ArrayList<BidItem>();
    private ListView listView;
    private BidListAdapter bidAdapter;
    /**
     * Sends the list request and calls back into this fragment; null until initEvents runs.
     */
    private CallbackBridge presenter;
    private ImageView autoManualIcon;
    private BroadcastReceiver updateReceiver;
    /**
     * Sent as the "epage" parameter, so each request asks for up to 10 rows.
     */
    private final int pageSize = 10;
    /**
     * totalCount is the server's "total"; page is the next page to request and only advances when
     * a reply contains a "list" array.
     */
    private int totalCount, page = 1;
    /**
     * Guards load-more: set true after each reply or error and cleared as soon as a load-more
     * request is sent, so repeated last-item events issue one request.
     */
    private boolean canLoadMore = false;

    @Override
    public int getLayoutId() {
        return R.layout.layout_of_bidfragment;
    }

    @Override
    public void initData() {
        // contentView is expected to be the layout from getLayoutId, set by the base class before
        // this runs.
        refreshList = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
        //实例化项目头部内容
        headView = getActivity().getLayoutInflater().inflate(
                R.layout.layout_head_bid_content, null);
        networkErrorView = getActivity().getLayoutInflater().inflate(
                R.layout.network_unusual_layout, null);
        networkImage = (ImageView) networkErrorView.findViewById(R.id.image_network);
        explainNetText = networkErrorView.findViewById(R.id.explain_net);
        newBidView = headView.findViewById(R.id.new_bid);
        // 标名称
        bidNameText = (TextView) headView.findViewById(R.id.bid_name);
        // 抵押类型
        mortgageText = (TextView) headView.findViewById(R.id.mortgage);
        // 标类型
        directionText = (TextView) headView.findViewById(R.id.direction);
        // 年利率
        yearLvText = (TextView) headView.findViewById(R.id.year_lv);
        // 利率加
        lvAddText = (TextView) headView.findViewById(R.id.lv_add);
        // 借款期限
        investPeriodText = (TextView) headView.findViewById(R.id.invest_period);
        // 可投金额
        investMoneyText = (TextView) headView.findViewById(R.id.invest_money);
        // 单位 天 或 月
        investPeriodUnitText = (TextView) headView
                .findViewById(R.id.invest_period_unit);
        timeLayout = headView.findViewById(R.id.time_layout);
        // 标扩展语
        bidExplainText = (TextView) headView.findViewById(R.id.bid_explain);
        completeProgress = (DonutProgress) headView
                .findViewById(R.id.complete_progress);
        autoManualIcon = (ImageView) headView.findViewById(R.id.auto_manual);
        vipManualIcon = (ImageView) headView.findViewById(R.id.vip_manual);
        investProgress = (DonutProgress) headView
                .findViewById(R.id.invest_progress);
        countdownView = (CountdownView) headView.findViewById(R.id.time_update);
        //上来加载数据的时候加载标 底下的item布局
        footerView = getActivity().getLayoutInflater().inflate(
                R.layout.item_footer_view, null);
        lessText = (TextView) footerView.findViewById(R.id.less_tv);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_show);
    }

    @Override
    public void initEvents() {
        // The empty view is shown with a fixed image and without its explanation text.
        networkImage.setImageDrawable(getResources().getDrawable(R.drawable.network_unusual_two));
        explainNetText.setVisibility(View.GONE);
        // Tapping the empty view retries from the first page, which also clears both lists when
        // the reply arrives.
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadPage(page);
            }
        });

        // 设置adpater
        bidAdapter = new BidListAdapter(getActivity());
        // A pull resets to page 1, so onJsonLoaded clears bidList and topBidList before refilling
        // them.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String updateTime = DateUtils.formatDateTime(getActivity()
                                .getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        updateTime);
                page = 1;
                loadPage(page);
                // Also broadcasts "update_announce" with an int extra so another receiver can
                // reload its own data; this fragment does not listen for it.
                Intent intent = new Intent();
                intent.setAction("update_announce");
                //判断是否有请求公告的意图
                intent.putExtra("updateAnnounce", 17);
                getActivity().sendBroadcast(intent);
            }
        });
        //上拉加载更多的回调
        refreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Only one request per reply: the flag is cleared right after loadPage, and
                // onJsonLoaded or onError sets it again.
                if (canLoadMore) {
                    loadPage(page);
                    canLoadMore = false;
                    return;
                }
            }
        });
        //点击新标跳转到新标详情页面
        newBidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户是否登录，如果没有登录则跳转到登录页面，如果登录成功跳转到标详情页面
                if (!MyApplication.getInstance().isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Before the first reply, or if the reply had no featured bid, there is
                    // nothing to open, so the tap is ignored.
                    if (null == topBidList || topBidList.size() == 0) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BidDetailActivity.class);
                    intent.putExtra("bid_id", topBidList.get(0).getId());
                    getActivity().startActivity(intent);
                }
            }
        });
        //点击列表子项跳转到详情
        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions 0 and 1 are not adapter rows, so position 2 maps to adapter item 0, and
                // neither is the footer row after the items. Keep this offset in step with the
                // header rows added to the list.
                if (position > 1 && position - 2 < bidAdapter.getCount()) {
                    //判断是否登录
                    if (!MyApplication.getInstance().isLoggedIn()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BidDetailActivity.class);
                        // Only the list rows pass "is_ch"; the featured card sends just "bid_id".
                        String bidId = bidAdapter.getItem(position - 2).getId();
                        String isCh = bidAdapter.getItem(position - 2).getIsChesh();
                        intent.putExtra("bid_id", bidId);
                        intent.putExtra("is_ch", isCh);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        listView = refreshList.getRefreshableView();

        // The header is added before setAdapter, which older Android ListView versions require.
        listView.addHeaderView(headView);
        // The empty view is shown by ListView when the adapter is empty; onJsonLoaded and onError
        // also toggle its visibility directly.
        listView.setEmptyView(networkErrorView);
        networkErrorView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setAdapter(bidAdapter);
        // Only pull-from-top is enabled; loading more pages relies on the last-item listener
        // instead.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Created last, after listView and bidAdapter exist, because any reply reads both.
        presenter = new CallbackBridge(getActivity(), this);
    }

    @Override
    public void initViewState() {
        // First load; onJsonLoaded treats page 1 as a refresh and clears existing data.
        page = 1;
        loadPage(page);
        //广播接收者
        registerUpdateReceiver();
    }

    //String类型回调
    @Override
    public void onStringLoaded(String content) {

    }

    /**
     * Decodes one page: the featured bid from "newbo_data", then the rows from "list", then
     * updates the footer and empty view and ends the refresh animation.
     */
    @Override
    public void onJsonLoaded(JSONObject json) {
        //正在加载更多
        lessText.setText("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
        footerProgress.setVisibility(View.VISIBLE);

        ApiResponse response = new ApiResponse(json);
        if (response.isSuccess()) { //有返回值
            // A missing "total" yields 0, which disables both end-of-list checks below because
            // they require totalCount > 0.
            totalCount = json.optInt("total");
            JSONArray topBidArray = json.optJSONArray("newbo_data");
            if (null != topBidArray) {
                // 刷新动作清空顶部新标ArrayList
                if (page == 1) {
                    topBidList.clear();
                }
                //添加顶部新标
                addTopBid(topBidArray, json);
            }

            // Example: total 25 with 30 rows already shown on page 4 skips the list, so page stays
            // 4 and canLoadMore stays false until the next refresh.
            if (page != 1 && totalCount > 0 && totalCount <= bidAdapter.getCount()) {
                lessText.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
                footerProgress.setVisibility(View.GONE);
                return;
            }

            JSONArray array = json.optJSONArray("list");
            if (null != array) {
                int size = array.length();
                // 刷新动作清空列表标ArrayList
                if (1 == page) {
                    bidList.clear();
                }
                // Advances only after rows arrive, so a failed or empty-array reply leaves page
                // unchanged and the same page is requested again.
                page++;
                // Re-enables load-more even when this page had fewer than pageSize rows;
                // loadPage's totalCount check then stops extra requests.
                canLoadMore = true;
                //将json串中的值逐个放到标实体类里  list 的json串
                for (int i = 0; i < size; i++) {
                    BidItem item = new BidItem();
                    JSONObject object = array.optJSONObject(i);
                    Logger.print("BidFragment1:" + object.toString());
                    //bo_id
                    item.setId(object.optString("id"));
                    //标名称
                    item.setName(object.optString("name"));
                    //标的状态
                    item.setStatus(object.optString("status"));
                    item.setTimeLimit(object.optString("time_limit"));
                    item.setStyle(object.optString("style"));
                    //可投金额
                    item.setAccount(object.optString("account"));
                    //已投金额
                    item.setAccountYes(object.optString("account_yes"));
                    item.setApr(object.optString("apr"));
                    //是否有抵押物
                    item.setIsMb(object.optString("is_mb"));
                    //是否天标
                    item.setIsDay(object.optString("isday"));
                    //借款期限 isday为1，按天借款，否则按月借款
                    item.setTimeLimitDay(object.optString("time_limit_day"));
                    item.setUsername(object.optString("username"));
                    //进度条比例
                    item.setScales(object.optString("scales"));
                    item.setIsPre(object.optString("is_pre"));
                    item.setVipInterestStatus(object.optString("vip_interest_status"));
                    item.setVipInterestString(object.optString("vip_interest_string"));
                    //是否为快投标
                    item.setIsFast(object.optString("is_fast"));
                    item.setIsDxb(object.optString("is_dxb"));
                    item.setNewerbo(object.optString("newerbo"));
                    item.setManuallybo(object.optString("manuallybo"));
                    item.setAddInterestStatus(object.optString("add_interest_status"));
                    item.setAddInterest(object.optString("add_interest"));
                    item.setNewStatus(object.optString("newstatus"));
                    item.setIsOlduserAddinte(object.optString("is_olduser_addinte"));
                    item.setIsChesh(object.optString("is_chesh"));
                    // Schedule fields are read only for pre-release bids; now_time comes from the
                    // top-level reply so the client clock is not used.
                    if ("1".equals(item.getIsPre())) {
                        item.setPlanTime(object.optLong("plan_time"));
                        item.setPlanVerifyTime(object.optString("plan_verifytime"));
                        item.setNowTime(json.optLong("now_time"));
                    }
                    bidList.add(item);
                }
                //设置item 的content
                bidAdapter.setItems(bidList);
            } else {
                // A reply without "list" drops the footer; loadPage re-adds it on the next
                // request.
                canLoadMore = true;
                listView.removeFooterView(footerView);
            }
            // Checks the adapter rather than this reply, so an empty later page keeps already
            // shown rows visible.
            if (bidAdapter.getCount() == 0) {
                Utils.showToast(getActivity(), "\u670d\u52a1\u7aef\u6570\u636e\u66f4\u65b0\u4e2d...", Toast.LENGTH_SHORT);
                networkErrorView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.GONE);
            }
        } else {
            // Server-side failure: the message and code go to the base class dialog, and load-more
            // is re-armed so the user can try again by scrolling.
            showTipDialog(response.getMessage(), response.getCode());
            canLoadMore = true;
            listView.removeFooterView(footerView);
            if (bidAdapter.getCount() == 0) {
                Utils.showToast(getActivity(), "\u670d\u52a1\u7aef\u6570\u636e\u66f4\u65b0\u4e2d...", Toast.LENGTH_SHORT);
                networkErrorView.setVisibility(View.VISIBLE);
            } else {
                networkErrorView.setVisibility(View.GONE);
            }
        }
        // Example: total 25 and pages of 10 give 10, then 20, then 25 rows; after the third page
        // 25 <= 25 switches the footer to the end text.
        if (totalCount > 0 && totalCount <= bidAdapter.getCount()) {
            lessText.setText("\u6ca1\u6709\u66f4\u591a\u4e86");
            footerProgress.setVisibility(View.GONE);
        }
        // Runs on every path that reaches the end, including success with no list; the early
        // return above skips it.
        Utils.finishRefreshDelayed(refreshList);
    }

    @Override
    public void onError(String message) {
        // Network failure: ends the refresh, re-arms load-more without advancing page, and drops
        // the footer until loadPage re-adds it.
        Utils.finishRefreshDelayed(refreshList);
        canLoadMore = true;
        listView.removeFooterView(footerView);
        showToast(message);
        if (bidAdapter.getCount() == 0) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
    }

    //添加顶部新标  传进一个bid的信息来(json串) 还有一个总的json
    private void addTopBid(JSONArray topBidArray, JSONObject json) {
        // Builds one BidItem from the first element of the array and appends it; the caller clears
        // topBidList only on page 1.
        BidItem topItem = new BidItem();
        // Only the first element of "newbo_data" is read; any others are ignored. An empty array
        // leaves no featured bid.
        JSONObject topObject = topBidArray.optJSONObject(0);
        // An empty array or a non-object first element returns before anything is added, so the
        // header keeps its previous content.
        if (null == topObject) {
            return;
        }
        Logger.print("BidFragment:" + topObject.toString());
        topItem.setId(topObject.optString("id"));
        topItem.setName(topObject.optString("name"));
        topItem.setStatus(topObject.optString("status"));
        topItem.setTimeLimit(topObject.optString("time_limit"));
        topItem.setStyle(topObject.optString("style"));
        topItem.setAccount(topObject.optString("account"));
        topItem.setAccountYes(topObject.optString("account_yes"));
        topItem.setApr(topObject.optString("apr"));
        topItem.setIsMb(topObject.optString("is_mb"));
        topItem.setIsDay(topObject.optString("isday"));
        topItem.setTimeLimitDay(topObject.optString("time_limit_day"));
        topItem.setUsername(topObject.optString("username"));
        topItem.setScales(topObject.optString("scales"));
        topItem.setIsFast(topObject.optString("is_fast"));
        topItem.setIsDxb(topObject.optString("is_dxb"));
        topItem.setNewerbo(topObject.optString("newerbo"));
        topItem.setManuallybo(topObject.optString("manuallybo"));
        topItem.setAddInterestStatus(topObject.optString("add_interest_status"));
        topItem.setAddInterest(topObject.optString("add_interest"));
        topItem.setNewStatus(topObject.optString("newstatus"));
        topItem.setVipInterestStatus(topObject.optString("vip_interest_status"));
        topItem.setVipInterestString(topObject.optString("vip_interest_string"));
        topItem.setIsOlduserAddinte(topObject.optString("is_olduser_addinte"));
        topItem.setIsChesh(topObject.optString("is_chesh"));
        topItem.setIsPre(topObject.optString("is_pre"));
        // Same rule as the list rows: plan_time, plan_verifytime and the server's now_time are
        // kept only for pre-release bids.
        if ("1".equals(topItem.getIsPre())) {
            topItem.setPlanTime(topObject.optLong("plan_time"));
            topItem.setPlanVerifyTime(topObject.optString("plan_verifytime"));
            topItem.setNowTime(json.optLong("now_time"));
        }
        //添加到集合中
        topBidList.add(topItem);

        // After the add the list always has at least one item, so the header is refreshed on every
        // successful parse.
        if (null != topBidList && topBidList.size() != 0) {
            //更新视图
            updateTopBidView();
        }
    }

    //更新新标视图 新标是单个的不存在listview
    private void updateTopBidView() {
        //获取数据
        final BidItem bid = topBidList.get(0);
        //判断是否为空
        if (null == bid) {
            return;
        }
        // 抵押类型
        String isMb = bid.getIsMb();
        // The tag is hidden first and shown only for "0" or "1"; any other non-empty value leaves
        // it hidden, while null or empty leaves its previous state.
        if (null != isMb && !"".equals(isMb)) {
            mortgageText.setVisibility(View.GONE);
            if ("0".equals(isMb)) {
                mortgageText.setVisibility(View.VISIBLE);
                mortgageText.setTextColor(Color.parseColor("#0BAFFE"));
                mortgageText.setBackgroundResource(R.drawable.expressll_comorange_buld);
                mortgageText.setText("\u62b5\u62bc");
            } else if ("1".equals(isMb)) {
                mortgageText.setVisibility(View.VISIBLE);
                mortgageText.setTextColor(Color.parseColor("#FF6600"));
                mortgageText.setBackgroundResource(R.drawable.expressll_comorange_red);
                mortgageText.setText("\u8d28\u62bc");
            }
        }

        // 定向加息
        String addInterestStatus = bid.getAddInterestStatus(); // 0：非加息 1：加息
        String isDxb = bid.getIsDxb(); // 0：非定向 1：定向
        // Each tag is reset to GONE before the checks because the same header views are reused on
        // every refresh; the interest tag wins over the directed tag when both flags are "1".
        directionText.setVisibility(View.GONE);
        if ("1".equals(addInterestStatus)) {
            directionText.setVisibility(View.VISIBLE);
            directionText.setTextColor(Color.parseColor("#F73969"));
            directionText.setBackgroundResource(R.drawable.expressll_comorange_redone);
            directionText.setText("\u52a0\u606f");
        } else if ("1".equals(isDxb)) {
            directionText.setVisibility(View.VISIBLE);
            directionText.setTextColor(Color.parseColor("#F6BE27"));
            directionText.setBackgroundResource(R.drawable.expressll_comorange_orangred);
            directionText.setText("\u5b9a\u5411");
        }

        // 自动手动标添加。
        String newbo = bid.getNewerbo(); //是否新手标1：新手标 0：非新手标
        String manuallybo = bid.getManuallybo(); // 1：手动标 0：自动标
        autoManualIcon.setVisibility(View.GONE);
        // The new-user icon takes priority over the manual icon when both flags are "1".
        if ("1".equals(newbo)) {
            autoManualIcon.setVisibility(View.VISIBLE);
            autoManualIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.item_bid_new));
        } else if ("1".equals(manuallybo)) {
            autoManualIcon.setVisibility(View.VISIBLE);
            autoManualIcon.setImageDrawable(getResources().getDrawable(
                    R.drawable.item_bid_manual));
        }

        // 标名称
        String title = bid.getName();
        Logger.log("SSSSHHHH", title);
        // Sets the name through Utils with a limit of 13.
        Utils.setTrimmedText(title, bidNameText, 13);

        // 加息利率
        String addinterst = bid.getAddInterest();
        //年利率
        String apr = bid.getApr();
        // 加息显示文字
        String addinterst_way = bid.getVipInterestString();
        //vip利率
        String vip_interest_status = bid.getVipInterestStatus();
        // Four cases from the interest flag and VIP flag: both append "+" and the add value to the
        // VIP text, interest alone appends "+value%", VIP alone shows the VIP text, and neither
        // shows just "%"; the VIP icon appears only when the VIP flag is "1".
        if ("1".equals(addInterestStatus) && "1".equals(vip_interest_status)) { // 加息且vip
            yearLvText.setText(apr);
            String multitle = "+" + addinterst;
            lvAddText.setText(multitle + addinterst_way);
            vipManualIcon.setVisibility(View.VISIBLE);
        } else if ("1".equals(addInterestStatus)) { // 加息标
            yearLvText.setText(apr);
            String multitle = "+" + addinterst + "%";
            lvAddText.setText(multitle);
            vipManualIcon.setVisibility(View.GONE);
            // Only the two non-VIP cases set the name's left margin.
            Utils.setMargins(bidNameText, 8, 0, 0, 0);
        } else if ("1".equals(vip_interest_status)) { // vip
            yearLvText.setText(apr);
            lvAddText.setText(addinterst_way);
            vipManualIcon.setVisibility(View.VISIBLE);
        } else { // 普通标
            yearLvText.setText(apr);
            lvAddText.setText("%");
            vipManualIcon.setVisibility(View.GONE);
            Utils.setMargins(bidNameText, 8, 0, 0, 0);
        }
        bid.getNewStatus();

        // 借款期限
        // 判断isday ：1 为天标 借款期限按天设置 0 为月标 借款期限按月设置
        String isDay = bid.getIsDay();
        // A day bid shows time_limit_day with a day unit; any other isday value, including empty,
        // falls back to time_limit with a month unit.
        if ("1".equals(isDay)) {
            investPeriodText.setText(bid.getTimeLimitDay());
            investPeriodUnitText.setText("\u5929");
        } else {
            investPeriodText.setText(bid.getTimeLimit());
            investPeriodUnitText.setText("\u4e2a\u6708");
        }

        // 可投金额
        String account = bid.getAccount();
        // optString on the reply yields a non-null string, so the "0" fallback applies only to an
        // item whose account was never set.
        investMoneyText.setText(account != null ? account : "0");
        String planVerifyTime = bid.getPlanVerifyTime();
        //如果是预发标1：是预发标 0：非预发标
        if ("1".equals(bid.getIsPre())) {
            // The difference is treated as milliseconds with one second added; for example,
            // plan_time 1,800,000 ms after now_time gives 1,801,000, so planMinute is 30 and
            // restrictTime is about 30.02.
            long planDiffTime = bid.getPlanTime() - bid.getNowTime() + 1000;
            long planMinute = planDiffTime / (1000L * 60);
            //限制时间 1小时
            double restrictTime = planDiffTime / (1000D * 60D);
            Logger.log("LLUU", planMinute + "");
            // Only a start within the next hour shows the countdown; a start more than an hour
            // away, or one already passed, shows the verify time in the ring instead.
            boolean isLessHour = (restrictTime > 0 && restrictTime <= 60D);

            Logger.log("LLLYYY", restrictTime + "" + isLessHour);
            if (isLessHour) {
                investProgress.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                completeProgress.setVisibility(View.VISIBLE);
                // A full bid shown before hid these two.
                countdownView.setVisibility(View.VISIBLE);
                bidExplainText.setVisibility(View.VISIBLE);
                Logger.log("LLLHHH", planDiffTime + "");
                // Counts down from the computed difference; when it ends, the listener swaps the
                // countdown layout for the ring with the verify time and zero progress, matching
                // the more-than-an-hour branch.
                countdownView.start(planDiffTime);
                countdownView
                        .setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

                            @Override
                            public void onEnd(CountdownView cv) {
                                investProgress.setVisibility(View.VISIBLE);
                                timeLayout.setVisibility(View.GONE);
                                investProgress.setTextColor(Color.parseColor("#333333"));
                                investProgress.setText(bid.getPlanVerifyTime());
                                investProgress.setInnerBottomTextColor(Color.parseColor("#333333"));
                                investProgress.setProgress(0);
                                investProgress.setInnerBottomText("\u5f00\u62a2");
                            }
                        });
            } else {
                // Ring with zero progress, the planned verify time as its text and the fixed
                // bottom label.
                investProgress.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                investProgress.setTextColor(Color.parseColor("#333333"));
                investProgress.setText(planVerifyTime);
                investProgress.setInnerBottomTextColor(Color.parseColor("#333333"));
                investProgress.setProgress(0);
                investProgress.setInnerBottomText("\u5f00\u62a2");
            }
        } else {
            // Not a pre-release bid: defaults to the progress ring, and only statuses 3, 4 and 5
            // switch to the completion ring.
            timeLayout.setVisibility(View.GONE);
            investProgress.setVisibility(View.VISIBLE);
            String status = bid.getStatus();
            // 3、4 已满标，5 已还完
            if ("3".equals(status) || "4".equals(status)
                    || "5".equals(status)) {
                // The countdown and explain text are hidden here, which is why the pre-release
                // branch shows them again.
                investProgress.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.GONE);
                bidExplainText.setVisibility(View.GONE);
                completeProgress.setVisibility(View.VISIBLE);

                if ("5".equals(status)) {
                    // Status 5 uses grey; 3 and 4 share the orange style and text.
                    completeProgress.setTextColor(Color.parseColor("#C2C4C6"));
                    completeProgress.setUnfinishedStrokeColor(Color.parseColor("#C2C4C6"));
                    completeProgress.setText("\u5df2\u8fd8\u5b8c");
                } else {
                    completeProgress.setTextColor(Color.parseColor("#FF6600"));
                    completeProgress.setUnfinishedStrokeColor(Color.parseColor("#FF6600"));
                    completeProgress.setText("\u5df2\u6ee1\u6807");
                }
            } else {
                String scales = bid.getScales();
                if (null != scales && !"".equals(scales)) {
                    // Any other status shows the "scales" value truncated to an int, for example
                    // "56.8" becomes 56; a non-numeric value makes parseFloat throw.
                    int progress = (int) Float.parseFloat(scales);
                    Logger.log("scale", progress + "");
                    investProgress.setProgress(progress);
                    investProgress.setTextColor(Color.parseColor("#0BAFFE"));
                    investProgress.setText(null);
                    investProgress.setInnerBottomText("");
                }
            }
        }
    }

    /**
     * Takes the page as an argument, so callers pass the field after setting it; the field itself
     * is not changed here.
     */
    private void loadPage(int page) {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("page", page + "");
        params.put("epage", pageSize + "");
        params.put("is_from", "and_1.2.0");
        // Page 1 always goes out; later pages only while fewer rows are shown than the last total,
        // for example not when total is 20 and 20 rows are shown.
        if (page == 1 || totalCount > bidAdapter.getCount()) {
            // 判断的目的是 防止已经加载过，则不再次加载
            presenter.sendRequest(ApiParams.buildUrl("port/getBorrowList.php"), Request.Method.POST, params);
            // Adds footerView back only when the list reports exactly one footer view.
            if (listView.getFooterViewsCount() == 1) {
                listView.addFooterView(footerView);
            }
        }

    }

    // 监听广播
    private void registerUpdateReceiver() {
        // Registered on the activity, so broadcasts reach it until onDestroy unregisters it.
        updateReceiver = new BidUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateBid");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if initViewState never ran, in which case there is nothing to unregister.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Registered in initViewState for the "updateBid" action, and unregistered in onDestroy().
     */
    class BidUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the int extra value 16 triggers a reload from page 1; a missing extra reads as
            // 0 and is ignored.
            int action = intent.getIntExtra("updateBidData", 0);
            if (action == 16) {// 借款状态改变
                page = 1;
                loadPage(page);
            }
        }

    }
}
