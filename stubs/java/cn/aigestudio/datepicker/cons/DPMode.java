// Stand-in for the calendar date-picker library's selection mode (not served).
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}
