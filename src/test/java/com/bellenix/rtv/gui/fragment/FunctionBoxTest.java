package com.bellenix.rtv.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.StreamFloatActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunctionBoxTest {

    @Test
    public void emergencyAlarmReachesTheServer() throws Exception {
        AppTestSupport.ensureLoggedOut();
        // Android starts the service that MyApplication asks for; it keeps the link
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BMSShortDataEngine.class, service).create().startCommand(0, 1);
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1073", "777777"));
        StubServer server = AppTestSupport.server();
        assertTrue("link up", AppTestSupport.waitForLink());
        assertTrue("online", AppTestSupport.waitWhileTimePasses(() -> server.online(5073), 60000));
        int before = (int) server.alarms().stream().filter(a -> a.get("uid").equals(5073)).count();
        home.findViewById(R.id.tab_func).performClick();
        assertTrue(AppTestSupport.waitFor(() -> home.findViewById(R.id.actions_grid) != null, 20000));
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.actions_grid);
        grid.getChildAt(2).performClick();
        final AlertDialog[] asked = new AlertDialog[1];
        assertTrue("the alarm asks first", AppTestSupport.waitFor(() -> {
            asked[0] = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return asked[0] != null && asked[0].isShowing() && asked[0].findViewById(R.id.warning_text) != null
                    && home.getString(R.string.request_state_sure_to_send_emergency_alarm).equals(
                            ((TextView) asked[0].findViewById(R.id.warning_text)).getText().toString());
        }, 5000));
        AlertDialog confirm = asked[0];
        confirm.findViewById(R.id.warning_ok).performClick();
        assertTrue(AppTestSupport.waitWhileTimePasses(
                () -> server.alarms().stream().filter(a -> a.get("uid").equals(5073)).count() == before + 1, 20000));
        assertEquals(20071, server.alarms().get(server.alarms().size() - 1).get("tgid"));
        AppTestSupport.logOut(home);
    }

    /** Live video without the overlay permission asks for it; the settings page's answer comes back to the function box. */
    @Test
    public void liveVideoStartsOnceTheOverlayPermissionIsGranted() throws Exception {
        AppTestSupport.ensureLoggedOut();
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1001", "111111"));
        home.findViewById(R.id.tab_func).performClick();
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.actions_grid);
        for (boolean grant : new boolean[]{false, true}) {
            grid.getChildAt(1).performClick();
            AlertDialog asked = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
            assertEquals(request.intent, shadowOf(home).getNextStartedActivity());
            ShadowSettings.setCanDrawOverlays(grant);
            shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            if (grant) {
                assertEquals(StreamFloatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(home.getString(R.string.request_float_window_failed), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(home).getNextStartedActivity());
            }
        }
    }
}
