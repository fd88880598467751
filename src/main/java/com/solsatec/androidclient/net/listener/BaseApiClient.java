/*
 * Abstract base that turns a URL, a method and string parameters into a Volley JsonObjectRequest
 * on the application queue. Results come back through the abstract onJsonResult and onFailure. A
 * new request first cancels any queued request built from the same URL and parameters, because
 * that key is also used as the request tag. POST parameters are sent as a form-encoded body and
 * GET parameters go into the URL, and each request carries a PHPSESSID cookie read from
 * preferences when the headers are built.
 */
package com.solsatec.androidclient.net.listener;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solsatec.androidclient.MyApplication;
import com.solsatec.androidclient.R;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base API Client
 */
public abstract class BaseApiClient {
    /**
     * Kept for subclasses. sendRequest takes its error text from the application context instead.
     */
    protected Context context;

    public BaseApiClient(Context context) {
        this.context = context;
    }
    public static String cookie = null;

    /**
     * Reloads "cookie_session" from preferences into the static field on each call, with "" as the
     * default. getHeaders later overwrites the same field with the PHPSESSID form.
     */
    public static String getCookie() {
        cookie = PrefsManager.getInstance().getString("cookie_session", "");
        return cookie;
    }

    /**
     * Builds the form body from the query part alone, with values URL-encoded. With no params
     * getEncodedQuery() returns null and no body is sent.
     */
    private static String buildQuery(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();

        // sendRequest passes "" as the URL, so only the query survives. For example, page=1 and
        // epage=10 give "page=1&epage=10".
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().getEncodedQuery();
    }

    /**
     * Key made of the URL followed by each key and value with no separator, in map iteration
     * order. For example, url "u" with page "1" gives "upage1".
     */
    private static String buildCacheKey(String url, Map<String, String> params) {
        String key = "" + url;
        for (Map.Entry<String, String> param : params.entrySet()) {
            key += param.getKey() + param.getValue();
        }
        return key;
    }

    private static String buildGetUrl(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();

        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }

        // Query values stay URL-encoded, as appendQueryParameter left them.
        return builder.build().toString();
    }
    /**
     *  打印日志
     */
    private String tag = "BC";
    /**
     * Logs the text and forwards it to onStringResult.
     */
    private ResponseHandler<String> stringListener = new ResponseHandler<String>() {
        @Override
        public void onResponse(String html) {
            Logger.log(tag ,  "onResponse="+html);
            onStringResult(html);
        }
    };

    private ResponseHandler<JSONObject> jsonListener = new ResponseHandler<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            Logger.log(tag ,  "onResponse="+json.toString());
            // Each successful JSON reply is forwarded here to the subclass.
            onJsonResult(json);
        }
    };

    /**
     * Receives the text that VolleyErrorHandler has already translated, and passes it to
     * onFailure.
     */
    private VolleyErrorHandler errorListener = new VolleyErrorHandler() {
        @Override
        public void onErrorMessage(String message) {
            Logger.log(tag, ".="+message);
            onFailure(message);
        }
    };


    public void sendRequest(String url, int requestMethod, Map<String, String> params) {
        // The tag is a shared field, so log lines use the URL of the most recent sendRequest.
        tag = "BC  "+url;
        // Cancels a still-queued or running request with the same key, so that only the newest
        // identical request delivers a result.
        MyApplication.getRequestQueue().cancelAll(buildCacheKey(url, params));

        String realUrl = "";
        String body = "";
        switch (requestMethod) {
            case Request.Method.GET :
                realUrl = buildGetUrl(url, params);
                break;
            case Request.Method.POST:
                body = buildQuery("", params);
                realUrl = url;
                break;
            // Any other method sends nothing and reports a localized failure through onFailure.
            default:
                onFailure(MyApplication.getInstance().getApplicationContext().getString(R.string.request_method_unsupport));
                return;
        }

        JsonObjectRequest jsonObjRequest  = new JsonObjectRequest(requestMethod, realUrl, body, jsonListener,
                    errorListener) {

            @Override
            public String getBodyContentType() {
                // Marks the body as form-encoded, with the charset from getParamsEncoding, which
                // is UTF-8 unless overridden.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built again for every request, so a session id saved after sendRequest is still
                // used. The returned map holds only the Cookie header.
                cookie = "PHPSESSID="+PrefsManager.getInstance().getPhpSessId() ;


                Logger.logMessage("sam write cookie");
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", cookie);
                return headers;
            }
        } ;


        // 8000 ms timeout with one retry. A backoff multiplier of 1.0 doubles the timeout, so the
        // retry waits 16000 ms.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0F));
        // Same key that cancelAll uses above, which lets a later identical request cancel this
        // one.
        jsonObjRequest.setTag(buildCacheKey(url, params));
        MyApplication.getRequestQueue().add(jsonObjRequest);

        Logger.log(tag, "jsonRequest Method="+(requestMethod == Request.Method.GET ?
                "Get url=[" + realUrl+"]" : "Post url=[" + realUrl+ "?" + body+"]"));
    }

    public abstract void onStringResult(String html);

    public abstract void onJsonResult(JSONObject json);

    public abstract void onFailure(String error);
}
