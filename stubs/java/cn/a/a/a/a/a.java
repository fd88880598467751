// Stand-in for the calendar date-picker library's calendar manager (not served): holds the dates to decorate.
package cn.a.a.a.a;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class a {
    private static final a INSTANCE = new a();
    private final Set<String> decorated = new HashSet<String>();

    public static a a() {
        return INSTANCE;
    }

    /** Sets the dates, as unpadded "yyyy-M-d", whose cells the picker's decor draws. */
    public void a(List<String> dates) {
        decorated.clear();
        decorated.addAll(dates);
    }

    public boolean b(String date) {
        return decorated.contains(date);
    }
}
