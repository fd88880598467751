/*
 * Screen for buying into a debt listing. It takes the debt's id, name, buyable amount and password
 * flag from the launching Intent, and the account balance from preferences. When the amount field
 * loses focus, requestAccessPrice checks the amount and posts it to fetch the expected income,
 * total price and discount interest. The buy button checks the input again and builds the purchase
 * parameters, but sends them only after the user confirms in a dialog. initEvents uses the views
 * bound in initData, so initData must run first.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 备注:承接债权界面
 */
public class TenderDebtActivity extends BaseActivity {
	private TextView ruleExView, expectIncomeView, rebateIncomeView,
			debtNameView, ketouAmountView, balanceView, buyPriceView;
	private EditText bidCashInput, carryPasswordInput, payPwdInput;
	private CallbackBridge accessPriceRequest;
	private CallbackBridge buyDebtRequest;
	private AlertDialog confirmDialog;
	private View buyButton, carryPwdLayout;
	/**
	 * Set to 1 only when the Intent extra "debt_pwd" is exactly "1", otherwise 0. It decides
	 * whether the carry password row is shown and whether it is sent as "debtbuypass".
	 */
	private int debtPwdRequired;

	@Override
	public int getLayoutId() {
		return R.layout.activity_tender_debt;
	}

	@Override
	public void initData() {
		ruleExView = (TextView) this.findViewById(R.id.rule_ex);
		expectIncomeView = (TextView) this.findViewById(R.id.expect_income);
		rebateIncomeView = (TextView) this.findViewById(R.id.rebate_income);
		bidCashInput = (EditText) this.findViewById(R.id.bid_cash);
		carryPasswordInput = (EditText) this
				.findViewById(R.id.carry_password);
		debtNameView = (TextView) this.findViewById(R.id.tender_debt_name);
		ketouAmountView = (TextView) this.findViewById(R.id.ketou_amount);// 可投金额
		balanceView = (TextView) this.findViewById(R.id.zhanghu_amount);// 余额
		buyPriceView = (TextView) this.findViewById(R.id.buy_price);// 共需支付金额
		payPwdInput = (EditText) this.findViewById(R.id.pay_pwd);
		buyButton = this.findViewById(R.id.buy);
		carryPwdLayout = this.findViewById(R.id.carry_pwd);
	}

