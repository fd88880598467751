/*
 * Watches the amount field of DebtDetailActivity. Each edit resets the three result fields to
 * "0.00" and toggles the clear icon, then records the trimmed text in lastText. It also posts an
 * AmountCheckRunnable 500 ms later, which starts a calculation only if the text is still the same
 * by then.
 */
package com.solsatec.androidclient.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.solsatec.androidclient.util.Utils;

class AmountTextWatcher implements TextWatcher {

  final DebtDetailActivity activity;
  String lastText;

  AmountTextWatcher(DebtDetailActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
  }
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before,
      int count) {
    activity.expectInput.setText("0.00");
    activity.buyPrice.setText("0.00");
    activity.rebateIncome.setText("0.00");
    String inputValue = activity.bidCashInput.getText().toString().trim();
    if (start == 0 && ("".equals(inputValue) || inputValue == null)) {
      Utils.toggleClearIcon(activity, true, activity.bidCashInput);

    } else {
      Utils.toggleClearIcon(activity, false, activity.bidCashInput);
    }
  }
  
  @Override
  public void afterTextChanged(Editable s) {
    // lastText must be set before posting, so that every earlier pending runnable compares against
    // the newest text and does nothing.
    lastText = s.toString().trim();
    // 延迟0.5秒执行
    new Handler().postDelayed(new AmountCheckRunnable(this, s), 500);
  }

}
