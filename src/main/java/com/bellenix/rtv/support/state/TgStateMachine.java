/*
 * Runs one talk group's event handling. processEvent takes an Android Message, acts on it through
 * the owning TalkGroupFsm (its states array, curPtt/prevPtt speakers, tgEntry and timers), updates
 * the static PttStats counters, and returns the state index to use next. Messages whose what has
 * bit 0x8000000 set are timer expiries: the TimerMessage payload is run first and then its id
 * decides the extra step. All other codes go through one switch covering attach traffic, forced
 * detach, incoming audio, send acks, PTT status and user requests. The field state is only read
 * here, so the caller must apply the returned value.
 */
package com.bellenix.rtv.support.state;

import android.os.Message;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.audio.AudioFileManager;
import com.bellenix.rtv.data.audio.PlayInfo;
import com.bellenix.rtv.data.model.ChannelConfig2;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.model.StreamConfig;
import com.bellenix.rtv.support.message.AttachAck;
import com.bellenix.rtv.support.message.AttachListAck;
import com.bellenix.rtv.support.message.AttachUpdateMsg;
import com.bellenix.rtv.support.message.AudioFrameHeaderMsg;
import com.bellenix.rtv.support.message.AudioFrameMsg;
import com.bellenix.rtv.support.message.DPttStatus;
import com.bellenix.rtv.support.message.ForceDetachMsg;
import com.bellenix.rtv.support.message.PingRequest;
import com.bellenix.rtv.support.message.QuitRequest;
import com.bellenix.rtv.support.message.SetModeMsg;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PttStats;

import java.util.Locale;

/**
 * Holds no transition table of its own; every decision is made inline in processEvent from the
 * current state index and the message code.
 */
public class TgStateMachine {
    /**
     * Current state index, compared against literal indices (1, 2, 3, 4, 5, 6, 7) in processEvent;
     * processEvent never assigns it.
     */
    int state = 0;
    /**
     * Label appended to many log lines so entries show which state handled the event.
     */
    String stateName = "Unknown";
    /**
     * Owning FSM whose fields and helpers every branch reads or calls; it must not be null when
     * processEvent runs.
     */
    TalkGroupFsm tgContext = null;

    private int reservedA = 0;
    private int reservedB = 0;

    public TgStateMachine(int initialState, String stateLabel, TalkGroupFsm tgFsm) {
        state = initialState;
        stateName = stateLabel;
        tgContext = tgFsm;
    }

