/*
 * Callback for passing notice or transfer detail values as strings.
 */
package com.solsatec.androidclient.listener;

public interface DetailListener {

    public void onNotice(String debtId, String amount);

    public void onDetail(String transferCapital, String transferBorrowName, String bidId, String isPwd);

}
