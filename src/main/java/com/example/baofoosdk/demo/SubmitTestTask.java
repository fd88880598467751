/*
 * Splits the launch in two: doInBackground reads the stored bank id from RechargeActivity's
 * preferences away from the main thread, and onPostExecute, which runs on the main thread, starts
 * the payment activity with it.
 */
package com.example.baofoosdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.baofoo.sdk.BaofooPayActivity;
import com.solsatec.androidclient.activity.RechargeActivity;

/**
 * 提交支付：带上所选银行打开宝付支付页，结果以请求码100返回
 */
public class SubmitTestTask extends AsyncTask<Integer, Void, String> {
    private final Activity activity;

    public SubmitTestTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Integer... params) {
        return RechargeActivity.getBankId(activity);
    }

    @Override
    protected void onPostExecute(String bankId) {
        Intent intent = new Intent(activity, BaofooPayActivity.class);
        // The extra is null when no bank was ever picked.
        intent.putExtra("bank_id", bankId);
        activity.startActivityForResult(intent, 100);
    }
}
