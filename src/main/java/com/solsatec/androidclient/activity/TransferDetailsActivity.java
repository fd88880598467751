/*
 * Lets the user set an amount and a discount for a transfer, fetches the resulting figures from
 * the server, and then submits the transfer after a password dialog. Any edit to either input
 * clears the four figures. Once the text has been still for 600 ms, both inputs are validated and
 * a price request is posted. The invest button sits disabled under an overlay from that request
 * until its response, or a validation failure on empty or unparsable input, re-enables it 400 ms
 * later. Pressing the button validates again and opens a confirmation dialog, whose confirm button
 * sends the transfer with the trade password and, when the switch is on, a second password.
 */
package com.solsatec.androidclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.SwitchView;

import java.util.Map;

import org.json.JSONObject;

public class TransferDetailsActivity extends BaseActivity {

    /**
     * debtPwdView is the row hidden when is_pwd is "0"; calculateView is the overlay shown while a
     * price request is pending.
     */
    private View debtPwdView, calculateView;
    private SwitchView switchView;
    private TextView transferName, limitCash, investButton;
    /**
     * These four show the server's figures; each is reset to "0.00" on any input edit and filled
     * in by the price response.
     */
    TextView expectGet, transferPrice, rebateGet, charge;
    private EditText cashInput, discountInput;

    /**
     * capital is the transferable limit from the Intent; it is also shown in limitCash, whose text
     * validateCash reads as the upper bound.
     */
    private String capital, borrowName;
    /**
     * Raw strings from the last successful price response; they are only stored here and shown
     * through formatAmount.
     */
    private String interest, price, lose, fee;

    private CallbackBridge priceRequest, transferRequest;

