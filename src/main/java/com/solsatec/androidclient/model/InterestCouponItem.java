/*
 * Holds one interest coupon as four strings. rate is read back through getInterest, name through
 * getExplain and isUse through getUseStatus, all without parsing.
 */
package com.solsatec.androidclient.model;

/** One interest coupon. */
public class InterestCouponItem {
    private String rate;
    private String name;
    private String endTime;
    private String isUse;

    public String getInterest() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getExplain() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getUseStatus() { return isUse; }
    public void setIsUse(String isUse) { this.isUse = isUse; }
}
