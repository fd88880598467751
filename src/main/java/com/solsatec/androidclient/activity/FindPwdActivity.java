/*
 * Drives the forgotten-password screen. The code button checks the phone number, fetches the
 * server time, then sends a signed SMS request, while a 60-second countdown locks the button. The
 * reset button checks the phone, the password length, the confirmation and the code before posting
 * the reset. Three CallbackBridge objects carry the requests, and serverTimeRequest's success
 * handler is what starts sendSmsRequest, so an SMS is only requested after a successful time
 * response. initEvents reads the views set up in initData, so initData has to run first, and a
 * successful reset shows a dialog whose button closes the screen.
 */
package com.solsatec.androidclient.activity;

import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Md5Util;
import com.solsatec.androidclient.util.RandomUtils;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.DialogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private View clearView;

    private Button getCodeBtn;
    private Button findPwdBtn;

    /**
     * Each validation dialog is built once in initData and reused for every failed check; its
     * single button only dismisses it.
     */
    private AlertDialog pwdLengthDialog;
    private AlertDialog pwdMismatchDialog;
    private AlertDialog phoneEmptyDialog;
    private AlertDialog phoneInvalidDialog;
    private AlertDialog codeEmptyDialog;
    private AlertDialog successDialog;

    /**
     * These are assigned in initEvents after the click listeners are attached; the listeners read
     * them only when clicked, so they are set by then.
     */
    private CallbackBridge sendSmsRequest;
    private CallbackBridge serverTimeRequest;
    private CallbackBridge resetPwdRequest;

    /**
     * Holds the time from the latest successful server-time response and feeds both randstr and
     * the signed string; it stays empty until the first success.
     */
    private String serverTime = "";
    /**
     * Kept so onDestroy can cancel the running countdown; each valid click on the code button
     * replaces it with a new timer.
     */
    private CountDownTimer codeTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    public void initData() {

        clearView = findViewById(R.id.clear);
        phoneEdit = (EditText) findViewById(R.id.phone);
        codeEdit = (EditText) findViewById(R.id.verifycode);
        newPwdEdit = (EditText) findViewById(R.id.first_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.second_pwd);

        getCodeBtn = (Button) findViewById(R.id.getcode);
        findPwdBtn = (Button) findViewById(R.id.findPwd);

        // The message asks for 6 to 16 characters, matching the length check in the reset
        // listener.
        pwdLengthDialog = DialogHelper.createDialog(this, "请输入6-16位的密码", "马上输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != pwdLengthDialog) {
                    pwdLengthDialog.dismiss();
                }
            }
        });

        pwdMismatchDialog = DialogHelper.createDialog(this, "两次密码输入不一致", "重新输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != pwdMismatchDialog){
                    pwdMismatchDialog.dismiss();
                }
            }
        });

        phoneEmptyDialog = DialogHelper.createDialog(this, "请输入手机号码", "马上输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != phoneEmptyDialog){
                    phoneEmptyDialog.dismiss();
                }
            }
        });

        phoneInvalidDialog = DialogHelper.createDialog(this, "请输入正确的手机号码", "重新输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != phoneInvalidDialog) {
                    phoneInvalidDialog.dismiss();
                }
            }
        });

        codeEmptyDialog = DialogHelper.createDialog(this, "请输入获取到的验证码", "马上输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != codeEmptyDialog) {
                    codeEmptyDialog.dismiss();
                }
            }
        });

    }

    /**
     * Only forwards to BaseActivity, so the hints are applied exactly as the base class does it.
     */
    @Override
    public void applyHints(LinkedHashMap<String, EditText> hints) {
        super.applyHints(hints);
    }

    @Override
    public void initEvents() {
        // A LinkedHashMap keeps insertion order, so the hints reach applyHints in the order they
        // are listed here.
        LinkedHashMap<String, EditText> hints = new LinkedHashMap<String, EditText>();
        hints.put("输入手机号码", phoneEdit);
        hints.put("请输入您的验证码", codeEdit);
        hints.put("请输入您的新密码", newPwdEdit);
        hints.put("再次输入您的新密码", confirmPwdEdit);

        applyHints(hints);

        // Clears only the phone field; the code and password fields keep their text.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons check the phone the same way: empty first, then the format test in
                // Utils.isPhoneNumber, so an empty field never reaches the format test.
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    phoneEmptyDialog.show();
                } else if (!Utils.isPhoneNumber(phoneEdit.getText() + "")) {
                    phoneInvalidDialog.show();
                } else {
                    // Only the server-time request is sent here; the SMS request is sent later
                    // from that request's success handler.
                    serverTimeRequest.sendRequest(ApiParams.buildUrl("port/getServerTime.php"), Request.Method.GET, ApiParams.getDefaultParams());
                    // The size is captured before the background changes and then set explicitly,
                    // with 10 pixels added to the width, so the button keeps fixed dimensions
                    // while its text grows to include the countdown; onFinish sets the same values
                    // again.
                    final int height = getCodeBtn.getHeight();
                    final int width = getCodeBtn.getWidth() + 10;
                    getCodeBtn.setEnabled(false);
                    getCodeBtn.setBackgroundResource(R.drawable.solsatec_uninvest_btn);
                    getCodeBtn.setHeight(height);
                    getCodeBtn.setWidth(width);
                    // The countdown starts as soon as the time request is sent, whatever that
                    // request or the SMS request returns, and keeps the button disabled for 60
                    // seconds with a tick every second.
                    codeTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division drops the fraction, so 59,400 ms left is shown as
                            // 59.
                            getCodeBtn.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
                        }

                        @Override
                        public void onFinish() {
                            getCodeBtn.setEnabled(true);
                            getCodeBtn.setBackgroundResource(R.drawable.expressll_comblue_btn);
                            getCodeBtn.setHeight(height);
                            getCodeBtn.setWidth(width);
                            getCodeBtn.setText("获取验证码");
                        }
                    }.start();
                }
            }
        });

        findPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    phoneEmptyDialog.show();
                } else if (!Utils.isPhoneNumber(phoneEdit.getText() + "")) {
                    phoneInvalidDialog.show();
                } else {
                    String newPwd = newPwdEdit.getText().toString();
                    // Accepts lengths 6 through 16: a 5-character password fails on length <= 5, a
                    // 17-character one fails on length >= 17, and a 16-character one passes.
                    if (TextUtils.isEmpty(newPwd) || newPwd.length() <= 5 || newPwd.length() >= 17) {
                        pwdLengthDialog.show();
                    } else {
                        String confirmPwd = confirmPwdEdit.getText().toString();
                        // An empty confirmation is reported the same way as a mismatch.
                        if (TextUtils.isEmpty(confirmPwd) || !newPwd.equals(confirmPwd)) {
                            pwdMismatchDialog.show();
                        } else {
                            // The code is checked last, so a missing code is reported only once
                            // the phone and passwords are valid.
                            if (TextUtils.isEmpty(codeEdit.getText())) {
                                codeEmptyDialog.show();
                            } else {
                                Map<String, String> params = ApiParams.getDefaultParams();
                                params.put("phone", phoneEdit.getText().toString());
                                params.put("phone_valicode", codeEdit.getText().toString());
                                params.put("newpassword", newPwd);
                                // The confirmation parameter also sends newPwd; the equality check
                                // above guarantees the two strings are the same.
                                params.put("conpassword", newPwd);
                                resetPwdRequest.sendRequest(ApiParams.buildUrl("port/forgetpwd.php"), Request.Method.POST, params);
                            }
                        }
                    }
                }
            }
        });

        // On success this reads "time", builds the SMS parameters from
        // ApiParams.getForgetPwdParams and sends them; on failure it shows the server message and
        // code, and no SMS is requested.
        serverTimeRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject result) {
                ApiResponse response = new ApiResponse(result);
                if (response.isSuccess()) {
                    serverTime = result.optString("time");
                    Map<String, String> params = ApiParams.getForgetPwdParams();
                    // The phone is read from the field again when the response arrives, so an edit
                    // made while the time request was in flight changes the number used.
                    params.put("phone", phoneEdit.getText().toString());

                    // The 32-character random string goes out inside randstr as time#random and is
                    // also covered by md5str, so both fields must be built from the same
                    // serverTime and randomString values.
                    String randomString = RandomUtils.randomString(32);
                    params.put("randstr", serverTime + "#" + randomString);
                    // signature over server time, random string, sign key and phone number
                    params.put("md5str", Md5Util.md5("cd"
                            + serverTime + "#" + randomString + "YOUR_SMS_SIGN_KEY" + phoneEdit.getText().toString()));
                    sendSmsRequest.sendRequest(ApiParams.buildUrl("port/sendSms.php"), Request.Method.POST, params);
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });

        // Every SMS response, success or not, is shown through showTipDialog with its message and
        // code.
        sendSmsRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject result) {
                ApiResponse response = new ApiResponse(result);
                showTipDialog(response.getMessage(), response.getCode());
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });

        // A success builds a fresh dialog each time and stores it in successDialog so that
        // dialog's own button can dismiss it; a failure shows the server message and code.
        resetPwdRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject result) {
                ApiResponse apiResponse = new ApiResponse(result);
                if (apiResponse.isSuccess()){
                    successDialog = createSuccessDialog();
                    successDialog.show();
                } else{
                    showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
                }
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    @Override
    public void initViewState() {

    }

    /**
     * The dialog's only button dismisses it through the successDialog field, which is assigned
     * before show is called, and then finishes the activity.
     */
    public AlertDialog createSuccessDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_normal_dialog, null);
        TextView content = (TextView) dialogView.findViewById(R.id.tip_msg);
        content.setText("恭喜您找回密码成功");

        TextView op = (TextView) dialogView.findViewById(R.id.tip_op);
        op.setText("确定");
        op.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != successDialog){
                    successDialog.dismiss();
                }
                finish();
            }
        });
        builder.setView(dialogView);
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The code countdown would otherwise run on over the closed screen.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }
}
