/*
 * Animates its text from zero to a target. start resets the frame counter and runs step at once.
 * step then reposts itself every FRAME_MILLIS until frame reaches frames, so the default 30 frames
 * take about 0.9 s.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * A TextView that counts its number up from zero to a target over a number of frames.
 */
public class CountView extends TextView {

    private static final long FRAME_MILLIS = 30;

    private DecimalFormat format = new DecimalFormat("0.00");
    private int frames = 30;
    private int frame;
    private double target;
    private boolean integer;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            frame++;
            // The value is a linear interpolation. For example, target 100 over 30 frames shows
            // 3.33 at frame 1, 50.00 at frame 15 and exactly 100 on the last frame. With frames
            // set to zero or less, the target shows at once and nothing is reposted.
            double value = frame >= frames ? target : target * frame / frames;
            setText(format.format(integer ? Math.floor(value) : value));
            if (frame < frames) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A DecimalFormat pattern, such as "0" or "0.00". */
    public void setFormat(String pattern) {
        format = new DecimalFormat(pattern);
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    public void countTo(double target) {
        start(target, false);
    }

    /** Counts in whole steps up to the target rounded to a whole number. */
    public void countToInteger(double target) {
        start(Math.round(target), true);
    }

    private void start(double target, boolean integer) {
        // Cancels any count still running so two animations never interleave their frames.
        removeCallbacks(step);
        this.target = target;
        this.integer = integer;
        frame = 0;
        step.run();
    }
}
