package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.gui.fragment.itrunkContactsFragment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Logs in as 1001, the service running as Android starts it, and opens the home screen it reaches. */
    private static itrunkMainActivity home() throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        return AppTestSupport.open(AppTestSupport.logIn("1001", "111111"));
    }

    private static String title(itrunkMainActivity home) {
        return ((TextView) home.findViewById(R.id.fragment_name)).getText().toString();
    }

    /** Names of the people rows of the contact list. */
    private static List<String> contactNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItemViewType(i) == 3) names.add(((ConfigData) a.getItem(i)).summary);
        }
        return names;
    }

    @Test
    public void homeShowsThreeTabsAndTheEventsMenu() throws Exception {
        itrunkMainActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.content_main_itrunk_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(home.getString(R.string.text_talk_group), title(home));
        // once attached, PTT is enabled again: the talk tab's PTT button is drawn opaque, not at image alpha 1
        View attaching = home.findViewById(R.id.attaching_hint);
        assertTrue(AppTestSupport.waitForLink());
        assertTrue(AppTestSupport.waitInRealTime(() -> !attaching.isShown(), 20000));
        assertEquals(255, ((ImageView) home.findViewById(R.id.tab_tg_ptt_sel)).getImageAlpha());

        home.findViewById(R.id.tab_contact).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(home.getString(R.string.text_contacts), title(home));
        home.findViewById(R.id.tab_func).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(home.getString(R.string.text_function_box), title(home));
        home.findViewById(R.id.tab_tg_ptt_unsel).performClick();
        assertEquals(1, pager.getCurrentItem());

        assertFalse(home.slidingMenu.menuOpen);
        home.findViewById(R.id.logo).performClick();
        assertTrue(home.slidingMenu.menuOpen);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_event_indicator).getVisibility());
        home.findViewById(R.id.logo).performClick();
        assertFalse(home.slidingMenu.menuOpen);
    }

    @Test
    public void contactListShowsTheServersContactsAndSearchNarrowsIt() throws Exception {
        itrunkMainActivity home = home();
        home.findViewById(R.id.tab_contact).performClick();
        View page = home.contactsFragment.getView();
        ListView list = (ListView) page.findViewById(R.id.contacts);
        assertTrue(AppTestSupport.waitFor(() -> contactNames(list).size() >= 2, 20000));
        List<String> names = contactNames(list);
        assertTrue(names.toString(), names.contains("Patrol 1002") && names.contains("Patrol 1003"));
        assertFalse(names.contains("Dispatcher 1001"));

        ((EditText) page.findViewById(R.id.contacts_search)).setText("1003");
        assertTrue(AppTestSupport.waitFor(() -> contactNames(list).equals(List.of("Patrol 1003")), 20000));
        ((EditText) page.findViewById(R.id.contacts_search)).setText("nobody");
        assertTrue(AppTestSupport.waitFor(() -> contactNames(list).isEmpty(), 20000));
        ((EditText) page.findViewById(R.id.contacts_search)).setText("");
        assertTrue(AppTestSupport.waitFor(() -> contactNames(list).size() == names.size(), 20000));

        // the contacts as the data layer next hands them on, Patrol 1002 gone and Patrol 1009 new: the search sees them
        ArrayList<ConfigData> updated = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 3
                    && !"Patrol 1002".equals(((ConfigData) list.getAdapter().getItem(i)).summary)) updated.add((ConfigData) list.getAdapter().getItem(i));
        }
        ConfigData added = new ConfigData();
        added.id = 5999;
        added.summary = "Patrol 1009";
        updated.add(added);
        ((itrunkContactsFragment) home.contactsFragment).handleMessage(Message.obtain(null, 268435716, 0, 0, updated));
        ((EditText) page.findViewById(R.id.contacts_search)).setText("Patrol");
        assertTrue(AppTestSupport.waitFor(() -> contactNames(list).contains("Patrol 1009") && !contactNames(list).contains("Patrol 1002"), 20000));
    }

    /** Patrol 1002, online, opened from 1001's contact list: its detail screen, with the contact free and private PTT asked for. */
    private static itrunkContactDetailActivity askPatrolForACall(itrunkMainActivity home, LinkMember patrol) throws Exception {
        patrol.send(0x090A, ByteBuffer.allocate(8).putInt(5002).putShort((short) 1).putShort((short) 0x18));
        home.findViewById(R.id.tab_contact).performClick();
        ListView list = (ListView) home.contactsFragment.getView().findViewById(R.id.contacts);
        assertTrue(AppTestSupport.waitFor(() -> contactNames(list).contains("Patrol 1002"), 20000));
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 3
                    && "Patrol 1002".equals(((ConfigData) list.getAdapter().getItem(i)).summary)) row = i;
        }
        list.performItemClick(null, row, row);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(itrunkContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        itrunkContactDetailActivity screen = AppTestSupport.open(detail);
        assertTrue(AppTestSupport.waitFor(() -> "Patrol 1002".equals(
                ((TextView) screen.findViewById(R.id.name)).getText().toString()), 20000));

        TextView state = screen.findViewById(R.id.description);
        assertTrue("the contact is free", AppTestSupport.waitInRealTime(
                () -> screen.getString(R.string.user_state_is_free).equals(state.getText().toString()), 20000));
        screen.findViewById(R.id.action_radio).performClick();
        assertNotNull("D_SERVICE_REQUEST reaches the contact", PttScreenTest.await(patrol, 0x4902));
        return screen;
    }

    /** The contact's detail screen; a private call asked for there and cancelled reaches the contact as D_SERVICE_STOP. */
    @Test
    public void contactDetailOpensWithThatContactAndCancelsAPrivateCall() throws Exception {
        itrunkMainActivity home = home();
        LinkMember patrol = new LinkMember(5002);
        itrunkContactDetailActivity screen = askPatrolForACall(home, patrol);
        screen.findViewById(R.id.action_radio_calling_cancel).performClick();
        ByteBuffer stop = PttScreenTest.await(patrol, 0x4907);
        assertNotNull("D_SERVICE_STOP reaches the contact", stop);
        assertEquals(5001, stop.getInt(4));
        assertEquals(5002, stop.getInt(11));
        patrol.close();
    }

    /**
     * The contact accepts the private call and joins 1001's own dispatch group: the private PTT screen opens titled with
     * the contact, a press there is granted and its audio reaches the contact, and the release ends the talk.
     */
    @Test
    public void anAnsweredPrivateCallTalksOnThePrivatePttScreen() throws Exception {
        new PttScreenTest().installAmrCodecs();
        itrunkMainActivity home = home();
        try (LinkMember patrol = new LinkMember(5002)) {
            askPatrolForACall(home, patrol);
            // U_SERVICE_REQUEST_ACK (tg, callee, accepted, caller, rank), then the callee attaches to the caller's group
            patrol.send(0x0903, ByteBuffer.allocate(14).putInt(5001).putInt(5002).put((byte) 67).putInt(5001).put((byte) 0));
            assertTrue(patrol.attach(5001));
            itrunkPttActivity ptt = AppTestSupport.open(AppTestSupport.awaitStarted(itrunkPttActivity.class));
            TextView title = ptt.findViewById(R.id.ptt_activity_title);
            assertTrue("titled with the contact", AppTestSupport.waitInRealTime(() -> "Patrol 1002".equals(title.getText().toString()), 20000));
            assertFalse(ptt.isFinishing());

            View button = ptt.findViewById(R.id.tab_tg_ptt);
            PttScreenTest.touch(button, MotionEvent.ACTION_DOWN);
            ByteBuffer grant = PttScreenTest.await(patrol, 0x400B);
            assertNotNull("the contact hears of the grant", grant);
            assertEquals(5001, grant.getInt(0));
            assertEquals(1, grant.get(8));
            ByteBuffer frame = PttScreenTest.await(patrol, 0x4E01);
            assertNotNull("audio reaches the contact", frame);
            assertEquals(5001, frame.getInt(8));
            PttScreenTest.touch(button, MotionEvent.ACTION_UP);
            assertNotNull("the end of the talk reaches the contact", PttScreenTest.await(patrol, 0x4E02));
        }
    }

    @Test
    public void functionBoxListsItsItems() throws Exception {
        itrunkMainActivity home = home();
        home.findViewById(R.id.tab_func).performClick();
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.actions_grid);
        assertEquals(6, grid.getChildCount());
        assertEquals(home.getString(R.string.text_function_take_photo),
                ((TextView) grid.getChildAt(0).findViewById(R.id.action_name)).getText().toString());
        assertEquals(home.getString(R.string.text_function_local_photo),
                ((TextView) grid.getChildAt(5).findViewById(R.id.action_name)).getText().toString());
    }

    @Test
    public void aT1ModelOpensTheT1HomeScreen() throws Exception {
        ShadowBuild.setModel("rgk6580_we_a_l");
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        ActivityController<itrunkMainActivity> screen =
                Robolectric.buildActivity(itrunkMainActivity.class, AppTestSupport.logIn("1001", "111111")).setup();
        // back on the T1 home screen, the contact tab is an icon and the overflow menu shows
        itrunkMainActivity home = screen.pause().resume().get();
        assertEquals(View.GONE, home.findViewById(R.id.tab_contact_txt).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tab_contact_img).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_menu_overflow).getVisibility());
    }
}
