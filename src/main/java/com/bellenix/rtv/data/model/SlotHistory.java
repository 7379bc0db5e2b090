/*
 * Stores one profile's slots three ways: by page index in sorted order, by id pointing at that
 * index, and by id for slots still waiting for an index. All access locks on the history itself,
 * as DataCache does when it edits these maps.
 */
package com.bellenix.rtv.data.model;

import android.util.LongSparseArray;
import android.util.SparseArray;

final class SlotHistory {
    final SparseArray slotsByIndex = new SparseArray();
    final LongSparseArray indexByKey = new LongSparseArray();
    final SparseArray pending = new SparseArray();

    SlotHistory() {
    }

    /**
     * A stored index of 0 counts as no link, so the lookup falls back to the pending slots by id.
     */
    final ChannelConfig2 getSlot(int key) {
        synchronized (this) {
            int actualIndex = (Integer) this.indexByKey.get(key, 0);
            if (actualIndex != 0) {
                return (ChannelConfig2) this.slotsByIndex.get(actualIndex);
            }
            return (ChannelConfig2) this.pending.get(key);
        }
    }

    final void clear() {
        synchronized (this) {
            this.slotsByIndex.clear();
            this.indexByKey.clear();
            this.pending.clear();
        }
    }

    final int size() {
        int size;
        synchronized (this) {
            size = this.slotsByIndex.size();
        }
        return size;
    }

    final ChannelConfig2 getSlotAt(int index) {
        synchronized (this) {
            if (index < this.slotsByIndex.size()) {
                return (ChannelConfig2) this.slotsByIndex.valueAt(index);
            }
            return null;
        }
    }
}
