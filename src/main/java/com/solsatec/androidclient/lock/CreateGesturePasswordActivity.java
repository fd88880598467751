/*
 * Two-step gesture creation driven by LockPatternView's callbacks: the first valid drawing is kept
 * in firstPattern and the second must equal it. On a match, the hash is saved through
 * GesturePasswordHelper together with two preference flags, and the screen closes. Errors turn the
 * hint red, switch the view to its wrong state and clear the grid a second later through
 * clearPatternRunnable.
 */
package com.solsatec.androidclient.lock;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码：连续两次绘制相同的图案后保存
 */
public class CreateGesturePasswordActivity extends BaseActivity {
    private LockPatternView patternView;
    private TextView hintText;
    /**
     * Null while waiting for the first drawing; holds a copy of it during the confirm step.
     */
    private List<LockPatternView.Cell> firstPattern;

    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.gesturepassword_create;
    }

    @Override
    public void initData() {
        patternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        hintText = (TextView) findViewById(R.id.gesturepwd_create_text);
    }

    @Override
    public void initEvents() {
        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Drops any pending delayed clear, so it cannot wipe a drawing the user has just
                // started.
                patternView.removeCallbacks(clearPatternRunnable);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // A drawing shorter than four cells is rejected without resetting firstPattern, so
                // during the confirm step the first drawing is kept.
                if (pattern.size() < 4) {
                    showWrong("至少连接4个点，请重新绘制");
                } else if (firstPattern == null) {
                    firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    hintText.setTextColor(Color.WHITE);
                    hintText.setText("请再次绘制手势密码");
                    patternView.clearPattern();
                } else if (firstPattern.equals(pattern)) {
                    GesturePasswordHelper.getInstance(CreateGesturePasswordActivity.this).savePattern(pattern);
                    // Defaults to true when the caller sends no gesture_switch extra.
                    PrefsManager.getInstance().putBoolean("user_gesture_pwd",
                            getIntent().getBooleanExtra("gesture_switch", true));
                    PrefsManager.getInstance().putBoolean("user_first_gesture", false);
                    showToast("手势密码设置成功");
                    finish();
                } else {
                    // A mismatch restarts from the first step.
                    firstPattern = null;
                    showWrong("与上次绘制不一致，请重新绘制");
                }
            }
        });
    }

    private void showWrong(String hint) {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        hintText.setTextColor(Color.RED);
        hintText.setText(hint);
        patternView.postDelayed(clearPatternRunnable, 1000L);
    }

    @Override
    public void initViewState() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 与解锁页相同：调用方未传can_back时屏蔽返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !(getIntent().getBooleanExtra("can_back", false))) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
