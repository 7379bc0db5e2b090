package com.bellenix.rtv.gui.activity;

import android.view.View;

import com.bellenix.rtv.R;

final class TgDetailCloseListener implements View.OnClickListener {
    final TgDetailActivity activity;

    TgDetailCloseListener(TgDetailActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
