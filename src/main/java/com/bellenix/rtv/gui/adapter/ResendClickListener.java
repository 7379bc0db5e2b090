/*
 * Click handler for a failed row's status icon. It posts a fixed message code with the row's local
 * id to the adapter's event handler, doing nothing once release has cleared that handler.
 */
package com.bellenix.rtv.gui.adapter;

import android.view.View;

import com.bellenix.rtv.data.im.IMData;

final class ResendClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final IMData message;

    ResendClickListener(ChatMessageAdapter adapter, IMData message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.eventHandler != null) {
            adapter.eventHandler.obtainMessage(33751047, Long.valueOf(message.getLocalId())).sendToTarget();
        }
    }
}
