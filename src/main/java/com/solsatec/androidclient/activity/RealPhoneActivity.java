/*
 * Reads the phone status and number from the launching intent and shows them; initData must run
 * before initEvents, because initEvents writes into the views that initData finds.
 */
package com.solsatec.androidclient.activity;

import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.util.Utils;

/**
 * 手机认证Activity：手机号在注册时已验证，此处显示认证状态和隐去中间位的号码
 */
public class RealPhoneActivity extends BaseActivity {
    private TextView statusText;
    private TextView numberText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_phone;
    }

    @Override
    public void initData() {
        statusText = (TextView) findViewById(R.id.phone_status);
        numberText = (TextView) findViewById(R.id.phone_number);
    }

    @Override
    public void initEvents() {
        // Only the exact string "1" counts as verified; a missing extra gives null and shows the
        // unverified text.
        statusText.setText("1".equals(getIntent().getStringExtra("phone_status")) ? "已认证" : "未认证");
        numberText.setText(Utils.maskMiddle(getIntent().getStringExtra("phone_number")));
    }

    @Override
    public void initViewState() {

    }
}
