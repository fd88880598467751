package com.solsatec.androidclient.listener;

/**
 * Callback for a notice message and for detail content with status.
 */
public interface DetailListener {

    public void onNotice(String type, String info);

    public void onDetail(String type,String top, String content,String status);

}
