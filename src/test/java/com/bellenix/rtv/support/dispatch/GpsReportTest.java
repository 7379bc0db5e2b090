package com.bellenix.rtv.support.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.support.message.GpsControlMsg;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsReportTest.GpsReceiver.class)
public class GpsReportTest {

    /**
     * The device's GPS receiver: Robolectric refuses the GpsStatus calls above SDK 30, and the location client
     * counts the satellites of a fix through them (four used in the fix make it accurate).
     */
    @Implements(LocationManager.class)
    public static class GpsReceiver extends ShadowLocationManager {
        final Set<GpsStatus.Listener> statusListeners = new HashSet<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return statusListeners.add(listener);
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            statusListeners.remove(listener);
        }

        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus status) {
            GnssStatus.Builder satellites = new GnssStatus.Builder();
            for (int svid = 1; svid <= 8; svid++) {
                satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 40, 45, 90, true, true, true, false, 0, false, 0);
            }
            return GpsStatus.create(satellites.build(), 1000);
        }

        public void satellitesInView() {
            for (GpsStatus.Listener listener : statusListeners) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        }
    }

    /** A GPS fix as the receiver gives it: satellites in the extras, else the location client takes it for a mock. */
    public static void fix(ShadowLocationManager gps, double lat, double lng) {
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

    /** Switches the GPS receiver on and gives accurate fixes here until the program has taken one (up to 40 s on its clock). */
    public static void firstFix(double lat, double lng) throws InterruptedException {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        GpsReceiver gps = (GpsReceiver) shadowOf(lm);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        for (int i = 0; i < 40 && MyApplication.getGpscManager().currentPoint == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            gps.satellitesInView();
            fix(gps, lat, lng);
            AppTestSupport.waitFor(() -> false, 100);
        }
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

    /**
     * Reporting is on for this account at a 5 s interval (gps_report_1/gps_interval_2): while the device walks, its
     * accurate fixes reach the server (U_GPS_INFO), which passes them on to a member watching the group's map.
     */
    @Test
    public void deviceReportsItsPositionAtTheServersInterval() throws Exception {
        try (LinkMember watcher = new LinkMember(5082)) {
            AppTestSupport.ensureLoggedOut();
            AppTestSupport.startAppService();
            AppTestSupport.logIn("1081", "818181");
            assertTrue("link up", AppTestSupport.waitForLink());
            // U_MONITOR_GPS_START (uid, device, mode, 0, tgids)
            watcher.send(0x0F07, ByteBuffer.allocate(14).putInt(5082).put((byte) 0).put((byte) 1).putShort((short) 0)
                    .putShort((short) 1).putInt(20081));
            assertNotNull("D_MONITOR_GPS_START_ACK", watcher.receive(0x4F08, 5000));
            while (watcher.receive(0x4F03, 300) != null) { // positions the server held before
            }
            LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            GpsReceiver gps = (GpsReceiver) shadowOf(lm);
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            int[] times = new int[2];
            int reports = 0;
            for (int i = 0; i < 120 && reports < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                gps.satellitesInView();
                fix(gps, 31.2304 + i * 0.0001, 121.4737);
                AppTestSupport.waitFor(() -> false, 100);
                ByteBuffer info = watcher.receive(0x4F03, 100); // D_GPS_INFO (source, tgid, count, points)
                if (info != null && info.getInt(0) == 5081) {
                    times[reports++] = info.getInt(13);
                }
            }
            assertEquals("D_GPS_INFO of the device", 2, reports);
            // the next report waits for the interval
            assertTrue(times[1] - times[0] >= 5);
        }
    }

    /** The server's GPS control order names ports as unsigned 16 bits. */
    @Test
    public void gpsControlKeepsPortsAbove32767() {
        ByteBuffer b = ByteBuffer.allocate(22); // cmd, id, typeA, typeB, ident, ip, portA, portB
        b.putShort((short) 0x4F0B).putInt(1).put((byte) 0).put((byte) 0).putInt(5081)
                .putInt(0x7F000001).putShort((short) 40000).putShort((short) 5060);
        GpsControlMsg msg = new GpsControlMsg(b.array());
        assertTrue(msg.isParsed());
        assertEquals(40000, msg.portA);
        assertEquals(5060, msg.portB);
    }
}
