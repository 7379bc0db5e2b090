/*
 * An Android View that holds tile overlay delegates in a copy-on-write list. Drawing and stopping
 * walk a snapshot of the list while other threads add or remove overlays. Only visible overlays
 * are drawn, in list order, so later entries paint over earlier ones.
 */
package com.amap.api.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

final class TileOverlayView extends View {

		CopyOnWriteArrayList overlays;

		ZIndexComparator comparator;

		CopyOnWriteArrayList tempOverlays;
		private MapContext map;

		public TileOverlayView(Context context, MapContext map) {
			super(context);
			overlays = new CopyOnWriteArrayList();
			// The byte argument only picks ZIndexComparator's package-visible constructor.
			comparator = new ZIndexComparator(this, (byte) 0);
			tempOverlays = new CopyOnWriteArrayList();
			this.map = map;
		}

		/**
		 * The iterator reads a snapshot, so removals made during drawing take effect on the next
		 * pass.
		 */
		protected final void drawOverlays(Canvas canvas) {
			CopyOnWriteArrayList copyonwritearraylist = overlays;
			Iterator iterator = copyonwritearraylist.iterator();
			do {
				if (!iterator.hasNext())
					break;
				TileOverlayDelegate overlay = (TileOverlayDelegate) iterator.next();
				if (overlay.isVisible()) {
					overlay.draw(canvas);
				}
			} while (true);
		}


		protected final boolean hasOverlays() {
			return overlays.size() > 0;
		}
			
		/**
		 * Removal uses the delegate's equals; it returns true only if the overlay was in the list.
		 */
		public final boolean removeOverlay(TileOverlayDelegate overlay) {
			return overlays.remove(overlay);
		}
		
		public final void flush() {
			CopyOnWriteArrayList arraylist = overlays;		
			Iterator iterator = arraylist.iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				iterator.next();
			} while (true);
		}
		
		public final void stopAll() {			
			for (Iterator iterator = overlays.iterator(); iterator.hasNext();) {
				TileOverlayDelegate overlay = (TileOverlayDelegate) iterator.next();
				// Null entries are skipped so that one null does not stop the others from being
				// stopped.
				if (overlay != null) {
					overlay.stopLoading();
				}
			}
		}
	}
