/*
 * Holds one repayment row as seven strings with no logic. period and totalPeriods are separate, so
 * a row with 3 and 12 can be shown as 3/12. Nothing here checks that period is at most
 * totalPeriods or that either is numeric.
 */
package com.solsatec.androidclient.model;

/** One repayment of a day: its name, period of the total periods, capital, interest, management fee and added interest. */
public class DetailRecord {
    private String name;
    private String capital;
    private String interest;
    private String totalPeriods;
    private String period;
    private String interestManage;
    private String addInterest;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCapital() { return capital; }
    public void setCapital(String capital) { this.capital = capital; }
    public String getInterest() { return interest; }
    public void setInterest(String interest) { this.interest = interest; }
    public String getTotalPeriods() { return totalPeriods; }
    public void setTotalPeriods(String totalPeriods) { this.totalPeriods = totalPeriods; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
    /**
     * interestManage is kept apart from interest; nothing here subtracts the fee from the interest
     * or adds addInterest to it.
     */
    public String getInterestManage() { return interestManage; }
    public void setInterestManage(String interestManage) { this.interestManage = interestManage; }
    public String getAddInterest() { return addInterest; }
    public void setAddInterest(String addInterest) { this.addInterest = addInterest; }
}
