package com.bellenix.rtv.gui.activity;

import android.widget.EditText;

import com.bellenix.rtv.utils.DeviceUtils;

final class TgDetailEditNameRunnable implements Runnable {
    final TgDetailEditNameListener parent;
    final EditText text;

    TgDetailEditNameRunnable(TgDetailEditNameListener p, EditText et) {
        parent = p;
        text = et;
    }

    @Override
    public final void run() {
        DeviceUtils.showKeyboard(parent.activity, text);
    }
}
