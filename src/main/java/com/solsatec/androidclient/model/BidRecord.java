/*
 * Holds one tender row as eight strings. Setters use the server's keys and getters use display
 * names, so account is read through getAmount, source through getBidType and solsatecVip through
 * getLevel. Only autoBidOrdernum keeps the same name on both sides.
 */
package com.solsatec.androidclient.model;

/** One tender in a bid's record list. */
public class BidRecord {
    private String username;
    private String account;
    private String addtime;
    private String source;
    private String autoBidOrdernum;
    private String solsatecVip;
    private String couponStatus;
    private String isFrom;

    public String getUserName() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAmount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getTime() { return addtime; }
    public void setAddtime(String addtime) { this.addtime = addtime; }
    public String getBidType() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getAutoBidOrdernum() { return autoBidOrdernum; }
    public void setAutoBidOrdernum(String autoBidOrdernum) { this.autoBidOrdernum = autoBidOrdernum; }
    /**
     * getLevel returns solsatecVip as raw text, with no conversion to a number.
     */
    public String getLevel() { return solsatecVip; }
    public void setSolsatecVip(String solsatecVip) { this.solsatecVip = solsatecVip; }
    public String getCouponType() { return couponStatus; }
    public void setCouponStatus(String couponStatus) { this.couponStatus = couponStatus; }
    /**
     * getClientType returns the raw isFrom text; no mapping to a name happens here.
     */
    public String getClientType() { return isFrom; }
    public void setIsFrom(String isFrom) { this.isFrom = isFrom; }
}
