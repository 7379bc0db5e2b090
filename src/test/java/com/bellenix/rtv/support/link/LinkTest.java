package com.bellenix.rtv.support.link;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.support.socket.BaseSocketHandler;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zeromq.ZMQ;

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

    /** A SUB socket told its new local address hears what is published to that address. */
    @Test
    public void subSocketHearsItsNewLocalAddress() throws Exception {
        ZMQ.Context ctx = ZMQ.context(1);
        ZMQ.Socket pub = ctx.socket(ZMQ.PUB);
        pub.setLinger(0);
        int port = pub.bindToRandomPort("tcp://127.0.0.1");
        AtomicBoolean heard = new AtomicBoolean();
        AtomicReference<BaseSocketHandler> sub = new AtomicReference<>();
        HandlerThread thread = new HandlerThread("sub");
        thread.start();
        new Handler(thread.getLooper()).post(() -> sub.set(new BaseSocketHandler("sub", "127.0.0.1", port, 2, 5081) {
            @Override
            protected void onDataReceived(byte[] data) {
                heard.set(true);
            }
        }));
        while (sub.get() == null) Thread.sleep(10);
        sub.get().obtainMessage(1073746182, 5082, 0).sendToTarget(); // set local info
        byte[] topic = ByteBuffer.allocate(4).putInt(5082).array();
        for (int i = 0; i < 50 && !heard.get(); i++) { // a SUB socket hears only what is published after it joins
            pub.sendMore(topic);
            pub.send(new byte[] {0x4F, 0x01, 0, 0, 0, 0});
            Thread.sleep(100);
        }
        sub.get().obtainMessage(1073746179).sendToTarget();
        pub.close();
        ctx.term();
        assertTrue("data for the new local address arrives", heard.get());
    }
}
