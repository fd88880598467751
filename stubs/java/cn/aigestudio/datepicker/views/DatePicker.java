// Stand-in for the calendar date-picker library's picker view (not served): a month grid; arrows and swipes change the month, a tap picks a date.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;

import cn.aigestudio.datepicker.bizs.calendars.DPCManager;
import cn.aigestudio.datepicker.bizs.decors.DPDecor;
import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends View {
    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cell = new Rect();
    private final int touchSlop;
    private int year, month;
    private boolean todayDisplay;
    private DPMode mode;
    private String picked;
    private float downX, downY;
    private MonthView.OnDateChangeListener dateChangeListener;
    private OnDatePickedListener datePickedListener;
    private DPDecor decor;

    public DatePicker(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows the given month; month is 1-based. */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
    }

    // This stand-in has no festival, holiday or deferred-workday data to show.
    public void setFestivalDisplay(boolean display) {
    }

    public void setHolidayDisplay(boolean display) {
    }

    public void setDeferredDisplay(boolean display) {
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setOnDateChangeListener(MonthView.OnDateChangeListener listener) {
        dateChangeListener = listener;
    }

    /**
     * Unlike the library's DatePicker, which throws unless setMode has already set SINGLE, this
     * stub takes the listener in any mode and calls it on every tap on a day, even when no mode is
     * set.
     */
    public void setOnDatePickedListener(OnDatePickedListener listener) {
        datePickedListener = listener;
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, resolveSize(w * 6 / 7, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            if (Math.abs(dx) > getWidth() / 7f && Math.abs(dx) > Math.abs(dy)) {
                move(dx < 0 ? 1 : -1);
            } else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                tap((int) (ev.getX() * 7 / getWidth()), (int) (ev.getY() * ROWS / getHeight()));
            }
        }
        return true;
    }

    private int firstColumn() {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        return cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int days() {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void tap(int col, int row) {
        if (row == 0 && (col == 0 || col == 6)) {
            move(col == 0 ? -1 : 1);
            return;
        }
        int day = (row - 2) * 7 + col - firstColumn() + 1;
        if (row < 2 || day < 1 || day > days()) {
            return;
        }
        String date = year + "-" + month + "-" + day;
        if (mode == DPMode.SINGLE) {
            picked = date;
            invalidate();
        }
        if (datePickedListener != null) {
            datePickedListener.onDatePicked(date);
        }
    }

    private void move(int step) {
        month += step;
        if (month > 12) {
            month = 1;
            year++;
        } else if (month < 1) {
            month = 12;
            year--;
        }
        invalidate();
        if (dateChangeListener != null) {
            dateChangeListener.onYearChange(year);
            dateChangeListener.onMonthChange(month);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float colW = getWidth() / 7f, rowH = getHeight() / (float) ROWS;
        paint.setTextSize(rowH * 0.4f);
        paint.setColor(Color.DKGRAY);
        text(canvas, "<", colW / 2, rowH / 2);
        text(canvas, ">", colW * 6.5f, rowH / 2);
        text(canvas, year + "年" + month + "月", getWidth() / 2f, rowH / 2);
        for (int i = 0; i < 7; i++) {
            text(canvas, WEEK[i], colW * (i + 0.5f), rowH * 1.5f);
        }
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
        int first = firstColumn(), days = days();
        for (int d = 1; d <= days; d++) {
            int col = (first + d - 1) % 7, row = 2 + (first + d - 1) / 7;
            cell.set((int) (col * colW), (int) (row * rowH), (int) ((col + 1) * colW), (int) ((row + 1) * rowH));
            String date = year + "-" + month + "-" + d;
            if (date.equals(picked)) {
                paint.setColor(0xFFFFE0B2);
                canvas.drawCircle(cell.exactCenterX(), cell.exactCenterY(), Math.min(colW, rowH) / 2.2f, paint);
            }
            if (decor != null && DPCManager.getInstance().isDecorBG(date)) {
                paint.setColor(0xFFFFCDD2);
                decor.drawDecorBG(canvas, cell, paint, date);
            }
            paint.setColor(todayDisplay && date.equals(today) ? Color.RED : Color.DKGRAY);
            text(canvas, String.valueOf(d), cell.exactCenterX(), cell.exactCenterY());
        }
    }

    private void text(Canvas canvas, String s, float x, float y) {
        canvas.drawText(s, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
