/*
 * Drives a talk group while detached (state 7) through the attach exchange. DO_ATTACH sends an
 * attach request and starts an 8000 ms timer under code 536936705. A second DO_ATTACH is ignored
 * while that timer runs. An ack is accepted only if it parsed, names our user id and this talk
 * group, and arrives while the timer runs. Success moves to attached (6). A failure status is
 * reported to the owner and retried after 1000 ms when the link is ready.
 */
package com.bellenix.rtv.support.state;

import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.message.AttachAck;
import com.bellenix.rtv.support.message.AttachMsg;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PttStats;

import java.util.Locale;

/**
*DO_ATTACH, D_ATTACH_ACK
*/
public final class DetachedState extends TgStateMachine
{	
	
	public DetachedState(String name, TalkGroupFsm self) {
		super( 7, name, self);
		self.states[7] = this;
	}
	
	@Override
	public final int processEvent(Message event) {
		int nextState = state;
		switch (event.what) {
		case 537002021: // DO_ATTACH
			int timerId = TalkGroupFsm.encodeTimerId(536936705);
			if (tgContext.hasTimer(timerId)) {
				Logger.log(tgContext.logTag, "DO_ATTACH ongoing. ignored");
			} else {
				nextState = sendAttach();
			}
			break;
		case 537002020: // start talk
			// A start talk while detached is answered at once with code 108004 and the tgid, and
			// no state change.
			tgContext.replyOwner(536936706, 108004,
					0, tgContext.tgid);
			break;
		case 16388: // D_ATTACH_ACK
			if (event.obj != null && (event.obj instanceof AttachAck)) {
				nextState = processAttachAck((AttachAck) event.obj);
				
			} else Logger.log(100, "StatusDetached", "D_ATTACH_ACK invalid");
			break;			
		default:
			nextState = super.processEvent(event);
			break;
		} // switch
		return nextState;
	}
	
	/**
	 * The timer is started before sending so that its id goes with the message to the link
	 * manager. The state does not change until the ack arrives.
	 */
	final int sendAttach() {
		int nextState = state;		
		AttachMsg msg = new AttachMsg(tgContext.tgEntry.id, tgContext.tgEntry.getCodecType());
		int timerId = tgContext.startTimer(536936705,
				8000,
				tgContext.tgid);
		MyApplication.getLinkManager().send(timerId, msg.getBytes(), tgContext.handler);
		PttStats.attachRequestCount++;
		return nextState; //keep in this state
	}
	
	final int processAttachAck(AttachAck ack) {
		int nextState = state;
		if (!ack.isParsed()) {
			Logger.log(100, "StatusDetached", "proc_D_ATTACH_ACK msg invalid");
		} else {
			// The user and talk-group checks return early without touching the timer, so the
			// genuine ack can still stop it later.
			if (ack.userId != SettingsStore.getUserId()) {
				Logger.log(80, tgContext.logTag, String.format(Locale.US, "proc_D_ATTACH_ACK but uid (%d) is not me (%d)",
					ack.userId, SettingsStore.getUserId()));
				return nextState; 
			}
			if (ack.targetId != tgContext.tgid) {
				Logger.log(80, tgContext.logTag, String.format(Locale.US, "proc_D_ATTACH_ACK for tg(%d), but recv tg (%d) ",
					tgContext.tgid, ack.targetId));
				return nextState; 
			}
			int timerId = TalkGroupFsm.encodeTimerId(536936705);
			if (!tgContext.stopTimer(timerId)) {
				Logger.log(80, tgContext.logTag, String.format(Locale.US, "proc_D_ATTACH_ACK but no ongoing U_ATTACH"));
				PttStats.unexpectedAttachAckCount++;
			} else {
				// Ids and endpoint are saved before the status is examined, so they are stored
				// even when the status reports failure.
				if (ack.attachIds != null) {
					tgContext.tgEntry.saveValues(ack.attachIds);
				}
				if (ack.endpoint != null) {
					tgContext.tgEntry.setPayload(ack.endpoint);
				}
				if (ack.status != 0) {

					tgContext.replyOwner(536936705, 32769, ack.status, ack.targetId);
					if (ack.status == 1) {
						PttStats.attachFailCause1Count++;
					} else if (ack.status == 2) {
						PttStats.attachFailCause2Count++;
					} else if (ack.status == 3) {
						PttStats.attachFailCause3Count++;
					}
					// 失败的 ATTACH 重新尝试
					if (MyApplication.getLinkManager().isLinkReady()) {
						tgContext.postMessageDelayed(Message.obtain(null, 537002021), 1000L);
					}
				} else {
					
					// The link manager is notified first, with arg1 set to the target id and arg2
					// set to 1 for an encrypted entry or 0 otherwise. The owner then gets the code
					// 0 success reply.
					MyApplication.getLinkManager().dispatchMessage(Message.obtain(null, 1073746211, ack.targetId,
							tgContext.tgEntry.isEncrypted() ? 1 : 0));
					
					tgContext.replyOwner(536936705, 0, 0, ack.targetId);
					PttStats.attachSuccessCount++;
					nextState = 6;
				}
			}
		}
		return nextState;
	}
}