	@Override
	public void initEvents() {
		ruleExView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TenderDebtActivity.this, AboutUsActivity.class);
				intent.putExtra("about_type", "rule_ex");
				startActivity(intent);
			}
		});
		// A null extra or any other value hides the row, so the carry password is then neither
		// checked nor sent.
		if ("1".equals(getIntent().getStringExtra("debt_pwd"))) {
			carryPwdLayout.setVisibility(View.VISIBLE);
			debtPwdRequired = 1;
		} else {
			carryPwdLayout.setVisibility(View.GONE);
			debtPwdRequired = 0;
		}
		// The price preview refreshes only when focus leaves the amount field, not on each
		// keystroke.
		bidCashInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					requestAccessPrice();
				}
			}
		});
		debtNameView.setText(getIntent().getStringExtra("debt_name"));
		ketouAmountView.setText(getIntent().getStringExtra("debt_ketou"));
		// The balance is the cached "user_58_amount" preference, shown as "0" when it has never
		// been stored. It is not fetched here.
		balanceView.setText(PrefsManager.getInstance().getString(
				"user_58_amount", "0"));
		buyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: amount, then trade password, then carry password. Each
				// failure shows a tip and returns before any request is made.
				if (!checkBidCapital()) {
					return;
				}
				String payPwd = payPwdInput.getText().toString();
				if (TextUtils.isEmpty(payPwd)) {
					showTipDialog("请输入交易密码", -3);
					return;
				}
				final String id = getIntent().getStringExtra("debt_id");
				final String capital = bidCashInput.getText().toString().trim();
				final String carryPwd = carryPasswordInput.getText().toString()
						.trim();

				// The map is filled before the carry password check, so a failed check discards it
				// unsent.
				final Map<String, String> params = ApiParams
						.getDefaultParams();
				params.put("user_id", PrefsManager.getInstance()
						.getUserId());
				params.put("id", id);
				params.put("paypassword", payPwd);
				params.put("capital", capital);
				if (debtPwdRequired == 1) {
					if (carryPwd == null || "".equals(carryPwd)) {
						showTipDialog("请输入承接密码！", -4);
						return;
					}
					params.put("debtbuypass", carryPwd);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TenderDebtActivity.this);
				View view = LayoutInflater.from(TenderDebtActivity.this)
						.inflate(R.layout.layout_tender_debt_dialog, null);
				builder.setView(view);
				view.findViewById(R.id.sure).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								// params is captured here, so the request carries the values read
								// at the buy tap even if the fields are edited while the dialog is
								// open.
								buyDebtRequest.sendRequest(ApiParams
										.buildUrl("port/buy_debt.php"), Request.Method.POST,
										params);
								// The loading indicator is cleared by buyDebtRequest's onError or
								// onJsonLoaded.
								showLoading();
							}
						});
				view.findViewById(R.id.cancel).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
							}
						});
				// confirmDialog is replaced on every buy tap, and both buttons dismiss whichever confirmDialog
				// is current at that moment.
				confirmDialog = builder.create();
				confirmDialog.show();
			}
		});
		// Only JSON replies affect the screen, because onStringLoaded does nothing. On success,
		// each of the three values is shown with "元" appended.
		accessPriceRequest = new CallbackBridge(this, new ResponseCallback() {

			@Override
			public void onStringLoaded(String data) {

			}

			@Override
			public void onError(String ex) {
				showToast(ex);
			}

			@Override
			public void onJsonLoaded(JSONObject data) {
				ApiResponse resp = new ApiResponse(data);
				if (resp.isSuccess()) {
					expectIncomeView.setText(data.optString("collection") + "元");
					buyPriceView.setText(data.optString("trade_price") + "元");
					rebateIncomeView.setText(data.optString("discount_interest")
							+ "元");
				} else {
					showTipDialog(resp.getMessage(), resp.getCode());
				}
			}
		});
		buyDebtRequest = new CallbackBridge(this, new ResponseCallback() {

			@Override
			public void onStringLoaded(String data) {
				
			}

			@Override
			public void onError(String ex) {
				hideLoading();
				showToast(ex);
			}

			@Override
			public void onJsonLoaded(JSONObject data) {
				hideLoading();
				ApiResponse resp = new ApiResponse(data);
				// Success and failure both end in a tip dialog carrying the server's message and
				// code.
				showTipDialog(resp.getMessage(), resp.getCode());
			}
		});
	}

	@Override
	public void initViewState() {

	}

	/**
	 * The typed capital is sent even when empty; checkBidCapital's tip does not stop the price
	 * preview.
	 */
	public void requestAccessPrice() {
		String user_id = PrefsManager.getInstance().getUserId();
		String id = getIntent().getStringExtra("debt_id");
		String capital = bidCashInput.getText().toString().trim();
		checkBidCapital();

		Map<String, String> map = ApiParams.getDefaultParams();
		map.put("user_id", user_id);
		map.put("id", id);
		map.put("capital", capital);
		accessPriceRequest.sendRequest(
				ApiParams.buildUrl("port/get_debt_access_price.php"), Request.Method.POST, map);
	}

	/**
	 * 验证输入的承接金额. Returns false, after a tip, when the amount is missing, not a number or
	 * more than can be bought.
	 */
	public boolean checkBidCapital() {
		String bidCash = bidCashInput.getText().toString().trim();
		if (bidCash != null && !"".equals(bidCash)) {
			// The limit is whatever text the buyable amount view shows, which initEvents sets from
			// the "debt_ketou" extra.
			String availableCash = ketouAmountView.getText().toString().trim();
			if (availableCash != null && !"".equals(availableCash)) {
				// Amounts are compared as floats, so "100.5" against "100" shows the tip and equal
				// values pass. Text that is not a number shows the tip for a wrong amount.
				float bidAmount, availableAmount;
				try {
					bidAmount = Float.parseFloat(bidCash);
					availableAmount = Float.parseFloat(availableCash);
				} catch (NumberFormatException e) {
					showTipDialog("请输入正确的购买金额！", -4);
					return false;
				}
				// For example, "150" against "100" compares 150.0 > 100.0, so the tip shows and
				// false is returned. "50" against "100" passes.
				if (bidAmount > availableAmount) {
					showTipDialog("输入购买本金大于可购本金!", -4);
					return false;
				}
			} else {
				// An empty buyable amount blocks every purchase, whatever was typed.
				showTipDialog("无可购金额!", -4);
				return false;
			}
		} else {
			showTipDialog("请输入购买金额！", -4);
			return false;
		}
		return true;
	}

	@Override
	public void goLoginIfConfirmed(int code) {
		// The super call runs first. Code 0 returns RESULT_OK and closes, and 18 opens
		// RechargeActivity and closes.
		super.goLoginIfConfirmed(code);
		if (code == 0) {
			setResult(RESULT_OK);
			finish();
		} else if (code == 18) {
			Intent intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
