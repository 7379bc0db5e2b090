package com.bellenix.rtv.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.gui.adapter.ChatMessageAdapter;
import com.bellenix.rtv.gui.adapter.ChatMessageItem;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    static final int TG = 20081;

    static void logIn(String account, String password, int tg) throws Exception {
        AppTestSupport.ensureLoggedOut();
        AppTestSupport.startAppService();
        AppTestSupport.logIn(account, password);
        assertTrue("group synced", AppTestSupport.waitFor(() -> MyApplication.getDataManager().getTg(tg) != null, 20000));
        assertTrue("online", AppTestSupport.waitForLink());
    }

    private static itrunkPttActivity openMessages() throws Exception {
        logIn("1081", "818181", TG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), itrunkPttActivity.class);
        intent.putExtra("INTENT_PARAM_TG_ID", TG);
        intent.putExtra("INTENT_PARAM_FRAG_ID", 2);
        return AppTestSupport.open(intent);
    }

    /** The next downlink message with this command to the member, while the program runs. */
    static ByteBuffer receive(LinkMember member, int cmd) throws InterruptedException {
        ByteBuffer[] got = new ByteBuffer[1];
        AppTestSupport.waitFor(() -> (got[0] = member.receive(cmd, 50)) != null, 20000);
        return got[0];
    }

    @Test
    public void textsToTheGroupAndToOneMemberAreAckedDeliveredAndKept() throws Exception {
        try (LinkMember reader = new LinkMember(5082)) {
            assertTrue("the other member's link is up", reader.attach(TG));
            itrunkPttActivity ptt = openMessages();
            EditText input = ptt.findViewById(R.id.tab_im_input);
            input.setText("on my way\n");

            // the other member gets D_TG_MSG with the text and acks it
            ByteBuffer in = receive(reader, 0x490F);
            assertNotNull("D_TG_MSG to the other member", in);
            long msgId = in.getLong();
            assertEquals(5081, in.getInt());
            assertEquals(5082, in.getInt());
            assertEquals(TG, in.getInt());
            in.getInt();
            in.getInt();
            assertEquals(0, in.get());
            byte[] text = new byte[in.getShort()];
            in.get(text);
            assertEquals("on my way", new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8));
            reader.send(0x0910, ByteBuffer.allocate(17).putLong(msgId).putInt(5082).putInt(TG).put((byte) 0));

            // D_TG_MSG_ACK marks it sent in the list
            ListView list = ptt.findViewById(R.id.im_msg_list);
            assertTrue("shown as sent", AppTestSupport.waitFor(() -> {
                ChatMessageItem mine = find(list, "on my way");
                return mine != null && mine.status == 2;
            }, 20000));

            // the other member answers the group: U_TG_MSG -> D_TG_MSG_ACK to it, D_TG_MSG delivered here and kept
            byte[] answer = Base64.encode("copy that".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            reader.send(0x090F, ByteBuffer.allocate(23 + answer.length).putInt(7).putInt(5082).putInt(TG).putInt(0)
                    .putInt(0).put((byte) 0).putShort((short) answer.length).put(answer));
            ByteBuffer ack = receive(reader, 0x4910);
            assertNotNull("D_TG_MSG_ACK to the other member", ack);
            assertEquals(7, ack.getInt(0));
            assertEquals(2, ack.get(16));
            long answerId = ack.getLong(4);
            DBDao db = MyApplication.getDataAccessor().getSettingsStore().getCallback();
            assertTrue("answer kept with the group", AppTestSupport.waitFor(() -> {
                IMData kept = db.readImByMsgId(TG, answerId);
                return kept instanceof IMDataText && "copy that".equals(((IMDataText) kept).getText());
            }, 20000));
        }

        // the history stays when the message page is opened again
        Intent again = new Intent(RuntimeEnvironment.getApplication(), itrunkPttActivity.class);
        again.putExtra("INTENT_PARAM_TG_ID", TG);
        again.putExtra("INTENT_PARAM_FRAG_ID", 2);
        itrunkPttActivity reopened = AppTestSupport.open(again);
        ListView list = reopened.findViewById(R.id.im_msg_list);
        assertTrue("history reloaded", AppTestSupport.waitFor(() -> find(list, "on my way") != null
                && find(list, "copy that") != null, 20000));
        assertEquals(2, find(list, "on my way").status);
    }

    static ChatMessageItem find(ListView list, String text) {
        ChatMessageAdapter adapter = (ChatMessageAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ChatMessageItem item = adapter.getMessage(i);
            if (item != null && item.message instanceof IMDataText && text.equals(((IMDataText) item.message).getText())) {
                return item;
            }
        }
        return null;
    }
}
