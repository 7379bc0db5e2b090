/*
 * Makes the remote's center key act as a click on the dialog's OK view.
 */
package com.bellenix.rtv.data.upgrade;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

final class OkKeyListener implements View.OnKeyListener {
    final UpgradeManager upgradeManager;
    final RelativeLayout okView;

    OkKeyListener(UpgradeManager upgradeManager, RelativeLayout layout) {
        this.upgradeManager = upgradeManager;
        this.okView = layout;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean r = false;
        switch (i) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Both the down and the up event are consumed, but the click fires only on key-up,
                // so one press gives one click; other keys return false and keep their default
                // handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    okView.performClick();
                }
                r = true;
                break;
            default:
                break;
        }
        return r;
    }
}
