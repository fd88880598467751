/*
 * Shows one loan bid and lets the user enter an amount, choose a coupon and submit an investment
 * with a trade password. initViewState requests the bid detail; its response fills the labels and
 * sends message 16 or 17 to uiHandler, which either wires up the input controls or greys them out.
 * Once an amount settles, applyCouponState(false) requests the expected income without a coupon,
 * then chains red packets, interest coupons and finally refreshCouponSelection, which may
 * auto-pick a coupon and re-enables investing. The callbacks share redPackets, interestCoupons,
 * couponIdMap (keyed by the shown coupon label), couponChecked and expectPending. submitInvest
 * checks the amount against the limits and opens a password dialog whose confirm button sends the
 * tender request.
 */
package com.solsatec.androidclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.RedJxqModel;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public  class BidDetailActivity extends BaseActivity {
	private View expectLayout, calculateLayout;
	/**
	 * These are package-private so AmountWatcher and AmountCheckTask can scroll the page and reset
	 * the amount and coupon views directly.
	 */
	View scrollView, contentLayout, describeTab, recordTab, imageTab, directionLayout;
	EditText investAmount;
	TextView expectInput, favorableName;
	private Button investButton;
	private TextView bidNameView, borrowAmount, yearApr,
			borrowPeriod, payDay, createTime, payMethod, availableAmount,
			accountAmount, balance, accountSymbol, cashInput, expectCash,
			cashName, favorableCheck, unitDayMonth, allButton, recharge;

	private String bidName;
	/**
	 * Read from the "bid_id" intent extra and sent as borrow_id or id in every request this screen
	 * makes.
	 */
	private String borrowId = "";

	private ImageView favorableMsg, favorableArrow;
	private CallbackBridge bidRequest, couponRequest, interestCouponRequest, expectIncomeRequest, tenderRequest;
	private AlertDialog.Builder dialogBuilder;
	private Dialog tenderDialog;
	private BroadcastReceiver refreshReceiver;
	/**
	 * dxbFlag holds the bid's "is_dxb" value; "1" shows and requires the agreed-password field in
	 * the tender dialog. isCh comes from the "is_ch" extra; "1" routes the description tab to
	 * DetailIsCheshActivity.
	 */
	private String dxbFlag = "", isCh = "";
	/**
	 * Red packets for the current amount. couponRequest fills this list, AmountWatcher clears it
	 * on every edit, and onActivityResult can replace it with the picker's list.
	 */
	ArrayList<RedJxqModel> redPackets = new ArrayList<>();
	private ArrayList<RedJxqModel> interestCoupons = new ArrayList<>();
	/**
	 * Mirrors the check drawable on favorableCheck and is set only by showCouponChecked and
	 * showCouponUnchecked. submitInvest attaches a coupon id only while it is true.
	 */
	boolean couponChecked = false;
	/**
	 * When true at the moment an expected-income response arrives, that response schedules
	 * refreshCouponSelection(true) 200 ms later. Callers that restore the UI themselves set it to
	 * false first.
	 */
	private boolean expectPending = true;
	/**
	 * Taken from "tender_yes" and "most_account" in the bid detail, and null until that response
	 * arrives. autoFillAmount and submitInvest stop while either is null or empty, and treat a
	 * maxInvestAmount of "0" as no cap.
	 */
	private String investedAmount = null, maxInvestAmount = null;
	/**
	 * Maps a shown label such as "10元红包" or "5%加息券" to the coupon id. requestExpectIncome and
	 * submitInvest look ids up by favorableName's exact text, so each key must be built in the
	 * same format as the label.
	 */
	private Map<String, String> couponIdMap = new HashMap<>();
	/**
	 * Passed to the coupon picker as "pos". It is true after an interest coupon was picked and
	 * false after a red packet was picked or the amount was rechecked.
	 */
	private boolean interestMode = false;

	@Override
	public int getLayoutId() {
		return R.layout.activity_bid_new_detail;
	}

	@Override
	public void initData() {
		scrollView = findViewById(R.id.scroll);
		contentLayout = findViewById(R.id.linear);
		expectLayout = findViewById(R.id.expect_layout);
		calculateLayout = findViewById(R.id.calculate);
		describeTab = findViewById(R.id.descripe_tab);
		recordTab = findViewById(R.id.record_tab);
		imageTab = findViewById(R.id.img_tab);
		accountAmount = ((TextView) findViewById(R.id.zhanghu_amount));
		allButton = ((TextView) findViewById(R.id.but_all));
		expectInput = ((TextView) findViewById(R.id.expect_input));
		favorableCheck = (TextView) findViewById(R.id.favorable);
		favorableName = (TextView) findViewById(R.id.name_favorable);
		unitDayMonth = ((TextView) findViewById(R.id.unit_day_month));
		investAmount = ((EditText) findViewById(R.id.invest_amount));
		favorableMsg = (ImageView) findViewById(R.id.favorable_msg);
		favorableArrow = ((ImageView) findViewById(R.id.arrow_favorable));
		bidNameView = ((TextView) findViewById(R.id.bid_name));
		borrowAmount = ((TextView) findViewById(R.id.borrow_amount));
		yearApr = ((TextView) findViewById(R.id.year_april));
		borrowPeriod = ((TextView) findViewById(R.id.borrow_period));
		payDay = ((TextView) findViewById(R.id.pay_day));
		createTime = ((TextView) findViewById(R.id.create_time));
		payMethod = ((TextView) findViewById(R.id.pay_method));
		availableAmount = ((TextView) findViewById(R.id.ketou_amount));
		investButton = ((Button) findViewById(R.id.invest));
		balance = ((TextView) findViewById(R.id.balance));
		accountSymbol = ((TextView) findViewById(R.id.zhanghu_symbol));
		cashInput = ((TextView) findViewById(R.id.cash_input));
		expectCash = ((TextView) findViewById(R.id.expect_cash));
		cashName = ((TextView) findViewById(R.id.cash_name));
		directionLayout = findViewById(R.id.direction_layout);
		recharge = (TextView) findViewById(R.id.recharge);
	}

	@Override
	public void applyHints(LinkedHashMap<String, EditText> targets) {
		super.applyHints(targets);
	}

	/**
	 * A true value comes from onActivityResult and recomputes income with the chosen coupon;
	 * expectPending stays true, so the response restores the UI. A false value comes from
	 * AmountCheckTask: income is computed without a coupon and its response does nothing more,
	 * while the coupon chain ends in refreshCouponSelection(false).
	 */
	void applyCouponState(boolean enabled) {
		showCalculating();
		if (enabled) {
			expectPending = true;
			requestExpectIncome(true);
		} else {
			interestMode = false;
			expectPending = false;
			requestExpectIncome(false);
			requestBidCoupons();
		}
	}

	/**
	 * Posts through a Handler bound to the calling thread's looper. The callbacks below use this
	 * so the refresh runs after a short gap instead of inside the response handler.
	 */
	private void scheduleCouponRefresh(final boolean selected, long delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				refreshCouponSelection(selected);
			}
		}, delay);
	}

	/**
	 * Swaps the expected-income row for the calculating indicator and disables the invest and
	 * coupon controls. It must be paired with a later refreshCouponSelection or the delayed step
	 * in toggleCoupon, or the screen stays locked.
	 */
	private void showCalculating() {
		investAmount.clearFocus();
		disableInvest();
		expectLayout.setVisibility(View.GONE);
		calculateLayout.setVisibility(View.VISIBLE);
		directionLayout.setClickable(false);
	}

	/**
	 * Flips the coupon checkbox and recomputes income with or without the coupon. The layout is
	 * restored on a fixed 400 ms timer rather than on the response, which is why expectPending is
	 * set false before the request.
	 */
	private void toggleCoupon(final boolean selected) {
		showCalculating();
		if (selected) {
			showCouponChecked();
		} else {
			showCouponUnchecked();
		}
		expectPending = false;
		requestExpectIncome(selected);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				expectLayout.setVisibility(View.VISIBLE);
				calculateLayout.setVisibility(View.GONE);
				if (selected) {
					enableFavorableViews();
					// A placeholder label means no coupon has been picked yet, so the hint icon is
					// shown next to it.
					if ("添加优惠券".equals(favorableName.getText().toString())) {
						favorableMsg.setVisibility(View.VISIBLE);
					}
					enableInvestButton();
				} else {
					// When unchecking, the checkbox stays clickable so the coupon can be
					// re-checked. The name and arrow are disabled, so the picker cannot be opened
					// in this state.
					favorableCheck.setClickable(true);
					favorableCheck.setTextColor(0xff898989);
					favorableName.setTextColor(0xff898989);
					favorableName.setClickable(false);
					favorableArrow.setClickable(false);
					favorableMsg.setVisibility(View.GONE);
					enableInvestButton();
				}
			}
		}, 400L);
	}

	/**
	 * Undoes disableInvest: the button can be focused and clicked again and gets its normal
	 * background drawable back.
	 */
	private void enableInvestButton() {
		investButton.setFocusable(true);
		investButton.requestFocus();
		investButton.setClickable(true);
		investButton.setBackgroundResource(R.drawable.invest_bid_btn);
	}

	private void enableFavorableViews() {
		favorableCheck.setTextColor(0xff3a3a3a);
		favorableName.setTextColor(0xff3a3a3a);
		favorableCheck.setClickable(true);
		favorableName.setClickable(true);
		favorableArrow.setClickable(true);
	}

	/**
	 * Also greys out the coupon controls, so every path that blocks investing blocks coupon
	 * changes too.
	 */
	private void disableInvest() {
		resetFavorableViews();
		investButton.setBackgroundColor(0xffcccccc);
		investButton.setFocusable(false);
		investButton.setClickable(false);
	}

	final void resetFavorableViews() {
		favorableMsg.setVisibility(View.GONE);
		favorableCheck.setTextColor(0xff898989);
		favorableName.setTextColor(0xff898989);
		favorableCheck.setClickable(false);
		favorableName.setClickable(false);
		favorableArrow.setClickable(false);
	}

	/**
	 * Context.getDrawable(int) exists only from Lollipop on, so older versions go through
	 * Resources. Both branches set couponChecked to true.
	 */
	private void showCouponChecked() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Drawable drawable = getResources().getDrawable(R.drawable.check_bid_yes);
			favorableCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			couponChecked = true;
		} else {
			Drawable drawable = getDrawable(R.drawable.check_bid_yes);
			favorableCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			couponChecked = true;
		}
	}

	final void showCouponUnchecked() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Drawable drawable = getResources().getDrawable(R.drawable.check_bid_no);
			favorableCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			couponChecked = false;
		} else {
			Drawable drawable = getDrawable(R.drawable.check_bid_no);
			favorableCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			couponChecked = false;
		}
	}

	/**
	 * The false case comes from the coupon-loading chain: the label is reset, then the first red
	 * packet is auto-picked if there are any, else the first interest coupon only when exactly one
	 * exists. With several interest coupons nothing is picked and the hint is shown. The true case
	 * comes from expected-income responses and only re-enables the controls to match the current
	 * label.
	 */
	private void refreshCouponSelection(boolean selected) {
		expectLayout.setVisibility(View.VISIBLE);
		calculateLayout.setVisibility(View.GONE);
		if (!selected) {
			favorableName.setText("添加优惠券");
			showCouponUnchecked();
		}
		if (redPackets.size() > 0) {
			if (!selected) {
				// Red packets take priority over interest coupons, and the first one in server
				// order is picked and marked selected. For example, a couponValue of "10" gives
				// the label "10元红包", the same key couponRequest stored in couponIdMap, so the
				// income request below can find its id.
				RedJxqModel redJxqModel = redPackets.get(0);
				String amount = redJxqModel.getCouponValue();
				favorableName.setText(amount + "元红包");
				redJxqModel.setSelected(1);
				expectPending = false;
				requestExpectIncome(true);
				favorableMsg.setVisibility(View.GONE);
			}
			enableFavorableViews();
			// After an auto-pick the label is no longer the placeholder, so the checkbox is drawn
			// checked. With selected true and no pick yet, the hint icon is shown instead.
			if (!"添加优惠券".equals(favorableName.getText().toString().trim())) {
				showCouponChecked();
			} else {
				favorableMsg.setVisibility(View.VISIBLE);
			}
			enableInvestButton();
		} else if (interestCoupons.size() > 0) {
			enableFavorableViews();
			// Outcomes: selected true restores the controls only; exactly one interest coupon and
			// not selected auto-picks it; two or more and not selected goes to the else branch and
			// picks nothing.
			if (selected || interestCoupons.size() <= 1) {
				if (selected) {
					if ("添加优惠券".equals(favorableName.getText().toString().trim())) {
						favorableMsg.setVisibility(View.VISIBLE);
					} else {
						showCouponChecked();
					}
					enableInvestButton();
				} else {
					RedJxqModel redJxqModel = interestCoupons.get(0);
					String rate = redJxqModel.getCouponValue();
					favorableName.setText(rate + "%加息券");
					redJxqModel.setSelected(1);
					expectPending = false;
					requestExpectIncome(true);
					favorableMsg.setVisibility(View.GONE);
					showCouponChecked();
					enableInvestButton();
				}
			} else {
				showCouponUnchecked();
				favorableMsg.setVisibility(View.VISIBLE);
				enableInvestButton();
			}
		} else {
			// No coupons at all. directionLayout becomes clickable here so a tap on it explains
			// why none can be used.
			resetFavorableViews();
			directionLayout.setClickable(true);
			showCouponUnchecked();
			enableInvestButton();
		}
	}

	@Override
	public void initEvents() {
		borrowId = getIntent().getStringExtra("bid_id");
		isCh = getIntent().getStringExtra("is_ch");
		//监听点击事件
		describeTab.setOnClickListener(clickListener);
		recordTab.setOnClickListener(clickListener);
		imageTab.setOnClickListener(clickListener);
		// amountWatcher is a field initialised when the activity object is built, so it already
		// exists at this point.
		investAmount.addTextChangedListener(amountWatcher);
		// The account balance is cached in preferences and defaults to "0.00". autoFillAmount and
		// submitInvest later parse it as a float.
		accountAmount.setText(PrefsManager.getInstance().getString("user_58_amount", "0.00"));

		bidRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String data) {
			}

			/**
			 * 标详情的返回数据显示
			 *
			 */
			@Override
			public void onJsonLoaded(JSONObject data) {
				hideLoading();
				ApiResponse response = new ApiResponse(data);
				if (response.isSuccess()) {
					// Any field missing from "data" becomes an empty string through optString, so
					// a partial response still fills every label.
					JSONObject obj = data.optJSONObject("data");
					if (obj != null) {
						dxbFlag = obj.optString("is_dxb");
						//已投金额
						investedAmount = obj.optString("tender_yes");
						//最大可投金额
						maxInvestAmount = obj.optString("most_account");
						bidName = obj.optString("name");
						//标名字
						Utils.setTrimmedText(bidName, bidNameView, 16);
						//借款金额
						borrowAmount.setText(obj.optString("account")+"元");
						//年利率
						yearApr.setText(obj.optString("apr"));
						//借款期限
						if ("1".equals(obj.optString("isday"))) {
							// Reached when "isday" is "1": the term is shown in days from
							// time_limit_day; otherwise it is shown in months from time_limit.
							borrowPeriod.setText(obj.optString("time_limit_day"));
							unitDayMonth.setText("天");
						} else {
							borrowPeriod.setText(obj.optString("time_limit"));
							unitDayMonth.setText("个月");
						}
						// The repayment date is shown only when status is "3"; every other status
						// shows "--".
						if ("3".equals(obj.optString("status"))) {
							payDay.setText(Utils.formatDate(obj.optString("repayment_time")));
						} else {
							payDay.setText("--");
						}
						//发布时间
						createTime.setText(Utils.formatDate(obj.optString("verify_time")));
						//还款方式
						String style = obj.optString("style");
						// Maps the style code to a repayment-method label, and any code not listed
						// shows "-".
						if ("0".equals(style)) {
							payMethod.setText("等额本息");
						}else if ("3".equals(style)) {
							payMethod.setText("到期还本按月付息");
						}else if ("5".equals(style)) {
							payMethod.setText("到期还本按季付息");
						}else if ("2".equals(style)) {
							payMethod.setText("到期全额还款");
						}else if ("1".equals(style)) {
							payMethod.setText("额满即还");
						}else {
							payMethod.setText("-");
						}
						String accountWait = obj.optString("account_wait");
						//剩余金额
						availableAmount.setText(accountWait);
						//标的状态
						String statustext = obj.optString("newstatustitle");
						//按钮
						investButton.setText(statustext);

						// newstatus "1" sends message 16, which makes the amount field and buttons
						// usable. Any other value sends 17, which leaves them inert and greyed.
						if ("1".equals(obj.optString("newstatus"))) {
							Message msg = Message.obtain();
							msg.what = 16;
							uiHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 17;
							uiHandler.sendMessage(msg);
						}
					}
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
			}

			@Override
			public void onError(String message) {
				hideLoading();
				showToast(message);
			}
		});

		// The coupon chain starts here. Whether it succeeds, fails or errors, it goes on to the
		// interest coupon request, so refreshCouponSelection always runs in the end and clears the
		// calculating state.
		couponRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String data) {
			}

			@Override
			public void onJsonLoaded(JSONObject data) {
				ApiResponse response = new ApiResponse(data);
				if (response.isSuccess()) {
					// couponIdMap is cleared only here, so the interest callback that runs next
					// adds its keys to a fresh map. Labels added by onActivityResult are dropped
					// on the next reload.
					redPackets.clear();
					couponIdMap.clear();
					JSONArray jsonArray = data.optJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RedJxqModel model = new RedJxqModel();
							JSONObject jsonObject = jsonArray.optJSONObject(i);

							model.setCouponId(jsonObject.optString("copid"));
							model.setCouponName(jsonObject.optString("cotyname"));
							model.setCouponValue(jsonObject.optString("cotymoney"));
							model.setEndTime(jsonObject.optString("end_time"));
							// optInt returns 0 when either field is missing.
							model.setUseLowest(jsonObject.optInt("cotyuselowest"));
							model.setUseBorrowType(jsonObject.optInt("cotyusebo_ybtype"));
							model.setCouponType("red_type");
							model.setStatus(1);
							model.setSelected(0);
							// The key format must match the label built in refreshCouponSelection
							// and onActivityResult for red packets.
							couponIdMap.put(model.getCouponValue() + "元红包", model.getCouponId());
							redPackets.add(model);
						}

					}
				}
					requestInterestCoupons();
			}

			@Override
			public void onError(String msg) {
				requestInterestCoupons();
				showToast(msg);
			}
		});
		// On every outcome this schedules refreshCouponSelection(false) 10 ms later, which ends
		// the chain.
		interestCouponRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String data) {
			}

			@Override
			public void onJsonLoaded(JSONObject data) {
				ApiResponse response = new ApiResponse(data);
				if (response.isSuccess()) {
					interestCoupons.clear();
					JSONArray jsonArray = data.optJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RedJxqModel model = new RedJxqModel();
							JSONObject jsonObject = jsonArray.optJSONObject(i);

							model.setCouponId(jsonObject.optString("copid"));
							model.setCouponName(jsonObject.optString("cotyname"));
							// Interest coupons carry a rate in "cotyrate" instead of an amount, so
							// the label gets a "%" suffix rather than "元".
							model.setCouponValue(jsonObject.optString("cotyrate"));
							model.setEndTime(jsonObject.optString("end_time"));
							model.setCouponType("jxq_type");
							model.setStatus(1);
							model.setSelected(0);
							couponIdMap.put(model.getCouponValue() + "%加息券", model.getCouponId());
							interestCoupons.add(model);
						}
						Logger.log("bidJxqModls",interestCoupons.size()+"");
					}
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
				// This runs after a tip dialog for a failed response too, so the UI is never left
				// in the calculating state.
				scheduleCouponRefresh(false, 10L);
			}

			@Override
			public void onError(String msg) {
				scheduleCouponRefresh(false, 10L);
				showToast(msg);
			}
		});

		expectIncomeRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String data) {
			}

			@Override
			public void onJsonLoaded(JSONObject data) {
				ApiResponse response = new ApiResponse(data);
				if (response.isSuccess()) {
					// A missing key yields an empty string from optString, which is what gets
					// shown.
					String amount = data.optString("expect_income");
					if (amount != null) {
						expectInput.setText(amount);
					} else {
						expectInput.setText("0.00");
					}

					Logger.log("BidDetail 金额时 couponId:", amount);
					// The response restores the coupon UI only when expectPending is true at the
					// moment it arrives. On a failed response the tip dialog is also shown only in
					// that case.
					if (expectPending) {
						scheduleCouponRefresh(true, 200L);
					}
				} else {
					if (expectPending) {
						scheduleCouponRefresh(true, 200L);
						showTipDialog(response.getMessage(), response.getCode());
					}
				}
			}

			@Override
			public void onError(String msg) {
				if (expectPending) {
					scheduleCouponRefresh(true, 200L);
				}
				showToast(msg);
			}
		});
		tenderRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override
			public void onStringLoaded(String data) {
				hideLoading();
			}

			@Override
			public void onJsonLoaded(JSONObject data) {
				hideLoading();
				ApiResponse response = new ApiResponse(data);
				if (response.isSuccess()) {
					// The same Intent is reused, so the second broadcast, with action "updateBid",
					// carries both extras: "dataCircle" set to 17 and "updateBidData" set to 16.
					Intent intent = new Intent();
					intent.setAction("updateCircle");
					intent.putExtra("dataCircle", 17);
					sendBroadcast(intent);
					intent.setAction("updateBid");
					intent.putExtra("updateBidData", 16);
					sendBroadcast(intent);
				}
				// The tip is shown for success and failure alike, with the server's code.
				showTipDialog(response.getMessage(), response.getCode());
			}

			@Override
			public void onError(String msg) {
				hideLoading();
				showToast(msg);
			}
		});
	}

	@Override
	public void initViewState() {
		requestBidDetail();
	}

	/**
	 * One listener serves the tabs and the input controls. The input controls only get it in
	 * uiHandler message 16, so on a bid that is not open they never respond.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bundle;
			switch (v.getId()) {
				case R.id.descripe_tab:  //标详情
					intent = new Intent();

					if ("1".equals(isCh)) {
						intent.setClass(BidDetailActivity.this, DetailIsCheshActivity.class);
						intent.putExtra("borrow_id", borrowId);
						intent.putExtra("type_way", "bid");
						startActivity(intent);

					} else {
						intent.setClass(BidDetailActivity.this, DetailDescribeActivity.class);
						intent.putExtra("borrow_id", borrowId);
						intent.putExtra("type_way", "bid");
						startActivity(intent);
					}
				break;
				case R.id.record_tab:
					intent = new Intent(BidDetailActivity.this, BidDebtRecordActivity.class);
					intent.putExtra("borrow_id", borrowId);
					intent.putExtra("type_record", "bid_record");
					startActivity(intent);
					break;

				case R.id.img_tab:
					intent = new Intent(BidDetailActivity.this, ImageDetailActivity.class);
					intent.putExtra("borrow_id", borrowId);
					intent.putExtra("type_image", "bid_image");
					startActivity(intent);
					break;

				case R.id.but_all:

					Utils.scrollToBottom(scrollView, contentLayout);
					autoFillAmount();
					break;

				case R.id.recharge:
					if (!ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
						Utils.showToast(BidDetailActivity.this, "网络不给力,请检查网络状态", Toast.LENGTH_SHORT);
					} else {
						intent = new Intent(BidDetailActivity.this, RechargeActivity.class);
						startActivity(intent);
					}
					break;
				// Clickable only when refreshCouponSelection found no coupons. The toast depends
				// on whether an amount has been entered.
				case R.id.direction_layout:

					String investAmountText = investAmount.getText().toString().trim();
					if ("".equals(investAmountText)
							|| investAmountText == null) {
						Utils.showToast(BidDetailActivity.this, "请先输入投资金额", Toast.LENGTH_SHORT);
					} else {
						Utils.showToast(BidDetailActivity.this, "没有优惠券可使用哦\n(或投过此标已使用过一张优惠券)",
								Toast.LENGTH_SHORT);
					}

					break;
				// Request code 1 matches onActivityResult. The receiver is registered first so the
				// picker's "updateDatas" broadcast can clear selection flags, and empty lists are
				// left out of the bundle.
				case R.id.name_favorable: // 优惠券名;
				case R.id.arrow_favorable: //跳转优惠券详情
					hideKeyboard(investAmount);
					registerRefreshReceiver();
					intent = new Intent(BidDetailActivity.this, MyZQTypeActivity.class);
					bundle = new Bundle();
					if (redPackets.size() != 0) {
						bundle.putParcelableArrayList("red_key", redPackets);
					}
					if (interestCoupons.size() != 0) {
						bundle.putParcelableArrayList("jxq_key", interestCoupons);
					}
					bundle.putBoolean("pos", interestMode);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					break;

				// With the placeholder label there is no coupon to toggle, so the user is told to
				// pick one first.
				case R.id.favorable: // 使用优惠券
					String favorName = favorableName.getText().toString().trim();
					if ("添加优惠券".equals(favorName)) {
						Utils.showToast(BidDetailActivity.this, "请点击添加优惠券", Toast.LENGTH_SHORT);
						return;
					}

					if (!couponChecked) {
						toggleCoupon(true);
					} else {
						Utils.showToast(BidDetailActivity.this, "您已取消使用优惠券", Toast.LENGTH_SHORT);
						toggleCoupon(false);
					}
					break;

				case R.id.invest: // 立即投资
					submitInvest();
					break;

				default:
					break;
			}
		}

	};

	/**
	 * 设置投资状态
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 16: the bid accepts investment, so the field gets focus and the keyboard,
			// and every control gets the shared listener.
			if (msg.what == 16) {
				investAmount.setFocusableInTouchMode(true);
				investAmount.requestFocus();
				investAmount.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						// Index 2 of getCompoundDrawables is the right drawable. For example, with
						// a width of 600, right padding of 20 and an icon 40 wide, an ACTION_UP at
						// x greater than 540 clears the field. This only happens while no
						// calculation is showing.
						Drawable drawable = investAmount.getCompoundDrawables()[2];
						if (drawable != null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
							if (motionEvent.getX() > (investAmount.getWidth() - investAmount.getPaddingRight() - drawable.getIntrinsicWidth()) && calculateLayout.getVisibility() == View.GONE) {
								investAmount.setText("");
							}
						}
						return false;
					}
				});
				InputMethodManager inputManager = (InputMethodManager) investAmount.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				// With the field focused, toggling the soft input brings the keyboard up.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				LinkedHashMap<String, EditText> linkedHashMap = new LinkedHashMap<>();
				linkedHashMap.put("请输入投资金额", investAmount);
				applyHints(linkedHashMap);
				allButton.setOnClickListener(clickListener);
				recharge.setOnClickListener(clickListener);
				directionLayout.setOnClickListener(clickListener);
				favorableCheck.setOnClickListener(clickListener);
				// The coupon controls and the invest button get listeners but stay unclickable
				// until refreshCouponSelection or toggleCoupon enables them after an amount is
				// entered.
				favorableCheck.setClickable(false);
				favorableName.setOnClickListener(clickListener);
				favorableName.setClickable(false);
				favorableArrow.setOnClickListener(clickListener);
				favorableArrow.setClickable(false);
				investButton.setOnClickListener(clickListener);
				investButton.setClickable(false);

			} else if (msg.what == 17) {
				// Message 17: the field loses focus and cannot regain it, and the labels are
				// greyed. No listeners are attached in this branch.
				investAmount.clearFocus();
				investAmount.setFocusable(false);
				investButton.setBackgroundColor(0xff79bef6);
				balance.setTextColor(0xffcacaca);
				accountSymbol.setTextColor(0xffcacaca);
				cashInput.setTextColor(0xffcacaca);
				expectCash.setTextColor(0xffcacaca);
				cashName.setTextColor(0xffcacaca);
				accountAmount.setTextColor(0xffcacaca);
				allButton.setTextColor(0xffcacaca);
				recharge.setTextColor(0xffcacaca);
				expectInput.setTextColor(0xffcacaca);
				favorableCheck.setTextColor(0xffcacaca);
				favorableName.setTextColor(0xffcacaca);
			}
		}

	};

	/**
	 * Writes into the caller's params map. On failure it shows a tip with code -3 and returns
	 * false; keys already put stay in the map.
	 */
	private boolean validatePassword(final EditText traditionalPasswordEditText, EditText passwordEditText, Map<String, String> params) {
		String passwordStr = traditionalPasswordEditText.getText().toString().trim();
		//判断交易密码是否为空
		if (TextUtils.isEmpty(passwordStr)) {
			showTipDialog("请输入交易密码", -3);
			return false;
		}

		params.put("paypassword", Utils.urlEncode(passwordStr));

		// The agreed password is required only for bids whose is_dxb is "1".
		if ("1".equals(dxbFlag)) {
			String datePwdStr = passwordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(datePwdStr)) {
				showTipDialog("请输入定向标约定密码", -3);
				return false;
			} else {
				params.put("dxbPWD", Utils.urlEncode(datePwdStr));
			}
		}

		return true;
	}

	/**
	 * Fills the amount field with the largest whole amount allowed by the remaining bid amount,
	 * the balance and the per-user cap. Every value is cut to an int, so a balance of 350.8 fills
	 * "350".
	 */
	private void autoFillAmount() {
		String availAmountStr = availableAmount.getText().toString().trim();
		String balanceStr = accountAmount.getText().toString().trim();
		if (availAmountStr == null || "".equals(availAmountStr) || balanceStr == null
				|| "".equals(balanceStr)) {
			Utils.showToast(BidDetailActivity.this, "剩余金额或账户余额数据有误", Toast.LENGTH_SHORT);
			return;
		}
		if (investedAmount == null || "".equals(investedAmount)
				|| maxInvestAmount == null || "".equals(maxInvestAmount)) {
			Utils.showToast(BidDetailActivity.this, "已投金额或最大可投限额数据有误", Toast.LENGTH_SHORT);
			return;
		}
		float remainAmount;
		float balance;
		try {
			remainAmount = Float.parseFloat(availAmountStr);
			balance = Float.parseFloat(balanceStr);
		} catch (Exception e) {
			return;
		}
		// "0" means no cap. For example, with 1000 remaining and a balance of 350.8, the third
		// branch fills "350"; with 30 remaining and a balance of 20, fillInvestAmount shows the
		// "must invest it all" tip.
		if ("0".equals(maxInvestAmount)) {

			if (balance > 0 && remainAmount <= 50) {//余额如果大于0且剩余可投金额小于等于50,则把剩余可投金额直接写入财币

				fillInvestAmount(remainAmount, balance, true);
			} else if (balance > 0 && balance > remainAmount) {
				investAmount.setText("" + (int) remainAmount);
				moveCursorToEnd(investAmount);
			} else if ((int) balance > 0 && balance <= remainAmount) {
				investAmount.setText("" + (int) balance);
				moveCursorToEnd(investAmount);
			} else {
				showTipDialog("账户余额不足购买，请充值", 27);
				return;
			}
		} else {//限制了最大可投金额
			float investedMoney;
			float maxInvestMoney;
			try {
				investedMoney = Float.parseFloat(investedAmount);//已投金额
				maxInvestMoney = Float.parseFloat(maxInvestAmount);//最大投资金额
			} catch (Exception e) {
				return;
			}
			// The user has used the whole cap, so nothing is filled.
			if (investedMoney >= maxInvestMoney) {
				Utils.showToast(BidDetailActivity.this, "您的已投金额已等于最大限额" + maxInvestMoney + "元", Toast.LENGTH_SHORT);
				return;
			} else {
				float upperMoney = maxInvestMoney - investedMoney;//最大可投金额与已投金额的差值
				// For example, a cap of 5000 with 4200 invested leaves 800 of headroom. With 2000
				// remaining and a balance of 1000, the branch at 874 fills min(800, 1000), which
				// is "800".
				if (remainAmount <= 50 && balance >= remainAmount) {
					fillInvestAmount(remainAmount, upperMoney, false);
				} else if ((int) balance > 0 && upperMoney >= remainAmount && remainAmount > 50) {
					investAmount.setText("" + (int) (balance >= remainAmount ? remainAmount : balance));
					moveCursorToEnd(investAmount);
				} else if ((int) balance > 0 && upperMoney < remainAmount && remainAmount > 50) {
					investAmount.setText("" + (int) (balance >= upperMoney ? upperMoney : balance));
					moveCursorToEnd(investAmount);
				} else {
					showTipDialog("账户余额不足购买(或剩余可投金额小于50元时，必须一次性投完),请充值", 27);
					return;
				}
			}
		}
	}

	/**
	 * When a remainder of 50 or less must be taken whole, it is filled only if amount (the
	 * balance, or the cap headroom) covers it. Otherwise remainLow picks which tip is shown.
	 */
	private void fillInvestAmount(float remainMoney, float amount, boolean remainLow) {
		if (amount >= remainMoney) {
			investAmount.setText("" + (int) remainMoney);
			moveCursorToEnd(investAmount);
		} else if (remainLow) {
			showTipDialog("余额不足,剩余可投金额小于50元时，必须一次性投完", 27);
		} else {
			showTipDialog("投资金额超过最大限额，且剩余可投金额小于50元时，必须一次性投完", -4);
		}
	}

	/**
	 * After setText the cursor is placed at the end, so further typing appends.
	 */
	private void moveCursorToEnd(EditText editText) {
		Editable editable = editText.getText();
		Selection.setSelection(editable, editable.length());
	}

	/**
	 * Code 27 is the code this class passes with insufficient-balance tips, and here it opens
	 * recharge. Code 0 hides the keyboard and closes the screen after 120 ms.
	 */
	@Override
	public void goLoginIfConfirmed(int errCode) {
		super.goLoginIfConfirmed(errCode);
		if (errCode == 27) {
			Intent intent = new Intent(BidDetailActivity.this, RechargeActivity.class);
			startActivity(intent);
		} else if (errCode == 0) {
			hideKeyboard(investAmount);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 120L);
		}
	}

	/**
	 * The loading indicator shown here is hidden by both bidRequest callbacks.
	 */
	private void requestBidDetail() {
		Map<String, String> params = ApiParams.getDefaultParams();

		String userId = PrefsManager.getInstance().getUserId();

		params.put("borrow_id", borrowId);
		params.put("user_id", userId);
		bidRequest.sendRequest(ApiParams.buildUrl("port/getBorrowDetail.php"),
				Request.Method.POST, params);
		showLoading();
	}
	/**
	 * The list depends on the current amount, sent as coupontz_money. This is why the list is
	 * re-requested each time the amount settles.
	 */
	private void requestBidCoupons() {
		String amount = investAmount.getText().toString().trim();
		String userId = PrefsManager.getInstance().getUserId();
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("user_id", userId);
		params.put("borrow_id", borrowId);
		params.put("coupontz_money", amount);

		couponRequest.sendRequest(ApiParams.buildUrl("port/get_bid_coupon.php"),
				Request.Method.POST, params);
	}

	/**
	 * Unlike red packets, interest coupons are requested without the amount.
	 */
	private void requestInterestCoupons() {
		String userId = PrefsManager.getInstance().getUserId();
		Map<String, String> params = ApiParams.getDefaultParams();

		params.put("user_id", userId);
		params.put("type", "keyong");
		params.put("borrow_id", borrowId);
		interestCouponRequest.sendRequest(ApiParams.buildUrl("port/get_myinterestcoupon_list.php"),
				Request.Method.POST, params);
	}

	/**
	 * The coupon id is found through couponIdMap using the exact label text. A label containing
	 * "红包" sends couponid, one containing "加息券" sends interest_couponid, and any other text sends
	 * no coupon.
	 */
	private void requestExpectIncome(boolean withCoupon) {

		Map<String, String> params = ApiParams.getDefaultParams();
		String userId = PrefsManager.getInstance().getUserId();
		String amount = investAmount.getText().toString().trim();
		params.put("user_id", userId);
		params.put("borrow_id", borrowId);
		params.put("money", amount);
		String couponName = favorableName.getText().toString();
		if (withCoupon && !"添加优惠券".equals(couponName)) {
			String couponId = couponIdMap.get(couponName);
			if (couponId != null && couponName.contains("红包")) {
				Logger.log("BidDetail 红包请求时 couponId:" + couponId);
				params.put("couponid", couponId);
			} else if (couponName.contains("加息券")) {
				Logger.log("BidDetail 加息券请求时 couponId:" + couponId);
				params.put("interest_couponid", couponId);
			}
		}

		expectIncomeRequest.sendRequest(ApiParams.buildUrl("port/expect_income.php"),
				Request.Method.POST, params);
	}

	/**
	 * Checks in order: an amount is entered; remaining, balance, invested and cap are present; the
	 * amount is within the remainder and the balance; the cap is respected; and a remainder of 50
	 * or less is taken whole. Only then is the password dialog built.
	 */
	private void submitInvest() {

		String investAmountStr = investAmount.getText().toString().trim();
		String availAmount = availableAmount.getText().toString().trim();
		String balanceStr = accountAmount.getText().toString().trim();
		if (!(investAmountStr == null || "".equals(investAmountStr))) {
			if (availAmount == null || "".equals(availAmount) || balanceStr == null
					|| "".equals(balanceStr)) {
				Utils.showToast(BidDetailActivity.this, "剩余金额或账户余额数据有误", Toast.LENGTH_SHORT);
				return;
			}
			if (investedAmount == null || "".equals(investedAmount)
					|| maxInvestAmount == null || "".equals(maxInvestAmount)) {
				Utils.showToast(BidDetailActivity.this, "已投金额或最大可投限额数据有误", Toast.LENGTH_SHORT);
				return;
			}

			try {
				Float investAmountFloat = Float.parseFloat(investAmountStr);
				float remainFloat = Float.parseFloat(availAmount);
				float balanceFloat = Float.parseFloat(balanceStr);
				if (investAmountFloat > remainFloat) { //输入金额大于剩余可投金额
					Utils.showToast(BidDetailActivity.this,
							"输入投资金额大于可投金额,请重新输入", Toast.LENGTH_SHORT);
					return;
				} else if (investAmountFloat > balanceFloat) {
					showTipDialog("账户余额不足购买,请充值！", 27);
					return;
				}
				float investedFloat = Float.parseFloat(investedAmount);//已投金额
				float maxInvestedFloat = Float.parseFloat(maxInvestAmount);//最大投资金额
				// For example, with a cap of 1000, 900 invested and an input of 200, the total of
				// 1100 is over the cap and the input is rejected.
				if (!"0".equals(maxInvestAmount)) {//最大限额，0表示不限制最大投资金额
					if (investedFloat >= maxInvestedFloat) {  //已投已经大于等于最大可投
						Utils.showToast(BidDetailActivity.this,
								"您的已投金额已等于最大限额" + maxInvestedFloat + "元", Toast.LENGTH_SHORT);
						return;
					} else if (investedFloat + investAmountFloat > maxInvestedFloat) {
						Utils.showToast(BidDetailActivity.this,
								"您输入金额加上已投金额大于最大限额" + maxInvestedFloat + "元", Toast.LENGTH_SHORT);
						return;
					}
				}
				// For example, with 30 remaining an input of 20 is rejected; only exactly 30
				// passes.
				if (remainFloat <= 50 && remainFloat != investAmountFloat) {
					Utils.showToast(BidDetailActivity.this,
							"剩余可投金额小于50元时，\n必须一次性投完", Toast.LENGTH_SHORT);
					return;
				}
			} catch (NumberFormatException e) {
				Utils.showToast(BidDetailActivity.this, "剩余金额或账户余额数据有误", Toast.LENGTH_SHORT);
				return;
			}
			// 标id
			Map<String, String> params = ApiParams.getDefaultParams();
			String userId = PrefsManager.getInstance().getUserId();
			params.put("user_id", userId);
			params.put("id", borrowId);
			params.put("money", investAmountStr);
			// The coupon is attached only while the checkbox is checked, and its id comes from the
			// label through couponIdMap.
			if (couponChecked) {
				String favorableNameStr = favorableName.getText().toString();
				String couponId = couponIdMap.get(favorableNameStr);
				Logger.log("BidDetail  couponId:", "" + couponId);
				if (couponId != null && favorableNameStr.contains("红包")) {
					params.put("coupon", couponId);
				} else if (favorableNameStr.contains("加息券")) {
					params.put("interest_coupon", couponId);
				}
			}
			// Stops a second tap from stacking another dialog on top of one already open.
			if (tenderDialog != null && tenderDialog.isShowing()) {
				return;
			}

			dialogBuilder = new AlertDialog.Builder(BidDetailActivity.this);
			final View textEntryView = LayoutInflater.from(BidDetailActivity.this).inflate(R.layout.layout_tender_dialog, null);
			dialogBuilder.setView(textEntryView);
			dialogBuilder.setCancelable(false);

			final EditText traditionalPasswordEditText = (EditText) textEntryView.findViewById(R.id.pwd_trade);
			final EditText passwordEditText = (EditText) textEntryView.findViewById(R.id.date_pwd);
			View dateLinearLayout = textEntryView.findViewById(R.id.date_layout);
			ImageView cancelImageView = (ImageView) textEntryView.findViewById(R.id.cancel);
			TextView sureTextView = (TextView) textEntryView.findViewById(R.id.sure);
			TextView tvWangji = (TextView) textEntryView.findViewById(R.id.tv_wangji);
			tvWangji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(BidDetailActivity.this, ModifyPwdActivity.class);
					intent.putExtra("pwd_modify_type", "2");
					startActivity(intent);
				}
			});
			// The agreed-password row is shown only for is_dxb "1", matching the check in
			// validatePassword.
			if ("1".equals(dxbFlag)) {
				dateLinearLayout.setVisibility(View.VISIBLE);
			}
			dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						dialog.dismiss();
					}
					return false;
				}
			});
			// params is captured here, so the password keys are added to the same map that holds
			// the amount and coupon. The dialog is dismissed and loading is shown; tenderRequest
			// hides the loading indicator.
			sureTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validatePassword(traditionalPasswordEditText, passwordEditText, params)) {
						tenderRequest.sendRequest(ApiParams.buildUrl("port/tender.php"),
								Request.Method.POST, params);
						tenderDialog.dismiss();
						showLoading();
					}
				}
			});
			cancelImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tenderDialog.dismiss();
				}
			});
			// The dismiss listener sets tenderDialog back to null, so each time the dialog shows
			// it is built fresh from this builder.
			if (tenderDialog == null) {
				tenderDialog = dialogBuilder.create();
				tenderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(traditionalPasswordEditText, 0);
					}
				});
				tenderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogBuilder = null;
						tenderDialog = null;
					}
				});
				tenderDialog.show();
			}
		}else {
			Utils.showToast(BidDetailActivity.this, "请输入投资金额", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Result from the coupon picker started with request code 1. For the two coupon types, the
	 * label and a matching couponIdMap key are built together, so the later id lookups succeed.
	 * Lists sent back replace the local ones, with their selected flags.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			String couponName = extras.getString("couponName");
			String couponType = extras.getString("couponType");
			String couponId = extras.getString("couponId");
			if ("jxq_type".equals(couponType)) {
				String showName = couponName + "%加息券";
				favorableName.setText(showName);
				couponIdMap.put(showName, couponId);
				favorableMsg.setVisibility(View.GONE);
				if (extras.getParcelableArrayList("jxq_key") != null) {
					interestCoupons = extras.getParcelableArrayList("jxq_key");
				}
				interestMode = true;
			} else if ("red_type".equals(couponType)) {
				String showName = couponName + "元红包";
				favorableName.setText(showName);
				couponIdMap.put(showName, couponId);
				favorableMsg.setVisibility(View.GONE);
				if (extras.getParcelableArrayList("red_key") != null) {
					redPackets = extras.getParcelableArrayList("red_key");
				}
				interestMode = false;
			} else if ("rj_name".equals(couponType)) {
				favorableName.setText(couponName);
				favorableMsg.setVisibility(View.VISIBLE);
				showCouponUnchecked();
				if (extras.getParcelableArrayList("jxq_key") != null) {
					interestCoupons = extras.getParcelableArrayList("jxq_key");
				}
				if (extras.getParcelableArrayList("red_key") != null) {
					redPackets = extras.getParcelableArrayList("red_key");
				}
			}
			// Every accepted result recomputes income with the new label and lets the response
			// restore the coupon UI.
			applyCouponState(true);
		}
	}

	/**
	 * Resets each coupon's selected flag to 0 in place.
	 */
	private void clearCouponUsage(ArrayList<RedJxqModel> coupons) {
		int couponSize = coupons.size();
		for (int i = 0; i < couponSize; i++) {
			coupons.get(i).setSelected(0);
		}
	}


	/**
	 * Registered on the application context. The receiver unregisters itself after its first
	 * broadcast, so one registration covers one trip to the picker.
	 */
	private void registerRefreshReceiver() {
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("updateDatas");
	    getApplicationContext().registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	private final TextWatcher amountWatcher = new AmountWatcher(this);

	/**
	 * requestNum 24 clears the red packet selections and 8 clears the interest coupon selections.
	 * Any other value only unregisters.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		public RefreshReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int request = intent.getIntExtra("requestNum", 0);
			if (request == 24 && redPackets != null && redPackets.size() != 0) {
				clearCouponUsage(redPackets);
			}

			if (request == 8 && interestCoupons != null && interestCoupons.size() != 0) {
				clearCouponUsage(interestCoupons);
			}
			// A later tap on the coupon name registers a new instance, so only one is active at a
			// time.
			if (refreshReceiver != null) {
				getApplicationContext().unregisterReceiver(refreshReceiver);
				refreshReceiver = null;
			}
		}
	}


}
