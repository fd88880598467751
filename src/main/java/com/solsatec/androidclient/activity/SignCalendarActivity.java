/*
 * Sign-in calendar. After showing a loading state, it posts the stored user id to
 * port/check_day_list.php and uses the reply to set the credit text and collect the signed dates.
 * Whatever the outcome, it then builds a calendar for the current month inside the container and
 * hands the dates to the library's decoration manager. When any dates were collected, a stamp
 * bitmap is drawn on the decorated days. The request bridge and the bitmap are created in
 * initEvents, so initEvents must run before initViewState; the bitmap is recycled on destroy.
 */
package com.solsatec.androidclient.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.base.BaseActivity;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到日历
 */

public class SignCalendarActivity extends BaseActivity {

    private cn.aigestudio.datepicker.views.DatePicker calendarView;
    /**
     * Set by the month and year listeners and only logged; the month is kept as two digits.
     */
    private String currentYear;// 年
    private String currentMonth;// 月
    private LinearLayout calendarContainer;
    private TextView integralText;

    /**
     * Filled again from each successful reply, with leading zeros dropped from month and day, then
     * given to the calendar's decoration manager.
     */
    private ArrayList<String> signDates = new ArrayList<>();
    private CallbackBridge signRequest;

    /**
     * Stamp drawn on signed days; decoded in initEvents and recycled in onDestroy.
     */
    private Bitmap stampBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_calendar;
    }

    @Override
    public void initData() {
        calendarContainer = (LinearLayout) findViewById(R.id.sign_calendar);
        integralText = (TextView) findViewById(R.id.integral);
    }

    @Override
    public void initEvents() {
        // Both branches decode the same drawable; on M and later the three-argument overload is
        // used with null options.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            stampBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_get_sign);
        } else {
            stampBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_get_sign, null);
        }

        // Created here, and initViewState sends the request through it, so initViewState relies on
        // initEvents having run first.
        signRequest = new CallbackBridge(this, new ResponseCallback() {
            @Override
            public void onStringLoaded(String data) {

            }

            @Override
            public void onJsonLoaded(JSONObject root) {
                hideLoading();
                ApiResponse response = new ApiResponse(root);
                if (response.isSuccess()) {
                    // Clearing first keeps a repeated reply from adding the same dates twice.
                    if (signDates != null && signDates.size() != 0) {
                        signDates.clear();
                    }
                    // The credit text shows "0" when the reply has no credit.
                    integralText.setText(root.optString("credit", "0"));
                    JSONArray array = root.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        int len = array.length();
                        for (int i = 0; i < len; i ++) {
                            JSONObject child = array.optJSONObject(i);
                            String timeLine = child.optString("check_time");
                            if (!TextUtils.isEmpty(timeLine)) {
                                // Only the text "-0" is replaced, so "-03-05" becomes "-3-5" while
                                // "-10" or "-20" stay unchanged. An empty check_time is added as
                                // it is.
                                timeLine = timeLine.replace("-0", "-");
                            }
                            signDates.add(timeLine);
                        }
                    }
                } else {
                    showTipDialog(response.getMessage(), response.getResultCode());
                }
                // The calendar is built after every reply, success or failure, and after errors
                // too, so it always appears, even without marks.
                setupCalendar();
            }

            @Override
            public void onError(String errorMsg) {
                hideLoading();
                showToast(errorMsg);
                setupCalendar();
            }
        });
    }

    @Override
    public void initViewState() {
        showLoading();
        loadSignDates();
    }

    private void loadSignDates() {
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUser58SolsatecId());
        signRequest.sendRequest(ApiParams.buildUrl("port/check_day_list.php"), Request.Method.POST, params);
    }

    /**
     * Each call creates a new DatePicker, adds it to the container and opens it on the current
     * month.
     */
    private void setupCalendar() {
        calendarView = new cn.aigestudio.datepicker.views.DatePicker(this);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        calendarContainer.addView(calendarView, llp);
        Calendar cal = Calendar.getInstance();
        // 请注意Calendar.MONTH从0开始。
        calendarView.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
        calendarView.setFestivalDisplay(false); // 是否显示节日
        calendarView.setTodayDisplay(true); // 是否显示今天
        calendarView.setHolidayDisplay(false); // 是否显示节假日
        calendarView.setDeferredDisplay(false); // 是否显示补休
        calendarView.setMode(cn.aigestudio.datepicker.cons.DPMode.SINGLE);// 设置日期模式：单选或多选
        calendarView.setOnDateChangeListener(new cn.aigestudio.datepicker.views.MonthView.OnDateChangeListener() {
            @Override
            public void onMonthChange(int month) {
                // Month 3 becomes "03", and 10 to 12 stay as they are.
                if (month > 9) {
                    currentMonth = month + "";
                } else {
                    currentMonth = "0" + month;
                }
                Logger.log("onMonthChange :", currentMonth);
            }

            @Override
            public void onYearChange(int year) {
                currentYear = year + "";
                Logger.log("onYearChange :", currentYear);
            }
        });

        // 设置数据
        cn.aigestudio.datepicker.bizs.calendars.DPCManager.getInstance().setDecorBG(signDates);
        if (signDates == null || signDates.size() == 0) {
            return;
        }
        calendarView.setDPDecor(new cn.aigestudio.datepicker.bizs.decors.DPDecor() {
            @Override
            public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String date) {
                super.drawDecorBG(canvas, rect, paint);
                // Draws the stamp at the top-left corner of each decorated cell, unscaled.
                canvas.drawBitmap(stampBitmap, rect.left, rect.top, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled and nulled once the screen is destroyed; System.gc then requests a collection.
        if (stampBitmap != null) {
            stampBitmap.recycle();
            stampBitmap = null;
        }
        System.gc();
    }
}
