package com.bellenix.rtv.support.videopush.glyph;

import com.bellenix.rtv.support.videopush.glyph.render.GlyphTables;
import com.bellenix.rtv.support.videopush.glyph.render.RowGlyphRenderer;
import com.bellenix.rtv.support.videopush.glyph.tables.BitmapGlyphRenderer;
import com.bellenix.rtv.support.videopush.glyph.tables.DigitGlyphs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a date/time watermark using glyph tables and embeds it onto buffers.
 */
public final class DateKeyWatermark {
    private static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.US);
    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.US);
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.US);
    private static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.US);
    private static final SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.US);
    private static final SimpleDateFormat secondFormat = new SimpleDateFormat("ss", Locale.US);

    private static byte[] dayKey;
    private static byte[] monthKey;
    private static byte[] yearKey;
    private static byte[] hourKey;
    private static byte[] minuteKey;
    private static byte[] secondKey;
    private static int yearValue = -1;
    private static int monthValue = -1;
    private static int dayValue = -1;
    private static int hourValue = -1;
    private static int minuteValue = -1;
    private static int secondValue = -1;
    private static String lastYear = "";
    private static String lastMonth = "";
    private static String lastDay = "";
    private static String lastHour = "";
    private static String lastMinute = "";
    private static String lastSecond = "";

    private static byte[] pattern1 = new byte[]{0, 0, 0, 0, 0, 0, 3, 12, 3, 12, 0, 0, 0, 0, 0, 0};
    private static byte[] pattern2 = new byte[]{0, 0, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128};
    private static byte[] zeroPad = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static void embedFrame(byte[] frame, int width, int height, boolean highDensity, boolean useColorKey) {
        int blockWidth = 8;
        int blockHeight = 8;
        if (width == 320 || height == 320) {
            blockWidth = 4;
            blockHeight = 4;
        }
        if (highDensity) {
            RowGlyphRenderer.renderRows(frame, buildKey(highDensity), blockWidth, blockHeight, width, height, useColorKey);
        } else {
            BitmapGlyphRenderer.renderGlyphs(frame, buildKey(highDensity), blockWidth, blockHeight, width, height, useColorKey);
        }
    }

    private static byte[] buildKey(boolean highDensity) {
        Date now = new Date();
        String yearText = yearFormat.format(now);
        boolean yearChanged;
        if (!yearText.equals(lastYear)) {
            lastYear = yearText;
            yearChanged = true;
        } else {
            yearChanged = false;
        }
        if (yearChanged) {
            yearValue = Integer.valueOf(yearText);
            yearKey = new byte[64];
            if (yearText.length() == 4) {
                String digit1 = yearText.substring(0, 1);
                String digit2 = yearText.substring(1, 2);
                String digit3 = yearText.substring(2, 3);
                String digit4 = yearText.substring(3, 4);
                int value1 = Integer.valueOf(digit1);
                int value2 = Integer.valueOf(digit2);
                int value3 = Integer.valueOf(digit3);
                int value4 = Integer.valueOf(digit4);
                byte[] glyph1 = highDensity ? GlyphTables.getGlyph(value1) : DigitGlyphs.getGlyph(value1);
                byte[] glyph2 = highDensity ? GlyphTables.getGlyph(value2) : DigitGlyphs.getGlyph(value2);
                byte[] glyph3 = highDensity ? GlyphTables.getGlyph(value3) : DigitGlyphs.getGlyph(value3);
                byte[] glyph4 = highDensity ? GlyphTables.getGlyph(value4) : DigitGlyphs.getGlyph(value4);
                System.arraycopy(glyph1, 0, yearKey, 0, glyph1.length);
                System.arraycopy(glyph2, 0, yearKey, 16, glyph2.length);
                System.arraycopy(glyph3, 0, yearKey, 32, glyph3.length);
                System.arraycopy(glyph4, 0, yearKey, 48, glyph4.length);
            }
        }
        byte[] dateKey = yearKey;

        String monthText = monthFormat.format(now);
        boolean monthChanged;
        if (!monthText.equals(lastMonth)) {
            lastMonth = monthText;
            monthChanged = true;
        } else {
            monthChanged = false;
        }
        if (monthChanged) {
            monthValue = Integer.valueOf(monthText);
            monthKey = new byte[32];
            if (monthText.length() == 2) {
                String digit1 = monthText.substring(0, 1);
                String digit2 = monthText.substring(1, 2);
                int value1 = Integer.valueOf(digit1);
                int value2 = Integer.valueOf(digit2);
                byte[] glyph1 = highDensity ? GlyphTables.getGlyph(value1) : DigitGlyphs.getGlyph(value1);
                byte[] glyph2 = highDensity ? GlyphTables.getGlyph(value2) : DigitGlyphs.getGlyph(value2);
                System.arraycopy(glyph1, 0, monthKey, 0, glyph1.length);
                System.arraycopy(glyph2, 0, monthKey, 16, glyph2.length);
            }
        }
        byte[] monthKey1 = monthKey;

        String dayText = dayFormat.format(now);
        boolean dayChanged;
        if (!dayText.equals(lastDay)) {
            lastDay = dayText;
            dayChanged = true;
        } else {
            dayChanged = false;
        }
        if (dayChanged) {
            dayValue = Integer.valueOf(dayText);
            dayKey = new byte[32];
            if (dayText.length() == 2) {
                String digit1 = dayText.substring(0, 1);
                String digit2 = dayText.substring(1, 2);
                int value1 = Integer.valueOf(digit1);
                int value2 = Integer.valueOf(digit2);
                byte[] glyph1 = highDensity ? GlyphTables.getGlyph(value1) : DigitGlyphs.getGlyph(value1);
                byte[] glyph2 = highDensity ? GlyphTables.getGlyph(value2) : DigitGlyphs.getGlyph(value2);
                System.arraycopy(glyph1, 0, dayKey, 0, glyph1.length);
                System.arraycopy(glyph2, 0, dayKey, 16, glyph2.length);
            }
        }
        byte[] dayKey1 = dayKey;

        String hourText = hourFormat.format(now);
        boolean hourChanged;
        if (!hourText.equals(lastHour)) {
            lastHour = hourText;
            hourChanged = true;
        } else {
            hourChanged = false;
        }
        if (hourChanged) {
            hourValue = Integer.valueOf(hourText);
            if (hourKey == null) hourKey = new byte[32];
            if (hourText.length() == 2) {
                String digit1 = hourText.substring(0, 1);
                String digit2 = hourText.substring(1, 2);
                int value1 = Integer.valueOf(digit1);
                int value2 = Integer.valueOf(digit2);
                byte[] glyph1 = highDensity ? GlyphTables.getGlyph(value1) : DigitGlyphs.getGlyph(value1);
                byte[] glyph2 = highDensity ? GlyphTables.getGlyph(value2) : DigitGlyphs.getGlyph(value2);
                System.arraycopy(glyph1, 0, hourKey, 0, glyph1.length);
                System.arraycopy(glyph2, 0, hourKey, 16, glyph2.length);
            }
        }
        byte[] hourKey1 = hourKey;

        String minuteText = minuteFormat.format(now);
        boolean minuteChanged;
        if (!minuteText.equals(lastMinute)) {
            lastMinute = minuteText;
            minuteChanged = true;
        } else {
            minuteChanged = false;
        }
        if (minuteChanged) {
            minuteValue = Integer.valueOf(minuteText);
            if (minuteKey == null) minuteKey = new byte[32];
            if (minuteText.length() == 2) {
                String digit1 = minuteText.substring(0, 1);
                String digit2 = minuteText.substring(1, 2);
                int value1 = Integer.valueOf(digit1);
                int value2 = Integer.valueOf(digit2);
                byte[] glyph1 = highDensity ? GlyphTables.getGlyph(value1) : DigitGlyphs.getGlyph(value1);
                byte[] glyph2 = highDensity ? GlyphTables.getGlyph(value2) : DigitGlyphs.getGlyph(value2);
                System.arraycopy(glyph1, 0, minuteKey, 0, glyph1.length);
                System.arraycopy(glyph2, 0, minuteKey, 16, glyph2.length);
            }
        }
        byte[] minuteKey1 = minuteKey;

        String secondText = secondFormat.format(now);
        boolean secondChanged;
        if (!secondText.equals(lastSecond)) {
            lastSecond = secondText;
            secondChanged = true;
        } else {
            secondChanged = false;
        }
        if (secondChanged) {
            secondValue = Integer.valueOf(secondText);
            if (secondKey == null) secondKey = new byte[32];
            if (secondText.length() == 2) {
                String digit1 = secondText.substring(0, 1);
                String digit2 = secondText.substring(1, 2);
                int value1 = Integer.valueOf(digit1);
                int value2 = Integer.valueOf(digit2);
                byte[] glyph1 = highDensity ? GlyphTables.getGlyph(value1) : DigitGlyphs.getGlyph(value1);
                byte[] glyph2 = highDensity ? GlyphTables.getGlyph(value2) : DigitGlyphs.getGlyph(value2);
                System.arraycopy(glyph1, 0, secondKey, 0, glyph1.length);
                System.arraycopy(glyph2, 0, secondKey, 16, glyph2.length);
            }
        }
        byte[] secondKey1 = secondKey;

        // High-density output takes its separator glyphs from GlyphTables
        if (highDensity) {
            pattern2 = GlyphTables.getCornerGlyph();
            zeroPad = GlyphTables.getBlankGlyph();
            pattern1 = GlyphTables.getEmptyGlyph();
        }

        byte[] buffer = new byte[304];
        int offset = 0;
        System.arraycopy(dateKey, 0, buffer, offset, dateKey.length);
        offset += dateKey.length;
        System.arraycopy(pattern2, 0, buffer, offset, pattern2.length);
        offset += pattern2.length;
        System.arraycopy(monthKey1, 0, buffer, offset, monthKey1.length);
        offset += monthKey1.length;
        System.arraycopy(pattern2, 0, buffer, offset, pattern2.length);
        offset += pattern2.length;
        System.arraycopy(dayKey1, 0, buffer, offset, dayKey1.length);
        offset += dayKey1.length;
        System.arraycopy(zeroPad, 0, buffer, offset, zeroPad.length);
        offset += zeroPad.length;
        System.arraycopy(hourKey1, 0, buffer, offset, hourKey1.length);
        offset += hourKey1.length;
        System.arraycopy(pattern1, 0, buffer, offset, pattern1.length);
        offset += pattern1.length;
        System.arraycopy(minuteKey1, 0, buffer, offset, minuteKey1.length);
        offset += minuteKey1.length;
        System.arraycopy(pattern1, 0, buffer, offset, pattern1.length);
        offset += pattern1.length;
        System.arraycopy(secondKey1, 0, buffer, offset, secondKey1.length);
        return buffer;
    }
}
