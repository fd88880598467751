// Stand-in for the BaoFoo payment SDK's pay screen: no payment can be made here, so it always answers unpaid.
package com.baofoo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaofooPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("PAY_RESULT", "0");
        result.putExtra("PAY_MESSAGE", "支付未完成：支付服务不可用");
        setResult(RESULT_OK, result);
        finish();
    }
}
