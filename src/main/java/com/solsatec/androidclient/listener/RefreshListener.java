package com.solsatec.androidclient.listener;

/**
 * 刷新
 */
public interface RefreshListener {

    /**
     * 回调接口
     */
    public void onRefresh();

}
