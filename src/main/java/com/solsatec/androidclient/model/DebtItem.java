/*
 * Holds one debt-market row as strings, filled by setters named after the server's keys. Getters
 * carry display names that match those on BidItem, such as getYearLv, getIsDirection, getIsNew,
 * getRate and getIsDealer. getMortgage always returns null. Nothing is parsed or computed, so
 * flags and amounts stay text, and fields never set read as null.
 */
package com.solsatec.androidclient.model;

/** One debt on the transfer market; the adapter reads the same fields under display names. */
public class DebtItem {
    private String id;
    private String userId;
    private String borrowId;
    private String touser;
    private String money;
    private String discount;
    private String interest;
    private String hadInterest;
    private String toMoney;
    private String status;
    private String addTime;
    private String addIp;
    private String borrowName;
    private String borrowApr;
    private String endTime;
    private String scales;
    private String isFast;
    private String isDxb;
    private String newerbo;
    private String manuallybo;
    private String addInterestStatus;
    private String addInterest;
    private String isCh;
    private String debtBuyPassStatus;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setBorrowId(String borrowId) { this.borrowId = borrowId; }
    public void setTouser(String touser) { this.touser = touser; }
    /**
     * getInvestMoney returns money, not toMoney or discount. The debt's other amounts are stored
     * apart and are not folded into it.
     */
    public String getInvestMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public void setDiscount(String discount) { this.discount = discount; }
    public void setInterest(String interest) { this.interest = interest; }
    public void setHadInterest(String hadInterest) { this.hadInterest = hadInterest; }
    public void setToMoney(String toMoney) { this.toMoney = toMoney; }
    /**
     * getStatusCode returns the raw status text unchanged.
     */
    public String getStatusCode() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public void setAddIp(String addIp) { this.addIp = addIp; }
    public String getName() { return borrowName; }
    public void setBorrowName(String borrowName) { this.borrowName = borrowName; }
    public String getYearLv() { return borrowApr; }
    public void setBorrowApr(String borrowApr) { this.borrowApr = borrowApr; }
    /**
     * getRemainDays returns endTime as given. No day count is computed here, so the value is
     * whatever text was stored in endTime.
     */
    public String getRemainDays() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    /**
     * getProgressNum returns scales unparsed, so a progress display must convert the text itself.
     */
    public String getProgressNum() { return scales; }
    public void setScales(String scales) { this.scales = scales; }
    public void setIsFast(String isFast) { this.isFast = isFast; }
    public String getIsDirection() { return isDxb; }
    public void setIsDxb(String isDxb) { this.isDxb = isDxb; }
    public String getIsNew() { return newerbo; }
    public void setNewerbo(String newerbo) { this.newerbo = newerbo; }
    public String getIsManual() { return manuallybo; }
    public void setManuallybo(String manuallybo) { this.manuallybo = manuallybo; }
    public String getIsInterest() { return addInterestStatus; }
    public void setAddInterestStatus(String addInterestStatus) { this.addInterestStatus = addInterestStatus; }
    public String getRate() { return addInterest; }
    public void setAddInterest(String addInterest) { this.addInterest = addInterest; }
    /**
     * isCh and getIsDealer return the same isCh string, which is text, not a boolean.
     */
    public String isCh() { return isCh; }
    public String getIsDealer() { return isCh; }
    public void setIsCh(String isCh) { this.isCh = isCh; }
    public void setDebtBuyPassStatus(String debtBuyPassStatus) { this.debtBuyPassStatus = debtBuyPassStatus; }
    // the debt list carries no pledge type
    public String getMortgage() { return null; }
}
