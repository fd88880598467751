/*
 * Callback for the result of a request: text, JSON or an error message.
 */
package com.solsatec.androidclient.net.listener;

import org.json.JSONObject;

public interface ResponseCallback {
    public void onStringLoaded(String html);

    public void onJsonLoaded(JSONObject json);

    public void onError(String error);
}
