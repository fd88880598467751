/*
 * Collects the details needed to bind a bank card and posts them to the server. The bank is picked
 * on a separate screen started for result with request code 1, and its "selected_bank" extra is
 * kept in selectedBank. The bind button checks the fields in screen order and stops at the first
 * problem with a tip dialog. It then sends the request and gives the button its pending look until
 * a response or error arrives. The server's message is shown in a tip dialog, and if
 * goLoginIfConfirmed then receives code 0 or 13 the form closes.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.BankCard;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定银行卡之表单填写
 * 
 */
public class CardUnbindedActivity extends BaseActivity {

	private TextView cardTypeView, realNameView;
	private EditText sfzEdit, branchEdit, cardNoEdit, phoneEdit;

	private View bindButton;

	private CallbackBridge bindRequest;

	/**
	 * Stays null until a bank is picked; the bind button will not send while it is null.
	 */
	private BankCard selectedBank = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_card_unbinded;
	}

	@Override
	public void initData() {
		cardTypeView = (TextView) findViewById(R.id.card_type);
		bindButton = findViewById(R.id.bind);
		realNameView = (TextView) findViewById(R.id.realname);
		sfzEdit = (EditText) findViewById(R.id.sfz);
		branchEdit = (EditText) findViewById(R.id.branch_bank);
		cardNoEdit = (EditText) findViewById(R.id.card_no);
		phoneEdit = (EditText) findViewById(R.id.phone_no);
	}

	@Override
	public void initEvents() {
		// The holder's name comes from the caller, is only displayed and is not sent with the
		// request, yet an empty value still blocks binding.
		String realName = getIntent().getStringExtra("real_name");
		realNameView.setText(realName);

		cardTypeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(CardUnbindedActivity.this,
						CardTypeSelectActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		bindRequest = new CallbackBridge(this, new ResponseCallback() {

			@Override
			public void onStringLoaded(String content) {

			}

			@Override
			public void onJsonLoaded(JSONObject json) {
				hideLoading();

				setBindingState(false);

				ApiResponse response = new ApiResponse(json);
				showTipDialog(response.getMessage(), response.getCode());
			}

			@Override
			public void onError(String error) {
				hideLoading();
				showToast(error);
				setBindingState(false);
			}
		});

		bindButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 验证
				if (TextUtils.isEmpty(realNameView.getText().toString())) {
					// Every local validation failure uses code -4 for the tip dialog; checks stop
					// at the first failure, so an empty ID number is reported before a missing
					// bank.
					showTipDialog("请输入您的开户姓名", -4);
					return;
				}

				String sfz = sfzEdit.getText().toString();
				if (TextUtils.isEmpty(sfz)) {
					showTipDialog("请输入您的身份证号码", -4);
					return;
				}
				if (!Utils.isIdCard(sfz)) {
					showTipDialog("请输入正确的身份证号码", -4);
					return;
				}

				if (selectedBank == null) {
					showTipDialog("请选择银行", -4);
					return;
				}

				String branch = branchEdit.getText().toString();
				if (TextUtils.isEmpty(branch)) {
					showTipDialog("请输入支行名", -4);
					return;
				}

				String cardNo = cardNoEdit.getText().toString();
				if (TextUtils.isEmpty(cardNo)) {
					showTipDialog("请输入银行卡", -4);
					return;
				}

				String phone = phoneEdit.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					showTipDialog("请输入您在银行预留的手机号", -4);
					return;
				}
				if (!Utils.isPhoneNumber(phone)) {
					showTipDialog("请输入正确的手机号", -4);
					return;
				}

				// 请求
				Map<String, String> params = ApiParams.getDefaultParams();
				params.put("user_id", PrefsManager.getInstance()
						.getUser58SolsatecId());
				params.put("account", cardNo);
				// The bank is sent by its number from the selection list, not by its name.
				params.put("bank", selectedBank.getBankNum());
				params.put("cardid", sfz);
				params.put("phone", phone);
				params.put("branch", branch);

				showLoading();
				bindRequest.sendRequest(
						ApiParams.buildUrl("port/setUserBank.php"), Request.Method.POST, params);
				// 请求返回前锁定按钮
				setBindingState(true);
			}
		});
	}

	/**
	 * true swaps in the pressed-style background and clears focusability; false restores the
	 * normal background and focusability.
	 */
	private void setBindingState(boolean pending) {

		if (pending) {
			// Padding is read before setBackgroundResource and restored after it, because a new
			// background drawable can replace the view's padding with its own.
			int[] paddings = getButtonPadding();
			bindButton
					.setBackgroundResource(R.drawable.press_expressll_comblue_btn);
			setButtonPadding(paddings);
			bindButton.setFocusable(false);
		} else {
			int[] paddings = getButtonPadding();
			bindButton.setBackgroundResource(R.drawable.expressll_comblue_btn);
			setButtonPadding(paddings);
			bindButton.setFocusable(true);
		}

	}

	private int[] getButtonPadding() {
		return new int[] { bindButton.getPaddingLeft(), bindButton.getPaddingTop(),
				bindButton.getPaddingRight(), bindButton.getPaddingBottom() };
	}

	private void setButtonPadding(int[] paddings) {
		bindButton.setPadding(paddings[0], paddings[1], paddings[2],
				paddings[3]);
	}

	@Override
	public void initViewState() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or a different request code keeps the earlier selection.
		if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
			selectedBank = (BankCard) data.getSerializableExtra("selected_bank");
			cardTypeView.setText(selectedBank.getBankName());
		}
	}

	@Override
	public void goLoginIfConfirmed(int code) {
		super.goLoginIfConfirmed(code);

		// Runs after the base handling; any other code leaves the form open so the user can
		// correct it and send again.
		if (code == 0 || code == 13) {
			finish();
		}

	}

}
