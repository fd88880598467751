/*
 * Single callback with no arguments and no return value.
 */
package com.solsatec.androidclient.callback;

/**
 * Called when the user taps "mark all read" on the notice list screen.
 */
public interface ReadMarkCallback {

    void onReadMark();
}
