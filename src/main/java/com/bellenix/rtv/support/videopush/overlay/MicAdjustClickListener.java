package com.bellenix.rtv.support.videopush.overlay;

import android.view.View;

final class MicAdjustClickListener implements View.OnClickListener {
    private final CallOverlay owner;

    MicAdjustClickListener(CallOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.micMode = true;
        owner.volumeSeekBar.setVisibility(View.VISIBLE);
    }
}
