/*
 * Watches the investment amount field of BidDetailActivity. Each change resets the expected income
 * to "0.00", empties any loaded red packets and greys out the coupon controls. After each edit it
 * stores the trimmed text in lastText and posts an AmountCheckTask 500 ms later. Only a task whose
 * snapshot still matches lastText goes on, so typing several digits quickly triggers one reload,
 * for the final amount.
 */
package com.solsatec.androidclient.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.Utils;

class AmountWatcher implements TextWatcher {
    final BidDetailActivity activity;
    /**
     * Latest trimmed amount, overwritten on every edit; each delayed task compares its own
     * snapshot against it.
     */
    String lastText;

    AmountWatcher(BidDetailActivity activity) {
        super();
        this.activity = activity;
        lastText = "";
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        Logger.log("BidDetail_beforeTextChanged", text + "----" + count + "-------" + start);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        Logger.log("BidDetail_onTextChanged", text + "----" + count + "------" + start);
        activity.expectInput.setText("0.00");
        // Red packets depend on the amount, so the old list is dropped, and if a coupon was
        // checked its checkbox is turned off. This keeps a stale coupon from staying attached to a
        // new amount.
        if (activity.redPackets != null && activity.redPackets.size() > 0) {
            activity.redPackets.clear();
            if (activity.couponChecked) {
                activity.showCouponUnchecked();
            }
            activity.favorableName.setText("添加优惠券");
            activity.resetFavorableViews();
        }
        String amount = activity.investAmount.getText().toString().trim();
        // Passes true to Utils.toggleClearIcon only when the change starts at index 0 and the
        // field is now empty, as after clearing all the text. Any other edit passes false.
        if (start == 0 && ("".equals(amount) || amount == null)) {
            Utils.toggleClearIcon(activity, true, activity.investAmount);
        } else {
            Utils.toggleClearIcon(activity, false, activity.investAmount);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Logger.log("BidDetail_afterTextChanged", lastText + "");
        lastText = editable.toString().trim();
        // The Handler is created on the thread that delivers text callbacks. A new task is posted
        // per edit, and none are cancelled; stale ones simply fail the lastText check.
        new Handler().postDelayed(new AmountCheckTask(this, editable), 500L);
    }
}
