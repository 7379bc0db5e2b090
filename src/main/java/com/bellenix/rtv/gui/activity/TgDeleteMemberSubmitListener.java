package com.bellenix.rtv.gui.activity;

import android.view.View;

import com.bellenix.rtv.MyApplication;

final class TgDeleteMemberSubmitListener implements View.OnClickListener {
    final TgDeleteMemberActivity activity;

    TgDeleteMemberSubmitListener(TgDeleteMemberActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        if (activity.memberAdapter.getSelectedIds().length != 0) {
            MyApplication.getDataManager().removeTgMembers(activity.tgInfo.id, activity.memberAdapter.getSelectedIds(), activity.handler);
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
