/*
 * Runs one talk group as a message-driven state machine on its own looper thread. Public calls
 * from other threads mostly become messages through dispatchMessage and are handled on that
 * thread, where stateIndex picks the current entry of the states array. Outgoing talk lives in
 * callerSession. Incoming talk lives in curPtt, with prevPtt kept until it is closed. Results and
 * indications go through replyOwner to uiHandler and to every registered listener. run() registers
 * the handler with LinkManager for link status and the subscribed message types, and
 * finishDetach() undoes that, tears down sessions and ends the thread.
 */
package com.bellenix.rtv.support.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.ChannelConfig2;
import com.bellenix.rtv.data.model.DataCache;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.model.StreamConfig;
import com.bellenix.rtv.gui.activity.DebugActivity;
import com.bellenix.rtv.support.codec.AudioEncoder;
import com.bellenix.rtv.support.link.LinkManager;
import com.bellenix.rtv.support.message.DPttStatus;
import com.bellenix.rtv.support.message.Packet;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.MessageThread;
import com.bellenix.rtv.utils.PttStats;
import com.bellenix.rtv.utils.ResultCodes;

import java.util.ArrayList;
import java.util.Locale;

public final class TalkGroupFsm extends MessageThread implements Packet, PttChannel {
	public static final int EVENT_RTV_LINK_READY = 0x20020051;
	public static final int EVENT_RTV_LINK_BROKEN = 0x20020050;
	public static final int EVENT_CALLEE_PTT_START_FLAG = 0x2002000E;
	public static final int EVENT_CALLEE_PTT_SESSION_GUARD = 0x20020010;
	public static final int EVENT_AUDIO_REPLAY_DONE = 0x20020008;
	/**
	 * Values in this block are sent as Message.what codes or used as timer events, and messageName
	 * maps each back to a readable name.
	 */
	public static final int EVENT_IMPOLITE_WAY_WAITING_RSP_TIMEOUT = 0x2002000F;

	// timer ids carry this flag, with the bits of TIMERID_MASK cleared
	private static final int TIMERID_FLAG = 0x8000000;
	/**
	 * Clearing these bits and setting TIMERID_FLAG gives timer messages their own what values, so
	 * removeMessages on a timer id does not touch a plain message with the same event code.
	 */
	private static final int TIMERID_MASK = 0x00f00000;

	public static final int CMD_CLOSE_FSM = 0x24000001;
	public static final int CMD_AUDIO_FRAME_END_TIMEOUT = 0x24000002;
	public static final int CMD_TG_IN_CACHE_UPDATED = 0x24000003;
	// enables or disables the microphone of the current ptt
	public static final int CMD_ENABLE_MIC = 0x24000004;
	public static final int CMD_SET_PTT_HISTORY_ID = 0x24000005;

	public static final int DO_RT_PTT_ON = 0x20020024;
	public static final int DO_RT_PTT_OFF = 0x20020023;
	public static final int DO_NRT_RESEND = 0x20020028;
	public static final int DO_ATTACH = 0x20020025;
	public static final int DO_DETACH = 0x20020026;
	public static final int DO_ALERT = 0x20020027;
	public static final int DO_AUDIO_PLAY_START = 0x20020029;
	public static final int DO_AUDIO_PLAY_STOP = 0x2002002A;
	public static final int DO_NRT_PTT_ON = 0x2002002C;
	public static final int DO_NRT_PTT_OFF = 0x2002002B;
	public static final int DO_NRT_PTT_CANCEL = 0x2002002D;

	public static final int IND_ATTACH_STATUS = 0x20010005;
	public static final int IND_DETACHED_LIST = 0x20010009;
	public static final int IND_LINK_BROKEN = 0x20010007;
	public static final int IND_RT_GRANT = 0x20010001;
	public static final int IND_RT_PREEMT = 0x20010003;
	public static final int IND_RT_INTERRUPTE = 0x20010008;
	public static final int IND_RT_RELEASE = 0x20010002;
	public static final int IND_AUDIO_SYNC_STATUS = 0x20010004;
	public static final int IND_DETACHED = 0x20010010;

	public static final int RSP_ATTACH = 0x20010101;
	public static final int RSP_DETACH = 0x2001010A;
	public static final int RSP_RT_ON = 0x20010102;
	public static final int RSP_RT_OFF = 0x20010103;

	public static final int RSP_NRT_ON = 0x20010104;
	public static final int RSP_NRT_OFF = 0x20010105;
	public static final int RSP_AUDIO_PLAY = 0x20010107;

	public static final int FILE_SYNC_TO_SERVER_READY = 0x20020002;

	public static final int FILE_SYNC_FROM_SERVER_DONE = 0x20020003;
	public static final int D_PTT_STATUS_RSP = 0x20020009;
	public static final int D_PTT_STATUS_IND = 0x2002000A;

