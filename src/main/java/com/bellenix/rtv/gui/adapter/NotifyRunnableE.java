/*
 * Posted to the UI thread by ChatMessageAdapter.releaseItems to run notifyDataSetChanged there.
 */
package com.bellenix.rtv.gui.adapter;

final class NotifyRunnableE implements Runnable {
    final ChatMessageAdapter adapter;

    NotifyRunnableE(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}
