package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void serverDialogSavesHostAndPortAndLoginReachesHome() throws Exception {
        Intent next = AppTestSupport.logIn("1001", "111111");
        assertEquals("127.0.0.1", SettingsStore.getHomeIp());
        assertEquals(AppTestSupport.server().httpPort(), SettingsStore.getHomePort());
        assertEquals(itrunkMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5001, SettingsStore.getUserId());
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        itrunkLoginActivity activity = AppTestSupport.startLoginScreen();
        AppTestSupport.typeAndLogIn(activity, "1001", "");
        assertEquals(activity.getString(R.string.ret_text_empty_password), ShadowToast.getTextOfLatestToast());
        AppTestSupport.typeAndLogIn(activity, "1001", "999999");
        assertTrue(AppTestSupport.waitFor(() -> activity.getString(R.string.ret_text_password_or_id_not_exist)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
        AppTestSupport.typeAndLogIn(activity, "1999", "111111");
        assertTrue(AppTestSupport.waitFor(() -> activity.getString(R.string.ret_text_account_not_exist)
                .equals(ShadowToast.getTextOfLatestToast()), 15000));
    }
}
