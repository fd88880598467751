/*
 * Lets a user reset a payment password by phone: one button requests an SMS code, and another
 * validates the form and posts the new password. Getting a code is a two-step chain, in which the
 * server-time request runs first and its success callback builds a signed sendSms request from
 * that time. The three CallbackBridge fields are assigned at the end of initEvents, after the
 * click listeners that use them. This works because the listeners read the fields only when
 * clicked. Each validation failure shows one of the dialogs prebuilt in initData, while server
 * errors go to showTipDialog or a toast.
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

public class FindJpwActivity extends BaseActivity {

    /**
     * Empties only the phone field.
     */
    private View clearButton;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private Button getCodeButton;
    private Button submitButton;

    private CallbackBridge serverTimeRequest;
    private CallbackBridge smsRequest;
    private CallbackBridge resetRequest;

    private AlertDialog pwdLengthDialog;
    private AlertDialog pwdMismatchDialog;
    private AlertDialog successDialog;
    private AlertDialog phoneEmptyDialog;
    private AlertDialog phoneInvalidDialog;
    private AlertDialog codeEmptyDialog;

    /**
     * Filled from the server-time response and reused as the first part of randstr; it stays empty
     * until that response succeeds.
     */
    private String serverTime = "";
    /**
     * Kept so onDestroy can cancel it; each code request replaces it with a new timer.
     */
    private CountDownTimer codeTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    public void initData() {
        clearButton = findViewById(R.id.clear);
        phoneEdit = (EditText) findViewById(R.id.phone);
        codeEdit = (EditText) findViewById(R.id.verifycode);
        pwdEdit = (EditText) findViewById(R.id.first_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.second_pwd);
        getCodeButton = (Button) findViewById(R.id.getcode);
        submitButton = (Button) findViewById(R.id.findPwd);

        pwdLengthDialog = DialogHelper.create(this, "请输入6-16位的密码", "马上输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read only when the button is clicked, by which time create has
                // returned and assigned it.
                if (pwdLengthDialog != null) {
                    pwdLengthDialog.dismiss();
                }
            }
        });

        pwdMismatchDialog = DialogHelper.create(this, "两次密码输入不一致", "重新输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdMismatchDialog != null) {
                    pwdMismatchDialog.dismiss();
                }
            }
        });

        phoneEmptyDialog = DialogHelper.create(this, "请输入手机号码", "马上输入", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneEmptyDialog != null) {
                    phoneEmptyDialog.dismiss();
                }
            }
        });

        phoneInvalidDialog = DialogHelper.create(this, "请输入正确的手机号码", "重新输入", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneInvalidDialog != null) {
                    phoneInvalidDialog.dismiss();
                }
            }
        });

        codeEmptyDialog = DialogHelper.create(this, "请输入获取到的验证码", "马上输入", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codeEmptyDialog != null) {
                    codeEmptyDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void applyHints(LinkedHashMap<String, EditText> hints) {
        // Only forwards to BaseActivity, passing the same ordered map.
        super.applyHints(hints);
    }

    @Override
    public void initEvents() {

        // Each key is the hint text and each value is the field it goes on; LinkedHashMap keeps
        // the fields in form order.
        LinkedHashMap<String, EditText> hints = new LinkedHashMap<String, EditText>();
        hints.put("输入手机号码", phoneEdit);
        hints.put("请输入您的验证码", codeEdit);
        hints.put("请输入您的新密码", pwdEdit);
        hints.put("再次输入您的新密码", confirmPwdEdit);
        applyHints(hints);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    phoneEmptyDialog.show();
                    return;
                }
                if (!Utils.isPhoneNumber(phoneEdit.getText() + "")) {
                    phoneInvalidDialog.show();
                    return;
                }
                // Only the server-time request is sent here; the SMS itself is requested from that
                // request's success callback.
                serverTimeRequest.sendRequest(
                        ApiParams.buildUrl("port/getServerTime.php"),
                        Request.Method.GET,
                        ApiParams.getDefaultParams()
                );
                // The size is captured before the background is swapped, then reapplied right away
                // and again in onFinish, so the button keeps one size. The width is set 10 pixels
                // wider than measured.
                final int height = getCodeButton.getHeight();
                final int width = getCodeButton.getWidth() + 10;
                getCodeButton.setEnabled(false);
                getCodeButton.setBackgroundResource(R.drawable.solsatec_uninvest_btn);
                getCodeButton.setHeight(height);
                getCodeButton.setWidth(width);
                // The button stays disabled for 60 seconds whatever the requests return, updating
                // once a second. Integer division drops the remainder, so 59,500 ms left shows 59.
                // onFinish restores the enabled state, the background, the size and the label.
                codeTimer = new CountDownTimer(60000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        getCodeButton.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
                    }

                    @Override
                    public void onFinish() {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setBackgroundResource(R.drawable.expressll_comblue_btn);
                        getCodeButton.setHeight(height);
                        getCodeButton.setWidth(width);
                        getCodeButton.setText("获取验证码");
                    }
                }.start();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure: phone present,
                // phone format, password length, confirmation match, code present.
                if (TextUtils.isEmpty(phoneEdit.getText())) {
                    phoneEmptyDialog.show();
                    return;
                }
                if (!Utils.isPhoneNumber(phoneEdit.getText() + "")) {
                    phoneInvalidDialog.show();
                    return;
                }
                String pwd = pwdEdit.getText().toString();
                // Length is counted in chars, from 6 to 16 inclusive: 5 characters show the length
                // dialog, while 16 pass.
                if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 16) {
                    pwdLengthDialog.show();
                    return;
                }
                String confirmPwd = confirmPwdEdit.getText().toString();
                if (TextUtils.isEmpty(confirmPwd) || !pwd.equals(confirmPwd)) {
                    pwdMismatchDialog.show();
                    return;
                }
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    codeEmptyDialog.show();
                    return;
                }
                Map<String, String> params = ApiParams.getDefaultParams();
                params.put("phone", phoneEdit.getText().toString());
                params.put("phone_valicode", codeEdit.getText().toString());
                params.put("newpaypassword", pwd);
                // Both password fields carry pwd, which the check above has already matched
                // against the confirmation.
                params.put("conpaypassword", pwd);
                resetRequest.sendRequest(
                        ApiParams.buildUrl("port/getpaypwd.php"),
                        Request.Method.POST,
                        params
                );
            }
        });

        serverTimeRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                ApiResponse response = new ApiResponse(jsonObject);
                if (response.isSuccess()) {
                    // The time string is stored as the server sent it and is used unchanged below.
                    serverTime = jsonObject.optString("time");
                    Map<String, String> params = ApiParams.getForgetPayPwdParams();
                    params.put("phone", phoneEdit.getText().toString());
                    String randStr = RandomUtils.randomString(32);
                    // randstr is the server time, a '#', and 32 random characters from
                    // RandomUtils.
                    params.put("randstr", serverTime + "#" + randStr);
                    // md5str is the MD5 of the literal "cd", the same randstr value, a constant
                    // string and the phone number, joined in that order. It must use the same
                    // randstr that is sent alongside it.
                    params.put("md5str", Md5Util.md5("cd" + serverTime + "#" + randStr + "YOUR_SMS_SIGN_KEY" + phoneEdit.getText().toString()));
                    smsRequest.sendRequest(
                            ApiParams.buildUrl("port/sendSms.php"),
                            Request.Method.POST,
                            params
                    );
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        });
        smsRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                ApiResponse response = new ApiResponse(jsonObject);
                // The server's message and code are shown whether or not the send succeeded.
                showTipDialog(response.getMessage(), response.getCode());
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        });
        resetRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String result) {

            }

            @Override
            public void onJsonLoaded(JSONObject jsonObject) {
                ApiResponse response = new ApiResponse(jsonObject);
                if (response.isSuccess()) {
                    // A new dialog is built on every success and stored in the field before show,
                    // so its button handler can dismiss it.
                    successDialog = createSuccessDialog();
                    successDialog.show();
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Nothing is loaded up front; every request starts from a button click.
     */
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

    /**
     * Its single button dismisses the dialog and finishes the activity, which ends the reset flow.
     */
    public AlertDialog createSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_normal_dialog, null);
        TextView tipMsg = (TextView) dialogView.findViewById(R.id.tip_msg);
        tipMsg.setText("恭喜您找回密码成功");
        TextView tipOpt = (TextView) dialogView.findViewById(R.id.tip_op);
        tipOpt.setText("确定");
        tipOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (successDialog != null) {
                    successDialog.dismiss();
                }
                // Finishing leads to onDestroy, which cancels a running code timer.
                FindJpwActivity.this.finish();
            }
        });
        builder.setView(dialogView);
        return builder.create();
    }
}
