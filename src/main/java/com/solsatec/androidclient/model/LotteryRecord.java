/*
 * Holds one prize as three strings. catype is read back through getPrizeType and money through
 * getAmount, with no parsing.
 */
package com.solsatec.androidclient.model;

/** One shake lottery prize. */
public class LotteryRecord {
    private String catype;
    private String money;
    private String time;

    public String getPrizeType() { return catype; }
    public void setCatype(String catype) { this.catype = catype; }
    public String getAmount() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
