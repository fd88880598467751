/*
 * Builds request URLs and the parameter maps sent with API calls, and checks whether a network
 * connection is up. Every parameter method starts from getBaseParams, which holds only the is_from
 * entry, then adds at most one entry of its own before returning the map to the caller.
 */
package com.solsatec.androidclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口地址与公共请求参数
 */
public class ApiParams {
	/**
	 * The base comes from the api.base system property, falling back to the built-in address, and
	 * path is appended as given, so a path starting with a slash after a base ending in one yields
	 * a double slash; the fixed dcode query always follows the path.
	 */
	public static String buildUrl(String path) {
		 return System.getProperty("api.base", "https://service.example/") + path +
		 "?dcode=YOUR_DCODE";
	}

	/**
	 * A new HashMap on every call, so the entry added by one caller, such as sendpage, never shows
	 * up in another caller's map.
	 */
	private static Map<String, String> getBaseParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("is_from", "and_1.1.8");
		return params;
	}

	/**
	 * 默认的请求参数
	 */
	public static Map<String, String> getDefaultParams() {
		return getBaseParams();
	}

	/**
	 * 注册接口请求参数
	 */
	public static Map<String, String> getRegParams() {
		Map<String, String> params = getBaseParams();
		params.put("sendpage", "reg");
		return params;
	}

	/**
	 * 忘记密码接口请求参数
	 */
	public static Map<String, String> getForgetPwdParams() {
		Map<String, String> params = getBaseParams();
		params.put("sendpage", "forgetpwd");
		return params;
	}

	/**
	 * 忘记交易密码请求参数
	 */
	public static Map<String, String> getForgetPayPwdParams() {
		Map<String, String> params = getBaseParams();
		params.put("sendpage", "forgetpaypwd");
		return params;
	}

	/**
	 * 验证手机号码接口请求参数
	 */
	public static Map<String, String> getVerifyPhoneParams() {
		Map<String, String> params = getBaseParams();
		params.put("sendpage", "verifyphone");
		return params;
	}

	public static Map<String, String> getScrollPicParams() {
		Map<String, String> params = getBaseParams();
		params.put("scrollpictype", "2");
		return params;
	}

	public static Map<String, String> getHeaderParams() {
		return getBaseParams();
	}

	/**
	 * True only when an active network exists, reports isConnected and is in the CONNECTED state;
	 * a missing connectivity service, no active network, or any exception thrown while querying
	 * all leave the result false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo workNetworkInfo = cm.getActiveNetworkInfo();
				if (workNetworkInfo != null && workNetworkInfo.isConnected()) {
					if (workNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
						result = true;
					}

				}
			}
		} catch (Exception e) {

		}
		return result;
	}
}
