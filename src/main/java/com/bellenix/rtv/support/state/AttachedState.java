/*
 * Drives a talk group while it is attached (state slot 6) and returns the index of the next state,
 * passing unhandled events to the base TgStateMachine. startTalk sends the request, starts a 4500
 * ms timer under code 536936706, and moves to state 2. Responses to our own request (RSP) act on
 * that timer: a reject or preempt is handled in full only when stopTimer succeeds on it.
 * Indications about other speakers (IND) go through processStatusInd, which moves to callee (4)
 * when othersPttStart accepts the call. CalleeState reaches startTalk through the shared states
 * array.
 */
package com.bellenix.rtv.support.state;

import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.message.DPttStatus;
import com.bellenix.rtv.support.message.LogoutRequest;
import com.bellenix.rtv.support.message.PingRequest;
import com.bellenix.rtv.support.message.SetModeMsg;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PttStats;

import java.util.Locale;

public final class AttachedState extends TgStateMachine
{
	/**
	 * Registers this instance in slot 6 of the shared states array, which is where CalleeState
	 * looks it up to call startTalk.
	 */
	public AttachedState(String name, TalkGroupFsm self) {
		super(6, name, self);
		self.states[6] = this;
	}
	
	@Override
	public final int processEvent(Message event) {
		int nextState = state;
		switch (event.what) {
		case 537002020: // start talk
			nextState = startTalk();
			break;
		case 537002022: // PTT request
			nextState = sendPttRequest(event);
			break;
		case 537002065: // RTV_LINK_READY
			Logger.log("StatusAttached", "RTV_LINK_READY in attached state, do nothing");
			break;
		case 537001994: // D_PTT_STATUS_IND
			// 其他人的 PTT 状态更新
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				nextState = processStatusInd((DPttStatus) event.obj);
			} else { Logger.log(100, "StatusAttached", "D_PTT_STATUS_IND invalid");}
			break;
		case 537001993: // D_PTT_STATUS_RSP
			// 收到的是自己的PTT请求
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				DPttStatus dps = (DPttStatus) event.obj;
				nextState = state;
				if (dps.pttType == 1) { // grant
					Logger.log("StatusAttached", "D_PTT_STATUS(grant) for me " + stateName);
					// A grant for our own request leaves the state unchanged; only a ping for this
					// talk group is sent while waiting.
					PingRequest ping = new PingRequest(tgContext.tgid);
					MyApplication.getLinkManager().send(ping.getBytes());
					// 保持状态，等D_PTT
				} else if (dps.pttType == 2) { // reject
					Logger.log("StatusAttached", "D_PTT_STATUS(reject) for me "+ stateName);
					int timerId = TalkGroupFsm.encodeTimerId(536936706);
					// The owner reply with code 32770 and the per-cause counters run only when
					// stopTimer returns true for the request timer. Example: a cause 2 reject
					// while the timer runs gives replyOwner(536936706, 32770, 2, tgid) and
					// rejectCause2Count++.
					if (tgContext.stopTimer(timerId)) {
						tgContext.replyOwner(536936706, 32770, dps.cause, tgContext.tgid);
						if (dps.cause == 1) {
							PttStats.rejectCause1Count++;
						} else if (dps.cause == 2) {
							PttStats.rejectCause2Count++;
						} else if (dps.cause == 3) {
							PttStats.rejectCause3Count++;
						}
					}
					// 保持状态
				} else if (dps.pttType == 3) { // release
					Logger.log("StatusAttached", "D_PTT_STATUS(release) for me "+ stateName);
					// 保持状态
				} else if (dps.pttType == 4) { // preempt
					int timerId = TalkGroupFsm.encodeTimerId(536936706);
					// If our request timer is still running, the preempt starts our own talk
					// through myPttStart and moves to caller (5). Otherwise it is counted as
					// preempted, a ping is sent, and the state stays 6.
					if (tgContext.stopTimer(timerId)) {
						tgContext.myPttStart(dps);
						nextState = 5;  // --> caller
					} else {
						Logger.log(80, "StatusAttached", "D_PTT_STATUS(preempt) for me " + stateName);
						PttStats.preemptedCount++;
						PingRequest ping = new PingRequest(tgContext.tgid);
						MyApplication.getLinkManager().send(ping.getBytes());
					}
				} else { 	
					Logger.log(80, "StatusAttached", 
							String.format(Locale.US, "proc_D_PTT_STATUS_RSP unexpected status %d", dps.pttType)
								+ stateName);
				}

			} else { Logger.log(100, "StatusAttached", "D_PTT_STATUS_RSP invalid");}
			break;
		default:
			nextState = super.processEvent(event);
			break;	
		} // switch
		return nextState;
	}
	
	/**
	 * Grant and preempt are handled the same way: a PttId is built from the message's tgId, pttId
	 * and pttSpeaker and passed to othersPttStart with false. Success moves to callee (4), and
	 * failure keeps the current state. Reject and release only log and count.
	 */
	protected final int processStatusInd(DPttStatus dps) {
		int nextState = state;
		if (dps.pttType == 1) { // grant
			PttId pi = new PttId();
			pi.tgid = dps.tgId;
			pi.ptt =  dps.pttId;
			pi.caller = dps.pttSpeaker;
			boolean ok = tgContext.othersPttStart(pi, false);
			if (!ok) { // othersPttStart 失败, 保持原状态
			} else 		
				nextState = 4;  // --> callee
						

		} else if (dps.pttType == 2) { // reject
			Logger.log("StatusAttached", "D_PTT_STATUS(reject) for uid "
					+ String.valueOf(dps.pttSpeaker) +" " + stateName);
			PttStats.indRejectCount++;
		} else if (dps.pttType == 3) { // release
			Logger.log("StatusAttached", "D_PTT_STATUS(release) for uid " 
					+ String.valueOf(dps.pttSpeaker) + " " + stateName );
			PttStats.releaseCount++;
		} else if (dps.pttType == 4) { // preempt
			PttId pi = new PttId();
			pi.tgid = dps.tgId;
			pi.ptt =  dps.pttId;
			pi.caller = dps.pttSpeaker;
			boolean ok = tgContext.othersPttStart(pi, false);
			if (!ok) { // othersPttStart 失败, 保持原状态
			} else 		
				nextState = 4;  // --> callee
		} else {
			Logger.log("StatusAttached", 
					String.format(Locale.US, "proc_D_PTT_STATUS_IND unexpected status %d", dps.pttType) + stateName);
		}
		return nextState;
	}

	/**
	 * The timer is started before sending so that its id can travel with the bytes to the link
	 * manager together with tgContext.handler. The method returns 2 in every case, including
	 * impolite mode.
	 */
	final int startTalk() {
		// 发送 U_PTT 报文并启动超时定时器
		int timerId = tgContext.startTimer(536936706, 
				4500,
				tgContext.tgid);
		LogoutRequest upttMsg = new LogoutRequest(tgContext.tgid, 
					tgContext.tgEntry.resolveSignalStrength());
		MyApplication.getLinkManager().send(timerId, upttMsg.getBytes(), tgContext.handler);
		PttStats.pttRequestCount++;
		// In impolite mode the owner gets a code 0 reply with new call info right away. A
		// CallerPtt with the encoder unpaused is created only when no callerSession exists;
		// otherwise the method just logs, but the reply and the instantGrantCount still happen.
		if (SettingsStore.isImpoliteMode()) {
			// start talking at once, without waiting for the grant
			TalkGroupFsm talkFsm = tgContext;
			if (MyApplication.debugSig) {
				talkFsm.logWithName("instant grant " + talkFsm.states[talkFsm.stateIndex].stateName);
			}
			PttId callInfo = talkFsm.newCallInfo();
			if (talkFsm.callerSession == null) {
				talkFsm.callerSession = new CallerPtt(SettingsStore.getCodecType(), callInfo, talkFsm);
				talkFsm.callerSession.setEncoderPaused(false);
				MyApplication.tellSpkMicState(true);
			} else {
				String text = "startEncoderAndMic() already in talk " + talkFsm.states[talkFsm.stateIndex].stateName
						+ " for tgid " + talkFsm.tgid;
				Logger.log(100, talkFsm.logTag, text);
			}
			talkFsm.replyOwner(536936706, 0, 0, callInfo);
			PttStats.instantGrantCount++;
		}
		return 2;
	}


	/**
	 * A Boolean true in event.obj selects mode byte 2. A null, false or non-Boolean obj selects 1.
	 * After sending, the member mask indexes plus our own user id are saved back into the entry,
	 * the detach is finished, and the state moves to detached (7).
	 */
	final int sendPttRequest(Message event) {		
		boolean isUrgent = false;
		if ((event.obj != null) && (event.obj instanceof Boolean)) {
			isUrgent = (Boolean) event.obj;
		}
		SetModeMsg msg = new SetModeMsg(tgContext.tgid, isUrgent ? (byte) 2 : (byte) 1);
		MyApplication.getLinkManager().send(msg.getBytes());
		int[] memberIds = tgContext.tgEntry.getMaskIndexes();
		IdListBuilder builder = new IdListBuilder();
		builder.addAll(memberIds);
		builder.add(SettingsStore.getUserId());
		tgContext.tgEntry.saveValues(builder.toArray());
        tgContext.finishDetach();
		return 7;
	}
}
