/*
 * Holds one investment row as fourteen strings. Setters use the server's keys and getters use
 * display names; for example, borrowName comes back through getProjectName, waitCapital through
 * getPrincipal and waitInterest through getExpectedIncome. Nothing is parsed or computed, so every
 * number and flag stays text, and fields never set read as null.
 */
package com.solsatec.androidclient.model;

/** One of my investments; investType is the tab (investing, thend, collection). */
public class InvestModel {
    private String id;
    private String borrowName;
    private String time;
    private String addInterest;
    private String addInterestStatus;
    private String apr;
    private String isDay;
    private String timeLimit;
    private String timeLimitDay;
    private String waitCapital;
    private String waitInterest;
    private String addInterestRate;
    private String style;
    private String investType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getProjectName() { return borrowName; }
    public void setBorrowName(String borrowName) { this.borrowName = borrowName; }
    public String getInvestTime() { return time; }
    public void setTime(String time) { this.time = time; }
    /**
     * getReward returns addInterest, getDividendFlag returns the separate addInterestStatus, and
     * getVipRate reads a third field, addInterestRate.
     */
    public String getReward() { return addInterest; }
    public void setAddInterest(String addInterest) { this.addInterest = addInterest; }
    public String getDividendFlag() { return addInterestStatus; }
    public void setAddInterestStatus(String addInterestStatus) { this.addInterestStatus = addInterestStatus; }
    public String getInterestRate() { return apr; }
    public void setApr(String apr) { this.apr = apr; }
    /**
     * getTimeUnit returns the isDay flag. Both term lengths are kept, timeLimit through
     * getBorrowPeriod and timeLimitDay through getBorrowDays, and nothing here chooses between
     * them.
     */
    public String getTimeUnit() { return isDay; }
    public void setIsDay(String isDay) { this.isDay = isDay; }
    public String getBorrowPeriod() { return timeLimit; }
    public void setTimeLimit(String timeLimit) { this.timeLimit = timeLimit; }
    public String getBorrowDays() { return timeLimitDay; }
    public void setTimeLimitDay(String timeLimitDay) { this.timeLimitDay = timeLimitDay; }
    public String getPrincipal() { return waitCapital; }
    public void setWaitCapital(String waitCapital) { this.waitCapital = waitCapital; }
    public String getExpectedIncome() { return waitInterest; }
    public void setWaitInterest(String waitInterest) { this.waitInterest = waitInterest; }
    public String getVipRate() { return addInterestRate; }
    public void setAddInterestRate(String addInterestRate) { this.addInterestRate = addInterestRate; }
    public String getRepayStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    /**
     * getProjectType returns investType unchanged.
     */
    public String getProjectType() { return investType; }
    public void setInvestType(String investType) { this.investType = investType; }
}
