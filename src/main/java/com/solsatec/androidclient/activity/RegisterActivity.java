/*
 * Collects the phone number, SMS code and invite code for registration and forwards them to
 * RegisterSecondActivity. Sending the code is a chain of two requests: the button first fetches
 * the server time, then serverTimeRequest's callback builds a signed parameter set and posts it
 * through sendSmsRequest, whose reply is shown as a dialog. A one-minute CountDownTimer locks the
 * button in the meantime and is cancelled in onDestroy.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Md5Util;
import com.solsatec.androidclient.util.RandomUtils;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 注册第一步：手机号、短信验证码和可选的邀请码，之后在RegisterSecondActivity设置密码
 */
public class RegisterActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText inviteEdit;
    private Button getCodeBtn;

    private CallbackBridge serverTimeRequest;
    private CallbackBridge sendSmsRequest;
    private CountDownTimer codeTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initData() {
        phoneEdit = (EditText) findViewById(R.id.phone);
        codeEdit = (EditText) findViewById(R.id.verifycode);
        inviteEdit = (EditText) findViewById(R.id.invite_code);
        getCodeBtn = (Button) findViewById(R.id.getcode);
    }

    /**
     * 与找回密码页相同的手机号检查，不通过时弹出提示
     */
    private boolean checkPhone() {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            showTipDialog("请输入手机号码", -3);
        } else if (!Utils.isPhoneNumber(phoneEdit.getText() + "")) {
            showTipDialog("请输入正确的手机号码", -3);
        } else {
            return true;
        }
        // Reached after either tip dialog, so every failed check both warns and returns false.
        return false;
    }

    @Override
    public void initEvents() {
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPhone()) {
                    // serverTimeRequest is assigned further down in initEvents; that works because
                    // a click can only arrive after initEvents has returned.
                    serverTimeRequest.sendRequest(ApiParams.buildUrl("port/getServerTime.php"), Request.Method.GET, ApiParams.getDefaultParams());
                    // The button stays disabled for the whole minute whether or not the requests
                    // succeed; only onFinish enables it again.
                    getCodeBtn.setEnabled(false);
                    codeTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division drops the fraction, e.g. 42750 ms left shows as 42.
                            getCodeBtn.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
                        }

                        @Override
                        public void onFinish() {
                            getCodeBtn.setEnabled(true);
                            getCodeBtn.setText("获取验证码");
                        }
                    }.start();
                }
            }
        });

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkPhone()) {
                    return;
                }
                // Only emptiness is checked; the code is not compared with anything on this
                // screen.
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    showTipDialog("请输入获取到的验证码", -3);
                    return;
                }
                // reg.php不需要用户名，手机号即用户名
                String phone = phoneEdit.getText().toString();
                Intent intent = new Intent(RegisterActivity.this, RegisterSecondActivity.class);
                intent.putExtra("register_username", phone);
                intent.putExtra("register_phone", phone);
                intent.putExtra("register_code", codeEdit.getText().toString());
                // An empty invite field is passed on as an empty string.
                intent.putExtra("register_invite", inviteEdit.getText().toString());
                startActivity(intent);
            }
        });

        serverTimeRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {
            }

            @Override
            public void onJsonLoaded(JSONObject result) {
                ApiResponse response = new ApiResponse(result);
                if (response.isSuccess()) {
                    // If the reply has no "time" field, optString yields an empty string and the
                    // SMS request still goes out with it.
                    String serverTime = result.optString("time");
                    String phone = phoneEdit.getText().toString();
                    // A fresh 32-character string is drawn each time this callback runs.
                    String randomString = RandomUtils.randomString(32);
                    Map<String, String> params = ApiParams.getRegParams();
                    params.put("phone", phone);
                    // randstr carries time#random, and md5str hashes that same pair between a
                    // fixed prefix and a fixed key string, followed by the phone, so both values
                    // must be built from the same serverTime and randomString.
                    params.put("randstr", serverTime + "#" + randomString);
                    params.put("md5str", Md5Util.md5("cd" + serverTime + "#" + randomString + "YOUR_SMS_SIGN_KEY" + phone));
                    sendSmsRequest.sendRequest(ApiParams.buildUrl("port/sendSms.php"), Request.Method.POST, params);
                } else {
                    // A non-success reply shows its msg and code, and no SMS request is sent.
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String error) {
                // Network errors only show a toast; the countdown keeps running.
                showToast(error);
            }
        });

        sendSmsRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {
            }

            @Override
            public void onJsonLoaded(JSONObject result) {
                ApiResponse response = new ApiResponse(result);
                // Success and failure alike end in a tip dialog carrying the server's msg and
                // code.
                showTipDialog(response.getMessage(), response.getCode());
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The code countdown would otherwise run on over the closed screen.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }
}