	/**
	 * 服务器接收到发送的数据通知
	 */
	public static final int SEND_DATA_ACK = 0x20020001;

	/**
	 * Sent as arg1 of RSP_ATTACH when attach() finds the link is not ready.
	 */
	public final static int E_FAILURE_IS_IT_ON_GOING = 108001;

	/**
	 * Sized for the eight states built in the constructor and indexed by stateIndex.
	 */
	TgStateMachine[] states = new TgStateMachine[8];
	/**
	 * Starts at 7, one of the two indices (with 3) in which attach() goes on to send DO_ATTACH;
	 * index 5 is the one in which getCurrentId() and finishDetach() treat callerSession as an
	 * active talk.
	 */
	int stateIndex = 7;
	public boolean attached = false;
	boolean attaching = false;
	boolean preempted = false;
	public String logTag = "tgFSM";
    int tgId = 0;
    /**
     * Looked up once in the constructor; if null the fsm detaches at once, and its encryption flag
     * is passed to LinkManager.onTgDetached.
     */
    StreamConfig tgEntry = null;
    public int tgid;    
    // receives the state callbacks of this fsm
    public Handler uiHandler = null;
	/**
	 * Set only by finishDetach; after that, detach() answers RSP_DETACH directly because the
	 * thread is no longer taking messages.
	 */
	boolean detached = false;

	private boolean paused = false;
	/**
	 * curPtt is the incoming talk being heard; prevPtt keeps the one before it until it is closed,
	 * so a replaced or stopped talk can still finish.
	 */
	CalleePtt curPtt = null;
	CalleePtt prevPtt = null;

	/**
	 * Non-null while this user is talking; created only by startTalk2 and cleared by stopTalk2 or
	 * by stopEncoderAndMic in impolite mode.
	 */
	CallerPtt callerSession = null;

	/**
	 * run() registers for these message types and finishDetach() unregisters the same ones, so
	 * both loops must keep using this array.
	 */
	private int[] subscribedTypes = { 1, 7 };

	/**
	 * Guarded by synchronizing on itself, since listeners are added or removed from other threads
	 * while replyOwner iterates.
	 */
	private final ArrayList<Handler> listeners = new ArrayList<Handler>();

	AudioEncoder encoder = null;

	/**
	 * Reads the profile after prepareTg has asked for this group's data; with no cached profile it
	 * tears itself down right away, which replies RSP_DETACH and finishes the thread.
	 */
	public TalkGroupFsm(int tgId, Handler callerHandler) {
		uiHandler = callerHandler;		
		this.tgid = tgId;
		this.tgId = tgId;
		new DetachedState("S_DETACHED", this);
		new AttachedState("S_ATTACHED", this);
		new CallerState("S_CALLER", this);
		new CalleeState("S_CALLEE", this);
		new ActiveState("S_REPLAYING", this);
		new PttOnApplyingState("S_PTT_ON_APPLYING", this);
		new PttOffApplyingState("S_PTT_OFF_APPLYING", this);
		new ImpoliteWayWaitingRspState("S_IMPOLITEWAY_WAITING_RSP", this);
		
		prepareTg(this.tgId);
		tgEntry = MyApplication.getDataAccessor().getChannelStore().getProfile(tgId);
		if (tgEntry == null) {
			Logger.log(100, logTag, String.format(Locale.US, "tg(%d) not in cache", tgId));
			finishDetach();
		}
	}

