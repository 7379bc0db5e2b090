/*
 * Runnable that only tells its TalkGroupAdapter to call notifyDataSetChanged, which refreshes the
 * bound views.
 */
package com.bellenix.rtv.gui.adapter;

final class AddItemRunnable implements Runnable {
    final TalkGroupAdapter owner;

    AddItemRunnable(TalkGroupAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.notifyDataSetChanged();
    }
}
