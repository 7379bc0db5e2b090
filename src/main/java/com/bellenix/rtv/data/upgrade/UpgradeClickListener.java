/*
 * Handles the OK button of the upgrade dialog. When a newer version is known it starts the upgrade
 * and shows a toast chosen by the shared downloading flag. It closes the dialog unless the upgrade
 * is forced.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bellenix.rtv.R;
import com.bellenix.rtv.support.videopush.i.ToastHelper;

final class UpgradeClickListener implements View.OnClickListener {
    final UpgradeManager upgradeManager;
    final Context context;
    final boolean forced;
    final AlertDialog dialog;

    UpgradeClickListener(UpgradeManager upgradeManager, Context context, boolean forced, AlertDialog dialog) {
        this.upgradeManager = upgradeManager;
        this.context = context;
        this.forced = forced;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (upgradeManager.verInfo != null && !upgradeManager.verInfo.isLatest) {
            upgradeManager.startUpgrade(context);

            // Read right after startUpgrade returns; the download threads set the flag on their
            // own, so a freshly started download can still read false here and show the upgrading
            // message.
            if (UpgradeManager.downloading) {
                ToastHelper.showToast(context.getApplicationContext(), context.getString(R.string.ui_notice_upgrade_notification), Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(context.getApplicationContext(), context.getString(R.string.ui_notice_upgrading), Toast.LENGTH_SHORT);
            }

            if (forced) {
                // keep dialog
            } else {
                dialog.dismiss();
            }
        } else {
            if (forced) {
                // keep dialog
            } else {
                dialog.dismiss();
            }
        }
    }
}
