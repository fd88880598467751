/*
 * A singleton view of the signed-in user's profile that holds no state of its own. Each getter
 * reads PrefsManager afresh, and the name lookup passes an empty string as its default.
 */
package com.solsatec.androidclient.util;

/**
 * The signed-in user's profile, as MyFragment stores it in PrefsManager.
 */
public class UserInfo {

    private static final UserInfo instance = new UserInfo();

    public static UserInfo getInstance() {
        return instance;
    }

    /** Host-relative avatar path. */
    public String getAvatar() {
        return PrefsManager.getInstance().getUser58Avatar();
    }

    public String getUserName() {
        return PrefsManager.getInstance().getString("user_58_name", "");
    }
}
