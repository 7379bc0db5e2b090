package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_NetStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureBrowserTest {

    @Before
    public void backCamera() {
        PhotoTest.legacyBackCamera();
    }

    /** Takes a photo and keeps it ("save"); returns the file, not yet uploaded. */
    static File savedPhoto(itrunkMainActivity home) throws Exception {
        TakePhotoActivity photo = PhotoTest.takePhoto(home);
        File shot = photo.tempFile;
        photo.uploadDialog.findViewById(R.id.btn_save_picture).performClick();
        assertFalse(photo.uploadDialog.isShowing());
        assertEquals(photo.getString(R.string.text_saved), ShadowToast.getTextOfLatestToast());
        return shot;
    }

    /** Function box item 5: the browser, its photo tab's list. */
    static ListView photoTab(itrunkMainActivity home) throws Exception {
        Intent browse = PhotoTest.functionBox(home, 5);
        assertEquals(PictureFileManageActivity.class.getName(), browse.getComponent().getClassName());
        PictureFileManageActivity browser = AppTestSupport.open(browse);
        ViewPager pager = (ViewPager) browser.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(browser.getString(R.string.text_photo), pager.getAdapter().getPageTitle(0));
        assertEquals(browser.getString(R.string.text_screenshot), pager.getAdapter().getPageTitle(1));
        assertEquals(browser.getString(R.string.text_download), pager.getAdapter().getPageTitle(2));
        return (ListView) ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 0))
                .getView().findViewById(R.id.listView);
    }

    static int row(ListView list, File file) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(file.getName())) return i;
        }
        return -1;
    }

    /** The system reports the active network: a mobile one of this subtype, or WiFi (0). */
    static void network(int mobileSubtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                mobileSubtype == 0 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, mobileSubtype,
                true, NetworkInfo.State.CONNECTED));
        BroadCastR_NetStatus.getInstance().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void takenPhotoIsListedAndOpensInTheViewer() throws Exception {
        itrunkMainActivity home = PhotoTest.home(PhotoTest.PHONE, PhotoTest.PASSWORD);
        File shot = savedPhoto(home);
        ListView list = photoTab(home);
        int row = row(list, shot);
        assertTrue(shot.getName() + " listed", row >= 0);

        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent view = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PictureExploreActivity.class.getName(), view.getComponent().getClassName());
        PictureExploreActivity viewer = AppTestSupport.open(view);
        assertEquals(shot.getName().replace("uid_5131_", ""),
                ((TextView) viewer.findViewById(R.id.picture_explore_filename)).getText().toString());
    }

    @Test
    public void uploadFromTheListStoresThePictureAndMarksItUploaded() throws Exception {
        itrunkMainActivity home = PhotoTest.home(PhotoTest.PHONE, PhotoTest.PASSWORD);
        File shot = savedPhoto(home);
        byte[] bytes = Files.readAllBytes(shot.toPath());
        ListView list = photoTab(home);
        String shown = shot.getName().replace("uid_5131_", "");
        network(TelephonyManager.NETWORK_TYPE_EDGE);
        list.findViewWithTag(shown + "tag_upload_state").performClick();
        assertEquals("no upload on 2G", list.getContext().getString(R.string.text_upload_failed_net),
                ShadowToast.getTextOfLatestToast());
        assertTrue(shot.exists());

        network(0);
        list.findViewWithTag(shown + "tag_upload_state").performClick();
        String uploading = shot.getName().replace("ini", "ing");
        File uploaded = new File(shot.getParent(), shot.getName().replace("ini", "upd"));
        assertTrue("marked as uploaded: " + ShadowToast.getTextOfLatestToast(), AppTestSupport.waitFor(uploaded::exists, 20000));
        assertArrayEquals("the server holds the picture", bytes, AppTestSupport.server().storedFile(uploading));
    }
}
