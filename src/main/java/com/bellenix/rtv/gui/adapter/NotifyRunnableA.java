/*
 * Posted to the UI thread by ChatMessageAdapter.setMessages to run notifyDataSetChanged there.
 */
package com.bellenix.rtv.gui.adapter;

final class NotifyRunnableA implements Runnable {
    final ChatMessageAdapter adapter;

    NotifyRunnableA(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}
