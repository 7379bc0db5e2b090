package com.bellenix.rtv.gui.activity;

import android.view.View;

final class StreamPushAlertCancelListener implements View.OnClickListener {
    final StreamPushAlertActivity activity;

    StreamPushAlertCancelListener(StreamPushAlertActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.refusePush();
    }
}
