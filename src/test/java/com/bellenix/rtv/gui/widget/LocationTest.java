package com.bellenix.rtv.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.itrunkLocationActivity;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** U_GPS_INFO of a member (BatchMsg: uid, count, point version/time/lat/lng, version 2, Location2); true on its ack. */
    static boolean report(LinkMember member, double lat, double lng) {
        int now = (int) (System.currentTimeMillis() / 1000);
        member.send(0x0F03, ByteBuffer.allocate(9 + 21 + 7).putInt(member.uid).putInt(1)
                .put((byte) 0).putInt(now).putDouble(lat).putDouble(lng).put((byte) 2)
                .put((byte) 0).put((byte) 1).put((byte) 0).putShort((short) 0).putShort((short) 5));
        ByteBuffer ack = member.receive(0x4F05, 5000);
        return ack != null && ack.getInt(0) == member.uid && ack.getShort(4) == 1 && ack.getInt(6) == now;
    }

    @Test
    public void oneMembersLocationIsShownFromTheServer() throws Exception {
        try (LinkMember walker = new LinkMember(5083)) {
            assertTrue("D_GPS_INFO_ACK", report(walker, 39.9087, 116.3975));
            AppTestSupport.ensureLoggedOut();
            AppTestSupport.startAppService();
            AppTestSupport.logIn("1082", "828282");
            assertTrue("online", AppTestSupport.waitWhileTimePasses(() -> MyApplication.getLinkManager().isLinkReady(), 20000));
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
}
