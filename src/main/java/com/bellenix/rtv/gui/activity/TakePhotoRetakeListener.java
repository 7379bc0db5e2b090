package com.bellenix.rtv.gui.activity;

import android.view.View;

final class TakePhotoRetakeListener implements View.OnClickListener {
    final TakePhotoActivity activity;

    TakePhotoRetakeListener(TakePhotoActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        activity.takePhoto();
    }
}
