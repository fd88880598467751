/*
 * Keeps one boolean, opened, which onDraw shows as a rounded track with a white knob at the left
 * when off and the right when on. A user click goes through performClick, which flips the state,
 * redraws and then tells the listener. setOpened and its alias toggleSwitch change the state and
 * redraw without any callback.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A click toggles it and reports the new state; setting it from code reports
 * nothing.
 */
public class SwitchView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so taps reach performClick.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state changes before the listener runs, so isOpened called inside toggleToOn already
        // returns true.
        setOpened(!opened);
        if (listener != null) {
            if (opened) {
                listener.toggleToOn(this);
            } else {
                listener.toggleToOff(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 50 × 30 dp, for example 100 × 60 px at density 2. resolveSize keeps
        // it under an unspecified spec, caps it under AT_MOST, and lets an EXACTLY spec override
        // it.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(opened ? 0xff0baffe : 0xffdddddd);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // A corner radius of half the height fully rounds the track ends. The knob has 85% of that
        // radius and is centred on one end cap.
        canvas.drawCircle(opened ? w - r : r, r, r * 0.85f, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
