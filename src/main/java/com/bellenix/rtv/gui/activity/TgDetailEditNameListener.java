package com.bellenix.rtv.gui.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellenix.rtv.R;

final class TgDetailEditNameListener implements View.OnClickListener {
    final TgDetailActivity activity;

    TgDetailEditNameListener(TgDetailActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View view) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_tg_detail_edit_name, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.layout_tg_detail_edit_name, null));
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        dialog.show();
        dialog.getWindow().setContentView(dialogView);

        EditText nameEditText = (EditText) dialogView.findViewById(R.id.update_name);

        activity.handler.postDelayed(new TgDetailEditNameRunnable(this, nameEditText), 200L);

        ImageView okButton = (ImageView) dialogView.findViewById(R.id.update_name_ok);
        okButton.setOnClickListener(new TgDetailEditNameOkListener(this, nameEditText, dialog));

        ImageView cancelButton = (ImageView) dialogView.findViewById(R.id.update_name_cancel);
        cancelButton.setOnClickListener(new NameEditConfirmListener(this, nameEditText, dialog));
    }
}
