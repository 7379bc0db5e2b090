package com.bellenix.rtv.support.videopush.overlay;

import android.view.View;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.support.videopush.i.ToastHelper;

/**
 * Toggles the video flag.
 */
final class VideoToggleListener implements View.OnClickListener {
    private final CallOverlay owner;

    VideoToggleListener(CallOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (MyApplication.videoEnabled) {
            MyApplication.videoEnabled = false;
            ToastHelper.showToast(owner.context, "Close Video", 0);
        } else {
            MyApplication.videoEnabled = true;
            ToastHelper.showToast(owner.context, "Open Video", 0);
        }
    }
}
