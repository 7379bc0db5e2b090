package com.bellenix.rtv.support.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.export.AIDLService;
import com.bellenix.rtv.export.HomeAIDLStub;
import com.bellenix.rtv.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /** The SecurityHome app as it registers itself through the AIDL service. */
    static final class SecurityHome extends HomeAIDLStub {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void syncData() {
            calls.add("sync");
        }

        @Override
        public void notifyLogon() {
            calls.add("logon");
        }

        @Override
        public void enable() {
            calls.add("enable");
        }

        @Override
        public void disable() {
            calls.add("disable");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private static SecurityHome registerSecurityHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.bellenix.rtv.export.itrunkInfoManager").setPackage(app.getPackageName());
        IBinder binder = Robolectric.buildService(AIDLService.class, intent).create().get().onBind(intent);
        SecurityHome home = new SecurityHome();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.bellenix.rtv.export.itrunkInfoManager");
        data.writeStrongBinder(home);
        assertTrue(binder.transact(2, data, reply, 0));
        reply.readException();
        return home;
    }

    @Test
    public void mdmAndDoorOrdersReachSecurityHomeAndAreAnswered() throws Exception {
        AppTestSupport.startAppService();
        AppTestSupport.logIn("1111", "111111");
        StubServer server = AppTestSupport.server();
        assertTrue("link up", AppTestSupport.waitForLink());
        assertTrue("link online", AppTestSupport.waitWhileTimePasses(() -> server.online(5111), 20000));
        SecurityHome home = registerSecurityHome();

        int enable = server.mdmOrder(5111, 1, 3);
        assertTrue("enable answered", AppTestSupport.waitFor(() -> server.mdmState(enable) != null, 20000));
        assertEquals(2, (int) server.mdmState(enable));
        assertTrue(home.calls.contains("enable"));

        // the query reads the home mode from SecurityHome's provider: none here, so not in home mode
        int query = server.mdmOrder(5111, 1, 2);
        assertTrue("query answered", AppTestSupport.waitFor(() -> server.mdmState(query) != null, 20000));
        assertEquals(1, (int) server.mdmState(query));

        int open = server.doorOrder(5111, 7, 5001, 2, 5);
        assertTrue("door answered", AppTestSupport.waitFor(() -> server.doorState(open) != null, 20000));
        assertEquals(2, (int) server.doorState(open));
        assertTrue(home.calls.contains("disable"));
    }
}
