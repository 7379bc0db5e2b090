/*
 * Closes the upgrade dialog when its cancel view is clicked, without starting any download; the
 * manager reference is stored but never read here.
 */
package com.bellenix.rtv.data.upgrade;

import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final UpgradeManager upgradeManager;
    final AlertDialog dialog;

    DismissClickListener(UpgradeManager upgradeManager, AlertDialog dialog) {
        this.upgradeManager = upgradeManager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
