/*
 * Turns a VolleyError into a short Chinese message for the user and passes it to onErrorMessage.
 * The text starts as error.toString(), which begins with the error's class name. It is first
 * replaced according to the cause and then by matching class names. Once a check has replaced the
 * text, it no longer contains a class name, so later checks leave it alone. Example: a
 * ConnectException cause gives "网络连接失败". A TimeoutError with no cause matches the timeout check.
 */
package com.solsatec.androidclient.net.listener;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;

import com.solsatec.androidclient.util.Logger;

/**
 *  网络请求错误监听
 */
public abstract class VolleyErrorHandler implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        String message;

        Throwable cause = error.getCause();
        message = error.toString();
        Logger.logMessage("onErrorResponse:" + message);
        // Checks on the cause take priority, because the translated text no longer matches the
        // class-name checks below.
        if (cause != null) {
            if (cause instanceof ConnectException) {
                message = "网络连接失败";
            }
            if (cause instanceof UnknownHostException) {
                message = "网络不给力,请检查网络状态";
            }
            if(cause instanceof JSONException) {
                message = "网络返回数据有误";
            }
        }

        if (!TextUtils.isEmpty(message) && message.contains("volley.TimeoutError")) {
            message = "连接超时:服务器太忙或网络延迟";
        }

        if (!TextUtils.isEmpty(message) && message.contains("volley.ServerError")) {
            message = "网络连接有误";
        }
        //手机日期不为当前时间 错误提示
        if (!TextUtils.isEmpty(message) && message.contains("volley.NoConnectionError")) {
            message = "网络异常,请检查网络连接后重试\n（或请检查手机设置日期时间是否为当前时间）";
        }

        if (!TextUtils.isEmpty(message) && message.contains("com.android.volley.RedirectError")) {
            message = "服务器正在维护中...";
        }

        // Catch-all: any text that still contains the Volley package name, such as an
        // AuthFailureError, becomes the maintenance message.
        if (!TextUtils.isEmpty(message) && message.contains("com.android.volley")) {
            message = "服务器维护中...";
        }




        onErrorMessage(message);
    }

    public abstract void onErrorMessage(String message);
}
