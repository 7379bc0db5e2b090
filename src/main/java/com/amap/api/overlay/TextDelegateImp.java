/*
 * Draws one text label on the 2D map from values copied out of TextOptions. Most setters store the
 * value and call postInvalidate on the map view. setZIndex instead notifies the overlay manager,
 * and setObject and setPriority trigger nothing. draw projects the position to screen pixels,
 * rotates the canvas around that point, fills a background box, then draws the text aligned by
 * alignX and alignY.
 */
package com.amap.api.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.TextOptions;

public final class TextDelegateImp implements TextDelegate {
    private OverlayManager listener;

    /** 是否显示 */
    private boolean visible;

    /** 文字内容 */
    private String text;

    /** 字体大小 */
    private int fontSize;

    /** 字体颜色 */
    private int fontColor;

    /** 位置点 */
    private LatLng position;

    /** 旋转角度 */
    private float rotate;

    /** 背景颜色 */
    private int backgroundColor;

    /** 字体 */
    private Typeface typeface;

    /** 层级 */
    private float zIndex;

    /** 对齐方式 */
    private int alignX, alignY;
    
    /** 附加对象 */
    private Object object;
    
    /**
     * Not read from TextOptions; it stays 0 until setPriority is called.
     */
    private int priority; 

    private MapView2 mapView;

    public TextDelegateImp(MapContext tm, TextOptions options, OverlayManager listenerImp) {

        this.listener = listenerImp;
        
        this.text = options.getText();
        this.fontSize = options.getFontSize();
        this.fontColor = options.getFontColor();
        this.position = options.getPosition();
        this.rotate = options.getRotate();
        this.backgroundColor = options.getBackgroundColor();
        this.typeface = options.getTypeface();
        this.visible = options.isVisible();
        this.zIndex = options.getZIndex();
        this.alignX = options.getAlignX();
        this.alignY = options.getAlignY();
        this.object = options.getObject();
        
        // The map context must really be a MapView2, or the cast throws.
        mapView = (MapView2) tm;

    }

    @Override
    public final void remove() {
        if (listener != null) {
            listener.removeOverlay(this);
        }
    }

    @Override
    public final void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        // Tells the overlay manager that z-order changed. Unlike remove, this has no null check on
        // listener.
        listener.onZIndexChanged();
    }

    @Override
    public final float getZIndex() {
        return this.zIndex;
    }

    @Override
    public final void setVisible(boolean visible) {
        this.visible = visible;
        mapView.postInvalidate();
    }

    @Override
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public final void draw(Canvas canvas) {
        // Nothing is drawn for null or empty text or a null position.
        if (TextUtils.isEmpty(text) || position == null)
            return;

        TextPaint textPaint = new TextPaint();
        if (typeface == null) {
            // A null typeface is replaced with DEFAULT and stored, so getTypeface returns DEFAULT
            // after the first draw.
            typeface = Typeface.DEFAULT;
        }
        textPaint.setTypeface(typeface);
        textPaint.setAntiAlias(true);
        // The font size is used both as the paint's text size and as the box height.
        float textHeight = fontSize;
        textPaint.setTextSize(textHeight);
        float textWidth = textPaint.measureText(this.text);

        // The same paint fills the box first and is recolored for the text afterwards.
        textPaint.setColor(backgroundColor);

        int ax = -1, ay = -1;
        // Degrees become truncated integer microdegrees, so 39.9 becomes 39900000.
        GeoPoint geo = new GeoPoint((int) (position.latitude * 1E6), (int) (position.longitude * 1E6));
        Point pt = new Point();
        mapView.getProjection().geoToScreen(geo, pt);
        canvas.save();
        // The canvas turns by the negated angle modulo 360 around the anchor point. A rotate of
        // 370 gives -10.
        canvas.rotate(-(rotate % 360), pt.x, pt.y);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Out-of-range values are replaced and written back to the fields, so after a draw
        // getAlignX and getAlignY return the normalized values. For example, alignX 0 becomes 3.
        this.alignX = (alignX > 0 && alignX <= 3) ? alignX : 3;// 1:字体区域左部
                                                                // 2:字体区域右部
                                                                // 3:字体区域水平中间
        this.alignY = (alignY >= 4 && alignY <= 6) ? alignY : 6;// 4:字体区域下部
                                                                // 5:字体区域上部
                                                                // 6:字体区域垂直中间

        switch (alignX) {
        case 1:
            ax = pt.x;
            break;
        case 2:
            // With pt.x 100 and a text width of 40, left alignment gives 100, right gives 60 and
            // centered gives 80.
            ax = (int) (pt.x - textWidth);
            break;
        case 3:
            ax = (int) (pt.x - textWidth / 2);
            break;
        }
        switch (alignY) {
        case 4:
            ay = pt.y;
            break;
        case 5:
            ay = (int) (pt.y - textHeight);
            break;
        case 6:
            ay = (int) (pt.y - textHeight / 2);
            break;
        }
        // The box starts one pixel before ax and ay, and ends two pixels past the text width and
        // height.
        int l = (int) (ax - 1);
        int t = (int) (ay - 1);
        float r = ax + (textWidth + 2.0F);
        float b = ay + (textHeight + 2.0F);

        canvas.drawRect(l, t, r, b, textPaint);

        textPaint.setColor(fontColor);
        // The baseline sits at the box bottom minus the font's bottom metric, which keeps
        // descenders inside the box.
        canvas.drawText(this.text, ax, b - fm.bottom, textPaint);
        // Undoes the rotation so the overlays drawn after this one are not rotated.
        canvas.restore();
    }

    @Override
    public final void setText(String text) {
        this.text = text;
        mapView.postInvalidate();
    }

    @Override
    public final String getText() {
        return text;
    }

    @Override
    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        mapView.postInvalidate();
    }

    @Override
    public final int getFontSize() {
        return fontSize;
    }

    @Override
    public final void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        mapView.postInvalidate();
    }

    @Override
    public final int getFontColor() {
        return fontColor;
    }

    @Override
    public final void setPosition(LatLng position) {
        this.position = position;
        mapView.postInvalidate();
    }

    @Override
    public final LatLng getPosition() {
        return position;
    }

    @Override
    public final void setRotate(float rotate) {
        this.rotate = rotate;
        mapView.postInvalidate();
    }

    @Override
    public final float getRotate() {
        return rotate;
    }

    @Override
    public final void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        mapView.postInvalidate();
    }

    @Override
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        mapView.postInvalidate();
    }

    @Override
    public final Typeface getTypeface() {
        return typeface;
    }

    @Override
    public final int getAlignX() {
        return alignX;
    }

    @Override
    public final int getAlignY() {
        return alignY;
    }

    @Override
    public final void setAlign(int alignX, int alignY) {
        // Raw values are stored here; they are normalized at the next draw.
        this.alignX = alignX;
        this.alignY = alignY;
        mapView.postInvalidate();
    }

	@Override
	public final void setObject(Object obj) {
		this.object = obj;
	}

	@Override
	public final Object getObject() {
		return this.object;
	}

	@Override
	public final void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public final int getPriority() {
		return priority;
	}

}
