/*
 * onDraw rebuilds a reused Path as the largest circle centred in the view, with the shorter side
 * as its diameter. It clips the canvas to that circle while ImageView draws, then restores the
 * canvas so later drawing is not clipped.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to a circle.
 */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        clip.reset();
        clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
