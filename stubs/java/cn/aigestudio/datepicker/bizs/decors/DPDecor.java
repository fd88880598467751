// Stand-in for the calendar date-picker library's cell decorator (not served).
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DPDecor {
    /** Draws a plain round background in the cell. */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
        canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), Math.min(rect.width(), rect.height()) / 2.2f, paint);
    }

    /** Called by the picker for the cell of each decorated date. */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String date) {
        drawDecorBG(canvas, rect, paint);
    }
}
