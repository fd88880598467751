/*
 * Shows the user's bound bank card by chaining two requests. The first fetches the bank list to
 * build an id-to-name table, and only when it succeeds is the user's own card fetched to fill in
 * the number, branch and bank name. loadBankList shows the loading indicator and the first
 * callback hides it. The card's "bankid" is matched against each list entry's number to find the
 * bank name, so the second request has to run after the list is filled.
 */
package com.solsatec.androidclient.activity;

import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.BankCard;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 故名思意，已绑定银行卡
 */
public class CardBindedActivity extends BaseActivity {

    private TextView bankNameView, bankNoView, bankPersonView, kaihuAddressView, kaihuBranchView;

    /**
     * bankListRequest runs first; bankInfoRequest is sent only from its success callback.
     */
    private CallbackBridge bankInfoRequest, bankListRequest;

    /**
     * Lookup table from bank number to bank name, refilled on every successful list response.
     */
    private ArrayList<BankCard> bankList = new ArrayList<BankCard>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_card_binded;
    }

    @Override
    public void initData() {
        bankNameView = (TextView) findViewById(R.id.bank_name);
        bankNoView = (TextView) findViewById(R.id.bank_no);
        bankPersonView = (TextView) findViewById(R.id.bank_person);
        kaihuAddressView = (TextView) findViewById(R.id.kaihu_address);
        kaihuBranchView = (TextView) findViewById(R.id.kaihu_branch);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initEvents() {

        bankListRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String content) {

            }

            @Override
            public void onJsonLoaded(JSONObject json) {
                ApiResponse apiResponse = new ApiResponse(json);
                if (apiResponse.isSuccess()) {
                    JSONArray jsonArray = json.optJSONArray("list");
                    if (jsonArray != null) {
                        int size = jsonArray.length();
                        // Cleared before refilling so a repeated load does not duplicate entries;
                        // if "list" is missing, the old entries are kept.
                        bankList.clear();
                        for (int j = 0; j < size; j++) {
                            BankCard bank = new BankCard();
                            bank.setBankName(jsonArray.optJSONObject(j)
                                    .optString("bankname"));
                            bank.setBankNum(jsonArray.optJSONObject(j)
                                    .optString("banknum"));
                            bankList.add(bank);
                        }
                    }
                    // Called even when "list" was absent, in which case no entry matches and the
                    // name falls back to the default; on failure the card details are never
                    // requested.
                    loadUserBank();
                } else {
                    showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
                }
                // This hides the indicator shown in loadBankList right after the second request is
                // sent. That request never shows or hides it.
                hideLoading();
            }

            @Override
            public void onError(String error) {
                hideLoading();
                showToast(error);
            }
        });

        bankInfoRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String content) {

            }

            @Override
            public void onJsonLoaded(JSONObject json) {
                ApiResponse apiResponse = new ApiResponse(json);
                if (apiResponse.isSuccess()) {
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        String jsonAccount = jsonObject.optString("account");
                        String jsonBankId = jsonObject.optString("bankid");
                        String jsonBranch = jsonObject.optString("branch");

                        // Only the account number is masked before display; the branch is shown as
                        // received.
                        bankNoView.setText(Utils.maskMiddle(jsonAccount));
                        kaihuBranchView.setText(jsonBranch);

                        // Default shown when nothing matches, e.g. with an empty list or a bankid
                        // missing from it.
                        String bankName = "银行";
                        for (int i = 0; i < bankList.size(); i++) {
                            // The first entry whose number equals the card's bankid wins; entries
                            // without a number are skipped.
                            if (bankList.get(i).getBankNum() != null) {
                                if (bankList.get(i).getBankNum().equals(jsonBankId)) {
                                    bankName = bankList.get(i).getBankName();
                                    break;
                                }
                            }
                        }

                        bankNameView.setText(bankName);
                    }
                } else {
                    // A failure here shows the server message and leaves the card views unchanged.
                    showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
                }
            }

            @Override
            public void onError(String error) {
                showToast(error);
            }
        });

    }

    @Override
    public void initViewState() {
        loadBankList();
    }

    private void loadBankList() {
        String userId = PrefsManager.getInstance().getUser58SolsatecId();
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", userId);
        bankListRequest.sendRequest(ApiParams.buildUrl("port/get_bank_list.php"), Request.Method.POST, params);
        showLoading();
    }

    private void loadUserBank() {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUser58SolsatecId());
        bankInfoRequest.sendRequest(ApiParams.buildUrl("port/userBank.php"), Request.Method.POST, params);
    }

}
