/*
 * Makes a list row swipeable: the first child is pinned to the right edge and hidden, and the last
 * child slides over it through translationX between 0 and minus the first child's width. Touches
 * are intercepted once a move is mostly horizontal and beyond the touch slop; onTouchEvent then
 * drags the main view, and on release setOpened snaps it open or closed, animating and telling
 * stateListener. Layout reapplies the open offset so a relayout keeps the state.
 */
package com.valtarex.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row of two layers: the first child (the actions) lies at the right edge under the last child
 * (the main view). Swiping the main view to the left reveals the actions; swiping it back, or
 * close(), hides them again.
 */
public class SwipeRevealLayout extends FrameLayout {
    /**
     * Target state, set at once by setOpened even while the animation is still running.
     */
    private boolean opened;
    private float downX, downY, startOffset;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Called on every setOpened; ViewBinderHelper.bind clears it before restoring a state so the
     * restore is not recorded.
     */
    OnStateChangeListener stateListener;

    interface OnStateChangeListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View secondaryView() {
        return getChildAt(0);
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * Swipe distance, 0 with fewer than two children; e.g. a 240 px action view allows offsets
     * from -240 to 0.
     */
    private int range() {
        return getChildCount() < 2 ? 0 : secondaryView().getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) secondaryView().setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View secondary = secondaryView();
        int width = right - left;
        // Pins the secondary view to the right edge keeping its vertical bounds; e.g. width 1080
        // and measured width 240 place it from 840 to 1080.
        secondary.layout(width - secondary.getMeasuredWidth(), secondary.getTop(), width, secondary.getBottom());
        // The width may have changed, so the open offset is recomputed from range.
        mainView().setTranslationX(opened ? -range() : 0);
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        setOpened(true, animation);
    }

    public void close(boolean animation) {
        setOpened(false, animation);
    }

    private void setOpened(boolean open, boolean animation) {
        opened = open;
        if (getChildCount() < 2) return;
        // Made visible before moving so it shows while sliding; the end action hides it only if
        // the layout is still closed when it runs.
        secondaryView().setVisibility(VISIBLE);
        View main = mainView();
        // Stops any animation still running so the new target wins.
        main.animate().cancel();
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (!opened) secondaryView().setVisibility(INVISIBLE);
            }
        };
        if (animation) {
            main.animate().translationX(open ? -range() : 0).withEndAction(done).start();
        } else {
            main.setTranslationX(open ? -range() : 0);
            done.run();
        }
        if (stateListener != null) stateListener.onStateChanged(this, open);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startOffset = getChildCount() < 2 ? 0 : mainView().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // A drag starts only when the horizontal move passes the slop and beats the vertical
            // one, leaving vertical scrolls to the parent, which is then told not to intercept.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Once true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) return super.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = mainView().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                secondaryView().setVisibility(VISIBLE);
                // Clamped to [-range, 0]; e.g. range 240, start -240, finger +100 gives -140, and
                // +300 gives 0.
                float offset = Math.max(-range(), Math.min(0, startOffset + ev.getX() - downX));
                mainView().setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Opens when past half the range, e.g. with range 240 an offset of -130 opens and
                // -100 closes.
                setOpened(mainView().getTranslationX() < -range() / 2f, true);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
