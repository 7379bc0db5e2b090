package com.bellenix.rtv.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;

import com.bellenix.rtv.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AidlServiceTest {
    static final String DESCRIPTOR = "com.bellenix.rtv.export.itrunkInfoManager";

    /** Binds the service the way another app does: by the interface's action. */
    static IBinder bind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(DESCRIPTOR).setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("the action names the AIDL service", found);
        assertEquals(AIDLService.class.getName(), found.serviceInfo.name);
        AIDLService service = Robolectric.buildService(AIDLService.class, intent).create().get();
        return service.onBind(intent);
    }

    @Test
    public void boundClientReadsTheLoggedInAccount() throws Exception {
        AppTestSupport.logIn("1111", "111111");
        IBinder binder = bind();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        assertTrue(binder.transact(1, data, reply, 0));
        reply.readException();
        assertEquals(1, reply.readInt());
        ItrunkInfo info = (ItrunkInfo) ItrunkInfo.CREATOR.createFromParcel(reply);
        String text = info.toString();
        assertTrue(text, text.contains("isLogin true"));
        assertTrue(text, text.contains("phone 1111"));
        assertTrue(text, text.contains("homeIP 127.0.0.1"));
        assertTrue(text, text.contains("homePort " + AppTestSupport.server().httpPort()));
        assertTrue(text, text.contains("uid 5111"));
        assertTrue(text, text.contains("token ***"));
        data.recycle();
        reply.recycle();
    }
}
