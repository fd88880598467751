/*
 * Shows the splash layout for two seconds, then decides where the user goes next. When the timer
 * ends, a stored version code lower than the installed one sends the user to GuideActivity.
 * Otherwise, if the auto_login flag is set, the saved credentials are posted to the login endpoint
 * through CallbackBridge, and MainActivity opens whatever the reply; a successful reply also
 * updates the global logged-in flag and the stored session. Without auto_login, MainActivity opens
 * directly. Every branch finishes this activity so that Back does not return to the splash.
 */
package com.solsatec.androidclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.android.volley.Request;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 启动页面.
 */
public class LaunchActivity extends Activity {

    /**
     * Kept in a field so onDestroy can cancel it; otherwise onFinish could start another activity
     * after this one is gone.
     */
    private CountDownTimer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_of_launcher);

        //延迟关闭splash界面
        splashTimer = new CountDownTimer(2000, 1000) {
            // With 2000 ms in total and 1000 ms ticks, onTick fires but does nothing; only
            // onFinish matters.
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                //判断用户是否第一次使用当前版本
                int newVersionCode = Utils.getVersionCode(LaunchActivity.this);
                // This class only reads version_code. The default of 0 means a missing value
                // counts as older, so with no stored value and an installed version code of 5, the
                // check 0 < 5 sends the user to the guide.
                int oldVersionCode = PrefsManager.getInstance().getInt("version_code", 0);
                if (oldVersionCode < newVersionCode) {
                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // auto_login defaults to false, so without the stored flag the user reaches
                    // MainActivity without a login request.
                    boolean auto_login = PrefsManager.getInstance().getBoolean("auto_login", false);
                    if (!auto_login) {
                        Intent intent = new Intent();
                        intent.setClass(LaunchActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        CallbackBridge requestHelper =
                            new CallbackBridge(LaunchActivity.this, new ResponseCallback() {
                                @Override public void onStringLoaded(String api) {

                                }

                                // The logged-in flag and session change only when the reply is a
                                // success with login_status "1". A failure or any other status
                                // leaves the flag as it was, yet MainActivity still opens.
                                @Override public void onJsonLoaded(JSONObject response) {
                                    ApiResponse rsp = new ApiResponse(response);
                                    if (rsp.isSuccess()
                                        && "1".equals(response.optString("login_status"))) {
                                        MyApplication.getInstance().setLoggedIn(true);
                                        String user_id = response.optString("userid");
                                        //保存用户ID
                                        PrefsManager.getInstance().setUser58SolsatecId(user_id);
                                        PrefsManager.getInstance().setPhpSessId(response.optString("PHPSESSID"));
                                    } else if (rsp.isSuccess()
                                        && "0".equals(response.optString("login_status"))) {
                                        // Clearing the password means LoginActivity.initViewState
                                        // will not refill and auto-submit it, because it needs
                                        // both a saved user id and a saved password.
                                        MyApplication.getInstance().setLoggedIn(false);
                                        // 清空密码
                                        PrefsManager.getInstance().setUserPwd("");
                                    }
                                    Intent intent = new Intent();
                                    intent.setClass(LaunchActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                // A request error also leads to MainActivity, so a failed silent
                                // login never stops startup.
                                @Override public void onError(String error) {
                                    Intent intent = new Intent();
                                    intent.setClass(LaunchActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        // Uses the same field names and URL encoding as
                        // LoginActivity.attemptLogin, with the un-encoded credentials that
                        // LoginActivity saved.
                        Map<String, String> params = ApiParams.getDefaultParams();
                        String account = Utils.urlEncode(PrefsManager.getInstance().getUserId());
                        String password = Utils.urlEncode(PrefsManager.getInstance().getUserPwd());
                        params.put("username", account);
                        params.put("password", password);
                        // 立即登录
                        String url = ApiParams.buildUrl("port/login.php");
                        // The reply arrives later in the callback above, and the splash stays on
                        // screen until then.
                        requestHelper.sendRequest(url, Request.Method.POST, params);
                    }
                }
            }
        };
        splashTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending onFinish from navigating after destruction; a login request that has
        // already been sent is not cancelled here.
        splashTimer.cancel();
    }
}
