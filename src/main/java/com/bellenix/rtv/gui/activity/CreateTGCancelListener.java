package com.bellenix.rtv.gui.activity;

import android.view.View;

import com.bellenix.rtv.R;
import com.bellenix.rtv.utils.DeviceUtils;

final class CreateTGCancelListener implements View.OnClickListener {
    final CreateTGActivity activity;

    CreateTGCancelListener(CreateTGActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        DeviceUtils.hideKeyboard(activity);
        activity.finish();
        activity.overridePendingTransition(0, R.anim.slide_out_to_right);
    }
}
