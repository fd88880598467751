/*
 * Holds one of my debt-transfer rows as strings. Getters use display names for the server's
 * fields: getDebtId reads id and getBidId reads borrowId, so the debt and its underlying bid are
 * identified separately. Nothing is parsed or computed, and fields never set read as null.
 */
package com.solsatec.androidclient.model;

/** One row of my debt transfers; type is the tab (kezhuan, zhuanrangzhong, wancheng, chengjie). */
public class DebtTransferItem {
    private String id;
    private String borrowId;
    private String borrowName;
    private String money;
    private String capital;
    private String addTime;
    private String interest;
    private String scale;
    private String pwdStatus;
    private String type;
    private String capitalYes;
    private String priceDiscount;
    private String status;

    public String getDebtId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBidId() { return borrowId; }
    public void setBorrowId(String borrowId) { this.borrowId = borrowId; }
    public String getBorrowName() { return borrowName; }
    public void setBorrowName(String borrowName) { this.borrowName = borrowName; }
    public void setMoney(String money) { this.money = money; }
    public String getDebtCash() { return capital; }
    public void setCapital(String capital) { this.capital = capital; }
    public String getCashTime() { return addTime; }
    public void setAddTime(String addTime) { this.addTime = addTime; }
    public String getIncome() { return interest; }
    public void setInterest(String interest) { this.interest = interest; }
    public void setScale(String scale) { this.scale = scale; }
    public String getPwdStatus() { return pwdStatus; }
    public void setPwdStatus(String pwdStatus) { this.pwdStatus = pwdStatus; }
    /**
     * getState returns type, which is a different field from the status returned by getStatus. The
     * two are set independently.
     */
    public String getState() { return type; }
    public void setType(String type) { this.type = type; }
    public String getRestBid() { return capitalYes; }
    public void setCapitalYes(String capitalYes) { this.capitalYes = capitalYes; }
    /**
     * getTransferAmount reads priceDiscount, getDebtCash reads capital and getRestBid reads
     * capitalYes. These amounts are stored apart, and nothing here computes one from another.
     */
    public String getTransferAmount() { return priceDiscount; }
    public void setPriceDiscount(String priceDiscount) { this.priceDiscount = priceDiscount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
