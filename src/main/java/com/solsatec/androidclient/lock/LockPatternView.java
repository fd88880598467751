/*
 * Custom 3x3 pattern view: onTouchEvent maps touches to cells through hitCell, and addCell appends
 * them to pattern and marks them in drawn. The listener hears the start, each added cell, the
 * finished pattern on lift, or a clear on cancel. onDraw paints the path through the chosen cells
 * and every cell ring, coloured by displayMode. pattern and drawn must always change together,
 * which clearPattern and addCell maintain.
 */
package com.solsatec.androidclient.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid on which the user draws a pattern through cells, after AOSP's LockPatternView.
 */
public class LockPatternView extends View {

    private static final int COLOR_IDLE = 0xccffffff;
    private static final int COLOR_CORRECT = 0xff0baffe;
    private static final int COLOR_WRONG = 0xffff4444;

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    public static class Cell {
        /**
         * All nine cells are created once, so the same row and column always give the same object
         * and cells can be compared by reference.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // A row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
            return CELLS[row][column];
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Nine is the most cells a pattern can hold, since each cell is used only once.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] drawn = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * Off by default; FLAG_IGNORE_VIEW_SETTING below makes the feedback fire even when the view's
     * own haptic setting is off.
     */
    private boolean tactileFeedback;
    /**
     * True from the first hit cell until lift or cancel; a touch that never hits a cell produces
     * no callbacks.
     */
    private boolean inProgress;
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        // Also resets a Wrong display, so the next drawing starts in the normal colour.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller side so the grid is square.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                // fall through: the first touch may already hit a cell
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                Cell hit = hitCell(touchX, touchY);
                // drawn makes each cell count only once, so passing back over a cell does not add
                // it again.
                if (hit != null && !drawn[hit.row][hit.column]) {
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(hit);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        // The listener gets a copy, so it may keep the list while pattern is later
                        // cleared.
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
        }
        invalidate();
        // Returning true keeps MOVE and UP events coming to this view.
        return true;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            // A straight or diagonal jump over the middle cell picks that cell up too.
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row, dc = cell.column - last.column;
            // On a 3x3 grid each difference is -2..2, and neither being ±1 means both are 0 or ±2,
            // so a cell lies exactly between the two; e.g. (0,0) to (2,2) gives (1,1), (0,0) to
            // (0,2) gives (0,1), and (0,0) to (1,2) adds nothing.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && !drawn[last.row + dr / 2][last.column + dc / 2]) {
                // The middle cell is adjacent to last, so the recursion goes only one level deep;
                // the middle cell gets its own haptic tick and onPatternCellAdded before the
                // target cell does.
                addCell(Cell.of(last.row + dr / 2, last.column + dc / 2));
            }
        }
        pattern.add(cell);
        drawn[cell.row][cell.column] = true;
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
        }
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    private float radius() {
        // e.g. a 300-pixel square with no padding gives 100-pixel cells and a radius of about 33.
        return Math.min(cellWidth(), cellHeight()) / 3;
    }

    private Cell hitCell(float x, float y) {
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        float dx = x - centerX(column), dy = y - centerY(row), r = radius();
        // Only touches within the radius of the cell centre count; in that 300-pixel grid,
        // (180,150) is 30 from the middle centre and hits, while (190,150) is 40 away and misses.
        return dx * dx + dy * dy <= r * r ? Cell.of(row, column) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        // Animate is drawn the same as Correct.
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        paint.setStyle(Paint.Style.STROKE);
        if (!pattern.isEmpty()) {
            path.reset();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (inProgress) {
                // While drawing, the line also trails from the last cell to the finger.
                path.lineTo(touchX, touchY);
            }
            paint.setColor(color);
            paint.setStrokeWidth(r / 6);
            canvas.drawPath(path, paint);
        }
        // Rings use half the path's stroke width; drawn cells also get a filled dot with a third
        // of the radius.
        paint.setStrokeWidth(r / 12);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(drawn[row][column] ? color : COLOR_IDLE);
                canvas.drawCircle(centerX(column), centerY(row), r, paint);
                if (drawn[row][column]) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), r / 3, paint);
                }
            }
        }
    }
}
