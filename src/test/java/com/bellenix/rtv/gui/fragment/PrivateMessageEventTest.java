package com.bellenix.rtv.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Apart from PrivateMessageTest: the service a test of that class starts stays in its JVM, and its engine, hearing the
 * same texts, can take one first and hand it to that test's page alone.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageEventTest {

    /**
     * Logged in as 1002, a rank-0 account: the dispatcher's private text shows in the home screen's events, and its row
     * opens the private page on 1002's own dispatch group, which lists the text; the answer typed there reaches 1001.
     */
    @Test
    public void aTextInTheEventsOpensThePrivatePageWhereItIsAnswered() throws Exception {
        try (LinkMember dispatcher = new LinkMember(5001)) {
            itrunkMainActivity home = AppTestSupport.logInOnline("1002", "222222", 5002);
            ListView events = home.findViewById(R.id.event_list);
            PrivateMessageTest.write(dispatcher, 11, 5002, "come to the desk");
            assertTrue("listed in the events", AppTestSupport.waitFor(() -> events.getAdapter().getCount() == 1, 20000));
            home.findViewById(R.id.logo).performClick();
            events.performItemClick(events.getChildAt(0), 0, 0);
            itrunkPttActivity ptt = AppTestSupport.open(shadowOf(home).getNextStartedActivity());
            ListView list = ptt.findViewById(R.id.im_msg_list);
            assertTrue("the text shows on the page", AppTestSupport.waitFor(() -> MessagesTest.find(list, "come to the desk") != null, 20000));
            assertFalse(ptt.isFinishing());
            ((EditText) ptt.findViewById(R.id.tab_im_input)).setText("on my way\n");
            assertEquals("on my way", PrivateMessageTest.received(dispatcher, 5002));
        }
    }

}
