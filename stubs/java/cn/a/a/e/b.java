// Stand-in for the calendar date-picker library's month view (not served); only its date-change listener is used.
package cn.a.a.e;

public class b {
    /** Told the shown year, then the shown month (1-based), after each month change. */
    public interface b_2 {
        void a(int month);

        void b(int year);
    }
}
