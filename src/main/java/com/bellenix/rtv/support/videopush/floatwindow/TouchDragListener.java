package com.bellenix.rtv.support.videopush.floatwindow;

import android.view.MotionEvent;
import android.view.View;

final class TouchDragListener implements View.OnTouchListener {
    final FloatStreamController owner;

    TouchDragListener(FloatStreamController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.owner.windowParams.x = (int)(event.getRawX() - ((float)(this.owner.floatView.getMeasuredWidth() / 2)));
        this.owner.windowParams.y = (int)(event.getRawY() - ((float)(this.owner.floatView.getMeasuredHeight() / 2)) - 25.0f);
        this.owner.windowManager.updateViewLayout(this.owner.floatView, this.owner.windowParams);
        return false;
    }
}
