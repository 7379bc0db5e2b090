package com.bellenix.rtv.gui.activity;

import android.view.KeyEvent;
import android.view.View;

final class TakePhotoBackKeyListener implements View.OnKeyListener {
    final TakePhotoActivity activity;

    TakePhotoBackKeyListener(TakePhotoActivity a) {
        activity = a;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consume back key to prevent default behavior
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }
}
