package com.bellenix.rtv.support.videopush.glyph;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a text watermark onto an image file and writes it back as JPEG.
 */
public final class WatermarkDrawer {
    public static File drawWatermark(File inputFile, String primary, String detail, boolean highDensity) {
        float mainTextSize = 15;
        float mainY = 30;
        float detailX = 10;
        float detailY = 50;
        float detailTextSize = 15;
        if (highDensity) {
            mainTextSize = 60;
            mainY = 100;
            detailX = 70;
            detailY = 170;
            detailTextSize = 50;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inMutable = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(inputFile.getPath(), opts);
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                paint.setTextSize((float) mainTextSize);
                paint.setAlpha(130);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setColor(Color.YELLOW);
                canvas.drawText(primary, detailX, mainY, paint);
                if (detail != null && !detail.equals("")) {
                    paint.setTextSize((float) detailTextSize);
                    canvas.drawText(detail, detailX, detailY, paint);
                }
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
                File outputFile = new File(inputFile.getPath());
                FileOutputStream fos = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                bitmap.recycle();
                fos.close();
                inputFile = outputFile;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputFile;
    }
}
