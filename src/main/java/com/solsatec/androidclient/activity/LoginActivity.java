/*
 * Collects a user id and password, posts them to the login endpoint and reacts to the login_status
 * field of the reply. The initData, initEvents and initViewState overrides bind the views, wire
 * the hints, the password-visibility toggle, the CallbackBridge reply handler and the buttons, and
 * refill any saved credentials. When both a user id and a password are saved, the form is
 * submitted at once. On success, the credentials, session id and auto_login flag go to
 * PrefsManager, and a push alias is set through a Handler so that failed attempts can be retried
 * later. Either a gesture-password prompt or a self-closing success dialog then leads to
 * finishWithDelay. finish always sets RESULT_OK, which MainActivity checks for request code 18.
 */
package com.solsatec.androidclient.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.lock.CreateGesturePasswordActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.jpushdemo.PushUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * User login screen that offers login via userid/password with gesture password.
 */
public class LoginActivity extends BaseActivity {

    private EditText userIdInput;
    private EditText passwordInput;

    private Button loginButton;
    private View registerView;
    private View forgotPwdView;

    private View pwdShowToggle;

    /**
     * Must exist before attemptLogin runs, since both the login button and initViewState call
     * attemptLogin, and attemptLogin sends through this bridge.
     */
    private CallbackBridge requestHelper;

    /**
     * Set to null by its own dismiss listener, so a non-null value means a dialog that was built
     * and not yet dismissed.
     */
    private AlertDialog loginSuccessDialog;
    private AlertDialog.Builder loginSuccessDialogBuilder;
    /**
     * Recreated and started on every showLoginSuccessDialog call; the OK button calls its onFinish
     * directly to leave early.
     */
    private CountDownTimer dismissTimer;

    /**
     * Like loginSuccessDialog, this is cleared together with its builder by its dismiss listener.
     */
    private AlertDialog gestureDialog;
    private AlertDialog.Builder gestureDialogBuilder;

    @Override public int getLayoutId() {
        return R.layout.fragment_of_login;
    }

    @Override public void initData() {
        userIdInput = (EditText) findViewById(R.id.userId);
        passwordInput = (EditText) findViewById(R.id.userPwd);
        loginButton = (Button) findViewById(R.id.login);
        registerView = findViewById(R.id.my_register);
        forgotPwdView = findViewById(R.id.my_forgot_pwd);
        pwdShowToggle = findViewById(R.id.pwdshow);
    }

    @Override public void applyHints(LinkedHashMap<String, EditText> map) {
        super.applyHints(map);
    }

    @Override public void initEvents() {
        // The LinkedHashMap keeps the pairs in insertion order, user id first and then password;
        // each key is a hint text and each value is the field it goes with.
        LinkedHashMap<String, EditText> valueHintMapData = new LinkedHashMap<>();
        valueHintMapData.put("请输入您的手机号或用户名", userIdInput);
        valueHintMapData.put("请输入您的密码", passwordInput);
        applyHints(valueHintMapData);

        // 密码查看
        pwdShowToggle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Visibility is judged by exact equality with the value this listener sets for the
                // shown state. Any other input type counts as hidden, so a tap from it shows the
                // password, and a tap from the shown state masks it again with TYPE_CLASS_TEXT |
                // TYPE_TEXT_VARIATION_PASSWORD.
                if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdShowToggle.setBackgroundResource(R.drawable.ic_pwd_hide);
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdShowToggle.setBackgroundResource(R.drawable.ic_pwd_show);
                }

