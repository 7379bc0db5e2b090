package com.bellenix.rtv.gui.activity;

import android.view.View;

final class ResetClickListener2
        implements View.OnClickListener {
    final itrunkSettingActivity activity;

    ResetClickListener2(itrunkSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.revealDebugMenu();
    }
}
