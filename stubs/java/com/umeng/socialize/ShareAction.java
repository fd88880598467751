// Stand-in for the UMeng share SDK's share request (not served): nothing leaves the machine, and with no share client installed each share fails.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SHARE_MEDIA> displayList = new ArrayList<SHARE_MEDIA>();
    private final List<String> buttons = new ArrayList<String>();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList.clear();
        displayList.addAll(Arrays.asList(list));
        return this;
    }

    public ShareAction addButton(String showWord, String key, String icon, String grayIcon) {
        buttons.add(showWord);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    // The content is not kept: no share client runs in this stand-in.
    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** Reports on the main thread that no client for the platform is installed. */
    public void share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener l = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(p, new Throwable("No share client for " + p + " is installed"));
            }
        });
    }

    /** Shows the display list and the added buttons; a button is passed on with no platform. */
    public void open(ShareBoardConfig config) {
        final int n = displayList.size();
        final String[] items = new String[n + buttons.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = i < n ? displayList.get(i).name() : buttons.get(i - n);
        }
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boardListener.onclick(new SnsPlatform(items[which]), which < n ? displayList.get(which) : null);
            }
        }).show();
    }
}
