/*
 * Adapts the result hooks of BaseApiClient to one ResponseCallback: each override passes its
 * argument unchanged to the matching listener method, so string, JSON and failure results all end
 * up at a single listener supplied at construction.
 */
package com.solsatec.androidclient.bridge;

import android.content.Context;

import com.solsatec.androidclient.net.listener.BaseApiClient;
import com.solsatec.androidclient.net.listener.ResponseCallback;

import org.json.JSONObject;

/**
 * 统一接口回调的功能类，便于统一对网络请求结果进行一致性的处理
 */
public class CallbackBridge extends BaseApiClient {

	private ResponseCallback listener;

	/**
	 * @param context
	 * @param listener
	 *            回调监听。
	 */
	public CallbackBridge(Context context, ResponseCallback listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void onStringResult(String rspText) {
		// A null listener is accepted, and results are then silently dropped.
		if (listener != null) {
			listener.onStringLoaded(rspText);
		}
	}

	@Override
	public void onJsonResult(JSONObject jsonObj) {
		if (listener != null) {
			listener.onJsonLoaded(jsonObj);
		}
	}

	@Override
	public void onFailure(String errText) {
		if (listener != null) {
			listener.onError(errText);
		}
	}

}
