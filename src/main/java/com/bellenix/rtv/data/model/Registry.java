/*
 * Provides one lazily created shared instance whose public sparse array callers read and fill
 * directly.
 */
package com.bellenix.rtv.data.model;

import android.util.SparseArray;

public final class Registry {
    private static Registry instance;
    public SparseArray entries = new SparseArray();

    private Registry() {
    }

    public static Registry getInstance() {
        if (instance == null) {
            instance = new Registry();
        }
        return instance;
    }
}
