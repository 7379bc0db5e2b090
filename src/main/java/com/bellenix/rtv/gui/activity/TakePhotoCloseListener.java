package com.bellenix.rtv.gui.activity;

import android.view.View;

final class TakePhotoCloseListener implements View.OnClickListener {
    final TakePhotoActivity activity;

    TakePhotoCloseListener(TakePhotoActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
