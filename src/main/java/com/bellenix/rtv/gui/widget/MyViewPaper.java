/*
 * A ViewPager whose swiping is switched on and off by setScanScroll; while it is off, the pager
 * never takes touches away from its children. Its own touch handling also depends on the device
 * type: a waterproof device pages by touch only while scrolling is on, and other devices only
 * while it is off.
 */
package com.bellenix.rtv.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bellenix.rtv.utils.DeviceUtils;

public class MyViewPaper extends ViewPager {
    private boolean scanScroll = false;

    public MyViewPaper(Context context) {
        super(context);
    }

    public MyViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (scanScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (scanScroll) {
            if (DeviceUtils.isWaterproofDevice()) {
                return super.onTouchEvent(ev);
            }
        } else {
            if (!DeviceUtils.isWaterproofDevice()) {
                return super.onTouchEvent(ev);
            }
        }
        return false;
    }
}
