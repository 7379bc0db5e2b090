package com.bellenix.rtv.gui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellenix.rtv.support.videopush.player.CompoundStreamTextureView;

final class StreamPullTouchListener implements View.OnTouchListener {
    final StreamPullDynamicActivity activity;

    StreamPullTouchListener(StreamPullDynamicActivity a) {
        activity = a;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        final RelativeLayout parent = (RelativeLayout) v;
        final int index = (Integer) parent.getTag();

        // A second tap on the same view within 700 ms counts as a double tap
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long msDown = System.currentTimeMillis();
                if (msDown - activity.timestamp < 700 && activity.counter == index) {
                    activity.timestamp = 0;
                    activity.counter = 0;
                    handled = true;
                } else {
                    activity.timestamp = msDown;
                    activity.counter = index;
                }
                break;
            default:
                break;
        }
        if (handled) {
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            boolean fullsized = (layoutParams.width == activity.singleSize && layoutParams.height == activity.singleSize);
            if (fullsized) {
                activity.relayout();
            } else {
                for (int i = 0; i < activity.streamViews.size(); i++) {
                    CompoundStreamTextureView single = (CompoundStreamTextureView) activity.streamViews.valueAt(i);
                    if (((Integer) single.getTag()).intValue() == index) {
                        layoutParams.width = activity.singleSize;
                        layoutParams.height = activity.singleSize;
                        parent.setLayoutParams(layoutParams);
                    } else {
                        single.setVisibility(View.GONE);
                    }
                }
            }
        }
        return handled;
    }
}
