package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMDataSysNotice;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.adapter.ChatMessageAdapter;

import com.bellenix.rtv.stubserver.StubServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {

    /** A notice the server pushes reaches the home screen's events menu, with no notification sound on the device. */
    @Test
    public void pushedParameterChangeIsListedAsANotice() throws Exception {
        AppTestSupport.ensureLoggedOut();
        itrunkMainActivity home = AppTestSupport.logInOnline("1073", "777777", 5073);
        ListView events = (ListView) home.findViewById(R.id.event_list);
        StubServer server = AppTestSupport.server();
        int query = SettingsStore.getParamValue(3);
        server.pushParams(5073, Map.of("gps_query_3", 1 - query));

        assertTrue(AppTestSupport.waitFor(() -> events.getAdapter().getCount() == 1, 20000));
        assertEquals(View.VISIBLE, home.findViewById(R.id.unread_event).getVisibility());
        EditText search = home.findViewById(R.id.event_search);
        search.setText("nothing like it");
        assertTrue(AppTestSupport.waitFor(() -> events.getAdapter().getCount() == 0, 20000));
        search.setText(home.getString(R.string.event_notice_sys_notice)); // typed as the row shows it
        assertTrue("the search finds the notice", AppTestSupport.waitFor(() -> events.getAdapter().getCount() == 1, 20000));
        assertEquals(1 - query, SettingsStore.getParamValue(3));
        home.findViewById(R.id.logo).performClick();
        events.performItemClick(events.getChildAt(0), 0, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(itrunkMsgRecordActivity.class.getName(), next.getComponent().getClassName());
        itrunkMsgRecordActivity record = AppTestSupport.open(next);
        ChatMessageAdapter notices = (ChatMessageAdapter) ((ListView) record.findViewById(R.id.listView)).getAdapter();
        assertTrue(AppTestSupport.waitFor(() -> notices.getCount() > 0, 20000));
        IMDataSysNotice notice = (IMDataSysNotice) notices.getMessage(notices.getCount() - 1).message;
        assertTrue(notice.lines.get(0).toString().startsWith(SettingsStore.getParamName(3)));
        AppTestSupport.logOut(home);
    }
}
