/*
 * Shows an informational page picked by the "about_type" intent extra. Most types load a fixed web
 * page into the WebView. "benxi" first shows a long image from the assets, with a button that
 * swaps in a web page. "withdraw" loads no page and only reveals a rule text view. The
 * WebViewClient keeps navigation inside the WebView and sets the title once a page finishes or
 * fails, and the WebChromeClient drives the progress bar. setTitleByType maps the same type
 * strings to titles, and an unknown or missing type falls through to the default title.
 */
package com.solsatec.androidclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.shizhefei.view.largeimage.LongImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * initEvents uses the views that initData looks up, so initData has to run before it.
 */
public class AboutUsActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initData() {
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webV);
        progressBar = (ProgressBar) findViewById(R.id.progress_about);
    }

    @Override
    public void initEvents() {
        Intent intent = getIntent();
        // The extra may be absent, which gives null here. Every comparison below is written as
        // constant.equals(aboutType), so null never throws and simply reaches the final else
        // branch.
        final String aboutType = intent.getStringExtra("about_type");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the url here keeps followed links inside this
                // WebView. A null url returns false, which leaves the load to the WebView itself.
                if (url == null) return false;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is set only when a page finishes. Until then the title view keeps its
                // layout text, except for the types that set it directly below.
                setTitleByType(aboutType);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load still sets the title, so an error page never leaves the title
                // unset.
                setTitleByType(aboutType);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With LOAD_NO_CACHE, every visit fetches the page again instead of reusing a cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Overview mode together with the wide viewport zooms the page out to fit the screen
        // width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only 100 hides the bar. Any lower value shows it again, so a later navigation
                // inside the page brings the bar back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // For this type the WebView stays hidden, and the long image with its click layout is
        // shown first.
        if ("benxi".equals(aboutType)) {
            final LongImageView longImageView = (LongImageView) findViewById(R.id.aboutus);
            final View scrollLayout = findViewById(R.id.scroll_layout);
            final View clickLayout = findViewById(R.id.click_layout);
            TextView clickView = (TextView) findViewById(R.id.tv_click);
            clickLayout.setVisibility(View.VISIBLE);
            titleView.setText("本息保障");
            // If the asset cannot be opened, the stack trace is printed and the image stays empty,
            // but the click layout remains visible.
            try {
                InputStream inputStream = getAssets().open("bg_benxi.png");
                longImageView.setImage(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click swaps the image area for the WebView. The title then comes from
                    // onPageFinished or onReceivedError.
                    scrollLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl("https://www.lender.example/jindun/main.html");
                }
            });
        } else if ("solsatec".equals(aboutType)) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("https://www.lender.example/activity/main.html?q=app_zzcd");
        } else if ("baihua".equals(aboutType)) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("https://www.lender.example/activity/main.html?q=autobid_baihua");
        } else if ("rule_explain".equals(aboutType) || "rule_ex".equals(aboutType)) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=2&sn=YOUR_SN&scene=23&srcid=YOUR_SRCID#rd");
        } else if ("withdraw".equals(aboutType)) {
            // No page is loaded for this type, so the WebView callbacks never run setTitleByType;
            // the title is set here.
            setTitleByType(aboutType);
            TextView withView = (TextView) findViewById(R.id.rule_get);
            withView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl("https://www.lender.example/activity/main.html?q=app_about_us");
        }
    }

    @Override
    public void initViewState() {

    }

    /**
     * Uses the same type strings as initEvents, so a new type must be added in both places to get
     * both a page and a title.
     */
    private void setTitleByType(String aboutType) {
        String title = "";
        if ("benxi".equals(aboutType)) {
            title = "本息保障";
        } else if ("solsatec".equals(aboutType)) {
            title = "安全保障";
        } else if ("baihua".equals(aboutType)) {
            title = "自动投标白话版";
        } else if ("rule_explain".equals(aboutType) || "rule_ex".equals(aboutType)) {
            // The outer branch accepts both rule types, and this inner check gives each of them
            // its own title.
            if ("rule_explain".equals(aboutType)) {
                title = "债权转让规则";
            } else if ("rule_ex".equals(aboutType)) {
                title = "认购详情";
            }
        } else if ("withdraw".equals(aboutType)) {
            title = "提现细则";
        } else title = "关于我们";
        titleView.setText(title);
    }
}
