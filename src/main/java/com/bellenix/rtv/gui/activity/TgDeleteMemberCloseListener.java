package com.bellenix.rtv.gui.activity;

import android.view.View;

import com.bellenix.rtv.R;

final class TgDeleteMemberCloseListener implements View.OnClickListener {
    final TgDeleteMemberActivity activity;

    TgDeleteMemberCloseListener(TgDeleteMemberActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