	/**
	 * Any value with TIMERID_FLAG set is decoded first, so 0x28020010 is reported as
	 * CALLEE_PTT_SESSION_GUARD. Codes not listed here are looked up in LinkManager, and if still
	 * unknown both the decoded and raw values are printed.
	 */
	public static String messageName(int rawMsg) {
		int msg = rawMsg;
		if ((rawMsg & TIMERID_FLAG) > 0) {
			msg = decodeTimerId(rawMsg);
		}
		String name = "";
		switch (msg) {
		case CMD_CLOSE_FSM:
			name = "CMD_CLOSE_FSM";
			break;
		case CMD_AUDIO_FRAME_END_TIMEOUT:
			name = "CMD_AUDIO_FRAME_END_TIMEOUT";
			break;
		case CMD_TG_IN_CACHE_UPDATED:
			name = "CMD_TG_IN_CACHE_UPDATED";
			break;
		case CMD_ENABLE_MIC:
			name = "CMD_ENABLE_MIC";
			break;
		case CMD_SET_PTT_HISTORY_ID:
			name = "CMD_SET_PTT_HISTORY_ID";
			break;

		case DO_RT_PTT_ON:
			name = "DO_RT_PTT_ON";
			break;
		case DO_RT_PTT_OFF:
			name = "DO_RT_PTT_OFF";
			break;
		case DO_NRT_RESEND:
			name = "DO_NRT_RESEND";
			break;

		case DO_ATTACH:
			name = "DO_ATTACH";
			break;
		case DO_DETACH:
			name = "DO_DETACH";
			break;
		case DO_ALERT:
			name = "DO_ALERT";
			break;

		case DO_AUDIO_PLAY_START:
			name = "DO_AUDIO_PLAY_START";
			break;
		case DO_AUDIO_PLAY_STOP:
			name = "DO_AUDIO_PLAY_STOP";
			break;
		case DO_NRT_PTT_ON:
			name = "DO_NRT_PTT_ON";
			break;
		case DO_NRT_PTT_OFF:
			name = "DO_NRT_PTT_OFF";
			break;
		case DO_NRT_PTT_CANCEL:
			name = "DO_NRT_PTT_CANCEL";
			break;

		case IND_AUDIO_SYNC_STATUS:
			name = "PTT_IND_AUDIO_SYNC_STATUS";
			break;
		case IND_RT_GRANT:
			name = "PTT_IND_RT_GRANT";
			break;
		case IND_RT_PREEMT:
			name = "PTT_IND_RT_PREEMT";
			break;
		case IND_RT_INTERRUPTE:
			name = "PTT_IND_RT_INTERRUPTE";
			break;
		case IND_RT_RELEASE:
			name = "PTT_IND_RT_RELEASE";
			break;
		case IND_ATTACH_STATUS:
			name = "PTT_IND_ATTACH_STATUS";
			break;
		case IND_DETACHED:
			name = "PTT_IND_DETACHED";
			break;
		case IND_LINK_BROKEN:
			name = "PTT_IND_LINK_BROKEN";
			break;
		case IND_DETACHED_LIST:
			name = "PTT_IND_DEATTACH_LIST";
			break;

		case RSP_ATTACH:
			name = "PTT_RSP_ATTACH";
			break;
		case RSP_RT_ON:
			name = "PTT_RSP_RT_ON";
			break;
		case RSP_RT_OFF:
			name = "PTT_RSP_RT_OFF";
			break;
		case RSP_NRT_ON:
			name = "PTT_RSP_NRT_ON";
			break;
		case RSP_NRT_OFF:
			name = "PTT_RSP_NRT_OFF";
			break;

		case RSP_DETACH:
			name = "PTT_RSP_DETACH";
			break;
		case RSP_AUDIO_PLAY:
			name = "PTT_RSP_AUDIO_PLAY";
			break;

		case FILE_SYNC_TO_SERVER_READY:
			name = "PTT_FILE_SYNC_TO_SERVER_READY";
			break;
		case FILE_SYNC_FROM_SERVER_DONE:
			name = "PTT_FILE_SYNC_FROM_SERVER_DONE";
			break;
		case D_PTT_STATUS_RSP:
			name = "D_PTT_STATUS_RSP";
			break;
		case D_PTT_STATUS_IND:
			name = "D_PTT_STATUS_IND";
			break;
		case SEND_DATA_ACK:
			name = "SEND_DATA_ACK";
			break;
			
		case EVENT_RTV_LINK_BROKEN:
			name = "RTV_LINK_BROKEN";
			break;
		case EVENT_RTV_LINK_READY:
			name = "RTV_LINK_READY";
			break;
			
		case EVENT_CALLEE_PTT_START_FLAG:
			name = "CALLEE_PTT_START_FLAG";
			break;
		case EVENT_CALLEE_PTT_SESSION_GUARD:
			name = "CALLEE_PTT_SESSION_GUARD";
			break;
		case EVENT_IMPOLITE_WAY_WAITING_RSP_TIMEOUT:
			name = "IMPOLITEWAY_RSP_TIMEOUT";
			break;
		case EVENT_AUDIO_REPLAY_DONE:
			name="AUDIO_REPLAY_DONE";
			break;
		default:
			name = LinkManager.msgName(msg);
			if (name == null) {
				name = String.format(Locale.US, "UNKNOWN: 0x%x (raw: 0x%x)", msg, rawMsg);
			}
		}
		return name;
	}

	@Override
	public final void setHandler(Handler callbackHandler) {
		this.uiHandler = callbackHandler;
	}

	@Override
	public final Handler getHandler() {
		return this.uiHandler;
	}

	/**
	 * Listeners get a copy of each message sent by replyOwner. Null and duplicate handlers are
	 * ignored.
	 */
	@Override
	public final void addListener(Handler handler) {
		if (handler != null) {
			synchronized (listeners) {
				if (!listeners.contains(handler)) {
					listeners.add(handler);
				}
			}
		}
	}

	@Override
	public final void removeListener(Handler handler) {
		if (handler != null) {
			synchronized (listeners) {
				listeners.remove(handler);
			}
		}
	}

