/*
 * Acts as a security-settings menu. It shows the phone and real-name verification states passed in
 * by the launching intent and opens the matching verification screens with request code 18. When
 * either of those returns RESULT_OK, it closes itself. A row toggles a password-management panel
 * with a rotating arrow, and that panel's rows open the login-password, pay-password and gesture
 * screens. The gesture status is read again on every resume.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.lock.GesturePasswordHelper;
import com.solsatec.androidclient.util.PrefsManager;

public class SafeCenterActivity extends BaseActivity {

	View phoneLayout;
	View pwdManagerLayout;
	View realNameLayout;
	View pwdManagerPanel;
	TextView arrowIcon;
	TextView phoneStatusText;
	TextView realNameStatusText;

	@Override public int getLayoutId() {
		return R.layout.activity_safe_center;
	}

	@Override public void initData() {
		pwdManagerLayout = findViewById(R.id.pwdmanagerlayout);
		phoneLayout = findViewById(R.id.phonerenzhenlayout);
		realNameLayout = findViewById(R.id.renzhenlayout);
		pwdManagerPanel = findViewById(R.id.pwd_manager);
		arrowIcon = (TextView) findViewById(R.id.rotate);

		phoneStatusText = (TextView) findViewById(R.id.sjhm);
		realNameStatusText = (TextView) findViewById(R.id.renzheng);

		// These four fields are declared further down in the class but are assigned here with the
		// others.
		loginPwdLayout = findViewById(R.id.loginpwdlayout);
		payPwdLayout = findViewById(R.id.paypwdlayout);
		gesturePwdLayout = findViewById(R.id.gesture_pwd);
		gestureStatusText = (TextView) findViewById(R.id.status_gesture);
	}

	@Override public void initEvents() {
		final String realStatus = getIntent().getStringExtra("real_status");
		final String phoneStatus = getIntent().getStringExtra("phone_status");
		final String phoneNumber = getIntent().getStringExtra("phone_number");
		// Only the exact string "1" counts as verified. A null or any other value shows the
		// unverified text, and calling equals on the literal avoids a null-pointer error.
		if ("1".equals(phoneStatus)) {
			phoneStatusText.setText("已认证");
		} else {
			phoneStatusText.setText("未认证");
		}
		phoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("phone_status", phoneStatus);
				intent.putExtra("phone_number", phoneNumber);
				intent.setClass(SafeCenterActivity.this, RealPhoneActivity.class);
				// Both verification screens use request code 18, which onActivityResult checks.
				startActivityForResult(intent, 18);
			}
		});

		final String realName = getIntent().getStringExtra("real_name");
		if ("1".equals(realStatus)) {
			realNameStatusText.setText("已认证");
		} else {
			realNameStatusText.setText("未认证");
		}
		pwdManagerLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// When the panel is hidden, the arrow rotates and the panel is shown. Otherwise
				// the panel is hidden and clearAnimation drops the kept rotation, so the arrow
				// points back to where it started.
				if (pwdManagerPanel.getVisibility() == View.GONE) {
					rotateArrow(arrowIcon);
					pwdManagerPanel.setVisibility(View.VISIBLE);
				} else {
					pwdManagerPanel.setVisibility(View.GONE);
					arrowIcon.clearAnimation();
				}
			}
		});
		realNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("real_status", realStatus);
				intent.putExtra("real_name", realName);
				// card_id is read from the launching intent at click time and passed through to
				// the verification screen.
				intent.putExtra("card_id", getIntent().getStringExtra("card_id"));
				intent.setClass(SafeCenterActivity.this, RealNameActivity.class);
				startActivityForResult(intent, 18);
			}
		});

		loginPwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SafeCenterActivity.this, ModifyPwdActivity.class);
				// Both password rows open ModifyPwdActivity and differ only in pwd_modify_type:
				// "1" here, "2" for the pay-password row.
				intent.putExtra("pwd_modify_type", "1");
				startActivity(intent);
			}
		});
		payPwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SafeCenterActivity.this, ModifyPwdActivity.class);
				intent.putExtra("pwd_modify_type", "2");
				startActivity(intent);
			}
		});
		gesturePwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SafeCenterActivity.this, PwdManagerActivity.class);
				startActivity(intent);
			}
		});
	}

	View loginPwdLayout;
	View payPwdLayout;
	View gesturePwdLayout;
	/**
	 * Turns the view 90 degrees about its own center over 120 ms at a constant rate. fillAfter
	 * keeps it turned until the animation is cleared.
	 */
	private void rotateArrow(final TextView target) {
		RotateAnimation animation = new RotateAnimation(0f, 90f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setFillAfter(true);
		animation.setDuration(120L);
		animation.setInterpolator(new LinearInterpolator());
		target.startAnimation(animation);
	}

	TextView gestureStatusText;
	@Override protected void onResume() {
		super.onResume();
		// Shows the gesture as on only when a gesture password is stored and the user_gesture_pwd
		// flag is true. Running this in onResume updates the text after returning from
		// PwdManagerActivity.
		boolean enabled = GesturePasswordHelper.getInstance(this).hasGesturePassword() && PrefsManager.getInstance().getBoolean("user_gesture_pwd", false);
		if (enabled) {
			gestureStatusText.setText("已开启");
		} else {
			gestureStatusText.setText("未开启");
		}
	}

	@Override public void initViewState() {
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either verification screen returning RESULT_OK closes this screen too. Any other result,
		// or a different request code, leaves it open.
		if (resultCode == RESULT_OK && 18 == requestCode) {
			finish();
		}
	}
}
