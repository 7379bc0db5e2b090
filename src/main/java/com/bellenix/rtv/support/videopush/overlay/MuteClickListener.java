package com.bellenix.rtv.support.videopush.overlay;

import android.view.View;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.support.videopush.i.ToastHelper;

/**
 * Toggles the audio mute flag.
 */
final class MuteClickListener implements View.OnClickListener {
    private final CallOverlay owner;

    MuteClickListener(CallOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (MyApplication.audioEnabled) {
            MyApplication.audioEnabled = false;
            ToastHelper.showToast(owner.context, "Mute", 0);
        } else {
            MyApplication.audioEnabled = true;
            ToastHelper.showToast(owner.context, "Un mute", 0);
        }
    }
}