	/**
	 * attaching is set before the checks, so it is true in every branch. With no link the caller
	 * gets RSP_ATTACH with E_FAILURE_IS_IT_ON_GOING. Outside indices 7 and 3 the caller gets an
	 * immediate success reply and nothing is queued. Only otherwise is DO_ATTACH handed to the fsm
	 * thread.
	 */
	@Override
	public final void attach() {
		attaching = true;
		if (!MyApplication.getLinkManager().isLinkReady()) {
			replyOwner(RSP_ATTACH, E_FAILURE_IS_IT_ON_GOING, 0, Integer.valueOf(tgid));
			Logger.log(logTag, "doAttach. link broken. return.");
		} else if (stateIndex != 7 && stateIndex != 3) {
			replyOwner(RSP_ATTACH, 0, 0, Integer.valueOf(tgid));
			Logger.log(logTag, "being ATTACHED. ignored.");
		} else {
			Logger.log(logTag, "doAttach " + tgid);
			dispatchMessage(Message.obtain(null, DO_ATTACH));
		}
	}

	/**
	 * The unrecoverable flag travels as a Boolean in Message.obj for the state that handles
	 * DO_DETACH.
	 */
	@Override
	public final void detach(boolean unrecoverable) {
		attaching = false;
		if (detached) {
			replyOwner(RSP_DETACH, 0, 0, Integer.valueOf(tgid));
		} else {
			dispatchMessage(Message.obtain(null, DO_DETACH, Boolean.valueOf(unrecoverable)));
		}
	}

	@Override
	public final void startTalk() {
		if (MyApplication.flagB) {
			MyApplication.logPttEvent(-1, "doRtPttOn");
		}
		dispatchMessage(Message.obtain(null, DO_RT_PTT_ON));
	}

	@Override
	public final void stopTalk() {
		if (MyApplication.flagB) {
			MyApplication.logPttEvent(0, "doRtPttOff");
		}
		dispatchMessage(Message.obtain(null, DO_RT_PTT_OFF));
	}

	/**
	 * pttId travels in arg1 and senderId in arg2.
	 */
	@Override
	public final void startPlayback(int pttId, int senderId) {
		dispatchMessage(Message.obtain(null, DO_AUDIO_PLAY_START, pttId, senderId));
	}

	@Override
	public final void stopPlayback(int pttId, int senderId) {
		dispatchMessage(Message.obtain(null, DO_AUDIO_PLAY_STOP, pttId, senderId));
	}

	@Override
	public final void sendAlert() {
		dispatchMessage(Message.obtain(null, DO_ALERT));
	}

	@Override
	public final void setMicEnabled(boolean enabled) {
		dispatchMessage(Message.obtain(null, CMD_ENABLE_MIC, Boolean.valueOf(enabled)));
	}

	/**
	 * When the index differs from this fsm's group, its cached slots and bucket are trimmed, and
	 * data for the new index is requested only where the cache is empty. For example, with tgid 5
	 * and setMode(9), group 5 is trimmed, 20 ptts of group 9 are requested if none are cached, and
	 * bucket 9 (bucket 0 on waterproof devices) is loaded if empty. CMD_SET_PTT_HISTORY_ID with
	 * the index in arg1 is dispatched in both cases.
	 */
	@Override
	public final void setMode(int tgIdx) {
		if (tgIdx != tgid) {
			DataCache dataCache = MyApplication.getDataAccessor().getChannelStore();
			dataCache.trimSlots(tgid, true);					
			dataCache.trimBucket(tgid, true);
			
			if (MyApplication.getDataManager().getPttCount(tgIdx) == 0) {
				MyApplication.getDataManager().requestPttList(tgIdx, 20, null);
			}
			int bucketId = DeviceUtils.isWaterproofDevice() ? 0 : tgIdx;
			if (MyApplication.getDataAccessor().getChannelStore().getBucketSize(bucketId) == 0) {
				MyApplication.getDataManager().loadBucket(bucketId, 20);
			}			
		}
		dispatchMessage(Message.obtain(null, CMD_SET_PTT_HISTORY_ID, tgIdx, 0));
	}

	@Override
	public final PttId getCurrentCall() {
		// Status 2 is what othersPttStart sets on a talk that is being heard, so a released or
		// replaced talk is not reported.
		return (curPtt != null && curPtt.status == 2) ? curPtt.getId() : null;
	}

	@Override
	public final PttId getCurrentId() {
		return (callerSession != null && stateIndex == 5) ? callerSession.pttId : null;
	}

	/**
	 * Looper.prepare must come before bindHandler because an Android Handler needs the thread's
	 * looper, and the LinkManager registrations need that handler. Looper.loop blocks until the
	 * looper quits, after which the handler is unbound and the thread unregistered.
	 */
	@Override
	public final void run() {
		tag = "tgThread";
		Logger.log(logTag, getName() + "start. tg(" + tgid + ")");
		MyApplication.getInstance().registerThread(this);
		logTag = "tgFSM-" + getName();
		Looper.prepare();
		bindHandler(new TgThreadInitializer(this));
		MyApplication.getLinkManager().registerLinkStatus(handler);
		for (int i : subscribedTypes) {
			MyApplication.getLinkManager().registerMsgHandler(i, handler, tgid);
		}
		Looper.loop();
		bindHandler(null);
		MyApplication.getInstance().unregisterThread(this);
		Logger.log(logTag, "end.");
	}

