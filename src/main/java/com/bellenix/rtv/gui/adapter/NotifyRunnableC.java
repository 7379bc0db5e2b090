/*
 * Posted to the UI thread by ChatMessageAdapter.appendMessage to run notifyDataSetChanged there.
 */
package com.bellenix.rtv.gui.adapter;

final class NotifyRunnableC implements Runnable {
    final ChatMessageAdapter adapter;

    NotifyRunnableC(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}
