/*
 * A lock screen that checks a drawn gesture pattern against the stored one through
 * GesturePasswordHelper and handles repeated failures and the forgot-pattern logout. The pattern
 * listener drives everything. A correct pattern closes the screen, after applying the launch
 * extras that may switch the gesture lock off or open pattern creation. Each wrong pattern of at
 * least four cells raises errorCount. When it reaches five, lockoutRunnable disables the view for
 * a 30 s countdown, and the countdown resets the counter. The forget dialog wipes the stored
 * session and pattern and sends the user to login.
 */
package com.solsatec.androidclient.lock;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.LoginActivity;
import com.solsatec.androidclient.activity.MainActivity;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.net.listener.BaseApiClient;
import com.solsatec.androidclient.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class UnlockGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

    private LockPatternView patternView;
    private TextView nameText, hintText;
    private ImageView faceImage;
    private Animation shakeAnimation;
    /**
     * Counts only wrong patterns of four or more cells; it returns to 0 solely when the lockout
     * countdown finishes.
     */
    private int errorCount = 0;
    /**
     * Holds the running lockout countdown so it can be cancelled on a repeat lockout or on
     * destroy.
     */
    private CountDownTimer lockoutTimer = null;

    @Override
    public int getLayoutId() {
        return R.layout.gesturepassword_unlock;
    }

    @Override
    public void initData() {
        initViews();
    }

    @Override
    public void initEvents() {
        // Swipe-back is switched off so the lock screen cannot be dismissed by a swipe.
        swipeBackLayout.setEnableGesture(false);
    }

    @Override
    public void initViewState() {

    }

    private void initViews() {
        patternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        patternView.setOnPatternListener(patternListener);
        patternView.setTactileFeedbackEnabled(true);
        nameText = (TextView) findViewById(R.id.gesturepwd_unlock_name);
        hintText = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        faceImage = (ImageView) findViewById(R.id.gesturepwd_unlock_face);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(this);

        // The stored avatar path is appended to a fixed host, and Universal Image Loader caches
        // the image in memory and on disk.
        ImageLoader.getInstance().displayImage("https://old.portal.example" + PrefsManager.getInstance().
                        getUser58Avatar(), faceImage,
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .build());
        nameText.setText(PrefsManager.getInstance().getString("user_58_name", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending lockout and stops the countdown so onTick and onFinish do not touch
        // views after the activity is destroyed.
        handler.removeCallbacks(lockoutRunnable);
        if (null != lockoutTimer) {
            lockoutTimer.cancel();
        }
    }

    private Handler handler = new Handler();
    /**
     * Posted on patternView itself, so removeCallbacks on patternView cancels it; it wipes a drawn
     * pattern 2 s after a wrong attempt.
     */
    private Runnable hidePatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // A new stroke cancels the pending clear so the pattern being drawn is not wiped
            // mid-gesture.
            patternView.removeCallbacks(hidePatternRunnable);
            resetPatternState();
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null) {
                return;
            }
            // On a match the extras decide the follow-up. gesture_switch=false turns the gesture
            // lock preference off, and modify_gesture_pwd=true opens pattern creation before this
            // screen finishes.
            if (GesturePasswordHelper.getInstance(UnlockGesturePasswordActivity.this).checkPattern(pattern)) {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if (!getIntent().getBooleanExtra("gesture_switch", true))
                    PrefsManager.getInstance().
                            putBoolean("user_gesture_pwd", false);
                if (getIntent().getBooleanExtra("modify_gesture_pwd", false)) {
                    Intent intent = new Intent(UnlockGesturePasswordActivity.this, CreateGesturePasswordActivity.class);
                    startActivity(intent);
                }
                finish();
            } else {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns under four cells only show a toast and never count towards the lockout.
                if (pattern.size() >= 4) {
                    errorCount++;
                    // Remaining tries. On the fifth counted failure count is 0, so both the toast
                    // and the hint show zero left; beyond five, count is negative and the hint is
                    // left unchanged.
                    int count = 5 - errorCount;
                    if (count >= 0) {
                        if (0 == count) {
                            showToast("您已5次输错密码，请30秒后再试");
                        }
                        hintText.setText("密码错误，还可以再输入" + count + "次");
                        hintText.setTextColor(Color.RED);
                        hintText.startAnimation(shakeAnimation);
                    }
                } else {
                    showToast("输入长度不够，请重试");
                }
                // After five wrong attempts input is locked for a while
                if (errorCount >= 5) {
                    // The lockout starts 2 s later so the wrong pattern stays visible for that
                    // time; the normal clear is not posted in this branch.
                    handler.postDelayed(lockoutRunnable, 2000L);
                } else {
                    // Below the limit the wrong pattern is cleared after 2 s unless the user
                    // starts a new stroke first.
                    patternView.postDelayed(hidePatternRunnable,
                            2000L);
                }
            }
        }

        @Override
        public void onPatternCleared() {
            // Cancels the delayed clear once the pattern has already been cleared.
            patternView.removeCallbacks(hidePatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        private void resetPatternState() {
        }
    };

    /**
     * Posted on the activity's handler, and onDestroy removes it from there.
     */
    Runnable lockoutRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
            patternView.setEnabled(false);
            // A repeat post within the 2 s replaces the older countdown, which would enable input early.
            if (null != lockoutTimer) {
                lockoutTimer.cancel();
            }
            // 30001 ms with 1 s ticks, so the first tick sees about 30001 ms left and shows 29.
            lockoutTimer = new CountDownTimer(30001L, 1000L) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds minus one. 29990 ms gives 29 - 1 = 28, and any value under
                    // 2000 ms gives 0, which restores the normal prompt and white text before
                    // onFinish.
                    int time = (int) ((millisUntilFinished / 1000)) - 1;
                    if (time > 0) {
                        hintText.setText(time + " 秒后重试");
                    } else {
                        hintText.setText("请输入手势密码");
                        hintText.setTextColor(Color.WHITE);
                    }

                }

                @Override
                public void onFinish() {
                    // Input comes back only here, together with a fresh error budget of five
                    // tries.
                    patternView.setEnabled(true);
                    errorCount = 0;
                }
            }.start();
        }
    };

    /**
     * A single Toast is reused, so quick successive messages replace the visible text instead of
     * queueing.
     */
    private Toast toast;

    private void showToast(CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesturepwd_unlock_forget:
                showForgetDialog();
                break;
        }
    }

    /**
     * Kept in a field so both dialog buttons can dismiss the dialog that created them.
     */
    AlertDialog forgetDialog;

    private void showForgetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnlockGesturePasswordActivity.this);
        View view = LayoutInflater.from(UnlockGesturePasswordActivity.this).
                inflate(R.layout.layout_forget_gesture_dialog, null);
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgetDialog != null && forgetDialog.isShowing()) {
                    forgetDialog.dismiss();
                }
                // Logs out by blanking the stored ids, password, session cookie and PHP session,
                // and by turning off auto-login. user_first_gesture is set so a new pattern is
                // treated as first-time setup.
                MyApplication.getInstance().setLoggedIn(false);
                PrefsManager.getInstance().setUser58SolsatecId("");
                PrefsManager.getInstance().setUserId("");
                PrefsManager.getInstance().setUserPwd("");
                PrefsManager.getInstance().putBoolean("auto_login", false);
                PrefsManager.getInstance().putString("cookie_session", "");
                PrefsManager.getInstance().setPhpSessId("");
                PrefsManager.getInstance().putBoolean("user_first_gesture", true);

                BaseApiClient.getCookie();
                // Removes the saved pattern, so the old gesture no longer unlocks after the next
                // login.
                GesturePasswordHelper.getInstance(UnlockGesturePasswordActivity.this).clearPassword();

                // Finishes every tracked activity except MainActivity instances and this screen.
                // This screen finishes itself after starting LoginActivity.
                ArrayList<BaseActivity> activitys = MyApplication.getInstance().getActivities();
                int i = 0, activityNum = activitys.size();
                while (i < activityNum) {
                    if (!(activitys.get(i) instanceof MainActivity) &&
                            !(activitys.get(i) instanceof UnlockGesturePasswordActivity)) {
                        activitys.get(i).finish();
                    }
                    i++;
                }
                Intent intent = new Intent();
                intent.setClass(UnlockGesturePasswordActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forgetDialog != null && forgetDialog.isShowing()) {
                    forgetDialog.dismiss();
                }
            }
        });
        builder.setView(view);
        forgetDialog = builder.create();
        forgetDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without can_back=true, back is swallowed and the default handling is skipped, so the key
        // cannot close the lock screen. Other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !(getIntent().getBooleanExtra("can_back", false))) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
