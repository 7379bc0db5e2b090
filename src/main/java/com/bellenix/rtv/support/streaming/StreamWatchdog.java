package com.bellenix.rtv.support.streaming;

final class StreamWatchdog implements Runnable {
    final StreamController session;

    private StreamWatchdog(StreamController session) {
        this.session = session;
    }

    StreamWatchdog(StreamController session, byte marker) {
        this(session);
    }

    @Override
    public final void run() {
        // Restart only while connected and idle; otherwise retry shortly.
        if (this.session.pusher != null && this.session.pusher.connection.transport.isConnected() && this.session.frameIdle) {
            this.session.restarting = true;
            this.session.stopEncoders();
            this.session.startEncoders();
            if (this.session.audioEncoder != null) {
                this.session.audioEncoder.requestKeyFrame();
            }
            if (this.session.videoEncoder != null) {
                this.session.videoEncoder.requestSyncFrame();
            }
            if (this.session.pusher != null) {
                this.session.pusher.resendAudioHeader = true;
                this.session.pusher.resendVideoHeader = true;
                this.session.pusher.reconnect();
            }
            this.session.handler.postDelayed(this.session.rotateTask, StreamController.millisToNextTenMinutes());
            return;
        }
        this.session.handler.postDelayed(this.session.rotateTask, 30);
    }
}
