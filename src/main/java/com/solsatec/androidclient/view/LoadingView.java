/*
 * It has only a Context constructor, so it is created in code, not inflated from XML. It lays out
 * a centred vertical column of a ProgressBar and a white label over a translucent dark background.
 * setProgressText changes the label under the spinner.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-screen overlay with a spinner and a text, shown while a request runs.
 */
public class LoadingView extends LinearLayout {

    private final TextView progressText;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x66000000);
        // Takes the touches so the screen below cannot be used while loading.
        setClickable(true);
        addView(new ProgressBar(context));
        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        progressText.setText("加载中...");
        addView(progressText);
    }

    public void setProgressText(String text) {
        progressText.setText(text);
    }
}