    /**
     * The dismiss listener sets both to null, so a non-null confirmDialog means a confirmation
     * dialog exists and has not been dismissed.
     */
    private AlertDialog.Builder confirmDialogBuilder;
    private Dialog confirmDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_new_details;
    }

    @Override
    public void initData() {
        debtPwdView = findViewById(R.id.debt_pwd);
        switchView = (SwitchView) findViewById(R.id.debt_switch);
        calculateView = findViewById(R.id.calculate_text);
        // 0x77ffffff is partly transparent white, so the figures stay visible under the overlay.
        calculateView.setBackgroundColor(0x77ffffff);
        transferName = (TextView) findViewById(R.id.transfer_name);
        limitCash = (TextView) findViewById(R.id.limit_cash);
        expectGet = (TextView) findViewById(R.id.expect_get);
        transferPrice = (TextView) findViewById(R.id.transfer_price);
        rebateGet = (TextView) findViewById(R.id.rebate_get);
        charge = (TextView) findViewById(R.id.charge);
        investButton = (TextView) findViewById(R.id.invest_yes);
        cashInput = (EditText) findViewById(R.id.transfer_cash);
        discountInput = (EditText) findViewById(R.id.t_discount);

    }

    /**
     * Shows the overlay and greys out the invest button so it takes no clicks or focus; called at
     * the start of every price request.
     */
    private void disableInvest() {
        calculateView.setVisibility(View.VISIBLE);
        investButton.setBackgroundColor(0xffcccccc);
        investButton.setFocusable(false);
        investButton.setClickable(false);
    }

    /**
     * Reverses disableInvest: hides the overlay and makes the invest button usable again.
     */
    private void enableInvest() {
        calculateView.setVisibility(View.GONE);
        investButton.setFocusable(true);
        investButton.requestFocus();
        investButton.setClickable(true);
        investButton.setBackgroundResource(R.drawable.invest_bid_btn);
    }

    /**
     * The Handler posts to the current thread's looper. enableInvest is reached only through here,
     * from the price callbacks and from the validators' empty or unparsable input paths.
     */
    private void scheduleEnableInvest() {
        new Handler().postDelayed(() -> enableInvest(), 400);
    }

    @Override
    public void initEvents() {
        // is_pwd, t_capital and t_borrow_name come from the starting Intent; a missing extra gives
        // null.
        String isPwd = getIntent().getStringExtra("is_pwd");
        capital = getIntent().getStringExtra("t_capital");
        borrowName = getIntent().getStringExtra("t_borrow_name");

        Utils.setTrimmedText(borrowName, transferName, 13);
        limitCash.setText(capital);

        switchView.setOnStateChangedListener(stateListener);
        // One watcher instance serves both inputs, so they share its last-text state.
        cashInput.addTextChangedListener(textWatcher);
        discountInput.addTextChangedListener(textWatcher);
        // Returning false lets the EditText still handle the touch normally, taking focus and
        // placing the cursor once focus in touch mode is enabled.
        discountInput.setOnTouchListener((view, event) -> {
            discountInput.setFocusableInTouchMode(true);
            return false;
        });

        // Only the exact string "0" hides the second-password row; null or any other value keeps
        // it visible.
        if ("0".equals(isPwd)) {
            debtPwdView.setVisibility(View.GONE);
            Logger.log("TransferDetails:", isPwd);
        }

        investButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are checked again because they may have changed since the last price
                // request. The isShowing check keeps a second tap from stacking another dialog.
                if (validateDiscount() && validateCash() &&
                        (confirmDialog == null || !confirmDialog.isShowing())) {

                    confirmDialogBuilder = new AlertDialog.Builder(TransferDetailsActivity.this);
                    View layout = LayoutInflater.from(TransferDetailsActivity.this).inflate(R.layout.layout_transfer_dialog, null);
                    confirmDialogBuilder.setView(layout);
                    confirmDialogBuilder.setCancelable(false);

                    EditText tradePwdInput = (EditText) layout.findViewById(R.id.pwd_trade);
                    EditText datePwdInput = (EditText) layout.findViewById(R.id.date_pwd);
                    EditText dateAgainInput = (EditText) layout.findViewById(R.id.date_again);
                    View dateLayout = layout.findViewById(R.id.date_layout);
                    View dateSure = layout.findViewById(R.id.date_sure);
                    ImageView cancelView = (ImageView) layout.findViewById(R.id.cancel);
                    TextView sureView = (TextView) layout.findViewById(R.id.sure);
                    TextView msgView = (TextView) layout.findViewById(R.id.msg);

                    // With the switch on, the dialog also asks for a second password typed twice,
                    // and the submission then sends that password.
                    if (switchView.isOpened()) {
                        msgView.setText("输入交易与承接密码");
                        dateLayout.setVisibility(View.VISIBLE);
                        dateSure.setVisibility(View.VISIBLE);
                    }

                    confirmDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Because the dialog is not cancelable, this listener is what lets the
                            // back key close it. Repeat events from a held key are ignored.
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                dialog.dismiss();
                            }
                            return false;
                        }
                    });

                    sureView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With the switch off, only the trade password must be non-empty;
                            // dateAgainInput is passed, but submitTransfer reads it only when the
                            // switch is on.
                            if (!switchView.isOpened()) {
                                if (!checkNotEmpty(tradePwdInput))
                                    return;
                                submitTransfer(tradePwdInput, dateAgainInput);
                            } else {
                                // Any failed check returns before the dismiss, so the dialog stays
                                // open for correction; a mismatch also clears both second-password
                                // fields.
                                if (!checkNotEmpty(tradePwdInput) || !checkPasswordsMatch(datePwdInput, dateAgainInput))
                                    return;
                                submitTransfer(tradePwdInput, dateAgainInput);
                            }
                            // Dismissing fires the listener below, which clears confirmDialog and the
                            // builder.
                            confirmDialog.dismiss();
                        }
                    });

                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    });

                    if (confirmDialog == null) {
                        confirmDialog = confirmDialogBuilder.create();

                        // Raises the soft keyboard for the trade password field as soon as the
                        // dialog appears.
                        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(tradePwdInput, 0);
                            }
                        });
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                confirmDialogBuilder = null;
                                confirmDialog = null;
                            }
                        });
                        confirmDialog.show();
                    }

                }
            }
        });
    }

    /**
     * Both callbacks are empty; the switch state is read through switchView.isOpened() when the
     * dialog is built and when it is submitted.
     */
    private SwitchView.OnStateChangedListener stateListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(View v) {

        }

        @Override
        public void toggleToOff(View v) {
        }
    };

    @Override
    public void initViewState() {

        // Every response, successful or not, and every error re-enable the invest button after 400
        // ms. A failed result shows the server's message and code instead of updating the figures.
        priceRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {
            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                ApiResponse result = new ApiResponse(response);
                if (result.isSuccess()) {
                    interest = response.optString("interest");
                    price = response.optString("price");
                    lose = response.optString("lose");
                    // optString returns "" for a missing key, which formatAmount turns into
                    // "0.00".
                    fee = response.optString("fee");

                    expectGet.setText(formatAmount(interest));
                    transferPrice.setText(formatAmount(price));
                    rebateGet.setText(formatAmount(lose));
                    charge.setText(formatAmount(fee));
                } else {
                    showTipDialog(result.getMessage(), result.getCode());
                }
                scheduleEnableInvest();
            }

            @Override
            public void onError(String error) {
                scheduleEnableInvest();
                showToast(error);
            }
        });

        transferRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {
            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                ApiResponse result = new ApiResponse(response);
                // On success a broadcast with action "update" and int extra 1 is sent. The
                // server's message and code are shown whether or not it succeeded.
                if (result.isSuccess()) {
                    Intent mIntent = new Intent();
                    mIntent.setAction("update");
                    mIntent.putExtra("int", 1);
                    sendBroadcast(mIntent);
                }
                showTipDialog(result.getMessage(), result.getCode());
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });
    }

    @Override
    public void goLoginIfConfirmed(int code) {
        super.goLoginIfConfirmed(code);
        // For code 0 the keyboards are hidden first. finish() is delayed 120 ms so the hide can
        // run before the window closes.
        if (code == 0) {
            hideKeyboard(cashInput);
            hideKeyboard(discountInput);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransferDetailsActivity.this.finish();
                }
            }, 120);
        }
    }

    /**
     * Null or empty becomes "0.00"; any other text, even non-numeric text, is shown unchanged.
     */
    private String formatAmount(String amount) {
        return amount == null || "".equals(amount) ? "0.00" : amount;
    }

    /**
     * Accepts discounts from 97 to 100 inclusive. Empty or non-numeric input shows a toast and
     * schedules re-enabling. Out-of-range input is clamped in the field and returns false, so 95
     * becomes "97" and 101 becomes "100".
     */
    private boolean validateDiscount() {
        String discount = discountInput.getText().toString().trim();
        if (discount == null || "".equals(discount)) {
            Utils.showToast(this, "请输入转让折扣！", Toast.LENGTH_SHORT);
            scheduleEnableInvest();
            return false;
        }
        float discountFloat;
        try {
            discountFloat = Float.parseFloat(discount);
        } catch (NumberFormatException e) {
            Utils.showToast(this, "请输入转让折扣！", Toast.LENGTH_SHORT);
            scheduleEnableInvest();
            return false;
        }
        // Setting the text fires the shared text watcher, which clears the figures and, after 600
        // ms without change, requests a price with the clamped value.
        if (discountFloat < 97) {
            discountInput.setText("97");
            moveCursorToEnd(discountInput);
            Utils.showToast(this, "转让折扣不能小于97%", Toast.LENGTH_SHORT);
            return false;
        } else if (discountFloat > 100) {
            discountInput.setText("100");
            moveCursorToEnd(discountInput);
            Utils.showToast(this, "转让折扣不能超过100%", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Accepts an amount from 50 up to the limit shown in limitCash, both parsed as floats. With
     * limit "1000", "30" becomes "50" and "1200" becomes "1000" in the field, each returning false
     * with a toast; "500" passes.
     */
    private boolean validateCash() {
        String cash = cashInput.getText().toString().trim();
        String limit = limitCash.getText().toString().trim();
        if (cash == null || "".equals(cash)) {
            showTipDialog("请输入转让金额!", -4);
            scheduleEnableInvest();
            return false;
        }
        if (limit == null || "".equals(limit)) {
            showTipDialog("无可转金额", -4);
            scheduleEnableInvest();
            return false;
        }
        float limitFloat, cashFloat;
        try {
            limitFloat = Float.parseFloat(limit);
            cashFloat = Float.parseFloat(cash);
        } catch (NumberFormatException e) {
            showTipDialog("请输入转让金额!", -4);
            scheduleEnableInvest();
            return false;
        }
        if (cashFloat < 50) {
            cashInput.setText("50");
            moveCursorToEnd(cashInput);
            Utils.showToast(this, "请输入可转本金确定范围内金额！\n(输入金额要求大于等于50)", Toast.LENGTH_LONG);
            return false;
        } else if (cashFloat > limitFloat) {
            // The field gets the limit text exactly as it is displayed.
            cashInput.setText("" + limit);
            moveCursorToEnd(cashInput);
            Utils.showToast(this, "请输入可转本金确定范围内金额！\n(输入金额要求小于等于可转本金)", Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * Puts the cursor after the last character so further typing appends to the clamped value.
     */
    private void moveCursorToEnd(EditText editText) {
        Editable edit = editText.getText();
        Selection.setSelection(edit, edit.length());
    }

    /**
     * Both fields must be non-empty after trimming and equal; on a mismatch both are cleared so
     * the user types the pair again.
     */
    private boolean checkPasswordsMatch(EditText pwd1, EditText pwd2) {
        String password = pwd1.getText().toString().trim();
        String password2 = pwd2.getText().toString().trim();

        if (password == null || password2 == null || "".equals(password) || "".equals(password2)) {
            showTipDialog("请输入正确格式的承接密码！", -4);
            return false;
        }

        if (!password.equals(password2)) {
            showTipDialog("设置承接密码不一致,\n请重新设置承接密码！", -4);
            pwd1.setText("");
            pwd2.setText("");
            return false;
        }

        return true;
    }

    /**
     * Whitespace-only input counts as empty because of the trim.
     */
    private boolean checkNotEmpty(EditText editText) {
        String text = editText.getText().toString().trim();
        if (text == null || "".equals(text)) {
            showTipDialog("请输入交易密码！", -4);
            return false;
        }
        return true;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        // Trimmed text of whichever of the two inputs changed last.
        private String lastText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit, even one that ends unchanged after trimming, clears the shown figures
            // until a new price arrives.
            transferPrice.setText("0.00");
            expectGet.setText("0.00");
            rebateGet.setText("0.00");
            charge.setText("0.00");
        }

        @Override
        public void afterTextChanged(final Editable s) {

            lastText = s.toString().trim();

            // Request the price only when the text has stayed the same for 600 ms
            new Handler().postDelayed(new Runnable() {
                // Captured when the runnable is posted, so each edit's runnable compares its own
                // snapshot with the latest text. Typing "1", "10", "100" within 600 ms posts three
                // runnables; the first two see lastText "100" and skip, and only the third
                // requests a price.
                private String trimmedText = s.toString().trim();

                @Override
                public void run() {
                    if (trimmedText != null && !"".equals(trimmedText) && trimmedText.equals(lastText))
                        requestTransferPrice();
                }
            }, 600);

        }

    };

    /**
     * Disables the button before validating, then posts the parameters to the price endpoint,
     * whose reply priceRequest handles.
     */
    final void requestTransferPrice() {
        disableInvest();
        if (!validateDiscount() || !validateCash())
            return;
        // user_id comes from stored preferences and tender_id from the t_bidId extra.
        String userId = PrefsManager.getInstance().getUserId();
        String bidId = getIntent().getStringExtra("t_bidId");
        String money = cashInput.getText().toString();
        String discount = discountInput.getText().toString().trim();

        Map<String, String> params = ApiParams.getDefaultParams();

        Logger.log("TransferDetailsTTTTTT", money + "");
        params.put("user_id", userId);
        params.put("tender_id", bidId);
        params.put("money", money);
        params.put("discount", discount);

        priceRequest.sendRequest(ApiParams.buildUrl("port/get_debt_transfer_price.php"),
                Request.Method.POST, params);
    }

    /**
     * pwd1 is the trade password field and pwd2 the second-password confirmation field. Passwords
     * are URL-encoded, and the amount is sent as capital.
     */
    private void submitTransfer(EditText pwd1, EditText pwd2) {
        String userId = PrefsManager.getInstance().getUserId();
        String bidId = getIntent().getStringExtra("t_bidId");
        String money = cashInput.getText().toString().trim();
        String discount = discountInput.getText().toString().trim();
        String password = pwd1.getText().toString().trim();

        Map<String, String> params = ApiParams.getDefaultParams();

        params.put("user_id", userId);
        params.put("tender_id", bidId);
        params.put("paypassword", Utils.urlEncode(password));
        params.put("capital", money);
        params.put("discount", discount);

        // debtbuypassstatus "0" sends no second password. "1" adds it from the confirmation field,
        // which checkPasswordsMatch has already found equal to the first entry.
        if (!switchView.isOpened()) {
            params.put("debtbuypassstatus", "0");
        } else {
            String debtPwd = pwd2.getText().toString().trim();
            params.put("debtbuypassstatus", "1");
            params.put("debtbuypass", Utils.urlEncode(debtPwd));
        }

        // The reply goes to transferRequest's callback.
        transferRequest.sendRequest(ApiParams.buildUrl("port/Debt.php"),
                Request.Method.POST, params);
    }

}
