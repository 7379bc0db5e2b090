package com.bellenix.rtv.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.bellenix.rtv.AppTestSupport;
import com.bellenix.rtv.LinkMember;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.im.IMDataText;
import com.bellenix.rtv.data.model.DBDao;
import com.bellenix.rtv.gui.activity.itrunkContactDetailActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In a class of its own: the message pages another test leaves open keep the service that test started. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    /** U_MSG (seq, from, to, 0, 0, length, base64 text) from the member to one user. */
    static void write(LinkMember member, int seq, int to, String text) {
        byte[] b = Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        member.send(0x090D, ByteBuffer.allocate(19 + b.length).putInt(seq).putInt(member.uid).putInt(to).putInt(0)
                .put((byte) 0).putShort((short) b.length).put(b));
    }

    /** The text of the D_MSG that reaches the member from this sender. */
    static String received(LinkMember member, int from) throws InterruptedException {
        ByteBuffer in = MessagesTest.receive(member, 0x490D);
        assertNotNull("D_MSG to the member", in);
        in.getLong();
        assertEquals(from, in.getInt());
        assertEquals(member.uid, in.getInt());
        in.getInt();
        in.get();
        byte[] text = new byte[in.getShort()];
        in.get(text);
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * A member writes to this device alone (U_MSG): the text is kept with that member and acked; the answer typed on
     * the private message page (opened as the contact screen opens it, the member as the peer) reaches the member, and
     * the member's next text shows on that page.
     */
    @Test
    public void aTextFromOneMemberIsKeptAndAnsweredToThatMember() throws Exception {
        try (LinkMember peer = new LinkMember(5002)) {
            MessagesTest.logIn("1001", "111111", 5001);
            write(peer, 9, 5001, "where are you");
            ByteBuffer ack = MessagesTest.receive(peer, 0x490E);
            assertNotNull("D_MSG_ACK to the member", ack);
            assertEquals(2, ack.get(16));
            long msgId = ack.getLong(4);
            DBDao db = MyApplication.getDataAccessor().getSettingsStore().getCallback();
            assertTrue("kept with the member", AppTestSupport.waitFor(() -> {
                IMData kept = db.readImByMsgId(5002, msgId);
                return kept instanceof IMDataText && "where are you".equals(((IMDataText) kept).getText());
            }, 20000));

            // the contact screen's message entry opens the private page, on this device's own dispatch group (its uid)
            assertTrue(AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(5001) != null
                    && MyApplication.getDataManager().getUser(5002) != null, 20000));
            Intent contact = new Intent(RuntimeEnvironment.getApplication(), itrunkContactDetailActivity.class);
            contact.putExtra("intent_param_user_id", 5002);
            itrunkContactDetailActivity detail = AppTestSupport.open(contact);
            detail.findViewById(R.id.action_msg).performClick();
            itrunkPttActivity ptt = AppTestSupport.open(shadowOf(detail).getNextStartedActivity());
            ((EditText) ptt.findViewById(R.id.tab_im_input)).setText("at the gate\n");
            assertEquals("at the gate", received(peer, 5001));

            write(peer, 10, 5001, "see you there");
            ListView list = ptt.findViewById(R.id.im_msg_list);
            assertTrue("the member's text shows on the page", AppTestSupport.waitFor(() -> MessagesTest.find(list, "see you there") != null, 20000));
        }
    }

}
