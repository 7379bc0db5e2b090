package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutFromHomeReturnsToLoginAndTheServerEndsTheSession() throws Exception {
        AppTestSupport.ensureLoggedOut();
        // the service MyApplication asked for at start, created and started as Android would
        AppTestSupport.startAppService();
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1021", "212121"));
        StubServer server = AppTestSupport.server();
        assertTrue("link up", AppTestSupport.waitForLink());
        assertTrue("online", AppTestSupport.waitWhileTimePasses(() -> server.online(5021), 20000));
        assertTrue(server.loggedOn(5021));

        home.findViewById(R.id.btn_quit).performClick();
        final Dialog[] asked = new Dialog[1];
        assertTrue("logout asks first", AppTestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View text = d == null ? null : d.findViewById(R.id.warning_text);
            asked[0] = d;
            return d != null && d.isShowing() && text != null
                    && home.getString(R.string.ui_notice_logout).equals(((TextView) text).getText().toString());
        }, 5000));
        asked[0].findViewById(R.id.warning_ok).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(itrunkLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("INTENT_PARAM_RELOGIN", next.getAction());
        assertTrue(home.isFinishing());
        assertTrue(MyApplication.getDataManager().isLoggedOut());
        assertTrue("the server sees the logout and the link going offline",
                AppTestSupport.waitFor(() -> !server.loggedOn(5021) && !server.online(5021), 20000));

        // the login screen keeps the account and waits for the password instead of logging on again
        itrunkLoginActivity login = AppTestSupport.open(next);
        assertEquals("1021", ((EditText) login.findViewById(R.id.login_account)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_loading).getVisibility());
    }
}
