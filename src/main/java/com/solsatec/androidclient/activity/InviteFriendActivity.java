/*
 * Shows the user's invite code and an invite QR image, and shares or copies a registration link
 * that carries an encoded form of the user id. initEvents shows the stored invite code, creates
 * the bridge whose success handler loads the QR image from the response path, and builds
 * inviteCode. initViewState then posts the user id to fetch that image. Each share button checks
 * connectivity, then sends the app icon, a fixed title and text, and a link through a Umeng
 * ShareAction, with umShareListener reporting the result. onActivityResult and onDestroy forward
 * to UMShareAPI for share results and cleanup.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.soexample.ShareProgressDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteFriendActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * 我的邀请ID
     */
    private TextView myUserIdText;
    /**
     * 二维码图片
     */
    private ImageView qrImage;
    /**
     * The five share targets all route to onClick, which tells them apart by view id.
     */
    private View circleButton;
    private View wechatButton;
    private View weiboButton;
    private View qqButton;
    private View copyLinkButton;
    private CallbackBridge inviteRequest;
    /**
     * Appended as the u parameter of every shared or copied link; it stays empty until initEvents
     * builds it.
     */
    private String inviteCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    public void initData() {
        myUserIdText = (TextView) findViewById(R.id.my_userid);
        qrImage = (ImageView) findViewById(R.id.share_qrImg);
        circleButton = findViewById(R.id.pyq);
        wechatButton = findViewById(R.id.wxhy);
        weiboButton = findViewById(R.id.xlwb);
        qqButton = findViewById(R.id.qqhy);
        copyLinkButton = findViewById(R.id.fzlj);
        circleButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);
    }

    @Override
    public void initEvents() {
        // The displayed code is read from preferences and is separate from inviteCode, which is
        // derived from the user id.
        myUserIdText.setText(PrefsManager.getInstance().getInviteCode());
        inviteRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String paramString) {

            }

            @Override
            public void onJsonLoaded(JSONObject paramJSONObject) {
                hideLoading();
                ApiResponse response = new ApiResponse(paramJSONObject);
                if (response.isOK()) {
                    // The path is always prefixed with a fixed host. If reginvitepic is missing,
                    // optString gives "" and the URL is just the host.
                    String path = paramJSONObject.optString("reginvitepic");
                    path = "https://old.lender.example" + path;
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    // The image is cached in memory and on disk, so later visits can reuse it.
                    ImageLoader.getInstance().displayImage(path, qrImage, options);
                } else {
                    showTipDialog(response.getMessage(), response.getCode());
                }
            }

            @Override
            public void onError(String paramString) {
                hideLoading();
                showToast(paramString);
            }
        });
        // The encoded input is "reg_invite" followed by the user id. For example, user id 42
        // encodes the bytes of "reg_invite42". The Base64 has no line breaks and is URL-escaped
        // for the links.
        inviteCode = Uri.encode(Base64.encodeToString(("reg_invite" + PrefsManager.getInstance().getUserId()).getBytes(), Base64.NO_WRAP));
        Logger.log("shareTTTTT", "" + inviteCode);
    }

    @Override
    public void initViewState() {
        // Depends on initEvents having created inviteRequest.
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUserId());
        inviteRequest.sendRequest(ApiParams.buildUrl("port/reg_invite.php"),
                Request.Method.POST, params);
        showLoading();
    }

    @Override
    public void onClick(View paramView) {
        // The progress dialog and icon image are built on every click, before the switch,
        // including the copy-link case, which does not use them.
        Config.dialog = new ShareProgressDialog(this);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        UMImage shareImage = new UMImage(this, bitmap);
        switch (paramView.getId()) {
            case R.id.pyq:
                // Connectivity is checked on each click. When offline, only a toast is shown and
                // nothing is shared.
                boolean networkState = ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
                if (networkState) {
                    // The two WeChat targets share the reg_activity link. Weibo and QQ share a reg
                    // link on a different host. All of them end with the same inviteCode.
                    String targetUrl = "http://m.lender.example/index.php?user&q=action/reg_activity&u=" + inviteCode;
                    Logger.log("shareTTTTT", "" + targetUrl);
                    new ShareAction(InviteFriendActivity.this).
                            withTitle("推荐示例金融理财").withText("国内专注于汽车贷款的P2P互联网金融信息服务平台").withMedia(shareImage).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTargetUrl(targetUrl).
                            setCallback(umShareListener).share();
                } else {
                    showToast("网络不给力，请检查网络连接");
                }
                break;
            case R.id.wxhy:
                boolean wxNetworkState = ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
                if (wxNetworkState) {
                    String targetUrl = "http://m.lender.example/index.php?user&q=action/reg_activity&u=" + inviteCode;
                    new ShareAction(InviteFriendActivity.this).
                            withTitle("推荐示例金融理财").withText("国内专注于汽车贷款的P2P互联网金融信息服务平台").withMedia(shareImage).setPlatform(SHARE_MEDIA.WEIXIN).withTargetUrl(targetUrl).
                            setCallback(umShareListener).share();
                } else {
                    showToast("网络不给力，请检查网络连接");
                }
                break;
            case R.id.xlwb:
                boolean xlwbNetworkState = ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
                if (xlwbNetworkState) {
                    String targetUrl = "http://www.lender.example/index.php?user&q=action/reg&u=" + inviteCode;
                    new ShareAction(InviteFriendActivity.this).
                            withTitle("推荐示例金融理财").withText("国内专注于汽车贷款的P2P互联网金融信息服务平台").withMedia(shareImage).setPlatform(SHARE_MEDIA.SINA).withTargetUrl(targetUrl).
                            setCallback(umShareListener).share();
                } else {
                    showToast("网络不给力，请检查网络连接");
                }
                break;
            case R.id.qqhy:
                boolean qqhyNetworkState = ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
                if (qqhyNetworkState) {
                    String targetUrl = "http://www.lender.example/index.php?user&q=action/reg&u=" + inviteCode;
                    new ShareAction(InviteFriendActivity.this).
                            withTitle("推荐示例金融理财").withText("国内专注于汽车贷款的P2P互联网金融信息服务平台").withMedia(shareImage).setPlatform(SHARE_MEDIA.QQ).withTargetUrl(targetUrl).
                            setCallback(umShareListener).share();
                } else {
                    showToast("网络不给力，请检查网络连接");
                }
                break;
            case R.id.fzlj:
                // Copying needs no network check. It uses the same reg_activity link as the WeChat
                // shares, and a tip dialog with code -4 confirms the copy.
                String targetUrl = "http://m.lender.example/index.php?user&q=action/reg_activity&u=" + inviteCode;
                Utils.copyToClipboard(targetUrl, this);
                showTipDialog("分享链接复制成功", -4);
                break;
            default:
                break;
        }
    }

    /**
     * Each callback shows a toast naming the platform, so the user sees success, failure or
     * cancellation for whichever target was used.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Utils.showToast(InviteFriendActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(InviteFriendActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(InviteFriendActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the share SDK receive results from the platform apps it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's resources for this activity after the base cleanup.
        UMShareAPI.get(this).release();
    }
}
