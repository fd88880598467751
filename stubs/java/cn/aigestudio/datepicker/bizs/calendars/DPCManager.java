// Stand-in for the calendar date-picker library's calendar manager (not served): holds the dates to decorate.
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DPCManager {
    private static final DPCManager INSTANCE = new DPCManager();
    private final Set<String> decorated = new HashSet<String>();

    public static DPCManager getInstance() {
        return INSTANCE;
    }

    /** Sets the dates, as unpadded "yyyy-M-d", whose cells the picker's decor draws. */
    public void setDecorBG(List<String> dates) {
        decorated.clear();
        decorated.addAll(dates);
    }

    public boolean isDecorBG(String date) {
        return decorated.contains(date);
    }
}
