package com.bellenix.rtv.gui.activity;

import com.bellenix.rtv.support.videopush.player.PlayerCallback;

final class StreamPullPlayerCallback implements PlayerCallback {
    final StreamPullDynamicActivity activity;

    StreamPullPlayerCallback(StreamPullDynamicActivity a) {
        activity = a;
    }

    @Override
    public final void onStarted() {
        StreamPullDynamicActivity.onPlayerStarted(activity);
    }

    @Override
    public final void onStopped() {
        StreamPullDynamicActivity.onPlayerStopped(activity);
    }

    @Override
    public final void onReconnected() {
        StreamPullDynamicActivity.onPlayerStarted(activity);
    }

    @Override
    public final void onDisconnected() {
        StreamPullDynamicActivity.onPlayerStopped(activity);
    }
}
