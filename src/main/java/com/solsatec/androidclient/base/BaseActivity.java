/*
 * Base activity for screens with swipe-to-go-back, a full-screen loading overlay, a one-at-a-time
 * tip dialog and slide animations on every start and finish. onCreate (or a later setLayout call)
 * sets the layout, then initViews wires the back button, adds the overlay and calls the subclass
 * hooks initData, initEvents and initViewState in that order. Two static fields shared by every
 * instance, startedCount and shouldCheckGesture, track whether the app came back from the
 * background. When it did, and the user is logged in with a gesture password, onResume opens the
 * unlock screen.
 */
package com.solsatec.androidclient.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.lock.GesturePasswordHelper;
import com.solsatec.androidclient.lock.UnlockGesturePasswordActivity;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.LoadingView;

import java.util.LinkedHashMap;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * Activity基类，支持滑动返回
 * getLayoutId()不为0时自动加载对应的布局
 * 初始化逻辑依次写在initData、initEvents、initViewState中
 */
public abstract class BaseActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    /**
     * Full-screen overlay created in initViews; showLoading, hideLoading and setLoadingText
     * dereference it, so they need initViews to have run.
     */
    private LoadingView loadingView;
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;
    private android.support.v7.app.AlertDialog dialog;
    /**
     * Reassigned in onCreate and setLayout so subclasses can adjust swipe-back behaviour on the
     * current layout.
     */
    public SwipeBackLayout swipeBackLayout;
    /**
     * Static, so it is shared by all instances: one activity's onStop decides whether the next
     * activity to resume shows the unlock screen.
     */
    private static boolean shouldCheckGesture = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero id skips setContentView so a subclass can supply its layout later through
        // setLayout.
        if (getLayoutId() != 0)
            setContentView(getLayoutId());
        swipeBackLayout = getSwipeBackLayout();
        initViews();
        // Registered with the application here and removed again in onDestroy.
        MyApplication.getInstance().addActivity(this);
    }


    /**
     * 下次恢复时不检查手势密码
     */
    protected void disableGestureCheck() {
        // Takes effect at the next onResume, but an onStop that drops startedCount to zero sets
        // the flag back to true.
        shouldCheckGesture = false;
    }

    /**
     * Number of instances between onStart and onStop; zero means no activity of this app is
     * visible.
     */
    private static int startedCount = 0;

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        Logger.log("morgan BaseActivity onStart:", "" + startedCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("morgan BaseActivity onResume:", "" + startedCount);
        // The user_gesture_pwd preference defaults to true, so the check runs unless that
        // preference was stored as false.
        if (MyApplication.getInstance().isLoggedIn()
                && shouldCheckGesture
                && PrefsManager.getInstance().getBoolean("user_gesture_pwd", true)
                && GesturePasswordHelper.getInstance(this).hasGesturePassword()) {
            // 已登录且开启了手势密码时，显示解锁页面
            startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
        }
        // Cleared after every resume, so an activity that resumes later in the same foreground
        // session does not show the unlock screen again.
        shouldCheckGesture = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        // Going from A to B runs B.onStart (count 2) before A.onStop (count 1), so the flag stays
        // false; pressing Home stops the last activity (count 0), so the flag becomes true for the
        // next resume.
        if (startedCount == 0) {
            shouldCheckGesture = true;
        } else {
            shouldCheckGesture = false;
        }
        Logger.log("morgan BaseActivity onStop:", "" + startedCount);
        // Dismissing here also fires the dismiss listener from showTipDialog, which clears dialog
        // and dialogBuilder.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Same setup as onCreate, for subclasses whose getLayoutId returns 0; each call runs initViews
     * again, which adds another overlay and repeats the init hooks.
     */
    public void setLayout(int resId) {
        if (resId != 0)
            setContentView(resId);
        swipeBackLayout = getSwipeBackLayout();
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 初始化Back键监听器，收起键盘后Finish当前Activity
        View backView = findViewById(R.id.back);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The soft keyboard is hidden first when an EditText has focus.
                    if (getCurrentFocus() instanceof EditText) {
                        hideKeyboard((EditText) getCurrentFocus());
                    }
                    // finish runs 120 ms after the click, after the keyboard hide request has been
                    // issued.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 120L);
                }
            });
        }
        // Added on top of the existing content with MATCH_PARENT in both directions, so when
        // visible it covers the whole screen; it starts hidden.
        loadingView = new LoadingView(this);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addContentView(loadingView, loadingParams);
        hideLoading();
        // The hooks run after the layout, back button and overlay exist, so subclasses can look up
        // views and call showLoading from them.
        initData();
        initEvents();
        initViewState();
    }

    /**
     * 具体的Activity需要做的事写在这里，例如读取传递的数据等等
     */
    public abstract void initData();

    public abstract int getLayoutId();

    /**
     * 所有的点击事件和其他事件写在这个方法里面 为了使代码结构清晰，思路分明
     */
    public abstract void initEvents();

    /**
     * 在设置完点击事件之后，处理UI界面的事件
     */
    public abstract void initViewState();

    /**
     * Each map key becomes the hint text of the EditText it maps to; the LinkedHashMap keeps
     * insertion order.
     */
    public void applyHints(LinkedHashMap<String, EditText> edits) {
        for (Map.Entry<String, EditText> entry : edits.entrySet()) {
            String key = entry.getKey();
            EditText value = entry.getValue();
            SpannableString ss = new SpannableString(key);
            // The second argument true makes 15 a dip value, so hints keep the same physical size
            // on every screen density.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
            ss.setSpan(sizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setHint(new SpannedString(ss));
        }
    }

    /**
     * Toggles visibility only; calling it twice is harmless.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void setLoadingText(String text) {
        loadingView.setProgressText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every start from a subclass, including the unlock screen opened in onResume, slides in
        // from the right.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // This overload is the one the other startActivityForResult variants end up calling, so
        // those starts get the same slide animation.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse of the start animation, so a closing screen slides out to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * 显示提示弹窗，关闭时按code决定是否跳转登录页
     *
     * @param message 提示内容
     * @param code    为-1时跳转登录页
     */
    public void showTipDialog(String message, final int code) {
        // While a dialog is already showing, the call is ignored and the new message is dropped.
        if (dialog == null || !dialog.isShowing()) {
            dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            View dialogContentView = LayoutInflater.from(this).inflate(
                    R.layout.layout_custom_dialog, null);
            TextView msgView = (TextView) dialogContentView.findViewById(R.id.tip_msg);
            msgView.setText(message);
            TextView opView = (TextView) dialogContentView.findViewById(R.id.tip_op);
            opView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    goLoginIfConfirmed(code);
                }
            });
            dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts only to the first back event, not to key repeats, so holding the key
                    // does not dismiss twice or open the login screen twice.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        dialog.dismiss();
                        goLoginIfConfirmed(code);
                    }
                    // Returning false leaves the event unconsumed, but setCancelable(false) keeps
                    // the system from cancelling the dialog on its own.
                    return false;
                }
            });
            dialogBuilder.setView(dialogContentView);
            if (dialog == null || !dialog.isShowing()) {
                dialog = dialogBuilder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dismissed) {
                        dialogBuilder = null;
                        // Clears the field only if it still points at the dialog being dismissed,
                        // so a newer dialog is not lost.
                        if (dismissed == dialog) dialog = null;
                    }
                });
                // The dialog is not shown on an activity that is already finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    public void goLoginIfConfirmed(int code) {
        // DialogInterface.BUTTON_POSITIVE is -1, so only a code of -1 opens the login screen; any
        // other code only closes the dialog.
        if (code == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    public void hideKeyboard(EditText itemEdit) {
        try {
            // Nothing happens when the EditText has no focus, and any exception from the input
            // method service is swallowed.
            if (itemEdit.hasFocus())
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(itemEdit.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    public void showToast(String message) {
        Utils.showToast(this, message, Toast.LENGTH_LONG);
    }
}
