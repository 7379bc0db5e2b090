package com.bellenix.rtv.gui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.bellenix.rtv.utils.DeviceUtils;

final class TakePhotoTouchListener implements View.OnTouchListener {
    final TakePhotoActivity activity;

    TakePhotoTouchListener(TakePhotoActivity a) {
        activity = a;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        DeviceUtils.hideKeyboard(activity);
        return false;
    }
}
