package com.bellenix.rtv.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMDataSysNotice;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.adapter.ChatMessageAdapter;
import com.bellenix.rtv.gui.adapter.ChatMessageItem;

import com.bellenix.rtv.stubserver.StubServer;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {

    @Test
    public void pushedParameterChangeIsListedAsANotice() throws Exception {
        AppTestSupport.ensureLoggedOut();
        // Android starts the service that MyApplication asks for; it keeps the link
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BMSShortDataEngine.class, service).create().startCommand(0, 1);
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1073", "777777"));
        itrunkSettingActivity settings = AppTestSupport.open(SettingsTest.settingsIntent(home));
        StubServer server = AppTestSupport.server();
        assertTrue("link up", AppTestSupport.waitForLink());
        assertTrue("online", AppTestSupport.waitWhileTimePasses(() -> server.online(5073), 60000));
        settings.findViewById(R.id.system_notice).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(itrunkMsgRecordActivity.class.getName(), next.getComponent().getClassName());
        itrunkMsgRecordActivity record = AppTestSupport.open(next);
        ChatMessageAdapter notices = (ChatMessageAdapter) ((ListView) record.findViewById(R.id.listView)).getAdapter();
        int before = notices.getCount();

        int query = SettingsStore.getParamValue(3);
        server.pushParams(5073, Map.of("gps_query_3", 1 - query));

        assertTrue(AppTestSupport.waitFor(() -> notices.getCount() == before + 1, 20000));
        ChatMessageItem item = notices.getMessage(notices.getCount() - 1);
        IMDataSysNotice notice = (IMDataSysNotice) item.message;
        assertTrue(notice.lines.get(0).toString().startsWith(SettingsStore.getParamName(3)));
        assertEquals(1 - query, SettingsStore.getParamValue(3));
        AppTestSupport.logOut(home);
    }
}
