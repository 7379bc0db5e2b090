// Stand-in for the real dispatch server: the ZeroMQ link, uplink PULL and downlink PUB with the uid as topic.
package com.bellenix.rtv.stubserver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

/**
 * Payloads are a big-endian u16 command then the body, as the client's support/message classes write
 * and read them; downlink commands carry 0x4000. Each is published as two frames: the 4-byte uid, then the payload.
 */
final class Link {
	interface Handler {
		void handle(ByteBuffer body);
	}

	final int ulPort, dlPort;
	private final Store store;
	private final ZContext ctx = new ZContext();
	private final ZMQ.Socket pull, pub;
	private final Map<Integer, Handler> handlers = new HashMap<>();
	private final Map<Integer, Set<Integer>> attached = new HashMap<>(); // tgid -> attached uids
	final Set<Integer> online = new HashSet<>(); // uids acked by U_ONLINE until their U_OFFLINE
	final Map<Integer, Integer> ayas = new HashMap<>(); // uid -> U_AYA received
	private final Map<Integer, int[]> floor = new HashMap<>(); // tgid -> {speaker uid, pttId} while someone talks
	private int lastPttId = 100;
	private final Thread thread;
	private volatile boolean running = true;

	Link(Store store, int ulPort, int dlPort) {
		this.store = store;
		pull = ctx.createSocket(SocketType.PULL);
		pull.setReceiveTimeOut(200);
		this.ulPort = bind(pull, ulPort);
		pub = ctx.createSocket(SocketType.PUB);
		this.dlPort = bind(pub, dlPort);
		handlers.put(0x0402, this::ping);
		handlers.put(0x0905, this::emergency);
		handlers.put(0x0401, this::aya);
		handlers.put(0x090A, this::online);
		handlers.put(0x090C, this::offline);
		handlers.put(0x0003, this::attach);
		handlers.put(0x0008, this::detach);
		handlers.put(0x0009, this::pttOn);
		handlers.put(0x000C, this::pttOff);
		handlers.put(0x090D, this::userMsg);
		handlers.put(0x090E, this::userMsgAck);
		handlers.put(0x090F, this::tgMsg);
		handlers.put(0x0910, this::tgMsgAck);
		handlers.put(0x0F03, this::gpsReport);
		handlers.put(0x0F07, this::gpsWatch);
		handlers.put(0x0F09, this::gpsUnwatch);
		handlers.put(0x0F01, this::gpsQuery);
		handlers.put(0x0F02, this::gpsReply);
		handlers.put(0x0912, this::mdmState);
		handlers.put(0x0914, this::doorReply);
		handlers.put(0x0908, this::userState);
		handlers.put(0x0E01, b -> relayAudio(0x4E01, b));
		handlers.put(0x0E02, b -> relayAudio(0x4E02, b));
		handlers.put(0x0015, this::tgAlert);
		handlers.put(0x0902, b -> toCallee("U_SERVICE_REQUEST", 0x4902, b));
		handlers.put(0x0903, this::serviceAck);
		handlers.put(0x0907, b -> toCallee("U_SERVICE_STOP", 0x4907, b));
		handlers.put(0x0916, b -> ruleEvent(b, true));
		handlers.put(0x0917, b -> ruleEvent(b, false));
		handlers.put(0x0532, this::videoCall);
		handlers.put(0x0533, this::videoCallAck);
		handlers.put(0x0534, this::videoCallNotice);
		handlers.put(0x0535, this::videoCallStop);
		handlers.put(0x052B, this::requestPull);
		handlers.put(0x0509, b -> relayOrder(0x4509, b));
		handlers.put(0x050D, b -> relayOrder(0x450D, b));
		handlers.put(0x050A, this::orderPullAck);
		handlers.put(0x0501, this::requestPush);
		handlers.put(0x0529, this::pushStopIndicate);
		handlers.put(0x0505, this::orderPushAck);
		handlers.put(0x052A, this::noticeNewVideo);
		handlers.put(0x0507, this::orderStopPushAck);
		thread = new Thread(this::loop, "stub-link");
		thread.setDaemon(true);
		thread.start();
	}

	private static int bind(ZMQ.Socket s, int port) {
		if (port == 0) return s.bindToRandomPort("tcp://*");
		s.bind("tcp://*:" + port);
		return port;
	}

