package com.bellenix.rtv.gui.activity;

import android.widget.CompoundButton;

final class TgDeleteMemberCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TgDeleteMemberActivity activity;

    TgDeleteMemberCheckListener(TgDeleteMemberActivity a) {
        activity = a;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.memberAdapter.selectAll();
        } else {
            activity.memberAdapter.selectAll();
            activity.memberAdapter.invertSelection();
        }
    }
}
