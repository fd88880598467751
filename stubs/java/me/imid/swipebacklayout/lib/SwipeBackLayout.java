// Stand-in for SwipeBackLayout (me.imid.swipebacklayout.lib): a drag from the left edge past a threshold closes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    private static final int EDGE_LEFT = 1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final float THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int edgeSize;
    private final int touchSlop;
    private boolean enabled = true;
    private Activity activity;
    private View content;
    private float downX, downY, percent;
    private boolean edge, dragging, over;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (20 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        enabled = enable;
    }

    /** Adds a listener told of edge touches, drag progress and passing the threshold. */
    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Moves the activity's decor content into this layout, which takes its place in the decor. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        content.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Down was already seen by onInterceptTouchEvent.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN ? edge : track(ev);
    }

    private boolean track(MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Only the left edge is tracked; the library can also track the right and bottom
                // edges.
                edge = downX < edgeSize;
                dragging = over = false;
                percent = 0;
                if (edge) {
                    for (SwipeListener l : listeners) l.onEdgeTouch(EDGE_LEFT);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (edge && !dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                if (dragging) {
                    percent = Math.min(1f, Math.max(0f, dx / getWidth()));
                    content.setTranslationX(percent * getWidth());
                    // Sent on every move here; the library sends onScrollStateChange only when the
                    // drag state changes.
                    for (SwipeListener l : listeners) l.onScrollStateChange(STATE_DRAGGING, percent);
                    if (!over && percent >= THRESHOLD) {
                        over = true;
                        for (SwipeListener l : listeners) l.onScrollOverThreshold();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasEdge = edge;
                // The threshold alone decides here, finishing at once or snapping back without
                // animation; the library also finishes on a rightward fling and first slides the
                // content off screen in a settling state.
                if (dragging && percent >= THRESHOLD && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                if (dragging) {
                    for (SwipeListener l : listeners) l.onScrollStateChange(STATE_IDLE, percent);
                }
                edge = dragging = false;
                return wasEdge;
        }
        return edge;
    }
}
