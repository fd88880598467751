/*
 * Shows one debt-transfer listing and lets the user buy a share of it. initViewState loads the
 * listing through detailRequest, and the reply fills the labels and, through uiHandler, either
 * opens the amount field (status "1") or locks the page as sold. AmountTextWatcher debounces edits
 * to bidCashInput into startCalculation, which greys the result rows and asks priceRequest for the
 * price. The price reply, its error, or any local validation failure ends in delayedReload, which
 * restores the labels and enables the buy button. submitBuy validates again and opens a password
 * dialog whose confirm button sends buyRequest.
 */
package com.solsatec.androidclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class DebtDetailActivity extends BaseActivity {

  /**
   * Read from the "is_ch" extra in initEvents; only the value "1" sends the description tab to
   * DetailIsCheshActivity.
   */
  private String isCh = "";

  private TextView ruleExButton;
  private TextView managerCash;
  private TextView yearApr;
  private String debtId = "";
  private String endMoney;
  private String bidTitle;
  private TextView remainingAmount;

  private TextView borrowPeriod;
  private TextView borrowAmount;
  private TextView payDay;
  private TextView payMethod;
  private TextView bidNo;
  private TextView bidName;
  private TextView qitouAmount;
  View scrollView;
  View linearLayout;

  View descripeTab;
  View recordTab;
  View imgTab;
  private TextView accountSymbol; // 可用余额标识
  private TextView balance;
  private TextView cashInput;

  private TextView accountAmount;
  private TextView expectCash;
  private TextView cashName;
  EditText bidCashInput;
  TextView expectInput;
  private TextView rebateCash;
  private TextView rebateName;
  TextView rebateIncome;

  TextView buyPrice;
  private TextView buyCash;
  private TextView priceName;
  View calculateView; // 计算中提示控件
  private Button buyButton;
  private TextView debtAllButton;
  private TextView debtRechargeButton;

  /**
   * Assigned in initEvents; each bridge pairs one endpoint with its own callback, so each reply
   * type is handled separately.
   */
  private CallbackBridge detailRequest;
  private CallbackBridge buyRequest;

  private AlertDialog.Builder dialogBuilder;
  private Dialog buyDialog;

  private CallbackBridge priceRequest;

  /**
   * Filled from the detail reply; when it equals "1" the buy dialog shows the second password row
   * and checkPasswordsAndBuy requires it.
   */
  private String debtBuyPassStatus;

  /**
   * One listener serves the page's clickable views and dispatches on the view id; debt_all,
   * debt_recharge and buy only get it once uiHandler receives message 1.
   */
  private OnClickListener tabClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.rule_ex:
          Intent intent = new Intent();
          intent.setClass(DebtDetailActivity.this, AboutUsActivity.class);
          intent.putExtra("about_type", "rule_ex");
          startActivity(intent);
          break;
        case R.id.debt_all:
          Utils.scrollToBottom(scrollView, linearLayout);
          // Copies the remaining amount into the input, which fires AmountTextWatcher and so
          // starts a new calculation once the text stays unchanged for 500 ms.
          bidCashInput.setText(remainingAmount.getText().toString().trim());
          Utils.moveCursorToEnd(bidCashInput);
          break;
        case R.id.debt_recharge:
          // Without a network the recharge screen is not opened; the toast is shown and the click
          // ends here.
          boolean isNet = ApiParams.isNetworkAvailable(MyApplication.getInstance()
              .getApplicationContext());
          if (!isNet) {
            Utils.showToast(DebtDetailActivity.this, "网络不给力,请检查网络状态", Toast.LENGTH_SHORT);
            return;
          }
          Intent rechargeIntent = new Intent(DebtDetailActivity.this,
              RechargeActivity.class);
          startActivity(rechargeIntent);
          break;
        case R.id.buy:
          // 提交购买
          submitBuy();
          break;
        case R.id.descripe_tab:// 债权说明
          Intent describeIntent = new Intent();
          // isCh is null when the extra is absent; "1".equals handles that and falls through to
          // the description screen.
          if ("1".equals(isCh)) {
            describeIntent = new Intent(DebtDetailActivity.this,
                DetailIsCheshActivity.class);
            describeIntent.putExtra("debt_id", debtId);
            describeIntent.putExtra("type_way", "bid");
          } else {
            describeIntent = new Intent(DebtDetailActivity.this,
                DetailDescribeActivity.class);
            describeIntent.putExtra("debt_id", debtId);
            describeIntent.putExtra("type_way", "debt");
          }

          startActivity(describeIntent);
          break;
        case R.id.record_tab:// 债权记录
          Intent recordIntent = new Intent(DebtDetailActivity.this,
              BidDebtRecordActivity.class);
          recordIntent.putExtra("debt_id", debtId);
          recordIntent.putExtra("type_record", "debt_record");
          startActivity(recordIntent);
          break;
        case R.id.img_tab:// 图片详情
          Intent imageIntent = new Intent(DebtDetailActivity.this,
              ImageDetailActivity.class);
          imageIntent.putExtra("debt_id", debtId);
          imageIntent.putExtra("type_image", "debt_image");
          startActivity(imageIntent);
          break;
      }

    }
  };


  /**
   * Receives the listing state from the detail callback: what 1 means the debt can be bought, what
   * 0 means it is already transferred.
   */
  private Handler uiHandler = new Handler() {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {

        bidCashInput.setFocusableInTouchMode(true);
        bidCashInput.requestFocus();

        // Treats taps on the right-hand compound drawable as a clear button; it returns false on
        // every path so the EditText still gets the event for its own cursor and focus handling.
        bidCashInput.setOnTouchListener(new OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            Drawable drawable = bidCashInput.getCompoundDrawables()[2];
            // 如果右边没有图片，不再处理
            if (drawable == null) {
              return false;
            }
            // 如果不是抬起事件，不再处理
            if (event.getAction() != MotionEvent.ACTION_UP) {
              return false;

            }
            // A tap hits the icon when x lies right of width minus right padding minus icon width;
            // e.g. width 600, padding 20 and icon 40 make any x above 540 a hit.
            if (event.getX() > bidCashInput.getWidth()
                - bidCashInput.getPaddingRight()
                - drawable.getIntrinsicWidth()) {
              // 计算提示隐藏时才清空输入
              if (calculateView.getVisibility() == View.GONE) {
                bidCashInput.setText("");
              }
            }
            return false;
          }

        });

        debtAllButton.setOnClickListener(tabClickListener);
        debtRechargeButton.setOnClickListener(tabClickListener);
        /**
         * 强制显示或者隐藏键盘
         */
        InputMethodManager inputManager = (InputMethodManager) bidCashInput.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard on the focused amount field right after the listing
        // loads.
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        LinkedHashMap<String, EditText> editTexts = new LinkedHashMap<String, EditText>();
        editTexts.put("请输入承接份额", bidCashInput);
        applyHints(editTexts);
        // setOnClickListener makes the button clickable again, so setClickable(false) must follow
        // it; the button stays unclickable until showBuyState enables it after a calculation.
        buyButton.setOnClickListener(tabClickListener);
        buyButton.setClickable(false);


      } else if (msg.what == 0) {
        // Sold state: the input loses focus and cannot regain it, the balance and result rows turn
        // grey, and the buy button is disabled with the sold label.
        bidCashInput.clearFocus();
        bidCashInput.setFocusable(false);
        balance.setTextColor(0xffcacaca);
        accountSymbol.setTextColor(0xffcacaca);
        accountAmount.setTextColor(0xffcacaca);
        cashInput.setTextColor(0xffcacaca);

        debtAllButton.setTextColor(0xffcacaca);
        debtRechargeButton.setTextColor(0xffcacaca);
        greyOutLabels();
        buyButton.setText("已转让");
        buyButton.setEnabled(false);
        buyButton.setBackgroundColor(0xffcccccc);
      }
    }


  };

  /**
   * Built at field initialisation; it only reads bidCashInput and the result views on text
   * changes, which come after initData has assigned them.
   */
  private TextWatcher amountWatcher = new AmountTextWatcher(this);


  @Override
  public int getLayoutId() {
    return R.layout.activity_debt_new_detail;
  }

  @Override
  public void initData() {
    // Only looks up views; initEvents attaches listeners and callbacks afterwards and relies on
    // every field assigned here.
    scrollView = findViewById(R.id.scroll);
    linearLayout = findViewById(R.id.linear);
    ruleExButton = (TextView) findViewById(R.id.rule_ex);
    managerCash = (TextView) findViewById(R.id.manager_cash);
    yearApr = (TextView) findViewById(R.id.year_april);
    remainingAmount = (TextView) findViewById(R.id.ketou_amount);

    borrowPeriod = (TextView) findViewById(R.id.borrow_period);
    bidName = (TextView) findViewById(R.id.bid_name);
    borrowAmount = (TextView) findViewById(R.id.borrow_amount);
    bidNo = (TextView) findViewById(R.id.bid_no);
    payMethod = (TextView) findViewById(R.id.pay_method);
    payDay = (TextView) findViewById(R.id.pay_day);
    qitouAmount = (TextView) findViewById(R.id.qitou_amount);

    descripeTab = findViewById(R.id.descripe_tab);
    recordTab = findViewById(R.id.record_tab);
    imgTab = findViewById(R.id.img_tab);

    balance = (TextView) findViewById(R.id.balance);
    accountSymbol = (TextView) findViewById(R.id.zhanghu_symbol);
    cashInput = (TextView) findViewById(R.id.cash_input);
    expectCash = (TextView) findViewById(R.id.expect_cash);
    cashName = (TextView) findViewById(R.id.cash_name);
    bidCashInput = (EditText) findViewById(R.id.bid_cash);
    accountAmount = (TextView) findViewById(R.id.zhanghu_amount);
    expectInput = (TextView) findViewById(R.id.expect_input);
    rebateIncome = (TextView) findViewById(R.id.rebate_income);

    buyPrice = (TextView) findViewById(R.id.buy_price);
    buyCash = (TextView) findViewById(R.id.buy_cash);
    priceName = (TextView) findViewById(R.id.price_name);
    rebateCash = (TextView) findViewById(R.id.rebate_cash);
    rebateName = (TextView) findViewById(R.id.rebate_name);
    calculateView = findViewById(R.id.calculate);

    buyButton = (Button) findViewById(R.id.buy);
    debtAllButton = (TextView) findViewById(R.id.debt_all);
    debtRechargeButton = (TextView) findViewById(R.id.debt_recharge);

  }

  @Override
  public void applyHints(LinkedHashMap<String, EditText> editTexts) {
    super.applyHints(editTexts);
  }

  /**
   * 输入稳定后进入计算状态并请求服务器计算
   */
  final void startCalculation() {
    // The page enters its calculating state before calculateExpect runs; each validation failure
    // there and each priceRequest reply or error ends in delayedReload, which undoes these steps.
    greyOutLabels();
    calculateView.setVisibility(View.VISIBLE);
    debtRechargeButton.setVisibility(View.GONE);
    disableBuyButton();
    calculateExpect();
  }


  /**
   * 延迟刷新到用户购买状态
   */
  private void delayedReload(long delay) {
    // A new Handler on the calling thread's looper runs showBuyState after the delay; every caller
    // here passes 400 ms.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        showBuyState();
      }
    }, delay);
  }

  /**
   * 将“预期收入” “回款” “购买价格”等3行的文字颜色变成灰色
   */
  private void greyOutLabels() {
    expectCash.setTextColor(0xffcacaca);
    expectInput.setTextColor(0xffcacaca);
    cashName.setTextColor(0xffcacaca);
    buyCash.setTextColor(0xffcacaca);
    buyPrice.setTextColor(0xffcacaca);
    priceName.setTextColor(0xffcacaca);
    rebateCash.setTextColor(0xffcacaca);
    rebateIncome.setTextColor(0xffcacaca);
    rebateName.setTextColor(0xffcacaca);
  }

  /**
   * 让“购买”按钮变灰色且无法点击
   */
  private void disableBuyButton() {
    // Only background, focus and clickability change; the click listener stays attached, so
    // enableBuyButton needs no re-registration.
    buyButton.setBackgroundColor(0xffcccccc);
    buyButton.setFocusable(false);
    buyButton.setClickable(false);
  }

  /**
   * 让“购买”按钮恢复背景且可以点击
   */
  private void enableBuyButton() {
    buyButton.setBackgroundResource(R.drawable.invest_bid_btn);
    buyButton.setFocusable(true);
    buyButton.requestFocus();
    buyButton.setClickable(true);
  }

  /**
   * 让“预期收入” “回款” “购买价格”等3行的文字回复原色
   */
  private void highlightLabels() {
    expectCash.setTextColor(0xff3a3a3a);
    expectInput.setTextColor(0xfffd4622);
    cashName.setTextColor(0xff3a3a3a);
    buyCash.setTextColor(0xff3a3a3a);
    buyPrice.setTextColor(0xfffd4622);
    priceName.setTextColor(0xff3a3a3a);
    rebateCash.setTextColor(0xff3a3a3a);
    rebateIncome.setTextColor(0xfffd4622);
    rebateName.setTextColor(0xff3a3a3a);
  }

  /**
   *  收到服务器计算结果后刷新“购买”按钮状态
   */
  private void showBuyState() {
    // Reverses startCalculation: hides the calculating view, shows recharge again, restores label
    // colours and lets the buy button be pressed.
    calculateView.setVisibility(View.GONE);
    debtRechargeButton.setVisibility(View.VISIBLE);
    highlightLabels();
    enableBuyButton();
  }

  /**
   * 点击“购买”提交购买
   */
  private void submitBuy() {
    // Repeats the checks of calculateExpect because the input can change within the 500 ms before
    // the next calculation starts; here a parse failure stops the purchase with a toast instead of
    // being ignored.
    String inputValue = bidCashInput.getText().toString().trim();
    if (inputValue == null || "".equals(inputValue)) {
      Utils.showToast(this, "请输入购买金额", Toast.LENGTH_SHORT);
      return;
    }
    String remainValue = remainingAmount.getText().toString().trim();
    if (remainValue == null || "".equals(remainValue)) {
      Utils.showToast(this, "无剩余份额", Toast.LENGTH_SHORT);
      return;
    }
    float input, remain;
    try {
      input = Float.parseFloat(inputValue);
      remain = Float.parseFloat(remainValue);
    } catch (NumberFormatException e) {
      Utils.showToast(this, "请输入正确的购买金额", Toast.LENGTH_SHORT);
      return;
    }
    // Example: input "100" with "80" remaining stops here with a toast naming 80.0, since the
    // float is appended as is.
    if (input > remain) {
      Utils.showToast(this, "输入份额大于剩余份额" + remain + "份", Toast.LENGTH_SHORT);
      return;
    }
    String balanceValue = accountAmount.getText().toString().trim();
    String priceValue = buyPrice.getText().toString().trim();
    // Compares the calculated price, "0" when the field is empty, with the stored balance; if
    // either text cannot be parsed the exception is dropped and the purchase continues without
    // this check.
    try {
      float price = Float.parseFloat(TextUtils.isEmpty(priceValue) ? "0" : priceValue);
      float balance = Float.parseFloat(balanceValue);
      if (price > balance) {
        // Code 18 is the code goLoginIfConfirmed answers by opening RechargeActivity.
        showTipDialog("账户余额不足购买,请充值！", 18);
        return;
      }
    } catch (Exception e) {
    }
    String userId = PrefsManager.getInstance().getUser58SolsatecId();
    // Final because the dialog's confirm listener later adds the password entries to this map and
    // sends it.
    final Map<String, String> params = ApiParams.getDefaultParams();
    params.put("user_id", userId);
    params.put("id", debtId);
    params.put("capital", inputValue);
    // Placed after validation, so each extra tap still re-runs the checks and their toasts before
    // returning here.
    if (buyDialog != null && buyDialog.isShowing()) { // 可以防止点击多次进而点出多次dialog
      return;
    }
    dialogBuilder = new AlertDialog.Builder(this);
    View dialogLayout = LayoutInflater.from(this)
        .inflate(R.layout.layout_tender_dialog, null);
    dialogBuilder.setView(dialogLayout);
    dialogBuilder.setCancelable(false);
    final EditText pwdInput = (EditText) dialogLayout
        .findViewById(R.id.pwd_trade);
    final EditText datePwdInput = (EditText) dialogLayout
        .findViewById(R.id.date_pwd);
    View dateLayout = dialogLayout.findViewById(R.id.date_layout);
    ImageView cancelButton = (ImageView) dialogLayout.findViewById(R.id.cancel);
    TextView sureButton = (TextView) dialogLayout.findViewById(R.id.sure);
    TextView wangjiTab = (TextView) dialogLayout.findViewById(R.id.tv_wangji);
    wangjiTab.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(DebtDetailActivity.this, ModifyPwdActivity.class);
        intent.putExtra("pwd_modify_type", "2");
        startActivity(intent);
      }
    });
    // Only for status "1" is the second password row shown; otherwise its visibility is left as
    // the layout sets it.
    if ("1".equals(debtBuyPassStatus)) {
      dateLayout.setVisibility(View.VISIBLE);
      datePwdInput.setHint("请输入承接密码");
    }
    dialogBuilder.setOnKeyListener(new OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {

        // Back with repeat count 0 dismisses the dialog, which also clears buyDialog through the
        // dismiss listener; returning false leaves the key for further handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {

          dlg.dismiss();
        }
        return false;
      }
    });
    sureButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // The dialog closes only when a request was sent; with a missing password the toast
        // appears and the dialog stays open for another try.
        boolean checkPasswords = checkPasswordsAndBuy(pwdInput, datePwdInput, params);
        if (checkPasswords) {
          buyDialog.dismiss();
        }
      }
    });
    cancelButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        buyDialog.dismiss();
      }
    });

    // A dialog is created and shown only when none exists; the dismiss listener nulls both fields
    // so the next submitBuy starts fresh.
    if (buyDialog == null) {
      buyDialog = dialogBuilder.create();

      buyDialog.setOnShowListener(new OnShowListener() {

        @Override
        public void onShow(DialogInterface dialog) {
          // Opens the keyboard on the trade password field as soon as the dialog appears.
          InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          inputManager.showSoftInput(pwdInput, 0);
        }
      });
      buyDialog.setOnDismissListener(new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          dialogBuilder = null;
          buyDialog = null;
        }
      });
      buyDialog.show();
    }
  }

  private boolean checkPasswordsAndBuy(EditText pwdEdit, EditText datePwdEdit, Map<String, String> params) {
    // Returns true only when buyRequest was sent. The trade password is always required, and the
    // second password too when debtBuyPassStatus is "1"; each is URL-encoded into params before
    // sending.
    boolean isSuccess = false;
    String tradePwd = pwdEdit.getText().toString().trim();
    if (TextUtils.isEmpty(tradePwd)) {
      Utils.showToast(this, "请输入交易密码", Toast.LENGTH_SHORT);
    } else {
      params.put("paypassword", Utils.urlEncode(tradePwd));
      if ("1".equals(debtBuyPassStatus)) {
        String datePwd = datePwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(datePwd)) {
          Utils.showToast(this, "请输入承接密码", Toast.LENGTH_SHORT);
        } else {
          params.put("debtbuypass", Utils.urlEncode(datePwd));
          buyRequest.sendRequest(ApiParams.buildUrl("port/buy_debt.php"), Request.Method.POST,
              params);
          showLoading();
          isSuccess = true;
        }
      }else {
        buyRequest.sendRequest(ApiParams.buildUrl("port/buy_debt.php"), Request.Method.POST,
            params);
        showLoading();
        isSuccess = true;
      }
    }
    return isSuccess;
  }

  @Override
  public void initEvents() {
    // getStringExtra gives null for an absent extra, so debtId can become null and is then passed
    // as is into requests and child screens.
    debtId = getIntent().getStringExtra("debt_id");
    isCh = getIntent().getStringExtra("is_ch");
    // Balance text comes from preferences with "0.00" as default; submitBuy parses this text for
    // its balance check.
    accountAmount.setText(PrefsManager.getInstance().getString(
        "user_58_amount", "0.00"));
    ruleExButton.setOnClickListener(tabClickListener);

    descripeTab.setOnClickListener(tabClickListener);
    recordTab.setOnClickListener(tabClickListener);
    imgTab.setOnClickListener(tabClickListener);
    // The detail reply sets remainingAmount, not the input, so the watcher fires only on user
    // edits, the clear icon or the debt_all button.
    bidCashInput.addTextChangedListener(amountWatcher);
    
    // Hides the loading indicator shown by initViewState, fills the listing labels and picks the
    // page state from data.status.
    detailRequest = new CallbackBridge(this, new ResponseCallback() {

      @Override
      public void onStringLoaded(String result) {

      }

      @Override
      public void onJsonLoaded(JSONObject json) {
        hideLoading();
        ApiResponse response = new ApiResponse(json);
        if (response.isSuccess()) {
          JSONObject data = json.optJSONObject("data");
          if (data != null) {
            bidTitle = data.optString("name");
            Utils.setTrimmedText(bidTitle, bidName, 16);
            borrowAmount.setText(data.optString("tomoney")); // 标的金额
            yearApr.setText(data.optString("apr")); // 年利率
            borrowPeriod.setText(data.optString("rest_time")); // 借款期限
            // Maps the repayment style code to a label; any code other than 0, 1, 2, 3 or 5,
            // including an empty one, shows "-".
            String style = data.optString("style");
            if ("0".equals(style)) { // 还款方式
              payMethod.setText("等额本息");
            } else if ("3".equals(style)) {
              payMethod.setText("到期还本按月付息");
            } else if ("5".equals(style)) {
              payMethod.setText("到期还本按季付息");
            } else if ("2".equals(style)) {
              payMethod.setText("到期全额还款");
            } else if ("1".equals(style)) {
              payMethod.setText("额满即还");
            } else {
              payMethod.setText("-");
            }

            bidNo.setText(data.optString("id"));
            String cash = data.optString("interest_managerate");
            managerCash.setText(TextUtils.isEmpty(cash)?"-":cash);
            // Kept for the buy dialog and checkPasswordsAndBuy.
            debtBuyPassStatus = data.optString("debtbuypassstatus");
            endMoney = data.optString("end_money");
            remainingAmount.setText(endMoney);
            payDay.setText(Utils.formatDate(data.optString("end_date")));
            // Only status "1" opens the page for buying, through message 1; any other value,
            // including a missing one, locks it through message 0.
            if ("1".equals(data.optString("status"))) {
              buyButton.setText("确定承接");
              Message msg = Message.obtain();
              msg.what = 1;
              uiHandler.sendMessage(msg);

            } else {
              Message msg = Message.obtain();
              msg.what = 0;
              uiHandler.sendMessage(msg);
            }

          }
        } else {
          showTipDialog(response.getMessage(), response.getCode());
        }
      }

      @Override
      public void onError(String error) {
        hideLoading();
        showToast(error);
      }
    });

    // No loading indicator here; calculateView plays that role and showBuyState hides it.
    priceRequest = new CallbackBridge(this, new ResponseCallback() {

      @Override
      public void onStringLoaded(String result) {

      }

      @Override
      public void onJsonLoaded(JSONObject json) {
        ApiResponse response = new ApiResponse(json);
        if (response.isSuccess()) {
          // Fills the three result rows that onTextChanged reset to "0.00".
          expectInput.setText(json.optString("collection")); // 预期收入
          buyPrice.setText(json.optString("trade_price")); // 购买价格
          rebateIncome.setText(json.optString("discount_interest"));
        } else {
          showTipDialog(response.getMessage(), response.getCode());
        }
        // 延迟0.4秒执行
        delayedReload(400);
      }

      @Override
      public void onError(String error) {
        // On error the calculating state still ends after 400 ms, and the result rows keep the
        // "0.00" that onTextChanged set.
        delayedReload(400);
        showToast(error);
      }

    });

    // On success broadcasts the action "updateDebt" with updateDebtData 1; the server's message is
    // shown in a tip dialog whether or not the purchase succeeded.
    buyRequest = new CallbackBridge(this, new ResponseCallback() {

      @Override
      public void onStringLoaded(String result) {

      }

      @Override
      public void onJsonLoaded(JSONObject json) {
        hideLoading();
        ApiResponse response = new ApiResponse(json);
        if (response.isSuccess()) {
          Intent intent = new Intent();
          intent.setAction("updateDebt");
          intent.putExtra("updateDebtData", 1);
          sendBroadcast(intent);
        }
        showTipDialog(response.getMessage(), response.getCode());
      }

      @Override
      public void onError(String error) {
        hideLoading();
        showToast(error);
      }
    });
  }

  @Override
  public void initViewState() {
    // Needs initEvents to have run, since debtId and detailRequest are assigned there; both detail
    // callback branches hide the loading indicator again.
    Map<String, String> params = ApiParams.getDefaultParams();
    params.put("id", debtId);
    detailRequest.sendRequest(ApiParams.buildUrl("port/getDebtDetail.php"), Request.Method.POST, params);
    showLoading();
  }

  @Override
  public void goLoginIfConfirmed(int code) {
    super.goLoginIfConfirmed(code);
    // Code 0 hides the keyboard first, and finish() is posted 120 ms after that call.
    if (code == 0) {
      hideKeyboard(bidCashInput);
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          DebtDetailActivity.this.finish();
        }
        
      }, 120);
    }else if (code == 18) {
      // Code 18 matches the code submitBuy gives showTipDialog for an insufficient balance.
      Intent rechargeIntent = new Intent(this, RechargeActivity.class);
      startActivity(rechargeIntent);
    }
  }
  
  private void calculateExpect() {
    // Each early return still calls delayedReload(400) so the page leaves the calculating state
    // set by startCalculation.
    String inputValue = bidCashInput.getText().toString().trim();
    if (inputValue == null || "".equals(inputValue)) {
      Utils.showToast(this, "请输入购买金额", Toast.LENGTH_SHORT);
      delayedReload(400);
      return;
    }
    String remainValue = remainingAmount.getText().toString().trim();
    if (remainValue == null || "".equals(remainValue)) {
      Utils.showToast(this, "无剩余份额", Toast.LENGTH_SHORT);
      delayedReload(400);
      return;
    }
    // The 0 defaults decide unparsable cases: if the input fails, both stay 0, the comparison
    // passes and the raw text is still sent; if only the remaining amount fails, any positive
    // input exceeds 0 and is rejected.
    float input = 0, remain = 0;
    try {
      input = Float.parseFloat(inputValue);
      remain = Float.parseFloat(remainValue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (input > remain) {
      Utils.showToast(this, "输入份额大于剩余份额" + remain + "份", Toast.LENGTH_SHORT);
      delayedReload(400);
      return;
    }
    String userId = PrefsManager.getInstance().getUser58SolsatecId();
    Map<String, String> params = ApiParams.getDefaultParams();
    params.put("user_id", userId);
    params.put("id", debtId);
    // capital is the trimmed input text as typed, not the parsed float.
    params.put("capital", inputValue);
    priceRequest.sendRequest(
        ApiParams.buildUrl("port/get_debt_access_price.php"),
        Request.Method.POST, params);
  }



}
