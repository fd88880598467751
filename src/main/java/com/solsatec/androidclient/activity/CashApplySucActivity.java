/*
 * Confirmation screen shown after a withdrawal request: it displays the masked card and the amount
 * that CashApplyActivity passes as apply_bank_no and apply_bank_amount extras, and closes when OK
 * is tapped.
 */
package com.solsatec.androidclient.activity;

import android.view.View;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;

public class CashApplySucActivity extends BaseActivity {

	TextView bankCardView;
	TextView bankAmountView;
	View okButton;
	@Override
	public int getLayoutId() {
		return R.layout.activity_cash_apply_suc;
	}

	@Override
	public void initData() {
		bankCardView = (TextView) findViewById(R.id.bank_card);
		bankAmountView = (TextView) findViewById(R.id.bank_amount);
		okButton = findViewById(R.id.ok);
	}

	@Override
	public void initEvents() {
		// Extras are read in initEvents, so initData must already have bound these views.
		bankCardView.setText(getIntent().getStringExtra("apply_bank_no"));
		bankAmountView.setText("¥" + getIntent().getStringExtra("apply_bank_amount"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CashApplySucActivity.this.finish();
			}
		});
	}

	@Override
	public void initViewState() {

	}

}