    /**
     * Starts from newState = state, so any branch that does not assign newState leaves the state
     * as it was; only a few branches return a different index.
     */
    int processEvent(Message msg) {
        int newState = state;

        // Tests bit 27 alone, so any code carrying that bit is treated as a timer whatever its
        // lower bits hold; for example what = 0x8000001 gives 0x8000001 & 0x8000000 = 0x8000000 >
        // 0 and takes this path.
        if ((msg.what & 0x8000000) > 0) { // timer message
            newState = state;
            // A null payload also fails the instanceof test, so both a missing and a foreign
            // payload end in the "bad timer" log below with the state unchanged.
            if (msg.obj != null && msg.obj instanceof TimerMessage) {
                TimerMessage tmsg = (TimerMessage) msg.obj;
                // The reaction is chosen by the id stored in the payload, not by msg.what.
                int msgCode = ((TimerMessage) msg.obj).timerId;

                Logger.debug("tgFSM", String.format(Locale.US, "proc_TIMER_EXPIRE timer %s", TalkGroupFsm.messageName(msgCode)));

                // call timer run method
                tmsg.run();

                // This switch runs only after tmsg.run() has returned, so each case adds
                // state-machine effects on top of whatever the timer's own run method did.
                switch (msgCode) {
                    // Retries the attach only while the link reports ready; with the link down the
                    // expiry does nothing more and the state stays.
                    case 536936705:
                        if (MyApplication.getLinkManager().isLinkReady()) { // link not broken
                            tgContext.attach();
                        }
                        break;
                    // The timeout is counted in every state, but only state 2 moves to 6; for
                    // example, expiry while in state 3 increments pttRtOnTimeouts and returns 3.
                    // In impolite mode the encoder and microphone are stopped first.
                    case 536936706:
                        if (SettingsStore.isImpoliteMode()) {
                            tgContext.stopEncoderAndMic(true);
                        }
                        PttStats.pttRtOnTimeouts++;
                        if (state == 2)
                        {
                            newState = 6;
                        }
                        break;
                    // Mirror of the case above for the other timeout counter: only state 1 moves
                    // to 6.
                    case 536936707:
                        PttStats.pttRtOffTimeouts++;
                        if (state == 1)
                        {
                            newState = 6;
                        }
                        break;
                    // These two ids need nothing beyond the timer's own run method.
                    case 536936708:
                    case 536936709:
                        break;
                    default:
                        // Logs the raw msg.what, not the payload id, in hex.
                        Logger.log(100, "PttMsgHandler", String.format(Locale.US, "hdTIMER unknown timer 0x%x", msg.what));
                        break;
                }
            }
            else {
                Logger.log(100, "StatusAll", String.format(Locale.US, "proc_TIMER_EXPIRE bad timer 0x%x", msg.what));
            }
            // Timer messages return here and never reach the main switch below.
            return newState;
        }

        switch (msg.what) {
            case 16388: // D_ATTACH_ACK
                // Hands the ack to the DetachedState object held at states[7], whatever the
                // current state is.
                if (msg.obj != null && (msg.obj instanceof AttachAck)) {
                    ((DetachedState) tgContext.states[7]).processAttachAck((AttachAck) msg.obj);
                }
                else {
                    Logger.log(100, "StatusAll", "D_ATTACH_ACK invalid");
                }
                break;
            case 16389: // D_ATTACH_UPDATE
                if (msg.obj == null || !(msg.obj instanceof  AttachUpdateMsg)) {
                    Logger.log(100, "StatusAll", "D_ATTACH_LIST invalid");
                } else {
                    AttachUpdateMsg amsg = (AttachUpdateMsg)msg.obj;
                    newState = state;

                    // An update for another group only logs and leaves the stored id lists
                    // untouched.
                    if (amsg.groupId != tgContext.tgid) {
                        Logger.log(80, "tgFSM", String.format(Locale.US, "proc_D_ATTACH_UPDATE for tg(%d), but recv tg (%d) ", tgContext.tgid, amsg.groupId));
                    } else {
                        // In state 7 an update also re-triggers the attach when the link is ready;
                        // the id-list handling below runs in either case.
                        if (state == 7) {
                            if (MyApplication.getLinkManager().isLinkReady()) { // link not broken
                                tgContext.attach();
                            } else {
                                Logger.log(40, "tgFSM", String.format(Locale.US,
                                        "proc_D_ATTACH_UPDATE for tg(%d), but in %s and link broken", amsg.groupId, stateName));
                            }
                        }

                        // Additions are merged into the values loaded from tgEntry with
                        // IdListBuilder.add, the result is written through the channel store under
                        // the entry's id, and the owner is told the group's list changed.
                        if (amsg.firstIds != null) {
                            StreamConfig cfg = tgContext.tgEntry;
                            int[] dIds = amsg.firstIds;
                            IdListBuilder bldr = new IdListBuilder(cfg.loadValues());
                            for (int i : dIds) {
                                bldr.add(i);
                            }
                            MyApplication.getDataAccessor().getChannelStore().setOffsets(cfg.id, bldr.toArray());
                            tgContext.replyOwner(536936453, 0, 0, amsg.groupId);
                        }
                        // Removals start a fresh builder from tgEntry.loadValues(), drop each
                        // listed id, write the result back under the same id, and pass the removed
                        // ids to the owner. When both arrays are present, additions are processed
                        // first.
                        if (amsg.secondIds != null) {
                            StreamConfig scfg = tgContext.tgEntry;
                            int[] sIds = amsg.secondIds;
                            IdListBuilder bldr = new IdListBuilder(scfg.loadValues());
                            for (int i : sIds) {
                                bldr.remove(i);
                            }
                            MyApplication.getDataAccessor().getChannelStore().setOffsets(scfg.id, bldr.toArray());
                            tgContext.replyOwner(536936457, 0, amsg.groupId, amsg.secondIds);
                        }
                    }   // for matching group
                }   // for msg payload check

                break;
            case 16391: // D_ATTACH_LIST
                // Non-AttachListAck payloads, null included, are logged and break out with the
                // state unchanged.
                if (msg.obj == null || !(msg.obj instanceof AttachListAck)) {
                    Logger.log(100, "StatusAll", "D_ATTACH_LIST invalid");
                    break;
                }
                else
                {
                    AttachListAck al = (AttachListAck)msg.obj;
                    newState = state;
                    // A list for another group is dropped before anything is saved or reported.
                    if (al.targetId != tgContext.tgid) {
                        Logger.log(80, "StatusAll", String.format(Locale.US, "proc_D_ATTACH_LIST for tg(%d), "
                                + "but recv tg (%d) ", tgContext.tgid, al.targetId));
                        break;
                    }

                    // Being in state 7 is only logged here; the list is still saved and the owner
                    // still notified.
                    if (state == 7) {
                        Logger.log(60, "tgFSM", String.format(Locale.US, "proc_D_ATTACH_LIST for tg(%d), but in %s ", al.targetId, stateName));
                    }

                    // A null id array keeps the stored values, but the owner reply below is still
                    // sent.
                    if (al.attachIds != null) {
                        tgContext.tgEntry.saveValues(al.attachIds);
                    }
                    tgContext.replyOwner(536936453, 0, 0, al.targetId);
                    break;
                }
            case 16405:
                // Sent on every such message; the payload is not inspected.
                tgContext.replyOwner(536936454, 0, 0, tgContext.tgid);
                break;
            case 16407: {
                byte reason;
                // A null payload or any other type falls to reason 0, so the owner is always
                // notified.
                if (msg.obj instanceof ForceDetachMsg) {
                    reason = ((ForceDetachMsg) msg.obj).reason;
                }
                else {
                    reason = 0;
                }
                tgContext.replyOwner(536936464, 0, reason, tgContext.tgid);
                break;
            }
            case 19969: // audio frame
                // While preempted, frames are dropped before they are parsed, so nothing reaches
                // either speaker.
                if (tgContext.preempted)
                {
                    Logger.debug("StautsAll", "receiving audio frame but muted");
                    break;
                }

                {
                    // msg.obj must be a byte array (or null); a payload of another type throws
                    // ClassCastException at this cast.
                    AudioFrameMsg frame = new AudioFrameMsg((byte[]) msg.obj);
                    if (MyApplication.debugAudio) {
                        Logger.debug(tgContext.logTag, frame.describe());
                    }
                    if (!frame.isParsed()) {
                        Logger.log(100, tgContext.logTag, "procAudioFrame msg invalid");
                        break;
                    }
                    // Frames for another group are dropped with a log that includes the frame's
                    // ptt id.
                    if (frame.groupId != tgContext.tgid) {
                        Logger.log(40, tgContext.logTag, String.format(Locale.US, "AUDIO_FRAME tg(%d) in tg(%d), dropped. ptt(%d) ",
                                frame.groupId, tgContext.tgid, frame.pttId));
                        break;
                    }
                    // start a new playback unless detached or the frame belongs to the previous speaker
                    if (tgContext.curPtt == null && tgContext.stateIndex != 7
                            && (tgContext.prevPtt == null || !tgContext.prevPtt.matches(frame.groupId, frame.pttId, frame.callerId))) {
                        // A new speaker is created only when none is current, stateIndex is not 7,
                        // and the frame does not belong to prevPtt; its status is set to 1 before
                        // the routing below hands it this first frame.
                        tgContext.curPtt = new CalleePtt(frame.groupId, frame.pttId, frame.callerId, tgContext.tgId);
                        tgContext.curPtt.setStatus(1);
                    }
                    // A speaker matches on all three of group, ptt id and caller id.
                    if (tgContext.curPtt != null && tgContext.curPtt.matches(frame.groupId, frame.pttId, frame.callerId)) {
                        tgContext.curPtt.handleFrame(frame);
                        break;
                    }
                    // Late frames of the previous speaker still go to prevPtt rather than being
                    // dropped.
                    if (tgContext.prevPtt != null && tgContext.prevPtt.matches(frame.groupId, frame.pttId, frame.callerId)) {
                        tgContext.prevPtt.handleFrame(frame);
                        break;
                    }
                    // Reached only when neither speaker matches; the text records both speakers
                    // and the frame for diagnosis.
                    String info = "pre-ptt: ";
                    if (tgContext.prevPtt != null) {
                        info += String.format(Locale.US, "tg(%d)-ptt(%d)-caller(%d) ", tgContext.prevPtt.tgid,
                                tgContext.prevPtt.ptt, tgContext.prevPtt.caller);
                    }
                    info += "cur-ptt: ";
                    if (tgContext.curPtt != null) {
                        info += String.format(Locale.US, "tg(%d)-ptt(%d)-caller(%d) ", tgContext.curPtt.tgid,
                                tgContext.curPtt.ptt, tgContext.curPtt.caller);
                    }
                    info += String.format(Locale.US, " but recv AudioFrame tg(%d)-ptt(%d)-caller(%d) ",
                            frame.groupId, frame.pttId, frame.callerId);
                    // With no speaker at all, for example a frame arriving while stateIndex is 7
                    // and nothing has played, the mismatch is logged only at debug level;
                    // otherwise at level 80.
                    if (tgContext.prevPtt == null && tgContext.curPtt == null) {
                        Logger.debug(tgContext.logTag, info);
                        break;
                    }
                    Logger.log(80, tgContext.logTag, info);
                }
                break;
            case 19970: // audio frame end
                if (tgContext.preempted)
                {
                    Logger.debug("StautsAll", "receiving audio end but muted");
                    break;
                }

                {
                    // Same payload precondition as the audio frame: msg.obj must be a byte array
                    // or null.
                    AudioFrameHeaderMsg end = new AudioFrameHeaderMsg((byte[]) msg.obj);
                    if (!end.isParsed()) {
                        Logger.log(100, tgContext.logTag, "procAudioFrameEnd msg invalid");
                        break;
                    }
                    if (end.groupId != tgContext.tgid) {
                        // Unlike frames, an end for another group is logged at level 100.
                        Logger.log(100, tgContext.logTag, String.format(Locale.US, "AUDIO_FRAME_END tg(%d) but in tg(%d)",
                                end.groupId, tgContext.tgid));
                        break;
                    }
                    if (tgContext.curPtt != null && tgContext.curPtt.matches(end.groupId, end.pttId, end.callerId)) {
                        // Marks the current speaker finished with status 5; curPtt itself is not
                        // cleared here.
                        tgContext.curPtt.setStatus(5);
                        break;
                    }
                    if (tgContext.prevPtt != null && tgContext.prevPtt.matches(end.groupId, end.pttId, end.callerId)) {
                        // For the previous speaker, queued messages with this code are cancelled
                        // on the context before its status is set to 5.
                        tgContext.cancelMessages(603979778);
                        tgContext.prevPtt.setStatus(5);
                        break;
                    }
                    String info = "pre-ptt: ";
                    if (tgContext.prevPtt != null) {
                        info += String.format(Locale.US, "tg(%d)-ptt(%d)-caller(%d) ", tgContext.prevPtt.tgid,
                                tgContext.prevPtt.ptt, tgContext.prevPtt.caller);
                    }
                    info += "cur-ptt: ";
                    if (tgContext.curPtt != null) {
                        info += String.format(Locale.US, "tg(%d)-ptt(%d)-caller(%d) ", tgContext.curPtt.tgid,
                                tgContext.curPtt.ptt, tgContext.curPtt.caller);
                    }
                    info += String.format(Locale.US, " but recv AudioFrameEnd tg(%d)-ptt(%d)-caller(%d) ",
                            end.groupId, end.pttId, end.callerId);
                    // No speaker matched the end marker; it is logged and otherwise ignored.
                    Logger.log(80, tgContext.logTag, info);
                }
                break;
            case 537001985: { // SEND_DATA_ACK
                newState = state;
                // arg1 is the result code, with 0 treated as success; the failure log is written
                // only when debugSig is on.
                if (MyApplication.debugSig && msg.arg1 != 0) // error code not OK
                {
                    tgContext.logWithName("SEND_DATA_ACK not RET_OK " + stateName);
                }
                // arg2 holds the code of the message this ack belongs to.
                int msgCode = msg.arg2;
                switch (msgCode) {
                    // Ack for the same code the quit request uses below: the owner gets error code
                    // 0 on success and 108001 on failure.
                    case 537002023:
                        if (msg.arg1 == 0)
                        {
                            tgContext.replyOwner(536936713, 0, 0, tgContext.tgid);
                        }
                        else
                        {
                            tgContext.replyOwner(536936713, 108001, 0, tgContext.tgid);
                        }
                        break;
                    // Successful acks in this branch do nothing; only failures are counted and
                    // decoded back to a timer id.
                    default: // these are PTT timers
                        if (msg.arg1 != 0) // not successful
                        {
                            int timerN = TalkGroupFsm.decodeTimerId(msgCode);
                            PttStats.dataAckFailures++;
                            // Transitions mirror the timer-expiry switch: a failed send for the
                            // first timeout id moves state 2 to 6, and one for the second moves
                            // state 1 to 6.
                            switch (timerN) {
                                case 536936705: // fall through
                                case 536936708: // fall through
                                case 536936709:
                                    break;
                                case 536936706:
                                    if (state == 2) {
                                        newState = 6;
                                    }
                                    break;
                                case 536936707:
                                    if (state == 1) {
                                        newState = 6;
                                    }
                                    break;
                                default:
                                    // As in the timer switch, the raw msg.what is logged, not the
                                    // decoded id.
                                    Logger.log(100, "PttMsgHandler", String.format(Locale.US, "hdTIMER unknown timer 0x%x", msg.what));
                                    break;
                            }
                        }
                        break;
                }
                break;
            }
            case 537001986: { // caller sync
                PttId pid = null;
                if (msg.what == 537001986) {
                    if (msg.obj != null && msg.obj instanceof PttId) {
                        pid = (PttId) msg.obj;
                    }
                    // A valid PttId runs the integrity check for its ptt id; a non-null but
                    // invalid one falls through silently, since only a null pid is logged.
                    if (pid != null && pid.isValid()) {
                        tgContext.checkCallerIntegrity(pid.ptt);
                        break;
                    }
                }
                if (pid == null) {
                    Logger.log(100, "StatusAll", "decideCallerSync cinfo null");
                }
                break;
            }
            case 537001987: // PTT_FILE_SYNC_FROM_DONE
                if (msg.obj != null && msg.obj instanceof PttId) {
                    PttId pid = (PttId) msg.obj;
                    // The owner is notified whenever the payload is a PttId; the slot lookup below
                    // only feeds debug logging.
                    tgContext.replyOwner(536936452, 0, 0, pid);
                    if (MyApplication.debugAudioFile || MyApplication.debugSig) {
                        ChannelConfig2 ptt = MyApplication.getDataAccessor().getChannelStore().getSlot(pid.tgid, pid.ptt);
                        if (ptt == null) {
                            Logger.log(40, "tgFSM", String.format(Locale.US, "PTT_FILE_SYNC_FROM_DONE: null ptt of tg(%d), pttid(%d) ",
                                    pid.tgid, pid.ptt) + stateName);
                        } else {
                            tgContext.logWithName(String.format(Locale.US, "PTT_FILE_SYNC_FROM_DONE: tg(%d), pttid(%d), audioFile(%s) ",
                                    pid.tgid, pid.ptt, ptt.getFileName()) + stateName);
                        }
                    }
                }
                newState = state;
                break;
            case 537001992: {
                // Forwarded to the ActiveState object at states[3]; its handling does not change
                // the index returned here. The play request below sets this same code as its
                // notifyWhat.
                ActiveState asobj = (ActiveState) tgContext.states[3];
                asobj.handleDataMessage(msg);
                newState = state;
                break;
            }
            case 537001993: // D_PTT_STATUS response
                if (msg.obj == null || !(msg.obj instanceof DPttStatus)) {
                    Logger.log(100, "StatusAll", "D_PTT_STATUS invalid");
                    break;
                }
                {
                    DPttStatus dp = (DPttStatus) msg.obj;
                    newState = state;
                    // Only a grant (1) or preempt (4) sends a PingRequest for this group over the
                    // link; reject (2) and release (3) are counted and logged.
                    if (dp.pttType == 1) { // PTT for me
                        Logger.log(80, "StatusAll", "D_PTT_STATUS(grant) for me " + stateName);
                        PttStats.grantCount++;
                        PingRequest ping = new PingRequest(tgContext.tgid);
                        MyApplication.getLinkManager().send(ping.getBytes());
                    }
                    else if (dp.pttType == 2) {
                        Logger.log(40, "StatusAll", "D_PTT_STATUS(reject) for me " + stateName);
                        PttStats.rejectCount++;
                    }
                    else if (dp.pttType == 3) {
                        Logger.log(40, "StatusAll", "D_PTT_STATUS(release) for me " + stateName);
                        PttStats.releaseCount++;
                    }
                    else if (dp.pttType == 4) {
                        Logger.log(80, "StatusAll", "D_PTT_STATUS(preempt) for me " + stateName);
                        PttStats.preemptCount++;
                        PingRequest ping = new PingRequest(tgContext.tgid);
                        MyApplication.getLinkManager().send(ping.getBytes());
                    }
                    else {
                        Logger.log(80, "StatusAll", String.format(Locale.US, "proc_D_PTT_STATUS_RSP unexpected status %d", dp.pttType) + stateName);
                    }
                }
                break;
            // Indications about another speaker only update counters and log the speaker id; no
            // ping is sent, unlike the response above.
            case 537001994: // D_PTT_STATUS indication
                if (msg.obj == null || !(msg.obj instanceof DPttStatus)) {
                    Logger.log(100, "StatusAll", "D_PTT_STATUS invalid");
                    break;
                }
                {
                    DPttStatus dp = (DPttStatus) msg.obj;
                    newState = state;
                    if (dp.pttType == 1) {
                        Logger.log(40, "StatusAll", "D_PTT_STATUS(grant) for uid " + String.valueOf(dp.pttSpeaker) + " " + stateName);
                        PttStats.grantCount++;
                    }
                    else if (dp.pttType == 2) {
                        Logger.log(40, "StatusAll", "D_PTT_STATUS(reject) for uid " + String.valueOf(dp.pttSpeaker) + " " + stateName);
                        PttStats.rejectCount++;
                    }
                    else if (dp.pttType == 3) {
                        Logger.log(40, "StatusAll", "D_PTT_STATUS(release) for uid " + String.valueOf(dp.pttSpeaker) + " " + stateName);
                        PttStats.releaseCount++;
                    }
                    else if (dp.pttType == 4) {
                        Logger.log(40, "StatusAll", "D_PTT_STATUS(preempt) for uid " + String.valueOf(dp.pttSpeaker) + " " + stateName);
                        PttStats.preemptCount++;
                    }
                    else {
                        Logger.log(80, "StatusAll", String.format(Locale.US, "proc_D_PTT_STATUS_IND unexpected status %d", dp.pttType) + stateName);
                    }
                }
                break;
            case 537002019: {
                // Stops the timer whose expiry in state 2 moves the machine to 6; the owner is
                // replied to whether or not one was running, with a null payload.
                int timerId = TalkGroupFsm.encodeTimerId(536936706);
                if (tgContext.stopTimer(timerId)) {
                    Logger.log(60, "StatusAll", "a running PTT_RSP_RT_ON timer. stoped");
                }
                tgContext.replyOwner(536936707, 0, 0, null);
                PttStats.pttOffRequests++;
                newState = state;
                break;
            }
            case 537002021: // DO_ATTACH
                // Skipped while the encoded attach timer, the one whose expiry retries the attach,
                // is pending, so repeated requests do not send overlapping attaches; the counter
                // rises only when an attach is sent.
                if (!tgContext.hasTimer(TalkGroupFsm.encodeTimerId(536936705))) {
                    PttStats.attachRequests++;
                    DetachedState dobj = (DetachedState) tgContext.states[7];
                    dobj.sendAttach();
                    newState = state;
                } else {
                    Logger.debug(tgContext.logTag, "DO_ATTACH ongoing. ignored");
                }
                break;
            case 537002022:
                // Outside stateIndex 7 the AttachedState at states[6] builds the request and its
                // return value becomes the next state.
                if (tgContext.stateIndex != 7) {
                    AttachedState obj = (AttachedState) tgContext.states[6];
                    newState = obj.sendPttRequest(msg);
                } else {
                    boolean emergency = false;
                    if (msg.obj != null && (msg.obj instanceof Boolean)) {
                        emergency = (Boolean)msg.obj;
                    }

                    // In stateIndex 7 a Boolean true payload sends reason 2 and anything else,
                    // null included, sends 1; finishDetach then runs.
                    byte reason = emergency ? (byte) 2 : (byte) 1;
                    SetModeMsg scmsg = new SetModeMsg(tgContext.tgid, reason);
                    MyApplication.getLinkManager().send(scmsg.getBytes());
                    tgContext.finishDetach();
                }
                break;
            case 537002023: {
                newState = state;
                // Sends the quit and keeps the state; its result arrives as a SEND_DATA_ACK with
                // arg2 equal to this same code.
                QuitRequest qm = new QuitRequest(tgContext.tgid);
                MyApplication.getLinkManager().send(qm.getBytes());
                break;
            }
            case 537002024: {
                newState = state;
                int pttId = msg.arg1;
                // arg1 carries the ptt id; an unknown slot is answered with error 108004 and a
                // PttId built from this group and that id.
                if (MyApplication.getDataAccessor().getChannelStore().getSlot(tgContext.tgid, pttId) == null) {
                    PttId pid = new PttId();
                    pid.ptt = pttId;
                    pid.tgid = tgContext.tgid;
                    tgContext.replyOwner(536936712, 108004, 0, pid);
                }
                else {
                    tgContext.checkCallerIntegrity(pttId);
                }
                break;
            }
            case 537002025: { // audio play, issued by user
                newState = state;
                int pttId = msg.arg1;
                // The slot is looked up with tgContext.tgId, a separate field from tgid, which the
                // failure log prints as historyTg.
                ChannelConfig2 ptt = MyApplication.getDataAccessor().getChannelStore().getSlot(tgContext.tgId, pttId);
                // Playback starts only for a known slot and when the state is neither 4 nor 5;
                // otherwise the request fails below with the state unchanged.
                if (ptt != null && state != 4 && state != 5)
                {
                    AudioFileManager mgr = MyApplication.getAudioFileManager();
                    int tgid = tgContext.tgid;
                    PlayInfo info = new PlayInfo(mgr);
                    info.session = ptt;
                    // Completion is reported back under this code, which the ActiveState branch
                    // above handles.
                    info.notifyWhat = 537001992;
                    info.userId = tgid;
                    // Hands the request to the audio file manager as message 5 and returns state 3
                    // without waiting for playback to begin.
                    mgr.dispatchMessage(Message.obtain(mgr.handler, 5, info));
                    newState = 3;
                    break;
                }
                Logger.log(100, "StatusAll", String.format(Locale.US, "doAudioPlay invalid tg(%d) historyTg(%d) pttid(%d)",
                        tgContext.tgid, tgContext.tgId, pttId) + stateName);
                if (ptt != null) {
                    // The failure reply carries the slot's snapshot when it exists, else a PttId
                    // with this group and the requested id.
                    tgContext.replyOwner(536936711, 108004, 0, ptt.toSnapshot());
                }
                else
                {
                    PttId pid = new PttId();
                    pid.tgid = tgContext.tgid;
                    pid.ptt = pttId;
                    tgContext.replyOwner(536936711, 108004, 0, pid);
                }
                break;
            }
            case 537002064: { // detach
                PttStats.detachRequests++;
                // The owner is replied to first, then any pending attach retry timer is stopped so
                // its expiry cannot attach again.
                tgContext.replyOwner(536936455, 0, 0, tgContext.tgid);

                // switch to detached directly w/o wait
                int timerId = TalkGroupFsm.encodeTimerId(536936705);
                tgContext.stopTimer(timerId);

                // The link manager is told about the detach, along with whether the entry is
                // encrypted, and state 7 is returned at once, without waiting for any
                // acknowledgement.
                MyApplication.getLinkManager().onTgDetached(tgContext.tgid, tgContext.tgEntry.isEncrypted());
                newState = 7;
                break;
            }
            case 537002065:
                // Only while the context is attaching is a DO_ATTACH re-queued through the
                // context, where it is handled later with its own pending-timer check.
                if (tgContext.attaching) {
                    tgContext.dispatchMessage(Message.obtain(null, 537002021));
                }
                break;
            default:
                // Unknown codes are logged in hex with the state name and leave the state
                // unchanged.
                Logger.log(100, "StatusAll", String.format(Locale.US, "procEvent unexpected msg 0x%x, in %s ", msg.what, stateName));
                break;
        }
        // Any case that did not assign newState returns the state it started with.
        return newState;
    }

}
