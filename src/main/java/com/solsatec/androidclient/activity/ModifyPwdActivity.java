/*
 * Lets the stored user change either the login password or the trade password, chosen by the
 * "pwd_modify_type" intent extra, where "1" selects the login flow. initData binds the views.
 * initEvents then sets the title, the hints and the forgot-password target for the chosen flow,
 * builds the two tip dialogs, wires the submit checks and finally creates the CallbackBridge that
 * the submit handler sends through. Submit validates the inputs locally, then POSTs the
 * url-encoded old and new passwords to an endpoint specific to the flow. The response callback
 * either shows a success dialog that closes the screen or shows the server's message and code.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
import com.solsatec.androidclient.view.DialogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {

    private EditText oldPwdInput;
    private EditText firstNewPwdInput;
    private EditText secondNewPwdInput;

    private View submitButton;
    private TextView titleView;
    private TextView forgotPwdLink;
    private TextView dealExplainView;
    private TextView forgotPwdTip2;
    private TextView forgotPwdTip;

    /**
     * Rebuilt on every successful response; the field lets the dialog's own button dismiss it.
     */
    private AlertDialog successDialog;
    private AlertDialog shortPwdDialog;
    private AlertDialog mismatchDialog;

    private CallbackBridge request;

    // "1" modifies the login password, anything else the trade password
    private String modifyType = "1";
    /**
     * Hint for the old-password field, set per flow in initEvents and used as that field's key in
     * the hint map.
     */
    private String hintText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    public void initData() {
        titleView = (TextView) findViewById(R.id.title);
        forgotPwdLink = (TextView) findViewById(R.id.my_forgot_pwd);
        forgotPwdTip = (TextView) findViewById(R.id.my_forgot_pwd1);
        forgotPwdTip2 = (TextView) findViewById(R.id.my_forgot_pwd2);
        oldPwdInput = (EditText) findViewById(R.id.old_pwd);
        firstNewPwdInput = (EditText) findViewById(R.id.firstnew_pwd);
        secondNewPwdInput = (EditText) findViewById(R.id.secondnew_pwd);
        submitButton = findViewById(R.id.submit);

    }

    @Override
    public void applyHints(LinkedHashMap<String, EditText> hintMap) {
        super.applyHints(hintMap);
    }

    @Override
    public void initEvents() {
        // Replaces the default "1"; the branches here and in the submit handler compare with
        // "1".equals, so any other value, including a missing extra, takes the trade-password
        // flow.
        modifyType = getIntent().getStringExtra("pwd_modify_type");

        if ("1".equals(modifyType)) {
            hintText = "请输入原密码";
            // Login flow: the forgot link stays visible and opens FindPwdActivity.
            forgotPwdLink.setVisibility(View.VISIBLE);
            titleView.setText("修改登录密码");
            forgotPwdLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ModifyPwdActivity.this, FindPwdActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            hintText = "请输入原交易密码";
            // Trade flow: both tip views are shown and the forgot link is hidden, though it still
            // gets new text and a listener that opens FindJpwActivity.
            forgotPwdTip2.setVisibility(View.VISIBLE);
            forgotPwdTip.setVisibility(View.VISIBLE);
            forgotPwdLink.setVisibility(View.GONE);
            titleView.setText("修改交易密码");
            forgotPwdLink.setText("忘记交易密码");

            dealExplainView = (TextView) findViewById(R.id.deal_explain);
            forgotPwdLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ModifyPwdActivity.this, FindJpwActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Keys are the hint texts and the values are the fields, kept in insertion order of old,
        // first new, second new; two equal hint texts would collapse into one entry, leaving the
        // earlier field without a hint.
        LinkedHashMap<String,EditText> hintMap = new LinkedHashMap<String,EditText>();
        hintMap.put(hintText,oldPwdInput);
        hintMap.put("请输入新密码",firstNewPwdInput);
        hintMap.put("请再次输入新密码",secondNewPwdInput);

        applyHints(hintMap);

        // Shown by the submit handler when the new password's length falls outside the accepted 6
        // to 16 range.
        shortPwdDialog = DialogHelper.createTipDialog(ModifyPwdActivity.this,"请输入"+ "\u0036-16位的新密码", "马上输入",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (shortPwdDialog != null) {
                            shortPwdDialog.dismiss();
                        }
                    }
                });

        mismatchDialog = DialogHelper.createTipDialog(ModifyPwdActivity.this,"确认密码与新密码输入不一致", "重新输入",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mismatchDialog != null) {
                            mismatchDialog.dismiss();
                        }
                    }
                });

        // Checks run in a fixed order and stop at the first failure: empty old password, empty new
        // password, new password length, then whether the two new entries match.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String original = oldPwdInput.getText().toString();
                String firstNew = firstNewPwdInput.getText().toString();
                String secondeNew = secondNewPwdInput.getText().toString();

                // Both empty-field messages depend on the flow, so the user is told which password
                // is meant.
                if (TextUtils.isEmpty(original)) {
                    if ("1".equals(modifyType)) {
                    	
                        showTipDialog("请输入当前登录密码", -3);
                    } else {
                        showTipDialog("请输入当前交易密码，初始为登录密码", -3);
                    }
                } else if (TextUtils.isEmpty(firstNew)) {
                    if ("1".equals(modifyType)) {
                        showTipDialog("请设置登录密码", -3);
                    } else {
                        showTipDialog("请设置交易密码", -3);
                    }
                }  else if (firstNew.length() <= 5 || firstNew.length() >= 17) {
                    shortPwdDialog.show();
                } else if (firstNew.equals(secondeNew)) {
                    Map<String,String> map = ApiParams.getDefaultParams();
                    map.put("user_id",PrefsManager.getInstance().getUserId());

                    // Both passwords are url-encoded before going into the parameter map, while
                    // user_id is added unencoded.
                    map.put("oldpwd",Utils.urlEncode(original));
                    map.put("newpwd",Utils.urlEncode(firstNew));


                    // The flow picks the endpoint; the loading indicator started here is hidden
                    // again in both onJsonLoaded and onError.
                    if ("1".equals(modifyType)) {
                        request.sendRequest(ApiParams.buildUrl("port/change_login_pwd.php"),Request.Method.POST,map);
                        showLoading();
                    } else {
                        request.sendRequest(ApiParams.buildUrl("port/change_pay_pwd.php"),Request.Method.POST,map);
                        showLoading();
                    }
                } else {
                    mismatchDialog.show();
                }
            }
        });

        // Assigned at the end of initEvents, but the submit listener reads the field only when
        // clicked, which happens after initEvents has returned.
        request = new CallbackBridge(ModifyPwdActivity.this,new ResponseCallback() {

            @Override
            public void onStringLoaded(String content) {

            }

            @Override
            public void onJsonLoaded(JSONObject content) {
                hideLoading();
                ApiResponse response = new ApiResponse(content);
                // Only the login flow stores the new password locally, and it reads it back from
                // the first new-password field when the response arrives.
                if (response.isSuccess()) {
                    if (modifyType.equals("1")) {
                        String newPwd = firstNewPwdInput.getText().toString();
                        PrefsManager.getInstance().setUserPwd(newPwd);
                    }
                    successDialog = createSuccessDialog();
                    successDialog.show();
                } else {
                    // A rejected change shows the server's own message and code.
                    showTipDialog(response.getMessage(),response.getCode());
                }
            }

            @Override
            public void onError(String error) {
                // Transport errors end the loading state and show the error text as a toast.
                hideLoading();
                showToast(error);
            }
        });
    }

    @Override
    public void initViewState() {

    }

    /**
     * Builds a dialog from layout_normal_dialog whose message matches the current flow; its single
     * button dismisses it, hides the keyboard for all three inputs and then closes the activity.
     */
    public AlertDialog createSuccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ModifyPwdActivity.this);
        LayoutInflater inflater = LayoutInflater.from(ModifyPwdActivity.this);
        View alertDialogView = inflater.inflate(R.layout.layout_normal_dialog, null);

        if (modifyType.equals("1")) {
            ((TextView) alertDialogView.findViewById(R.id.tip_msg)).setText("登录密码设置成功");
        } else {
            ((TextView) alertDialogView.findViewById(R.id.tip_msg)).setText("交易密码设置成功");
        }
        TextView optionBtn = (TextView) alertDialogView.findViewById(R.id.tip_op);
        optionBtn.setText("确定");
        optionBtn.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (successDialog != null) {
                                                 successDialog.dismiss();
                                             }
                                             hideKeyboard(oldPwdInput);
                                             hideKeyboard(firstNewPwdInput);
                                             hideKeyboard(secondNewPwdInput);

                                             // A Handler created here binds to the main thread's
                                             // looper, so finish runs 120 ms later, after the
                                             // dismissal and keyboard hiding have been handled.
                                             new Handler().postDelayed(new Runnable() {
                                                                           @Override
                                                                           public void run() {
                                                                               finish();
                                                                           }
                                                                       }, 120L
                                             );
                                         }
                                     }
        );
        alertDialogBuilder.setView(alertDialogView);
        return alertDialogBuilder.create();
    }

}
