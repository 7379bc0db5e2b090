package com.bellenix.rtv.gui.adapter;

/**
 * Refreshes the owning adapter's views; run it on the UI thread, where adapter notifications must
 * happen.
 */
final class RefreshRunnable implements Runnable {
    final TalkGroupAdapter owner;

    RefreshRunnable(TalkGroupAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.notifyDataSetChanged();
    }
}
