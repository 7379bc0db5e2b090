package com.bellenix.rtv.support.link;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private static final int LINK_BROKEN = 1073750018;
    private static final int SERVICE_ONLINE = 34668561;

    @Test
    public void afterLogonTheLinkComesUpGoesOnlineAndStaysUp() throws Exception {
        AppTestSupport.ensureLoggedOut();
        // MyApplication asked for its service at start: Android creates and starts it
        BMSShortDataEngine engine = AppTestSupport.startAppService();
        final boolean[] online = {false};
        engine.registerHandler(SERVICE_ONLINE, new Handler(Looper.getMainLooper(), m -> online[0] = true));

        AppTestSupport.logIn("1021", "212121");
        // the service sends U_ONLINE once the link answers its ping; D_ONLINE_ACK tells it the account is in service
        assertTrue("D_ONLINE_ACK reaches the program", AppTestSupport.waitWhileTimePasses(() -> online[0], 20000));
        LinkManager link = MyApplication.getLinkManager();
        assertTrue(link.isLinkReady());
        StubServer server = AppTestSupport.server();
        assertTrue(server.online(5021));

        // AYA every 14 s keeps it: without an answer in 30 s the link would be broken and built again
        final boolean[] broken = {false};
        link.registerLinkStatus(new Handler(Looper.getMainLooper(), m -> {
            broken[0] |= m.what == LINK_BROKEN;
            return true;
        }));
        int ayas = server.ayaCount(5021);
        AppTestSupport.waitWhileTimePasses(() -> false, 45000);
        assertFalse("the link stays up", broken[0]);
        assertTrue(link.isLinkReady());
        assertTrue("an AYA every 14 s", server.ayaCount(5021) - ayas >= 3);
        AppTestSupport.ensureLoggedOut();
    }
}
