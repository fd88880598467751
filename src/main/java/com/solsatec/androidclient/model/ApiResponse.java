/*
 * Reads code and msg once from a JSON reply and exposes them through several accessors that return
 * the same values.
 */
package com.solsatec.androidclient.model;

import org.json.JSONObject;

/** The common part of every API reply: "code" (0 = success) and "msg". */
public class ApiResponse {
    private final int code;
    private final String message;

    public ApiResponse(JSONObject json) {
        // A reply without "code" gets 0 from optInt and therefore counts as success; a missing
        // "msg" becomes an empty string.
        code = json.optInt("code");
        message = json.optString("msg");
    }

    public boolean isSuccess() { return code == 0; }
    public boolean isOK() { return isSuccess(); }
    public int getCode() { return code; }
    public int getResultCode() { return code; }
    public int getResult() { return code; }
    public String getMessage() { return message; }
}
