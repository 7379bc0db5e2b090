package com.bellenix.rtv.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.itrunkLocationActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.gui.fragment.itrunkMapViewFragment;
import com.bellenix.rtv.support.dispatch.GpsReportTest;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** U_GPS_INFO of a member (BatchMsg: uid, count, point version/time/lat/lng, version 2, Location2); true on its ack. */
    public static boolean report(LinkMember member, double lat, double lng) {
        int now = (int) (System.currentTimeMillis() / 1000);
        member.send(0x0F03, ByteBuffer.allocate(9 + 21 + 7).putInt(member.uid).putInt(1)
                .put((byte) 0).putInt(now).putDouble(lat).putDouble(lng).put((byte) 2)
                .put((byte) 0).put((byte) 1).put((byte) 0).putShort((short) 0).putShort((short) 5));
        ByteBuffer ack = member.receive(0x4F05, 5000);
        return ack != null && ack.getInt(0) == member.uid && ack.getShort(4) == 1 && ack.getInt(6) == now;
    }

    /** Where the map marks the member, or null. */
    public static LatLng marked(MyMapView map, int uid) {
        return map.markers == null || map.markers.get(uid) == null ? null : map.markers.get(uid).getPosition();
    }

    @Test
    public void oneMembersLocationIsShownFromTheServer() throws Exception {
        try (LinkMember walker = new LinkMember(5083)) {
            assertTrue("D_GPS_INFO_ACK", report(walker, 39.9087, 116.3975));
            AppTestSupport.ensureLoggedOut();
            AppTestSupport.startAppService();
            AppTestSupport.logIn("1082", "828282");
            assertTrue("online", AppTestSupport.waitForLink());
            assertTrue("member synced", AppTestSupport.waitFor(() -> MyApplication.getDataManager().getUser(5083) != null, 20000));

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), itrunkLocationActivity.class);
            intent.putExtra("INTENT_PARAM_USER", 5083);
            itrunkLocationActivity screen = AppTestSupport.open(intent);
            assertEquals("Walker 1083", ((TextView) screen.findViewById(R.id.user_name)).getText().toString());
            MyMapView map = screen.findViewById(R.id.mapView);
            // the screen asks the server where the member is and marks the answer on the map
            assertTrue("member marked", AppTestSupport.waitWhileTimePasses(() -> map.markers != null && map.markers.get(5083) != null, 20000));
            assertEquals(39.9087, map.markers.get(5083).getPosition().latitude, 1e-4);
            assertEquals(116.3975, map.markers.get(5083).getPosition().longitude, 1e-4);
        }
    }

    /**
     * The PTT screen's map page, once the device knows where it is, watches the group (U_MONITOR_GPS_START): the
     * positions the server holds for its members are marked, and a member's next report moves its marker.
     */
    @Test
    @Config(shadows = GpsReportTest.GpsReceiver.class)
    public void groupMembersAreShownOnTheGroupMap() throws Exception {
        try (LinkMember walker = new LinkMember(5083)) {
            assertTrue("D_GPS_INFO_ACK", report(walker, 39.9087, 116.3975));
            AppTestSupport.ensureLoggedOut();
            AppTestSupport.startAppService();
            AppTestSupport.logIn("1081", "818181");
            assertTrue("online", AppTestSupport.waitForLink());
            assertTrue("member synced", AppTestSupport.waitFor(() -> MyApplication.getDataManager().getUser(5083) != null, 20000));
            GpsReportTest.firstFix(39.9, 116.39);

            Intent intent = new Intent(RuntimeEnvironment.getApplication(), itrunkPttActivity.class);
            intent.putExtra("INTENT_PARAM_TG_ID", 20081);
            intent.putExtra("INTENT_PARAM_FRAG_ID", 0);
            itrunkPttActivity screen = AppTestSupport.open(intent);
            MyMapView map = ((itrunkMapViewFragment) screen.mapFragment).getMapView();
            assertTrue("member marked", AppTestSupport.waitInRealTime(() -> map.markers.get(5083) != null, 20000));
            assertEquals(39.9087, map.markers.get(5083).getPosition().latitude, 1e-4);
            assertTrue("D_GPS_INFO_ACK", report(walker, 39.9100, 116.4000));
            assertTrue("marker moved", AppTestSupport.waitInRealTime(
                    () -> Math.abs(map.markers.get(5083).getPosition().latitude - 39.9100) < 1e-4, 20000));
            assertEquals(116.4000, map.markers.get(5083).getPosition().longitude, 1e-4);
        }
    }
}
