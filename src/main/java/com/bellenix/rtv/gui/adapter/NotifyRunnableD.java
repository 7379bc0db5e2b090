/*
 * Posted to the UI thread by ChatMessageAdapter.replaceMessage to run notifyDataSetChanged there.
 */
package com.bellenix.rtv.gui.adapter;

final class NotifyRunnableD implements Runnable {
    final ChatMessageAdapter adapter;

    NotifyRunnableD(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.notifyDataSetChanged();
    }
}
