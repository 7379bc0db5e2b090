package com.bellenix.rtv.support.videopush.glyph;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.videopush.glyph.symbols.TextGlyphEncoder;

/**
 * Lower-level watermark overlay writer for raw frame buffers.
 */
public final class FrameWatermarkWriter {
    private static byte[] keyPattern;
    private static String cachedKeyText = "";
    private static String spareText = "";

    public static void embedBits(byte[] frame, int width, int height, boolean highDensity) {
        int startX = 8;
        int startY = 28;
        if (width == 320 || height == 320) {
            startX = 4;
            startY = 24;
        }
        if (highDensity) {
            startY += 16;
        }
        ConfigData config = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
        if (config == null) {
            return;
        }
        String text = config.summary;
        if (!text.equals(cachedKeyText) || keyPattern == null) {
            keyPattern = TextGlyphEncoder.encodeText(text);
            cachedKeyText = text;
        }
        byte[] pattern = keyPattern;
        int blockCount = pattern.length >> 5;
        int pixelStep = 1;
        int xStep = 16;
        if (highDensity) {
            pixelStep = 2;
            xStep = 32;
        }
        for (int block = 0; block < blockCount; ++block) {
            int idx = startX;
            int idy = startY;
            int yStart = idy * width;
            for (int row = 0; row < 16 && idy < height - 1; ++row, idy += pixelStep) {
                int firstByte = row << 1;
                int secondByte = firstByte + 1;
                int rowBytes = (pattern[firstByte + (block << 5)] & 0xFF) | (pattern[secondByte + (block << 5)] << 8);
                int mask = 128;
                int xPos = idx;
                for (int col = 0; col < 16 && xPos < width - 1; ++col, xPos += pixelStep) {
                    int salt;
                    if ((rowBytes & mask) > 0) {
                        salt = -1;
                    } else {
                        salt = -128;
                    }
                    if (!highDensity) {
                        frame[yStart + xPos] = (byte) salt;
                    } else {
                        frame[yStart + xPos] = (byte) salt;
                        frame[yStart + xPos + 1] = (byte) salt;
                        frame[yStart + width + xPos] = (byte) salt;
                        frame[yStart + width + xPos + 1] = (byte) salt;
                    }
                    mask >>= 1;
                    if (mask == 0) {
                        mask = 32768;
                    }
                }
                if (!highDensity) {
                    yStart += width;
                } else {
                    yStart += width << 1;
                }
            }
            startX += xStep;
        }
    }
}
