/*
 * Fetches a single message by its id and fills in its title, time and content. initEvents reads
 * the id from the launching intent and builds the request bridge with its callback. initViewState
 * then sends the POST and shows a loading indicator, so it uses request and messageId and must run
 * after initEvents.
 */
package com.solsatec.androidclient.activity;

import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的信息详情Activity
 */

public class MyMessageDetaiActiviy extends BaseActivity {
    private CallbackBridge request;

    private TextView titleView;
    private TextView timeView;
    private TextView contentView;

    private String messageId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initData() {
        titleView = (TextView) findViewById(R.id.message_title);
        timeView = (TextView) findViewById(R.id.message_time);
        contentView = (TextView) findViewById(R.id.message_content);
    }

    @Override
    public void initEvents() {

        // Stays null if the intent has no "message_id" extra; it is sent as it is.
        messageId = getIntent().getStringExtra("message_id");

        request = new CallbackBridge(this, new ResponseCallback() {

            @Override
            public void onStringLoaded(String content) {

            }

            @Override
            public void onJsonLoaded(JSONObject content) {
                ApiResponse response = new ApiResponse(content);
                if (response.isSuccess()) {
                    // If "detail" is missing or is not an object, the views stay blank and no
                    // error is shown.
                    JSONObject detail = content.optJSONObject("detail");
                    if (detail != null) {
                        titleView.setText(detail.optString("name"));
                        timeView.setText(Utils.formatDate(detail.optString("addtime")));
                        contentView.setText(detail.optString("content"));
                    }
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
                // Runs after both the success branch and the error-code branch, so the loading
                // shown in initViewState is always cleared; onError clears it too.
                hideLoading();
            }

            @Override
            public void onError(String e) {
                showToast(e);
                hideLoading();
            }
        });
    }

    @Override
    public void initViewState() {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("messageid", messageId);
        params.put("user_id", PrefsManager.getInstance().getUserId());
        request.sendRequest(ApiParams.buildUrl("port/mymessagedetail.php"), Request.Method.POST, params);
        // Loading is shown after the request is queued; each callback path hides it again.
        showLoading();
    }
}