	final void postMessageDelayed(Message msg, long delayMillis) {
		dispatchDelayedMessage(msg, delayMillis);
	}

	/**
	 * Each target gets its own Message, because one Message instance cannot be queued twice. The
	 * same obj is shared by all of them. Listeners are still notified when uiHandler is null, and
	 * the detailed log line is built only when debugSig is on.
	 */
	public final void replyOwner(int msg, int arg1, int arg2, Object obj) {
		if (this.uiHandler != null) {
			Message m = this.uiHandler.obtainMessage(msg, arg1, arg2, obj);
			m.sendToTarget();
			if (MyApplication.debugSig) {
				String logMsg = String.format(Locale.US, "replyOwner msg: %s, arg1: %s, arg2: %d, Obj: ", messageName(msg), ResultCodes.getCodeName(arg1), arg2);
				if (obj == null) {
					logMsg += "null";
				} else if (obj.getClass() != null && obj instanceof PttId) {
					PttId callInfo = (PttId) obj;
					logMsg += String.format(Locale.US, "CallInfo {tg(%d) ptt(%d) nrt(%d) caller(%d) }", callInfo.tgid, callInfo.ptt, callInfo.state, callInfo.caller);
				} else if (obj.getClass() != null && obj instanceof Integer) {
					logMsg += String.format(Locale.US, "Integer {%d}", ((Integer) obj).intValue());
				} else if (obj.getClass() != null) {
					logMsg += (" class " + obj.getClass().getName() + " ");
				} else {
					logMsg += ("(unknown type)");
				}
				logMsg += (" " + states[this.stateIndex].stateName);
				Logger.log(this.logTag, logMsg);
			}
		} else {
			Logger.log(100, logTag, "replyOwner UIHdr null");
		}
		synchronized (listeners) {
			for (Handler handler : listeners) {
				handler.obtainMessage(msg, arg1, arg2, obj).sendToTarget();
			}
		}
	}

	/**
	 * Order of teardown: sync the cached counter to the number of offsets (for example 3 offsets
	 * and a counter of 5 sets the counter to 3), mark detached, deregister from the application
	 * and LinkManager, end any talk, close the encoder, release the heard talk, close the previous
	 * one, trim the cache, reply RSP_DETACH, then finish the thread with CMD_CLOSE_FSM.
	 */
	protected final void finishDetach() {
		DataCache dataCache = MyApplication.getDataAccessor().getChannelStore();
		int offsets[] = dataCache.getOffsets(tgid);
		int counter = dataCache.getCounter(tgid);
		if (offsets != null && offsets.length != counter) {
			dataCache.setCounter(tgid, offsets.length);
			Logger.log("DataCacheManager", String.format(Locale.US, "syncAttachMem2Cnt %d->%d", offsets.length, counter));
		}
		detached = true;
		MyApplication.removePttFsm(this.tgid);
		MyApplication.getLinkManager().onTgDetached(this.tgid, this.tgEntry != null && this.tgEntry.isEncrypted());
		MyApplication.getLinkManager().unregisterLinkStatus(handler);
		for (int i : subscribedTypes) {
			MyApplication.getLinkManager().unregisterMsgHandler(i, handler, this.tgid);
		}
		if (callerSession != null) {
			if (stateIndex == 5) {
				// In other states the session is only dropped through stopEncoderAndMic(true),
				// which acts in impolite mode alone.
				stopTalk2();
			} else {
				stopEncoderAndMic(true);
			}
		}
		if (encoder != null) {
			encoder.close();
			encoder = null;
		}
		if (curPtt != null) {
			stopListen(curPtt.getId());
		}
		if (prevPtt != null) {
			prevPtt.close();
		}
		MyApplication.getDataAccessor().getChannelStore().trimSlots(tgId, false);
		MyApplication.getDataAccessor().getChannelStore().trimBucket(tgId, false);
		replyOwner(RSP_DETACH, 0, 0, Integer.valueOf(this.tgid));
		super.finish(Message.obtain(null, CMD_CLOSE_FSM));
	}

	/**
	 * Example: 0x20020010 has no mask bits set, so OR-ing in the flag gives 0x28020010, and
	 * decodeTimerId clears the mask bits and XORs the flag away to give 0x20020010 back. The round
	 * trip restores the id only when its mask bits and the flag bit are clear, which holds for the
	 * event codes in this class.
	 */
	static int encodeTimerId(int decodedId){
		return ((decodedId & ~TIMERID_MASK) | TIMERID_FLAG);
	}
	static int decodeTimerId(int encodedId){
		return ((encodedId &  ~TIMERID_MASK) ^ TIMERID_FLAG);
		
	}
	final void logWithName(String msg) {
		if (MyApplication.debugSig) {
			Logger.log(logTag, getName() + " " + msg);
		}
	}

