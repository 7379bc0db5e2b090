package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.view.View;

final class TakePhotoManageListener implements View.OnClickListener {
    final TakePhotoActivity activity;

    TakePhotoManageListener(TakePhotoActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, PictureFileManageActivity.class);
        intent.putExtra("picture_file_manage", true);
        activity.startActivity(intent);
    }
}
