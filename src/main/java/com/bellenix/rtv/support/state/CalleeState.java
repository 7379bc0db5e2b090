/*
 * Drives a talk group while listening to another speaker (state 4). A TCI check message reposts
 * itself every 6000 ms as long as curPtt.granted was set again since the last check cleared it.
 * Leaving the call goes to state 2 if the request timer under code 536936706 is still running, and
 * to 6 otherwise. Stop talk, roaming, and our own reject or preempt responses each try stopTimer
 * on that timer first. Start talk borrows AttachedState.startTalk and ignores its result, so the
 * state stays 4.
 */
package com.bellenix.rtv.support.state;

import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.message.DPttStatus;
import com.bellenix.rtv.support.message.PingRequest;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PttStats;

import java.util.Locale;

public final class CalleeState extends TgStateMachine
{
	
	public CalleeState(String name, TalkGroupFsm self){
		super(4, name, self);
		self.states[4] = this;
	}
	
	@Override
	public final int processEvent(Message event) {
		int nextState = state;
		
		switch (event.what) {
		// flag becomes 1 only when the event's CalleePtt matches curPtt on tgid, ptt and caller. A
		// null obj, a mismatch, or a null curPtt leaves the state unchanged.
		case 537002000: // TCI check
			if (tgContext.curPtt != null) {
				int flag = 0;
				CalleePtt msg = (CalleePtt) event.obj;
				if (msg != null && tgContext.curPtt.tgid == msg.tgid
						&& tgContext.curPtt.ptt == msg.ptt
						&& tgContext.curPtt.caller == msg.caller)
					flag = 1;
				if (flag == 1) {
					// granted works as a flag that is read and cleared on each check. Example:
					// true at check time means the check is rescheduled, and a still-false flag at
					// the next check ends listening.
					boolean recvd = tgContext.curPtt.granted;
					tgContext.curPtt.granted = false;
					if (recvd) {
						// Pending checks are cancelled before reposting, so only one check for
						// this call stays queued.
						tgContext.cancelMessages(537002000);
						tgContext.postMessageDelayed(Message.obtain(null, 537002000, tgContext.curPtt),
								6000L);
					}
					else {
						tgContext.stopListen(tgContext.curPtt.getId());
						int timerId = TalkGroupFsm.encodeTimerId(536936706);
						if (!tgContext.hasTimer(timerId)) {
							nextState = 6;
						} else {
							nextState = 2;
						}
					}
				}
			}
			break;
		case 537002019: // stop talk
			int timerId = TalkGroupFsm.encodeTimerId(536936706);
			// The owner reply with code 536936707, and the encoder stop in impolite mode, need a
			// running request timer. The stop-talk counter is incremented either way, and the
			// state stays 4.
			if (tgContext.stopTimer(timerId)) {
				if (SettingsStore.isImpoliteMode()) {
					tgContext.stopEncoderAndMic(true);
				}
				tgContext.replyOwner(536936707, 0, 0, null);
			}
			PttStats.calleeStopTalkCount++;
			break;
		case 537002020: // start talk
			((AttachedState) tgContext.states[6]).startTalk();
			break;
		case 537002064: // roaming check
			timerId = TalkGroupFsm.encodeTimerId(536936706);
			// Roaming ends a pending request with code 108001, stops listening to curPtt, tells
			// the owner with code 536936455, and moves to detached (7).
			if (tgContext.stopTimer(timerId)) {
				if (SettingsStore.isImpoliteMode()) {
					tgContext.stopEncoderAndMic(true);
				}
				tgContext.replyOwner(536936706, 
					108001, 0, tgContext.tgid);
			}
			if (tgContext.curPtt != null) {
				tgContext.stopListen(tgContext.curPtt.getId());
			} else {
				Logger.log(100, "StatusCallee", "curCalleePttSession null");
			}
			PttStats.roamingCheckCount++;
			tgContext.replyOwner(536936455,0,0, tgContext.tgid);
			nextState = 7;
			break;
		case 537001993: // D_PTT_STATUS_RSP
			// ptt request, grant, prempted, reject
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				DPttStatus dps = (DPttStatus) event.obj;
				nextState = state;
				if (dps.pttType == 1) { // grant
					Logger.log(80, "StatusCallee", "D_PTT_STATUS(grant) for me " + stateName);
					PttStats.grantCount++;
					PingRequest ping = new PingRequest(tgContext.tgid);
					MyApplication.getLinkManager().send(ping.getBytes());
				} else if (dps.pttType == 2) { // reject
					timerId = TalkGroupFsm.encodeTimerId(536936706);
					if (tgContext.stopTimer(timerId)) {
						if (SettingsStore.isImpoliteMode()) {
							tgContext.stopEncoderAndMic(true);
						}
						tgContext.replyOwner(536936706, 32770,dps.cause, tgContext.tgid);
						if (dps.cause == 1) {
							PttStats.rejectCause1Count++;
						}
						else if (dps.cause == 2) {
							PttStats.rejectCause2Count++;
						}
						else if (dps.cause == 3) {
							PttStats.rejectCause3Count++;
						}
					}
					else Logger.log("StatusCallee", "D_PTT_STATUS(reject) for me " + stateName);
				} else if (dps.pttType == 3) { // release
					Logger.log("StatusCallee", "D_PTT_STATUS(release) for me "
							+ stateName);
					PttStats.releaseCount++;
				} else if (dps.pttType == 4) { // preempt
					if (tgContext.curPtt != null) {
						tgContext.stopListen(tgContext.curPtt.getId());
					}
					else {
						Logger.log(80, "StatusCallee", "RSP.PREEMT curCalleePttSession null");
					}
					timerId = TalkGroupFsm.encodeTimerId(536936706);
					if (tgContext.stopTimer(timerId)) {
						tgContext.myPttStart(dps);
						nextState = 5;
					} else {
						PingRequest ping = new PingRequest(tgContext.tgid);						
						MyApplication.getLinkManager().send(ping.getBytes());
						nextState = 6;
					}					
				} else {
					Logger.log(80, "StatusCallee", 
							String.format(Locale.US, "proc_D_PTT_STATUS_RSP unexpected status %d", 
									dps.pttType) + stateName);					
				}
			} else { Logger.log(100, "StatusCallee", "D_PTT_STATUS_RSP invalid");}
			break;
		case 537001994: // D_PTT_STATUS_IND
			// others'PTT
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				DPttStatus dps = (DPttStatus) event.obj;
				nextState = state;
				if (dps.pttType == 1) { // grant
					Logger.log("StatusCallee", "D_PTT_STATUS(grant) for uid "
							+ String.valueOf(dps.pttSpeaker) + " " + stateName);
					PttStats.grantCount++;
				} else if (dps.pttType == 2) { // reject
					Logger.log("StatusCallee", "D_PTT_STATUS(reject) for uid "
							+ String.valueOf(dps.pttSpeaker) + " " + stateName);
					PttStats.indRejectCount++;
				} else if (dps.pttType == 3) { // release
					// The PttId passed to stopListen is built from the release message, not taken
					// from curPtt.
					PttId pi = new PttId(dps.tgId, dps.pttId, dps.pttSpeaker);
					tgContext.stopListen(pi);
					timerId = TalkGroupFsm.encodeTimerId(536936706);
					if (tgContext.hasTimer(timerId)) {
						nextState = 2;
					}
					else {
						nextState = 6;
					}					
				} else if (dps.pttType == 4) { // preempt
					if (tgContext.curPtt != null) {
						tgContext.stopListen(tgContext.curPtt.getId());
					}
					else {
						Logger.log(80, "StatusCallee", "IND.PREEMT curCalleePttSession null");
					}
					
					PttId pi = new PttId();
					pi.tgid = dps.tgId;
					pi.ptt = dps.pttId;
					pi.caller = dps.pttSpeaker;
					// Passes true here, unlike the attached and caller paths. The state stays 4
					// whether or not the new call starts.
					boolean ok = tgContext.othersPttStart(pi, true);
					if (!ok) {
						Logger.log(80, "StatusCallee", "proc_D_PTT_STATUS_IND failed for D_PTT_STATUS(preemt) in callee");
					}
				} else { 	
					Logger.log("StatusCallee", 
							String.format(Locale.US, "proc_D_PTT_STATUS_IND unexpected status %d", dps.pttType) 
								+ stateName);		
				}
			} else { Logger.log(100, "StatusCallee", "D_PTT_STATUS_IND invalid");}
			break;
		default:
			nextState = super.processEvent(event);
			break;
		} // switch
		return nextState;
	}
}
