// Stand-in for LongImageView (com.shizhefei.view.largeimage, not served): shows a decoded image scaled to the view's width.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class LongImageView extends View {
    private final Rect dst = new Rect();
    private Bitmap bitmap;

    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub decodes the whole stream into one bitmap at once, unlike the library, which
     * decodes a large image region by region as it is shown.
     */
    public void setImage(InputStream in) {
        bitmap = BitmapFactory.decodeStream(in);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = bitmap == null ? 0 : w * bitmap.getHeight() / bitmap.getWidth();
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            dst.set(0, 0, getWidth(), getWidth() * bitmap.getHeight() / bitmap.getWidth());
            canvas.drawBitmap(bitmap, null, dst, null);
        }
    }
}
