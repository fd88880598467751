/*
 * Holds one purchase row as five strings. capital is read through getAmount, price through
 * getInterest, addtime through getTime and isFrom through getClientType, all returned exactly as
 * stored.
 */
package com.solsatec.androidclient.model;

/** One purchase in a debt's record list. */
public class DebtRecord {
    private String username;
    private String capital;
    private String price;
    private String addtime;
    private String isFrom;

    public String getUserName() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getAmount() { return capital; }
    public void setCapital(String capital) { this.capital = capital; }
    public String getInterest() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getTime() { return addtime; }
    public void setAddtime(String addtime) { this.addtime = addtime; }
    public String getClientType() { return isFrom; }
    public void setIsFrom(String isFrom) { this.isFrom = isFrom; }
}
