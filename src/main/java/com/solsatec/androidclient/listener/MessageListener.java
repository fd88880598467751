package com.solsatec.androidclient.listener;

/**
 * Callback carrying a single tip message.
 */
public interface MessageListener {

    /**
     * @param tip 提示信息
     */
    public void onMessage(String tip);

}
