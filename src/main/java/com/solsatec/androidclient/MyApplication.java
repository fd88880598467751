/*
 * Process-wide holder set up before any activity: onCreate stores the instance and builds the
 * shared Volley queue and the image loader, which other code then reaches through the static
 * getters. Login state and the list of open BaseActivity screens are kept only in memory here.
 */
package com.solsatec.androidclient;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solsatec.androidclient.base.BaseActivity;

import java.util.ArrayList;

/**
 * 应用入口：网络请求队列、图片加载器、登录状态和打开的页面列表
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static RequestQueue requestQueue;
    private final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();
    /**
     * Not persisted, so it starts out false in every new process.
     */
    private boolean loggedIn;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public ArrayList<BaseActivity> getActivities() {
        // Returns the live list itself, so callers see and change the same entries that
        // addActivity and removeActivity work on.
        return activities;
    }
}
