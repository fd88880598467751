/*
 * Counts against SystemClock.elapsedRealtime, so wall-clock changes do not skew it. start fixes
 * endTime and runs tick at once. tick redraws and reposts itself until the time is up, then shows
 * 00:00, stops posting and calls the listener once. setCountdown is an alias of start, and the
 * OnCountdownEndListener overload wraps its listener in a CountdownEndListener.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as mm:ss, ticks each second and tells its listener when it reaches zero.
 */
public class CountdownView extends TextView {

    private long endTime;
    private CountdownEndListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                setText("00:00");
                if (listener != null) {
                    listener.onCountdownEnd(CountdownView.this);
                }
                return;
            }
            // Rounds up, so 00:01 stays on screen until the very end. For example, 1500 ms left
            // shows 00:02.
            long seconds = (left + 999) / 1000;
            setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            // Waits exactly until the next whole-second boundary. For example, 1500 ms left gives
            // (1499 % 1000) + 1 = 500 ms, and 2000 ms left gives 1000 ms.
            postDelayed(this, (left - 1) % 1000 + 1);
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millis;
        tick.run();
    }

    public void setCountdown(long millis) {
        start(millis);
    }

    public void setOnCountdownEndListener(CountdownEndListener listener) {
        this.listener = listener;
    }

    public void setOnCountdownEndListener(final OnCountdownEndListener listener) {
        setOnCountdownEndListener(listener == null ? null : new CountdownEndListener() {
            @Override
            public void onCountdownEnd(CountdownView view) {
                listener.onEnd(view);
            }
        });
    }

    public interface CountdownEndListener {
        void onCountdownEnd(CountdownView view);
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView view);
    }
}