                // After the input type changes, the cursor is placed after the last character.
                Editable pw = passwordInput.getText();
                Selection.setSelection(pw, pw.length());
            }
        });

        requestHelper = new CallbackBridge(this, new ResponseCallback() {
            @Override public void onStringLoaded(String api) {

            }

            // Closes the loading view that attemptLogin opened right after sending the request.
            @Override public void onJsonLoaded(JSONObject response) {
                hideLoading();

                ApiResponse rsp = new ApiResponse(response);

                // login_status is read only from a successful ApiResponse. Otherwise, the server's
                // own message and code go to showTipDialog.
                if (rsp.isSuccess()) {
                    if ("1".equals(response.optString("login_status"))) {
                        MyApplication.getInstance().setLoggedIn(true);
                        String user_id = response.optString("userid");
                        //保存用户ID
                        PrefsManager.getInstance().setUser58SolsatecId(user_id);
                        // Saves the typed text, not the URL-encoded values that were sent;
                        // LaunchActivity encodes them again for its silent login.
                        PrefsManager.getInstance().setUserId(userIdInput.getText().toString());
                        PrefsManager.getInstance().setUserPwd(passwordInput.getText().toString());
                        PrefsManager.getInstance().setPhpSessId(response.optString("PHPSESSID"));
                        // With this flag set, LaunchActivity logs in silently on the next start.
                        PrefsManager.getInstance().putBoolean("auto_login", true);

                        // 用户是否首次设置手势密码
                        if (PrefsManager.getInstance().getBoolean("user_first_gesture", true)) {
                            // 提示用户是否设置手势密码
                            showGestureDialog();
                        } else {
                            showLoginSuccessDialog("登录成功");
                        }
                        // JPush is initialised just before loginWithAlias queues the alias
                        // message.
                        JPushInterface.init(getApplicationContext());
                        loginWithAlias(userIdInput.getText().toString());
                    } else if ("0".equals(response.optString("login_status"))) {
                        // Statuses "0" and "2", and any unknown status, show a tip with code -4.
                        // The global logged-in flag stays false, as attemptLogin set it.
                        showTipDialog("用户名密码错误", -4);
                    } else if ("2".equals(response.optString("login_status"))) {
                        showTipDialog("该用户已锁定", -4);
                    } else {
                        showTipDialog("未知登录状态", -4);
                    }

                } else {
                    showTipDialog(rsp.getMessage(), rsp.getCode());

                }

            }

            // The error text is only shown as a toast; nothing is stored and the flag set in
            // attemptLogin stays false.
            @Override public void onError(String error) {
                hideLoading();
                showToast(error);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                attemptLogin();
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here goes through the finish override, so the caller receives
                // RESULT_OK. The forgot-password path below keeps this activity on the back stack
                // instead.
                finish();
            }
        });

        forgotPwdView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {

                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, FindPwdActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The user id is checked before the password, so at most one tip shows per attempt. Both
     * values are URL-encoded before they go into the parameter map.
     */
    private void attemptLogin() {
        if (TextUtils.isEmpty(userIdInput.getText().toString())) {
            showTipDialog("请输入用户名", -4);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            showTipDialog("请输入登录密码", -4);
        } else {
            Map<String, String> params = ApiParams.getDefaultParams();
            String account = Utils.urlEncode(userIdInput.getText().toString());
            String password = Utils.urlEncode(passwordInput.getText().toString());
            params.put("username", account);
            params.put("password", password);
            // 只记录参数名，不记录密码
            Logger.log("MapSSS", "" + params.keySet().toString());
            // Reset before sending, so until a reply with status "1" arrives the app counts as
            // logged out.
            MyApplication.getInstance().setLoggedIn(false);
            String url = ApiParams.buildUrl("port/login.php");
            requestHelper.sendRequest(url, Request.Method.POST, params);
            // Shown after the send; both callbacks above call hideLoading.
            showLoading();
        }
    }

    /**
     * Receives the JPush result for the alias. Code 0 is logged as success. Code 6002, which the
     * log text calls a timeout, schedules another attempt after 60 s, but only when the network is
     * available. Any other code is only logged.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("login", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("login", logs);
                    // 延迟 60 秒来调用 Handler 设置别名
                    if (ApiParams.isNetworkAvailable(getApplicationContext())) {
                        // 1000 * 60 = 60000 ms. Each new 6002 result schedules a further attempt,
                        // with no limit on the count.
                        aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.i("login", "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("login", logs);
            }

        }
    };

    /**
     * The only message aliasHandler acts on; its obj carries the alias String.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that builds the
     * activity. Both the first alias call and the delayed retries run through it.
     */
    private final Handler aliasHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("login", "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * An empty or invalid alias is only logged, and nothing is queued or retried.
     */
    private void loginWithAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            Logger.log("loginAlias", "alias不能为空");
        } else if (!PushUtils.isValidAlias(alias)) {
            Logger.log("loginAlias", "格式不对");
        } else {
            aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    @Override public void initViewState() {

        String userid = PrefsManager.getInstance().getUserId();
        String userPwd = PrefsManager.getInstance().getUserPwd();
        Logger.log("userNameLLL", "" + userid);
        // When both a user id and a password are saved, the fields are filled, the show-password
        // toggle is hidden and the form is submitted at once. When only a user id is saved, just
        // that field is filled.
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(userPwd)) {
            // 设置名称
            userIdInput.setText(userid);
            userIdInput.setSelection(userid.length());

            // 设置密码（设置文本时记得将inputType设置为不可见）
            passwordInput.setText(userPwd);
            passwordInput.setSelection(userPwd.length());
            // Forces the masked input type for the saved password, and hiding the toggle removes
            // the way to reveal it.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdShowToggle.setVisibility(View.GONE);
            // 密码不为空直接登录
            attemptLogin();
        } else if (!TextUtils.isEmpty(userid)) {
            userIdInput.setText(userid);
            userIdInput.setSelection(userid.length());
        }

        final InputMethodManager inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // After 120 ms, focuses the user id field and toggles the soft keyboard, instead of doing
        // so straight away.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                userIdInput.setFocusableInTouchMode(true);
                userIdInput.requestFocus();  //获取焦点 光标出现
                //调用系统输入法
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                passwordInput.setFocusableInTouchMode(true);
            }
        }, 120);
    }

    /**
     * Every exit that goes through finish sets RESULT_OK first, whichever path led there.
     */
    @Override public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Returns early while a success dialog is already showing. A fresh content view is built on
     * each call, but a new dialog is created and shown only when the field is null. The 2 s timer
     * is always recreated and started.
     */
    private void showLoginSuccessDialog(String message) {

        if (loginSuccessDialog != null && loginSuccessDialog.isShowing()) {
            return;
        }

        loginSuccessDialogBuilder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_login_suc_dialog, null);
        TextView msgView = (TextView) v.findViewById(R.id.tip_msg);
        msgView.setText(message);

        TextView okBtn = (TextView) v.findViewById(R.id.tip_op);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Calling onFinish directly leaves without waiting for the countdown; if no timer
                // exists, finishWithDelay is called instead.
                loginSuccessDialog.dismiss();
                if (dismissTimer != null) {
                    dismissTimer.onFinish();
                } else {
                    finishWithDelay();
                }
            }
        });
        loginSuccessDialogBuilder.setView(v);

        if (loginSuccessDialog == null) {
            loginSuccessDialog = loginSuccessDialogBuilder.create();
            loginSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    loginSuccessDialogBuilder = null;
                    loginSuccessDialog = null;
                }
            });

            // Showing is skipped when the activity is already finishing.
            if (!isFinishing()) {
                loginSuccessDialog.show();
            }
        }

        // 2000 ms in total with unused 500 ms ticks; onFinish dismisses the dialog if it is still
        // showing and then leaves.
        dismissTimer = new CountDownTimer(2 * 1000, 500) {
            @Override public void onTick(long millisUntilFinished) {
            }

            @Override public void onFinish() {
                if (loginSuccessDialog != null && loginSuccessDialog.isShowing()) {
                    loginSuccessDialog.dismiss();
                }

                finishWithDelay();
            }
        };

        dismissTimer.start();
    }

    /**
     * The prompt cannot be cancelled, so the user must press sure or cancel, and both buttons end
     * in finishWithDelay.
     */
    private void showGestureDialog() {
        if (gestureDialog != null && gestureDialog.isShowing()) {
            return;
        }

        gestureDialogBuilder = new AlertDialog.Builder(this);
        gestureDialogBuilder.setCancelable(false);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_login_gesture, null);
        v.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (gestureDialog != null && gestureDialog.isShowing()) {
                    gestureDialog.dismiss();
                }

                // 修改SharePrefer中的状态位
                PrefsManager.getInstance().putBoolean("user_first_gesture", false);

                // 拉起手势密码设置页面
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CreateGesturePasswordActivity.class);
                // The gesture-setup screen starts first, and this activity finishes 120 ms later
                // beneath it.
                startActivity(intent);
                //登录成功离开页面
                finishWithDelay();
            }
        });

        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (gestureDialog != null && gestureDialog.isShowing()) {
                    gestureDialog.dismiss();
                }
                finishWithDelay();
            }
        });
        gestureDialogBuilder.setView(v);

        if (gestureDialog == null) {
            gestureDialog = gestureDialogBuilder.create();
            gestureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    gestureDialog = null;
                    gestureDialogBuilder = null;
                }
            });

            if (!isFinishing()) {
                gestureDialog.show();
            }
        }
    }

    /**
     * Hides the keyboard for both fields, then posts finish with a 120 ms delay on the current
     * thread's looper.
     */
    private void finishWithDelay() {
        hideKeyboard(passwordInput);
        hideKeyboard(userIdInput);
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                finish();
            }
        }, 120);
    }
}
