package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Scanning a group's QR code from the home screen (camera key, then an image from the gallery) joins that group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class QRScanTest {

    @Test
    public void qrCodeOfTheOwnOrganisationJoinsTheGroup() throws Exception {
        itrunkMainActivity home = openHome();
        assertNull(MyApplication.getDataManager().getTg(20151));
        scan(home, "http://www.tgshare.example/join?name=Share%20Room?tg=20151?mcc=460?mnc=0?org=15");
        assertEquals(home.getString(R.string.ui_notice_tg_join_tg), ShadowToast.getTextOfLatestToast());
        assertTrue("joined on the server and in the program", AppTestSupport.waitInRealTime(
                () -> MyApplication.getDataManager().getTg(20151) != null, 20000));
    }

    @Test
    public void qrCodeOfAnotherOrganisationIsRefused() throws Exception {
        itrunkMainActivity home = openHome();
        scan(home, "http://www.tgshare.example/join?name=Other%20Room?tg=20152?mcc=460?mnc=0?org=16");
        assertEquals(home.getString(R.string.ui_notice_tg_not_allowed_to_join), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitInRealTime(() -> MyApplication.getDataManager().getTg(20152) != null, 3000);
        assertNull(MyApplication.getDataManager().getTg(20152));
    }

    private static itrunkMainActivity openHome() throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        return AppTestSupport.open(AppTestSupport.logIn("1153", "535353"));
    }

    /** Camera key on the home screen, the capture screen's gallery button, a picked QR image of text; its result back home. */
    private static void scan(itrunkMainActivity home, String text) throws Exception {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        ShadowActivity.IntentForResult scanning = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the camera key starts the scanner", scanning);
        assertEquals(777, scanning.requestCode);
        assertEquals(QRCaptureActivity.class.getName(), scanning.intent.getComponent().getClassName());
        QRCaptureActivity capture = AppTestSupport.open(scanning.intent);
        // the preview surface comes up, as Android reports it once the window shows
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }

        capture.findViewById(R.id.buttonQRImgFromGallary).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = qrImage(capture, text).getPath();
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue("the image is decoded", AppTestSupport.waitInRealTime(capture::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(text, result.getStringExtra("result"));
        shadowOf(home).receiveResult(scanning.intent, Activity.RESULT_OK, result);
    }

    /** The QR code of text, as a PNG file. */
    private static File qrImage(Activity activity, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File f = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The phone's media store, as the gallery's pick answers: the picked image's file in _data. */
    public static final class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
