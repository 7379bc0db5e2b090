package com.bellenix.rtv.support.streaming;

import com.bellenix.rtv.support.videopush.config.PushConfig;
import com.bellenix.rtv.utils.DeviceUtils;

final class PendingFrameTask implements Runnable {
    final StreamController session;

    PendingFrameTask(StreamController session) {
        this.session = session;
    }

    @Override
    public final void run() {
        if (this.session.requestedMode != this.session.currentMode) {
            if (this.session.videoEncoder != null) {
                if (DeviceUtils.isHct6753Device()) {
                    if (this.session.modeSwitchAllowed) {
                        this.session.videoEncoder.applyMode(this.session.requestedMode);
                        this.session.pendingMode = this.session.requestedMode;
                    } else {
                        this.session.pendingMode = this.session.currentMode;
                    }
                } else {
                    this.session.videoEncoder.applyMode(this.session.requestedMode);
                    this.session.pendingMode = this.session.requestedMode;
                }
            } else {
                this.session.pendingMode = this.session.currentMode;
            }
        } else {
            this.session.pendingMode = this.session.currentMode;
        }
        this.session.requestedMode = this.session.currentMode;
        PushConfig.setRotation(this.session.pendingMode);
        this.session.modeUpdateScheduled = false;
    }
}
