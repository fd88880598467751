/*
 * Completes a registration from data handed over by the previous screen: the phone number,
 * verification code, optional invite id and user name come from the launching intent, and the user
 * types the password twice. The register click checks its inputs in a fixed order and reports the
 * first problem in a dialog. When all checks pass, it posts the form to port/reg.php through a
 * CallbackBridge whose callback reacts to the reply. A success reply shows a dialog that opens
 * LoginActivity and closes this screen. initData must run before initEvents, because initEvents
 * writes to username_text and wires the register button found in initData.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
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
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.view.DialogHelper;

import java.util.Map;

import org.json.JSONObject;

public class RegisterSecondActivity extends BaseActivity {

    private TextView username_text;
    private EditText first_pwd;
    private EditText second_pwd;
    private String username;
    private Button register;
    private String phone;
    private String inviteUserId;
    private String validCode;
    /**
     * The two error dialogs are built in initData and reused on every click, while successDialog
     * is built fresh from createSuccessDialog each time the server accepts a registration.
     */
    private AlertDialog shortPwdDialog;
    private AlertDialog pwdDialog;
    private AlertDialog successDialog;
    private CallbackBridge callbackBridge;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_second;
    }

    @Override
    public void initData() {
        username_text = (TextView) findViewById(R.id.username);
        first_pwd = (EditText) findViewById(R.id.first_pwd);
        second_pwd = (EditText) findViewById(R.id.second_pwd);
        register = (Button) findViewById(R.id.register);

        // Both error dialogs are built once here and shown only from the register click;
        // shortPwdDialog carries the password-length message.
        shortPwdDialog = DialogHelper.createDialog(this, "请输入6-16位的密码", "马上输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the field, which is only set once createDialog returns, so
                // the null check covers a click arriving before that assignment.
                if (shortPwdDialog != null) {
                    shortPwdDialog.dismiss();
                }
            }
        });

        pwdDialog = DialogHelper.createDialog(this, "两次密码输入不一致", "重新输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
            }
        });
    }

    /**
     * Inflates the shared dialog layout and fills in the message and action texts. The action
     * dismisses the dialog stored in successDialog, starts LoginActivity and finishes this
     * activity, so going back does not return to the password form. A new dialog is returned on
     * every call and is not shown here.
     */
    public AlertDialog createSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_normal_dialog, null);
        TextView tipTxt = (TextView) layout.findViewById(R.id.tip_msg);
        tipTxt.setText("恭喜您注册成功");
        TextView tipOp = (TextView) layout.findViewById(R.id.tip_op);
        tipOp.setText("立即登录");
        tipOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (successDialog != null) {
                    successDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.setClass(RegisterSecondActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void initViewState() {

    }

    @Override
    public void initEvents() {
        // Any of these extras may be null. Phone and code are checked again on each click, the
        // invite id is optional, and the user name is only displayed.
        username = getIntent().getStringExtra("register_username");
        phone = getIntent().getStringExtra("register_phone");
        validCode = getIntent().getStringExtra("register_code");
        inviteUserId = getIntent().getStringExtra("register_invite");
        username_text.setText(username);

        // onJsonLoaded receives each reply to the register request, onError receives network
        // failures, and plain string results are ignored.
        callbackBridge = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String resultString) {
            }

            @Override
            public void onJsonLoaded(JSONObject json) {
                ApiResponse response = new ApiResponse(json);
                if (response.isSuccess()) {
                    successDialog = createSuccessDialog();
                    successDialog.show();
                } else {
                    // A reply that is not a success shows the server's own message and code, not a
                    // fixed text.
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }
        });

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: phone, code, first password length, then whether
                // the two passwords match. Only the first failure is reported. A missing phone or
                // code cannot be fixed here, so both are shown through showTipDialog with code -3.
                if (TextUtils.isEmpty(phone)) {
                    showTipDialog("暂无手机号，请前往注册页面重新操作", -3);
                } else if (TextUtils.isEmpty(validCode)) {
                    showTipDialog("暂无验证码，请前往注册页面重新操作", -3);
                } else {
                    String pwd_text_one = first_pwd.getText().toString();
                    // The length bound is inclusive at both ends. For example, a 5-character
                    // password shows shortPwdDialog, 6 and 16 characters pass, and 17 shows it
                    // again. The second field is not read until the first one passes.
                    if (TextUtils.isEmpty(pwd_text_one) || pwd_text_one.length() < 6 || pwd_text_one.length() > 16) {
                        shortPwdDialog.show();
                    } else {
                        String pwd_text_two = second_pwd.getText().toString();
                        // An empty second field and a mismatch lead to the same pwdDialog.
                        if (!TextUtils.isEmpty(pwd_text_two) && pwd_text_one.equals(pwd_text_two)) {
                            Map<String, String> params = ApiParams.getDefaultParams();
                            params.put("phone", phone);
                            params.put("password", pwd_text_one);
                            params.put("phone_valicode", validCode);
                            // The invite id is added only when it is non-empty, so the server
                            // never receives an empty invite_userid.
                            if (!TextUtils.isEmpty(inviteUserId)) {
                                params.put("invite_userid", inviteUserId);
                            }
                            // The send returns at once, and the outcome arrives later in the
                            // callbackBridge methods set up above.
                            callbackBridge.sendRequest(
                                    ApiParams.buildUrl("port/reg.php"),
                                    Request.Method.POST,
                                    params
                            );
                        } else {
                            pwdDialog.show();
                        }
                    }
                }
            }
        });
    }

}
