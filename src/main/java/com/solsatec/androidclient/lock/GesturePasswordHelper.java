/*
 * Stores the gesture pattern as a hash in the private "gesture" preferences under one key:
 * savePattern writes it, checkPattern hashes a new drawing and compares the two, and clearPassword
 * removes it. One instance is shared and bound to the application context.
 */
package com.solsatec.androidclient.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the gesture password as a SHA-1 hash of its cell sequence, as AOSP LockPatternUtils does.
 */
public class GesturePasswordHelper {

    private static final String KEY_PATTERN = "gesture_pattern";
    private static GesturePasswordHelper instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private GesturePasswordHelper(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("gesture", Context.MODE_PRIVATE);
    }

    public static synchronized GesturePasswordHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Also rebuilds the instance if a different application context is passed.
        if (instance == null || instance.appContext != app) {
            instance = new GesturePasswordHelper(app);
        }
        return instance;
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        prefs.edit().putString(KEY_PATTERN, hash(pattern)).commit();
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        // With nothing saved, getString returns null and equals yields false.
        return hash(pattern).equals(prefs.getString(KEY_PATTERN, null));
    }

    public boolean hasGesturePassword() {
        return prefs.contains(KEY_PATTERN);
    }

    public boolean isPasswordSet() {
        return hasGesturePassword();
    }

    public void clearPassword() {
        prefs.edit().remove(KEY_PATTERN).commit();
    }

    private static String hash(List<LockPatternView.Cell> pattern) {
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Cells map to 0..8 row by row, e.g. row 1, column 2 becomes 5; one byte is written
            // per cell, in drawing order.
            cells[i] = (byte) (cell.row * 3 + cell.column);
        }
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cells), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is required on every Java platform, so this is not expected to happen; if it
            // does, it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
