/*
 * Runs a repayment calculator screen: the user fills three inputs and picks a repayment method,
 * and the OK row POSTs these to "port/calculator.php", then writes the returned "sum_interest"
 * into incomeText. The spinner listener stores the selected label, the OK handler maps that label
 * to the type code, and the CallbackBridge created at the end of initEvents delivers the result.
 * Nothing is sent until the OK row is tapped.
 */
package com.solsatec.androidclient.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

    private ImageView closeButton;
    private EditText rateInput;
    private EditText termInput;
    private EditText accountInput;

    private TextView okButton;
    private TextView incomeText;
    private LinearLayout okLayout;

    private Spinner repayTypeSpinner;
    private CallbackBridge request;
    String modeName = "guan";

    /**
     * selectedRepayType holds the label text chosen in the spinner, and repayTypeCode holds the
     * code sent as "type"; both start as "0".
     */
    String selectedRepayType = "0";
    String repayTypeCode = "0";

    @Override
    public int getLayoutId() {
        return R.layout.more_popup_dialog;
    }

    @Override
    public void initData() {
        closeButton = (ImageView) findViewById(R.id.iv_cha);
        rateInput = (EditText) findViewById(R.id.ed_nianhua);
        termInput = (EditText) findViewById(R.id.ed_qixian);
        accountInput = (EditText) findViewById(R.id.ed_tou);
        okButton = (TextView) findViewById(R.id.tv_ok);
        incomeText = (TextView) findViewById(R.id.tv_shouyi);
        okLayout = (LinearLayout) findViewById(R.id.ll_ok);

        repayTypeSpinner = (Spinner) findViewById(R.id.sp_huan);


    }

    @Override
    public void initEvents() {
        repayTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes R.array.languages, so that array must list the same
                // entries in the same order as the spinner.
                String[] datas = getResources().getStringArray(R.array.languages);
                selectedRepayType = datas[position];

                Logger.debug("huank", selectedRepayType);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });


        okLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Only two labels are mapped, to "3" and "0"; any other label keeps whatever code
                // was set before, which starts as "0".
                if ("到期还本按月付息".equals(selectedRepayType)) {
                    repayTypeCode = "3";
                } else if ("等额本息按月付款".equals(selectedRepayType)) {
                    repayTypeCode = "0";
                }
                Logger.debug("account", accountInput.getText().toString());
                Logger.debug("account", rateInput.getText().toString());
                Logger.debug("account", repayTypeCode);

                // The input texts are sent as typed with no checks, so an empty field goes out as
                // an empty string.
                Map<String, String> params = ApiParams.getDefaultParams();
                params.put("account", accountInput.getText().toString());
                params.put("times", termInput.getText().toString());
                params.put("lilv", rateInput.getText().toString());
                params.put("type",repayTypeCode);
                request.sendRequest(ApiParams.buildUrl("port/calculator.php"),Request.Method.POST,params);
            }
        });

        // Created after the OK listener is set, but that listener reads the field only when
        // tapped, by which time initEvents has returned.
        request = new CallbackBridge(MoreActivity.this,new ResponseCallback() {

            @Override
            public void onStringLoaded(String content) {

            }

            @Override
            public void onJsonLoaded(JSONObject content) {

                try {
                    Logger.debug("JISUANQI", content.toString());
                    // A response whose "data" lacks "sum_interest" yields an empty string and
                    // clears the result text.
                    String sumInterest = content.optJSONObject("data").optString("sum_interest");

                    incomeText.setText(sumInterest);
                    Log.e("JSONObject", sumInterest);
                } catch (Exception ex) {
                    // A refused calculation comes without "data"; its message says why.
                    showToast(new ApiResponse(content).getMessage());
                }
            }

            @Override
            public void onError(String error) {

            }
        });

    }

    @Override
    public void initViewState() {

    }


}
