/*
 * Gesture-password settings screen. onResume checks each time whether a gesture password exists.
 * It then sets the row to "modify" or "create", shows or hides the arrow, points the row's click
 * at the matching screen, and, when a password exists, syncs the switch from the stored
 * preference. Turning the switch on writes the preference directly. Turning it off opens the
 * unlock screen with "gesture_switch" false instead of changing anything here.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.lock.CreateGesturePasswordActivity;
import com.solsatec.androidclient.lock.GesturePasswordHelper;
import com.solsatec.androidclient.lock.UnlockGesturePasswordActivity;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.view.SwitchView;

/**
 * 密码管理Activity
 */
public class PwdManagerActivity extends BaseActivity {
    private TextView statusText;
    private SwitchView gestureSwitch;
    private View gestureLayout;
    private View gestureArrow;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pwd_manager;
    }

    @Override
    public void initData() {

        statusText = (TextView) findViewById(R.id.shoushimimasatus);
        gestureSwitch = (SwitchView) findViewById(R.id.gesture_switch);
        gestureLayout = findViewById(R.id.shoushimimalayout1);
        gestureArrow = findViewById(R.id.shoushimimalayout2);
    }

    @Override
    public void initEvents() {
        gestureSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn(View v) {
                // Turning the switch on stores true at once, with no gesture check.
                PrefsManager.getInstance().putBoolean("user_gesture_pwd", true);
            }

            @Override
            public void toggleToOff(View v) {
                // The preference is not changed here. When a password exists, the next onResume
                // resets the switch from the stored value.
                Intent intent = new Intent();
                intent.setClass(PwdManagerActivity.this, UnlockGesturePasswordActivity.class);
                intent.putExtra("can_back", true);
                intent.putExtra("gesture_switch", false);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initViewState() {

    }

    @Override
    protected void onResume() {

        super.onResume();

        // This runs in onResume, not initData, so returning from the create or unlock screens
        // updates the row.
        if (GesturePasswordHelper.getInstance(this).isPasswordSet()) {//检测是不是已设置
            statusText.setText("修改手势密码");
            gestureArrow.setVisibility(View.VISIBLE);
            boolean userGesturePwd = PrefsManager.getInstance().getBoolean("user_gesture_pwd", false);
            // The switch is synced only when a password exists; otherwise it keeps whatever state
            // it already has.
            gestureSwitch.setOpened(userGesturePwd);
            // The click listener is replaced on every resume, so only the branch chosen last is
            // active.
            gestureLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PwdManagerActivity.this, UnlockGesturePasswordActivity.class);
                    intent.putExtra("modify_gesture_pwd", true);
                    intent.putExtra("can_back", true);
                    startActivity(intent);
                    // The modify path closes this screen, while the create path keeps it open so
                    // that onResume can show the new state when the user comes back.
                    finish();
                }
            });
        } else {
            statusText.setText("创建手势密码");
            gestureArrow.setVisibility(View.GONE);
            gestureLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PwdManagerActivity.this, CreateGesturePasswordActivity.class);
                    intent.putExtra("gesture_switch", true);
                    intent.putExtra("can_back", true);
                    startActivity(intent);
                }
            });
        }
    }
}
