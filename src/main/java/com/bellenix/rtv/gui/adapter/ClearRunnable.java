/*
 * Runnable whose single action is calling notifyDataSetChanged on the TalkGroupAdapter that owns
 * it.
 */
package com.bellenix.rtv.gui.adapter;

final class ClearRunnable implements Runnable {
    final TalkGroupAdapter owner;

    ClearRunnable(TalkGroupAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.notifyDataSetChanged();
    }
}
