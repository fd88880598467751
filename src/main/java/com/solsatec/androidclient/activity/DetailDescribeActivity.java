/*
 * Shows the description of a bid or a debt. initEvents reads the borrow_id, debt_id and type_way
 * extras and builds two CallbackBridge objects, and initViewState then posts to the bid or the
 * debt endpoint according to type_way. Bid replies reach this activity's own onJsonLoaded, and
 * debt replies reach an anonymous callback with the same handling. When data.newbodata is "1", the
 * content fields are bound straight into the detail views. Otherwise content.text is turned into
 * plain text and cut apart at its Chinese labels by fillBidDetail or fillDebtDetail, which show
 * the whole text in lastUseLayout when a key field is not found.
 */
package com.solsatec.androidclient.activity;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.BidDetail;
import com.solsatec.androidclient.model.DebtDetail;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ResponseCallback so the activity itself can be passed to bidRequest as the receiver
 * of bid replies.
 */
public class DetailDescribeActivity extends BaseActivity implements ResponseCallback{
	/**
	 * Panel for the structured bid fields; fillBidDetail shows it and hides the other two panels.
	 */
	private View detailLayout;
	private TextView loanNameView;
	private TextView companyNameView;
	private TextView cityNameView;
	private TextView ageNameView;
	private TextView incomeYearView;
	private TextView houseStateView;
	private TextView marriageView;
	private TextView sonStateView;
	private TextView loanIntroView;
	private TextView assetsView;
	private TextView windControlView;
	private TextView repayingSourceView;
	
	/**
	 * Panel for the debt fields that fillDebtDetail shows.
	 */
	private View simpleLayout;
	private TextView borrowReasonView;
	private TextView pledgeView;
	private TextView debtTypeView;
	private TextView positionView;
	private TextView confirmView;
	private TextView assessValuesView;
	private TextView repaymentSourceView;
	/**
	 * Label beside the pledge name; fillDebtDetail changes its text only to 质押物, and only when the
	 * description uses that label.
	 */
	private TextView pledgeNameView;
	
	/**
	 * Fallback panel that shows the whole plain text when a parse leaves any required field as
	 * "--".
	 */
	private View lastUseLayout;
	private TextView useContentView;
	/**
	 * bidRequest reports to this activity, while debtRequest reports to the anonymous callback
	 * built in initEvents.
	 */
	private CallbackBridge bidRequest;
	private CallbackBridge debtRequest;
	
	private String borrowId = "";//标的id
	private String debtId = "";//债权id
	private String typeWay = "";//标的类型

	@Override
	public int getLayoutId() {
		return R.layout.activity_detail_describe;
	}

	@Override
	public void initData() {
		detailLayout = findViewById(R.id.detail_layout);
		loanNameView = (TextView) findViewById(R.id.loan_name);
		companyNameView = (TextView) findViewById(R.id.company_name);
		cityNameView = (TextView) findViewById(R.id.city_name);
		ageNameView = (TextView) findViewById(R.id.age_name);
		incomeYearView = (TextView) findViewById(R.id.income_year);
		
		houseStateView = (TextView) findViewById(R.id.house_state);
		marriageView = (TextView) findViewById(R.id.marriage);
		sonStateView = (TextView) findViewById(R.id.son_state);
		loanIntroView = (TextView) findViewById(R.id.loan_intro);
		assetsView = (TextView) findViewById(R.id.assets);
		windControlView = (TextView) findViewById(R.id.wind_control);
		repayingSourceView = (TextView) findViewById(R.id.repaying_source);
		
		simpleLayout = findViewById(R.id.simple_layout);
		borrowReasonView = (TextView) findViewById(R.id.borrow_reason);
		pledgeView = (TextView) findViewById(R.id.pledge);
		debtTypeView = (TextView) findViewById(R.id.type_debt);
		positionView = (TextView) findViewById(R.id.position);
		confirmView = (TextView) findViewById(R.id.confirm);
		assessValuesView = (TextView) findViewById(R.id.assess_values);
		repaymentSourceView = (TextView) findViewById(R.id.repayment_source);
		
		lastUseLayout = findViewById(R.id.last_use_layout);
		useContentView = (TextView) findViewById(R.id.use_content);
		pledgeNameView = (TextView) findViewById(R.id.pledge_name);
	}