	/**
	 * Any pending timer with the same encoded id is removed first, so each event has at most one
	 * timer running. The delay comes from the TimerMessage. The encoded id is returned even when
	 * no handler is bound and nothing was posted.
	 */
	public final int startTimer(int event, int arg, Object argp) {
		int timerId = encodeTimerId(event);
		TimerMessage tm = new TimerMessage(this, event, arg, argp);
		if (this.handler != null) {
			stopTimer(timerId);
			this.handler.sendMessageDelayed(this.handler.obtainMessage(timerId, tm), tm.delayMs);
			logWithName(String.format(Locale.US, "startTimer(0x%x) for %s", timerId, messageName(tm.timerId)));
		} else {
			Logger.log(100, logTag, "startTimer failed exp or hdr null");
		}
		return timerId;
	}

	/**
	 * Expects an encoded id, as returned by startTimer.
	 */
	final boolean hasTimer(int timerId) {
		return this.handler != null && this.handler.hasMessages(timerId);
	}

	/**
	 * Returns true only when a pending timer was actually removed.
	 */
	final boolean stopTimer(int timerId) {
		if ((this.handler != null) && this.handler.hasMessages(timerId)) {
			this.handler.removeMessages(timerId);
			logWithName("stopTimer:  " + String.format(Locale.US, "0x%x", timerId));
			return true;
		}
		return false;
	}

	/**
	 * Creates a session only when none exists. A second call logs the running session and returns
	 * false, leaving that session unchanged.
	 */
	private boolean startTalk2(PttId pttId, byte flagB) {
		if (callerSession == null) {
			callerSession = new CallerPtt(flagB, pttId, this);
			MyApplication.tellSpkMicState(true);
			if (MyApplication.debugSig) {
				String logMsg = "startTalk() " + states[stateIndex].stateName + String.format(Locale.US, " for tgid(%d) pttid(%d), caller(%d) nrt (%b)", callerSession.tgid, callerSession.ptt, callerSession.caller, callerSession.encrypted);
				Logger.log(logTag, logMsg);
			}
			if (MyApplication.flagB) {
				MyApplication.logPttEvent(callerSession.ptt, "startTalk");
			}
			return true;
		} else {
			String logMsg = "startTalk() already in talk " + states[stateIndex].stateName;
			logMsg += String.format(Locale.US, "for tgid(%d) pttid(%d), caller(%d) nrt (%b)", callerSession.tgid, callerSession.ptt, callerSession.caller, callerSession.encrypted);
			Logger.log(100, logTag, logMsg);
		}
		return false;
	}

	/**
	 * Does nothing outside impolite mode. There, discard is passed to setMuted and the session is
	 * dropped.
	 */
	final void stopEncoderAndMic(boolean discard) {
		if (SettingsStore.isImpoliteMode()) {
			if (callerSession != null) {
				MyApplication.tellSpkMicState(false);
				callerSession.setMuted(discard);
				callerSession = null;
			} else {
				Logger.log(100, logTag, "stopEncoderAndMic callerPttSession null");
			}
		}
	}

	/**
	 * Only sets the encoder's stopping flag to wait. The session stays in callerSession.
	 */
	final void suspendEncoderAndMic(boolean wait) {
		if (SettingsStore.isImpoliteMode()) {
			if (callerSession != null) {
				CallerPtt ptt = callerSession;
				if (ptt.encoder != null) {
					ptt.encoder.stopping = wait;
				}
			} else {
				Logger.log(100, logTag, "suspendEncoderAndMic callerPttSession null");
			}
		}
	}

	/**
	 * Unlike stopEncoderAndMic, this ends the session in any mode, always with setMuted(false).
	 */
	final void stopTalk2() {
		if (callerSession != null) {
			MyApplication.tellSpkMicState(false);
			callerSession.setMuted(false);
			if (MyApplication.debugSig) {
				String logMsg = "stopTalk() " + states[stateIndex].stateName;
				logMsg += String.format(Locale.US, " for tgid(%d) pttid(%d), caller(%d)", callerSession.tgid, callerSession.ptt, callerSession.caller);
				Logger.log(logTag, logMsg);
			}
			if (MyApplication.flagB) {
				MyApplication.logPttEvent(0, "stopTalk");
			}
			callerSession = null;
		} else if (MyApplication.debugSig) {
			String logMsg = "stopTalk() for nothing " + states[stateIndex].stateName;
			Logger.log(60, logTag, logMsg);
		}
	}

