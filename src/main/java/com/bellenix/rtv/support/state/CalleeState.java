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
		case 537002000: // TCI check
			if (fsm.curPtt != null) {
				int flag = 0;
				CalleeSession msg = (CalleeSession) event.obj;
				if (msg != null && fsm.curPtt.tgid == msg.tgid
						&& fsm.curPtt.ptt == msg.ptt
						&& fsm.curPtt.caller == msg.caller)
					flag = 1;
				if (flag == 1) {
					boolean recvd = fsm.curPtt.tciReceived;
					fsm.curPtt.tciReceived = false;
					if (recvd) {
						fsm.cancelMessage(537002000);
						fsm.postMessageDelayed(Message.obtain(null, 537002000, fsm.curPtt),
								6000L);
					}
					else {
						fsm.setMode(fsm.curPtt.getId());
						int timerId = TalkGroupFsm.encodeTimerId(536936706);
						if (!fsm.hasTimer(timerId)) {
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
			if (fsm.stopTimer(timerId)) {
				if (SettingsStore.isImpoliteMode()) {
					fsm.stopEncoderAndMic(true);
				}
				fsm.replyOwner(536936707, 0, 0, null);
			}
			PttStats.calleeStopTalkCount++;
			break;
		case 537002020: // start talk
			((AttachedState) fsm.states[6]).startTalk();
			break;
		case 537002064: // roaming check
			timerId = TalkGroupFsm.encodeTimerId(536936706);
			if (fsm.stopTimer(timerId)) {
				if (SettingsStore.isImpoliteMode()) {
					fsm.stopEncoderAndMic(true);
				}
				fsm.replyOwner(536936706, 
					108001, 0, fsm.tgid);
			}
			if (fsm.curPtt != null) {
				fsm.setMode(fsm.curPtt.getId());
			} else {
				Logger.log(100, "StatusCallee", "curCalleePttSession null");
			}
			PttStats.roamingCheckCount++;
			fsm.replyOwner(536936455,0,0, fsm.tgid);
			nextState = 7;
			break;
		case 537001993: // D_PTT_STATUS_RSP
			// ptt request, grant, prempted, reject
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				DPttStatus dps = (DPttStatus) event.obj;
				nextState = state;
				if (dps.type == 1) { // grant
					Logger.log(80, "StatusCallee", "D_PTT_STATUS(grant) for me " + stateName);
					PttStats.grantCount++;
					PingRequest ping = new PingRequest(fsm.tgid);
					MyApplication.getLinkManager().send(ping.getBytes());
				} else if (dps.type == 2) { // reject
					timerId = TalkGroupFsm.encodeTimerId(536936706);
					if (fsm.stopTimer(timerId)) {
						if (SettingsStore.isImpoliteMode()) {
							fsm.stopEncoderAndMic(true);
						}
						fsm.replyOwner(536936706, 32770,dps.flagA, fsm.tgid);
						if (dps.flagA == 1) {
							PttStats.rejectCause1Count++;
						}
						else if (dps.flagA == 2) {
							PttStats.rejectCause2Count++;
						}
						else if (dps.flagA == 3) {
							PttStats.rejectCause3Count++;
						}
					}
					else Logger.log("StatusCallee", "D_PTT_STATUS(reject) for me " + stateName);
				} else if (dps.type == 3) { // release
					Logger.log("StatusCallee", "D_PTT_STATUS(release) for me "
							+ stateName);
					PttStats.releaseCount++;
				} else if (dps.type == 4) { // preempt
					if (fsm.curPtt != null) {
						fsm.setMode(fsm.curPtt.getId());
					}
					else {
						Logger.log(80, "StatusCallee", "RSP.PREEMT curCalleePttSession null");
					}
					timerId = TalkGroupFsm.encodeTimerId(536936706);
					if (fsm.stopTimer(timerId)) {
						fsm.myPttStart2(dps);
						nextState = 5;
					} else {
						PingRequest ping = new PingRequest(fsm.tgid);						
						MyApplication.getLinkManager().send(ping.getBytes());
						nextState = 6;
					}					
				} else {
					Logger.log(80, "StatusCallee", 
							String.format(Locale.US, "proc_D_PTT_STATUS_RSP unexpected status %d", 
									dps.type) + stateName);					
				}
			} else { Logger.log(100, "StatusCallee", "D_PTT_STATUS_RSP invalid");}
			break;
		case 537001994: // D_PTT_STATUS_IND
			// others'PTT
			if (event.obj != null && (event.obj instanceof DPttStatus)) {
				DPttStatus dps = (DPttStatus) event.obj;
				nextState = state;
				if (dps.type == 1) { // grant
					Logger.log("StatusCallee", "D_PTT_STATUS(grant) for uid "
							+ String.valueOf(dps.pttSpeaker) + " " + stateName);
					PttStats.grantCount++;
				} else if (dps.type == 2) { // reject
					Logger.log("StatusCallee", "D_PTT_STATUS(reject) for uid "
							+ String.valueOf(dps.pttSpeaker) + " " + stateName);
					PttStats.indRejectCount++;
				} else if (dps.type == 3) { // release
					PttId pi = new PttId(dps.tgId, dps.seq, dps.pttSpeaker);
					fsm.stopListen(pi);
					timerId = TalkGroupFsm.encodeTimerId(536936706);
					if (fsm.hasTimer(timerId)) {
						nextState = 2;
					}
					else {
						nextState = 6;
					}					
				} else if (dps.type == 4) { // preempt
					if (fsm.curPtt != null) {
						fsm.setMode(fsm.curPtt.getId());
					}
					else {
						Logger.log(80, "StatusCallee", "IND.PREEMT curCalleePttSession null");
					}
					
					PttId pi = new PttId();
					pi.tgid = dps.tgId;
					pi.ptt = dps.seq;
					pi.caller = dps.pttSpeaker;
					boolean ok = fsm.othersPttStart2(pi, true);
					if (!ok) {
						Logger.log(80, "StatusCallee", "proc_D_PTT_STATUS_IND failed for D_PTT_STATUS(preemt) in callee");
					}
				} else { 	
					Logger.log("StatusCallee", 
							String.format(Locale.US, "proc_D_PTT_STATUS_IND unexpected status %d", dps.type) 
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
