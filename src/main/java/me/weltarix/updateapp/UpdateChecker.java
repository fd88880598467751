/*
 * Asks the server for the latest app version and reports the result to a LogCallback. It POSTs the
 * default API parameters plus the stored user id to port/app_version.php through a CallbackBridge.
 * A successful JSON response is copied into an UpdateInfo, and its version is compared part by
 * part with the installed version name. The info is then passed to logInfo with code 0 and its
 * needUpdate flag set, while errors go to logError with code 1. A response that fails isSuccess,
 * has no version, or whose versions don't both split into three parts triggers no callback.
 */
package me.weltarix.updateapp;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.solsatec.androidclient.model.ApiResponse;
import com.solsatec.androidclient.net.listener.LogCallback;
import com.solsatec.androidclient.net.listener.ResponseCallback;
import com.solsatec.androidclient.bridge.CallbackBridge;
import com.solsatec.androidclient.util.ApiParams;
import com.solsatec.androidclient.util.Logger;
import com.solsatec.androidclient.util.PrefsManager;
import com.solsatec.androidclient.util.Utils;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class UpdateChecker {

    public static void checkUpdate(final Context context, final LogCallback logCallback) {
        CallbackBridge bridge = new CallbackBridge(context, new ResponseCallback() {
            @Override
            public void onStringLoaded(String response) {

            }

            @Override
            public void onJsonLoaded(JSONObject response) {
                ApiResponse resp = new ApiResponse(response);
                if (resp.isSuccess()) {
                    UpdateInfo info = new UpdateInfo();
                    // optString yields an empty string for missing keys, so a response without
                    // "version" stops at the isEmpty check below.
                    info.setVersion(response.optString("version"));
                    info.setContent(response.optString("content"));
                    info.setDownlink(response.optString("downlink"));
                    info.setAddTime(response.optString("addtime"));
                    info.setUpdateFlag(response.optString("isupdate"));
                    info.setLotteryStatus(response.optString("lottery_status"));
                    if (!TextUtils.isEmpty(info.getVersion())) {
                        String[] nowInfo = Utils.getVersionName(context).split("\\.");
                        Logger.log("getNowVersionInfo:",""+ Arrays.toString(nowInfo));

                        String[] newInfo = info.getVersion().split("\\.");
                        Logger.log("getNewVersionInfo:",info.getVersion()+"|"+nowInfo.length+"|"+newInfo.length);

                        // Both versions need exactly three dot-separated parts; for example, "1.2"
                        // against "1.2.3" returns silently.
                        if (nowInfo == null || newInfo == null || nowInfo.length != 3 || newInfo.length != 3) {
                            return;
                        }
                        Logger.log("getNewVersionInfo:",nowInfo[0]+"."+nowInfo[1]+"."+nowInfo[2]+","+
                                newInfo[0]+"."+newInfo[1]+"."+newInfo[2]);

                        boolean needUpdate = false;
                        int[] nowNum = new int[3];
                        int[] newNum = new int[3];
                        // The first differing part decides, left to right. For 1.2.10 against
                        // 1.3.0, the first parts are equal, then 2 < 3 sets needUpdate. For 2.0.0
                        // against 1.9.9, 2 > 1 stops with false. Equal versions finish the loop
                        // with false.
                        for (int i = 0; i < 3; i++) {
                            // A part that fails to parse is skipped and comparison goes on with
                            // the next. For example, "1.2b.3" against "1.3.3" ignores the middle
                            // part, and since 3 equals 3 the result is false.
                            try {
                                nowNum[i] = Integer.parseInt(nowInfo[i]);
                                newNum[i] = Integer.parseInt(newInfo[i]);
                                if (nowNum[i] < newNum[i]) {
                                    needUpdate = true;
                                    break;
                                } else if (nowNum[i] > newNum[i]) {
                                    break;
                                }
                            } catch (NumberFormatException e) {
                            }
                        }
                        info.setNeedUpdate(needUpdate);
                        // Reported whether or not an update is needed; the caller reads
                        // isNeedUpdate.
                        logCallback.logInfo(0,info);
                    }
                }

            }

            @Override
            public void onError(String errorStr) {
                logCallback.logError(1,errorStr);
            }
        });
        // user_id is added to the default parameter map returned here before sending.
        Map<String, String> params = ApiParams.getDefaultParams();
        params.put("user_id", PrefsManager.getInstance().getUserId());
        bridge.sendRequest(ApiParams.buildUrl("port/app_version.php"), Request.Method.POST, params);
    }

}