	/**
	 * Acts only when pttId matches the heard talk, and a mismatch is just logged with no reply. On
	 * a match, the older previous talk is closed and the current one moves to prevPtt. Unless its
	 * status is 5 it is set to 3 and gets a CMD_AUDIO_FRAME_END_TIMEOUT 4000 ms later. Its guard
	 * timer is cancelled and IND_RT_RELEASE is sent.
	 */
	final void stopListen(PttId pttId) {
		if (curPtt != null && curPtt.matches(pttId.tgid, pttId.ptt, pttId.caller)) {
			if (prevPtt != null) {
				prevPtt.close();
			}
			if (curPtt.status != 5) {
				curPtt.setStatus(3);
				dispatchDelayedMessage(Message.obtain(null, CMD_AUDIO_FRAME_END_TIMEOUT, curPtt.getId()), 4000);
			}
			prevPtt = curPtt;
			curPtt = null;
			cancelMessages(EVENT_CALLEE_PTT_SESSION_GUARD);
			replyOwner(IND_RT_RELEASE, 0, 0, pttId);
            if (MyApplication.flagB) {
                MyApplication.logPttEvent(0, "stopListen");
            }
		} else {
			String logMsg = "";
			logMsg += "cur-ptt: ";
			if (curPtt != null) {
				logMsg += String.format(Locale.US, "tg(%d)-ptt(%d)-caller(%d) ", curPtt.tgid, curPtt.ptt, curPtt.caller);
			}
			logMsg += String.format(Locale.US, " but stopListen tg(%d)-ptt(%d)-caller(%d) ", pttId.tgid, pttId.ptt, pttId.caller);
			Logger.log(100, logTag, logMsg);
		}
	}

	/**
	 * Handles this user's own talk being granted. In impolite mode an existing session is reused
	 * by applying the new id and pausing its encoder, otherwise a new session is started. Outside
	 * impolite mode startTalk2 keeps any running session. In every case RSP_RT_ON is replied and
	 * PttStats.count incremented.
	 */
	final void myPttStart(DPttStatus code) {
		if (MyApplication.debugSig) {
			String logMsg = String.format(Locale.US, "myPttStart() tg(%d) ptt(%d) caller(%d)", code.tgId, code.pttId, code.pttSpeaker);
			if (code.pttType == 4) {
				logMsg += " for PREEMT ";
			} else if (code.pttType == 1) {
				logMsg += " for GRANT ";
			} else {
				logMsg += " for ??? ";
			}
			logMsg += states[stateIndex].stateName;
			logWithName(logMsg);
		}
		PttId pttId = new PttId(this.tgId, code.tgId, code.pttId, code.pttSpeaker);
		pttId.setActive(false);
		if (SettingsStore.isImpoliteMode()) {
			byte flagB = code.codec;
			if (callerSession != null) {
				callerSession.applyPtt(pttId);
				callerSession.setEncoderPaused(true);
				if (MyApplication.debugSig) {
					logWithName("startPTT() " + states[stateIndex].stateName + String.format(Locale.US, " for tgid(%d) pttid(%d), caller(%d) nrt (%b)", pttId.tgid, pttId.ptt, pttId.caller, Boolean.valueOf(pttId.isActive())));
				}
			} else {
				logWithName("startPTT() downgrade to startTalk()  " + states[stateIndex].stateName);
				startTalk2(pttId, flagB);
			}
		} else {
			startTalk2(pttId, code.codec);
		}
		replyOwner(RSP_RT_ON, 0, 0, pttId);
		PttStats.count++;
	}

	/**
	 * Uses ptt number 1 and the current user as caller.
	 */
	final PttId newCallInfo() {
		PttId pttId = new PttId(tgId, tgid, 1, SettingsStore.getUserId());
		pttId.setActive(false);
		return pttId;
	}

