/*
 * Recharge screen wiring three taps: the submit button starts SubmitTestTask, the bank row opens
 * BankListActivity for a result, and the record link opens WithDrawMoneyActivity in charge mode.
 * onActivityResult handles both results: the payment result is shown in a dialog, and a bank
 * choice updates the shown name and persists the id through saveBankId. SubmitTestTask later reads
 * that id back with getBankId.
 */
package com.solsatec.androidclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.example.baofoosdk.demo.SubmitTestTask;
import com.example.view.BankListActivity;

@SuppressLint("ShowToast")
public class RechargeActivity extends Activity {
	Button submitButton;
	View bankNameLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById below depends on it.
		setContentView(R.layout.activity_main_baofu);
		
		// 支付测试
		submitButton = (Button) findViewById(R.id.btn_submit_test);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task takes no real parameters, so an empty array is passed.
				new SubmitTestTask(RechargeActivity.this).execute(new Integer[0]);
			}
		});
		// 选择银行
		bankNameLayout = findViewById(R.id.bank_name_layout);
		bankNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						BankListActivity.class);
				// Request code 1 marks the bank picker; onActivityResult matches on it to update
				// the bank name and stored id.
				startActivityForResult(intent, 1);
			}
		});
		// 充值记录
		findViewById(R.id.charge_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RechargeActivity.this, WithDrawMoneyActivity.class);
				intent.putExtra("type_record", "charge");
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both branches run on the main thread after the launched activity finishes; other request
		// codes fall through untouched.
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent or one without extras is shown as a cancelled payment; otherwise the
		// PAY_MESSAGE extra becomes the dialog text.
		if (requestCode == 100) {
			String resultMessage = null;
			if (intent == null || intent.getExtras()==null) {
				resultMessage = "支付已被取消";
			} else {
				@SuppressWarnings("unused")
				String paySuccess = intent.getExtras().getString("PAY_RESULT");
				resultMessage = intent.getExtras().getString("PAY_MESSAGE");
			}
			// 显示对话框
			AlertDialog dialog = new AlertDialog(RechargeActivity.this) { };
			// A missing PAY_MESSAGE extra leaves resultMessage null.
			dialog.setMessage(resultMessage);
			dialog.show();
			
		} else if(requestCode==1){
			// A null intent leaves the shown name and the saved id as they were.
			if(intent!=null){
				TextView bankNameView = (TextView)findViewById(R.id.bank_name);
				bankNameView.setText(intent.getStringExtra("bank_name"));
				// Any non-null intent is applied whatever resultCode says; BankListActivity only
				// returns one together with RESULT_OK.
				RechargeActivity.saveBankId(getApplicationContext(), intent.getStringExtra("bank_id"));
			}
		}
	}

	/**
	 * File name and key must match getBankId; commit writes synchronously before returning.
	 */
	public static void saveBankId(Context context, String bankId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("bank_id", Context.MODE_PRIVATE).edit();
		editor.putString("bank_id", bankId);
		editor.commit();
	}
	/**
	 * Returns null until saveBankId has stored a value.
	 */
	public static String getBankId(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("bank_id", Context.MODE_PRIVATE);
		return sharedPreferences.getString("bank_id", null);
	}

}
