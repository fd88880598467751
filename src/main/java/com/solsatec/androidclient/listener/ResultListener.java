/*
 * Callback that reports a result as a type, a title and some info text.
 */
package com.solsatec.androidclient.listener;

public interface ResultListener {

    public void onResult(String type, String titleResult,String infoResult);

}
