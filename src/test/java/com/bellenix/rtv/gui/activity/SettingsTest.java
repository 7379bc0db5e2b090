package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.voice.SoundManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Logs in (after the login a previous test left behind, if any, is logged out) and opens home. */
    static itrunkMainActivity home(String phone) throws Exception {
        AppTestSupport.ensureLoggedOut();
        return AppTestSupport.open(AppTestSupport.logIn(phone, "777777"));
    }

    /** Taps the settings button of home: the intent of the settings screen. */
    static Intent settingsIntent(itrunkMainActivity home) {
        home.findViewById(R.id.btn_menu_overflow).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(itrunkSettingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void nicknameReachesTheServer() throws Exception {
        itrunkMainActivity home = home("1071");
        itrunkSettingActivity settings = AppTestSupport.open(settingsIntent(home));
        EditText name = (EditText) settings.findViewById(R.id.change_name);
        assertEquals("Settings 1071", name.getText().toString());
        settings.findViewById(R.id.setting_change_name).performClick();
        name.setText("Desk Nine");
        settings.findViewById(R.id.change_name_ok).performClick();
        assertTrue(AppTestSupport.waitFor(() -> settings.getString(R.string.text_nick_change_success)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("Desk Nine", AppTestSupport.server().displayName(5071));
        assertEquals("Desk Nine", MyApplication.getDataManager().getUser(5071).summary);

        itrunkSettingActivity reopened = AppTestSupport.open(new Intent(settings, itrunkSettingActivity.class));
        assertEquals("Desk Nine", ((EditText) reopened.findViewById(R.id.change_name)).getText().toString());
        reopened.findViewById(R.id.setting_change_name).performClick();
        ((EditText) reopened.findViewById(R.id.change_name)).setText("Settings 1071");
        reopened.findViewById(R.id.change_name_ok).performClick();
        StubServer server = AppTestSupport.server();
        assertTrue(AppTestSupport.waitFor(() -> "Settings 1071".equals(server.displayName(5071)), 20000));
        AppTestSupport.logOut(home);
    }

    @Test
    public void codecAndGpsAccuracyAreKeptAfterReopening() throws Exception {
        itrunkMainActivity home = home("1071");
        itrunkSettingActivity settings = AppTestSupport.open(settingsIntent(home));
        settings.findViewById(R.id.setting_feature_on).performClick();
        settings.findViewById(R.id.codec_middle_container).performClick();
        assertEquals(1, SettingsStore.getCodecType());
        RadioButton saving = (RadioButton) settings.findViewById(R.id.radioGpsPowerSaving);
        RadioButton high = (RadioButton) settings.findViewById(R.id.radioGpsHighAccuracy);
        (MyApplication.gpsHighAccuracy ? saving : high).performClick();
        boolean chosen = high.isChecked();
        assertEquals(chosen, MyApplication.gpsHighAccuracy);
        settings.findViewById(R.id.feature_on_back).performClick();
        settings.findViewById(R.id.setting_sound_mod).performClick();
        settings.findViewById(R.id.radioSilent).performClick();
        settings.findViewById(R.id.sound_mod_back).performClick();

        itrunkSettingActivity reopened = AppTestSupport.open(new Intent(settings, itrunkSettingActivity.class));
        reopened.findViewById(R.id.setting_feature_on).performClick();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.codec_middle).getVisibility());
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.codec_high).getVisibility());
        assertEquals(chosen, ((RadioButton) reopened.findViewById(R.id.radioGpsHighAccuracy)).isChecked());
        reopened.findViewById(R.id.feature_on_back).performClick();
        reopened.findViewById(R.id.setting_sound_mod).performClick();
        assertTrue(((RadioButton) reopened.findViewById(R.id.radioSilent)).isChecked());
        reopened.findViewById(R.id.radioNormal).performClick();
        assertEquals(1, SoundManager.getInstance().mode);
        AppTestSupport.logOut(home);
    }

    @Test
    public void gpsReportSwitchIsSetOnTheServer() throws Exception {
        itrunkMainActivity home = home("1071");
        itrunkSettingActivity settings = AppTestSupport.open(settingsIntent(home));
        settings.findViewById(R.id.setting_feature_on).performClick();
        assertEquals(1, settings.gpsReportMode);
        settings.findViewById(R.id.enable_gps_report_feature_on).performClick();
        settings.findViewById(R.id.feature_on_back).performClick();
        // the program takes the new value from the server's answer to set_params
        assertTrue(AppTestSupport.waitFor(() -> SettingsStore.getParamValue(1) == 0, 20000));

        itrunkSettingActivity reopened = AppTestSupport.open(new Intent(settings, itrunkSettingActivity.class));
        reopened.findViewById(R.id.setting_feature_on).performClick();
        assertEquals(0, reopened.gpsReportMode);
        assertEquals(View.GONE, reopened.findViewById(R.id.gpsOptionContainer).getVisibility());
        reopened.findViewById(R.id.enable_gps_report_feature_on).performClick();
        reopened.findViewById(R.id.feature_on_back).performClick();
        assertTrue(AppTestSupport.waitFor(() -> SettingsStore.getParamValue(1) == 1, 20000));
        AppTestSupport.logOut(home);
    }

    @Test
    public void featureTogglesAreKeptAndRemotePullIsSetOnTheServer() throws Exception {
        itrunkMainActivity home = home("1071");
        itrunkSettingActivity settings = AppTestSupport.open(settingsIntent(home));
        settings.findViewById(R.id.setting_feature_on).performClick();
        boolean impolite = SettingsStore.isImpoliteMode();
        settings.findViewById(R.id.hd_audio_codec_feature_on).performClick();
        assertEquals(3, SettingsStore.getCodecType());
        settings.findViewById(R.id.impolite_feature_on).performClick();
        assertEquals(!impolite, SettingsStore.isImpoliteMode());
        // this device has no echo canceller: the switch says so and stays off
        settings.findViewById(R.id.ec_feature_on).performClick();
        assertEquals(settings.getString(R.string.layout_setting_not_support_echo), ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsStore.isAcousticEchoCanceler());
        int pull = settings.remotePushMode;
        settings.findViewById(R.id.enable_remote_pushing_feature_on).performClick();
        int changed = settings.remotePushMode;
        assertTrue(changed != pull);
        settings.findViewById(R.id.feature_on_back).performClick();
        assertTrue(AppTestSupport.waitFor(() -> SettingsStore.getParamValue(15) == changed, 20000));

        itrunkSettingActivity reopened = AppTestSupport.open(new Intent(settings, itrunkSettingActivity.class));
        reopened.findViewById(R.id.setting_feature_on).performClick();
        int on = reopened.getResources().getColor(R.color.black);
        assertEquals(on, ((TextView) reopened.findViewById(R.id.hd_audio_codec)).getCurrentTextColor());
        assertEquals(!impolite, ((TextView) reopened.findViewById(R.id.impolite_feature_name)).getCurrentTextColor() == on);
        assertEquals(changed, reopened.remotePushMode);
        // back to the middle codec
        reopened.findViewById(R.id.hd_audio_codec_feature_on).performClick();
        assertEquals(0, SettingsStore.getCodecType());
        AppTestSupport.logOut(home);
    }

    /** Picks a picture from the gallery and lets the cropper return it, as the avatar menu asks for them. */
    private static void pickAvatar(itrunkSettingActivity settings, int color) throws Exception {
        settings.findViewById(R.id.setting_change_head).performClick();
        settings.findViewById(R.id.head_menu_gallery).performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivity();
        File picked = new File(settings.getCacheDir(), "picked.png");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        Intent crop = shadowOf(settings).getNextStartedActivity();
        android.net.Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picked.toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(settings).receiveResult(crop, android.app.Activity.RESULT_OK, null);
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploadedToTheServer() throws Exception {
        itrunkMainActivity home = home("1071");
        itrunkSettingActivity settings = AppTestSupport.open(settingsIntent(home));
        String before = MyApplication.getDataManager().getUser(5071).getPicFile();
        pickAvatar(settings, 0xff0000ff);
        StubServer server = AppTestSupport.server();
        assertTrue("uploaded", AppTestSupport.waitInRealTime(() -> {
            String now = MyApplication.getDataManager().getUser(5071).getPicFile();
            return now != null && !now.equals(before) && server.storedFile(now) != null;
        }, 20000));
        AppTestSupport.logOut(home);
    }

    @Test
    public void versionCheckReportsTheServersAnswer() throws Exception {
        AppTestSupport.server().release("9.9", "1.0", "", "Faster talk");
        try {
            itrunkMainActivity home = home("1071");
        itrunkSettingActivity settings = AppTestSupport.open(settingsIntent(home));
            assertTrue(AppTestSupport.waitFor(() -> settings.verInfo != null, 20000));
            settings.findViewById(R.id.setting_version_check).performClick();
            assertEquals(settings.getString(R.string.ui_notice_upgrade_found_new),
                    ((TextView) settings.findViewById(R.id.version_check)).getText().toString());
            assertEquals("V9.9\nFaster talk", ((TextView) settings.findViewById(R.id.update_info)).getText().toString());
            AppTestSupport.logOut(home);
        } finally {
            AppTestSupport.server().release("1.0", "1.0", "", "");
        }
    }
}
