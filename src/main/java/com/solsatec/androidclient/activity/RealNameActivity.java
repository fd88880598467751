/*
 * Real-name verification screen. Extras from the launching intent decide what is shown. Status "1"
 * shows the stored name and a masked card number. Any other value shows a form. Submitting the
 * form checks in turn that the name is non-empty, the card number is non-empty and the card number
 * passes Utils.isIdCard, and then POSTs both values. On server success the tip dialog gets code 0,
 * the one code the goLoginIfConfirmed override answers with RESULT_OK and finish.
 */
package com.solsatec.androidclient.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证Activity
 */
public class RealNameActivity extends BaseActivity {
    private CallbackBridge request;

    /**
     * 未认证界面
     */
    private View unverifiedLayout;
    private EditText nameInput;
    private EditText cardIdInput;
    private View submitButton;

    /**
     * 已认证界面
     */
    private View verifiedLayout;
    private TextView verifiedNameText;
    private TextView verifiedCardText;

    /**
     * Set from the intent and shown only in the verified branch; the submit handler uses its own
     * locals with the same names.
     */
    String cardId;
    String realName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_real_name;
    }

    @Override
    public void initData() {
        unverifiedLayout = findViewById(R.id.un_renzheng);
        nameInput = (EditText) findViewById(R.id.renzhengName);
        cardIdInput = (EditText) findViewById(R.id.renzhengCardId);
        submitButton = findViewById(R.id.renzheng);
        verifiedLayout = findViewById(R.id.yi_renzheng);
        verifiedNameText = (TextView) findViewById(R.id.yirenzhengName);
        verifiedCardText = (TextView) findViewById(R.id.yirenzhengCard);
    }

    @Override
    public void initEvents() {
        cardId = getIntent().getStringExtra("card_id");
        realName = getIntent().getStringExtra("real_name");
        //1 通过
        if ("1".equals(getIntent().getStringExtra("real_status"))) {
            unverifiedLayout.setVisibility(View.GONE);
            verifiedLayout.setVisibility(View.VISIBLE);
            verifiedNameText.setText(realName);
            String maskedCard = Utils.maskMiddle(cardId);
            verifiedCardText.setText(maskedCard);
        } else {
            unverifiedLayout.setVisibility(View.VISIBLE);
            verifiedLayout.setVisibility(View.GONE);

            // The bridge and the submit listener are set up only in the unverified branch, so
            // request stays null when the user is already verified.
            request = new CallbackBridge(this, new ResponseCallback() {
                @Override
                public void onStringLoaded(String result) {

                }

                @Override
                public void onJsonLoaded(JSONObject result) {
                    ApiResponse response = new ApiResponse(result);
                    if (response.isSuccess()) {
                        // Success reports code 0, which goLoginIfConfirmed below turns into
                        // RESULT_OK and finish; failures pass the server's own code.
                        showTipDialog(response.getMessage(), 0);
                    } else {
                        showTipDialog(response.getMessage(), response.getCode());
                    }
                }

                @Override
                public void onError(String e) {
                    showToast(e);
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These locals shadow the fields, so what is typed never replaces the values
                    // from the intent.
                    String realName = nameInput.getText().toString();
                    String cardId = cardIdInput.getText().toString();

                    if (TextUtils.isEmpty(realName)) {
                        // All three local checks use code -3 and return before any request is
                        // sent.
                        showTipDialog("请输入您的真实姓名", -3);
                        return;
                    }

                    if (TextUtils.isEmpty(cardId)) {
                        showTipDialog("请输入您的身份证号码", -3);
                        return;
                    }

                    // The format check runs only after both fields have been found non-empty.
                    if (!Utils.isIdCard(cardId)) {
                        showTipDialog("请输入正确的身份证号码", -3);
                        return;
                    }

                    Map<String, String> params = ApiParams.getDefaultParams();
                    params.put("user_id", PrefsManager.getInstance().getUserId());
                    params.put("realname", realName);
                    params.put("card_id", cardId);
                    // Each valid tap sends a request, and no loading indicator is shown for it.
                    request.sendRequest(ApiParams.buildUrl("port/verify_truename.php"), Request.Method.POST, params);
                }


            });
        }
    }

    @Override
    public void initViewState() {

    }

    @Override
    public void goLoginIfConfirmed(int code) {
        // super runs first. Only code 0 then returns RESULT_OK to the caller and closes this
        // screen.
        super.goLoginIfConfirmed(code);
        if (code == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
