package com.bellenix.rtv.support.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;

import java.nio.ByteBuffer;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsReportTest {

    /** A GPS fix as the receiver gives it: satellites in the extras, else the location client takes it for a mock. */
    private static void fix(ShadowLocationManager gps, double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setAltitude(12);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        gps.simulateLocation(fix);
    }

    /**
     * A member asks where this device is: the server holds no position of it and asks the device
     * (D_QUERY_GPS_INFO), which takes a fix and reports it (U_REPLY_GPS_INFO); the server keeps it and answers.
     */
    @Test
    public void deviceReportsItsPositionWhenAsked() throws Exception {
        try (LinkMember asker = new LinkMember(5082)) {
            AppTestSupport.ensureLoggedOut();
            AppTestSupport.startAppService();
            AppTestSupport.logIn("1081", "818181");
            LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            ShadowLocationManager gps = shadowOf(lm);
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            ByteBuffer reply = null;
            for (int i = 0; i < 40 && reply == null; i++) {
                if (i % 10 == 0) { // U_QUERY_GPS_INFO (uid, device, 0, target, seq)
                    asker.send(0x0F01, ByteBuffer.allocate(12).putInt(5082).putShort((short) 0).putInt(5081).putShort((short) 77));
                }
                // the location client takes a fix once its interval has passed on the clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                fix(gps, 31.2304, 121.4737);
                AppTestSupport.waitFor(() -> false, 200);
                reply = asker.receive(0x4F02, 200);
            }
            assertNotNull("D_REPLY_GPS_INFO", reply);
            assertEquals(5081, reply.getInt(0));
            assertEquals(5082, reply.getInt(4));
            assertEquals(77, reply.getShort(9));
            // AMap hands out the position in GCJ-02, a few hundred metres off the WGS-84 fix
            assertEquals(31.2304, reply.getDouble(16), 0.01);
            assertEquals(121.4737, reply.getDouble(24), 0.01);
            assertEquals(0, reply.get(32));
        }
    }
}
