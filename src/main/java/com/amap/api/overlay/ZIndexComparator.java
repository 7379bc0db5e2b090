/*
 * Orders tile overlay delegates by ascending zIndex for TileOverlayView. A null argument, or an
 * exception while reading z-indexes, makes the pair compare equal. Because the comparisons are
 * strict, a NaN zIndex also compares equal to everything.
 */
package com.amap.api.overlay;

import java.util.Comparator;

final class ZIndexComparator implements Comparator {

	final TileOverlayView view;

	private ZIndexComparator(TileOverlayView objects) {
		super();
		view = objects;
	}

	@Override
	final public int compare(Object obj1, Object obj2) {
		TileOverlayDelegate overlay = (TileOverlayDelegate) obj1;
		TileOverlayDelegate overlay2 = (TileOverlayDelegate) obj2;
		if (overlay != null && overlay2 != null) {
			try {
				if (overlay.getZIndex() > overlay2.getZIndex()) {
					return 1;
				}
				if (overlay.getZIndex() < overlay2.getZIndex()) {
					return -1;
				}
			} catch (Exception e) {
				LogUtil.recordException(e, "TileOverlayView", "compare");
			}
		}
		return 0;
	}

	/**
	 * The byte argument is ignored; this constructor just forwards to the private one.
	 */
	ZIndexComparator(TileOverlayView objects, byte b) {
		this(objects);
	}
}
