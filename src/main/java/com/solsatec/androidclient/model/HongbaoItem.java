/*
 * Holds one red packet as four strings. money is read through getAmount and useLowest through
 * getMinUse. None is parsed, so comparing an amount with getMinUse needs a numeric conversion
 * first.
 */
package com.solsatec.androidclient.model;

/** One red packet. */
public class HongbaoItem {
    private String name;
    private String money;
    private String useLowest;
    private String endTime;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAmount() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getMinUse() { return useLowest; }
    public void setUseLowest(String useLowest) { this.useLowest = useLowest; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
}
