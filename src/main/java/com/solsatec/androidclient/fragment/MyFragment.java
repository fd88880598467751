/*
 * Shows the logged-in user's account page (balances, name, level badge, avatar and check-in state)
 * and serves as the entry point to the account screens. initData binds the views, initEvents makes
 * this fragment the click listener for them, and onResume either fetches the profile over the
 * network or clears the cached profile and the shown values. The profile request fills fields such
 * as realStatus, realName and cardId, which later clicks read: withdraw and recharge are gated on
 * realStatus, and the settings screen receives those values as extras. Any click while logged out
 * only shows a dialog with code -3, and goLoginIfConfirmed reacts to dialog codes 3 and 33 by
 * opening the bank-card or real-name screens.
 */
package com.solsatec.androidclient.fragment;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.activity.AutoInvestActivity;
import com.solsatec.androidclient.activity.CardUnbindedActivity;
import com.solsatec.androidclient.activity.CashApplyActivity;
import com.solsatec.androidclient.activity.DebtTransferActivity;
import com.solsatec.androidclient.activity.FundsDetailActivity;
import com.solsatec.androidclient.activity.InvestCountActivity;
import com.solsatec.androidclient.activity.InviteFriendActivity;
import com.solsatec.androidclient.activity.MyInvestListActivity;
import com.solsatec.androidclient.activity.MyMessageListActivity;
import com.solsatec.androidclient.activity.MyZQTypeActivity;
import com.solsatec.androidclient.activity.RealNameActivity;
import com.solsatec.androidclient.activity.RechargeActivity;
import com.solsatec.androidclient.activity.RepaymentDateActivity;
import com.solsatec.androidclient.activity.SettingAppActivity;
import com.solsatec.androidclient.activity.SignCalendarActivity;
import com.solsatec.androidclient.activity.UserSettingActivity;
import com.solsatec.androidclient.base.BaseFragment;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.solsatec.androidclient.view.CircleImageView;

import java.util.Map;

import org.json.JSONObject;

