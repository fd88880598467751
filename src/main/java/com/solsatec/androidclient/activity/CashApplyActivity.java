/*
 * Shows a withdrawal form. It loads the user's bound bank card from the server, quotes a fee for
 * the typed amount, posts the withdrawal and then opens the success screen. Views are bound in
 * initData, the three CallbackBridge requests and the click handlers are built in initEvents, and
 * initViewState sends the card request and wires the fee lookup. That order must hold, or the
 * views and requests would still be null when used. The card number returned by the card request
 * is kept raw in bankAccount for the apply request, and masked for display and for the success
 * screen.
 */
package com.solsatec.androidclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.BankCard;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CashApplyActivity extends BaseActivity {
	private TextView realNameView;
	private TextView bankNameView;
	private TextView bankCardView;
	private EditText amountInput;
	private TextView leftAmountView;
	private View applyButton;
	private TextView feeNumberView;
	private TextView withdrawView;
	private EditText payPasswordInput;
	private CallbackBridge feeRequest;
	private CallbackBridge bankListRequest;
	private CallbackBridge applyRequest;
	private TextView moneyRuleView;
	private TextView numberFreeView;
	/**
	 * Masked form of bankAccount, made by Utils.maskMiddle; it is shown on screen and passed to
	 * the success screen.
	 */
	private String maskedAccount;
	/**
	 * Raw card number from the card request. It stays null until that request succeeds with a data
	 * object, and the apply click refuses to send while it is empty.
	 */
	private String bankAccount;
	/**
	 * Local table mapping a bank id to a display name, filled in initEvents before any request is
	 * sent.
	 */
	private ArrayList<BankCard> bankList = new ArrayList<BankCard>();
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_cash_apply;
	}

	@Override
	public void initData() {
		leftAmountView = (TextView) findViewById(R.id.left_amount);
		realNameView = (TextView) findViewById(R.id.chikaren);
		bankNameView = (TextView) findViewById(R.id.kaihu_bank);
		bankCardView = (TextView) findViewById(R.id.bank_card_no);
		amountInput = (EditText) findViewById(R.id.cash_apply);
		payPasswordInput = (EditText) findViewById(R.id.paypwd);
		applyButton = findViewById(R.id.apply);
		feeNumberView = (TextView) findViewById(R.id.fee_number);
		withdrawView = (TextView) findViewById(R.id.withdraw);
		moneyRuleView = (TextView) findViewById(R.id.money_rule);
		numberFreeView = (TextView) findViewById(R.id.number_free);
	}

	@Override
	public void initEvents() {
		// Ids are compared as strings against the bankid the server returns, so an id not listed
		// here leaves the fallback name in place.
		bankList.add(new BankCard("300", "工商银行"));
		bankList.add(new BankCard("301", "中国银行"));
		bankList.add(new BankCard("302", "建设银行"));
		bankList.add(new BankCard("303", "农业银行"));
		bankList.add(new BankCard("463", "交通银行"));
		bankList.add(new BankCard("465", "广发银行"));
		bankList.add(new BankCard("466", "招商银行"));
		bankList.add(new BankCard("467", "平安银行"));
		bankList.add(new BankCard("468", "兴业银行"));
		bankList.add(new BankCard("469", "民生银行"));
		bankList.add(new BankCard("471", "上海浦东发展银行"));
		bankList.add(new BankCard("472", "中信银行"));
		bankList.add(new BankCard("473", "光大银行"));
		bankList.add(new BankCard("509", "中国邮政储蓄银行"));
		
		// The balance is read from local prefs rather than the server, and "0" is shown when the
		// key is absent.
		leftAmountView.setText("¥ " + PrefsManager.getInstance().getString("user_58_amount", "0"));
		
		// On success, fills the name, the masked card and the fee-free amount from the data
		// object; a success with no data object leaves every field and bankAccount untouched.
		bankListRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					JSONObject data = json.optJSONObject("data");
					if(data != null) {
						bankAccount = data.optString("account");
						maskedAccount = Utils.maskMiddle(bankAccount);
						String bankId = data.optString("bankid");
						String realName = data.optString("realname");
						String cashWithoutFee = data.optString("cash_without_fee");
						String bankName = "未知银行";
						// An empty cash_without_fee shows "--" instead of a bare currency sign.
						numberFreeView.setText(TextUtils.isEmpty(cashWithoutFee) ? "--" : "¥ " + cashWithoutFee);
						realNameView.setText(realName);
						bankCardView.setText(maskedAccount);
						// Linear search of the table. For example, bankid "302" stops at the third
						// entry, and no match keeps the fallback name.
						for(int i = 0; i < bankList.size(); i++) {
							if(bankList.get(i).getBankId().equals(bankId)) {
								bankName = bankList.get(i).getBankName();
								break;
							}
						}
						bankNameView.setText(bankName);
					}
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
			}
			
			@Override
			public void onError(String error) {
				showToast(error);
			}

			@Override
			public void onStringLoaded(String result) {
			}

		});
		
		
		// Writes only the fee figure, showing the server's fee string as is with the yuan suffix.
		// Failed responses raise the tip dialog, and transport errors show nothing to the user.
		feeRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					feeNumberView.setText(json.optString("fee") + "元");
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
			}

			@Override
			public void onError(String error) {
				
			}

			@Override
			public void onStringLoaded(String result) {
				
			}

		});
		
		// On success, passes the masked card and the amount to the success screen, then finishes
		// this screen so that back does not return to the filled form. The amount is read again
		// from the field when the response arrives.
		applyRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					Intent intent = new Intent();
					intent.putExtra("apply_bank_no", maskedAccount);
					intent.putExtra("apply_bank_amount", amountInput.getText().toString());
					intent.setClass(CashApplyActivity.this, CashApplySucActivity.class);
					startActivity(intent);
					finish();
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
			}

			@Override
			public void onError(String error) {
				showToast(error);
			}

			@Override
			public void onStringLoaded(String result) {
				
			}

		});
		
		applyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in the order amount, password, card, so only the first missing item
				// is reported, and each of these tips carries code -4.
				String amount = amountInput.getText().toString();
				String payPassword = payPasswordInput.getText().toString();
				if(TextUtils.isEmpty(amount)) {
					showTipDialog("请输入您的提现金额", -4);
				} else if(TextUtils.isEmpty(payPassword)) {
					showTipDialog("请输入您的交易密码", -4);
				} else if (TextUtils.isEmpty(bankAccount)) {
					showTipDialog("暂未获取到您绑定的银行卡卡号", -4);
				} else {
					Map<String, String> params = ApiParams.getDefaultParams();
					// The password goes through Utils.urlEncode before it is put in the POST map,
					// while the amount is sent as typed and the card number as received.
					params.put("user_id", PrefsManager.getInstance().getUser58SolsatecId());
					params.put("money", amount);
					params.put("banknum", bankAccount);
					params.put("paypassword", Utils.urlEncode(payPassword));
					applyRequest.sendRequest(ApiParams.buildUrl("port/apply_cash.php"), Request.Method.POST, params);
				}
			}
		});
		
		withdrawView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(CashApplyActivity.this, WithDrawMoneyActivity.class);
				mIntent.putExtra("type_record", "apply");
				startActivity(mIntent);
			}
		});
		
		moneyRuleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CashApplyActivity.this, AboutUsActivity.class);
				intent.putExtra("about_type", "withdraw");
				startActivity(intent);
			}
		});
	}

	@Override
	public void initViewState() {
		// The card lookup starts at once, and its result gates the apply button through
		// bankAccount.
		Map<String, String> bankListParams = ApiParams.getDefaultParams();
		bankListParams.put("user_id", PrefsManager.getInstance().getUser58SolsatecId());
		bankListRequest.sendRequest(ApiParams.buildUrl("port/userBank.php"), Request.Method.POST, bankListParams);
		// Final so that the focus listener can reuse the same map. Each loss of focus overwrites
		// its money entry, so only the latest amount is sent.
		final Map<String, String> feeParams = ApiParams.getDefaultParams();
		feeParams.put("user_id", PrefsManager.getInstance().getUser58SolsatecId());
		// The fee is queried once the amount field loses focus
		amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires on every loss of focus, including when the amount is empty, in which case
				// an empty money value is sent.
				if(!hasFocus) {
					String amount = amountInput.getText().toString().trim();
					feeParams.put("money", amount);
					feeRequest.sendRequest(ApiParams.buildUrl("port/apply_cash_fee.php"), Request.Method.POST, feeParams);
				}
			}
		});
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Deferred by 120 ms through a Handler on the current thread. The amount field takes focus
		// and the keyboard is toggled, and only after that is the password field made focusable in
		// touch mode.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				amountInput.setFocusableInTouchMode(true);
				amountInput.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				payPasswordInput.setFocusableInTouchMode(true);
			}
		}, 120);
	}

}
