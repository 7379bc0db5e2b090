package com.bellenix.rtv.support.videopush.overlay;

import android.view.View;

/**
 * Forwards back navigation taps to the call listener.
 */
final class BackClickListener implements View.OnClickListener {
    private final CallOverlay owner;

    BackClickListener(CallOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.callListener != null) owner.callListener.onDone();
    }
}
