/*
 * Fetches site-wide statistics from "port/get_web_statistics.php" once when the screen starts and
 * animates seven CountView counters to the returned values. The response callback copies each
 * field of "data" into a string field, then posts message 1 to updateHandler, whose handleMessage
 * passes every string through showCount; these string fields are the state the two share. The
 * image button opens AboutUsActivity with about_type "benxi".
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.view.CountView;

import java.util.Map;

import org.json.JSONObject;

public class MsgPublicActivity extends BaseActivity {

    private ImageView lookImage;
    private CountView historyCount;
    private CountView collectionCount;
    private CountView earnCount;
    private CountView bidCount;
    private CountView dayTradeCount;
    private CountView monthTradeCount;
    private CountView loanCount;

    /**
     * Raw values from the last successful response, kept as strings until updateHandler parses
     * them.
     */
    private String historyText;
    private String collectionText;
    private String earnText;
    private String investorText;
    private String dayTradeText;
    private String monthTradeText;
    private String loanCountText;

    private CallbackBridge request;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_public;
    }

    @Override
    public void initData() {
        lookImage = (ImageView) findViewById(R.id.image_look);
        historyCount = (CountView) findViewById(R.id.history);
        collectionCount = (CountView) findViewById(R.id.collection);
        earnCount = (CountView) findViewById(R.id.earn);
        bidCount = (CountView) findViewById(R.id.bid_number);
        dayTradeCount = (CountView) findViewById(R.id.day_trade);
        monthTradeCount = (CountView) findViewById(R.id.month_trade);
        loanCount = (CountView) findViewById(R.id.loan_number);
    }

    @Override
    public void initEvents() {
        lookImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MsgPublicActivity.this, AboutUsActivity.class);
                intent.putExtra("about_type", "benxi");
                startActivity(intent);
            }
        });

        request = new CallbackBridge(MsgPublicActivity.this,new ResponseCallback() {
            @Override
            public void onStringLoaded(String content) {

            }

            @Override
            public void onJsonLoaded(JSONObject content) {
                // The loading indicator started in loadStatistics is hidden on both success and
                // error.
                hideLoading();
                ApiResponse response = new ApiResponse(content);
                if (response.isSuccess()) {
                    JSONObject jo = content.optJSONObject("data");
                    // A success without "data" posts nothing, so the counters keep their current
                    // state.
                    if (jo != null) {
                        historyText = jo.optString("historytransactions");
                        collectionText = jo.optString("collection");
                        earnText = jo.optString("earn");
                        investorText = jo.optString("invester");
                        dayTradeText = jo.optString("curdaytransactions");
                        monthTradeText = jo.optString("curmonthtransactions");
                        loanCountText = jo.optString("jiekuanrenshu");

                        // Message.obtain takes a message from the shared pool; what = 1 is the
                        // only code that handleMessage acts on.
                        Message message = Message.obtain();
                        message.what = 1;
                        updateHandler.sendMessage(message);
                    }
                }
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
               loadStatistics();

    }

    private void loadStatistics() {

        Map<String, String> params= ApiParams.getDefaultParams();
        // The statistics are requested with GET, and showLoading follows the send.
        request.sendRequest(ApiParams.buildUrl("port/get_web_statistics.php"),Request.Method.GET,params);
        showLoading();
    }

    /**
     * Parses value and animates countView to it, either as a whole number or with the view's own
     * format.
     */
    private void showCount(CountView countView, String value, boolean islong) {
        double result = 0.00;

        try {
            // A null or "" value parses as "0". A value such as "12.5" gives 12.5, while an
            // unparsable one throws, is logged, and leaves result at 0.00.
            result = Double.parseDouble(value != null && !"".equals(value) ? value : "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("history", result + "    " + value);

        // Whole counts animate over 20 frames with format "0" via countToInteger; amounts use 36
        // frames and countTo.
        if (islong) {
            countView.setFrames(20);
            countView.setFormat("0");
            countView.countToInteger(result);
        } else {
            countView.setFrames(36);
            countView.countTo(result);
        }
    }

    /**
     * Created during field initialization on the thread that constructs the activity, so its
     * messages are handled on that thread's looper.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                showCount(historyCount, historyText, false);
                showCount(collectionCount, collectionText, false);
                showCount(earnCount, earnText, false);
                // bidCount shows the "invester" value, and it and loanCount are the two
                // whole-number counters.
                showCount(bidCount, investorText, true);
                showCount(loanCount, loanCountText, true);
                showCount(dayTradeCount, dayTradeText, false);
                showCount(monthTradeCount, monthTradeText, false);
            }
        }
    };

}
