/*
 * Holds one money-movement row as four strings. type tells which kind of row it is, and the time
 * written by setTime is read back through getAddTime. Amounts are not parsed, so format and sign
 * stay exactly as given.
 */
package com.solsatec.androidclient.model;

/** One withdrawal ("apply") or top-up ("charge") row. */
public class ChargeCashItem {
    private String type;
    private String time;
    private String amount;
    private String status;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAddTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
