/*
 * Shows a web page passed in through the launching intent's "external_url" extra, or a retry
 * layout when the network is down at start. getLayoutId picks the layout from connectivity, and
 * initData asks it again to decide whether to set up the web view or the retry button.
 * setupWebView must run before loadExternalUrl so the first page already has the title, progress,
 * link and download handlers. For one exact invite-page address, an invite button appears: for a
 * logged-out user it opens login, and otherwise it opens a share board built by initShare, which
 * reports results through shareCallback.
 */
package com.solsatec.androidclient.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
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
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.soexample.ShareProgressDialog;

/**
 * 用来加载展示网页的
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Found only when the online layout was chosen; it stays null in the retry layout, which
     * onKeyDown checks before using it.
     */
    private WebView webView;
    /**
     * Receives each finished page's title.
     */
    private TextView titleView;
    /**
     * Visible with the current percentage while a page loads, hidden at 100.
     */
    private ProgressBar progressBar;
    /**
     * Retry view of the offline layout; a tap calls reloadLayout.
     */
    private View loadView;

    /**
     * Looked up and shown only for the invite-page address.
     */
    private TextView inviteView;
    /**
     * Built by initShare only for a logged-in user on the invite page; the invite button opens it.
     */
    private ShareAction shareAction;

    /**
     * Reads connectivity anew on every call, so initData and onKeyDown each get the answer for the
     * moment they call, not a stored choice.
     */
    @Override
    public int getLayoutId() {
        // 判断网络状态,设置不同的layout
        if (ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
            return R.layout.activity_webview;
        } else {
            return R.layout.network_set_webview;
        }
    }

    @Override
    public void initData() {
        // The layout id is asked for again, so this branch re-checks the network rather than
        // reading a saved value.
        if (getLayoutId() == R.layout.activity_webview) {
            titleView = (TextView) findViewById(R.id.title);
            webView = (WebView) findViewById(R.id.mywebview);
            progressBar = (ProgressBar) findViewById(R.id.progress_load);
            // Settings and clients are installed before the first load so the first page reports
            // progress and title.
            setupWebView();
            loadExternalUrl();
        } else {
            // 无网络时提示检查网络，并显示重试按钮
            Utils.showToast(this, "网络不给力,请检查网络状态", Toast.LENGTH_SHORT);
            // Offline branch: only the retry view is wired, and webView stays null.
            loadView = findViewById(R.id.load_view);
            loadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadLayout();
                }
            });
        }
    }

    /**
     * Hands setLayout the online layout if the network is back, otherwise the offline layout
     * again.
     */
    private void reloadLayout() {
        boolean isAvailable = ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
        if (isAvailable) {
            setLayout(R.layout.activity_webview);
        } else {
            setLayout(R.layout.network_set_webview);
        }
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void initViewState() {

    }

    /**
     * Configures the web view and installs the page, progress and download handlers; webView must
     * already be found.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages cannot load file-scheme URLs.
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Loads always go to the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Overview mode together with a wide viewport fits wide pages to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Scripts may open windows without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // An empty title leaves the previous title text in place.
                if (!TextUtils.isEmpty(title))
                    titleView.setText(title);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Every non-null link returns true, so the web view never falls back to its default
            // handling for them.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the web view's default handling.
                if (url == null)
                    return false;
                // Phone, mail and app links go to the app that takes them; with none, the page
                // loads them as before.
                if (!URLUtil.isNetworkUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (ActivityNotFoundException e) {
                    }
                }
                // Network URLs, and non-network ones no app accepted, load in this same web view
                // rather than leaving the activity.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 40 shows the bar at 40; exactly 100 hides it until the next load
                // starts.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // Focus lets the page receive key input, such as typing into its fields.
        webView.requestFocus();
        // Downloads are not saved in-app: the URL goes out as an ACTION_VIEW intent for another
        // app to handle, after a toast prompting the user to choose.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Utils.showToast(WebViewActivity.this, "请选择下载", Toast.LENGTH_LONG);
                Logger.debug("mWebView", url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads the extra only when non-empty; a missing or empty extra leaves the view blank.
     */
    public void loadExternalUrl() {
        String outerUrl = getIntent().getStringExtra("external_url");
        if (!TextUtils.isEmpty(outerUrl)) {
            webView.loadUrl(outerUrl);
        }
        // An exact match on the invite address turns on the invite button; any other URL, or null,
        // skips it.
        if ("https://www.lending.example/activity/main.html?q=app_invite_award".equals(outerUrl)) {
            inviteView = (TextView) findViewById(R.id.invite_select);
            inviteView.setVisibility(View.VISIBLE);
            // A logged-out user is sent to login, and this activity finishes so back does not
            // return here.
            if (!MyApplication.getInstance().isLoggedIn()) {
                inviteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                try {
                    // A logged-in user gets the invite label, and the share board is built before
                    // the click handler that opens it.
                    inviteView.setText(getString(R.string.invite_name));
                    initShare();
                    inviteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 弹出分享框
                            ShareBoardConfig config = new ShareBoardConfig();
                            config.setTitleVisibility(false);
                            config.setIndicatorVisibility(false);
                            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
                            shareAction.open(config);
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds the invite share board from the logged-in user's id; called only from
     * loadExternalUrl's logged-in path.
     */
    private void initShare() {
        // Hands the share library a progress dialog tied to this activity.
        Config.dialog = new ShareProgressDialog(this);
        // The invite code is "reg_invite" followed by the user id, Base64-encoded without line
        // breaks from the platform's default charset bytes, then URL-encoded so '+', '/' or '='
        // survive in a query string.
        final String inviteForm = "reg_invite" + PrefsManager.getInstance().getUserId();

        final String inviteCode = Uri.encode(Base64.encodeToString(inviteForm.getBytes(), Base64.NO_WRAP));
        // The launcher icon is decoded once and reused as the image for every titled share.
        UMImage imgLogo = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        // The board lists the five platforms plus one custom copy-link button, which the click
        // callback recognises by its show word.
        shareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.MORE)
                .addButton("umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {

                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The custom button copies the mobile registration-activity link with the
                        // invite code; no network check is made, since nothing is sent.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                            //进行复制操作
                            Utils.copyToClipboard("http://m.lending.example/index.php?user&q=action/reg_activity&u=" + inviteCode, WebViewActivity.this);
                            Utils.showToast(WebViewActivity.this, "分享链接复制成功", Toast.LENGTH_LONG);
                        } else if (share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                            if (!ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
                                showToast("网络不给力,请检查网络状态");
                            } else {
                                String invite_url = "http://m.lending.example/index.php?user&q=action/reg_activity&u=" + inviteCode;
                                ShareAction shareAction = new ShareAction(WebViewActivity.this)
                                        .withTitle("推荐示例金融理财")
                                        .withText("国内专注于汽车贷款的P2P互联网金融信息服务平台")
                                        .withMedia(imgLogo)
                                        .setPlatform(share_media)
                                        .withTargetUrl(invite_url)
                                        .setCallback(shareCallback);
                                shareAction.share();
                            }
                        } else {
                            // MORE sends text only, with the desktop registration link written
                            // into the text.
                            if (share_media.equals(SHARE_MEDIA.MORE)) {
                                if (!ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
                                    WebViewActivity.this.showToast("网络不给力,请检查网络状态");
                                } else {
                                    String invite_url = "http://www.lending.example/index.php?user&q=action/reg&u=" + inviteCode;
                                    ShareAction shareAction = new ShareAction(WebViewActivity.this)
                                            .withText("推荐你上示例金融理财(国内专注于汽车贷款的P2P互联网金融信息服务平台),官方注册网址：" + invite_url + "注册送红包大礼包")
                                            .setPlatform(share_media)
                                            .setCallback(shareCallback);
                                    shareAction.share();
                                }
                            } else {
                                // All remaining platforms share a titled card with the logo that
                                // links to the desktop registration page.
                                if (!ApiParams.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
                                    WebViewActivity.this.showToast("网络不给力,请检查网络状态");
                                } else {
                                    String invite_url = "http://www.lending.example/index.php?user&q=action/reg&u=" + inviteCode;
                                    ShareAction shareAction = new ShareAction(WebViewActivity.this)
                                            .withTitle("推荐示例金融理财")
                                            .withText("国内专注于汽车贷款的P2P互联网金融信息服务平台")
                                            .withMedia(imgLogo)
                                            .setPlatform(share_media)
                                            .withTargetUrl(invite_url)
                                            .setCallback(shareCallback);
                                    shareAction.share();
                                }

                            }
                        }
                    }
                });

    }

    /**
     * Turns each share outcome into a toast naming the platform; success on MORE stays silent.
     */
    private UMShareListener shareCallback = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (!platform.name().equals("MORE")) {
                Utils.showToast(WebViewActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(WebViewActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(WebViewActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT);
        }
    };

    /**
     * Passes activity results on to the share library, which needs them to finish shares that went
     * through another app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back steps through web history: in the online layout, with history present and on the first
     * key event (not a held repeat), it goes back one page and consumes the key; otherwise default
     * handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getLayoutId() == R.layout.activity_webview && webView != null &&
                webView.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // Going back also reloads from the network instead of the cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Frees the share library's hold on this activity after the base class cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }
}
