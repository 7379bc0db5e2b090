package com.bellenix.rtv.gui.activity;

import android.view.View;

final class StreamPushAlertOkListener implements View.OnClickListener {
    final StreamPushAlertActivity activity;

    StreamPushAlertOkListener(StreamPushAlertActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.acceptPush();
    }
}
