package com.bellenix.rtv.support.videopush.glyph;

public final class WatermarkEmbedder {
    public static void embed(byte[] frame, int width, int height, boolean highDensity, boolean secondaryPass) {
        DateKeyWatermark.embedFrame(frame, width, height, highDensity, secondaryPass);
        FrameWatermarkWriter.embedBits(frame, width, height, secondaryPass);
    }
}