	@Override
	public void initEvents() {
		// getStringExtra gives null for a missing extra; initViewState calls equals on string
		// literals, so a null type_way just sends no request.
		borrowId = getIntent().getStringExtra("borrow_id");
		debtId = getIntent().getStringExtra("debt_id");
		typeWay = getIntent().getStringExtra("type_way");
		
		bidRequest = new CallbackBridge(this, this);
		// Debt replies are handled here. Apart from the log suffix, the body matches onJsonLoaded
		// below, so keep both in step when changing the parsing.
		debtRequest = new CallbackBridge(this, new ResponseCallback() {
			
			@Override
			public void onStringLoaded(String data) {
			}
			
			@Override
			public void onJsonLoaded(JSONObject json) {
				// The indicator shown by requestDebtDetail is hidden before the reply is
				// inspected, so it closes on success and on failure alike.
				hideLoading();
				ApiResponse apiR = new ApiResponse(json);
				if (apiR.isSuccess()) {
					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson != null) {
						// optString yields an empty string when newbodata is absent, which takes
						// the else branch and parses content.text.
						String contentType = dataJson.optString("newbodata");
						Logger.log("type_content", contentType+"dd");
						JSONObject jsonContent = dataJson.optJSONObject("content");
						if (jsonContent != null) {
							if ("1".equals(contentType)) {
								bindText(loanNameView, jsonContent, "username");
								bindText(companyNameView, jsonContent, "companytype");
								bindText(cityNameView, jsonContent, "usercity");
								bindText(ageNameView, jsonContent, "year");
								bindText(incomeYearView, jsonContent, "income");
								bindText(houseStateView, jsonContent, "house");
								bindText(marriageView, jsonContent, "marriage");
								bindText(sonStateView, jsonContent, "children");
								bindText(loanIntroView, jsonContent, "bdetail");
								bindText(assetsView, jsonContent, "assetdetail");
								bindText(windControlView, jsonContent, "riskcontrol");
								bindJoinedText(repayingSourceView, jsonContent, "repayresource", "remark");
							}else {
								// An empty text gives empty plain text, so no borrower label
								// matches. fillDebtDetail then gets "--" from extractBetween for
								// the missing labels and shows 加载中... in the fallback panel.
								String description = jsonContent.optString("text");
								if (description != null) {
									// Html.fromHtml decodes entities, so &nbsp; arrives as U+00A0;
									// that is why some label spellings contain U+00A0. stripHtml
									// then removes tags that were escaped in the source and only
									// appear after this decoding.
									android.text.Spanned spannable = Html.fromHtml(description);
									String plainText = stripHtml(spannable.toString());
									Logger.log("HHHDDDEEE: ", plainText);
									Logger.log("HHHDDDEEE: +spannable", spannable.toString());
									Logger.log("HHHDDDEEE:+description ", description);
					
									// Text with a borrower label and the city label goes to the
									// bid layout; everything else is parsed as debt text. Both
									// checks take the four borrower spellings of fillBidDetail.
									if (plainText.contains("借款人") || plainText.contains("借 款 人") || plainText.contains("借 款人") || plainText.contains("借 款\u00a0\u00a0人")) {
										if (plainText.contains("所在城市")) {
											fillBidDetail(plainText);
										}else {
											fillDebtDetail(plainText);
										}
									}else {
										fillDebtDetail(plainText);
									}
								}
							}
						}
					}
					
				}else {
					// A non-success reply leaves all panels untouched and reports the server
					// message and code in a dialog.
					showTipDialog(apiR.getMessage(), apiR.getCode());
				}
			}
			
			@Override
			public void onError(String err) {
				hideLoading();
				showToast(err);
			}
		});
	}

	/**
	 * Any type_way other than "bid" or "debt" sends no request and leaves the layout's default
	 * content.
	 */
	@Override
	public void initViewState() {
		if ("bid".equals(typeWay)) {//如果是标的，请求标的的——描述信息
			requestBidDetail();
		}else if ("debt".equals(typeWay)) {//如果是债权，请求债权的描述信息
			requestDebtDetail();
		}
	}

	@Override
	public void onStringLoaded(String data) {
		
	}

	/**
	 * Receives the bid replies sent through bidRequest.
	 */
	@Override
	public void onJsonLoaded(JSONObject json) {
		hideLoading();
		ApiResponse apiR = new ApiResponse(json);
		if (apiR.isSuccess()) {
			JSONObject dataJson= json.optJSONObject("data");
			if (dataJson != null) {
				//根据type_content来进行判断
				String contentType = dataJson.optString("newbodata");
				Logger.log("type_content", contentType+"ff");
				JSONObject jsonContent = dataJson.optJSONObject("content");
				if (jsonContent != null) {
					// With newbodata "1", the server sends one key per field, so no text parsing
					// is done and panel visibility stays as the layout sets it.
					if ("1".equals(contentType)) {
						bindText(loanNameView, jsonContent, "username");
						bindText(companyNameView, jsonContent, "companytype");
						bindText(cityNameView, jsonContent, "usercity");
						bindText(ageNameView, jsonContent, "year");
						bindText(incomeYearView, jsonContent, "income");
						bindText(houseStateView, jsonContent, "house");
						bindText(marriageView, jsonContent, "marriage");
						bindText(sonStateView, jsonContent, "children");
						bindText(loanIntroView, jsonContent, "bdetail");
						bindText(assetsView, jsonContent, "assetdetail");
						bindText(windControlView, jsonContent, "riskcontrol");
						bindJoinedText(repayingSourceView, jsonContent, "repayresource", "remark");
					}else {
						String description = jsonContent.optString("text");
						if (description != null) {
							android.text.Spanned spannable = Html.fromHtml(description);
							String plainText = stripHtml(spannable.toString());
							Logger.log("HHHDDDEEE: ", plainText);
							Logger.log("HHHDDDEEE: +spannable", spannable.toString());
							Logger.log("HHHDDDEEE:+description ", description);

							if (plainText.contains("借款人") || plainText.contains("借 款 人") || plainText.contains("借 款人")|| plainText.contains("借 款\u00a0\u00a0人")) {
								if (plainText.contains("所在城市")) {
									fillBidDetail(plainText);
								}else {
									fillDebtDetail(plainText);
								}
							}else {
								fillDebtDetail(plainText);
							}
						}
					}
				}
			}
		}else {
			showTipDialog(apiR.getMessage(), apiR.getCode());
		}
	}
	
	@Override
	public void onError(String err) {
		hideLoading();
		showToast(err);
	}

	/**
	 * 绑定数据
	 * @param tv
	 * @param jo
	 * @param path
	 */
	private void bindText(TextView tv, JSONObject jo, String path){
		// A missing key gives an empty string from optString, which is shown as "--", the same
		// marker the parser uses for missing values.
		String value = jo.optString(path);
		if (value == null || "".equals(value)) {
			tv.setText("--");
		}else {
			tv.setText(value);
		}
	}
	
	//绑定拼接字段
	private void bindJoinedText(TextView tv, JSONObject jo, String path1, String path2){
		String value = jo.optString(path1);
		String secondValue = jo.optString(path2);
		// The two parts are joined with no separator; for example, repayresource "工资" with remark
		// "" gives "工资". Only when both are empty is "--" shown.
		String joined = value+secondValue;
		Logger.log("jsonContent", ""+secondValue);
		if (joined == null || "".equals(joined)) {
			tv.setText("--");
		}else {
			tv.setText(joined);
		}
	}
	
	/**
	 * 请求标的的描述信息
	 */
	private void requestBidDetail() {
		// Starts from ApiParams' default parameters and adds borrow_id. The loading indicator
		// shown here is hidden in onJsonLoaded or onError.
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("borrow_id", borrowId);
		showLoading();
		String finalUrl = ApiParams.buildUrl("port/get_bid_detail.php");
		bidRequest.sendRequest(finalUrl, Request.Method.POST, params);	
	}
	
	/**
	 * 请求债权信息的数据
	 */
	private void requestDebtDetail(){
		// Same shape as requestBidDetail, but keyed by debtinfoid and answered by debtRequest's
		// anonymous callback.
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("debtinfoid", debtId);
		showLoading();
		String finalUrl = ApiParams.buildUrl("port/get_debt_detail.php");
		debtRequest.sendRequest(finalUrl, Request.Method.POST, params);
	}
	
	/**
	 * 去除html中的标签元素
	 * @param strHtml
	 * @return
	 */
	public static String stripHtml(String strHtml) {
		// Null or empty input is returned unchanged.
		if (!TextUtils.isEmpty(strHtml)) {
			// Only <p tags with attributes (a space after p) become line breaks; a bare <p> is
			// removed by the general tag rule below.
			strHtml = strHtml.replaceAll("<p .*?>", "\r\n");
			strHtml = strHtml.replaceAll("<br\\s*/?>", "\r\n");
			// The non-greedy match removes each tag on its own. For example, "<p
			// class=a>A<br/>B</p>" becomes "\r\nA\r\nB" after these three steps and "A\r\nB" after
			// trim.
			strHtml = strHtml.replaceAll("\\<.*?>", "");
			// "&nbsp;" is replaced before "&nbsp" so no lone ";" is left behind.
			strHtml = strHtml.replaceAll("&nbsp;", "").replaceAll("&nbsp", "");
			strHtml = strHtml.trim();
		}
		return strHtml;
	}
	
	/**
	 * 填充数据 
	 * @param c去掉标签后的字符串
	 */
	private void fillBidDetail(String c) { 
		// The bid panel is shown up front; the check at the end may still switch to the fallback
		// panel.
		simpleLayout.setVisibility(View.GONE);
		detailLayout.setVisibility(View.VISIBLE);
		lastUseLayout.setVisibility(View.GONE);
		BidDetail bidDetail = new BidDetail();
		if (c.contains("借款人")) { //“借款人”的几种带空格的写法
			// Each value runs from just after its label to the next expected label. For example,
			// "借款人:A 所在城市:B" gives ":A " between the labels, which trim and cleanValue reduce to
			// borrower "A".
			bidDetail.setBorrower(extractBetween(c, "借款人", "所在城市"));
		}else if (c.contains("借 款 人")) {
			bidDetail.setBorrower(extractBetween(c, "借 款 人", "所在城市"));
		}else if (c.contains("借 款人")) {
			bidDetail.setBorrower(extractBetween(c, "借 款人", "所在城市"));
		}else if (c.contains("借 款\u00a0\u00a0人")) {
			bidDetail.setBorrower(extractBetween(c, "借 款\u00a0\u00a0人", "所在城市"));
		}else {
			bidDetail.setBorrower("--");
		}
		// Labels are expected in this fixed order. If a later label comes before an earlier one,
		// the substring bounds cross and extractBetween returns "--".
		bidDetail.setCity(extractBetween(c, "所在城市", "公司类别"));
		// Company type ends at whichever age spelling is present, with ASCII spaces or U+00A0
		// between the two characters. With none of them, both fields are "--", which forces the
		// fallback.
		if (c.contains("年龄")) {
			bidDetail.setCompanyType(extractBetween(c, "公司类别", "年龄"));
			bidDetail.setAge(extractBetween(c, "年龄", "每年收入"));
		}else if (c.contains("年    龄")) {
			bidDetail.setCompanyType(extractBetween(c, "公司类别", "年    龄"));
			bidDetail.setAge(extractBetween(c, "年    龄", "每年收入"));
		}else if (c.contains("年   龄")) {
			bidDetail.setCompanyType(extractBetween(c, "公司类别", "年   龄"));
			bidDetail.setAge(extractBetween(c, "年   龄", "每年收入"));
		}else if (c.contains("年\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0龄")) {
			bidDetail.setCompanyType(extractBetween(c, "公司类别", "年\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0龄"));
			bidDetail.setAge(extractBetween(c, "年\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0龄", "每年收入"));
		}else {
			bidDetail.setCompanyType("--");
			bidDetail.setAge("--");
		}
		bidDetail.setIncome(extractBetween(c, "每年收入", "住房状况"));
		bidDetail.setHouse(extractBetween(c, "住房状况", "婚姻状况"));
		bidDetail.setMarriage(extractBetween(c, "婚姻状况", "有无子女"));
		bidDetail.setChildren(extractBetween(c, "有无子女", "借款简介"));
		bidDetail.setLoanIntro(extractBetween(c, "借款简介", "资产详情"));
		bidDetail.setAssets(extractBetween(c, "资产详情", "风控措施"));
		bidDetail.setWindControl(extractBetween(c, "风控措施", "还款来源"));
		// The repayment source is the last section, so it takes all text after its label.
		bidDetail.setRepayingSource(extractAfter(c, "还款来源"));
		
		String bidDetailName = bidDetail.getBorrower();
		String bidDetailType = bidDetail.getCompanyType();
		String bidDetailCity = bidDetail.getCity();
		String bidDetailAge = bidDetail.getAge();
		String bidDetailIncome = bidDetail.getIncome();
		
		// Only these five head fields decide the panel. Later fields that came out "--" are still
		// shown as "--" in the detail panel.
		if ("--".equals(bidDetailName) || "--".equals(bidDetailType)|| "--".equals(bidDetailCity)|| "--".equals(bidDetailAge)|| "--".equals(bidDetailIncome)) {
			simpleLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			lastUseLayout.setVisibility(View.VISIBLE);
			// An empty text shows 加载中... instead of a blank panel.
			useContentView.setText(c==null||"".equals(c)?"加载中...":c);
		}else {
			loanNameView.setText(bidDetailName);
			companyNameView.setText(bidDetailType);
			cityNameView.setText(bidDetailCity);
			ageNameView.setText(bidDetailAge);
			incomeYearView.setText(bidDetailIncome);
			
			houseStateView.setText(bidDetail.getHouse());
			marriageView.setText(bidDetail.getMarriage());
			sonStateView.setText(bidDetail.getChildren());
			loanIntroView.setText(bidDetail.getLoanIntro());
			assetsView.setText(bidDetail.getAssets());
			windControlView.setText(bidDetail.getWindControl());
			repayingSourceView.setText(bidDetail.getRepayingSource());
		}
	}
	
	/**
	 * Reads debt text in the same label-to-label way, taking the pledge name from the start of the
	 * text up to the pledge label.
	 */
	private void fillDebtDetail(String c) {
		detailLayout.setVisibility(View.GONE);
		simpleLayout.setVisibility(View.VISIBLE);
		lastUseLayout.setVisibility(View.GONE);
		DebtDetail debtDetail = new DebtDetail();
		// If the text has neither 抵押物 nor 质押物, pledge name and type are not set here.
		if (c.contains("抵押物")) {
			debtDetail.setPledgeName(extractBetween(c, "", "抵押物"));
			debtDetail.setPledgeType(extractBetween(c, "抵押物", "类型"));
		}else if (c.contains("质押物")) {
			// The label view changes only for 質押 wording (质押物); otherwise it keeps its layout
			// text.
			pledgeNameView.setText("质押物");
			debtDetail.setPledgeName(extractBetween(c, "", "质押物"));
			debtDetail.setPledgeType(extractBetween(c, "质押物", "类型"));
		}
		debtDetail.setGps(extractBetween(c, "类型", "是否安装GPS"));
		debtDetail.setRegistration(extractBetween(c, "是否安装GPS", "是否有抵押登记证"));
		
		// If 还款来源 sits between 是否有抵押登记证 and 评估价值, the repayment section comes before the
		// valuation, so the boundaries are swapped. The registration detail then ends at 还款来源, the
		// source runs up to 评估价值, and the valuation is the tail.
		if (extractBetween(c, "是否有抵押登记证", "评估价值").contains("还款来源")) {
			debtDetail.setRegistrationDetail(extractBetween(c, "是否有抵押登记证", "还款来源"));
			debtDetail.setAssessValue(extractAfter(c, "评估价值"));
			debtDetail.setRepaymentSource(extractBetween(c, "还款来源", "评估价值"));
		}else {
			debtDetail.setRegistrationDetail(extractBetween(c, "是否有抵押登记证", "评估价值"));
			debtDetail.setAssessValue(extractBetween(c, "评估价值", "还款来源"));
			debtDetail.setRepaymentSource(extractAfter(c, "还款来源"));
		}

		String debtPledge = debtDetail.getPledgeName();
		String debtPosition = debtDetail.getPledgeType();
		String debtGps = debtDetail.getGps();
		String debtRegistration = debtDetail.getRegistration();
		String debtRegistrationDetail = debtDetail.getRegistrationDetail();
		String debtAssess = debtDetail.getAssessValue();
		String debtSource = debtDetail.getRepaymentSource();
		
		// Any of the seven fields left as "--" switches to the fallback panel with the full text.
		if ("--".equals(debtPledge) || "--".equals(debtPosition) ||"--".equals(debtGps) ||"--".equals(debtRegistration) ||"--".equals(debtRegistrationDetail) ||"--".equals(debtAssess) ||"--".equals(debtSource)) {
			detailLayout.setVisibility(View.GONE);
			simpleLayout.setVisibility(View.GONE);
			lastUseLayout.setVisibility(View.VISIBLE);
			useContentView.setText(c==null||"".equals(c)?"加载中...":c);
		}else {
			borrowReasonView.setText(debtPledge);
			pledgeView.setText(debtPosition);
			debtTypeView.setText(debtGps);
			positionView.setText(debtRegistration);
			confirmView.setText(debtRegistrationDetail);
			assessValuesView.setText(debtAssess);
			repaymentSourceView.setText(debtSource);
		}
	}
	
	/**
	 * Uses the first occurrence of each label, and a missing label returns "--". If to starts
	 * before from ends, substring throws and the catch also returns "--"; for example, from "年龄"
	 * with to "公司类别" appearing earlier in the text.
	 */
	private String extractBetween(String content, String from, String to){
		if (content.indexOf(from) == -1 || content.indexOf(to) == -1) return "--";
		String result = "--";
		try {
			result = content.substring(content.indexOf(from)+from.length(), content.indexOf(to)).trim();
			result = cleanValue(result);
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	
	/**
	 * Takes everything after the first occurrence of from; a missing label gives "--".
	 */
	private String extractAfter(String content, String from){
		if (content.indexOf(from) == -1) return "--";
		String result = "--";
		try {
			result = content.substring(content.indexOf(from)+from.length()).trim();
			result = cleanValue(result);
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	
	/**
	 * Removes every ASCII and full-width colon anywhere in the value, not just a leading one, then
	 * trims again; for example, "：A:B " becomes "AB".
	 */
	private String cleanValue(String value){
		if(value.contains(":")) value = value.replace(":", "");
		if(value.contains("：")) value = value.replace("：", "");
		return value.trim();
	}
	
}
