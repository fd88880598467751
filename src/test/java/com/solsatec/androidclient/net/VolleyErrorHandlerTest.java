/*
 * Checks the message VolleyErrorHandler picks for each kind of Volley error. Each error goes
 * through onErrorResponse, and the text that reaches onErrorMessage is captured and compared. The
 * text depends on the error class and, for NoConnectionError, also on its cause.
 */
package com.solsatec.androidclient.net;

import static org.junit.Assert.assertEquals;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RedirectError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.solsatec.androidclient.net.listener.VolleyErrorHandler;

import java.net.ConnectException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolleyErrorHandlerTest {
    /**
     * Builds an anonymous handler whose onErrorMessage stores its argument in a one-slot array,
     * because a local captured by the inner class must be effectively final. Returns null if
     * onErrorResponse never calls onErrorMessage.
     */
    private static String messageFor(VolleyError error) {
        final String[] shown = new String[1];
        new VolleyErrorHandler() {
            @Override
            public void onErrorMessage(String message) {
                shown[0] = message;
            }
        }.onErrorResponse(error);
        return shown[0];
    }

    @Test
    public void eachErrorGetsItsMessage() {
        // NoConnectionError gets three different messages: one for a ConnectException cause, one
        // for an UnknownHostException cause, and one for the cause-less error further down.
        assertEquals("网络连接失败", messageFor(new NoConnectionError(new ConnectException())));
        assertEquals("网络不给力,请检查网络状态", messageFor(new NoConnectionError(new UnknownHostException())));
        assertEquals("网络返回数据有误", messageFor(new ParseError(new JSONException("bad"))));
        assertEquals("连接超时:服务器太忙或网络延迟", messageFor(new TimeoutError()));
        assertEquals("网络连接有误", messageFor(new ServerError()));
        assertEquals("网络异常,请检查网络连接后重试\n（或请检查手机设置日期时间是否为当前时间）", messageFor(new NoConnectionError()));
        assertEquals("服务器正在维护中...", messageFor(new RedirectError()));
        assertEquals("服务器维护中...", messageFor(new AuthFailureError()));
    }
}
