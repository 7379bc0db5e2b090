package com.bellenix.rtv.support.videopush.overlay;

import android.view.View;

/**
 * Notifies the call listener when the user taps stop.
 */
final class StopCallClickListener implements View.OnClickListener {
    private final CallOverlay owner;

    StopCallClickListener(CallOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.callListener != null) owner.callListener.onDone();
    }
}
