package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.R;
import com.bellenix.rtv.support.message.DEncodedStringsMsg;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    static final String PHONE = "1131", PASSWORD = "313131";

    @Before
    public void backCamera() {
        legacyBackCamera();
    }

    /**
     * Robolectric's camera2 capture session never delivers an image, so the device is one the program
     * sends to the legacy camera (a HUAWEI brand), with a back camera.
     */
    static void legacyBackCamera() {
        ShadowBuild.setBrand("HUAWEI");
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * Logs in and opens home once the profiles are loaded (the watermark carries the own name, the share
     * list the others). A login left by an earlier test is logged out first, and its data thread has
     * closed its database (which empties the profile cache) before the next login fills it.
     */
    static itrunkMainActivity home(String account, String password, int... profiles) throws Exception {
        boolean loggedIn = !MyApplication.getDataManager().isLoggedOut();
        Thread data = MyApplication.getDataAccessor().dataManager.getWorker();
        AppTestSupport.ensureLoggedOut();
        if (loggedIn) data.join(20000);
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn(account, password));
        assertTrue("profiles loaded", AppTestSupport.waitFor(() -> {
            for (int uid : profiles) {
                if (MyApplication.getDataManager().getUser(uid) == null) return false;
            }
            return MyApplication.getDataManager().getUser(SettingsStore.getUserId()) != null;
        }, 20000));
        return home;
    }

    /** Opens a function box item of the home screen and returns the intent it starts. */
    static Intent functionBox(itrunkMainActivity home, int item) {
        home.findViewById(R.id.tab_func).performClick();
        ((ViewGroup) home.findViewById(R.id.actions_grid)).getChildAt(item).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Function box item 0, the preview comes up, the shutter is pressed: returns the screen with its picture dialog. */
    static TakePhotoActivity takePhoto(itrunkMainActivity home) throws Exception {
        Intent next = functionBox(home, 0);
        assertEquals(TakePhotoActivity.class.getName(), next.getComponent().getClassName());
        TakePhotoActivity photo = AppTestSupport.open(next);
        // the window system hands the preview its surface
        photo.cameraController.textureView.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        photo.findViewById(R.id.btn_take_photo).performClick();
        assertTrue("the picture dialog opens",
                AppTestSupport.waitFor(() -> photo.uploadDialog != null && photo.uploadDialog.isShowing(), 20000));
        return photo;
    }

    @Test
    public void takenPhotoIsWatermarkedSavedAndUploaded() throws Exception {
        TakePhotoActivity photo = takePhoto(home(PHONE, PASSWORD));
        File shot = photo.tempFile;
        assertTrue(shot.getName(), shot.getName().matches("uid_5131_.*_ini\\.jpg"));
        byte[] bytes = Files.readAllBytes(shot.toPath());
        assertTrue("the watermarked picture is written", bytes.length > 0);

        photo.uploadDialog.findViewById(R.id.btn_upload_picture).performClick();
        assertTrue(AppTestSupport.waitFor(() -> photo.getString(R.string.text_upload_success)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertArrayEquals("the server holds the picture", bytes, AppTestSupport.server().storedFile(shot.getName()));
        assertTrue("marked as uploaded", new File(shot.getParent(), shot.getName().replace("ini", "upd")).exists());
    }

    @Test
    public void sharedPhotoIsToldToTheChosenMember() throws Exception {
        try (LinkMember member = new LinkMember(5132)) {
            TakePhotoActivity photo = takePhoto(home(PHONE, PASSWORD, 5132));
            byte[] bytes = Files.readAllBytes(photo.tempFile.toPath());
            ((EditText) photo.uploadDialog.findViewById(R.id.editTextComments)).setText("north gate");
            photo.uploadDialog.findViewById(R.id.btn_share_picture).performClick();
            Intent shareIntent = shadowOf(photo).getNextStartedActivityForResult().intent;
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
            share.findViewById(R.id.viewPager).findViewWithTag(Integer.valueOf(5132)).performClick();
            share.findViewById(R.id.btn_ok).performClick();
            assertTrue(share.isFinishing());
            shadowOf(photo).receiveResult(shareIntent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());

            assertTrue(AppTestSupport.waitFor(() -> photo.getString(R.string.text_share_picture_sent)
                    .equals(ShadowToast.getTextOfLatestToast()), 20000));
            ByteBuffer body = member.receive(0x4619, 20000);
            assertNotNull("member 1132 is told", body);
            DEncodedStringsMsg notice = new DEncodedStringsMsg(ByteBuffer.allocate(2 + body.remaining())
                    .putShort((short) 0x4619).put(body).array());
            assertTrue(notice.isParsed());
            assertEquals(5131, notice.sourceId);
            assertEquals("north gate", notice.nameText);
            try (InputStream in = new URL(notice.textValue).openStream()) {
                assertArrayEquals("the notice's url serves the picture", bytes, in.readAllBytes());
            }
        }
    }

    @Test
    public void shareWithNobodyChosenIsCanceled() throws Exception {
        TakePhotoActivity photo = takePhoto(home(PHONE, PASSWORD));
        photo.uploadDialog.findViewById(R.id.btn_share_picture).performClick();
        Intent shareIntent = shadowOf(photo).getNextStartedActivityForResult().intent;
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        share.findViewById(R.id.btn_ok).performClick();
        shadowOf(photo).receiveResult(shareIntent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
        assertEquals(photo.getString(R.string.text_share_picture_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(photo.uploadDialog.isShowing());
    }
}
