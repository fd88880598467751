// Stand-in for the calendar date-picker library's month view (not served); only its date-change listener is used.
package cn.aigestudio.datepicker.views;

public class MonthView {
    /** Told the shown year, then the shown month (1-based), after each month change. */
    public interface OnDateChangeListener {
        void onMonthChange(int month);

        void onYearChange(int year);
    }
}
