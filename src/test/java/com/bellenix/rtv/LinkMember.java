package com.bellenix.rtv;

import java.nio.ByteBuffer;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * A second member on the link of stubs/server: uplink PUSH, downlink SUB on its uid, speaking the byte
 * layouts of the client's support/message classes (AttachMsg, LogoutRequest, PingRequest, ExtDataMsg, ServiceCtlMsg).
 */
public final class LinkMember implements AutoCloseable {
    public final int uid;
    private final ZContext ctx = new ZContext();
    private final ZMQ.Socket push, sub;

    public LinkMember(int uid) throws Exception {
        this.uid = uid;
        // JeroMQ 0.6.0 now and then leaves a new outgoing connection unregistered with its poller (zeromq/jeromq#1022):
        // the handshake never ends until its timer (30 s by default) drops it and connects anew; 2 s here
        push = ctx.createSocket(SocketType.PUSH);
        push.setHandshakeIvl(2000);
        push.connect("tcp://127.0.0.1:" + AppTestSupport.server().ulPort());
        sub = ctx.createSocket(SocketType.SUB);
        sub.setHandshakeIvl(2000);
        sub.connect("tcp://127.0.0.1:" + AppTestSupport.server().dlPort());
        sub.subscribe(ByteBuffer.allocate(4).putInt(uid).array());
        sub.setReceiveTimeOut(200);
        // the subscription holds once the server's answer to a ping comes back
        for (int i = 0; i < 50 && receive(0x4403, 200) == null; i++) {
            send(0x0402, ByteBuffer.allocate(10).putInt(uid).putShort((short) i).putInt(4));
        }
    }

    public void send(int cmd, ByteBuffer body) {
        push.send(ByteBuffer.allocate(2 + body.capacity()).putShort((short) cmd).put(body.array()).array());
    }

    /** The body of the next downlink message with this command, or null when none comes in time. */
    public ByteBuffer receive(int cmd, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            byte[] topic = sub.recv();
            if (topic == null) continue;
            byte[] payload = sub.recv();
            ByteBuffer b = ByteBuffer.wrap(payload);
            if ((b.getShort() & 0xffff) == cmd) return b.slice();
        }
        return null;
    }

    /** U_ATTACH (AttachMsg: tgid, uid, value, 1, flags, flags, status type 0); true on D_ATTACH_ACK status 0. */
    public boolean attach(int tgid) {
        send(0x0003, ByteBuffer.allocate(19).putInt(tgid).putInt(uid).putInt(0).put((byte) 1));
        ByteBuffer ack = receive(0x4004, 5000);
        return ack != null && ack.get(9) == 0;
    }

    public void detach(int tgid) {
        send(0x0008, ByteBuffer.allocate(9).putInt(tgid).putInt(uid).put((byte) 0));
    }

    /** U_PTT_ON (LogoutRequest: tgid, uid, type). */
    public void pttOn(int tgid) {
        send(0x0009, ByteBuffer.allocate(12).putInt(tgid).putInt(uid).put((byte) 1));
    }

    /** U_PTT_OFF (PingRequest: tgid, uid). */
    public void pttOff(int tgid) {
        send(0x000C, ByteBuffer.allocate(8).putInt(tgid).putInt(uid));
    }

    /** U_AUDIO_FRAME (ExtDataMsg: tgid, pttId, uid, codec<<24|seq, frames). */
    public void audioFrame(int tgid, int pttId, int seq, int codec, byte[] frames) {
        send(0x0E01, ByteBuffer.allocate(16 + frames.length).putInt(tgid).putInt(pttId).putInt(uid)
                .putInt(codec << 24 | seq).put(frames));
    }

    /** U_AUDIO_FRAME_END (ServiceCtlMsg: tgid, pttId, uid, codec<<24|seq). */
    public void audioEnd(int tgid, int pttId, int seq, int codec) {
        send(0x0E02, ByteBuffer.allocate(16).putInt(tgid).putInt(pttId).putInt(uid).putInt(codec << 24 | seq));
    }

    @Override
    public void close() {
        ctx.close();
    }
}
