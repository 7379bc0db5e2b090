/*
 * Posted to the UI thread by ChatMessageAdapter.addMessage to run notifyDataSetChanged there.
 */
package com.bellenix.rtv.gui.adapter;

final class NotifyRunnableB implements Runnable {
    final ChatMessageAdapter adapter;

    NotifyRunnableB(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}
