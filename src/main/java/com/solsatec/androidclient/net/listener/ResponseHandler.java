/*
 * Volley success listener whose onResponse is left to each user.
 */
package com.solsatec.androidclient.net.listener;

import com.android.volley.Response;

public abstract class ResponseHandler<T> implements Response.Listener<T> {
}
