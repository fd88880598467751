package com.solsatec.androidclient.net.listener;

/**
 * An interface for writing log info.
 */
public interface LogCallback {
    /**
     * Logs info or error tips under a numeric id.
     */
    public void logInfo(int id, Object... tips);
    public void logError(int id, Object... tips);
}
