package com.bellenix.rtv.support.videopush.overlay;

import android.view.View;

final class SpeakerAdjustClickListener implements View.OnClickListener {
    private final CallOverlay owner;

    SpeakerAdjustClickListener(CallOverlay owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.micMode = false;
        owner.volumeSeekBar.setVisibility(View.VISIBLE);
    }
}
