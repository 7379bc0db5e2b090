/*
 * Drives a talk group while our own talk is active (state 5). Every path that leaves this state
 * calls stopTalk2 first. Stop talk goes to 1. Roaming goes to 7 and notifies the link manager of
 * the detach. A release response for us goes to 6. A preempt indication goes to 4 or 6, depending
 * on whether the other speaker's call starts. All other responses and indications only log or
 * count and stay in 5.
 */
package com.bellenix.rtv.support.state;

import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.support.message.DPttStatus;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PttStats;

import java.util.Locale;

public final class CallerState extends TgStateMachine
{

	public CallerState(String name, TalkGroupFsm self){
		super(5, name, self);
		self.states[5] = this;
	}
	
	@Override
	public final int processEvent(Message event) {
		int nextState = state;
		switch (event.what){
		case 537002019: // stop talk
			tgContext.stopTalk2();
			PttStats.callerStopTalkCount++;
			nextState = 1;
			break;
		case 537002064: // roaming check
			// After stopping the talk, the owner gets code 536936455 with the tgid. The link
			// manager is then told of the detach together with the entry's encryption flag.
			tgContext.stopTalk2();
			PttStats.roamingCheckCount++;
			tgContext.replyOwner(536936455,0,0, tgContext.tgid);
			MyApplication.getLinkManager().onTgDetached(tgContext.tgid, tgContext.tgEntry.isEncrypted());
			nextState = 7;
			break;
		case 537001993: // D_PTT_STATUS_RSP
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				DPttStatus dps = (DPttStatus) event.obj;
				nextState = state;
				String callid = String.format(Locale.US," tg(%d)-ptt(%d)-caller(%d) ", 
						dps.tgId, dps.pttId, dps.pttSpeaker);
				if (dps.pttType == 1) { // grant
					Logger.log("StatusCaller", "D_PTT_STATUS(grant ) for me " + callid + stateName);
				} else if (dps.pttType == 2) { // reject
					Logger.log("StatusCaller", "D_PTT_STATUS(reject) for me " + callid + stateName);
					// stay@current mode
				} else if (dps.pttType == 3) { // release
					// A release response for our own talk ends it and returns to the attached
					// state (6).
					tgContext.stopTalk2();
					PttId pi = new PttId();
					pi.tgid = dps.tgId;
					pi.ptt = dps.pttId;
					pi.caller = dps.pttSpeaker;
					nextState = 6;
				} else if (dps.pttType == 4) { // preempt
					Logger.log(80, "StatusCaller", "D_PTT_STATUS(preempt) for me " + callid + stateName);
					PttStats.preemptedCount++;
				} else { 	
					Logger.log(80, "StatusCaller", 
							String.format(Locale.US, "proc_D_PTT_STATUS_RSP unexpected status %d", dps.pttType) 
								+ callid + stateName);				
				}
			} else { Logger.log(100, "StatusCallee", "D_PTT_STATUS invalid");}
			break;
		case 537001994: // D_PTT_STATUS_IND
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				DPttStatus dps = (DPttStatus) event.obj;
				nextState = state;
				if (dps.pttType == 1) { // grant
					Logger.log("StatusCaller", "proc_D_PTT_STATUS_IND(grant) for uid "
							+ String.valueOf(dps.pttSpeaker) + " " + stateName);
					PttStats.grantCount++;
				} else if (dps.pttType == 2) { // reject
					Logger.log("StatusCaller", "proc_D_PTT_STATUS_IND(reject) for uid "
							+ String.valueOf(dps.pttSpeaker) + " " + stateName);					
					PttStats.indRejectCount++;
				} else if (dps.pttType == 3) { // release
					Logger.log("StatusCaller", "proc_D_PTT_STATUS_IND(release) for uid " 
							+ String.valueOf(dps.pttSpeaker) + " " + stateName );
					PttStats.releaseCount++;
				} else if (dps.pttType == 4) { // preempt
					// tell the owner that our own talk was interrupted
					TalkGroupFsm talkFsm = tgContext;
					int interrupter = dps.pttSpeaker;
					// The interrupted record combines our session's tgid and ptt with the
					// preempting speaker's id, and it is built before stopTalk2 is called.
					// Example: session tg 12, ptt 7, and pttSpeaker 40 give PttId{tgid 12, caller
					// 40, ptt 7} sent with code 536936456.
					if (talkFsm.callerSession != null) {
						PttId interrupted = new PttId();
						interrupted.tgid = talkFsm.callerSession.tgid;
						interrupted.caller = interrupter;
						interrupted.ptt = talkFsm.callerSession.ptt;
						talkFsm.replyOwner(536936456, 0, 0, interrupted);
					} else {
						Logger.log(40, talkFsm.logTag, "beInterrupted nothing");
					}
					tgContext.stopTalk2();
					PttId pi = new PttId();
					pi.tgid = dps.tgId;
					pi.ptt = dps.pttId;
					pi.caller = dps.pttSpeaker;
					// If othersPttStart accepts the preempting speaker's call, the state moves to
					// callee (4); otherwise it falls back to attached (6).
					boolean ok = tgContext.othersPttStart(pi, false);
					if (ok) {
						nextState = 4;
					} else {
						nextState = 6;
					}
				} else {
					Logger.log(80, "StatusCaller", 
							String.format(Locale.US, "proc_D_PTT_STATUS_IND unexpected status %d ", dps.pttType) 
								+ stateName);
				}
			} else { Logger.log(100, "StatusCaller", "D_PTT_STATUS_IND invalid");}
			break;
		default:
			nextState = super.processEvent(event);
			break;
		} // switch
		return nextState;
	}
}
