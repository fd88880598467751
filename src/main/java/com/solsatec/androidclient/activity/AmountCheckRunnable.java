package com.solsatec.androidclient.activity;

import android.text.Editable;

import com.solsatec.androidclient.util.Utils;

/**
 * Typing "1", "10", "100" within 500 ms posts three runs. Only the last still matches lastText, so
 * only it calls startCalculation.
 */
class AmountCheckRunnable implements Runnable {

  final AmountTextWatcher watcher;
  final Editable editable;
  String text;

  AmountCheckRunnable(AmountTextWatcher watcher, Editable editable) {
    this.watcher = watcher;
    this.editable = editable;
    // Snapshot taken when the run is posted, not when it runs.
    this.text = editable.toString().trim();
  }

  @Override
  public void run() {
    if (text != null && !"".equals(text) && text.equals(watcher.lastText)) {
      Utils.scrollToBottom(watcher.activity.scrollView,
          watcher.activity.linearLayout);
      watcher.activity.startCalculation();
    }  
  }

}
