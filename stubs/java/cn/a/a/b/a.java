// Stand-in for the calendar date-picker library's selection mode (not served).
package cn.a.a.b;

public enum a {
    SINGLE
}
