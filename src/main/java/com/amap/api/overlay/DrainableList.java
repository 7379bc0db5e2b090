/*
 * Takes tile keys out of the inherited tileList in one synchronized pass, choosing each by its
 * state. A null tileList, or any Throwable during the pass, makes the result null. Otherwise the
 * result holds the removed keys in list order.
 */
package com.amap.api.overlay;

import java.util.ArrayList;

final class DrainableList extends DynamicTouchListener {

	// Removes and returns up to i entries: state 0 when flag is set, negative state otherwise.
	@Override
	protected final synchronized ArrayList drain(int i, boolean flag) {
		ArrayList arraylist = null;
		if (tileList != null) {
			try {
				int j = tileList.size();
				if (j <= 0) {
					i = j;
				}
				arraylist = new ArrayList(i);
				int count = 0;
				int i1 = 0;
				while (i1 < j) {
					TileKey tilekey = (TileKey) tileList.get(i1);
					if (tilekey != null) {
						int k = tilekey.state;
						if (flag) {
							if (k == 0) {
								arraylist.add(tilekey);
								tileList.remove(i1);
								// Moving the index and the size back after a remove keeps the loop
								// on the element that slid into slot i1. For example, removing
								// index 2 of 5 makes the old index 3 the new index 2.
								i1--;
								j--;
								count++;
							}
						} else if (k < 0) {
							arraylist.add(tilekey);
							tileList.remove(i1);
							i1--;
							j--;
							count++;
						}
						// The limit is checked only after a non-null entry, so null entries are
						// skipped without counting.
						if (count >= i) {
							break;
						}
					}
					i1++;
				}
			} catch (Throwable throwable) {
				arraylist = null;
			}
		}
		return arraylist;
	}

}
