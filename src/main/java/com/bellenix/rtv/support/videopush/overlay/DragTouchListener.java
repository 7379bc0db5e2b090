package com.bellenix.rtv.support.videopush.overlay;

import android.view.MotionEvent;
import android.view.View;

/**
 * Handles dragging of the floating overlay window.
 */
final class DragTouchListener implements View.OnTouchListener {
    private final CallOverlay owner;

    DragTouchListener(CallOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (owner.windowManager == null || owner.rootView == null || owner.layoutParams == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.touchOffsetX = (int) event.getX();
                owner.touchOffsetY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                owner.layoutParams.x = (int) (event.getRawX() - owner.touchOffsetX);
                owner.layoutParams.y = (int) (event.getRawY() - owner.touchOffsetY);
                owner.windowManager.updateViewLayout(owner.rootView, owner.layoutParams);
                break;
        }
        return false;
    }
}
