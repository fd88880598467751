/*
 * Shows a repayment calendar with a monthly summary header and a list of the repayments due on a
 * chosen day. initViewState shows a loading state and asks for every repayment day. When that
 * request finishes, successfully or not, setupCalendar builds the date picker, marks those days
 * with an icon, and loads the current month's totals and today's list. Later month changes reload
 * the totals, and picking a date reloads the day list. The three CallbackBridge fields each serve
 * one endpoint, and repayDates is the shared state that the calendar decoration draws from.
 */
package com.solsatec.androidclient.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.adapter.TodayRepayAdapter;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.model.DetailRecord;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentDateActivity extends BaseActivity{

	/**
	 * Holds the days to mark, with a zero after each dash removed, so a yyyy-0M-0D value is stored
	 * as yyyy-M-D.
	 */
	private ArrayList<String> repayDates = new ArrayList<String>();
	/**
	 * Rebuilt on every day-list reply and passed to the adapter as the same list instance.
	 */
	private ArrayList<DetailRecord> repayItems = new ArrayList<DetailRecord>();
	private TextView shouldPayText;
	private TextView payedText;
	private TextView dayText;
	private PullToRefreshListView refreshList;
	private TodayRepayAdapter repayAdapter;
	/**
	 * These three bridges serve the repayment-day list, the month totals and the single-day
	 * details, in that order.
	 */
	CallbackBridge dayListRequest;
	CallbackBridge monthSummaryRequest;
	CallbackBridge calendarDayRequest;

	private String selectedYear;
	private String selectedMonth;
	private LinearLayout calendarContainer;
	/**
	 * Created in code by setupCalendar and added to calendarContainer, not taken from the layout.
	 */
	private cn.aigestudio.datepicker.views.DatePicker calendarView;
	/**
	 * Built as year-month-day with no zero padding, which matches the format selectDate receives.
	 */
	private String today;
	/**
	 * Decoded once in initEvents, drawn on every marked calendar cell, and recycled in onDestroy.
	 */
	private Bitmap markBitmap;

	@Override public int getLayoutId() {
		return R.layout.activity_repayment_date;
	}

	@Override public void initData() {
		calendarContainer = (LinearLayout) findViewById(R.id.datepickerlayout);
		refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
	}

	@Override public void initEvents() {
		repayAdapter = new TodayRepayAdapter(this);
		View headView = getLayoutInflater().inflate(R.layout.head_of_today_repay, null);
		shouldPayText = (TextView) headView.findViewById(R.id.shouldpay);
		payedText = (TextView) headView.findViewById(R.id.payed);
		dayText = (TextView) headView.findViewById(R.id.day);
		ListView refreshableView = refreshList.getRefreshableView();
		// The header is added before setAdapter because older Android list views reject header
		// views added after an adapter is set.
		refreshableView.addHeaderView(headView);
		refreshableView.setAdapter(repayAdapter);
		// Pull-to-refresh is turned off, so the widget only scrolls.
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		// Both branches decode the same drawable, and from API level M the overload with an
		// explicit null options argument is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			markBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_get_money_day);
		} else {
			markBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_get_money_day,
				null);
		}

		dayListRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override public void onStringLoaded(String resultString) {
			}

			@Override public void onJsonLoaded(JSONObject json) {
				// Ends the loading state started in initViewState, and onError below does the
				// same.
				hideLoading();
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					// Earlier days are cleared before the new list is read.
					if (repayDates != null && repayDates.size() != 0) {
						repayDates.clear();
					}
					JSONArray jsonArray = json.optJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.optJSONObject(i);
							String curDay = item.optString("repay_time");
							if (!TextUtils.isEmpty(curDay)) {
								// Strips a zero after each dash, turning yyyy-0M-0D into yyyy-M-D.
								// Values with no zeros to strip are left unchanged.
								curDay = curDay.replace("-0", "-");
							}
							// An empty repay_time is still added to the list as an empty string.
							repayDates.add(curDay);
							Logger.log("repays", "" + repayDates.toString());
						}
					}
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
				// The calendar is built whichever way the request ends, so a failed reply still
				// shows a calendar with no marked days. Each call to setupCalendar adds another
				// picker to the container.
				setupCalendar();
			}

			@Override public void onError(String errorMsg) {
				hideLoading();
				showToast(errorMsg);
				setupCalendar();
			}
		});

		monthSummaryRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override public void onStringLoaded(String resultString) {
			}

			@Override public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					// Both header figures are shown as the raw strings from the reply, and
					// optString turns a missing key into an empty text.
					shouldPayText.setText(json.optString("repay_account"));
					payedText.setText(json.optString("repay_yesaccount"));
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
			}

			@Override public void onError(String errorMsg) {
				showToast(errorMsg);
			}
		});

		calendarDayRequest = new CallbackBridge(this, new ResponseCallback() {
			@Override public void onStringLoaded(String resultString) {
			}

			@Override public void onJsonLoaded(JSONObject json) {
				ApiResponse response = new ApiResponse(json);
				if (response.isSuccess()) {
					// Clears the list before parsing, so a successful reply with no list empties
					// the day view.
					repayItems.clear();
					JSONArray array = json.optJSONArray("list");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.optJSONObject(i);
							DetailRecord detailRecord = new DetailRecord();
							detailRecord.setName(item.optString("name"));
							detailRecord.setCapital(item.optString("capital"));
							detailRecord.setInterest(item.optString("interest"));
							detailRecord.setTotalPeriods(item.optString("num"));
							detailRecord.setPeriod(item.optString("order"));
							detailRecord.setInterestManage(item.optString("interest_manage"));
							detailRecord.setAddInterest(item.optString("add_interest"));
							repayItems.add(detailRecord);
						}
					}
					// Called even when the list is empty, so a day without repayments shows no
					// rows.
					repayAdapter.setItems(repayItems);
				} else {
					showTipDialog(response.getMessage(), response.getCode());
				}
			}

			@Override public void onError(String errorMsg) {
				showToast(errorMsg);
			}
		});
	}

	@Override public void initViewState() {
		showLoading();
		loadRepayDays();
	}

	/**
	 * Expects an unpadded year-month-day string. The header always shows the date as given. A
	 * request goes out only when the date has exactly three parts, and the month and day are
	 * padded to two digits. For example, Y-3-5 becomes the parameter Y0305.
	 */
	private void selectDate(String date) {
		if (TextUtils.isEmpty(date) || !date.contains("-")) {
			return;
		}
		dayText.setText(date);
		String[] parts = date.split("-");
		if (parts.length == 3) {
			if (parts[1].length() == 1) {
				parts[1] = "0" + parts[1];
			}
			if (parts[2].length() == 1) {
				parts[2] = "0" + parts[2];
			}
			Map<String, String> params = ApiParams.getDefaultParams();
			params.put("user_id", PrefsManager.getInstance().getUserId());
			params.put("date", parts[0] + parts[1] + parts[2]);
			calendarDayRequest.sendRequest(
				ApiParams.buildUrl("port/repay_calendar.php"),
				Request.Method.POST,
				params
			);
		}
	}

	/**
	 * month must already be a six-character year-and-month string, as built by onMonthChange and
	 * setupCalendar.
	 */
	private void loadMonth(String month) {
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("user_id", PrefsManager.getInstance().getUserId());
		params.put("month", month);
		monthSummaryRequest.sendRequest(
			ApiParams.buildUrl("port/repay_month.php"),
			Request.Method.POST,
			params
		);
	}

	private void loadRepayDays() {
		Map<String, String> params = ApiParams.getDefaultParams();
		params.put("user_id", PrefsManager.getInstance().getUserId());
		dayListRequest.sendRequest(
			ApiParams.buildUrl("port/repay_day_list.php"),
			Request.Method.POST,
			params
		);
	}

	/**
	 * Runs once the repayment-day request finishes. It attaches a new single-select picker set to
	 * the current month, hooks month and date changes to the two loaders, marks the days in
	 * repayDates, then loads this month's totals and today's details.
	 */
	private void setupCalendar() {
		calendarView = new cn.aigestudio.datepicker.views.DatePicker(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		calendarContainer.addView(calendarView, lp);

		//设置初始化年月
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so one is added here and again when building today.
		calendarView.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);

		calendarView.setFestivalDisplay(false);
		calendarView.setTodayDisplay(true);
		calendarView.setHolidayDisplay(false);
		calendarView.setDeferredDisplay(false);

		calendarView.setMode(cn.aigestudio.datepicker.cons.DPMode.SINGLE);

		//获取年份变化
		calendarView.setOnDateChangeListener(new cn.aigestudio.datepicker.views.MonthView.OnDateChangeListener() {
			// Pads the month to two digits, so 3 becomes 03 and 11 stays 11. It then joins the
			// month to the last year reported by onYearChange.
			@Override public void onMonthChange(int i) {
				if (i > 9) {
					selectedMonth = "" + i;
				} else {
					selectedMonth = "0" + i;
				}
				Logger.log("onMonthChange :", selectedMonth);
				loadMonth(selectedYear + selectedMonth);
			}

			// Only stores the year. The totals are reloaded only when a month change follows.
			@Override public void onYearChange(int i) {
				selectedYear = "" + i;
				Logger.log("onYearChange :", selectedYear);
			}
		});

		//设置日期选择事件
		calendarView.setOnDatePickedListener(new cn.aigestudio.datepicker.views.DatePicker.OnDatePickedListener() {
			@Override public void onDatePicked(String date) {
				selectDate(date);
			}
		});

		//标记日期
		cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance().setDecorBG(repayDates);
		// Each decorated cell is drawn with its default background and then the repayment icon,
		// placed 3 pixels in from the cell's left edge and at its top.
		calendarView.setDPDecor(new cn.aigestudio.datepicker.bizs.decors.DPDecor() {
			@Override public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String dateText) {
				super.drawDecorBG(canvas, rect, paint);
				canvas.drawBitmap(markBitmap, rect.left + 3, rect.top, paint);
			}
		});

		// Pads only the month, so for example Y-3-5 requests month Y03. It then loads today's list
		// through selectDate, which also fills the day header.
		if (!TextUtils.isEmpty(today)) {
			final String[] parts = today.split("-");
			if (parts.length == 3) {
				if (parts[1].length() == 1) {
					parts[1] = "0" + parts[1];
				}
				loadMonth(parts[0] + parts[1]);
			}
			selectDate(today);
		}
	}

	/**
	 * Frees the icon's pixel memory and drops the reference so no later draw uses a recycled
	 * bitmap. It then asks the runtime to collect garbage.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		if (markBitmap != null) {
			markBitmap.recycle();
			markBitmap = null;
		}
		System.gc();
	}
}
