/*
 * Posted to the UI thread by LoadGroupsTask to refresh that task's adapter once the group lists
 * are rebuilt.
 */
package com.bellenix.rtv.gui.adapter;

final class LoadDoneRunnable implements Runnable {
    final LoadGroupsTask loader;

    LoadDoneRunnable(LoadGroupsTask loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.owner.notifyDataSetChanged();
    }
}
