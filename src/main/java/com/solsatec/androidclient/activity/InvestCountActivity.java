/*
 * Loads the signed-in user's investment totals and shows them, then shows the server time as the
 * data update time. initViewState posts the stored user id to the investment endpoint. Its JSON
 * callback hides the loading indicator, always sends a GET for the server time, and fills the text
 * views from top-level keys of the response. The time callback writes the update-time label only
 * when its response is OK and ignores errors, so a failed time request leaves that label
 * unchanged.
 */
package com.solsatec.androidclient.activity;

import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 投资统计
 */
public class InvestCountActivity extends BaseActivity {
    /**
     * The two bridges are chained: the investment handler starts timeRequest, so the time is
     * fetched only after investment data arrives.
     */
    private CallbackBridge investRequest;
    private CallbackBridge timeRequest;
    /**
     * 总投资
     */
    private TextView totalInvestText;
    /**
     * 已收总额
     */
    private TextView collectedTotalText;
    /**
     * 已收本息
     */
    private TextView collectedInterestText;
    /**
     * 已转让
     */
    private TextView transferredText;
    /**
     * 待收总额
     */
    private TextView pendingTotalText;
    /**
     * 待收本金
     */
    private TextView pendingPrincipalText;
    /**
     * 待收利息
     */
    private TextView pendingInterestText;
    /**
     * 更新时间
     */
    private TextView updateTimeText;
    /**
     * 资金总额
     */
    private TextView capitalTotalText;
    /**
     * 自己的资金总额
     */
    private TextView meCapitalText;
    /**
     * 邀请好友 资金总额
     */
    private TextView inviteTotalText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invest_count;
    }

    @Override
    public void initData() {
        totalInvestText = (TextView) findViewById(R.id.touzizonge);
        collectedTotalText = (TextView) findViewById(R.id.yishouzonge);
        collectedInterestText = (TextView) findViewById(R.id.yishoubenxi);
        transferredText = (TextView) findViewById(R.id.yishouzhuanrang);
        pendingTotalText = (TextView) findViewById(R.id.daishouzonge);
        pendingPrincipalText = (TextView) findViewById(R.id.daishoubenjin);
        pendingInterestText = (TextView) findViewById(R.id.daishoulixi);
        updateTimeText = (TextView) findViewById(R.id.updatetime);
        capitalTotalText = (TextView) findViewById(R.id.capital_total);
        meCapitalText = (TextView) findViewById(R.id.me_capital);
        inviteTotalText = (TextView) findViewById(R.id.invite_total);
    }

    @Override
    public void initEvents() {
        investRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String paramString) {

            }

            @Override
            public void onJsonLoaded(JSONObject paramJSONObject) {
                hideLoading();
                ApiResponse response = new ApiResponse(paramJSONObject);
                // timeRequest is assigned later in initEvents, but this handler runs only after a
                // response arrives, by which time timeRequest exists. The time is requested even
                // when the investment response is not OK.
                timeRequest.sendRequest(ApiParams.buildUrl("port/getServerTime.php"), Request.Method.GET, ApiParams.getDefaultParams());
                if (response.isOK()) {
                    // Values are shown as the server sent them; some get the 元 suffix and others
                    // none. optString gives an empty string for a missing key.
                    totalInvestText.setText(paramJSONObject
                            .optString("touzizonge"));
                    collectedTotalText.setText(paramJSONObject
                            .optString("yishouzonge"));
                    collectedInterestText.setText(paramJSONObject
                            .optString("yishoubenxi") + "元");
                    transferredText.setText(paramJSONObject
                            .optString("zhuanrang") + "元");
                    pendingTotalText.setText(paramJSONObject
                            .optString("daishou"));
                    pendingPrincipalText.setText(paramJSONObject
                            .optString("daishoubenjin") + "元");
                    pendingInterestText.setText(paramJSONObject
                            .optString("daishoulixi") + "元");

                    // org.json's optString returns "" rather than null, so empty amounts become
                    // "0". For example, an absent invite_total_fund displays as 0元.
                    String total_fund = paramJSONObject.optString("total_fund");
                    String invite_total_fund = paramJSONObject.optString("invite_total_fund");
                    if (total_fund == null || "".equals(total_fund)) total_fund = "0";
                    if (invite_total_fund == null || "".equals(invite_total_fund))
                        invite_total_fund = "0";
                    meCapitalText.setText(total_fund + "元");
                    inviteTotalText.setText(invite_total_fund + "元");
                    try{
                        // The combined total is read directly from totalaccountwithinvite. The
                        // parses below change no view, and a non-numeric amount throws into the
                        // empty catch without touching text already set.
                        capitalTotalText.setText(paramJSONObject.optString("totalaccountwithinvite"));
                        Double meCapital = Double.parseDouble(total_fund);
                        Double inviteCapital = Double.parseDouble(invite_total_fund);
                    }catch (Exception e){
                    }
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String paramString) {
                // On failure no time request is made, so the update-time label keeps its layout
                // text.
                hideLoading();
                showToast(paramString);
            }
        });
        timeRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String paramString) {

            }

            @Override
            public void onJsonLoaded(JSONObject paramJSONObject) {
                ApiResponse response = new ApiResponse(paramJSONObject);
                if (response.isOK()) {
                    updateTimeText.setText("数据更新时间：" + Utils.formatDateTime(paramJSONObject.optString("time")));
                }
            }

            @Override
            public void onError(String paramString) {

            }
        });
    }

    @Override
    public void initViewState() {
        // Requires initEvents to have created investRequest; the user id comes from stored
        // preferences.
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUserId());
        investRequest.sendRequest(ApiParams.buildUrl("port/investcount.php"),
                Request.Method.POST, params);
        showLoading();
    }

}