/**
 * This fragment is the one click listener for every clickable view it binds, and onClick
 * dispatches on the view id.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView signNoText;
    private TextView usernameText;
    private TextView userLevelText;
    private CircleImageView userLogo;
    private TextView totalFundText;
    private TextView useMoneyText;
    private TextView accumulatedIncomeText;
    private TextView signNumText;
    private TextView signYesText;
    private View withdrawView;
    private View rechargeView;
    private ImageView vipImage;
    private View myZqView;
    private View myTouziView;
    private View myMessageView;
    private View setNameView;
    private View touziTongjiView;
    private View inviteFriendView;
    private View autoInvestView;
    private View myDebtView;
    private View cashDetailView;
    /**
     * These profile fields are copied from the last successful profile response. They start empty,
     * or null for username and the two statuses, and onResume resets them when logged out, so a
     * click made before the first response sees these defaults.
     */
    private String realName = "";
    private String username;
    private String phoneNumber = "";
    private String cardId = "";
    /**
     * The verification flags are kept as strings from the response. A realStatus equal to "1" is
     * what the withdraw, recharge and card-dialog paths test for, and null means no profile has
     * loaded yet.
     */
    private String realStatus;
    private String phoneStatus;

    @Override
    public int getLayoutId() {
        // Every id looked up in initData and initEvents must exist in this layout; otherwise
        // findViewById returns null and the later setOnClickListener or setText calls throw.
        return R.layout.fragment_of_newmy;
    }

    /**
     * This only caches view references from contentView and registers no listeners and loads no
     * data, so initEvents and onResume depend on it having run first.
     */
    @Override
    public void initData() {
        // 未签到按钮
        signNoText = (TextView) contentView.findViewById(R.id.sign_no);
        // 已签到按钮
        signYesText = (TextView) contentView.findViewById(R.id.sign_yes);
        // This view is not clickable; it is shown only briefly after a successful check-in.
        signNumText = (TextView) contentView.findViewById(R.id.sign_num);

        // 总金额
        totalFundText = (TextView) contentView.findViewById(R.id.total_fund);
        // 可用余额
        useMoneyText = (TextView) contentView.findViewById(R.id.use_money);
        // 累计收益
        accumulatedIncomeText = (TextView) contentView.findViewById(R.id.accumulated_income);
        // 用户头像
        userLogo = (CircleImageView) contentView.findViewById(R.id.user_logo);

        // 我的消息按钮
        myMessageView = contentView.findViewById(R.id.my_message);
        // 基本设置
        setNameView = contentView.findViewById(R.id.set_name);
        // 用户名称
        usernameText = (TextView) contentView.findViewById(R.id.username);
        // vip图标
        vipImage = (ImageView) contentView.findViewById(R.id.vip_name);
        // 我的投资
        myTouziView = contentView.findViewById(R.id.my_touzi);

        // 我的债权
        myZqView = contentView.findViewById(R.id.my_zq);
        // 我的债权转让
        myDebtView = contentView.findViewById(R.id.my_debt);
        // 投资统计列表按钮
        touziTongjiView = contentView.findViewById(R.id.touzitongjiLayout);
        // 资金明细
        cashDetailView = contentView.findViewById(R.id.cashDetailLayout);
        // 提现按钮
        withdrawView = contentView.findViewById(R.id.tixian);
        // 充值按钮
        rechargeView = contentView.findViewById(R.id.chongzhi);
        // 自动投标按钮
        autoInvestView = contentView.findViewById(R.id.auto_invest_layout);
        // 邀请好友按钮
        inviteFriendView = contentView.findViewById(R.id.invite_friend_layout);

        //用户等级
        userLevelText = (TextView) contentView.findViewById(R.id.user_level);
    }

    /**
     * Points every bound view at this fragment's onClick. It dereferences the fields set by
     * initData, so calling it before them throws a NullPointerException. The repayment view is
     * looked up here without a field because nothing else touches it.
     */
    @Override
    public void initEvents() {
        // 我的债权转让点击事件
        myDebtView.setOnClickListener(this);
        // 我的投资点击事件
        myTouziView.setOnClickListener(this);
        // 我的债权点击事件
        myZqView.setOnClickListener(this);
        // 我的消息点击事件
        myMessageView.setOnClickListener(this);
        // 基本设置点击事件
        setNameView.setOnClickListener(this);
        // 投资统计列表点击事件
        touziTongjiView.setOnClickListener(this);
        // 提现按钮点击事件
        withdrawView.setOnClickListener(this);
        // 充值按钮点击事件
        rechargeView.setOnClickListener(this);
        // 自动投标点击事件
        autoInvestView.setOnClickListener(this);
        // 邀请好友点击事件
        inviteFriendView.setOnClickListener(this);
        // 用户头像点击事件
        userLogo.setOnClickListener(this);
        // 待还账单点击事件
        contentView.findViewById(R.id.repayment).setOnClickListener(this);

        // Both check-in states get a listener: the not-yet-checked view posts a check-in, and the
        // checked view opens the calendar.
        signNoText.setOnClickListener(this);
        signYesText.setOnClickListener(this);

        cashDetailView.setOnClickListener(this);
    }

    /**
     * Left empty; all visible state is set from onResume and the profile callback.
     */
    @Override
    public void initViewState() {

    }

    /**
     * This only forwards to the superclass; the data refresh happens in onResume, not on a
     * visibility change.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onResume() {
        // This runs each time the fragment resumes, so coming back from any screen started in
        // onClick fetches the profile again while logged in.
        super.onResume();
        // 判断是否登录
        if (MyApplication.getInstance().isLoggedIn()) {
            // 加载用户信息
            loadUserInfo();
        } else {
            // Clears the shown name, the balances, the card id and verification states and the
            // stored balance and avatar, so they do not carry over after logout.
            username = "";
            realName = "";
            phoneNumber = "";
            cardId = "";
            realStatus = null;
            phoneStatus = null;
            usernameText.setText("");
            totalFundText.setText("0.00");
            useMoneyText.setText("0.00");
            accumulatedIncomeText.setText("0.00");
            userLogo.setBackgroundResource(R.drawable.user_default);
            // This is the same preference key that loadUserInfo writes the available balance to.
            PrefsManager.getInstance().putString("user_58_amount", "0.00");
            PrefsManager.getInstance().setUser58Avatar("");
        }

    }

    /**
     * Sends a GET to port/getUserinfo.php with the default parameters plus the stored user id. The
     * result arrives later through the callback, which writes the profile fields, updates the
     * views and stores the name, balance, invite code and avatar in preferences.
     */
    public void loadUserInfo() {
        CallbackBridge callback = new CallbackBridge(getActivity(), new ResponseCallback() {
            // Plain-text responses are ignored; only JSON bodies are handled.
            @Override
            public void onStringLoaded(String text) {
            }

            @Override
            public void onJsonLoaded(JSONObject json) {
                // A response that is not a success leaves every field and view as it was,
                // including values left from an earlier load.
                ApiResponse resp = new ApiResponse(json);
                if (resp.isSuccess()) {
                    // Each value is read from the data object with optString, which gives an empty
                    // string, not null, for a missing key.
                    phoneNumber = json.optJSONObject("data").optString("phone");
                    cardId = json.optJSONObject("data").optString("card_id");
                    // 用户名称
                    username = json.optJSONObject("data").optString("username");
                    // 真实姓名
                    realName = json.optJSONObject("data").optString("realname");
                    // 实名状态
                    realStatus = json.optJSONObject("data").optString("real_status");
                    // 手机状态
                    phoneStatus = json.optJSONObject("data").optString("phone_status");
                    // 签到状态
                    String checkStatus = json.optJSONObject("data").optString("check_status");
                    // 邀请码
                    String inviteCode = json.optJSONObject("data").optString("invitecode");
                    // The invite code is saved on every successful load, even when it is empty.
                    PrefsManager.getInstance().setInviteCode(inviteCode);

                    // 0,未签到。其他,已签到

                    if ("0".equals(checkStatus)) {
                        signNoText.setVisibility(View.VISIBLE);
                        signYesText.setVisibility(View.GONE);
                    } else {
                        signNoText.setVisibility(View.GONE);
                        signYesText.setVisibility(View.VISIBLE);
                    }
                    String totalIncome = json.optJSONObject("data").optString("total_income");
                    // A missing or empty total income falls back to "0" before it is displayed.
                    if (TextUtils.isEmpty(totalIncome)) {
                        totalIncome = "0";
                    }
                    // 累计收益
                    accumulatedIncomeText.setText(totalIncome);
                    // 设置用户名称
                    usernameText.setText(username);
                    // 等级值
                    String vipName = json.optJSONObject("data").optString("58chedaivip");

                    // Maps level values "0" to "5" to an icon and a V0 to V5 label; for example
                    // "3" sets user_huangjing and the text V3. Any other value, including an empty
                    // one, matches no branch and leaves the previous icon and label in place.
                    if (vipName != null && vipName.equals("0")) {
                        Utils.setImageFromResource(getActivity(), vipImage, R.drawable.user_putong);
                        userLevelText.setText("V0");
                    } else if (vipName != null && vipName.equals("1")) {
                        Utils.setImageFromResource(getActivity(), vipImage, R.drawable.user_qintong);
                        userLevelText.setText("V1");
                    } else if (vipName != null && vipName.equals("2")) {
                        Utils.setImageFromResource(getActivity(), vipImage, R.drawable.user_baiying);
                        userLevelText.setText("V2");
                    } else if (vipName != null && vipName.equals("3")) {
                        Utils.setImageFromResource(getActivity(), vipImage, R.drawable.user_huangjing);
                        userLevelText.setText("V3");
                    } else if (vipName != null && vipName.equals("4")) {
                        Utils.setImageFromResource(getActivity(), vipImage, R.drawable.user_baijing);
                        userLevelText.setText("V4");
                    } else if (vipName != null && vipName.equals("5")) {
                        Utils.setImageFromResource(getActivity(), vipImage, R.drawable.user_zuangshi);
                        userLevelText.setText("V5");
                    }

                    // Stores the username in preferences under user_58_name, so it outlives this
                    // fragment.
                    PrefsManager.getInstance().putString("user_58_name", username);
                    // 总金额
                    totalFundText.setText(json.optJSONObject("data").optString("total_fund"));
                    // An empty available balance becomes "0", so the shown and cached value is "0"
                    // here, not the "0.00" used when logged out.
                    String useMoney = json.optJSONObject("data").optString("use_money");
                    if (TextUtils.isEmpty(useMoney)) {
                        useMoney = "0";
                    }
                    // 可用余额
                    useMoneyText.setText(useMoney);
                    // The cached available balance is reset to "0.00" in onResume() when no user is
                    // logged in.
                    PrefsManager.getInstance().putString("user_58_amount", useMoney);
                    // 用户头像
                    PrefsManager.getInstance().setUser58Avatar(json.optJSONObject("data").optString("avatar"));

                    // The avatar path is stored first and then read back from preferences, so the
                    // image is loaded from the base address with the response's path appended. An
                    // empty avatar leaves just the base address.
                    ImageLoader.getInstance().displayImage("https://portal.example" + PrefsManager.getInstance().getUser58Avatar(), userLogo);
                }
            }

            @Override
            public void onError(String error) {
                // Network or server errors only show a toast, and the fields keep their previous
                // values.
                showToast(error);
            }

        });
        // Default parameters are taken fresh for each request and get the user id from preferences
        // before sending.
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUserId());
        // 0: GET
        callback.sendRequest(ApiParams.buildUrl("port/getUserinfo.php"), Request.Method.GET, params);
    }

    /**
     * Every action needs a login; while logged out, any click shows the login tip with code -3.
     * Most cases just start an activity, while check-in, withdraw and recharge first make a
     * request.
     */
    @Override
    public void onClick(View v) {
        // 判断是否登录
        if (MyApplication.getInstance().isLoggedIn()) {
            switch (v.getId()) {
                case R.id.my_message: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyMessageListActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                // Passes the cached profile values as extras, which are empty strings and null
                // statuses before the first load. Request code 17 is started through the host
                // activity, so its result goes to the activity's onActivityResult, not to this
                // fragment's.
                case R.id.set_name: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettingAppActivity.class);
                    intent.putExtra("phone_number", phoneNumber);
                    intent.putExtra("real_name", realName);
                    intent.putExtra("card_id", cardId);
                    intent.putExtra("real_status", realStatus);
                    intent.putExtra("phone_status", phoneStatus);
                    getActivity().startActivityForResult(intent, 17);
                }
                break;
                case R.id.user_logo: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserSettingActivity.class);
                    // username is null until the first profile response arrives while logged in.
                    intent.putExtra("user_name", username);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.sign_no: {
                    // 执行签到操作
                    CallbackBridge callback = new CallbackBridge(getActivity(), new ResponseCallback() {
                        @Override
                        public void onStringLoaded(String text) {
                        }

                        @Override
                        public void onJsonLoaded(JSONObject json) {
                            ApiResponse resp = new ApiResponse(json);
                            if (resp.isSuccess()) {
                                signNoText.setVisibility(View.GONE);
                                signYesText.setVisibility(View.VISIBLE);
                                // A one-second timer with 500 ms ticks: the first tick fires right
                                // after start and shows signNumText, and onFinish hides it again
                                // after about 1000 ms.
                                CountDownTimer timer = new CountDownTimer(1000, 500) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        signNumText.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFinish() {
                                        signNumText.setVisibility(View.GONE);
                                    }
                                };
                                timer.start();

                            }
                        }

                        @Override
                        public void onError(String error) {
                            showToast(error);
                        }

                    });
                    Map<String, String> params = ApiParams.getDefaultParams();
                    params.put("user_id", PrefsManager.getInstance().getUserId());
                    // 1: POST
                    callback.sendRequest(ApiParams.buildUrl("port/check_in.php"), Request.Method.POST, params);
                }
                break;
                case R.id.sign_yes: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SignCalendarActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.tixian: {
                    // realStatus "1" means real-name verification is done. Anything else,
                    // including null before the first load, shows dialog 33 and goes no further.
                    if (!"1".equals(realStatus)) {
                        showTipDialog("请先实名", 33);
                        break;
                    }
                    // 查询银行卡后提现
                    CallbackBridge callback = new CallbackBridge(getActivity(), new ResponseCallback() {
                        @Override
                        public void onStringLoaded(String text) {
                        }

                        @Override
                        public void onJsonLoaded(JSONObject json) {
                            if ("0".equals(json.optString("code"))) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), CashApplyActivity.class);
                                getActivity().startActivity(intent);
                            } else if ("3".equals(json.optString("code"))) {
                                showTipDialog(json.optString("msg"), 3);
                            } else {
                                // optInt gives 0 when the code is missing or not numeric, so such
                                // responses show their message with code 0.
                                showTipDialog(json.optString("msg"), json.optInt("code"));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            showToast(error);
                        }

                    });
                    Map<String, String> params = ApiParams.getDefaultParams();
                    params.put("user_id", PrefsManager.getInstance().getUserId());
                    callback.sendRequest(ApiParams.buildUrl("port/userBank.php"), Request.Method.POST, params);
                }
                break;
                case R.id.chongzhi: {
                    // Logs the verification status before applying the same realStatus gate that
                    // withdraw uses.
                    Logger.debug("real_status", realStatus);

                    if (!"1".equals(realStatus)) {
                        showTipDialog("请先实名", 33);
                        break;
                    }
                    // 查询银行卡后充值
                    CallbackBridge callback = new CallbackBridge(getActivity(), new ResponseCallback() {
                        @Override
                        public void onStringLoaded(String text) {
                        }

                        @Override
                        public void onJsonLoaded(JSONObject json) {

                            if ("0".equals(json.optString("code"))) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), RechargeActivity.class);
                                getActivity().startActivity(intent);
                            } else if ("3".equals(json.optString("code"))) {
                                showTipDialog(json.optString("msg"), 3);
                            } else {
                                showTipDialog(json.optString("msg"), json.optInt("code"));
                            }

                        }

                        @Override
                        public void onError(String error) {
                            showToast(error);
                        }

                    });
                    Map<String, String> params = ApiParams.getDefaultParams();
                    params.put("user_id", PrefsManager.getInstance().getUserId());
                    callback.sendRequest(ApiParams.buildUrl("port/userBank.php"), Request.Method.POST, params);
                }
                break;
                case R.id.my_touzi: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyInvestListActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.touzitongjiLayout: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), InvestCountActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.cashDetailLayout: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FundsDetailActivity.class);
                    // Started through the fragment rather than getActivity(); either way the same
                    // screen opens.
                    startActivity(intent);
                }
                break;
                case R.id.auto_invest_layout: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AutoInvestActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.repayment: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RepaymentDateActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.my_zq: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyZQTypeActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.my_debt: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DebtTransferActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                case R.id.invite_friend_layout: {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), InviteFriendActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
                // Each view registered in initEvents has a case above, so while logged in only
                // unknown ids fall through here, and they do nothing.
                default: {
                }
                break;
            }
        } else {
            // Code -3 is neither 3 nor 33, so goLoginIfConfirmed below adds nothing beyond the
            // superclass for it.
            showTipDialog("请先登录后再进行此操作", - 3);
        }
    }

    /**
     * Runs the superclass handling first, then adds two cases keyed by this fragment's dialog
     * codes: 3 for the bank-card check result and 33 for real-name required. Other codes get only
     * the superclass behavior.
     */
    @Override
    public void goLoginIfConfirmed(int responseCode) {
        super.goLoginIfConfirmed(responseCode);
        if (responseCode == 3) {
            // Opening the card screen needs completed verification; otherwise the user gets the
            // real-name dialog, whose code 33 is handled by the branch below. The return only ends
            // the method early.
            if ("1".equals(realStatus)) {
                Intent intent = new Intent();
                intent.putExtra("real_name", realName);
                intent.setClass(getActivity(), CardUnbindedActivity.class);
                getActivity().startActivity(intent);
            } else {
                showTipDialog("请先实名",33);
                return;
            }

        } else if (responseCode == 33) {
            // Passes the current status and name, which are null and empty before the first
            // profile load.
            Intent intent = new Intent();
            intent.putExtra("real_status", realStatus);
            intent.putExtra("real_name", realName);
            intent.setClass(getActivity(), RealNameActivity.class);
            startActivity(intent);
        }
    }
}
