/*
 * Memory cache for ThumbnailLoader. Each entry weighs its bitmap's byte count, so maxSize is a
 * byte budget and the least recently used bitmaps are evicted first.
 */
package com.bellenix.rtv.gui.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache {
    final ThumbnailLoader owner;

    BitmapLruCache(ThumbnailLoader owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        final Bitmap bitmap = (Bitmap) value;
        return bitmap.getByteCount();
    }
}
