/*
 * Runs 500 ms after an amount edit. If its captured trimmed amount is non-empty and still equals
 * the watcher's latest text, it scrolls the page down and starts the coupon and expected-income
 * reload on the activity.
 */
package com.solsatec.androidclient.activity;

import android.text.Editable;

import com.solsatec.androidclient.util.Utils;

class AmountCheckTask implements Runnable {
    final AmountWatcher watcher;
    final Editable editable;
    String text;

    AmountCheckTask(AmountWatcher watcher, Editable editable) {
        super();
        this.watcher = watcher;
        this.editable = editable;
        // The amount is read here, at construction, so run() compares the text as it was when the
        // edit happened with whatever the watcher holds after the delay.
        text = editable.toString().trim();
    }

    @Override
    public void run() {
        if (text != null && !"".equals(text) && text.equals(watcher.lastText)) {
            Utils.scrollToBottom(watcher.activity.scrollView, watcher.activity.contentLayout);
            watcher.activity.applyCouponState(false);
        }
    }
}
