/*
 * Settings screen that reads the user's real name and verification status from the launching
 * intent and sends four rows to one click handler. The bank-card row posts the stored user id to
 * the server and routes by the reply's code, sometimes through tip dialogs whose follow-up codes 3
 * and 33 are handled in goLoginIfConfirmed. The security row forwards intent extras to the safe
 * center, and the clear row empties the image loader's disk cache. The logout row asks for
 * confirmation in a dialog, wipes the stored login state and finishes with RESULT_OK. Views are
 * looked up in initData and must exist before initEvents attaches the listeners.
 */
package com.solsatec.androidclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.BaseApiClient;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class SettingAppActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows handled by this activity's onClick; logoutView is the text row that opens the logout
     * confirmation.
     */
    private View bankCardView, safeView, clearView;
    private TextView logoutView;
    /**
     * Copied from the launching intent in initData and later forwarded to the safe center,
     * unbound-card and real-name screens; either is null if the extra was not supplied.
     */
    private String realName, realStatus;
    /**
     * Kept so that a second tap on logout while the dialog is up does nothing, and so that the
     * dialog's own buttons can dismiss it.
     */
    private AlertDialog logoutDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_set;
    }

    @Override
    public void initData() {
        bankCardView = findViewById(R.id.my_bank_card);
        safeView = findViewById(R.id.my_safe);
        clearView = findViewById(R.id.my_clear);
        logoutView = (TextView) findViewById(R.id.loginout);

        realName = getIntent().getStringExtra("real_name");
        realStatus = getIntent().getStringExtra("real_status");
    }

    @Override
    public void initEvents() {
        bankCardView.setOnClickListener(this);
        safeView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    public void initViewState() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_bank_card:
                // The bank row asks the server before opening any screen; the reply's code,
                // compared as a string, picks the route.
                CallbackBridge bankBridge = new CallbackBridge(this, new ResponseCallback() {
                    @Override
                    public void onStringLoaded(String data) {

                    }

                    @Override
                    public void onJsonLoaded(JSONObject root) {
                        // Code "0" opens the bound-card screen. Code "3" shows the server message
                        // tagged 3, which goLoginIfConfirmed below turns into the unbound-card or
                        // real-name path. Any other code shows the message tagged -3, which has no
                        // branch in this class's goLoginIfConfirmed.
                        if ("0".equals(root.optString("code"))) {
                            Intent intent = new Intent();
                            intent.setClass(SettingAppActivity.this, CardBindedActivity.class);
                            startActivity(intent);
                        } else if ("3".equals(root.optString("code"))) {
                            showTipDialog(root.optString("msg"), 3);
                        } else {
                            showTipDialog(root.optString("msg"), -3);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
                Map<String, String> bankParams = ApiParams.getDefaultParams();
                // The user is identified by the id stored in PrefsManager, not by an intent extra.
                bankParams.put("user_id", PrefsManager.getInstance().getUser58SolsatecId());
                bankBridge.sendRequest(ApiParams.buildUrl("port/userBank.php"), Request.Method.POST, bankParams);
                break;
            case R.id.my_safe:
                Intent safeIntent = new Intent();
                safeIntent.setClass(this, SafeCenterActivity.class);
                // The safe center gets five extras; phone number, card id and phone status are
                // read straight from this activity's intent rather than from fields.
                safeIntent.putExtra("phone_number", getIntent().getStringExtra("phone_number"));
                safeIntent.putExtra("real_name", realName);
                safeIntent.putExtra("card_id", getIntent().getStringExtra("card_id"));
                safeIntent.putExtra("real_status", realStatus);
                safeIntent.putExtra("phone_status", getIntent().getStringExtra("phone_status"));
                startActivity(safeIntent);
                break;
            case R.id.my_clear:
                clearCache();
                break;
            case R.id.loginout:
                // Ignores repeated taps while a logout dialog is already on screen, so dialogs
                // never stack.
                if (logoutDialog != null && logoutDialog.isShowing()) {
                    return;
                }
                AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
                // This local hides the logoutView field inside this case; here it is the inflated
                // dialog layout.
                View logoutView = LayoutInflater.from(this).inflate(R.layout.layout_loginout_dialog, null);
                logoutBuilder.setView(logoutView);
                logoutView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After confirmation the logged-in flag is false, the popup count is 0,
                        // auto-login is false, and the user id, password, session cookie and
                        // session id are all emptied before the screen closes.
                        MyApplication.getInstance().setLoggedIn(false);
                        PrefsManager.getInstance().setPopupOnce(0);
                        PrefsManager.getInstance().setUser58SolsatecId("");
                        PrefsManager.getInstance().setUserId("");
                        PrefsManager.getInstance().setUserPwd("");
                        PrefsManager.getInstance().putBoolean("auto_login", false);
                        PrefsManager.getInstance().putString("cookie_session", "");
                        PrefsManager.getInstance().setPhpSessId("");
                        BaseApiClient.getCookie();
                        logoutDialog.dismiss();
                        // Reports RESULT_OK to a caller that started this screen for a result,
                        // then closes it.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                logoutView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logoutDialog.dismiss();
                    }
                });
                // The field is assigned before show, and the button handlers read the field, so
                // they dismiss this same dialog.
                logoutDialog = logoutBuilder.create();
                logoutDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 根据前面的操作，在确定按钮点击后，判断跳转到对应的页面
     * @param code 前面的操作对应的唯一code
     */
    @Override
    public void goLoginIfConfirmed(int code) {
        // After the base handling, only the tip codes this class issues get follow-ups: 3 from the
        // bank reply and 33 from the branch below.
        super.goLoginIfConfirmed(code);
        if (code == 3) {
            // Only a real status of "1" leads to the unbound-card screen with the real name. Any
            // other value, including a missing extra, first asks for real-name verification
            // through a tip tagged 33.
            if ("1".equals(realStatus)) {
                Intent intent = new Intent();
                intent.putExtra("real_name", realName);
                intent.setClass(SettingAppActivity.this, CardUnbindedActivity.class);
                startActivity(intent);
            } else {
                showTipDialog("请先实名认证", 33);
            }
        } else if (code == 33) {
            // Code 33 opens the real-name screen and passes the current status and name.
            Intent intent = new Intent();
            intent.putExtra("real_status", realStatus);
            intent.putExtra("real_name", realName);
            intent.setClass(SettingAppActivity.this, RealNameActivity.class);
            startActivity(intent);
        }
    }

    /**
     * This only clears the cache through the image loader and confirms with a toast. It changes no views.
     */
    private void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        Utils.showToast(this, "清除缓存成功", Toast.LENGTH_SHORT);
    }
}
