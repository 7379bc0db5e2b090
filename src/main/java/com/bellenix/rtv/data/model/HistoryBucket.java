/*
 * Holds one group's messages in a LongSparseArray keyed by local id, which keeps them in ascending
 * id order. Every method locks on the bucket itself, as DataCache does when adding or trimming.
 * getEntryAt returns null for an index at or beyond the size.
 */
package com.bellenix.rtv.data.model;

import android.util.LongSparseArray;

import com.bellenix.rtv.data.im.IMData;

final class HistoryBucket {
    LongSparseArray entriesByTime = new LongSparseArray();

    HistoryBucket() {
    }

    final IMData getEntry(long localId) {
        synchronized (this) {
            return (IMData) this.entriesByTime.get(localId);
        }
    }

    final int size() {
        int size;
        synchronized (this) {
            size = this.entriesByTime.size();
        }
        return size;
    }

    final IMData getEntryAt(int index) {
        synchronized (this) {
            IMData iMData = null;
            if (index < this.entriesByTime.size()) {
                iMData = (IMData) this.entriesByTime.valueAt(index);
            }
            return iMData;
        }
    }

    final void clear() {
        synchronized (this) {
            this.entriesByTime.clear();
        }
    }
}
