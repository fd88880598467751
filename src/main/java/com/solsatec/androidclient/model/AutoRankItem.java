/*
 * Holds three strings for one ranking row, set through setters and read back through getters with
 * different names: order comes back from getRank and orderMoney from getMoney.
 */
package com.solsatec.androidclient.model;

/** One month of the auto-bid ranking. */
public class AutoRankItem {
    private String month;
    private String order;
    private String orderMoney;

    public String getMonth() { return month; }
    public void setMonth(String month) { this.month = month; }
    public String getRank() { return order; }
    public void setOrder(String order) { this.order = order; }
    public String getMoney() { return orderMoney; }
    public void setOrderMoney(String orderMoney) { this.orderMoney = orderMoney; }
}
