/*
 * Drawn entirely in onDraw from a few fields, and every setter stores its value and calls
 * invalidate so the next frame redraws. One Paint is shared by the ring and the texts, so onDraw
 * sets style, width, colour and size again before each drawing step.
 */
package com.solsatec.androidclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-100), with a centre text and a smaller text below
 * it. A null text shows the progress as a percentage.
 */
public class DonutProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private String text;
    private String innerBottomText;
    private int textColor = 0xff0baffe;
    private int innerBottomTextColor = 0xff0baffe;
    private int finishedStrokeColor = 0xff0baffe;
    private int unfinishedStrokeColor = 0xffdddddd;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setInnerBottomText(String innerBottomText) {
        this.innerBottomText = innerBottomText;
        invalidate();
    }

    public void setInnerBottomTextColor(int innerBottomTextColor) {
        this.innerBottomTextColor = innerBottomTextColor;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the shorter side with a stroke 1/14 of it, and the oval is inset by half a
        // stroke so the stroke stays inside the view. For example, 140 × 140 gives a stroke of 10
        // and an oval from 5 to 135.
        float w = getWidth(), h = getHeight(), size = Math.min(w, h), stroke = size / 14;
        ring.set((w - size + stroke) / 2, (h - size + stroke) / 2, (w + size - stroke) / 2, (h + size - stroke) / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(finishedStrokeColor);
        // Starts at the top (-90°) and sweeps 3.6° per percent, clamped to 0 to 100. So progress
        // 25 draws 90° and 150 draws a full circle.
        canvas.drawArc(ring, -90, 3.6f * Math.max(0, Math.min(progress, 100)), false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(size / 5);
        // The fallback percentage shows the raw progress, not the clamped value.
        String center = text != null ? text : progress + "%";
        // Ascent is negative, so subtracting half of descent plus ascent centres the text's glyphs
        // vertically on h / 2.
        canvas.drawText(center, w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        if (!TextUtils.isEmpty(innerBottomText)) {
            paint.setColor(innerBottomTextColor);
            paint.setTextSize(size / 8);
            // The baseline sits a quarter of the ring size below the centre.
            canvas.drawText(innerBottomText, w / 2, h / 2 + size / 4, paint);
        }
    }
}
