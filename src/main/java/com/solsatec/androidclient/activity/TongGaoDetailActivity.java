/*
 * Shows one notice. initEvents reads "notice_id" from the Intent, sets up the WebView and its
 * progress bar, and builds articleRequest. initViewState then shows loading and posts the article
 * id with the user id. Because initViewState uses noticeId and articleRequest, it must run after
 * initEvents. A successful reply fills the title, HTML body, category, publish time and hit count.
 * Every error and JSON reply hides the loading indicator.
 */
package com.solsatec.androidclient.activity;

import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class TongGaoDetailActivity extends BaseActivity {
	private TextView titleView, sortView, publishView, clickCountView;
	private String noticeId;
	private CallbackBridge articleRequest;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public int getLayoutId() {
		return R.layout.activity_tonggao_detail;
	}

	@Override
	public void initData() {
		titleView = (TextView) this.findViewById(R.id.title);
		webView = (WebView) this.findViewById(R.id.mywebview);
		sortView = (TextView) this.findViewById(R.id.sort);
		publishView = (TextView) this.findViewById(R.id.publish);
		clickCountView = (TextView) this.findViewById(R.id.clickcount);
		progressBar = (ProgressBar) this.findViewById(R.id.progress_load);
	}

	@Override
	public void initEvents() {
		noticeId = getIntent().getStringExtra("notice_id");
		Logger.log("noticId", "" + noticeId);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSaveFormData(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置文本编码
		webSettings.setDefaultTextEncodingName("UTF-8");
		// The bar tracks page rendering inside the WebView, separately from the showLoading
		// overlay used for the network request.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it and sets it to that value.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
		articleRequest = new CallbackBridge(this, new ResponseCallback() {

			@Override
			public void onStringLoaded(String data) {
				
			}

			@Override
			public void onError(String ex) {
				hideLoading();
			}

			@Override
			public void onJsonLoaded(JSONObject data) {
				ApiResponse resp = new ApiResponse(data);
				if (resp.isSuccess()) {
					// The article fields sit under a nested "data" object. If it is absent, only
					// the loading indicator is cleared and the views stay empty.
					JSONObject json = data.optJSONObject("data");
					if (json != null) {
						titleView.setText(json.optString("name"));
						// fromHtml(...).toString() turns entity-escaped text such as &lt;p&gt;
						// back into <p>, which the WebView then renders as markup.
						webView.loadDataWithBaseURL("https://portal.example/", Html.fromHtml(json.optString("content")).toString(), "text/html", "utf-8", "");
						hideLoading();
						// A site_id of exactly "83" is labelled 公告. Any other value, including a
						// missing one, is labelled 发标预告.
						sortView.setText("所属："
								+ ("83".equals(json.optString("site_id"))?"公告":"发标预告"));
						// addtime is passed as a string to Utils.formatDate before display.
						publishView.setText("发布时间："
								+ Utils.formatDate(json.optString("addtime")));
						clickCountView
								.setText("点击：" + json.optString("hits") + "次");
					} else {
						hideLoading();
					}
				} else {
					hideLoading();
					showTipDialog(resp.getMessage(), resp.getCode());
				}
			}
		});
	}

	@Override
	public void initViewState() {
		String user_id = PrefsManager.getInstance().getUserId();
		Map<String, String> map = ApiParams.getDefaultParams();
		map.put("article_id", noticeId);
		map.put("user_id", user_id);
		showLoading();
		articleRequest.sendRequest(
				ApiParams.buildUrl("port/get_article_detail.php"), Request.Method.POST, map);
	}
}