	/**
	 * preempted is reset on every call. While this user is talking outside impolite mode, the talk
	 * is refused and false returned with no state change. A repeated grant for the current talk
	 * keeps curPtt and only refreshes status and guard, while a different talk moves the current
	 * one into prevPtt, closing the older one.
	 */
	final boolean othersPttStart(PttId pttId, boolean canPreempt) {
		preempted = false;
		if (callerSession != null && !SettingsStore.isImpoliteMode()) {
			Logger.log(100, logTag, String.format(Locale.US, " othersPttStart drop ptt(%d) caller(%d), cur in callerPtt(%d)in %s", pttId.ptt, pttId.caller, callerSession.ptt, states[stateIndex].stateName));
			return false;
		}
		if (curPtt == null) {
			curPtt = new CalleePtt(pttId.tgid, pttId.ptt, pttId.caller, tgId);
		} else if (!curPtt.matches(pttId.tgid, pttId.ptt, pttId.caller)) {
			String logMsg = "";
			logMsg += "pre-ptt: ";
			if (prevPtt != null) {
				logMsg += String.format(Locale.US, "tg(%d)-ptt(%d)-caller(%d) ", prevPtt.tgid, prevPtt.ptt, prevPtt.caller);
			}
			logMsg += "cur-ptt: ";
			if (curPtt != null) {
				logMsg += String.format(Locale.US, "tg(%d)-ptt(%d)-caller(%d) ", curPtt.tgid, curPtt.ptt, curPtt.caller);
			}
			logMsg += String.format(Locale.US, " but recv Grant tg(%d)-ptt(%d)-caller(%d) ", pttId.tgid, pttId.ptt, pttId.caller);
			Logger.log(80, logTag, logMsg);

			if (prevPtt != null) {
				prevPtt.close();
			}
			prevPtt = curPtt;
			curPtt = new CalleePtt(pttId.tgid, pttId.ptt, pttId.caller, tgId);
		}
		curPtt.setStatus(2);
		// A previous talk already at status 5 is closed and dropped, and any other is marked 4.
		if (prevPtt != null) {
			if (prevPtt.status == 5) {
				prevPtt.close();
				prevPtt = null;
			} else {
				prevPtt.setStatus(4);
			}
		}
		if (canPreempt) {
			replyOwner(IND_RT_PREEMT, 0, 0, pttId);
		} else {
			replyOwner(IND_RT_GRANT, 0, 0, pttId);
		}
		if (MyApplication.debugSig) {
			String logMsg = String.format(Locale.US, "othersPttStart() tg(%d) ptt(%d) caller(%d)", pttId.tgid, pttId.ptt, pttId.caller);
			if (canPreempt) {
				logMsg += " for PREEMT ";
			} else {
				logMsg += " for GRANT ";
			}			
			logMsg += states[stateIndex].stateName;
			logWithName(logMsg);
		}
		// guard timer for the callee session
		cancelMessages(EVENT_CALLEE_PTT_SESSION_GUARD);
		// The new guard carries curPtt and fires 6000 ms later unless stopListen or another start
		// cancels it.
		dispatchDelayedMessage(Message.obtain(null, EVENT_CALLEE_PTT_SESSION_GUARD, curPtt), 6000);
		if (MyApplication.flagB) {
			MyApplication.logPttEvent(curPtt.ptt, "othersPttStart");
		}
		return true;
	}

	static boolean isPttMessage(Message msg) {
		if (msg.what == SEND_DATA_ACK) {
			int arg2 = msg.arg2;
		}
		// The result depends only on msg.what being 19969.
		return msg.what == 19969;
	}

	// logs the sending state of a ptt owned by this user
	final void checkCallerIntegrity(int pttId) {
		ChannelConfig2 slotEntry = MyApplication.getDataAccessor().getChannelStore().getSlot(tgid, pttId);
		// When the slot is owned by this user but not enabled, its item list is rebuilt as
		// 1..count, for example 1, 2, 3 for a count of 3.
		if (tgEntry != null && slotEntry != null && slotEntry.getOwnerId()== SettingsStore.getUserId()) {

			if (slotEntry.isEnabled() == false) {
				slotEntry.clearItems();
				for (int i = 1; i <= slotEntry.getCount(); i += 1) {
					slotEntry.addItem(i);
				}
			}
			if (MyApplication.debugSig) {
				String logMsg = String.format(Locale.US, "ptt caller done: tg(%d) ptt(%d) nrt(%b) maxSent(%d). Server: maxRecv(%d), missedSum(%d) file (%s)", slotEntry.getTgid(), slotEntry.id, slotEntry.isEnabled(), slotEntry.getCount(), slotEntry.getMaxRecv(), slotEntry.getRemaining(), slotEntry.getFileName());
				Logger.log(logTag, logMsg);
				DebugActivity.appendLog(logMsg);
			}
			Logger.log(logTag, String.format(Locale.US, "callerStartIntegrity bypassed as workaround. tg (%d) ptt(%d)", tgid, pttId));
		} else {
			Logger.log(100, logTag, "callerStartIntegrity tg or ptt null or not my ptt.");
		}
	}

	/**
	 * Asks for 20 ptts when none are cached for the group, then loads 20 bucket entries when the
	 * bucket is empty. Waterproof devices use bucket 0, and reassigning tgId affects only that
	 * bucket step.
	 */
	public static void prepareTg(int tgId) {
		if (MyApplication.getDataManager().getPttCount(tgId) == 0) {
			MyApplication.getDataManager().requestPttList(tgId, 20, null);
		}
		if (DeviceUtils.isWaterproofDevice()) {
			tgId = 0;
		}
		if (MyApplication.getDataAccessor().getChannelStore().getBucketSize(tgId) == 0) {
			MyApplication.getDataManager().loadBucket(tgId, 20);
		}
	}

	@Override
	public final void markPreempted() {
		preempted = true;
	}
}
