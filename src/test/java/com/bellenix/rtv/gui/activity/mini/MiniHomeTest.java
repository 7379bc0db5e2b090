package com.bellenix.rtv.gui.activity.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMDataText;
import com.bellenix.rtv.gui.activity.PictureFileManageActivity;
import com.bellenix.rtv.gui.activity.VideoFileManageActivity;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.activity.itrunkSettingActivity;
import com.bellenix.rtv.gui.adapter.ChatMessageAdapter;
import com.bellenix.rtv.gui.widget.LocationTest;
import com.bellenix.rtv.gui.widget.MyMapView;
import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.dispatch.GpsReportTest;
import com.bellenix.rtv.utils.PrefUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MiniHomeTest {
    static final int TG = 20081;

    /** Logs in as 1081 on a device of this model; the home screen hands over to the mini home, which waits for the attach. */
    private static itrunkMainActivityMini miniHome(String model) throws Exception {
        ShadowBuild.setModel(model);
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        Intent next = AppTestSupport.logIn("1081", "818181");
        // it finishes in onCreate, so Android never resumes it
        itrunkMainActivity home = Robolectric.buildActivity(itrunkMainActivity.class, next).create().get();
        Intent mini = shadowOf(home).getNextStartedActivity();
        assertEquals(itrunkMainActivityMini.class.getName(), mini.getComponent().getClassName());
        itrunkMainActivityMini screen = AppTestSupport.open(mini);
        View notice = screen.findViewById(R.id.group_hint);
        StubServer server = AppTestSupport.server();
        assertTrue("attached, no notice", AppTestSupport.waitInRealTime(() -> server.attached(TG, 5081) && !notice.isShown(), 20000));
        return screen;
    }

    /** The screen the function box's item opens. */
    private static Intent open(itrunkMainActivityMini home, ViewGroup grid, int item, Class<?> screen) {
        grid.getChildAt(item).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A waterproof model: the talk-group page and the function box, whose items open their screens and log out. */
    @Test
    @Config(shadows = GpsReportTest.GpsReceiver.class)
    public void aWaterproofModelShowsTheFunctionBoxAndItsScreens() throws Exception {
        try (LinkMember walker = new LinkMember(5083)) {
            assertTrue("D_GPS_INFO_ACK", LocationTest.report(walker, 39.9087, 116.3975));
            itrunkMainActivityMini home = miniHome("WaterproofS1");
            ViewPager pager = (ViewPager) home.findViewById(R.id.content_main_itrunk_viewpager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(View.VISIBLE, home.findViewById(R.id.tab_bar).getVisibility());

            // a group text arrives
            byte[] text = Base64.encode("gate closed".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            walker.send(0x090F, ByteBuffer.allocate(23 + text.length).putInt(7).putInt(5083).putInt(TG).putInt(0)
                    .putInt(0).put((byte) 0).putShort((short) text.length).put(text));
            assertTrue("D_TG_MSG_ACK", walker.receive(0x4910, 5000) != null);
            // the device knows where it is
            GpsReportTest.firstFix(39.9, 116.39);

            pager.setCurrentItem(1);
            ViewGroup grid = (ViewGroup) home.findViewById(R.id.actions_grid);
            assertEquals(6, grid.getChildCount());
            open(home, grid, 0, PictureFileManageActivity.class);
            open(home, grid, 1, VideoFileManageActivity.class);
            open(home, grid, 4, itrunkSettingActivity.class);

            itrunkAllMsgActivityMini messages = AppTestSupport.open(open(home, grid, 3, itrunkAllMsgActivityMini.class));
            ChatMessageAdapter list = (ChatMessageAdapter) ((ListView) messages.findViewById(R.id.im_msg_list)).getAdapter();
            assertTrue("the group's text is listed", AppTestSupport.waitInRealTime(() -> {
                for (int i = 0; i < list.getCount(); i++) {
                    if (list.getMessage(i).message instanceof IMDataText
                            && "gate closed".equals(((IMDataText) list.getMessage(i).message).getText())) return true;
                }
                return false;
            }, 20000));

            itrunkLocationActivityMini location = AppTestSupport.open(open(home, grid, 2, itrunkLocationActivityMini.class));
            MyMapView map = location.findViewById(R.id.mapView);
            assertTrue("member marked", AppTestSupport.waitInRealTime(() -> LocationTest.marked(map, 5083) != null, 20000));
            assertEquals(39.9087, LocationTest.marked(map, 5083).latitude, 1e-4);

            // logging out from the box while a group is active (the PTT screen records it) goes back to the login
            PrefUtils.putInt("active_tgid", TG);
            grid.getChildAt(5).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.warning_ok).performClick();
            assertEquals(itrunkLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(home.isFinishing());
        }
    }

    /** The INRICO-TM7 has the talk-group page only. */
    @Test
    public void theInricoModelHasTheTalkGroupPageOnly() throws Exception {
        itrunkMainActivityMini home = miniHome("INRICO-TM7");
        ViewPager pager = (ViewPager) home.findViewById(R.id.content_main_itrunk_viewpager);
        assertEquals(List.of(1, View.GONE), List.of(pager.getAdapter().getCount(), home.findViewById(R.id.tab_bar).getVisibility()));
    }
}
