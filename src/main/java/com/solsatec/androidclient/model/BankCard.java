/*
 * Serializable pair of a bank id and a bank name. getBankId and getBankNum both read the one
 * bankId field, and setBankNum writes it, so there is no separate card number. The no-argument
 * constructor leaves both fields null.
 */
package com.solsatec.androidclient.model;

import java.io.Serializable;

/** A bank: its code (bank id, sent as "bank") and name. */
public class BankCard implements Serializable {
    private String bankId;
    private String bankName;

    public BankCard() {
    }

    public BankCard(String bankId, String bankName) {
        this.bankId = bankId;
        this.bankName = bankName;
    }

    public String getBankId() { return bankId; }
    public String getBankNum() { return bankId; }
    public void setBankNum(String bankNum) { this.bankId = bankNum; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
}
