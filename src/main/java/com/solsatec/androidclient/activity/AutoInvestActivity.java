/*
 * Loads the signed-in user's auto-bid settings from the server, shows them in an editable form,
 * and saves the form back. initData binds the views. initEvents wires the listeners and builds the
 * three request bridges, so it must run before initViewState, which sends the settings fetch
 * through one of them; applySettings then fills the form from the reply's "data" object. Saving
 * has two paths. With the auto switch on, saveSettings validates and posts auto_bid_set, and that
 * call's success handler posts switch_auto_bid with status "1". With the switch off, only
 * switch_auto_bid with status "0" is posted. The activity fields bidMethod, couponFirst,
 * hongbaoRepayStyle and rateCouponRepayStyle carry the form's choices from the listeners and
 * applySettings into saveSettings.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.SwitchView;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoInvestActivity extends BaseActivity {
    private View baihuaLink;
    private TextView amountTab;
    private TextView rangeTab;
    private EditText minAmountInput;
    private EditText maxAmountInput;
    private View settingLayout;
    private View investRangeLayout;
    private View explainCashView;
    private SwitchView autoSwitch;
    private SwitchView rankSwitch;
    private TextView rankText;
    private TextView rankCountText;
    private TextView rankMoneyText;
    private View lookRankView;
    private View saveButton;
    /**
     * Set to true when the turn-off prompt is confirmed and to false when it is denied;
     * showAutoInvestPrompt returns it.
     */
    private boolean autoConfirmed;
    /**
     * Both dialogs are kept in fields so their own button listeners can dismiss them; each prompt
     * call replaces the field with a new dialog.
     */
    private AlertDialog autoPromptDialog;
    private AlertDialog rankPromptDialog;

    private CheckBox oneMonthBox;
    private CheckBox twoMonthBox;
    private CheckBox threeMonthBox;
    private CheckBox sixMonthBox;
    private CheckBox nineMonthBox;
    private CheckBox twelveMonthBox;
    private CheckBox twentyFourMonthBox;

    private CheckBox fourMonthBox;
    private CheckBox fiveMonthBox;
    private CheckBox sevenMonthBox;
    private CheckBox eightMonthBox;
    private CheckBox tenMonthBox;
    private CheckBox elevenMonthBox;
    private CheckBox eighteenMonthBox;
    private CheckBox selectAllBox;

    private CheckBox hongbaoFirstBox;
    private CheckBox rateCouponFirstBox;
    private CheckBox hongbaoRepayBox;
    private CheckBox rateCouponRepayBox;

    /**
     * "1" means the matching repay box is unchecked and "0" means checked. saveSettings combines
     * the two into a single borepay_style value.
     */
    private String hongbaoRepayStyle = "1";
    private String rateCouponRepayStyle = "1";

    /**
     * 0 is the amount tab and 1 is the range tab. Only method 1 requires and sends the min/max
     * amounts. The default of 1 matches the range layout being the one shown.
     */
    private int bidMethod = 1;

    private CallbackBridge settingInfoRequest;
    private CallbackBridge switchRequest;
    private CallbackBridge bidSetRequest;
    /**
     * "0" means hongbao first, "1" means rate coupon first, and "2" means neither box is checked;
     * it is sent as coupon_first.
     */
    private String couponFirst = "0";
    /**
     * Holds the server's "status" from the last fetch. Only "1" counts as auto bidding being on,
     * both for the switch and for the rank-view toast.
     */
    private String autoStatus = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_invest_new;
    }

    @Override
    public void initData() {
        baihuaLink = findViewById(R.id.baihua);
        amountTab = (TextView) findViewById(R.id.jinliangtou);
        rangeTab = (TextView) findViewById(R.id.touzifanwei);
        minAmountInput = (EditText) findViewById(R.id.minjine);
        maxAmountInput = (EditText) findViewById(R.id.maxjine);
        settingLayout = findViewById(R.id.settinglayout);
        investRangeLayout = findViewById(R.id.investfanwei);
        explainCashView = findViewById(R.id.explain_cash);
        autoSwitch = (SwitchView) findViewById(R.id.auto_switch);
        rankSwitch = (SwitchView) findViewById(R.id.paiming_switch);
        rankText = (TextView) findViewById(R.id.paiming);
        rankCountText = (TextView) findViewById(R.id.paiduirenshu);
        rankMoneyText = (TextView) findViewById(R.id.paiduimoney);
        lookRankView = findViewById(R.id.look_rank);

        oneMonthBox = (CheckBox) findViewById(R.id.one_month);
        twoMonthBox = (CheckBox) findViewById(R.id.er_month);
        sixMonthBox = (CheckBox) findViewById(R.id.liu_month);
        threeMonthBox = (CheckBox) findViewById(R.id.san_month);
        nineMonthBox = (CheckBox) findViewById(R.id.jiu_month);
        twelveMonthBox = (CheckBox) findViewById(R.id.shier_month);
        fourMonthBox = (CheckBox) findViewById(R.id.si_month);
        fiveMonthBox = (CheckBox) findViewById(R.id.wu_month);
        sevenMonthBox = (CheckBox) findViewById(R.id.qi_month);
        eightMonthBox = (CheckBox) findViewById(R.id.ba_month);
        tenMonthBox = (CheckBox) findViewById(R.id.shi_month);
        elevenMonthBox = (CheckBox) findViewById(R.id.shiyi_month);
        eighteenMonthBox = (CheckBox) findViewById(R.id.eighteen_month);
        twentyFourMonthBox = (CheckBox) findViewById(R.id.twenty_four_month);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        hongbaoFirstBox = (CheckBox) findViewById(R.id.user_hb_first);
        hongbaoRepayBox = (CheckBox) findViewById(R.id.user_hb_first1);
        rateCouponFirstBox = (CheckBox) findViewById(R.id.user_jxq_first);
        rateCouponRepayBox = (CheckBox) findViewById(R.id.user_jxq_first1);

        saveButton = findViewById(R.id.save);

    }

    @Override
    public void applyHints(LinkedHashMap<String, EditText> hints) {
        super.applyHints(hints);
    }

    @Override
    public void initEvents() {
        // A LinkedHashMap keeps the hint-to-field pairs in insertion order when they are passed on
        // to applyHints.
        LinkedHashMap<String, EditText> hints = new LinkedHashMap<>();
        hints.put("请输入最小值", minAmountInput);
        hints.put("请输入最大值", maxAmountInput);
        applyHints(hints);

        // One touch listener serves both amount fields and tells them apart by view id.
        minAmountInput.setOnTouchListener(amountTouchListener);
        maxAmountInput.setOnTouchListener(amountTouchListener);

        baihuaLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AutoInvestActivity.this, AboutUsActivity.class);
                intent.putExtra("about_type", "baihua");
                startActivity(intent);
            }
        });

        autoSwitch.setOnStateChangedListener(autoSwitchListener);
        rankSwitch.setOnStateChangedListener(rankSwitchListener);
        // Select-all and the four coupon boxes share checkChangeListener, which dispatches on the
        // view id; the month boxes get no listener here.
        selectAllBox.setOnCheckedChangeListener(checkChangeListener);

        amountTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Switches to the amount method: the range inputs are hidden and the explanation
                // is shown. The styling is identical to what applySettings applies when bidmethod
                // is "0".
                bidMethod = 0;
                investRangeLayout.setVisibility(View.GONE);
                explainCashView.setVisibility(View.VISIBLE);
                amountTab.setBackgroundResource(R.drawable.expressll_comorange_btn);
                rangeTab.setBackgroundResource(R.drawable.expressll_comorange_empty_btn);
                // Padding is set again after the background change because a new background
                // drawable can replace the view's padding.
                amountTab.setPadding(16, 16, 16, 16);
                rangeTab.setPadding(16, 16, 16, 16);

                rangeTab.setTextColor(0xFFFF6600);
                amountTab.setTextColor(0xFFFFFFFF);

            }
        });

        rangeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bidMethod = 1;
                explainCashView.setVisibility(View.GONE);
                investRangeLayout.setVisibility(View.VISIBLE);
                amountTab.setBackgroundResource(R.drawable.expressll_comorange_empty_btn);
                rangeTab.setBackgroundResource(R.drawable.expressll_comorange_btn);
                amountTab.setPadding(16, 16, 16, 16);
                rangeTab.setPadding(16, 16, 16, 16);

                amountTab.setTextColor(0xFFFF6600);
                rangeTab.setTextColor(0xFFFFFFFF);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // On a success reply, applySettings receives the "data" object; on failure, the server
        // message and code go to a tip dialog. Loading is hidden in every case.
        settingInfoRequest = new CallbackBridge(this, new ResponseCallback() {

            @Override
            public void onStringLoaded(String response) {
            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                hideLoading();
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    applySettings(response.optJSONObject("data"));
                } else {
                    showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
                }
            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showToast(errorMessage);
            }

        });

        // Success and failure both end in a tip dialog with the server's message and code. This is
        // the last step of both save paths.
        switchRequest = new CallbackBridge(this, new ResponseCallback() {

            @Override
            public void onStringLoaded(String response) {

            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                hideLoading();
                ApiResponse apiResponse = new ApiResponse(response);
                showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showToast(errorMessage);
            }
        });

        // On success the loading indicator stays up and the status "1" switch call is chained, so
        // saving settings always comes before switching auto bidding on. switchRequest's callbacks
        // then hide the loading.
        bidSetRequest = new CallbackBridge(this, new ResponseCallback() {

            @Override
            public void onStringLoaded(String response) {

            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.isSuccess()) {
                    Map<String, String> params = ApiParams.getDefaultParams();
                    params.put("user_id", PrefsManager.getInstance().getUserId());
                    params.put("status", "1");
                    showLoading();
                    switchRequest.sendRequest(ApiParams.buildUrl("port/switch_auto_bid.php"), Request.Method.POST, params);
                } else {
                    hideLoading();
                    showTipDialog(apiResponse.getMessage(), apiResponse.getCode());
                }
            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                showToast(errorMessage);
            }
        });

        hongbaoFirstBox.setOnCheckedChangeListener(checkChangeListener);
        hongbaoRepayBox.setOnCheckedChangeListener(checkChangeListener);
        rateCouponFirstBox.setOnCheckedChangeListener(checkChangeListener);
        rateCouponRepayBox.setOnCheckedChangeListener(checkChangeListener);

        // When status is not "1", only a toast is shown; the rank screen is opened in both cases.
        lookRankView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!autoStatus.equals("1")) {
                    Utils.showToast(AutoInvestActivity.this, "请点击保存设置,开启自动投标后\n才可查看当前自动排名", Toast.LENGTH_LONG);
                }
                Intent intent = new Intent(AutoInvestActivity.this, AutoYearRankActivity.class);
                AutoInvestActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Each setChecked call fires that box's change listener if it has one.
     */
    private void setAllBoxes(CheckBox[] checkBoxes, boolean check) {
        for (CheckBox cBox : checkBoxes) {
            cBox.setChecked(check);
        }
    }

    /**
     * Can only ever check select-all, never uncheck it. Checking it fires checkChangeListener,
     * which sets all fourteen month boxes to checked again; they already are, so nothing changes.
     */
    private void syncSelectAll(CheckBox[] checkBoxes) {
        boolean allChecked = true;
        for (CheckBox cBox : checkBoxes) {
            if (!cBox.isChecked()) {
                allChecked = false;
            }
        }

        if (allChecked) {
            selectAllBox.setChecked(true);
        }
    }

    /**
     * Returns true when no box is checked, and also for an empty array.
     */
    private boolean noneChecked(CheckBox[] checkBoxes) {
        boolean noneChecked = true;
        for (CheckBox cBox : checkBoxes) {
            if (cBox.isChecked()) {
                noneChecked = false;
            }
        }

        return noneChecked;
    }

    /**
     * Hongbao-first and rate-coupon-first exclude each other. Say the user checks
     * rate-coupon-first while hongbao-first is checked: unchecking hongbao first fires this
     * listener again and sets couponFirst to "2", then the outer call sets it to "1". The uncheck
     * has to come before the assignment so that the assignment wins.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.user_hb_first:
                    if (isChecked) {
                        rateCouponFirstBox.setChecked(false);
                        couponFirst = "0";
                    } else {
                        couponFirst = "2";
                    }
                    break;
                case R.id.user_jxq_first:
                    if (isChecked) {
                        hongbaoFirstBox.setChecked(false);
                        couponFirst = "1";
                    } else {
                        couponFirst = "2";
                    }
                    break;
                case R.id.select_all:
                    // Unchecking select-all clears all fourteen months, including any the user
                    // picked one by one.
                    CheckBox[] cBoxes = new CheckBox[]{oneMonthBox, twoMonthBox, threeMonthBox, fourMonthBox, fiveMonthBox,
                            sixMonthBox, sevenMonthBox, eightMonthBox, nineMonthBox, tenMonthBox, elevenMonthBox,
                            twelveMonthBox, eighteenMonthBox, twentyFourMonthBox};
                    if (isChecked) {
                        setAllBoxes(cBoxes, true);
                    } else {
                        setAllBoxes(cBoxes, false);
                    }
                    break;
                // The two repay boxes are independent; each only flips its own style between "0"
                // (checked) and "1" (unchecked).
                case R.id.user_hb_first1:
                    if (isChecked) {
                        hongbaoRepayStyle = "0";
                    } else {
                        hongbaoRepayStyle = "1";
                    }
                    break;
                case R.id.user_jxq_first1:
                    if (isChecked) {
                        rateCouponRepayStyle = "0";
                    } else {
                        rateCouponRepayStyle = "1";
                    }
                    break;
            }
        }
    };

    /**
     * With the auto switch on, the form is validated and sent to auto_bid_set. With it off,
     * validation is skipped and only status "0" is posted.
     */
    private void saveSettings() {
        if (autoSwitch.isOpened()) {
            String minStr = minAmountInput.getText().toString();
            String maxStr = maxAmountInput.getText().toString();
            // Empty fields are checked only for the range method; with the amount method, the
            // inputs are neither checked nor sent.
            if (bidMethod == 1) {
                if (TextUtils.isEmpty(minStr)) {
                    showTipDialog("请输入最小的投资范围", -4);
                    return;
                } else if (TextUtils.isEmpty(maxStr)) {
                    showTipDialog("请输入最大的投资范围", -4);
                    return;
                }
            }
            //判断期限是否有选择
            boolean noItemChecked = noneChecked(new CheckBox[]{oneMonthBox, twoMonthBox, threeMonthBox, fourMonthBox, fiveMonthBox,
                    sixMonthBox, sevenMonthBox, eightMonthBox, nineMonthBox, tenMonthBox, elevenMonthBox,
                    twelveMonthBox, eighteenMonthBox, twentyFourMonthBox});
            // With no term selected, only a toast is shown and no request is sent.
            if (noItemChecked) {
                Utils.showToast(AutoInvestActivity.this, "未选择期限,请选择期限后再保存设置", Toast.LENGTH_LONG);
            } else {
                Map<String, String> params = ApiParams.getDefaultParams();
                params.put("user_id", PrefsManager.getInstance().getUserId());
                params.put("bidmethod", "" + bidMethod);
                if (bidMethod == 1) {
                    params.put("tender_account_min", minStr);
                    params.put("tender_account", maxStr);
                }
                // Each checked term is appended as "#n#" in the order of the checks below, not in
                // ascending order. For example, 4, 12 and 24 checked gives "#12##24##4#".
                // applySettings matches with contains, so the order does not matter there.
                String selectTimes = "";
                if (oneMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#1#";
                }
                if (twoMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#2#";
                }
                if (threeMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#3#";
                }
                if (sixMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#6#";
                }
                if (nineMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#9#";
                }
                if (twelveMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#12#";
                }
                if (twentyFourMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#24#";
                }
                if (fourMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#4#";
                }
                if (fiveMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#5#";
                }
                if (sevenMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#7#";
                }
                if (eightMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#8#";
                }
                if (tenMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#10#";
                }
                if (elevenMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#11#";
                }
                if (eighteenMonthBox.isChecked()) {
                    selectTimes = selectTimes + "#18#";
                }
                params.put("borrowmontharr", selectTimes);
                params.put("is_retainrank", rankSwitch.isOpened() ? "1" : "0");
                params.put("coupon_first", couponFirst);

                // Hongbao repay alone gives "3", rate-coupon repay alone gives "0", and both give
                // "-1". When neither is checked, the save stops with a toast and nothing is sent.
                // applySettings reads the same three values back into the boxes.
                if("0".equals(hongbaoRepayStyle)&&"1".equals(rateCouponRepayStyle)){
                    Logger.logValue("borepay_style","3");
                    params.put("borepay_style","3");
                }else if("1".equals(hongbaoRepayStyle)&&"0".equals(rateCouponRepayStyle)){
                    params.put("borepay_style","0");
                    Logger.logValue("borepay_style","0");
                }else if("0".equals(hongbaoRepayStyle)&&"0".equals(rateCouponRepayStyle)){
                    params.put("borepay_style","-1");
                    Logger.logValue("borepay_style","-1");
                }else{
                    Toast.makeText(this,"请选择还款方式",2000).show();
                    return;
                }
                showLoading();
                bidSetRequest.sendRequest(ApiParams.buildUrl("port/auto_bid_set.php"), Request.Method.POST, params);
            }
        } else {
            // Turning auto bidding off sends none of the form fields, so unsaved edits to amounts,
            // terms or coupons are not stored.
            Map<String, String> params = ApiParams.getDefaultParams();
            params.put("user_id", PrefsManager.getInstance().getUserId());
            params.put("status", "0");
            showLoading();
            switchRequest.sendRequest(ApiParams.buildUrl("port/switch_auto_bid.php"), Request.Method.POST, params);
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must press one of the two buttons. show()
     * returns without waiting, so the returned value is whatever the previous button click stored.
     */
    private boolean showAutoInvestPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_auto_prompt, null);
        TextView comfirmText = (TextView) contentView.findViewById(R.id.comfirm);
        comfirmText.setTextColor(0xFF333333);
        TextView denyText = (TextView) contentView.findViewById(R.id.deny);
        denyText.setTextColor(0xFF39A3FF);
        comfirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming hides the settings layout and saves with the switch now off, so
                // saveSettings sends status "0".
                autoConfirmed = true;
                settingLayout.setVisibility(View.GONE);
                autoPromptDialog.dismiss();
                saveSettings();
            }
        });
        denyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Denying clears the flag and calls toggleSwitch(true) on the auto switch; the
                // settings layout was never hidden on this path.
                autoConfirmed = false;
                autoSwitch.toggleSwitch(true);
                autoPromptDialog.dismiss();
            }
        });

        builder.setView(contentView);
        autoPromptDialog = builder.create();
        if (!autoPromptDialog.isShowing()) {
            autoPromptDialog.show();
        }

        return autoConfirmed;
    }


    /**
     * Turning the switch on only reveals the form; nothing is sent until save is pressed.
     */
    private SwitchView.OnStateChangedListener autoSwitchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(View v) {
            settingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void toggleToOff(View v) {
            // The settings layout is hidden only when the prompt is confirmed, in its click.
            showAutoInvestPrompt();
        }
    };

    /**
     * Returning false lets the EditText handle the touch as usual after it becomes focusable in
     * touch mode.
     */
    private View.OnTouchListener amountTouchListener = new View.OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.minjine:
                    minAmountInput.setFocusableInTouchMode(true);
                    break;
                case R.id.maxjine:
                    maxAmountInput.setFocusableInTouchMode(true);
                    break;
            }
            return false;
        }
    };

    /**
     * Turning retention on asks for confirmation. Turning it off does nothing until the next save,
     * which sends is_retainrank "0".
     */
    private SwitchView.OnStateChangedListener rankSwitchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void toggleToOn(View v) {
            showRankRetainPrompt();
        }

        @Override
        public void toggleToOff(View v) {
        }
    };

    /**
     * Reuses the auto prompt layout with its messages and button texts replaced.
     */
    private void showRankRetainPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_auto_prompt, null);
        ((TextView) contentView.findViewById(R.id.prom_msg_up)).setText("你确定要开启暂不投资,保留排名吗?");
        ((TextView) contentView.findViewById(R.id.prom_msg_down)).setText("(开启后你将不能自动投标)");
        TextView comfirmText = (TextView) contentView.findViewById(R.id.comfirm);
        comfirmText.setText("确定开启");
        TextView denyText = (TextView) contentView.findViewById(R.id.deny);
        denyText.setText("不开启");
        comfirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rankPromptDialog.dismiss();
                // Confirming saves at once. is_retainrank is only sent if the auto switch is on;
                // otherwise saveSettings posts just status "0".
                saveSettings();
            }
        });
        denyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Denying calls toggleSwitch(false) on the rank switch.
                rankSwitch.toggleSwitch(false);
                rankPromptDialog.dismiss();
            }
        });

        builder.setView(contentView);
        rankPromptDialog = builder.create();
        if (!rankPromptDialog.isShowing()) {
            rankPromptDialog.show();
        }
    }

    /**
     * Loading is hidden by settingInfoRequest's callbacks when the reply or an error arrives.
     */
    @Override
    public void initViewState() {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUserId());
        settingInfoRequest.sendRequest(ApiParams.buildUrl("port/get_autobid_setinfo.php"), Request.Method.POST, params);
        showLoading();
    }

    /**
     * Month and repay boxes are only ever checked here, never cleared, so boxes missing from the
     * reply keep whatever state they already had.
     */
    private void applySettings(JSONObject response) {
        minAmountInput.setText(response.optString("tender_account_min"));
        maxAmountInput.setText(response.optString("tender_account"));
        // Only "0" selects the amount method; any other value, including a missing field, falls
        // back to the range method.
        if ("0".equals(response.optString("bidmethod"))) {
            bidMethod = 0;
            explainCashView.setVisibility(View.VISIBLE);
            investRangeLayout.setVisibility(View.GONE);
            amountTab.setBackgroundResource(R.drawable.expressll_comorange_btn);
            rangeTab.setBackgroundResource(R.drawable.expressll_comorange_empty_btn);
            amountTab.setPadding(16, 16, 16, 16);
            rangeTab.setPadding(16, 16, 16, 16);

            rangeTab.setTextColor(0xFFFF6600);
            amountTab.setTextColor(0xFFFFFFFF);
        } else {
            bidMethod = 1;
            explainCashView.setVisibility(View.GONE);
            investRangeLayout.setVisibility(View.VISIBLE);
            amountTab.setBackgroundResource(R.drawable.expressll_comorange_empty_btn);
            rangeTab.setBackgroundResource(R.drawable.expressll_comorange_btn);
            amountTab.setPadding(16, 16, 16, 16);
            rangeTab.setPadding(16, 16, 16, 16);

            amountTab.setTextColor(0xFFFF6600);
            rangeTab.setTextColor(0xFFFFFFFF);
        }

        String autoorderNum = response.optString("autoordernum");
        rankText.setText(TextUtils.isEmpty(autoorderNum) ? "--" : autoorderNum);
        autoStatus = response.optString("status");
        // Only status "1" opens the switch and shows the form; any other value, including empty,
        // closes the switch and hides the form.
        if ("1".equals(autoStatus)) {
            autoSwitch.setOpened(true);
            settingLayout.setVisibility(View.VISIBLE);
        } else {
            autoSwitch.setOpened(false);
            settingLayout.setVisibility(View.GONE);
        }

        rankSwitch.setOpened("1".equals(response.optString("is_retainrank")));
        String waitingBidCount = response.optString("ordercount");
        rankCountText.setText(TextUtils.isEmpty(waitingBidCount) ? "--" : waitingBidCount);
        showAmount(response.optString("ordermoney"), rankMoneyText);

        String times = response.optString("borrow_style");
        String repayStyle = response.optString("borepay_style");

        // This is the inverse of saveSettings' mapping. Other values, such as empty, leave both
        // repay boxes as they were.
        if("-1".equals(repayStyle)){
            rateCouponRepayBox.setChecked(true);
            hongbaoRepayBox.setChecked(true);
        }else if("0".equals(repayStyle)){
            rateCouponRepayBox.setChecked(true);
        }else if("3".equals(repayStyle)){
            hongbaoRepayBox.setChecked(true);
        }
        // The "#" delimiters keep "#1#" from matching inside "#11#" or "#12#". For "#1##12#", only
        // the one-month and twelve-month boxes are checked.
        if (!TextUtils.isEmpty(times)) {
            if (times.contains("#1#")) {
                oneMonthBox.setChecked(true);
            }
            if (times.contains("#2#")) {
                twoMonthBox.setChecked(true);
            }
            if (times.contains("#3#")) {
                threeMonthBox.setChecked(true);
            }
            if (times.contains("#6#")) {
                sixMonthBox.setChecked(true);
            }
            if (times.contains("#9#")) {
                nineMonthBox.setChecked(true);
            }
            if (times.contains("#12#")) {
                twelveMonthBox.setChecked(true);
            }
            if (times.contains("#24#")) {
                twentyFourMonthBox.setChecked(true);
            }
            if (times.contains("#4#")) {
                fourMonthBox.setChecked(true);
            }
            if (times.contains("#5#")) {
                fiveMonthBox.setChecked(true);
            }
            if (times.contains("#7#")) {
                sevenMonthBox.setChecked(true);
            }
            if (times.contains("#8#")) {
                eightMonthBox.setChecked(true);
            }
            if (times.contains("#10#")) {
                tenMonthBox.setChecked(true);
            }
            if (times.contains("#11#")) {
                elevenMonthBox.setChecked(true);
            }
            if (times.contains("#18#")) {
                eighteenMonthBox.setChecked(true);
            }
            // Select-all is checked only when all fourteen terms came back; otherwise its state is
            // left alone.
            syncSelectAll(new CheckBox[]{oneMonthBox, twoMonthBox, threeMonthBox, fourMonthBox, fiveMonthBox,
                    sixMonthBox, sevenMonthBox, eightMonthBox, nineMonthBox, tenMonthBox, elevenMonthBox,
                    twelveMonthBox, eighteenMonthBox, twentyFourMonthBox});
        }

        // An empty coupon_first keeps the current value, "0" by default, so hongbao-first ends up
        // checked.
        String firstCoupon = response.optString("coupon_first");
        if (!TextUtils.isEmpty(firstCoupon)) {
            couponFirst = firstCoupon;
        }

        // These setChecked calls fire checkChangeListener. It writes the same couponFirst value
        // back, so the field and the boxes agree. For example, with "1" the rate box fires,
        // unchecks hongbao (which sets "2" for a moment), and then sets "1".
        if ("0".equals(couponFirst)) {
            hongbaoFirstBox.setChecked(true);
            rateCouponFirstBox.setChecked(false);
        } else if ("1".equals(couponFirst)) {
            rateCouponFirstBox.setChecked(true);
            hongbaoFirstBox.setChecked(false);
        } else {
            rateCouponFirstBox.setChecked(false);
            hongbaoFirstBox.setChecked(false);
        }
    }

    /**
     * Shows an amount in units of 10,000 (万) with up to two decimals and no trailing zeros. For
     * example, "123456" gives 12.3456, shown as "12.35万元", and "50000" gives "5万元". Empty or
     * unparseable input shows "0.00万元".
     */
    private void showAmount(String exactNumber, TextView textView) {
        if (!TextUtils.isEmpty(exactNumber)) {
            try {
                Logger.log("exacrNUmber:", exactNumber);
                Double amountInWan = Double.parseDouble(exactNumber) / 10000D;
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                String formatMoney = decimalFormat.format(amountInWan);
                textView.setText(formatMoney + "万元");
            } catch (Exception e) {
                textView.setText("0.00万元");
            }
        } else {
            textView.setText("0.00万元");
        }
    }

    @Override
    public void goLoginIfConfirmed(int code) {
        super.goLoginIfConfirmed(code);
        // For code 0, the keyboard is hidden for both amount fields, and the activity finishes 120
        // ms later through a Handler on the current thread's looper.
        if (code == 0) {
            hideKeyboard(minAmountInput);
            hideKeyboard(maxAmountInput);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            }, 120L);
        }
    }
}
