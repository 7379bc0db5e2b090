/*
 * Wraps one TileOverlayImpl for a user tile layer. The constructor wires up a memory cache, a
 * fetcher sized to the map config, a disk cache and a refresher from the options. Drawing and
 * visibility are passed to the inner overlay, and loading control goes to its refresher. remove
 * detaches from the view, releases the overlay and stops the refresher; destroy only releases.
 */
package com.amap.api.overlay;

import android.graphics.Canvas;
import android.text.TextUtils;

import com.amap.api.interfaces.OverlayItem;
import com.amap.api.maps2d.model.TileOverlayOptions;

public final class TileOverlayDelegateImp implements TileOverlayDelegate {
	private TileOverlayView view;
	private TileOverlayImpl tileOverlay;
	private boolean visible;
	/**
	 * This counter is shared by all instances and advanced only when an id is first assigned, so
	 * ids run TileOverlay1, TileOverlay2 and so on, in that order.
	 */
	private static int overlayCount = 0;
	private String overlayId;
	private float zIndex;

	public TileOverlayDelegateImp(TileOverlayOptions options,
			TileOverlayView objects, MapProjection mapProperties,
			MapState mapState) {
		this.view = objects;

		tileOverlay = new TileOverlayImpl(mapProperties);

		tileOverlay.isBaseLayer = false;
		tileOverlay.isLabelLayer = false;
		tileOverlay.diskCacheEnabled = options.getDiskCacheEnabled();
		tileOverlay.tileCache = new TileCache();
		tileOverlay.tileProvider = options.getTileProvider();
		tileOverlay.fetcher = new TileFetcher(mapState.mapConfig.width,
				mapState.mapConfig.height, false, 0, tileOverlay);
		String defaultPackage = options.getDiskCacheDir();

		// A null or empty directory turns the disk cache off whatever the option said.
		if (TextUtils.isEmpty(defaultPackage)) {
			tileOverlay.diskCacheEnabled = false;
		}

		tileOverlay.diskCacheDir = defaultPackage;
		tileOverlay.diskCache = new DiskCache(objects.getContext(), false, tileOverlay);
		tileOverlay.refresher = new TileRefresher(mapState, tileOverlay);
		// The inner overlay always starts visible. options.isVisible only sets this.visible, which
		// TileOverlayView checks before drawing.
		tileOverlay.setVisible(true);
		this.visible = options.isVisible();
		// Assigns the id at construction, so it never changes afterwards.
		this.overlayId = getOverlayId();
		this.zIndex = options.getZIndex();
	}

	@Override
	public final void remove() {
		try {
			view.removeOverlay(this);
			tileOverlay.release();
			tileOverlay.refresher.stop();
		} catch (Throwable e) {
			LogUtil.recordException(e, "TileOverlayDelegateImp", "remove");
		}
	}
	

	@Override
	public final void destroy() {
		try {
			tileOverlay.release();
		} catch (Throwable e) {
			LogUtil.recordException(e, "TileOverlayDelegateImp", "remove");
		}
	}

	@Override
	public final String getOverlayId() {
		if (overlayId == null) {
			overlayCount++;
			overlayId = "TileOverlay" + overlayCount;
		}
		return overlayId;
	}

	@Override
	public final void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	@Override
	public final float getZIndex() {
		return this.zIndex;
	}

	@Override
	public final void setVisible(boolean visible) {
		this.visible = visible;
		this.tileOverlay.setVisible(visible);
	}

	@Override
	public final boolean isVisible() {
		return visible;
	}

	@Override
	public final void draw (Canvas canvas) {
		this.tileOverlay.draw(canvas);
	}

	@Override
	public final boolean isSameOverlay(OverlayItem item) {
		// Two overlays are the same when they are equal or their ids match; item must be non-null.
		return equals(item) || item.getOverlayId().equals(getOverlayId());
	}

	@Override
	public final int identityHash() {
		// Returns Object's identity hash, since this class does not override hashCode.
		return super.hashCode();
	}

	@Override
	public final void pauseLoading() {
		tileOverlay.refresher.pause();
	}

	@Override
	public final void resumeLoading() {
		tileOverlay.refresher.resume();
	}

	@Override
	public final void stopLoading() {
		tileOverlay.refresher.stop();
	}

}
