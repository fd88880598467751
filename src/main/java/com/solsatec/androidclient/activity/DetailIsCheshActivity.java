/*
 * Shows the details returned by port/get_chesh_detail.php for a bid. initEvents reads the intent
 * extras and creates cheshRequest with this activity as its callback, and initViewState posts
 * borrow_id when type_way is "bid". onJsonLoaded then copies six chesh_ strings from data.content
 * into a CheshDetail and on into the text views.
 */
package com.solsatec.androidclient.activity;

import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.CheshDetail;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public class DetailIsCheshActivity extends BaseActivity implements ResponseCallback{
	
	/**
	 * These view names do not match what they show, because onJsonLoaded decides the content; for
	 * example, marriageView gets chesh_borrower and sonStateView gets chesh_use.
	 */
	private TextView loanIntroView;
	private TextView marriageView;
	private TextView sonStateView;
	private TextView assetsView;
	private TextView windControlView;
	private TextView repayingSourceView;
	
	/**
	 * Sends the detail request and routes its reply to this activity's onJsonLoaded or onError.
	 */
	private CallbackBridge cheshRequest;
	
	private String borrowId = "";//标的id
	private String debtId = "";//债权id
	private String typeWay = "";//标的类型
	@Override
	public int getLayoutId() {
		return R.layout.activity_detail_ischesh;
	}

	@Override
	public void initData() {
		loanIntroView = (TextView) findViewById(R.id.loan_intro);
		marriageView = (TextView) findViewById(R.id.marriage);
		sonStateView = (TextView) findViewById(R.id.son_state);
		assetsView = (TextView) findViewById(R.id.assets);
		windControlView = (TextView) findViewById(R.id.wind_control);
		repayingSourceView = (TextView) findViewById(R.id.repaying_source);
	}

	@Override
	public void initEvents() {
		borrowId = getIntent().getStringExtra("borrow_id");
		debtId = getIntent().getStringExtra("debt_id");
		typeWay = getIntent().getStringExtra("type_way");
		cheshRequest = new CallbackBridge(this, this);
	}

	@Override
	public void initViewState() {
		// Only "bid" sends a request; any other type_way leaves the views as the layout defines
		// them.
		if ("bid".equals(typeWay)) {
			requestBidDetail();
		}else if ("debt".equals(typeWay)){
			
		}
	}

	@Override
	public void onStringLoaded(String data) {
		
	}

	@Override
	public void onJsonLoaded(JSONObject json) {
		// Hides the indicator shown in requestBidDetail before looking at the reply.
		hideLoading();
		ApiResponse apiR = new ApiResponse(json);
		if (apiR.isSuccess()) {
			JSONObject dataJson= json.optJSONObject("data");
			if (dataJson != null) {
				JSONObject jsonContent = dataJson.optJSONObject("content");
				if (jsonContent != null) {
					// optString gives an empty string for any missing key rather than failing.
					CheshDetail cheshDetail = new CheshDetail();
					cheshDetail.setDescription(jsonContent.optString("chesh_discription"));
					cheshDetail.setBorrower(jsonContent.optString("chesh_borrower"));
					cheshDetail.setUse(jsonContent.optString("chesh_use"));
					cheshDetail.setLogistics(jsonContent.optString("chesh_logistics"));
					cheshDetail.setInsurance(jsonContent.optString("chesh_insurance"));
					cheshDetail.setSecurity(jsonContent.optString("chesh_security"));
					
					String borrowIntro = cheshDetail.getDescription();
					String borrower = cheshDetail.getBorrower();
					String use = cheshDetail.getUse();
					String logistics = cheshDetail.getLogistics();
					String insurance = cheshDetail.getInsurance();
					String repaying = cheshDetail.getSecurity();
					
					// The security field carries line breaks as the literal escaped text
					// "&lt;br/&gt;". Only that exact spelling becomes a newline.
					String result = repaying.replace("&lt;br/&gt;", "\n");

					loanIntroView.setText(borrowIntro);
					marriageView.setText(borrower);
					sonStateView.setText(use);
					assetsView.setText(logistics);
					windControlView.setText(insurance);
					repayingSourceView.setText(result);
					
					Logger.logDebug("&lt;br/&gt", result);
				}
			}
		}else {
			// A failed reply shows the server message and code and leaves the views unchanged.
			showTipDialog(apiR.getMessage(), apiR.getCode());
		}
	}

	@Override
	public void onError(String err) {
		hideLoading();
		showToast(err);
	}
	
	/**
	 * 请求标的的描述信息
	 */
	private void requestBidDetail(){
		// Adds borrow_id to the default parameters and posts them; the loading indicator stays
		// until onJsonLoaded or onError hides it.
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("borrow_id", borrowId);
		showLoading();
		String finalUrl = ApiParams.buildUrl("port/get_chesh_detail.php");
		cheshRequest.sendRequest(finalUrl, Request.Method.POST, params);
	}

	
}