	void stop() {
		running = false;
		try {
			thread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ctx.close();
	}

	private void loop() {
		while (running) {
			byte[] data = pull.recv();
			if (data == null || data.length < 2) continue;
			ByteBuffer b = ByteBuffer.wrap(data);
			int cmd = b.getShort() & 0xffff;
			Handler h = handlers.get(cmd);
			if (h == null) {
				System.out.printf("link: unhandled command 0x%04x (%d bytes)%n", cmd, data.length);
				continue;
			}
			try {
				synchronized (store) {
					h.handle(b);
				}
			} catch (BufferUnderflowException e) {
				System.out.printf("link: command 0x%04x too short (%d bytes)%n", cmd, data.length);
			}
		}
	}

	static ByteBuffer msg(int cmd, int bodyLen) {
		return ByteBuffer.allocate(2 + bodyLen).putShort((short) cmd);
	}

	void send(int uid, ByteBuffer m) {
		synchronized (pub) {
			pub.sendMore(ByteBuffer.allocate(4).putInt(uid).array());
			pub.send(m.array());
		}
	}

	Set<Integer> attached(int tgid) {
		return attached.computeIfAbsent(tgid, k -> new HashSet<>());
	}

	// U_PING (LoginRequest: uid, seq, 4) -> D_PING_ACK (uid, seq)
	private void ping(ByteBuffer b) {
		int uid = b.getInt();
		short seq = b.getShort();
		send(uid, msg(0x4403, 6).putInt(uid).putShort(seq));
	}

	// U_AYA (TgSubscribeMsg: 1, uid, 4, seq, count, tgids of the attached groups) -> D_AYA (uid, seq)
	private void aya(ByteBuffer b) {
		b.get();
		int uid = b.getInt();
		b.get();
		byte seq = b.get();
		Set<Integer> listed = new HashSet<>();
		for (int n = b.getShort(); n > 0; n--) listed.add(b.getInt());
		for (Map.Entry<Integer, Set<Integer>> e : attached.entrySet()) {
			if (!listed.contains(e.getKey())) e.getValue().remove(uid);
		}
		for (int tgid : listed) {
			Map<String, Object> g = store.group(tgid);
			if (g != null && Store.member(g, uid)) attached(tgid).add(uid);
		}
		ayas.merge(uid, 1, Integer::sum);
		send(uid, msg(0x4401, 5).putInt(uid).put(seq));
	}

	// U_ONLINE (StatusRequest: uid, seqid, uuid) -> D_ONLINE_ACK (DOnlineAck: uid, seqid, type, uuid).
	// Published on the uid: a device of the same account with another uuid takes it as "logged in elsewhere".
	private void online(ByteBuffer b) {
		int uid = b.getInt();
		short seqid = b.getShort();
		short uuid = b.getShort();
		Map<String, Object> a = store.account(uid);
		byte type = (byte) (a == null ? 3 : Boolean.TRUE.equals(a.get("disabled")) ? 2 : 0);
		System.out.printf("link: U_ONLINE uid %d uuid 0x%x -> type %d%n", uid, uuid, type);
		send(uid, msg(0x490B, 9).putInt(uid).putShort(seqid).put(type).putShort(uuid));
		if (type == 0) online.add(uid);
		if (type == 0) sendUndelivered(uid);
	}

	// U_GET_USER_STATE (TgIdsMsg: uid, count, uids) -> D_GET_USER_STATE_ACK (UserStateAckMsg: uid, count,
	// per user uid, flags 0x02 online / 0x08 no such user, and the group the user talks in or 0)
	private void userState(ByteBuffer b) {
		int uid = b.getInt();
		int n = b.getShort() & 0xffff;
		ByteBuffer m = msg(0x4909, 6 + 9 * n).putInt(uid).putShort((short) n);
		for (int i = 0; i < n; i++) {
			int who = b.getInt();
			Map<String, Object> a = store.account(who);
			int talking = 0;
			for (Map.Entry<Integer, int[]> f : floor.entrySet()) {
				if (f.getValue()[0] == who) talking = f.getKey();
			}
			byte flags = (byte) (a == null || Store.num(a, "state") == 2 ? 0x08 : online.contains(who) ? 0x02 : 0);
			m.putInt(who).put(flags).putInt(talking);
		}
		send(uid, m);
	}

	// U_OFFLINE (HeartbeatRequest: uid): leaves all groups
	private void offline(ByteBuffer b) {
		int uid = b.getInt();
		System.out.printf("link: U_OFFLINE uid %d%n", uid);
		for (Set<Integer> s : attached.values()) s.remove(uid);
		online.remove(uid);
	}

	// U_ATTACH (AttachMsg: tgid, uid, ...) -> D_ATTACH_ACK (AttachAck: tgid, uid, ver, status, option 1: attached uids, reserved)
	private void attach(ByteBuffer b) {
		int tgid = b.getInt();
		int uid = b.getInt();
		Map<String, Object> g = store.group(tgid);
		boolean ok = g != null && Store.num(g, "state") != 2 && Store.member(g, uid);
		System.out.printf("link: U_ATTACH uid %d tg %d -> %s%n", uid, tgid, ok ? "ok" : "not member");
		if (!ok) {
			send(uid, msg(0x4004, 15).putInt(tgid).putInt(uid).put((byte) 1).put((byte) 2).put((byte) 0).putInt(0));
			return;
		}
		Set<Integer> in = attached(tgid);
		in.add(uid);
		ByteBuffer m = msg(0x4004, 17 + 4 * in.size()).putInt(tgid).putInt(uid).put((byte) 1).put((byte) 0).put((byte) 1);
		m.putShort((short) in.size());
		for (int id : in) m.putInt(id);
		send(uid, m.putInt(0));
	}

	// U_DETACH (SetModeMsg: tgid, uid, mode)
	private void detach(ByteBuffer b) {
		int tgid = b.getInt();
		int uid = b.getInt();
		System.out.printf("link: U_DETACH uid %d tg %d%n", uid, tgid);
		attached(tgid).remove(uid);
	}

	// D_PTT_STATUS (DPttStatus: tgid, pttId, type 1 grant/2 reject/3 release/4 preempt, speaker uid, cause, codec)
	private ByteBuffer pttStatus(int tgid, int pttId, int type, int speaker, int cause, int codec) {
		return msg(0x400B, 15).putInt(tgid).putInt(pttId).put((byte) type).putInt(speaker).put((byte) cause).put((byte) codec);
	}

	/** The status to the talker and, as indication, to the other members attached to the group. */
	private void pttStatusToAll(int tgid, int talker, ByteBuffer m) {
		send(talker, m);
		for (int id : attached(tgid)) {
			if (id != talker) send(id, m);
		}
	}

	// U_PTT_ON (LogoutRequest: tgid, uid, type): the floor goes to the first who asks; a member of a
	// higher priority (a lower number) preempts the talker, anyone else is rejected while it is held (cause 2,
	// the floor in use; cause 1, not attached).
	private void pttOn(ByteBuffer b) {
		int tgid = b.getInt();
		int uid = b.getInt();
		int[] held = floor.get(tgid);
		if (held != null && !attached(tgid).contains(held[0])) { // the talker left the group: the floor is free
			floor.remove(tgid);
			held = null;
		}
		Map<String, Object> me = store.account(uid);
		int codec = 0;
		if (!attached(tgid).contains(uid)) {
			System.out.printf("link: U_PTT_ON uid %d tg %d -> reject, not attached%n", uid, tgid);
			send(uid, pttStatus(tgid, 0, 2, uid, 1, codec));
			return;
		}
		if (held != null && held[0] != uid) {
			Map<String, Object> talker = store.account(held[0]);
			boolean preempt = me != null && talker != null && Store.num(me, "priority") < Store.num(talker, "priority");
			if (!preempt) {
				System.out.printf("link: U_PTT_ON uid %d tg %d -> reject, %d talks%n", uid, tgid, held[0]);
				send(uid, pttStatus(tgid, held[1], 2, uid, 2, codec));
				return;
			}
			System.out.printf("link: U_PTT_ON uid %d tg %d -> preempts %d%n", uid, tgid, held[0]);
			int[] now = {uid, ++lastPttId};
			floor.put(tgid, now);
			pttStatusToAll(tgid, uid, pttStatus(tgid, now[1], 4, uid, 0, codec));
			return;
		}
		if (held == null) {
			held = new int[] {uid, ++lastPttId};
			floor.put(tgid, held);
		}
		System.out.printf("link: U_PTT_ON uid %d tg %d -> grant ptt %d%n", uid, tgid, held[1]);
		pttStatusToAll(tgid, uid, pttStatus(tgid, held[1], 1, uid, 0, codec));
	}

	// U_PTT_OFF (PingRequest: tgid, uid) -> release to the talker and as indication to the others
	private void pttOff(ByteBuffer b) {
		int tgid = b.getInt();
		int uid = b.getInt();
		int[] held = floor.get(tgid);
		if (held == null || held[0] != uid) {
			System.out.printf("link: U_PTT_OFF uid %d tg %d, not the talker%n", uid, tgid);
			send(uid, pttStatus(tgid, 0, 3, uid, 0, 0));
			return;
		}
		floor.remove(tgid);
		System.out.printf("link: U_PTT_OFF uid %d tg %d -> release ptt %d%n", uid, tgid, held[1]);
		pttStatusToAll(tgid, uid, pttStatus(tgid, held[1], 3, uid, 0, 0));
	}

	// U_TG_ALERT (QuitRequest: tgid, uid, 0) -> D_SD_TG_ALERT (TgAlertMsg: tg, caller, callee, type) to each other member
	private void tgAlert(ByteBuffer b) {
		int tgid = b.getInt();
		int uid = b.getInt();
		Map<String, Object> g = store.group(tgid);
		if (g == null || !Store.member(g, uid)) return;
		System.out.printf("link: U_TG_ALERT uid %d tg %d%n", uid, tgid);
		for (Object o : (List<?>) g.get("uids")) {
			int id = ((Number) o).intValue();
			if (id != uid) send(id, msg(0x460B, 13).putInt(tgid).putInt(uid).putInt(id).put((byte) 0));
		}
	}

	// U_SERVICE_REQUEST (AttachRequest) and U_SERVICE_STOP (AttachInfoRequest), both tg, caller, rank, priority,
	// stype, callee: the private call request and the caller's cancel, delivered unchanged to the callee as
	// D_SERVICE_REQUEST (ServiceRequestMsg) and D_SERVICE_STOP (ServiceStopMsg)
	private void toCallee(String name, int dlCmd, ByteBuffer b) {
		int callee = b.getInt(b.position() + 11);
		System.out.printf("link: %s uid %d -> %d%n", name, b.getInt(b.position() + 4), callee);
		send(callee, msg(dlCmd, b.remaining()).put(b));
	}

	// U_SERVICE_REQUEST_ACK (DetachRequest: tg, callee, ack type, caller, rank), the callee's answer,
	// delivered unchanged as D_SERVICE_REQUEST_ACK (ServiceRequestAckMsg) to the caller
	private void serviceAck(ByteBuffer b) {
		int caller = b.getInt(b.position() + 9);
		System.out.printf("link: U_SERVICE_REQUEST_ACK uid %d type %d -> %d%n", b.getInt(b.position() + 4), b.get(b.position() + 8), caller);
		send(caller, msg(0x4903, b.remaining()).put(b));
	}

	// U_AUDIO_FRAME (ExtDataMsg: tgid, pttId, uid, codec<<24|seq, frames) and U_AUDIO_FRAME_END (ServiceCtlMsg:
	// tgid, pttId, uid, codec<<24|seq) of the talker, relayed unchanged as D_AUDIO_FRAME / D_AUDIO_FRAME_END to
	// the other members attached to the group
	private void relayAudio(int dlCmd, ByteBuffer b) {
		int tgid = b.getInt(b.position());
		int pttId = b.getInt(b.position() + 4);
		int uid = b.getInt(b.position() + 8);
		int[] held = floor.get(tgid);
		boolean current = held != null && held[0] == uid && held[1] == pttId;
		if (!current && dlCmd == 0x4E01) return;
		ByteBuffer m = msg(dlCmd, b.remaining()).put(b);
		for (int id : attached(tgid)) {
			if (id != uid) send(id, m);
		}
	}

	// ---- text messages: kept until the receiver acks, sent again when it comes online

	private long nextMsgId = System.currentTimeMillis();
	private final Map<Long, Map<Integer, ByteBuffer>> undelivered = new HashMap<>(); // msgId -> receiver uid -> D_MSG / D_TG_MSG

	private void deliver(long msgId, int uid, ByteBuffer m) {
		undelivered.computeIfAbsent(msgId, k -> new HashMap<>()).put(uid, m);
		send(uid, m);
	}

	private void delivered(long msgId, int uid) {
		Map<Integer, ByteBuffer> left = undelivered.get(msgId);
		if (left != null && left.remove(uid) != null && left.isEmpty()) undelivered.remove(msgId);
	}

	private void sendUndelivered(int uid) {
		for (Map<Integer, ByteBuffer> left : undelivered.values()) {
			if (left.containsKey(uid)) send(uid, left.get(uid));
		}
	}

	private static byte[] text(ByteBuffer b) {
		byte[] t = new byte[b.getShort()];
		b.get(t);
		return t;
	}

	// D_MSG_ACK / D_TG_MSG_ACK (MsgAckMsg: refid, msgid, caller, flag: 2 synced, 0 refused, time)
	private ByteBuffer msgAck(int cmd, int refId, long msgId, int uid, int flag) {
		return msg(cmd, 21).putInt(refId).putLong(msgId).putInt(uid).put((byte) flag).putInt((int) (System.currentTimeMillis() / 1000));
	}

	// U_MSG (SendMessageRequest: refid, uid, target uid, 0, type, base64 text) -> D_MSG_ACK, and D_MSG (TextMsg2) to the target
	private void userMsg(ByteBuffer b) {
		int refId = b.getInt();
		int uid = b.getInt();
		int target = b.getInt();
		b.getInt();
		byte type = b.get();
		byte[] t = text(b);
		long msgId = nextMsgId++;
		System.out.printf("link: U_MSG uid %d -> uid %d msgid %d%n", uid, target, msgId);
		send(uid, msgAck(0x490E, refId, msgId, uid, store.account(target) == null ? 0 : 2));
		if (store.account(target) == null) return;
		int now = (int) (System.currentTimeMillis() / 1000);
		deliver(msgId, target, msg(0x490D, 23 + t.length).putLong(msgId).putInt(uid).putInt(target).putInt(now)
				.put(type).putShort((short) t.length).put(t));
	}

	// U_MSG_ACK (DeleteMessageRequest: msgid, uid, flag)
	private void userMsgAck(ByteBuffer b) {
		long msgId = b.getLong();
		delivered(msgId, b.getInt());
	}

	// U_TG_MSG (MessageSendRequest: refid, uid, tgid, 0, 0, type, base64 text) -> D_TG_MSG_ACK, and D_TG_MSG (TgMsg) to each other member
	private void tgMsg(ByteBuffer b) {
		int refId = b.getInt();
		int uid = b.getInt();
		int tgid = b.getInt();
		b.getInt();
		b.getInt();
		byte type = b.get();
		byte[] t = text(b);
		Map<String, Object> g = store.group(tgid);
		long msgId = nextMsgId++;
		System.out.printf("link: U_TG_MSG uid %d -> tg %d msgid %d%n", uid, tgid, msgId);
		if (g == null || Store.num(g, "state") == 2 || !Store.member(g, uid)) {
			send(uid, msgAck(0x4910, refId, msgId, uid, 0));
			return;
		}
		send(uid, msgAck(0x4910, refId, msgId, uid, 2));
		Map<String, Object> a = store.account(uid);
		int rank = a == null ? 0 : Store.num(a, "rank");
		int now = (int) (System.currentTimeMillis() / 1000);
		for (Object o : (List<?>) g.get("uids")) {
			int to = ((Number) o).intValue();
			if (to == uid) continue;
			deliver(msgId, to, msg(0x490F, 31 + t.length).putLong(msgId).putInt(uid).putInt(to).putInt(tgid).putInt(rank)
					.putInt(now).put(type).putShort((short) t.length).put(t));
		}
	}

	// U_TG_MSG_ACK (MessageStatusRequest: msgid, uid, tgid, mode)
	private void tgMsgAck(ByteBuffer b) {
		long msgId = b.getLong();
		delivered(msgId, b.getInt());
	}

	// ---- GPS: the last position of each user (GpsPoint 21 bytes + Location2 7 bytes), and who watches which group

	private final Map<Integer, byte[]> positions = new HashMap<>();
	private final Map<Integer, Set<Integer>> watchers = new HashMap<>(); // tgid -> uids that watch its members on a map

	// D_GPS_INFO (GpsInfoMsg: source uid, tgid, count, points, version 2, Location2s) with one position
	private ByteBuffer gpsInfo(int uid, int tgid, byte[] pos) {
		return msg(0x4F03, 13 + 28).putInt(uid).putInt(tgid).putInt(1).put(pos, 0, 21).put((byte) 2).put(pos, 21, 7);
	}

	// U_GPS_INFO (BatchMsg: uid, count, points, version, Location2s) -> D_GPS_INFO_ACK (uid, times), the latest point kept
	// and pushed to those who watch a group of the sender
	private void gpsReport(ByteBuffer b) {
		int uid = b.getInt();
		int n = b.getInt();
		byte[][] points = new byte[n][21];
		int[] times = new int[n];
		int latest = -1;
		for (int i = 0; i < n; i++) {
			b.get(points[i]);
			times[i] = ByteBuffer.wrap(points[i], 1, 4).getInt();
			if (latest < 0 || times[i] >= times[latest]) latest = i;
		}
		byte[] extra = new byte[7];
		if (b.remaining() >= 1 + 7 * n) {
			b.get();
			for (int i = 0; i < n; i++) {
				byte[] e = new byte[7];
				b.get(e);
				if (i == latest) extra = e;
			}
		}
		System.out.printf("link: U_GPS_INFO uid %d points %d%n", uid, n);
		ByteBuffer ack = msg(0x4F05, 6 + 4 * n).putInt(uid).putShort((short) n);
		for (int t : times) ack.putInt(t);
		send(uid, ack);
		if (latest < 0) return;
		byte[] pos = ByteBuffer.allocate(28).put(points[latest]).put(extra).array();
		positions.put(uid, pos);
		for (Map<String, Object> g : store.groupsOf(uid)) {
			int tgid = Store.num(g, "tgid");
			for (int w : watchers.getOrDefault(tgid, Set.of())) {
				if (w != uid) send(w, gpsInfo(uid, tgid, pos));
			}
		}
	}

	// U_MONITOR_GPS_START (MonitorGpsStartRequest: uid, device, mode, 0, tgids) -> D_MONITOR_GPS_START_ACK
	// (uid, seq, mode, tgids, flag 0 ok / 1 not member), then the held positions of the members as D_GPS_INFO
	private void gpsWatch(ByteBuffer b) {
		int uid = b.getInt();
		b.get();
		byte mode = b.get();
		b.getShort();
		int n = b.getShort();
		int[] tgids = new int[n];
		for (int i = 0; i < n; i++) tgids[i] = b.getInt();
		boolean ok = true;
		for (int tgid : tgids) {
			Map<String, Object> g = store.group(tgid);
			ok &= g != null && Store.member(g, uid);
		}
		System.out.printf("link: U_MONITOR_GPS_START uid %d tgs %d -> %s%n", uid, n, ok ? "ok" : "not member");
		ByteBuffer ack = msg(0x4F08, 10 + 4 * n).putInt(uid).putShort((short) 0).put(mode).putShort((short) n);
		for (int tgid : tgids) ack.putInt(tgid);
		send(uid, ack.put((byte) (ok ? 0 : 1)));
		if (!ok) return;
		for (int tgid : tgids) {
			watchers.computeIfAbsent(tgid, k -> new HashSet<>()).add(uid);
			for (Object o : (List<?>) store.group(tgid).get("uids")) {
				int member = ((Number) o).intValue();
				if (member != uid && positions.containsKey(member)) send(uid, gpsInfo(member, tgid, positions.get(member)));
			}
		}
	}

	// U_MONITOR_GPS_STOP (MonitorGpsStopRequest: as the start)
	private void gpsUnwatch(ByteBuffer b) {
		int uid = b.getInt();
		b.getInt();
		for (int n = b.getShort(); n > 0; n--) {
			Set<Integer> w = watchers.get(b.getInt());
			if (w != null) w.remove(uid);
		}
	}

	// U_QUERY_GPS_INFO (GpsReportRequest: uid, device, 0, target uid, seq) -> D_REPLY_GPS_INFO from the held position,
	// else passed to the target as D_QUERY_GPS_INFO (requester, type 0, 0, target, seq), which answers with U_REPLY_GPS_INFO
	private void gpsQuery(ByteBuffer b) {
		int uid = b.getInt();
		b.getShort();
		int target = b.getInt();
		short seq = b.getShort();
		byte[] pos = positions.get(target);
		System.out.printf("link: U_QUERY_GPS_INFO uid %d target %d -> %s%n", uid, target, pos != null ? "held" : "asked");
		if (pos == null) {
			send(target, msg(0x4F01, 14).putInt(uid).put((byte) 0).put((byte) 0).putInt(target).putShort(seq).put((byte) 1).put((byte) 0));
			return;
		}
		send(uid, msg(0x4F02, 41).putInt(target).putInt(uid).put((byte) 0).putShort(seq).put(pos, 0, 21).put((byte) 0)
				.put((byte) 2).put(pos, 21, 7));
	}

	// U_REPLY_GPS_INFO (GpsPointRequest: uid, requester, type, seq, point, source, version, Location2) -> D_REPLY_GPS_INFO
	// to the requester with the same body; a located point (source 0) is kept
	private void gpsReply(ByteBuffer b) {
		ByteBuffer body = b.slice();
		int uid = b.getInt();
		int requester = b.getInt();
		b.get();
		b.getShort();
		byte[] point = new byte[21];
		b.get(point);
		byte source = b.get();
		b.get();
		byte[] extra = new byte[7];
		b.get(extra);
		if (source == 0) positions.put(uid, ByteBuffer.allocate(28).put(point).put(extra).array());
		send(requester, msg(0x4F02, body.remaining()).put(body));
	}

	// U_RULE_TRIGGERED 0x0916 / U_RULE_UNTRIGGERED 0x0917 (geofence2 TriggerRuleMsg / UntriggerRuleMsg: uid, rule id):
	// the user entered or left a fence of the rule; kept in order of arrival
	private void ruleEvent(ByteBuffer b, boolean triggered) {
		int uid = b.getInt();
		int rid = b.getInt();
		System.out.printf("link: U_RULE_%s uid %d rule %d%n", triggered ? "TRIGGERED" : "UNTRIGGERED", uid, rid);
		Map<String, Object> e = new HashMap<>();
		e.put("uid", uid);
		e.put("rid", rid);
		e.put("triggered", triggered);
		store.ruleEvents.add(e);
	}

	// U_EMERGENCY (EmergencyRequest: uid, time, 0, 0, 0, text length, base64 text) -> kept as an alarm, and D_EMERGENCY_ACK
	// (EmergencyAckMsg: tgid, uid, status 0 received / 1 failed, msg id = the caller's uid) to the caller
	private void emergency(ByteBuffer b) {
		int uid = b.getInt();
		int time = b.getInt();
		b.get();
		b.get();
		b.getInt();
		byte[] text = new byte[b.getShort()];
		b.get(text);
		Map<String, Object> a = store.account(uid);
		int tgid = a == null ? 0 : Store.num(a, "dcgid");
		System.out.printf("link: U_EMERGENCY uid %d tg %d%n", uid, tgid);
		if (a != null) {
			Map<String, Object> alarm = new HashMap<>();
			alarm.put("uid", uid);
			alarm.put("tgid", tgid);
			alarm.put("time", time);
			alarm.put("text", new String(java.util.Base64.getMimeDecoder().decode(text), java.nio.charset.StandardCharsets.UTF_8));
			store.alarms.add(alarm);
		}
		send(uid, msg(0x4906, 13).putInt(tgid).putInt(uid).put((byte) (a == null ? 1 : 0)).putInt(uid));
	}

	// ---- video calls: the server passes the signalling between the two sides; each side pushes its picture to its
	// own stream of the call on the server, and tells the other side its url when the push runs

	private final Map<Integer, int[]> calls = new HashMap<>(); // call session id -> {caller uid, callee uid}

	/** The stream of the call that this side of it pushes to. */
	private static String callUrl(int session, int uid) {
		return "rtsp://127.0.0.1:554/call" + session + "_" + uid + ".sdp";
	}

	/** The other side of a kept call, or 0 when the session is no call of the user's. */
	private int callPeer(int session, int uid) {
		int[] call = calls.get(session);
		return call == null ? 0 : call[0] == uid ? call[1] : call[1] == uid ? call[0] : 0;
	}

	// U_VIDEO_CALL_REQUEST (CallRequestOut: version, caller, callee, session) -> the call kept, and D_VIDEO_CALL_REQUEST
	// (CallRequestIn: version, caller, callee, session, url length, base64 url of the callee's stream) to the callee
	private void videoCall(ByteBuffer b) {
		byte version = b.get();
		int caller = b.getInt();
		int callee = b.getInt();
		int session = b.getInt();
		System.out.printf("link: U_VIDEO_CALL_REQUEST uid %d -> %d session %d%n", caller, callee, session);
		if (store.account(callee) == null) return;
		calls.put(session, new int[] {caller, callee});
		byte[] u = java.util.Base64.getEncoder().encode(callUrl(session, callee).getBytes());
		send(callee, msg(0x4532, 15 + u.length).put(version).putInt(caller).putInt(callee).putInt(session)
				.putShort((short) u.length).put(u));
	}

	// U_VIDEO_CALL_REQUEST_ACK (CallRequestAckOut: version, callee, caller, session, status 0 accept / 6 refuse / 7 ringing)
	// -> D_VIDEO_CALL_REQUEST_ACK (CallRequestAckIn: version, callee, caller, session, status, url length, base64 url of the
	// caller's stream once accepted) to the caller of a kept call; a refused call is dropped
	private void videoCallAck(ByteBuffer b) {
		byte version = b.get();
		int callee = b.getInt();
		int caller = b.getInt();
		int session = b.getInt();
		byte status = b.get();
		System.out.printf("link: U_VIDEO_CALL_REQUEST_ACK uid %d -> %d session %d status %d%n", callee, caller, session, status);
		int[] call = calls.get(session);
		if (call == null || call[0] != caller || call[1] != callee) return;
		if (status == 6) calls.remove(session);
		byte[] u = status == 0 ? java.util.Base64.getEncoder().encode(callUrl(session, caller).getBytes()) : new byte[0];
		send(caller, msg(0x4533, 16 + u.length).put(version).putInt(callee).putInt(caller).putInt(session).put(status)
				.putShort((short) u.length).put(u));
	}

	// U_VIDEO_CALL_SUCCESS_NOTICE (CallSuccessNoticeOut: version, uid, peer, session, url length, base64 url of its stream),
	// delivered unchanged as D_VIDEO_CALL_SUCCESS_NOTICE (CallSuccessNoticeIn) to the other side of a kept call
	private void videoCallNotice(ByteBuffer b) {
		int uid = b.getInt(b.position() + 1);
		int peer = callPeer(b.getInt(b.position() + 9), uid);
		System.out.printf("link: U_VIDEO_CALL_SUCCESS_NOTICE uid %d -> %d%n", uid, peer);
		if (peer != 0) send(peer, msg(0x4534, b.remaining()).put(b));
	}

	// U_VIDEO_CALL_STOP (CallStopOut: version, uid, peer, session), either side's hang-up or cancel: the call is dropped,
	// and the stop delivered unchanged as D_VIDEO_CALL_STOP (CallStopIn) to the other side
	private void videoCallStop(ByteBuffer b) {
		int uid = b.getInt(b.position() + 1);
		int session = b.getInt(b.position() + 9);
		int peer = callPeer(session, uid);
		System.out.printf("link: U_VIDEO_CALL_STOP uid %d -> %d session %d%n", uid, peer, session);
		if (peer == 0) return;
		calls.remove(session);
		send(peer, msg(0x4535, b.remaining()).put(b));
	}

	// MDM and door orders of the console: D_NOTICE_MDM (DNoticeMdm: seq, uid, type, action) answered by
	// U_REPORT_MDM_STATE (JoinRequest: uid, seq, state); D_DOOR_CONTROL (DoorControlMsg: uid, door, seq, orgid,
	// operator, command, duration) answered by U_DOOR_CONTROL_ACK (GpsReportMsg: uid, door, seq, orgid, operator,
	// state, duration). The last answer is kept per seq.
	final Map<Integer, Integer> mdmStates = new HashMap<>();
	final Map<Integer, Integer> doorStates = new HashMap<>();
	private int lastOrderSeq = 0;

	int mdmOrder(int uid, int type, int action) {
		int seq = ++lastOrderSeq;
		System.out.printf("link: D_NOTICE_MDM uid %d seq %d type %d action %d%n", uid, seq, type, action);
		send(uid, msg(0x4911, 10).putInt(seq).putInt(uid).put((byte) type).put((byte) action));
		return seq;
	}

	int doorOrder(int uid, int door, int operator, int command, int duration) {
		int seq = ++lastOrderSeq;
		Map<String, Object> a = store.account(uid);
		int orgid = a == null ? 0 : Store.num(a, "orgid");
		System.out.printf("link: D_DOOR_CONTROL uid %d door %d seq %d command %d%n", uid, door, seq, command);
		send(uid, msg(0x4913, 19).putInt(uid).putShort((short) door).putShort((short) seq).putInt(orgid)
				.putInt(operator).put((byte) command).putShort((short) duration));
		return seq;
	}

	private void mdmState(ByteBuffer b) {
		int uid = b.getInt();
		int seq = b.getInt();
		byte state = b.get();
		System.out.printf("link: U_REPORT_MDM_STATE uid %d seq %d state %d%n", uid, seq, state);
		mdmStates.put(seq, (int) state);
	}

	private void doorReply(ByteBuffer b) {
		int uid = b.getInt();
		b.getShort();
		int seq = b.getShort() & 0xffff;
		b.getInt();
		b.getInt();
		byte state = b.get();
		System.out.printf("link: U_DOOR_CONTROL_ACK uid %d seq %d state %d%n", uid, seq, state);
		doorStates.put(seq, (int) state);
	}

	// ---- pulling live streams: the streams live on the server, the watchers it orders to pull them

	final Map<Integer, String> streams = new HashMap<>(); // live streams: pusher uid (the vsid) -> rtsp url
	final Map<Integer, Map<Integer, Integer>> pullAnswers = new HashMap<>(); // watcher uid -> vsid -> last U_ORDER_PULL_ACK mode

	// D_ORDER_PULL (PullOrderMsg: sharer, target, vsid, session, encoder, url length, base64 url, channel): the target is to
	// pull the live stream of vsid; false when that stream is not live
	boolean orderPull(int sharer, int target, int vsid) {
		String url = streams.get(vsid);
		if (url == null) return false;
		byte[] u = java.util.Base64.getEncoder().encode(url.getBytes());
		System.out.printf("link: D_ORDER_PULL %d -> uid %d vsid %d%n", sharer, target, vsid);
		send(target, msg(0x4509, 20 + u.length).putInt(sharer).putInt(target).putInt(vsid).putInt(0).put((byte) 0)
				.putShort((short) u.length).put(u).put((byte) 0));
		return true;
	}

	// U_ORDER_PULL (OrderPull: sharer, target, vsid, session, encoder, url length, base64 url, channel) and U_ORDER_STOP_PULL
	// (OrderStopPull: the same fields), a share of the sharer's stream and its end, delivered unchanged as D_ORDER_PULL /
	// D_ORDER_STOP_PULL to the target
	private void relayOrder(int dlCmd, ByteBuffer b) {
		int target = b.getInt(b.position() + 4);
		System.out.printf("link: 0x%04x uid %d -> uid %d%n", dlCmd, b.getInt(b.position()), target);
		send(target, msg(dlCmd, b.remaining()).put(b));
	}

	// U_ORDER_PULL_ACK (OrderPullAck: uid, sharer, vsid, session, mode 0 accept / 1 refuse / 2 too many pulls, channel): kept,
	// and delivered unchanged as D_ORDER_PULL_ACK (StreamStateMsg) to the sharer
	private void orderPullAck(ByteBuffer b) {
		int uid = b.getInt(b.position());
		int sharer = b.getInt(b.position() + 4);
		int vsid = b.getInt(b.position() + 8);
		byte mode = b.get(b.position() + 16);
		System.out.printf("link: U_ORDER_PULL_ACK uid %d vsid %d mode %d%n", uid, vsid, mode);
		pullAnswers.computeIfAbsent(uid, k -> new HashMap<>()).put(vsid, (int) mode);
		send(sharer, msg(0x450A, b.remaining()).put(b));
	}

	// U_REQUEST_PULL (RequestPull: uid, vsid, session, encoder, url length, base64 url, channel) -> D_REQUEST_PULL_ACK
	// (PullRequestMsg: uid, vsid, session, status 0 live / 1 not live, url length, base64 url of the live stream, channel)
	private void requestPull(ByteBuffer b) {
		int uid = b.getInt();
		int vsid = b.getInt();
		int session = b.getInt();
		b.get();
		b.position(b.position() + (b.getShort() & 0xffff));
		byte channel = b.get();
		String url = streams.get(vsid);
		byte[] u = url == null ? new byte[0] : java.util.Base64.getEncoder().encode(url.getBytes());
		System.out.printf("link: U_REQUEST_PULL uid %d vsid %d -> %s%n", uid, vsid, url);
		send(uid, msg(0x452F, 16 + u.length).putInt(uid).putInt(vsid).putInt(session).put((byte) (url == null ? 1 : 0))
				.putShort((short) u.length).put(u).put(channel));
	}

	// ---- pushing live streams: the server assigns each pusher the url of its stream (kept in streams while live)

	/** The url the server gives the user's stream: its own rtsp relay, the stream named after the uid. */
	static String streamUrl(int uid) {
		return "rtsp://127.0.0.1:554/" + uid + ".sdp";
	}

	final Map<Integer, int[]> pushOrders = new HashMap<>(); // session -> {source uid, target uid} of a D_ORDER_PUSH not yet answered
	final Map<Integer, Integer> pushAnswers = new HashMap<>(); // session -> status of the U_ORDER_PUSH_ACK
	private int lastPushSession = 0;

	// U_REQUEST_PUSH (RequestPush: uid, session, framerate, resolution, channel) -> D_REQUEST_PUSH_ACK (PushRequestAck: uid,
	// session, state 0 granted / 1 refused, encoder 0, resolution, protocol 0, framerate, url length, base64 url, channel);
	// a granted stream is live from then on
	private void requestPush(ByteBuffer b) {
		int uid = b.getInt();
		int session = b.getInt();
		byte framerate = b.get();
		byte resolution = b.get();
		byte channel = b.get();
		boolean known = store.account(uid) != null;
		byte[] u = known ? java.util.Base64.getEncoder().encode(streamUrl(uid).getBytes()) : new byte[0];
		if (known) streams.put(uid, streamUrl(uid));
		System.out.printf("link: U_REQUEST_PUSH uid %d session %d -> %s%n", uid, session, streams.get(uid));
		send(uid, msg(0x4502, 16 + u.length).putInt(uid).putInt(session).put((byte) (known ? 0 : 1)).put((byte) 0)
				.put(resolution).put((byte) 0).put(framerate).putShort((short) u.length).put(u).put(channel));
	}

	// U_PUSH_STOP_INDICATE (PushStopIndicate: uid, session, channel): the stream is no longer live -> D_PUSH_STOP_INDICATE_ACK
	// (ChannelStatusMsg: uid, uid of the stream, channel)
	private void pushStopIndicate(ByteBuffer b) {
		int uid = b.getInt();
		int session = b.getInt();
		byte channel = b.get();
		System.out.printf("link: U_PUSH_STOP_INDICATE uid %d session %d channel %d%n", uid, session, channel);
		streams.remove(uid);
		send(uid, msg(0x452D, 9).putInt(uid).putInt(uid).put(channel));
	}

	// D_ORDER_PUSH (PushOrderMsg: source, target, session, encoder 0, resolution, protocol 0, framerate, url length, base64 url,
	// channel 0): the console, for the source, orders the target to push its stream to the url the server gives it; returns the session
	int orderPush(int source, int target) {
		int session = ++lastPushSession;
		pushOrders.put(session, new int[] {source, target});
		byte[] u = java.util.Base64.getEncoder().encode(streamUrl(target).getBytes());
		System.out.printf("link: D_ORDER_PUSH %d -> uid %d session %d%n", source, target, session);
		send(target, msg(0x4503, 19 + u.length).putInt(source).putInt(target).putInt(session).put((byte) 0).put((byte) 7)
				.put((byte) 0).put((byte) 25).putShort((short) u.length).put(u).put((byte) 0));
		return session;
	}

	// U_ORDER_PUSH_ACK (OrderPushAck: uid, source, session, status 0 accept / 1 no url / 2 refuse, channel): the answer is kept,
	// and an accepted order's stream is live
	private void orderPushAck(ByteBuffer b) {
		int uid = b.getInt();
		int source = b.getInt();
		int session = b.getInt();
		byte status = b.get();
		System.out.printf("link: U_ORDER_PUSH_ACK uid %d source %d session %d status %d%n", uid, source, session, status);
		int[] order = pushOrders.remove(session);
		if (order == null || order[0] != source || order[1] != uid) return;
		pushAnswers.put(session, (int) status);
		if (status == 0) streams.put(uid, streamUrl(uid));
	}

	// ---- relaying IP cameras: a user relays the cameras of its camera list (get_camera_info), each on its channel (4 up)

	final Map<Integer, Map<Integer, String>> relays = new HashMap<>(); // uid -> channel -> url of the stream announced live
	final Map<Integer, Map<Integer, Integer>> stopAnswers = new HashMap<>(); // uid -> channel -> status of the U_ORDER_STOP_PUSH_ACK

	// D_REQUEST_PUSH_ACK (PushRequestAck: uid, session, state 0 granted, encoder 0, resolution, protocol 0, framerate, url length,
	// base64 url, channel) unasked, for a camera's channel: the console orders the user to relay that camera to the url given
	int orderRelay(int uid, int channel) {
		int session = ++lastPushSession;
		byte[] u = java.util.Base64.getEncoder().encode(("rtsp://127.0.0.1:554/" + uid + "_" + channel + ".sdp").getBytes());
		System.out.printf("link: D_REQUEST_PUSH_ACK (relay) uid %d channel %d session %d%n", uid, channel, session);
		send(uid, msg(0x4502, 16 + u.length).putInt(uid).putInt(session).put((byte) 0).put((byte) 0).put((byte) 7)
				.put((byte) 0).put((byte) 25).putShort((short) u.length).put(u).put((byte) channel));
		return session;
	}

	// U_NOTICE_NEW_VIDEO (NoticeNewVideo: uid, target 0 the server, session, encoder, resolution, protocol, framerate, url length,
	// base64 url, channel): the user's stream on that channel is live at the url
	private void noticeNewVideo(ByteBuffer b) {
		int uid = b.getInt();
		b.getInt();
		int session = b.getInt();
		b.position(b.position() + 4);
		byte[] u = new byte[b.getShort() & 0xffff];
		b.get(u);
		byte channel = b.get();
		String url = new String(java.util.Base64.getMimeDecoder().decode(u));
		System.out.printf("link: U_NOTICE_NEW_VIDEO uid %d session %d channel %d %s%n", uid, session, channel, url);
		relays.computeIfAbsent(uid, k -> new HashMap<>()).put((int) channel, url);
	}

	// D_ORDER_STOP_PUSH (StopPushMsg: source, target, session, channel): the console orders the target to stop pushing the
	// channel; the client reads the session field as the channel (below 4 its own camera, else the relay of that camera)
	void orderStopPush(int source, int target, int channel) {
		System.out.printf("link: D_ORDER_STOP_PUSH %d -> uid %d channel %d%n", source, target, channel);
		send(target, msg(0x4506, 13).putInt(source).putInt(target).putInt(channel).put((byte) channel));
	}

	// U_ORDER_STOP_PUSH_ACK (OrderStopPushAck: uid, source, session, status 0 stopped / 1 nothing to stop, channel): the answer
	// is kept by the session field (the channel), and a stopped stream is no longer live
	private void orderStopPushAck(ByteBuffer b) {
		int uid = b.getInt();
		int source = b.getInt();
		int channel = b.getInt();
		byte status = b.get();
		System.out.printf("link: U_ORDER_STOP_PUSH_ACK uid %d source %d channel %d status %d%n", uid, source, channel, status);
		stopAnswers.computeIfAbsent(uid, k -> new HashMap<>()).put(channel, (int) status);
		if (status == 0) relays.getOrDefault(uid, new HashMap<>()).remove(channel);
	}
}
