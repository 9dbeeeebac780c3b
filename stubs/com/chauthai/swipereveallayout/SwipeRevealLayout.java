// Stand-in for the swipe-reveal row library (not served here): a frame whose first child is the
// view behind and whose last child is the main view on top. A horizontal drag slides the main
// view aside by the width of the view behind (to the left when that view sits at the right edge,
// else to the right); released past half way the row stays open, otherwise it closes.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Set;

public class SwipeRevealLayout extends FrameLayout {

    private final int touchSlop;
    private boolean lockDrag;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;

    // Set by ViewBinderHelper.bind: the ids of open rows, and this row's id.
    private Set<String> openIds;
    private String id;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    void bind(Set<String> openIds, String id) {
        this.openIds = openIds;
        this.id = id;
        dragging = false;
        setOpened(openIds.contains(id));
    }

    private void setOpened(boolean opened) {
        this.opened = opened;
        if (openIds != null) {
            if (opened) {
                openIds.add(id);
            } else {
                openIds.remove(id);
            }
        }
        getMainView().setTranslationX(opened ? openOffset() : 0);
    }

    private View getMainView() {
        return getChildAt(getChildCount() - 1);
    }

    // How far the main view moves to uncover the view behind; 0 until laid out.
    private float openOffset() {
        View behind = getChildAt(0);
        return behind.getLeft() > 0 ? -behind.getWidth() : behind.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!dragging) {
            getMainView().setTranslationX(opened ? openOffset() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = getMainView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!lockDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    // From here the row takes the gesture, and the list does not scroll.
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch no child took: keep it, so that a drag can follow.
                onInterceptTouchEvent(event);
                return !lockDrag;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(event);
                }
                if (dragging) {
                    float offset = openOffset();
                    float x = startTranslation + event.getX() - downX;
                    getMainView().setTranslationX(Math.max(Math.min(0, offset), Math.min(Math.max(0, offset), x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOpened(Math.abs(getMainView().getTranslationX()) > Math.abs(openOffset()) / 2);
                }
                return true;
        }
        return true;
    }
}
