package com.bellenix.rtv;

import com.bellenix.rtv.support.streaming.video.image.LibYuvUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's libyuv (libyuv.so, libyuv_utils.so ship in the APK, not here): LibYuvUtil's native calls done in Java.
 * Use with @Config(shadows = NativeYuv.class, instrumentedPackages = NativeYuv.PACKAGE).
 */
@Implements(LibYuvUtil.class)
public class NativeYuv {
    public static final String PACKAGE = "com.bellenix.rtv.support.streaming.video.image";

    /** The libraries are the device's: nothing to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void allocateMemo(int width, int height) {
    }

    @Implementation
    protected static void releaseMemo() {
    }

    /** NV21 (Y, then interleaved V and U) to I420 (Y, U, V planes). */
    @Implementation
    protected static byte[] convertNV21toI420(byte[] data, int width, int height) {
        int y = width * height, q = y / 4;
        byte[] out = new byte[y + 2 * q];
        System.arraycopy(data, 0, out, 0, y);
        for (int i = 0; i < q; i++) {
            out[y + q + i] = data[y + 2 * i];
            out[y + i] = data[y + 2 * i + 1];
        }
        return out;
    }

    /** Rotates an I420 frame clockwise in place; the frame is then height x width for 90 and 270. */
    @Implementation
    protected static void rotateI420Ptr(byte[] data, int width, int height, int degrees) {
        int y = width * height, q = y / 4;
        rotate(data, 0, width, height, degrees);
        rotate(data, y, width / 2, height / 2, degrees);
        rotate(data, y + q, width / 2, height / 2, degrees);
    }

    private static void rotate(byte[] data, int at, int w, int h, int degrees) {
        byte[] src = new byte[w * h];
        System.arraycopy(data, at, src, 0, src.length);
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int to;
                switch (degrees) {
                    case 90: to = c * h + (h - 1 - r); break;
                    case 180: to = (h - 1 - r) * w + (w - 1 - c); break;
                    case 270: to = (w - 1 - c) * h + r; break;
                    default: to = r * w + c; break;
                }
                data[at + to] = src[r * w + c];
            }
        }
    }
}
