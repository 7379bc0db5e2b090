package com.bellenix.rtv.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.adapter.GroupItem;
import com.bellenix.rtv.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TgListTest {

    /** The group rows of the talk-group list, by name (the attached group stands above it, not in it). */
    private static List<String> groupNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupItem) names.add(((GroupItem) item).group.getName());
        }
        return names;
    }

    @Test
    public void tappingAGroupSwitchesTheAttachmentToIt() throws Exception {
        AppTestSupport.startAppService();
        itrunkMainActivity home = AppTestSupport.open(AppTestSupport.logIn("1001", "111111"));
        StubServer server = AppTestSupport.server();
        ListView list = (ListView) home.findViewById(R.id.tg_list);
        TextView attached = (TextView) home.findViewById(R.id.attach_group_name);
        View attaching = home.findViewById(R.id.attaching_hint);
        // Dispatch, the first group, is attached (the ack seen); the patrols' own dispatch groups and Team A are listed
        assertTrue(AppTestSupport.waitInRealTime(() -> server.attached(5001, 5001) && attaching.getVisibility() == View.GONE
                && groupNames(list).equals(List.of("Patrol 1002", "Patrol 1003", "Former 1004", "Team A")), 20000));
        // a dispatch console group is shown by its owner's name
        assertEquals("Dispatcher 1001", attached.getText().toString());

        int row = list.getHeaderViewsCount() + 3;
        list.performItemClick(null, row, row);
        assertTrue(AppTestSupport.waitInRealTime(() -> server.attached(20002, 5001)
                && "Team A".equals(attached.getText().toString()) && attaching.getVisibility() == View.GONE, 20000));
        assertFalse(server.attached(5001, 5001));
        assertEquals(List.of("Dispatch", "Patrol 1002", "Patrol 1003", "Former 1004"), groupNames(list));
    }
}
