/*
 * Drives the talk-group list screen and the panel for the currently attached group, routing every
 * event through handleMessage on one Handler: short-data notices (the ids in bmsEventIds),
 * data-manager replies, trunked PTT state-machine indications, DMR and analog device events, and
 * SCO, key and knob callbacks. Attaching happens in two phases. attachTg saves the choice in
 * preferences and, if another group is attached, detaches it with nextTg set; the detach-finished
 * message then resumes the attach. Bits in pendingFlags tie each outstanding request to its reply.
 * sendMode and recMode pick which voice paths run, and pttUiState and grantState track who holds
 * the floor.
 */
package com.bellenix.rtv.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.model.ChannelConfig;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.activity.RtvAlertActivity;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.gui.adapter.GroupItem;
import com.bellenix.rtv.gui.adapter.TalkGroupAdapter;
import com.bellenix.rtv.gui.contract.ShareCallback;
import com.bellenix.rtv.gui.widget.PlaybackListener;
import com.bellenix.rtv.gui.widget.RefreshListView;
import com.bellenix.rtv.support.analog.AnalogFsm;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_NetStatus;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BroadCastR_BlueTooth;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.ScoListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.KnobListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.FunctionDelegate;
import com.bellenix.rtv.support.broadcast_receiver.delegate.KeyDispatcher;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.dmr.BluetoothPtt;
import com.bellenix.rtv.support.dmr.CallInfo;
import com.bellenix.rtv.support.message.DSdInviteTg;
import com.bellenix.rtv.support.message.DSdJoinTg;
import com.bellenix.rtv.support.message.DSdKickoutTg;
import com.bellenix.rtv.support.message.EmergencyAckMsg;
import com.bellenix.rtv.support.message.ProfileChangeMsg;
import com.bellenix.rtv.support.message.ServiceRequestMsg;
import com.bellenix.rtv.support.message.TgChangeMsg;
import com.bellenix.rtv.support.message.TgStateMsg;
import com.bellenix.rtv.support.message.UserStateMsg;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.videopush.control.PushController;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.utils.BitmapWorkerTask;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;

public class itrunkTgListFragment extends Fragment implements Handler.Callback, AdapterView.OnItemClickListener,
        PlaybackListener, ScoListener, KnobListener, PttListener {
    private static final String TAG = "itrunkTgListFragment";
    /**
     * Last instance whose view was created. getHandler reads its handler so that code without a
     * reference can post to this screen. It is set at the end of onCreateView and is not cleared
     * anywhere in this class.
     */
    private static itrunkTgListFragment instance;
    /**
     * Receives every event for this screen, which handleMessage then processes. It is passed to
     * the data manager, the state machines and the adapter as their reply target. onDestroy sets
     * it to null, so anything that posts afterwards has to check for that.
     */
    public Handler handler = new Handler(this);
    public RelativeLayout containerTgList;
    RefreshListView          tgListView;
    TextView                 attachGroupName;
    /**
     * State machine of the attached group's trunked channel. It is null for DMR-only groups,
     * before an attach, and after the detach-finished message clears it. onPttKey compares its
     * getHandler with handler to decide whether this screen owns the keys.
     */
    PttChannel               pttFsm;
    /**
     * Feedback tones. onScoConnectionChanged rebuilds it on the voice-call or music stream, and
     * onDestroy releases it.
     */
    private ToneGenerator    toneGenerator;
    private AudioManager     audioManager;

    // views
    private RelativeLayout attachTgContainer;
    private RelativeLayout attachGroupContainer;
    private RelativeLayout modeContainer;
    private RelativeLayout groupHintContainer;
    private ScrollView     attachInfoScroll;
    private LinearLayout   attachCntContainer;
    private LinearLayout   groupMsgContainer;
    private LinearLayout   groupInfoContainer;

    private TextView  attachTgText;
    private TextView  groupHintText;
    private TextView  itrunkStateText;
    private TextView  gatewayStateText;
    private TextView  dmrStateText;
    private TextView  attachMemberCnt;
    private TextView  groupMemberCnt;
    private TextView  attachListText;
    private TextView  attachingHint;
    private ImageView attachGroupType;
    private TextView  imNumText;
    private TextView  locNumText;
    private ImageView newImIcon;
    private ImageView newLocIcon;

    private TextView dmrTalkingBg;
    private TextView itrunkTalkingBg;
    private ImageView loadingIcon;

    // variables

    private ShareCallback attachHost;

    /**
     * Guards pttUiState, rtvSpeakingId, callerId and pttInfoMap where the PTT handlers update them
     * together.
     */
    private final Object lock = new Object();
    /**
     * Bitmask of outstanding requests. tryAcquireFlag sets a bit when a request goes out, and the
     * matching reply branch in handleMessage tests and clears it. Bits in use: 2 first list load,
     * 8 full refresh, 128 and 8192 for reply 268435986, 2048 load-more page, 4096 attach just
     * issued by attachTg, 16384 service request waiting for its caller or group.
     */
    private int pendingFlags = 0;
    private boolean loadingMore = false;
    /**
     * Set in onDestroy; from then on handleMessage drops every message without acting on it.
     */
    private boolean destroyed = false;
    /**
     * Kind of the attached group, set in attachTg from isDcg and isConsole. These flags choose the
     * name shown, the PTT prompts and the failure texts for talk status 32771.
     */
    private boolean isDcg = false;
    private boolean isConsole = false;
    /**
     * False after showUnavailable and true after restoreAvailable. While it is false, PTT presses
     * and list clicks are ignored and onPttUp does nothing.
     */
    private boolean serviceReady = true;
    /**
     * Set in onPause so that onResume can tell a return to this screen from the first resume.
     */
    private boolean paused = false;
    /**
     * While true, tapping a list row doesn't attach a group.
     */
    boolean ignoreClicks = false;
    /**
     * True between a handled PTT press and its release. It blocks list clicks, knob turns and
     * openPttActivity.
     */
    public boolean pttPressed = false;
    private boolean rtvPending = false;
    /**
     * True from attachTg until the attach response arrives (536936705, or 805310721 / 805318913
     * for the radio paths). Knob turns made during this time are counted in upCount and downCount
     * instead of switching.
     */
    private boolean attaching = false;
    /**
     * Whether the console owner or DCG peer (the group's active index) is among the attached
     * members. updateAttachMembers computes it, and onPttDown uses it to choose the request-talk
     * prompt.
     */
    private boolean consoleMember = false;
    private boolean dcgMember = false;
    /**
     * Stops refreshTgList from auto-attaching the first group and stops onPttKey from acting. It
     * is set when another screen takes over the call and cleared by onResume or by an explicit
     * attach request.
     */
    boolean suppressAutoAttach = false;
    /**
     * Direction of a knob turn saved while the PTT screen was on top; switchTg replays it when
     * message 33751050 arrives.
     */
    private boolean pendingFlag = false;
    /**
     * Set when a knob turn arrives while the PTT or detail screen is current. After the next
     * successful attach, openPttActivity reopens the PTT screen with pendingIndex. While it is
     * set, onResume skips its reload.
     */
    private boolean switchPending = false;
    /**
     * Set when a trunked grant closed the DMR or analog PTT in checkGrantState. The trunked
     * release (536936450) reopens that PTT and clears this flag.
     */
    private boolean rtvReleasePending = false;

    /**
     * Request code passed to openPttActivity after a deferred switch; it comes from arg1 of
     * message 33751050.
     */
    private int pendingIndex = 1;
    /**
     * Knob turns down and up counted while an attach is running. After the attach response, only
     * their difference is applied. Example: three up and one down give
     * switchTgByIndexInternal(true, 2).
     */
    private int downCount = 0;
    private int upCount = 0;
    /**
     * Which source holds the floor: 0 none, 1 a trunked grant (536936449), 2 a DMR or analog grant
     * (805310465 / 805318657). checkGrantState reads it to arbitrate between competing grants.
     */
    private int grantState = 0;
    /**
     * Voice-path selectors copied from the attached group. The trunked path is on when neither
     * mode is 1 (isItrunkEnabled); the radio path is on when neither is 0 (isTalkCapable). Both 1
     * means DMR only and both 0 means trunked only. Example: send 2 with receive 3 runs both
     * paths.
     */
    private int sendMode;
    private int recMode;

    /**
     * Group that is attached or being attached; null means none. It is replaced by the fresh
     * object when the data manager returns the same id (268435970).
     */
    private ChannelState    attachingTg;
    /**
     * Group to restore when the screen resumes. It is saved when a service request or messages
     * 33882113 / 33882117 take over, and reattachLastTg consumes it.
     */
    private ChannelState    lastAttachingTg;
    /**
     * Group waiting for the current detach to finish; the detach-finished message (536936714)
     * attaches it.
     */
    private ChannelState    nextTg;
    /**
     * Radio handlers for the attached group. attachTg fetches dmrPtt on devices with DMR and
     * analogPtt on P3 devices.
     */
    private BluetoothPtt    dmrPtt;
    private AnalogFsm analogPtt;
    private TalkGroupAdapter tgListAdapter;

    /**
     * Copies of grant messages that can't play yet (pendingGrantMsg) or that another source
     * overrode (pendingReleaseMsg). They are resent to this handler when the current source
     * releases. Copies are needed because the Handler recycles the original Message once
     * handleMessage returns.
     */
    private Message pendingGrantMsg;
    private Message pendingReleaseMsg;
    /**
     * Service request held until its caller and group are cached or until a detach finishes. The
     * reply handlers retry it while bit 16384 is set.
     */
    private ServiceRequestMsg homeServiceRequest;

    /**
     * Default avatar passed to BitmapWorkerTask for DCG peers; recycled in onDestroy.
     */
    private Bitmap userBitmap;

    // ids of the members attached to the current talk group
    private Set attachedMembers = new HashSet<>();
    /**
     * A single toast reused for kick-out notices, so a new notice replaces the old one instead of
     * queuing behind it.
     */
    private Toast toast;

    private String attachNames;

    /**
     * Zero means no attach retry is running; only then does message 536936455 show the
     * network-down state. It is reset to 0 on a good re-attach or a good talk response.
     */
    private int attachRetryState = 0;
    /**
     * pttid of the call whose talker is on screen. Incoming pttids are compared with it to decide
     * whether a release or preemption concerns the call being shown.
     */
    private int rtvSpeakingId = 0;
    /**
     * Caller of the call on screen. showGrantRejected also reads it to choose the my-rights text.
     */
    private int callerId;
    /**
     * PTT display state, named as in the log texts: 0 IDLE, 1 LISTEN, 2 RTV_SPEAK, 3
     * RTV_PREEMPTED, 4 RTV_REJECTED, 5 RTV_PREEMPTING, 6 RTV_REQUESTING. onPttDown enters 5 or 6,
     * talk responses move to 2 or 4, and indications from other callers move to 1, 3 or 0.
     */
    private int pttUiState = 0;
    /**
     * pttid of the call that preempted ours. A non-zero value makes onPttUp return to
     * RTV_PREEMPTED instead of LISTEN.
     */
    private int preemptId = 0;
    /**
     * Status of the last attach attempt, 0 or an error such as 108001; it is handed to the PTT
     * screen as INTENT_PARAM_ATTACH_STATE.
     */
    private int attachResult = 0;
    /**
     * Calls in progress, keyed by pttid. Grants and preemptions add entries and releases remove
     * them. onPttUp shows the entry with the largest key, because SparseArray keeps its keys
     * sorted.
     */
    private SparseArray pttInfoMap = new SparseArray<>();
    private LinkedList pendingQueue = new LinkedList<>();
    private Pair lastModes = new Pair<>(0, 0);

    /**
     * Short-data event ids this screen handles. registerBmsListeners registers them with
     * BMSShortDataEngine and onDestroy unregisters them. Each id listed here has a case in
     * handleMessage.
     */
    int[] bmsEventIds = {17924, 17925, 17926, 17927, 17928, 17939, 19461, 17938, 34668554, 34668553, 34668562, 34668561,
            34668564};

    /**
     * Single entry point for every event this screen receives. It returns false only when a
     * payload has the wrong type or the event names a group other than the attached one; otherwise
     * it returns true, including after onDestroy, when messages are dropped.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (this.destroyed) {
            return true;
        }
        // Every message id is offered to KeyDispatcher before the switch, not only key events.
        KeyDispatcher.dispatchKeyCode(msg.what);
        switch (msg.what) {
            // Invitation: fetch the inviter if unknown, where id 0 means there is none, then ask
            // the data manager to join the invited group, with replies going to this handler.
            case 17924: {
                DSdInviteTg invite;
                if (msg.obj instanceof DSdInviteTg) {
                    invite = (DSdInviteTg) msg.obj;
                } else {
                    invite = null;
                }
                if (invite == null) {
                    Logger.log(100, TAG, "get SD_INVITE_TG without correct sd instance");
                    return false;
                }
                if (MyApplication.getDataManager().getUser(invite.inviterId) == null && invite.inviterId != 0) {
                    MyApplication.getDataManager().requestUser(invite.inviterId, null, (byte) 3);
                }
                MyApplication.getDataManager().joinTg(invite.tgId, this.handler);
                break;
            }
            // Join notice: request the group named by join.sequence again so the list can show it.
            case 17925: {
                DSdJoinTg join;
                if (msg.obj instanceof DSdJoinTg) {
                    join = (DSdJoinTg) msg.obj;
                } else {
                    join = null;
                }
                if (join == null) {
                    Logger.log(100, TAG, "get MSG_D_SD_JOIN_TG without correct sd instance");
                    return false;
                }
                MyApplication.getDataManager().requestTg(join.sequence, this.handler, (byte) 2);
                break;
            }
            // Kick-out: if the attached group is affected, its channel is detached first. The
            // group is then dropped if our own id is listed, or fetched again if only other users
            // were removed.
            case 17926: {
                DSdKickoutTg kickout;
                if (msg.obj instanceof DSdKickoutTg) {
                    kickout = (DSdKickoutTg) msg.obj;
                } else {
                    kickout = null;
                }
                if (kickout == null) {
                    Logger.log(100, TAG, "get SD_KICKOUT_TG without correct sd instance");
                    return false;
                }
                int tgId = kickout.tgId;
                if (this.attachingTg != null && this.attachingTg.getId() == tgId) {
                    PttChannel fsm = MyApplication.findPttFsm(tgId);
                    if (fsm != null) {
                        fsm.detach(true);
                    }
                }
                // needRefresh turns true for each other user found before our own id. Once our id
                // is found, the group is removed and the loop stops. Example: ids [42, own] set
                // needRefresh, remove the group, and still request it again.
                boolean needRefresh = false;
                if (kickout.userIds != null) {
                    for (int userId : kickout.userIds) {
                        if (userId == SettingsStore.getUserId()) {
                            ChannelState tg = MyApplication.getDataManager().getTg(tgId);
                            if (tg != null) {
                                // Cancel and re-text the one toast so that repeated kick-outs
                                // don't stack up.
                                if (this.toast == null) {
                                    this.toast = Toast.makeText(getActivity().getApplicationContext(),
                                            getString(R.string.ui_notice_tg_you_are_kicked_out) + tg.getName(),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    this.toast.cancel();
                                    this.toast.setText(getString(R.string.ui_notice_tg_you_are_kicked_out) + tg.getName());
                                    this.toast.setDuration(Toast.LENGTH_SHORT);
                                }
                                this.toast.show();
                            }
                            MyApplication.getDataManager().removeTg(tgId, this.handler);
                            break;
                        }
                        needRefresh = true;
                    }
                }
                if (needRefresh) {
                    MyApplication.getDataManager().requestTg(tgId, this.handler, (byte) 2);
                }
                break;
            }
            // Group details changed: fetch the group again from the data manager.
            case 17927: {
                TgChangeMsg change;
                if (msg.obj instanceof TgChangeMsg) {
                    change = (TgChangeMsg) msg.obj;
                } else {
                    change = null;
                }
                if (change == null) {
                    Logger.log(100, TAG, "get MSG_D_SD_TG_CHANGE without correct sd instance");
                    return false;
                }
                MyApplication.getDataManager().requestTg(change.tgid, this.handler, (byte) 2);
                break;
            }
            // Profile change: fetch the user again, unless the id is 0.
            case 17928: {
                ProfileChangeMsg profile;
                if (msg.obj instanceof ProfileChangeMsg) {
                    profile = (ProfileChangeMsg) msg.obj;
                } else {
                    profile = null;
                }
                if (profile == null) {
                    Logger.log(100, TAG, "get MSG_D_SD_PROFILE_CHANGE without correct sd instance");
                    return false;
                }
                if (profile.profileId != 0) {
                    MyApplication.getDataManager().requestUser(profile.profileId, this.handler, (byte) 2);
                }
                break;
            }
            // User states: deleted users are removed, disabled ones updated and the rest fetched
            // again. If our own account is deleted or disabled, the channel is detached and we log
            // out, through the short-data engine when getInstance returns one, otherwise by
            // closing every activity and opening login with the force-logout extra; the loop then
            // stops.
            case 17938: {
                UserStateMsg userState;
                if (msg.obj instanceof UserStateMsg) {
                    userState = (UserStateMsg) msg.obj;
                } else {
                    userState = null;
                }
                if (userState == null) {
                    Logger.log(100, TAG, "get MSG_D_SD_UPDATE_USER_STATE without correct sd instance");
                    return false;
                }
                BMSShortDataEngine ttsEngine = BMSShortDataEngine.getInstance();
                for (int i = 0; i < userState.count; i++) {
                    if (UserStateMsg.isDeleted(userState.userStates[i])) {
                        MyApplication.getDataManager().removeUser(userState.userIds[i]);
                        if (userState.userIds[i] == SettingsStore.getUserId()) {
                            detachTg(true);
                            if (ttsEngine != null) {
                                ttsEngine.forceLeave(getString(R.string.text_service_account_deleted));
                            } else {
                                MyApplication.finishAllActivities();
                                Intent intent = new Intent(MyApplication.getInstance(), itrunkLoginActivity.class);
                                intent.putExtra("INTENT_PARAM_FORCE_LOGOUT", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("INTENT_PARAM_RELOGIN");
                                startActivity(intent);
                            }
                            break;
                        }
                    } else if (!UserStateMsg.isEnabled(userState.userStates[i])) {
                        MyApplication.getDataManager().updateUserState(userState.userIds[i], userState.userStates[i]);
                        if (userState.userIds[i] == SettingsStore.getUserId()) {
                            detachTg(true);
                            if (ttsEngine != null) {
                                ttsEngine.forceLeave(getString(R.string.text_service_account_disabled));
                            } else {
                                MyApplication.finishAllActivities();
                                Intent intent = new Intent(MyApplication.getInstance(), itrunkLoginActivity.class);
                                intent.putExtra("INTENT_PARAM_FORCE_LOGOUT", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction("INTENT_PARAM_RELOGIN");
                                startActivity(intent);
                            }
                            break;
                        }
                    } else {
                        MyApplication.getDataManager().requestUser(userState.userIds[i], null, (byte) 2);
                    }
                }
                break;
            }
            // Group states: deleted groups are announced and removed, disabled ones removed
            // silently, enabled ones fetched again. Any other state is ignored.
            case 17939: {
                TgStateMsg tgState = null;
                if (msg.obj instanceof TgStateMsg) {
                    tgState = (TgStateMsg) msg.obj;
                }
                if (tgState == null) {
                    Logger.log(100, TAG, "get MSG_D_SD_UPDATE_TG_STATE without correct sd instance");
                    return false;
                }
                for (int i = 0; i < tgState.count; i++) {
                    Logger.debug("UPDATE_TG_STATE", "D_SD_UPDATE_TG_STATE sd.states[i]: " + (int) tgState.tgStates[i]);
                    if (TgStateMsg.isDeleted(tgState.tgStates[i])) {
                        ChannelState tg = MyApplication.getDataManager().getTg(tgState.tgIds[i]);
                        if (tg != null) {
                            Toast.makeText(getActivity().getApplicationContext(),
                                    getString(R.string.text_talk_group) + tg.getName() + getString(R.string.text_deleted),
                                    Toast.LENGTH_SHORT).show();
                        }
                        MyApplication.getDataManager().removeTg(tgState.tgIds[i], this.handler);
                    } else if (TgStateMsg.isDisabled(tgState.tgStates[i])) {
                        MyApplication.getDataManager().removeTg(tgState.tgIds[i], this.handler);
                    } else if (TgStateMsg.isEnabled(tgState.tgStates[i])) {
                        MyApplication.getDataManager().requestTg(tgState.tgIds[i], this.handler, (byte) 2);
                    }
                }
                break;
            }
            // Emergency alarm acknowledgement: status 1 is treated as failure with the long
            // vibration, and any other value as success with the short one.
            case 18694: {
                EmergencyAckMsg ack = (EmergencyAckMsg) msg.obj;
                if (ack != null) {
                    String text;
                    if (ack.status == 1) {
                        text = getString(R.string.request_state_send_emergency_alarm_failed);
                        vibrate(1);
                    } else {
                        text = getString(R.string.request_state_send_emergency_alarm_success);
                        vibrate(0);
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Rebuild the list from the cache.
            case 19461:
                refreshTgList();
                break;
            // Mode change for the attached group; attachingTg is expected to be set. Only the
            // first matching transition runs, because each branch breaks: trunked off, trunked on,
            // radio off, radio on. Example: going from 0/0 to 1/1 only detaches the trunked
            // channel.
            case 33685505: {
                // send / receive mode of the attached talk group changed
                Pair modes = (Pair) msg.obj;
                int newSendMode = (Integer) modes.first;
                int newRecMode = (Integer) modes.second;
                // If both modes are unchanged there is nothing to do.
                if (newSendMode == this.sendMode && newRecMode == this.recMode) {
                    break;
                }
                boolean oldItrunk = this.sendMode != 1 && this.recMode != 1;
                boolean oldDmr = this.sendMode != 0 && this.recMode != 0;
                boolean newItrunk = newSendMode != 1 && newRecMode != 1;
                boolean newDmr = newSendMode != 0 && newRecMode != 0;
                if (oldItrunk && !newItrunk) {
                    this.pttFsm = MyApplication.getPttFsm(this.attachingTg.getId(), this.handler);
                    if (this.pttFsm != null) {
                        this.pttFsm.detach(false);
                    }
                    break;
                }
                if (!oldItrunk && newItrunk) {
                    this.pttFsm = MyApplication.getPttFsm(this.attachingTg.getId(), this.handler);
                    if (this.pttFsm != null) {
                        this.pttFsm.attach();
                    }
                    break;
                }
                if (oldDmr && !newDmr) {
                    this.dmrPtt = MyApplication.getDeviceHandler(this.attachingTg.getId(), this.handler);
                    if (this.dmrPtt != null) {
                        this.dmrPtt.closePtt();
                        setDmrStateEnabled(false);
                    }
                    break;
                }
                if (!oldDmr && newDmr) {
                    this.dmrPtt = MyApplication.getDeviceHandler(this.attachingTg.getId(), this.handler);
                    if (this.dmrPtt != null) {
                        this.dmrPtt.startCall();
                        this.dmrPtt.openPtt();
                    }
                }
                break;
            }
            // Deferred knob switch. It only acts when a turn was recorded while the PTT screen was
            // on top, and arg1 becomes the request code for reopening that screen.
            case 33751050:
                if (this.switchPending) {
                    this.pendingIndex = msg.arg1;
                    switchTg(this.pendingFlag);
                }
                break;
            // Another screen takes the call: detach, stop auto-attach and remember the group so
            // reattachLastTg can restore it on resume.
            case 33882113:
                detachTg(true);
                this.suppressAutoAttach = true;
                this.lastAttachingTg = this.attachingTg;
                break;
            // Attach the group whose id is in obj and allow auto-attach again. Unknown ids are
            // ignored.
            case 33882114: {
                int tgId = (Integer) msg.obj;
                ChannelState tg = MyApplication.getDataManager().getTg(tgId);
                if (tg != null) {
                    this.suppressAutoAttach = false;
                    attachTg(tg);
                }
                break;
            }
            // Sent by attachTg when the chosen group has no state machine: walk forward to the
            // next group that has one. If none does, the loop ends with null and attachTg(null)
            // detaches and clears the selection.
            case 33882115:
                if (this.tgListAdapter != null) {
                    // skip talk groups that have no PTT state machine
                    ChannelState tg;
                    for (tg = this.tgListAdapter.getNextGroup(this.attachingTg);
                         tg != null && MyApplication.findPttFsm(tg.getId()) == null;
                         tg = this.tgListAdapter.getNextGroup(tg)) {
                    }
                    attachTg(tg);
                }
                break;
            // Start SCO if the audio manager reports it available off call; onResume and
            // onScoState post this.
            case 33882116:
                startBluetoothSco();
                break;
            // Same as 33882113 but without detaching.
            case 33882117:
                this.suppressAutoAttach = true;
                this.lastAttachingTg = this.attachingTg;
                break;
            // PTT held too long: show the timeout, mark the state REJECTED and stop talking.
            // onPttUp and the talk-release response remove this message before it fires.
            case 33882118:
                showPttHoldTimeout(getString(R.string.ptt_state_ptt_hold_timeout));
                this.pttUiState = 4;
                if (this.pttFsm != null) {
                    this.pttFsm.stopTalk();
                }
                this.pttPressed = false;
                break;
            // SCO open, close and reconnect, posted with a delay by onScoState so that a burst of
            // state changes results in a single action.
            case 33882119:
                BroadCastR_BlueTooth.getInstance().openSco();
                break;
            case 33882120:
                BroadCastR_BlueTooth.getInstance().closeSco();
                break;
            case 33882121:
                BroadCastR_BlueTooth.getInstance().reconnect();
                break;
            // Known events that need no action here.
            case 34668553:
            case 536936454:
                break;
            // Service request pulling us into a call. It is ignored while the PTT screen exists.
            // If the attached group refuses this caller's rank and priority, an alert screen is
            // opened instead. Otherwise the request is processed and cleared in the engine. A
            // payload of the wrong type also ends in return true.
            case 34668554: {
                if (MyApplication.getActivity("itrunkPttActivity") != null) {
                    return true;
                }
                if (msg.obj != null && msg.obj instanceof ServiceRequestMsg) {
                    ServiceRequestMsg request = (ServiceRequestMsg) msg.obj;
                    this.lastAttachingTg = this.attachingTg;
                    if (this.attachingTg != null && !MyApplication.getDataManager().acceptsServiceRequest(
                            this.attachingTg.getId(), request.callerRank, request.callerPri, request.caller)) {
                        Intent intent = new Intent(getActivity(), RtvAlertActivity.class);
                        intent.putExtra("INTENT_PARAM_SERVICE_REQUEST", true);
                        intent.putExtra("INTENT_PARAM_TALKGROUP_ID", request.tg);
                        intent.putExtra("INTENT_PARAM_CALLER_ID", request.caller);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    }
                    processServiceRequest(request);
                    BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                    if (engine != null) {
                        engine.unprocessedRequest = null;
                    }
                    break;
                }
                return true;
            }
            // Service recovered: if we were marked unavailable, restore the panel and attach the
            // trunked channel again.
            case 34668561:
                if (!this.serviceReady) {
                    restoreAvailable();
                    if (this.pttFsm != null) {
                        this.pttFsm.attach();
                    }
                }
                break;
            // Service lost: show the recovering notice and mark the service unavailable.
            case 34668562:
                showUnavailable(getString(R.string.text_service_unavailable_recover));
                break;
            // Refresh the list rows and the unread badge.
            case 34668564:
                if (this.tgListAdapter != null) {
                    this.tgListAdapter.refresh();
                }
                updateUnreadCount();
                break;
            // Register the short-data handlers again.
            case 34668799:
                registerBmsListeners();
                break;
            // Successful reply: a waiting service request (bit 16384) takes priority; otherwise
            // the list is refreshed.
            case 268435712:
                if (msg.arg1 == 0) {
                    if (hasFlag(16384)) {
                        clearFlag(16384);
                        processServiceRequest(this.homeServiceRequest);
                        break;
                    }
                    refreshTgList();
                }
                break;
            // Retry a waiting service request, whatever the status.
            case 268435716:
                if (hasFlag(16384)) {
                    clearFlag(16384);
                    processServiceRequest(this.homeServiceRequest);
                }
                break;
            // Group reply. On success a waiting service request goes first. With nothing attached,
            // the SettingsStore default group is attached or, if it isn't cached, the first cached
            // group. A returned group with the attached id replaces attachingTg so its details
            // stay current.
            case 268435970: {
                if (msg.arg1 == 0) {
                    if (hasFlag(16384)) {
                        clearFlag(16384);
                        processServiceRequest(this.homeServiceRequest);
                        break;
                    }
                    if (this.attachingTg == null) {
                        if (MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()) != null) {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        } else {
                            ArrayList tgList = MyApplication.getDataManager().getTgList(1, 1);
                            if (tgList.size() > 0) {
                                attachTg((ChannelState) tgList.get(0));
                            }
                        }
                    }
                    if (msg.obj != null) {
                        ChannelState tg = (ChannelState) msg.obj;
                        if (this.attachingTg != null && tg != null && this.attachingTg.getId() == tg.getId()) {
                            this.attachingTg = tg;
                            refreshAttachInfo();
                        }
                    }
                    refreshTgList();
                    break;
                }
                // Status 108002 with a group id: refresh the list, and if that id is the attached
                // group, move to the SettingsStore default group.
                if (msg.arg1 == 108002) {
                    if (msg.obj != null) {
                        refreshTgList();
                        int tgId = (Integer) msg.obj;
                        if (this.attachingTg != null && this.attachingTg.getId() == tgId) {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        }
                    }
                    break;
                }
                Logger.log(80, TAG, "fail to get tg");
                break;
            }
            // On success, reload one more row than the adapter currently shows.
            case 268435972:
                if (msg.arg1 == 0 && this.tgListAdapter != null) {
                    loadTgList(this.tgListAdapter.getCount() + 1);
                }
                break;
            // Group removed (id in obj). An empty remaining list clears the attachment. Otherwise,
            // with nothing attached the default group is taken. If the removed group is the
            // attached one, we move to the default group when it is still listed and isn't the
            // current group, and to the next group otherwise.
            case 268435984: {
                if (msg.arg1 == 0) {
                    ArrayList tgList = MyApplication.getDataManager().getTgList(1, -1);
                    if (tgList.size() == 0) {
                        attachTg(null);
                        refreshTgList();
                        break;
                    }
                    if (this.attachingTg == null) {
                        attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                    } else if (this.attachingTg.getId() == ((Integer) msg.obj).intValue()) {
                        boolean homeInList = false;
                        for (ChannelState tg : (ArrayList<ChannelState>) tgList) {
                            if (tg.getId() == SettingsStore.getAttachingTg()) {
                                homeInList = true;
                                break;
                            }
                        }
                        if (this.attachingTg.getId() != SettingsStore.getAttachingTg() && homeInList) {
                            ChannelState homeTg = MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg());
                            if (homeTg != null) {
                                attachTg(homeTg);
                            } else {
                                attachTg(this.tgListAdapter.getNextGroup(this.attachingTg));
                            }
                        } else {
                            attachTg(this.tgListAdapter.getNextGroup(this.attachingTg));
                        }
                    }
                    // If we were the one talking in the removed group, release the PTT.
                    if (this.attachingTg != null && this.attachingTg.getId() == ((Integer) msg.obj).intValue()
                            && this.pttPressed && this.callerId == SettingsStore.getUserId()) {
                        onPttUp();
                    }
                    refreshTgList();
                }
                break;
            }
            // Bit 128 asks for a list refresh and bit 8192 for the attached members, read from the
            // first record. The loading spinner stops in every case.
            case 268435986: {
                if (hasFlag(128)) {
                    clearFlag(128);
                    refreshTgList();
                }
                if (hasFlag(8192)) {
                    clearFlag(8192);
                    IdListBuilder[] records = (IdListBuilder[]) msg.obj;
                    if (records != null && records.length > 0) {
                        updateAttachMembers(records[0].toArray());
                    }
                }
                AnimationDrawable loadingAnim = (AnimationDrawable) this.loadingIcon.getDrawable();
                if (loadingAnim != null) {
                    loadingAnim.stop();
                }
                this.loadingIcon.setVisibility(View.GONE);
                break;
            }
            // List page reply. Bit 2 is the first load from loadCachedTgs, bit 2048 a load-more
            // page from onCompleted, and bit 8 the full refresh from onPrepared. The first set bit
            // in that order decides; with none set, the list is simply rebuilt.
            case 268435988: {
                if (hasFlag(2)) {
                    clearFlag(2);
                    if (msg.arg1 == 0) {
                        ArrayList tgList = (ArrayList) msg.obj;
                        if (tgList != null && tgList.size() > 0) {
                            ArrayList grpList = new ArrayList<>();
                            for (int i = 0; i < tgList.size(); i++) {
                                if (tgList.get(i) != null) {
                                    grpList.add(new GroupItem((ChannelState) tgList.get(i)));
                                }
                            }
                            if (this.tgListAdapter != null) {
                                this.tgListAdapter.loadGroups(grpList);
                                refreshCachedMembers();
                            }
                            // Twenty or more rows can mean another page exists, so scanning for
                            // more is enabled.
                            if (tgList.size() >= 20) {
                                this.tgListView.setScanEnabled(true);
                            }
                        } else {
                            // No groups came back: disable scanning and post TgRefreshRunnable one
                            // second later.
                            this.tgListView.setScanEnabled(false);
                            this.handler.postDelayed(new TgRefreshRunnable(this), 1000L);
                        }
                    } else {
                        // Request failed: post TgReloadRunnable one second later.
                        this.handler.postDelayed(new TgReloadRunnable(this), 1000L);
                    }
                    AnimationDrawable loadingAnim = (AnimationDrawable) this.loadingIcon.getDrawable();
                    if (loadingAnim != null) {
                        loadingAnim.stop();
                    }
                    this.loadingIcon.setVisibility(View.GONE);
                    break;
                }
                // Load-more page: merge it into the list. An empty page or status 108002 disables
                // further scanning. The list's refresh indicator is finished in every case.
                if (hasFlag(2048)) {
                    clearFlag(2048);
                    if (msg.arg1 == 0) {
                        ArrayList tgList = (ArrayList) msg.obj;
                        if (tgList != null && tgList.size() > 0) {
                            ArrayList grpList = new ArrayList<>();
                            for (int i = 0; i < tgList.size(); i++) {
                                grpList.add(new GroupItem((ChannelState) tgList.get(i)));
                            }
                            this.tgListAdapter.mergeGroups(grpList);
                            this.loadingMore = false;
                        } else {
                            this.tgListView.setScanEnabled(false);
                        }
                    } else if (msg.arg1 == 108002) {
                        this.tgListView.setScanEnabled(false);
                    }
                    this.tgListView.onRefreshComplete();
                    break;
                }
                // Full refresh from onPrepared: rebuild the list only on success, but finish the
                // refresh indicator either way.
                if (hasFlag(8)) {
                    clearFlag(8);
                    if (msg.arg1 == 0) {
                        refreshTgList();
                    }
                    this.tgListView.onRefreshComplete();
                    break;
                }
                refreshTgList();
                break;
            }
            // Join reply: mark the group joined and skipped, then save it. If its active index is
            // a known console user, the PTT screen for that group opens immediately.
            case 268435990: {
                if (msg.arg1 == 0) {
                    ChannelState tg = (ChannelState) msg.obj;
                    MyApplication.getDataManager().setTgJoined(tg.getId(), true);
                    tg.setSkipped(true);
                    MyApplication.getDataManager().saveTg(tg, this.handler);
                    int ownerId = tg.getActiveIndex();
                    ConfigData console = MyApplication.getDataManager().getConsoleUser(ownerId);
                    if (console != null) {
                        Intent intent = new Intent(getActivity(), itrunkPttActivity.class);
                        intent.putExtra("INTENT_PARAM_TG_ID", tg.getId());
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                        Logger.debug("JoinTG", "console " + console.getSummary() + " pull me to tg activity: " + tg.getId());
                    } else {
                        Logger.debug("JoinTG", "joined a new tg " + tg.getId());
                    }
                    refreshTgList();
                    break;
                }
                // Failure: obj holds the error, which is appended to the toast. Exceptions here,
                // such as having no host activity, are only logged.
                try {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.ui_notice_tg_join_tg_failed) + msg.obj, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Logger.logException(80, TAG, ex);
                }
                break;
            }
            // Cached profile list for the adapter.
            case 268436480:
                if (msg.arg1 == 0) {
                    ArrayList profiles = (ArrayList) msg.obj;
                    if (this.tgListAdapter != null) {
                        this.tgListAdapter.setCachedList(profiles);
                    }
                    break;
                }
                Logger.log(80, TAG, "fail to get rc pf");
                break;
            // Trunked grant for the attached group. If checkGrantState(false) allows it,
            // grantState becomes 1 and the talker is shown; in receive mode 5 the radio transmits
            // instead. A grant that may not play is kept in pendingGrantMsg, unless it comes from
            // the current caller, and is replayed at the next release.
            case 536936449: {
                PttId call = (PttId) msg.obj;
                if (call != null && this.attachingTg != null) {
                    if (call.tgid == this.attachingTg.getId()) {
                        if (checkGrantState(false)) {
                            this.grantState = 1;
                            onGrant(call);
                            // Fetch an unknown caller so that later displays can show their name.
                            if (MyApplication.getDataManager().getUser(call.caller) == null) {
                                MyApplication.getDataManager().requestUsers(new int[]{call.caller}, this.handler);
                            }
                            // Receive mode 5 relays the call to the radio: key the DMR or analog
                            // transmitter and show the relay direction.
                            if (isRecMode5()) {
                                if (this.dmrPtt != null) {
                                    this.dmrPtt.sendVoice();
                                } else if (this.analogPtt != null) {
                                    this.analogPtt.txOn();
                                }
                                showTalkingHint(false);
                                break;
                            }
                            // Mute the DMR speaker while the trunked call plays. In receive mode
                            // 4, a copy of this grant is kept as pendingReleaseMsg so that a DMR
                            // release (805310466) replays it.
                            if (this.dmrPtt != null) {
                                this.dmrPtt.setSpeaker(false);
                            }
                            if (this.recMode == 4) {
                                this.pendingReleaseMsg = this.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                            }
                            this.pendingGrantMsg = null;
                            break;
                        }
                        if (call.caller != this.callerId) {
                            this.pendingGrantMsg = this.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                        }
                        this.pendingReleaseMsg = null;
                    }
                    break;
                }
                Logger.log(80, TAG, "no callInfo in PttFsmCom.PTT_IND_RT_GRANT");
                break;
            }
            // Trunked release for the attached group. In mode 5 the relay stops. Otherwise, if we
            // held the trunked floor, a radio PTT closed by checkGrantState is reopened and any
            // queued messages are replayed; without the trunked floor the queued messages are
            // dropped. grantState is then cleared, a beep plays and the PTT display is updated.
            case 536936450: {
                PttId call = (PttId) msg.obj;
                if (call != null && this.attachingTg != null) {
                    if (call.tgid == this.attachingTg.getId()) {
                        if (isRecMode5()) {
                            if (this.dmrPtt != null) {
                                this.dmrPtt.receiveVoice();
                            } else if (this.analogPtt != null) {
                                this.analogPtt.txOff();
                            }
                        } else if (this.grantState == 1) {
                            if (isTalkCapable() && (this.dmrPtt != null || this.analogPtt != null) && this.rtvReleasePending) {
                                if (this.dmrPtt != null) {
                                    this.dmrPtt.openPtt();
                                } else if (this.analogPtt != null) {
                                    this.analogPtt.openTalkies();
                                }
                                this.rtvReleasePending = false;
                            }
                            if (this.pendingGrantMsg != null) {
                                this.pendingGrantMsg.sendToTarget();
                            }
                            if (this.pendingReleaseMsg != null) {
                                this.pendingReleaseMsg.sendToTarget();
                            }
                        } else {
                            this.pendingGrantMsg = null;
                            this.pendingReleaseMsg = null;
                        }
                        this.grantState = 0;
                        if (this.toneGenerator != null) {
                            this.toneGenerator.startTone(28, 100);
                        }
                        onRelease(call);
                    }
                    break;
                }
                Logger.log(80, TAG, "no callInfo in PttFsmCom.PTT_IND_RT_RELEASE");
                break;
            }
            // Preemption by another caller: play the alert tone, fetch the caller if unknown, then
            // run onPreempt.
            case 536936451: {
                PttId call = (PttId) msg.obj;
                if (call != null) {
                    if (this.toneGenerator != null) {
                        this.toneGenerator.startTone(14, 500);
                    }
                    if (MyApplication.getDataManager().getUser(call.caller) == null) {
                        MyApplication.getDataManager().requestUsers(new int[]{call.caller}, this.handler);
                    }
                    onPreempt(call);
                    break;
                }
                Logger.log(80, TAG, "no callInfo in PttFsmCom.PTT_IND_RT_PREEMT");
                break;
            }
            // Attach state of the attached group changed (events for other groups are rejected).
            // Restore availability if needed and refresh the members.
            case 536936453: {
                int tgId = (Integer) msg.obj;
                if (this.attachingTg != null && tgId != this.attachingTg.getId()) {
                    return false;
                }
                if (!this.serviceReady) {
                    restoreAvailable();
                }
                refreshAttachMembers();
                break;
            }
            // Link down while no attach retry is running: release a held PTT, show the offline
            // state and record 108001 for the PTT screen. This block synchronises on this object,
            // as switchTg does.
            case 536936455:
                synchronized (this) {
                    if (this.attachRetryState == 0) {
                        if (this.pttPressed) {
                            onPttUp();
                        }
                        showUnavailable(getString(R.string.text_network_disable_and_offline));
                        this.attachingHint.setVisibility(View.GONE);
                        this.attachResult = 108001;
                    }
                }
                break;
            // Floor interrupted: play the alert tone, fetch the caller if unknown, switch a
            // talk-capable DMR handler back to receive, then run onInterrupt.
            case 536936456: {
                PttId call = (PttId) msg.obj;
                if (call == null) {
                    Logger.log(100, TAG, "get PTT_IND_RT_INTERRUPTE without callInfo");
                    return false;
                }
                if (this.toneGenerator != null) {
                    this.toneGenerator.startTone(14, 500);
                }
                if (MyApplication.getDataManager().getUser(call.caller) == null) {
                    MyApplication.getDataManager().requestUsers(new int[]{call.caller}, this.handler);
                }
                if (isTalkCapable() && this.dmrPtt != null) {
                    this.dmrPtt.receiveVoice();
                }
                onInterrupt(call);
                break;
            }
            // Members changed. In this message the group id is in arg2, not in obj.
            case 536936457: {
                int tgId = msg.arg2;
                if (this.attachingTg != null && tgId != this.attachingTg.getId()) {
                    return false;
                }
                refreshAttachMembers();
                break;
            }
            // Group lost (id in obj, reason in arg2). Reason 1 moves off the attached group to the
            // default group, or to the next group if it already was the default, and shows a
            // toast. Reasons 2 (no longer a member) and 3 (dissolved) show a toast when the group
            // is cached and then remove it. Other reasons are ignored.
            case 536936464: {
                int tgId = (Integer) msg.obj;
                int reasonCode = msg.arg2;
                if (reasonCode == 1) {
                    if (this.attachingTg != null && this.attachingTg.getId() == tgId) {
                        if (tgId != SettingsStore.getAttachingTg()) {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        } else {
                            attachTg(this.tgListAdapter.getNextGroup(this.attachingTg));
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    this.attachingTg.getName() + getString(R.string.text_service_disconnected),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                if (reasonCode != 3 && reasonCode != 2) {
                    break;
                }
                String reason = "";
                ChannelState tg = MyApplication.getDataManager().getTg(tgId);
                if (tg != null) {
                    if (reasonCode == 2) {
                        reason = getString(R.string.ui_notice_tg_you_are_no_longer_tg_member) + tg.getName()
                                + getString(R.string.text_member);
                    } else if (reasonCode == 3) {
                        reason = tg.getName() + getString(R.string.text_dissolved);
                    }
                    if (reason.length() > 0) {
                        Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
                    }
                }
                MyApplication.getDataManager().removeTg(tgId, this.handler);
                break;
            }
            // A response for a different id while a group is attached is logged and rejected.
            // Otherwise the panel is shown, the status saved in attachResult, stored calls cleared
            // and the display reset to idle. Bit 4096 marks the first response after attachTg.
            // Without it the response is a re-attach, which also resets attachRetryState and shows
            // any call that is still running.
            case 536936705: {
                // response to an attach request
                int tgId = (Integer) msg.obj;
                if (this.attachingTg != null && this.attachingTg.getId() != tgId) {
                    Logger.log(80, TAG, "get rsp_attach with tgid " + tgId + " while attachingTg is" + this.attachingTg.getId());
                    return false;
                }
                this.attaching = false;
                this.attachTgContainer.setVisibility(View.VISIBLE);
                this.attachingHint.setVisibility(View.GONE);
                this.groupHintContainer.setVisibility(View.GONE);
                this.attachTgText.setVisibility(View.VISIBLE);
                this.attachListText.setVisibility(View.VISIBLE);
                this.attachCntContainer.setVisibility(View.VISIBLE);
                this.attachResult = msg.arg1;
                this.pttInfoMap.clear();
                showIdle();
                if (hasFlag(4096)) {
                    clearFlag(4096);
                    // Success: load the members, mark the service available and reopen the PTT
                    // screen if a knob switch was deferred.
                    if (msg.arg1 == 0) {
                        refreshAttachInfo();
                        restoreAvailable();
                        if (this.switchPending) {
                            openPttActivity(this.pendingIndex);
                            this.switchPending = false;
                        }
                    } else if (msg.arg1 == 108001) {
                        showUnavailable(getString(R.string.ui_notice_tg_attach_tg_failed_net));
                    } else if (msg.arg1 == 108003) {
                        showUnavailable(getString(R.string.ui_notice_tg_timeout_and_offline));
                    } else if (msg.arg1 == 32769) {
                        if (msg.arg2 == 1) {
                            showUnavailable(getString(R.string.text_service_server_busy_try_later));
                        } else if (msg.arg2 == 2) {
                            if (this.attachHost != null) {
                                this.attachTgText.setVisibility(View.INVISIBLE);
                                this.groupHintContainer.setVisibility(View.VISIBLE);
                                this.groupHintContainer.setBackgroundResource(R.color.bg_red);
                                this.groupHintText.setText(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                                this.attachHost.setSelectable(true);
                                MyApplication.getDataManager().removeTg(tgId, this.handler);
                            }
                        } else if (msg.arg2 == 3) {
                            showUnavailable(getString(R.string.user_state_busy_and_try_later));
                        } else {
                            showUnavailable(getString(R.string.ui_notice_tg_failed_and_offline));
                        }
                    }
                } else if (msg.arg1 == 0) {
                    // Re-attach succeeded: if another user is still talking, show them; otherwise
                    // show idle.
                    restoreAvailable();
                    refreshAttachMembers();
                    synchronized (this) {
                        this.attachRetryState = 0;
                    }
                    if (this.pttFsm != null) {
                        PttId call = this.pttFsm.getCurrentCall();
                        if (call != null && call.caller != SettingsStore.getUserId()) {
                            onGrant(call);
                        } else {
                            showIdle();
                        }
                    }
                    if (this.switchPending) {
                        openPttActivity(this.pendingIndex);
                        this.switchPending = false;
                    }
                } else if (msg.arg1 == 108001) {
                    showUnavailable(getString(R.string.ui_notice_tg_attach_tg_failed_net));
                } else if (msg.arg1 == 108003) {
                    showUnavailable(getString(R.string.text_network_break_try_recovering));
                } else if (msg.arg1 == 32769) {
                    if (msg.arg2 == 1) {
                        showUnavailable(getString(R.string.text_service_server_busy_try_later));
                    } else if (msg.arg2 == 2) {
                        // Not a member on re-attach: also detach and clear the saved active group
                        // so that onResume won't pick it again.
                        if (this.attachHost != null) {
                            this.attachTgText.setVisibility(View.INVISIBLE);
                            this.groupHintContainer.setVisibility(View.VISIBLE);
                            this.groupHintContainer.setBackgroundResource(R.color.bg_red);
                            this.groupHintText.setText(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                            this.attachHost.setSelectable(true);
                            detachTg(false);
                            PrefUtils.putInt("active_tgid", 0);
                            MyApplication.getDataManager().removeTg(tgId, this.handler);
                        }
                    } else if (msg.arg2 == 3) {
                        showUnavailable(getString(R.string.user_state_busy_and_try_later));
                    } else {
                        showUnavailable(getString(R.string.ui_notice_tg_failed_and_offline));
                    }
                }
                updateUnreadCount();
                // Apply the knob turns counted during the attach as one jump by their net
                // difference; equal counts cancel out. Example: downCount 2 and upCount 0 move two
                // groups back.
                if ((this.downCount != 0 || this.upCount != 0) && this.downCount != this.upCount) {
                    if (this.upCount > this.downCount) {
                        switchTgByIndexInternal(true, this.upCount - this.downCount);
                    } else if (this.upCount < this.downCount) {
                        switchTgByIndexInternal(false, this.downCount - this.upCount);
                    }
                }
                if (this.attachingTg != null) {
                    // Broadcast the attached group's name in the tg-name extra.
                    Intent broadcastIntent = new Intent("COM.ZOM.ITRUNK.ATTACH.TG.NAME");
                    broadcastIntent.putExtra("tg-name", this.attachingTg.getName());
                    MyApplication.getInstance().sendBroadcast(broadcastIntent);
                }
                break;
            }
            case 536936706: {
                // response to a talk request
                if (msg.arg1 == 0) {
                    // A successful response needs a caller and pttid belonging to the attached
                    // group, except in impolite mode, where a zero caller or pttid is accepted.
                    // Outside impolite mode a short tone plays and TgStateRunnable runs 100 ms
                    // later.
                    PttId call = (PttId) msg.obj;
                    if (this.attachingTg == null) {
                        Logger.log(40, TAG, "get PTT_RSP_RT_ON eventId when attachingTgInfo is null");
                        break;
                    }
                    if (call.caller != 0 && call.ptt != 0) {
                        if (call.tgid != this.attachingTg.getId()) {
                            Logger.log(40, TAG, "get PTT_RSP_RT_ON eventId for tg " + call.tgid + " while attachingTg is "
                                    + this.attachingTg.getId());
                            break;
                        }
                    } else if (!SettingsStore.isImpoliteMode()) {
                        Logger.log(40, TAG, "get PTT_RSP_RT_ON eventId with invalid caller or pttid");
                        break;
                    }
                    if (!SettingsStore.isImpoliteMode()) {
                        if (this.toneGenerator != null) {
                            this.toneGenerator.startTone(19, 100);
                        }
                        this.handler.postDelayed(new TgStateRunnable(this), 100L);
                    }
                    this.attachRetryState = 0;
                    onRspRtOn(call);
                    MyApplication.isTgidMatch(this.attachingTg.getId());
                    break;
                }
                // Status 32771 for the attached group. A console group shows the wait-for-console
                // text. A DCG picks its text from arg2: 68 offline, 69 busy, 65 wait for call
                // back, 66 ringing, 67 online. Ordinary groups and any other code do nothing.
                if (msg.arg1 == 32771) {
                    int tgId = (Integer) msg.obj;
                    if (this.attachingTg != null && this.attachingTg.getId() != tgId) {
                        return false;
                    }
                    if (this.isConsole) {
                        String reason = getString(R.string.call_state_wait_console_call_back);
                        onRspRtOnFailed(msg.arg1, 0, reason);
                        break;
                    }
                    if (this.isDcg) {
                        if (msg.arg2 == 68) {
                            String reason = getString(R.string.ui_notice_contacts_peer_offline);
                            onRspRtOnFailed(msg.arg1, 0, reason);
                            break;
                        }
                        if (msg.arg2 == 69) {
                            String reason = getString(R.string.ui_notice_contacts_peer_busy);
                            onRspRtOnFailed(msg.arg1, 0, reason);
                            break;
                        }
                        if (msg.arg2 == 65) {
                            String reason = getString(R.string.call_state_wait_user_call_back);
                            onRspRtOnFailed(msg.arg1, 0, reason);
                            break;
                        }
                        if (msg.arg2 == 66) {
                            String reason = getString(R.string.ui_notice_contacts_peer_ringing);
                            onRspRtOnFailed(msg.arg1, 0, reason);
                            break;
                        }
                        if (msg.arg2 == 67) {
                            String reason = getString(R.string.call_state_user_is_online);
                            onRspRtOnFailed(msg.arg1, 0, reason);
                        }
                    }
                    break;
                }
                // Other failures map to reasons: 108001 network error, 108003 timeout (peer
                // offline for DCG and console groups), 108004 state-machine error. Any other
                // status passes an empty reason.
                int tgId = (Integer) msg.obj;
                if (this.attachingTg != null && this.attachingTg.getId() != tgId) {
                    break;
                }
                String reason = "";
                if (msg.arg1 == 108001) {
                    reason = getString(R.string.request_state_network_error);
                } else if (msg.arg1 == 108003) {
                    reason = !this.isDcg && !this.isConsole ? getString(R.string.request_state_timeout)
                            : getString(R.string.ui_notice_contacts_peer_offline);
                } else if (msg.arg1 == 108004) {
                    reason = getString(R.string.ptt_state_fsm_error);
                }
                onRspRtOnFailed(msg.arg1, msg.arg2, reason);
                break;
            }
            case 536936707: {
                // response to a talk release
                this.handler.removeMessages(33882118);
                // A release response cancels the hold timeout. Only valid calls of the attached
                // group are handled. 108006 reports a failed last talk when arg2 is 1002 or
                // 108003; 108001 and 108002 go to onRspRtOffFailed; every other status, including
                // 0 and 108005, goes to onRspRtOff.
                if (msg.obj != null && msg.obj instanceof PttId) {
                    PttId call = (PttId) msg.obj;
                    if (call.caller != 0 && call.ptt != 0) {
                        if (this.attachingTg != null && call.tgid == this.attachingTg.getId()) {
                            if (this.toneGenerator != null) {
                                this.toneGenerator.startTone(28, 100);
                            }
                            if (msg.arg1 == 108006) {
                                if (msg.arg2 != 0 && (msg.arg2 == 1002 || msg.arg2 == 108003)) {
                                    vibrate(1);
                                    Toast.makeText(getActivity(), getString(R.string.ptt_state_last_ptt_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                            if (msg.arg1 == 108005) {
                                onRspRtOff(call);
                                break;
                            }
                            if (msg.arg1 == 0) {
                                onRspRtOff(call);
                                break;
                            }
                            if (msg.arg1 != 108001 && msg.arg1 != 108002) {
                                onRspRtOff(call);
                                break;
                            }
                            onRspRtOffFailed(call);
                        }
                        break;
                    }
                    Logger.log(40, TAG, "get PTT_RSP_RT_OFF eventId with invalid caller or pttid");
                    break;
                }
                Logger.debug(TAG, "get PTT_RSP_RT_OFF eventId with no callInfo");
                break;
            }
            case 536936714: {
                // detach finished
                if (this.pttFsm != null) {
                    // This only runs when a state machine is known, and events for another group
                    // are rejected. A queued nextTg is attached first; attachingTg is set
                    // beforehand so that attachTg sees no other group and attaches directly. Next
                    // comes a held service request's group. Otherwise the panel is hidden and the
                    // attachment cleared.
                    this.pttUiState = 0;
                    this.groupHintText.setText("");
                    int tgId = (Integer) msg.obj;
                    if (this.attachingTg != null && this.attachingTg.getId() != tgId) {
                        return false;
                    }
                    if (this.nextTg != null) {
                        this.attachingTg = this.nextTg;
                        this.nextTg = null;
                        attachTg(this.attachingTg);
                        return true;
                    }
                    if (this.homeServiceRequest != null) {
                        ChannelState tg = MyApplication.getDataManager().getTg(this.homeServiceRequest.tg);
                        if (tg == null) {
                            Logger.log(80, TAG, "unknown home_service_request.tgid: " + this.homeServiceRequest.tg);
                        } else {
                            attachTg(tg);
                        }
                        this.homeServiceRequest = null;
                        break;
                    }
                    this.attachTgContainer.setVisibility(View.GONE);
                    this.attachingTg = null;
                    this.pttFsm = null;
                }
                break;
            }
            // DMR grant for the attached group. When checkGrantState(true) allows it, grantState
            // becomes 2 and callerId the radio caller. In mode 5 the call is relayed into the
            // trunked channel. Otherwise the talker is shown (caller -1 without a name), the
            // trunked channel is marked preempted, and in mode 3 a copy is kept as
            // pendingReleaseMsg. A grant that may not play is queued as pendingGrantMsg.
            case 805310465: {
                CallInfo call = (CallInfo) msg.obj;
                if (call == null) {
                    Logger.log(80, TAG, "get DMR_IND_RT_GRANT without callinfo");
                    break;
                }
                if (this.attachingTg == null) {
                    Logger.log(80, TAG, "get DMR_IND_RT_GRANT while attaching tg is null");
                    break;
                }
                if (call.tgId != this.attachingTg.getId()) {
                    Logger.log(80, TAG, "get DMR_IND_RT_GRANT from tg " + call.tgId + " while attaching tg is "
                            + this.attachingTg.getId());
                    break;
                }
                if (checkGrantState(true)) {
                    this.grantState = 2;
                    this.callerId = call.callerId;
                    if (isRecMode5()) {
                        if (this.pttFsm != null) {
                            this.pttFsm.startTalk();
                        }
                        showTalkingHint(true);
                        break;
                    }
                    if (this.dmrPtt != null) {
                        if (call.callerId == -1) {
                            showRemoteTalking(true, null);
                        } else {
                            showRemoteTalking(true, MyApplication.getDataManager().getUser(call.callerId));
                        }
                    }
                    if (this.pttFsm != null) {
                        this.pttFsm.markPreempted();
                    }
                    this.pendingGrantMsg = null;
                    if (this.recMode == 3) {
                        this.pendingReleaseMsg = this.handler.obtainMessage(msg.what, msg.obj);
                    }
                    break;
                }
                this.pendingGrantMsg = this.handler.obtainMessage(msg.what, msg.obj);
                this.pendingReleaseMsg = null;
                break;
            }
            // DMR release. It only matters while the radio holds the floor: it stops any relay,
            // returns to idle and replays a queued grant, plus the overridden trunked grant in
            // mode 4. Otherwise both queued messages are dropped.
            case 805310466:
                if (this.grantState == 2) {
                    if (isRecMode5() && this.pttFsm != null) {
                        this.pttFsm.stopTalk();
                    }
                    showIdle();
                    this.grantState = 0;
                    this.callerId = 0;
                    if (this.pendingGrantMsg != null) {
                        this.pendingGrantMsg.sendToTarget();
                    }
                    if (this.recMode == 4 && this.pendingReleaseMsg != null) {
                        this.pendingReleaseMsg.sendToTarget();
                    }
                    break;
                }
                this.pendingGrantMsg = null;
                this.pendingReleaseMsg = null;
                break;
            // DMR attach reply: success shows the panel, turns the speaker on and brightens the
            // DMR label; failure shows a toast with the code.
            case 805310721:
                if (msg.arg1 == 0) {
                    this.attaching = false;
                    this.attachTgContainer.setVisibility(View.VISIBLE);
                    this.attachingHint.setVisibility(View.GONE);
                    this.groupHintContainer.setVisibility(View.GONE);
                    this.attachTgText.setVisibility(View.VISIBLE);
                    if (this.dmrPtt != null) {
                        this.dmrPtt.setSpeaker(true);
                    }
                    setDmrStateEnabled(true);
                    break;
                }
                Toast.makeText(MyApplication.getInstance(), "attach failed with code " + msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            // Our own DMR transmission started or ended; this is shown only while the radio path
            // is on.
            case 805310722:
                if (isTalkCapable()) {
                    showRemoteTalking(true, MyApplication.getDataManager().getUser(SettingsStore.getUserId()));
                }
                break;
            case 805310723:
                if (isTalkCapable()) {
                    showIdle();
                }
                break;
            // Analog grant: same rules as the DMR grant, except that the talker is never shown
            // with a name.
            case 805318657: {
                CallInfo call = (CallInfo) msg.obj;
                if (call == null) {
                    Logger.log(80, TAG, "get ANALOG_IND_RT_GRANT without callinfo");
                    break;
                }
                if (this.attachingTg == null) {
                    Logger.log(80, TAG, "get ANALOG_IND_RT_GRANT while attaching tg is null");
                    break;
                }
                if (call.tgId != this.attachingTg.getId()) {
                    Logger.log(80, TAG, "get ANALOG_IND_RT_GRANT from tg " + call.tgId + " while attaching tg is "
                            + this.attachingTg.getId());
                    break;
                }
                if (checkGrantState(true)) {
                    this.grantState = 2;
                    this.callerId = call.callerId;
                    if (isRecMode5()) {
                        if (this.pttFsm != null) {
                            this.pttFsm.startTalk();
                        }
                        showTalkingHint(true);
                        break;
                    }
                    if (this.analogPtt != null) {
                        showRemoteTalking(true, null);
                    }
                    if (this.pttFsm != null) {
                        this.pttFsm.markPreempted();
                    }
                    this.pendingGrantMsg = null;
                    if (this.recMode == 3) {
                        this.pendingReleaseMsg = this.handler.obtainMessage(msg.what, msg.obj);
                    }
                    break;
                }
                this.pendingGrantMsg = this.handler.obtainMessage(msg.what, msg.obj);
                this.pendingReleaseMsg = null;
                break;
            }
            // Analog release, handled the same way as the DMR release.
            case 805318658:
                if (this.grantState == 2) {
                    if (isRecMode5() && this.pttFsm != null) {
                        this.pttFsm.stopTalk();
                    }
                    showIdle();
                    this.grantState = 0;
                    this.callerId = 0;
                    if (this.pendingGrantMsg != null) {
                        this.pendingGrantMsg.sendToTarget();
                    }
                    if (this.recMode == 4 && this.pendingReleaseMsg != null) {
                        this.pendingReleaseMsg.sendToTarget();
                    }
                    break;
                }
                this.pendingGrantMsg = null;
                this.pendingReleaseMsg = null;
                break;
            // Analog attach reply; same as the DMR one, without the speaker change.
            case 805318913:
                if (msg.arg1 == 0) {
                    this.attaching = false;
                    this.attachTgContainer.setVisibility(View.VISIBLE);
                    this.attachingHint.setVisibility(View.GONE);
                    this.groupHintContainer.setVisibility(View.GONE);
                    this.attachTgText.setVisibility(View.VISIBLE);
                    setDmrStateEnabled(true);
                    break;
                }
                Toast.makeText(MyApplication.getInstance(), "attach failed with code " + msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            // Our own analog transmission started or ended.
            case 805318914:
                if (isTalkCapable()) {
                    showRemoteTalking(true, MyApplication.getDataManager().getUser(SettingsStore.getUserId()));
                }
                if (this.analogPtt != null) {
                }
                break;
            case 805318915:
                if (isTalkCapable()) {
                    showIdle();
                }
                if (this.analogPtt != null) {
                }
                break;
            // Unknown ids are logged in hex.
            default:
                Logger.log(80, TAG, String.format(Locale.US, "unhandle 0x%x", Integer.valueOf(msg.what)));
                break;
        }
        return true;
    }

    /**
     * The host activity is expected to implement ShareCallback. If it doesn't, the cast failure is
     * printed and attachHost stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.attachHost = (ShareCallback) activity;
            if (this.attachHost != null) {
                this.attachHost.setTargetFragment(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Records the pause so that onResume can tell a return from the first start.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    /**
     * The first resume only posts 33882116 to start SCO. After a pause, it re-reads the modes
     * attachTg saved, adjusts the path labels and the state machine for any change, and then,
     * unless a knob switch is pending, reloads the list, checks the link and re-establishes the
     * attachment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.paused) {
            if (this.attachingTg != null) {
                // If preferences hold no value, the defaults are the group's own modes.
                int newSendMode = PrefUtils.getInt("sendMode", this.attachingTg.getSendMode());
                int newRecMode = PrefUtils.getInt("recMode", this.attachingTg.getRecMode());
                // Same path rules as message 33685505. A change into or out of receive mode 5 also
                // resets the DMR label.
                if (newSendMode != this.sendMode || newRecMode != this.recMode) {
                    boolean oldItrunk = this.sendMode != 1 && this.recMode != 1;
                    boolean oldDmr = this.sendMode != 0 && this.recMode != 0;
                    boolean oldGateway = this.recMode == 5;
                    boolean newItrunk = newSendMode != 1 && newRecMode != 1;
                    boolean newDmr = newSendMode != 0 && newRecMode != 0;
                    boolean newGateway = newRecMode == 5;
                    if (oldItrunk && !newItrunk) {
                        setItrunkStateEnabled(false);
                        this.pttFsm = null;
                    } else if (!oldItrunk && newItrunk) {
                        setItrunkStateEnabled(true);
                        this.pttFsm = MyApplication.getPttFsm(this.attachingTg.id, this.handler);
                    }

                    if (oldDmr && !newDmr) {
                        setDmrStateEnabled(false);
                    } else if (!oldDmr && newDmr) {
                        setDmrStateEnabled(true);
                    }

                    this.sendMode = newSendMode;
                    this.recMode = newRecMode;
                    if (oldGateway != newGateway) {
                        setDmrStateEnabled(newDmr);
                    }
                }
            }

            if (!this.switchPending) {
                // A null adapter means the view was never built (see the log text), so the main
                // activity is restarted.
                if (this.tgListAdapter == null) {
                    if (this.getActivity() != null) {
                        this.startActivity(new Intent(MyApplication.getInstance().getApplicationContext(), itrunkMainActivity.class));
                        this.getActivity().finish();
                    }

                    Logger.log(60, TAG, "restart MainActivity coz of destroyed by system");
                } else {
                    this.onPrepared();
                    this.startBluetoothSco();
                    // No network type or no link ready: show the offline state and record 108001.
                    if (BroadCastR_NetStatus.getInstance().getNetworkType() == 0 || !MyApplication.getLinkManager().isLinkReady()) {
                        this.showUnavailable(this.getString(R.string.text_network_disable_and_offline));
                        this.attachingHint.setVisibility(View.GONE);
                        this.attachResult = 108001;
                    }

                    this.updateUnreadCount();
                    // Choose what to attach. A remembered lastAttachingTg wins. An active id of 0
                    // means the default group, or the first listed group if the default is already
                    // attached. A different active id is attached, unless it equals the own user's
                    // width, in which case the default group is used. The same id keeps the
                    // attachment and only restores the call display.
                    int activeTgId = PrefUtils.getInt("active_tgid", 0);
                    if (this.lastAttachingTg != null) {
                        this.reattachLastTg();
                    } else if (activeTgId == 0) {
                        if (this.attachingTg != null) {
                            if (this.attachingTg.id != SettingsStore.getAttachingTg()) {
                                this.attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                            } else {
                                this.refreshTgList();
                                this.attachTg(this.tgListAdapter.getFirstGroup());
                            }
                        } else {
                            this.attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        }
                    } else if (this.attachingTg == null) {
                        this.attachTg(MyApplication.getDataManager().getTg(activeTgId));
                    } else if (activeTgId != this.attachingTg.id) {
                        ConfigData me = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
                        if (me != null && activeTgId == me.width) {
                            this.attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        } else {
                            this.attachTg(MyApplication.getDataManager().getTg(activeTgId));
                        }
                    } else {
                        this.attachingHint.setVisibility(View.GONE);
                        this.attachingHint.setText("");
                        if (this.isItrunkEnabled()) {
                            this.attachListText.setVisibility(View.VISIBLE);
                        }

                        // Show a call that is still running: another talker as a grant, our own as
                        // RTV_SPEAK. With no current call, our own outstanding pttid replays the
                        // talk response; otherwise the display goes idle.
                        if (this.attachingTg != null && this.handler != null && this.isItrunkEnabled()) {
                            this.pttFsm = MyApplication.getPttFsm(this.attachingTg.id, this.handler);
                            if (this.serviceReady && this.pttFsm != null) {
                                PttId currentCall = this.pttFsm.getCurrentCall();
                                if (currentCall != null) {
                                    Logger.debug(TAG, "caller " + currentCall.caller + " is still talking");
                                    if (currentCall.caller != SettingsStore.getUserId()) {
                                        this.onGrant(currentCall);
                                    } else {
                                        this.showRemoteTalking(false, MyApplication.getDataManager().getUser(SettingsStore.getUserId()));
                                        this.pttUiState = 2;
                                    }
                                } else {
                                    PttId myCall = this.pttFsm.getCurrentId();
                                    if (myCall != null) {
                                        if (myCall.caller == SettingsStore.getUserId()) {
                                            this.onRspRtOn(myCall);
                                        }
                                    } else {
                                        this.showIdle();
                                        this.pttUiState = 0;
                                    }
                                }
                            }
                        }
                    }

                    // Point the radio handler's callbacks back at this screen.
                    this.paused = false;
                    this.suppressAutoAttach = false;
                    if (this.dmrPtt != null) {
                        this.dmrPtt.setHandler(this.handler);
                    } else if (this.analogPtt != null) {
                        this.analogPtt.setHandler(this.handler);
                    }
                }
            }
        } else {
            // First resume: start SCO through the handler.
            this.handler.obtainMessage(33882116).sendToTarget();
        }

    }

    /**
     * Unregisters from the host before dropping the reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (this.attachHost != null) {
            this.attachHost.setTargetFragment(null);
        }

        this.attachHost = null;
    }

    /**
     * Marks the screen destroyed first so that queued messages are dropped, then unregisters from
     * the engine and the listeners and releases the bitmap and the tone generator. handler becomes
     * null, so getHandler returns null for this instance afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
        if (engine != null) {
            for (int event : this.bmsEventIds) {
                engine.unregisterHandler(event, this.handler);
            }
        }

        FunctionDelegate.getInstance().removePttListener(this);
        BroadCastR_BlueTooth.getInstance().removeListener(this);
        FunctionDelegate.getInstance().removeKnobListener(this);
        this.handler = null;
        if (this.userBitmap != null) {
            this.userBitmap.recycle();
            this.userBitmap = null;
        }

        if (this.toneGenerator != null) {
            this.toneGenerator.release();
            this.toneGenerator = null;
        }

        this.pendingQueue.clear();
    }

    /**
     * Acts only when no state machine is attached or when it reports this screen's handler, so
     * keys are ignored while another screen owns the channel. Key 1 is press and release; key 6
     * opens the PTT screen on release when the host's share count is 1. suppressAutoAttach blocks
     * both.
     */
    @Override
    public final void onPttKey(int keyCode, boolean isPressed) {
        if (this.pttFsm == null || this.pttFsm.getHandler() == this.handler) {
            if (keyCode == 1) {
                if (!this.suppressAutoAttach) {
                    if (isPressed) {
                        this.onPttDown();
                    } else {
                        this.onPttUp();
                    }
                }
            } else if (keyCode == 6 && !this.suppressAutoAttach && this.attachHost.getShareCount() == 1 && !isPressed) {
                this.openPttActivity(1);
            }

        }
    }

    /**
     * ToneGenerator's stream is fixed when it is built, so it is rebuilt on the voice-call stream
     * when SCO is available and on the music stream otherwise. The host's share-all state follows
     * the same flag.
     */
    @Override
    public final void onScoConnectionChanged(boolean isAvailable) {
        if (isAvailable) {
            this.attachHost.setShareAll(true);
            if (this.toneGenerator != null) {
                this.toneGenerator.release();
                this.toneGenerator = null;
            }

            this.toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
        } else {
            this.attachHost.setShareAll(false);
            if (this.toneGenerator != null) {
                this.toneGenerator.release();
                this.toneGenerator = null;
            }

            this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }

    }

    /**
     * Maps SCO states to handler messages, removing any pending copy first so only the latest one
     * runs. Connected posts a close at once; disconnected posts an open after 500 ms; states 2 and
     * 3 post a start or a reconnect after one second.
     */
    @Override
    public final void onScoState(int scoState) {
        if (this.handler != null) {
            if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                this.handler.removeMessages(33882120);
                this.handler.sendEmptyMessage(33882120);
            } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                this.handler.removeMessages(33882119);
                this.handler.sendEmptyMessageDelayed(33882119, 500L);
            } else if (scoState == 2) {
                this.handler.removeMessages(33882116);
                this.handler.sendEmptyMessageDelayed(33882116, 1000L);
            } else if (scoState == 3) {
                this.handler.removeMessages(33882121);
                this.handler.sendEmptyMessageDelayed(33882121, 1000L);
            }
        }

    }

    /**
     * Inflates the layout for the device type and binds the views. It builds the adapter with this
     * handler, registers for short-data events, PTT keys, SCO and the knob, and loads the cached
     * groups. The loading icon started here is hidden when a list reply arrives or cached data is
     * shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        if (DeviceUtils.isT1()) {
            view = inflater.inflate(R.layout.fragment_tg_list_itrunk_t1, null);
        } else if (DeviceUtils.isP3()) {
            view = inflater.inflate(R.layout.fragment_tg_list_itrunk_p3, null);
        } else if (DeviceUtils.isT2()) {
            view = inflater.inflate(R.layout.fragment_tg_list_itrunk_t2, null);
        } else {
            view = inflater.inflate(R.layout.fragment_tg_list_itrunk, null);
        }

        view.setOnTouchListener(new TgHideKeyboardTouchListener(this));
        this.attachInfoScroll = (ScrollView) view.findViewById(R.id.attach_info_scroll);
        this.attachGroupContainer = (RelativeLayout) view.findViewById(R.id.attach_group_container);
        this.tgListView = (RefreshListView) view.findViewById(R.id.tg_list);
        this.groupHintContainer = (RelativeLayout) view.findViewById(R.id.group_hint_container);

        this.attachCntContainer = (LinearLayout) view.findViewById(R.id.group_attach_cnt_container);
        this.groupHintText = (TextView) view.findViewById(R.id.group_hint);

        this.modeContainer = (RelativeLayout) view.findViewById(R.id.mode_container);
        this.dmrTalkingBg = (TextView) view.findViewById(R.id.dmr_talking_bg);
        this.itrunkTalkingBg = (TextView) view.findViewById(R.id.itrunk_talking_bg);
        this.attachTgText = (TextView) view.findViewById(R.id.attach_tg_text);
        this.itrunkStateText = (TextView) view.findViewById(R.id.itrunk_state);
        this.gatewayStateText = (TextView) view.findViewById(R.id.gateway_state);
        this.dmrStateText = (TextView) view.findViewById(R.id.dmr_state);
        this.attachMemberCnt = (TextView) view.findViewById(R.id.attach_member_cnt);
        this.groupMemberCnt = (TextView) view.findViewById(R.id.group_member_cnt);
        this.attachGroupName = (TextView) view.findViewById(R.id.attach_group_name);
        this.attachListText = (TextView) view.findViewById(R.id.attach_list);
        this.attachingHint = (TextView) view.findViewById(R.id.attaching_hint);

        this.imNumText = (TextView) view.findViewById(R.id.im_num);
        this.locNumText = (TextView) view.findViewById(R.id.loc_num);
        this.attachGroupType = (ImageView) view.findViewById(R.id.attach_group_type);
        this.loadingIcon = (ImageView) view.findViewById(R.id.pb_tglist);
        this.newImIcon = (ImageView) view.findViewById(R.id.new_im);
        this.newLocIcon = (ImageView) view.findViewById(R.id.new_loc);
        this.attachTgContainer = (RelativeLayout) view.findViewById(R.id.attach_tg_container);
        this.containerTgList = (RelativeLayout) view.findViewById(R.id.container_tg_list);
        this.groupInfoContainer = (LinearLayout) view.findViewById(R.id.group_info_container);
        this.groupMsgContainer = (LinearLayout) view.findViewById(R.id.group_msg_container);

        this.tgListAdapter = new TalkGroupAdapter(this.getActivity(), this.getActivity().getLayoutInflater(), this.handler);

        this.registerBmsListeners();
        FunctionDelegate.getInstance().addPttListener(this);
        BroadCastR_BlueTooth.getInstance().addListener(this);
        FunctionDelegate.getInstance().addKnobListener(this);
        // Devices without DMR that aren't P3 get no mode labels. The others start with both paths
        // dimmed until an attach brightens them.
        if (!DeviceUtils.hasDmr() && !DeviceUtils.isP3()) {
            if (this.modeContainer != null) {
                this.modeContainer.setVisibility(View.GONE);
            }
        } else {
            this.setItrunkStateEnabled(false);
            this.setDmrStateEnabled(false);
        }

        this.attachTgText.setVisibility(View.VISIBLE);
        this.groupHintContainer.setVisibility(View.INVISIBLE);
        this.attachCntContainer.setVisibility(View.INVISIBLE);
        this.attachListText.setVisibility(View.INVISIBLE);
        // Tones use the music stream until an SCO change rebuilds the generator.
        this.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        this.userBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.itrunk_user);
        this.audioManager = (AudioManager) this.getActivity().getSystemService(Context.AUDIO_SERVICE);

        AnimationDrawable loadingAnim = (AnimationDrawable) this.loadingIcon.getDrawable();
        if (loadingAnim != null) {
            loadingAnim.start();
        }

        this.loadCachedTgs();
        this.tgListView.setAdapter(this.tgListAdapter);
        this.tgListView.setOnItemClickListener(this);
        this.tgListView.setOnRefreshListener(this);
        this.tgListView.setOnTouchListener(new TgDragTouchListener(this));
        this.tgListView.setOnItemLongClickListener(new TgItemLongClickListener(this));

        this.attachTgContainer.setOnClickListener(new TgRetryClickListener(this));
        this.newImIcon.setOnClickListener(new TgSecondCategoryClickListener(this));
        this.groupInfoContainer.setOnClickListener(new TgLabelClickListener(this));
        this.groupMsgContainer.setOnClickListener(new TgCategoryClickListener(this));
        this.groupHintContainer.setOnClickListener(new TgNoopClickListener(this));
        this.attachTgContainer.setOnTouchListener(new TgPressTouchListener(this));

        if (this.attachTgText != null) {
            this.attachTgText.setOnTouchListener(new TgTouchListener(this));
        }

        this.attachInfoScroll.setOnTouchListener(new TgSwipeTouchListener(this));
        // Published last so that getHandler only exposes a screen whose views are bound.
        instance = this;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Handler of the most recently created instance; null before any view exists or after
     * onDestroy has cleared it.
     */
    public static Handler getHandler() {
        return instance != null ? instance.handler : null;
    }

    /**
     * Shows up to 20 cached groups at once. When the cache is empty, it requests them with bit 2
     * so that reply 268435988 fills the list. Returns whether cached data was shown.
     */
    private boolean loadCachedTgs() {
        boolean hasCachedData = false;
        ArrayList tgCachedList = MyApplication.getDataManager().getTgList(1, 20);
        if (tgCachedList.size() == 0) {
            MyApplication.getDataManager().requestTgList(1, 20, this.handler, (byte) 3);
            this.tryAcquireFlag(2);
        } else {
            ArrayList grpList = new ArrayList<>();

            for (int i = 0; i < tgCachedList.size(); ++i) {
                grpList.add(new GroupItem((ChannelState) tgCachedList.get(i)));
            }

            this.tgListAdapter.loadGroups(grpList);
            this.loadingIcon.setVisibility(View.GONE);
            this.refreshCachedMembers();
            hasCachedData = true;
        }

        return hasCachedData;
    }

    /**
     * Attaches the saved active group, else the SettingsStore default, else none. It then requests
     * every member id of the cached groups that isn't cached yet, each id once, in a single batch;
     * if nothing is missing it requests contacts instead. Example: masks [3,4] and [4,5] with only
     * user 4 cached request [3,5].
     */
    private void refreshCachedMembers() {
        int tgId = PrefUtils.getInt("active_tgid", 0);
        if (tgId != 0) {
            this.attachTg(MyApplication.getDataManager().getTg(tgId));
        } else if (SettingsStore.getAttachingTg() != 0) {
            this.attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
        } else {
            this.attachTg(null);
        }

        ArrayList tgCachedList = MyApplication.getDataManager().getTgList(1, 20);
        ArrayList idListNeedRequest = new ArrayList<>();
        for (ChannelState tg : (ArrayList<ChannelState>) tgCachedList) {
            if (tg.getMaskIndexes() != null) {
                for (int attachedUserId : tg.getMaskIndexes()) {
                    if (MyApplication.getDataManager().getUser(attachedUserId) == null && !idListNeedRequest.contains(attachedUserId)) {
                        idListNeedRequest.add(Integer.valueOf(attachedUserId));
                    }
                }
            }
        }

        if (idListNeedRequest.size() > 0) {
            int[] ids = new int[idListNeedRequest.size()];

            for (int i = 0; i < idListNeedRequest.size(); ++i) {
                ids[i] = (Integer) idListNeedRequest.get(i);
            }

            MyApplication.getDataManager().requestUsers(ids, this.handler);
        } else {
            MyApplication.getDataManager().requestContacts(this.handler, (byte) 1);
        }
    }

    /**
     * Full refresh requested by the list view. Bit 8 prevents a second request while one is
     * outstanding, and reply 268435988 clears it.
     */
    @Override
    public final void onPrepared() {
        if (this.tryAcquireFlag(8)) {
            MyApplication.getDataManager().requestTgList(1, -1, this.handler, (byte) 3);
        }

    }

    /**
     * Load-more from the list view: request the next 20 groups starting after the rows shown, one
     * row further when selfInList is set. Bit 2048 routes the reply to the merge branch. Example:
     * with 40 rows the fetch starts at 41, or at 42 with selfInList.
     */
    @Override
    public final void onCompleted() {
        if (this.tgListAdapter.selfInList) {
            MyApplication.getDataManager().requestTgList(this.tgListAdapter.getCount() + 2, 20, this.handler, (byte) 1);
        } else {
            MyApplication.getDataManager().requestTgList(this.tgListAdapter.getCount() + 1, 20, this.handler, (byte) 1);
        }

        this.loadingMore = true;
        this.tryAcquireFlag(2048);
    }

    /**
     * Attaches the tapped group unless a PTT is held, the service is down, clicks are blocked or
     * an attach is running. On T2 the list also collapses and the host is told whether it is
     * shown.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!this.pttPressed && this.serviceReady && !this.ignoreClicks && !this.attaching) {
            try {
                GroupItem item = (GroupItem) parent.getAdapter().getItem(position);
                if (item != null && item.group != null) {
                    this.attachTg(item.group);
                    if (DeviceUtils.isT2() && this.attachHost != null) {
                        this.attachHost.setEnabled(this.toggleTgList());
                    }
                }
            } catch (Exception ex) {
                Logger.logException(100, TAG, ex);
            }

        }
    }

    /**
     * Opens the PTT screen for the attached group, except on T1, while talking or while attaching,
     * and passes the group kind, attach status and request code. The local call display is
     * cleared, and suppressAutoAttach stops this list from attaching another group meanwhile.
     */
    private void openPttActivity(int requestCode) {
        if (!DeviceUtils.isT1() && !this.pttPressed && !this.attaching && this.attachingTg != null) {
            try {
                Intent intent = new Intent(this.getActivity(), itrunkPttActivity.class);
                if (this.attachingTg.isConsole()) {
                    intent.putExtra("INTENT_PARAM_CONSOLE", true);
                } else if (this.attachingTg.isDcg()) {
                    intent.putExtra("INTENT_PARAM_DCG", true);
                }

                intent.putExtra("INTENT_PARAM_TG_ID", this.attachingTg.id);
                intent.putExtra("INTENT_PARAM_ATTACHED", true);
                intent.putExtra("INTENT_PARAM_ATTACH_STATE", this.attachResult);
                intent.putExtra("INTENT_PARAM_FRAG_ID", requestCode);
                this.startActivity(intent);
                this.getActivity().overridePendingTransition(0, 0);
                this.attachingHint.setVisibility(View.VISIBLE);
                this.attachingHint.setText(this.getString(R.string.ui_notice_contacts_is_entering));
                this.attachListText.setVisibility(View.GONE);
                this.pttUiState = 0;
                this.pttInfoMap.clear();
            } catch (Exception ex) {
                Logger.logException(100, TAG, ex);
            }

            this.suppressAutoAttach = true;
        }

    }

    /**
     * Unread badge for the attached group, capped at the text 99: 150 unread shows 99 and 0 hides
     * the badge.
     */
    private void updateUnreadCount() {
        if (this.attachingTg != null && MyApplication.getDataManager().getUnreadCount(this.attachingTg.id) > 0) {
            this.newImIcon.setVisibility(View.VISIBLE);
            this.imNumText.setVisibility(View.VISIBLE);
            if (MyApplication.getDataManager().getUnreadCount(this.attachingTg.id) > 99) {
                this.imNumText.setText("99");
            } else {
                this.imNumText.setText(String.valueOf(MyApplication.getDataManager().getUnreadCount(this.attachingTg.id)));
            }
        } else {
            this.newImIcon.setVisibility(View.GONE);
            this.imNumText.setVisibility(View.GONE);
        }

    }

    /**
     * Attaches a group in two phases. Null clears the selection and detaches. Otherwise the panel
     * shows the attaching text, the adapter rows are swapped, and the id and modes are saved to
     * preferences for onResume. If another group is attached and the new one uses the trunked
     * path, the old one is detached first with nextTg set, and the detach-finished message calls
     * this method again. Otherwise the handlers for the chosen paths are fetched, the labels
     * filled and the paths opened, and bit 4096 marks the attach response.
     */
    public final void attachTg(ChannelState tgInfo) {
        if (tgInfo == null) {
            this.attachTgContainer.setVisibility(View.GONE);
            Logger.log(40, TAG, "No Attaching TG");
            PrefUtils.putInt("active_tgid", 0);
            if (this.tgListAdapter != null) {
                this.tgListAdapter.currentId = 0;
            }

            this.detachTg(false);
            this.refreshTgList();
        } else {
            this.attachTgContainer.setVisibility(View.VISIBLE);
            this.attachCntContainer.setVisibility(View.INVISIBLE);
            this.attachListText.setVisibility(View.INVISIBLE);
            this.attachingHint.setText(this.getString(R.string.text_attaching));
            this.attachingHint.setVisibility(View.VISIBLE);
            // The adapter swaps the new group with the previously attached one, or with nothing
            // when none is attached.
            if (this.attachingTg != null && this.attachingTg != tgInfo) {
                if (this.tgListAdapter != null) {
                    this.tgListAdapter.replaceItem(new GroupItem(tgInfo), new GroupItem(this.attachingTg));
                }
            } else if (this.tgListAdapter != null) {
                this.tgListAdapter.replaceItem(new GroupItem(tgInfo), null);
            }

            PrefUtils.putInt("active_tgid", tgInfo.id);
            this.sendMode = tgInfo.getSendMode();
            this.recMode = tgInfo.getRecMode();
            PrefUtils.putInt("sendMode", this.sendMode);
            PrefUtils.putInt("recMode", this.recMode);
            this.attaching = true;
            // mode 1 on both directions means DMR only, without iTrunk
            boolean dmrOnly = this.sendMode == 1 && this.recMode == 1;
            // detach the current group first; the new one is attached when the detach finishes
            if (!dmrOnly && this.attachingTg != null && this.attachingTg != tgInfo) {
                this.nextTg = tgInfo;
                this.detachTg(false);
            } else {
                // Both modes 0 means trunked only, so the radio PTT is closed rather than opened.
                boolean itrunkOnly = this.sendMode == 0 && this.recMode == 0;
                if (!dmrOnly) {
                    this.pttFsm = MyApplication.getPttFsm(tgInfo.id, this.handler);
                }

                // Radio handler by device: on DMR devices the channel is labelled DMR or Analog
                // from the radio status mode, and on P3 devices it is always labelled Analog.
                if (this.isTalkCapable()) {
                    if (DeviceUtils.hasDmr()) {
                        this.dmrPtt = MyApplication.getDeviceHandler(tgInfo.id, this.handler);
                        if (this.dmrStateText != null) {
                            if (tgInfo.getRadioStatus().getMode() == ChannelConfig.FLAG_A_OFF) {
                                this.dmrStateText.setText("DMR");
                            } else {
                                this.dmrStateText.setText("Analog");
                            }
                        }
                    } else if (DeviceUtils.isP3()) {
                        this.analogPtt = MyApplication.getRtpHandler(tgInfo.id, this.handler);
                        if (this.dmrStateText != null) {
                            this.dmrStateText.setText("Analog");
                        }
                    }
                }

                if (this.attachHost != null && this.attachHost.isSelectable()) {
                    this.attachHost.startShare();
                }

                // A trunked group without a state machine: message 33882115 moves on to the next
                // group that has one, and attachingTg stays as it was.
                if (!dmrOnly && this.pttFsm == null) {
                    this.handler.sendEmptyMessage(33882115);
                } else {
                    // Name and icon by group kind: a console shows its owner, a DCG shows the peer
                    // with an avatar, and an ordinary group shows its name, with the label text
                    // chosen by isEncrypted.
                    this.attachingTg = tgInfo;
                    if (this.attachingTg.isConsole()) {
                        this.isConsole = true;
                        this.isDcg = false;
                        this.attachGroupType.setImageResource(R.drawable.itrunk_console);
                        ConfigData owner = MyApplication.getDataManager().getUser(this.attachingTg.getActiveIndex());
                        if (owner != null) {
                            this.attachGroupName.setText(owner.summary);
                        } else {
                            this.attachGroupName.setText(this.getString(R.string.text_unknown_user));
                        }
                    } else if (this.attachingTg.isDcg()) {
                        this.isConsole = false;
                        this.isDcg = true;
                        ConfigData peer = MyApplication.getDataManager().getUser(this.attachingTg.getActiveIndex());
                        if (peer != null) {
                            this.attachGroupName.setText(peer.summary);
                            BitmapWorkerTask.loadInto(SettingsStore.getUserId(), this.userBitmap, this.attachGroupType, peer.getPicFile());
                        } else {
                            this.attachGroupName.setText(this.getString(R.string.text_unknown_user));
                            BitmapWorkerTask.loadInto(SettingsStore.getUserId(), this.userBitmap, this.attachGroupType, null);
                        }
                    } else {
                        this.isConsole = false;
                        this.isDcg = false;
                        this.attachGroupName.setText(tgInfo.getName());
                        this.attachGroupType.setImageResource(R.drawable.itrunk_group);
                        if (tgInfo.isEncrypted()) {
                            if (this.attachTgText != null) {
                                this.attachTgText.setText(this.getString(R.string.text_current_work_group));
                            }
                        } else if (this.attachTgText != null) {
                            this.attachTgText.setText(this.getString(R.string.text_current_temp_group));
                        }
                    }

                    this.attachGroupType.setImageResource(R.drawable.itrunk_group);
                    // Open the chosen paths: DMR only keys just the radio, trunked only attaches
                    // and closes the radio PTT, and mixed does both.
                    if (dmrOnly) {
                        if (DeviceUtils.hasDmr() && this.isTalkCapable()) {
                            this.dmrPtt.openPtt();
                        } else if (DeviceUtils.isP3() && this.isTalkCapable()) {
                            this.analogPtt.openTalkies();
                        }
                    } else if (itrunkOnly) {
                        this.pttFsm.attach();
                        if (DeviceUtils.hasDmr() && this.isTalkCapable()) {
                            this.dmrPtt.closePtt();
                        }
                    } else {
                        this.pttFsm.attach();
                        if (this.isTalkCapable()) {
                            if (DeviceUtils.hasDmr()) {
                                this.dmrPtt.openPtt();
                            } else if (DeviceUtils.isP3()) {
                                this.analogPtt.openTalkies();
                            }
                        }
                    }

                    // Routes the coming attach response to its first-attach branch.
                    this.tryAcquireFlag(4096);

                    // Any exception from the engine refresh is logged and the attach goes on.
                    try {
                        BMSShortDataEngine.getInstance().refreshForeground();
                    } catch (Exception ex) {
                        Logger.logException(100, TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Restores lastAttachingTg on resume. With no active group it attaches directly. Otherwise it
     * detaches the active group's channel with nextTg set, so the detach-finished message attaches
     * the remembered group. If the active group has no state machine, nothing happens and the
     * remembered group is kept.
     */
    public final void reattachLastTg() {
        int activeTgId = PrefUtils.getInt("active_tgid", 0);
        if (this.lastAttachingTg != null) {
            if (activeTgId == 0) {
                this.attachingTg = this.lastAttachingTg;
                this.lastAttachingTg = null;
                this.attachTg(this.attachingTg);
            } else {
                this.pttFsm = MyApplication.getPttFsm(activeTgId, this.handler);
                if (this.pttFsm != null) {
                    this.nextTg = this.lastAttachingTg;
                    this.lastAttachingTg = null;
                    this.attachingTg = MyApplication.getDataManager().getTg(activeTgId);
                    this.pttFsm.detach(false);
                }
            }
        }

    }

    /**
     * Rebuilds the member view from the data manager's attached ids.
     */
    private void refreshAttachInfo() {
        if (this.attachingTg != null) {
            this.updateAttachMembers(MyApplication.getDataManager().getAttachedIds(this.attachingTg.id));
        }

    }

    /**
     * Brightens or dims the trunked label and shows or hides the member list and counts along with
     * it.
     */
    private void setItrunkStateEnabled(boolean enable) {
        if (enable) {
            if (this.itrunkStateText != null) {
                this.itrunkStateText.setAlpha(1.0F);
            }

            this.attachListText.setVisibility(View.VISIBLE);
            this.attachCntContainer.setVisibility(View.VISIBLE);
        } else {
            if (this.itrunkStateText != null) {
                this.itrunkStateText.setAlpha(0.3F);
            }

            this.attachListText.setVisibility(View.INVISIBLE);
            this.attachCntContainer.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Receive mode 5 shows only the gateway label. Otherwise the DMR label is shown, brightened or
     * dimmed by enable, alongside the trunked label.
     */
    private void setDmrStateEnabled(boolean enable) {
        if (this.isRecMode5()) {
            if (this.gatewayStateText != null) {
                this.gatewayStateText.setVisibility(View.VISIBLE);
            }

            if (this.dmrStateText != null) {
                this.dmrStateText.setVisibility(View.GONE);
            }

            if (this.itrunkStateText != null) {
                this.itrunkStateText.setVisibility(View.GONE);
            }
        } else {
            if (this.dmrStateText != null) {
                if (enable) {
                    this.dmrStateText.setAlpha(1.0F);
                } else {
                    this.dmrStateText.setAlpha(0.3F);
                }

                this.dmrStateText.setVisibility(View.VISIBLE);
            }

            if (this.gatewayStateText != null) {
                this.gatewayStateText.setVisibility(View.GONE);
            }

            if (this.itrunkStateText != null) {
                this.itrunkStateText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Rebuilds attachedMembers and the name line from the ids; null leaves everything unchanged.
     * Names are prepended, so they appear in reverse order: ids [A, B, own] give text_me, then B,
     * then A. Unknown users show a placeholder and are requested unless the id is 0. Counts of
     * attached and total members appear only for ordinary groups with a member mask while the
     * trunked path is on.
     */
    private void updateAttachMembers(int[] attachList) {
        if (attachList != null) {
            this.attachNames = "";
            this.attachedMembers.clear();
            // For console and DCG groups, note whether the owner or peer (the active index) is
            // attached; for a DCG the peer must also be cached.
            if (this.attachingTg != null && this.isConsole) {
                this.consoleMember = false;
                for (int memberId : attachList) {
                    if (memberId == this.attachingTg.getActiveIndex()) {
                        this.consoleMember = true;
                    }
                }
            } else if (this.attachingTg != null && this.isDcg) {
                this.dcgMember = false;
                ConfigData peer = MyApplication.getDataManager().getUser(this.attachingTg.getActiveIndex());
                for (int memberId : attachList) {
                    if (memberId == this.attachingTg.getActiveIndex() && peer != null) {
                        this.dcgMember = true;
                    }
                }
            }

            for (int memberId : attachList) {
                this.attachedMembers.add(memberId);
                ConfigData config = MyApplication.getDataManager().getUser(memberId);
                if (memberId != SettingsStore.getUserId()) {
                    if (config != null) {
                        if (memberId == SettingsStore.getUserId()) {
                            this.attachNames = this.getString(R.string.text_me) + " " + this.attachNames;
                        } else {
                            this.attachNames = config.summary + " " + this.attachNames;
                        }
                    } else {
                        if (memberId != 0) {
                            MyApplication.getDataManager().requestUser(memberId, this.handler, (byte) 3);
                        }

                        this.attachNames = this.getString(R.string.text_unknown_user) + " " + this.attachNames;
                    }
                } else {
                    this.attachNames = this.getString(R.string.text_me) + " " + this.attachNames;
                }
            }

            this.attachListText.setText(this.attachNames);
            if (!this.isDcg && !this.isConsole) {
                if (this.attachingTg != null && this.attachingTg.getMaskIndexes() != null) {
                    if (this.isItrunkEnabled()) {
                        this.attachCntContainer.setVisibility(View.VISIBLE);
                        this.attachMemberCnt.setText(String.valueOf(this.attachedMembers.size()));
                        this.groupMemberCnt.setText(String.valueOf(this.attachingTg.getMaskIndexes().length));
                    }
                } else {
                    this.attachCntContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                this.attachCntContainer.setVisibility(View.INVISIBLE);
            }

            this.attachInfoScroll.fullScroll(33);
        }
    }

    /**
     * Reloads the attached ids and returns whether they differ from attachedMembers in size or
     * content; for example [3,4] against {3,5} counts as a change. An empty or missing list only
     * logs, keeps the old members and returns false.
     */
    private boolean refreshAttachMembers() {
        boolean changed = false;
        int[] members = null;
        if (this.attachingTg != null) {
            members = MyApplication.getDataManager().getAttachedIds(this.attachingTg.id);
        }

        if (members != null && members.length != 0) {
            if (members.length != this.attachedMembers.size()) {
                changed = true;
            } else {
                for (int member : members) {
                    if (!this.attachedMembers.contains(member)) {
                        changed = true;
                        break;
                    }
                }
            }

            this.updateAttachMembers(members);
        } else {
            try {
                if (this.attachingTg != null) {
                    Log.w(TAG, "no attach id when update attach list for tg " + this.attachingTg.id);
                } else {
                    Log.w(TAG, "no attach id when update attach list for tg attachingTgInfo is null");
                }
            } catch (Exception ex) {
                Logger.logException(100, TAG, ex);
            }
        }

        return changed;
    }

    /**
     * Detach step used by attachTg and by account removal. showExiting switches the panel to the
     * exiting text and clears the adapter's current id. The state machine is looked up by id if
     * needed and pointed back at this screen's handler before the detach is sent. With no state
     * machine nothing can be detached, so the saved active group, or else the default group, is
     * attached instead.
     */
    private void detachTg(boolean showExiting) {
        if (DeviceUtils.hasDmr()) {
            this.setItrunkStateEnabled(false);
        }

        if (showExiting) {
            this.attachTgText.setVisibility(View.VISIBLE);
            this.groupHintContainer.setVisibility(View.INVISIBLE);
            this.attachCntContainer.setVisibility(View.INVISIBLE);
            this.attachListText.setVisibility(View.INVISIBLE);
            if (this.attachingTg != null) {
                this.attachGroupName.setText(this.attachingTg.getName());
            }

            this.attachingHint.setText(this.getString(R.string.text_exiting));
            this.attachingHint.setVisibility(View.VISIBLE);
            if (this.tgListAdapter != null) {
                this.tgListAdapter.currentId = 0;
            }
        }

        if (this.pttFsm == null && this.attachingTg != null) {
            this.pttFsm = MyApplication.findPttFsm(this.attachingTg.id);
        }

        if (this.pttFsm != null) {
            this.pttFsm.setHandler(this.handler);
            this.pttFsm.detach(false);
        } else {
            Logger.log(80, TAG, "pttFSM is null when doDetachTG " + showExiting);
            int activeTgId = PrefUtils.getInt("active_tgid", 0);
            ChannelState tg;
            if (activeTgId != 0) {
                tg = MyApplication.getDataManager().getTg(activeTgId);
            } else {
                tg = MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg());
            }

            if (tg != null) {
                this.attachTg(tg);
            }
        }

    }

    /**
     * Joins a call that a caller pulled us into. Both the caller and the group must be cached. If
     * either is missing it is requested, the request is stored in homeServiceRequest and bit 16384
     * is set so that a reply retries. With both present, the trunked channel is detached, the PTT
     * screen opened with the caller's details, auto-attach suppressed, and the user alerted by
     * toast, vibration and tone.
     */
    private void processServiceRequest(ServiceRequestMsg sr) {
        if (sr != null) {
            ConfigData peer = MyApplication.getDataManager().getUser(sr.caller);
            ChannelState chan = MyApplication.getDataManager().getTg(sr.tg);
            if (peer != null) {
                if (chan != null) {
                    if (this.pttFsm != null) {
                        this.pttFsm.detach(false);
                    }

                    Intent intent = new Intent(this.getActivity(), itrunkPttActivity.class);
                    intent.putExtra("INTENT_PARAM_TG_ID", sr.tg);
                    Bundle bundle = new Bundle();
                    bundle.putInt("INTENT_PARAM_SQ_CALLER", sr.caller);
                    bundle.putByte("INTENT_PARAM_SQ_CALLER_RANK", sr.callerRank);
                    intent.putExtra("INTENT_PARAM_SERVICE_REQUEST_BUNDLE", bundle);
                    // When the group id equals the caller id, the caller is also passed as the DCG
                    // peer.
                    if (sr.tg == sr.caller) {
                        intent.putExtra("INTENT_PARAM_DCG_PEER", sr.caller);
                    }

                    if (chan.isConsole()) {
                        intent.putExtra("INTENT_PARAM_CONSOLE", true);
                    } else if (chan.isDcg()) {
                        intent.putExtra("INTENT_PARAM_DCG", true);
                    }

                    intent.putExtra("INTENT_PARAM_FROM_MAIN_ACTIVITY", true);
                    this.startActivity(intent);
                    this.getActivity().overridePendingTransition(0, 0);
                    Logger.debug(TAG, "process service request for tg " + sr.tg);
                    this.homeServiceRequest = null;
                    this.suppressAutoAttach = true;
                    String data;
                    if (chan.isConsole()) {
                        data = this.getString(R.string.text_console) + " " + peer.summary + " " + this.getString(R.string.call_state_dragged_to_dcg);
                    } else if (chan.isDcg()) {
                        data = peer.summary + " " + this.getString(R.string.call_state_dragged_to_dcg);
                    } else {
                        data = peer.summary + " " + this.getString(R.string.call_state_dragged_to_tg) + chan.getName();
                    }

                    Toast.makeText(MyApplication.getInstance(), data, Toast.LENGTH_LONG).show();
                    this.vibrate(0);
                    if (this.toneGenerator != null) {
                        this.toneGenerator.startTone(32, -1);
                    }
                } else {
                    MyApplication.getDataManager().requestTg(sr.tg, this.handler, (byte) 3);
                    this.tryAcquireFlag(16384);
                    this.homeServiceRequest = sr;
                }
            } else {
                if (sr.caller != 0) {
                    MyApplication.getDataManager().requestUser(sr.caller, this.handler, (byte) 3);
                }

                this.tryAcquireFlag(16384);
                this.homeServiceRequest = sr;
            }
        }

    }

    /**
     * Rebuilds the list from the cache, only while the main activity is on top, keeping the scroll
     * position. At least 20 rows are loaded, more if more are shown: 35 shown reloads 35, 5 shown
     * reloads 20. With a group attached its members are refreshed; with none, and auto-attach
     * allowed, the first group is attached. An empty cache hides the panel.
     */
    public final void refreshTgList() {
        if (this.tgListAdapter == null) {
            Logger.log(60, TAG, "tgListAdapter is null");
        } else if (MyApplication.getTopActivityName().equals("itrunkMainActivity")) {
            int pos = this.tgListView.getCurPosition();
            int num = this.tgListAdapter.getCount() > 20 ? this.tgListAdapter.getCount() : 20;
            ArrayList tgList = MyApplication.getDataManager().getTgList(1, num);
            if (tgList.size() > 0) {
                ArrayList grpList = new ArrayList<>();

                for (int i = 0; i < tgList.size(); ++i) {
                    grpList.add(new GroupItem((ChannelState) tgList.get(i)));
                }

                this.tgListAdapter.loadGroups(grpList);
                this.tgListView.setSelection(pos);
                this.attachTgContainer.setVisibility(View.VISIBLE);
                if (this.attachingTg != null) {
                    this.updateAttachMembers(MyApplication.getDataManager().getAttachedIds(this.attachingTg.id));
                } else if (!this.suppressAutoAttach) {
                    this.attachTg(this.tgListAdapter.getNextGroup(null));
                }
            } else {
                this.tgListAdapter.clear();
                Logger.debug(TAG, "no tg in cache at all!!!");
                this.attachTgContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Static access to the private loadTgList for code that holds a fragment reference.
     */
    static void loadTgList(itrunkTgListFragment fragment, int length) {
        fragment.loadTgList(length);
    }

    /**
     * Reloads the first length cached groups, keeping the scroll position. With none cached, the
     * adapter gets null.
     */
    private void loadTgList(int length) {
        if (this.tgListAdapter == null) {
            Logger.log(60, TAG, "tgListAdapter is null");
        } else {
            int pos = this.tgListView.getCurPosition();
            ArrayList tgList = MyApplication.getDataManager().getTgList(1, length);
            if (tgList.size() > 0) {
                ArrayList grpList = new ArrayList<>();

                for (int i = 0; i < tgList.size(); ++i) {
                    grpList.add(new GroupItem((ChannelState) tgList.get(i)));
                }

                this.tgListAdapter.loadGroups(grpList);
                this.tgListView.setSelection(pos);
            } else {
                this.tgListAdapter.loadGroups(null);
                Logger.debug(TAG, "no tg in cache at all!!!");
            }

        }
    }

    /**
     * Registers this handler for each id in bmsEventIds. When getInstance returns null, the engine
     * is started with this handler instead, and message 34668799 runs this registration again.
     */
    private void registerBmsListeners() {
        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
        if (engine != null) {
            for (int event : this.bmsEventIds) {
                engine.registerHandler(event, this.handler);
            }
        } else {
            BMSShortDataEngine.startEngine(this.handler);
        }

    }

    /**
     * Shows a red hint with the reason and sets serviceReady to false, which blocks PTT presses
     * and list clicks. With DMR the trunked label is dimmed; otherwise the host becomes
     * selectable. Without a host only the flag changes.
     */
    private void showUnavailable(String reason) {
        if (this.attachHost != null) {
            this.attachTgText.setVisibility(View.INVISIBLE);
            this.groupHintContainer.setVisibility(View.VISIBLE);
            this.groupHintContainer.setBackgroundResource(R.color.bg_red);
            this.groupHintText.setText(reason);
            if (DeviceUtils.hasDmr()) {
                this.setItrunkStateEnabled(false);
            } else {
                this.attachHost.setSelectable(true);
            }
        }

        this.serviceReady = false;
    }

    /**
     * Undoes showUnavailable: the hint is hidden and serviceReady set, with the host made
     * unselectable on devices with no radio paths, or the trunked label brightened otherwise.
     */
    private void restoreAvailable() {
        if (this.attachHost != null) {
            this.attachTgText.setVisibility(View.VISIBLE);
            this.groupHintContainer.setVisibility(View.INVISIBLE);
            if (!DeviceUtils.hasDmr() && !DeviceUtils.isP3()) {
                this.attachHost.setSelectable(false);
            } else {
                this.setItrunkStateEnabled(true);
            }
        }

        this.serviceReady = true;
    }

    /**
     * Relay display for receive mode 5: both path backgrounds are shown, and the arrow text's
     * direction follows isSending.
     */
    private void showTalkingHint(boolean isSending) {
        this.attachTgText.setVisibility(View.INVISIBLE);
        this.groupHintContainer.setVisibility(View.VISIBLE);
        if (this.dmrTalkingBg != null) {
            this.dmrTalkingBg.setVisibility(View.VISIBLE);
            this.dmrTalkingBg.setBackgroundResource(R.color.bg_blue);
        }

        if (this.itrunkTalkingBg != null) {
            this.itrunkTalkingBg.setVisibility(View.VISIBLE);
            this.itrunkTalkingBg.setBackgroundResource(R.color.bg_green);
        }

        if (isSending) {
            if (this.dmrPtt != null) {
                if (this.attachingTg.getRadioStatus().getMode() == ChannelConfig.FLAG_A_OFF) {
                    this.groupHintText.setText("iTrunk    <---  \u6570\u5b57\u5bf9\u8bb2");
                } else {
                    this.groupHintText.setText("iTrunk    <---  \u6a21\u62df\u5bf9\u8bb2");
                }
            } else if (this.analogPtt != null) {
                this.groupHintText.setText("iTrunk    <---  \u6a21\u62df\u5bf9\u8bb2");
            }
        } else if (this.dmrPtt != null) {
            this.groupHintText.setText("iTrunk    --->  \u6570\u5b57\u5bf9\u8bb2");
        } else if (this.analogPtt != null) {
            this.groupHintText.setText("iTrunk    --->  \u6a21\u62df\u5bf9\u8bb2");
        }

    }

    /**
     * Shows who is talking, except in receive mode 5. The dmr flag picks the DMR background,
     * otherwise the trunked one. A null config shows the analog-talking text. Our own id vibrates,
     * sets request code 1 and broadcasts PTT state 1; anyone else sets request code 0.
     */
    private void showRemoteTalking(boolean dmr, ConfigData config) {
        if (!this.isRecMode5()) {
            this.attachTgText.setVisibility(View.INVISIBLE);
            this.groupHintContainer.setVisibility(View.VISIBLE);
            this.groupHintContainer.setBackgroundResource(R.color.bg_green);
            if (dmr && this.dmrTalkingBg != null) {
                this.dmrTalkingBg.setVisibility(View.VISIBLE);
                this.dmrTalkingBg.setBackgroundResource(R.color.bg_blue);
            } else if (this.itrunkTalkingBg != null) {
                this.itrunkTalkingBg.setVisibility(View.VISIBLE);
                this.itrunkTalkingBg.setBackgroundResource(R.color.bg_green);
            }

            if (config == null) {
                this.groupHintText.setText(this.getString(R.string.ptt_state_analog_talking));
            } else if (config.id == SettingsStore.getUserId()) {
                this.vibrate(0);
                this.groupHintText.setText(this.getString(R.string.ptt_state_im_talking));
                this.attachHost.setRequestCode(1);
                Intent broadcastIntent = new Intent("COM.ZOM.ITRUNK.PTT_STATE");
                broadcastIntent.putExtra("tg-name", 1);
                MyApplication.getInstance().sendBroadcast(broadcastIntent);
            } else {
                this.groupHintText.setText(config.summary + " " + this.getString(R.string.ptt_state_talking));
                this.attachHost.setRequestCode(0);
            }

            this.attachMemberCnt.setTextSize(18.0F);
        }

    }

    /**
     * Idle display: talking backgrounds hidden, request code 0 and large member-count text.
     */
    private void showIdle() {
        this.attachTgText.setVisibility(View.VISIBLE);
        this.groupHintContainer.setVisibility(View.GONE);
        if (this.dmrTalkingBg != null) {
            this.dmrTalkingBg.setVisibility(View.GONE);
        }

        if (this.itrunkTalkingBg != null) {
            this.itrunkTalkingBg.setVisibility(View.GONE);
        }

        if (this.attachHost != null) {
            this.attachHost.setRequestCode(0);
        }

        this.attachMemberCnt.setTextSize(45.0F);
    }

    /**
     * Failure or timeout display: error tone, PTT state 2 broadcast, red hint with the reason,
     * long vibration and request code 2.
     */
    private void showPttHoldTimeout(String reason) {
        if (this.toneGenerator != null) {
            this.toneGenerator.startTone(15, 1000);
        }

        Intent broadcastIntent = new Intent("COM.ZOM.ITRUNK.PTT_STATE");
        broadcastIntent.putExtra("tg-name", 2);
        MyApplication.getInstance().sendBroadcast(broadcastIntent);
        this.attachTgText.setVisibility(View.INVISIBLE);
        this.groupHintContainer.setVisibility(View.VISIBLE);
        this.groupHintContainer.setBackgroundResource(R.color.bg_red);
        if (this.itrunkTalkingBg != null) {
            this.itrunkTalkingBg.setVisibility(View.VISIBLE);
            this.itrunkTalkingBg.setBackgroundResource(R.color.bg_red);
        }

        this.groupHintText.setText(reason);
        this.vibrate(1);
        if (this.attachHost != null) {
            this.attachHost.setRequestCode(2);
        }

        this.attachMemberCnt.setTextSize(18.0F);
    }

    /**
     * Shows that someone took the floor. config names them, with the unknown-user text when it is
     * null, and the my-rights text is used when callerId is our own id.
     */
    private void showGrantRejected(ConfigData config) {
        this.attachTgText.setVisibility(View.INVISIBLE);
        this.groupHintContainer.setVisibility(View.VISIBLE);
        this.groupHintContainer.setBackgroundResource(R.color.bg_red);
        if (this.dmrTalkingBg != null) {
            this.dmrTalkingBg.setVisibility(View.GONE);
        }

        if (this.itrunkTalkingBg != null) {
            this.itrunkTalkingBg.setVisibility(View.GONE);
        }

        if (config == null) {
            if (this.callerId == SettingsStore.getUserId()) {
                this.groupHintText.setText(this.getString(R.string.text_unknown_user) + " " + this.getString(R.string.tg_state_grab_my_rights));
            } else {
                this.groupHintText.setText(this.getString(R.string.text_unknown_user) + " " + this.getString(R.string.tg_state_grab_rights));
            }
        } else if (this.callerId == SettingsStore.getUserId()) {
            this.groupHintText.setText(config.summary + " " + this.getString(R.string.tg_state_grab_my_rights));
        } else {
            this.groupHintText.setText(config.summary + " " + this.getString(R.string.tg_state_grab_rights));
        }

        this.attachMemberCnt.setTextSize(18.0F);
        this.vibrate(0);
        if (this.attachHost != null) {
            this.attachHost.setRequestCode(2);
        }

    }

    /**
     * PTT press. It locks the list, then keys the radio and/or requests the trunked floor for the
     * attached group, depending on the send mode. With no group attached, a non-empty list shows
     * an offline toast and a missing adapter restarts the main activity. Returns false only when
     * unavailable service blocks the trunked path.
     */
    public final boolean onPttDown() {
        boolean result = true;
        if (this.tgListView != null) {
            this.tgListView.setEnable(false);
        }

        if (this.attachingTg == null) {
            if (this.tgListAdapter != null && this.tgListAdapter.getCount() != 0) {
                if (this.getActivity() != null) {
                    Toast.makeText(this.getActivity(), this.getString(R.string.ui_notice_tg_offline), Toast.LENGTH_SHORT).show();
                }
            } else if (this.tgListAdapter == null) {
                if (this.getActivity() != null) {
                    this.startActivity(new Intent(MyApplication.getInstance().getApplicationContext(), itrunkMainActivity.class));
                    this.getActivity().finish();
                }

                Logger.log(80, TAG, "restart MainActivity coz of destroyed by system");
            }
        } else {
            // In these send modes the radio transmitter is keyed at once, unless the radio already
            // holds the floor.
            if (this.isRecMode4() && this.grantState != 2) {
                if (this.dmrPtt != null) {
                    this.dmrPtt.sendVoice();
                } else if (this.analogPtt != null) {
                    this.analogPtt.txOn();
                }
            }

            // Trunked talk is only requested for send modes 0 and 2.
            if (this.sendMode == 0 || this.sendMode == 2) {
                if (!this.serviceReady) {
                    result = false;
                } else {
                    // Except on an enabled device, a running video push holds the microphone and
                    // the press is refused.
                    if (!DeviceUtils.isEnabledDevice()) {
                        PushController videoPushManager = MyApplication.getInstance().videoPushManager;
                        if (videoPushManager != null && videoPushManager.isPushing()) {
                            this.showPttHoldTimeout(this.getString(R.string.text_mic_is_used_by_video));
                            return result;
                        }
                    }

                    if (!this.pttPressed) {
                        this.pttPressed = true;
                        if (this.isItrunkEnabled()) {
                            int[] attachedIds = MyApplication.getDataManager().getAttachedIds(this.attachingTg.id);
                            // If only we are attached, a user without a radio path is told nobody
                            // is online; with a radio path nothing more happens.
                            if (attachedIds != null && attachedIds.length <= 1) {
                                if (!this.isTalkCapable()) {
                                    this.showPttHoldTimeout(this.getString(R.string.user_state_no_one_online));
                                }
                            } else if (this.pttUiState != 3) {
                                // Not while preempted: stop sharing and request the floor, then go
                                // to PREEMPTING when a call is shown, or to REQUESTING from idle.
                                // The request-talk text is used for a console or DCG whose owner
                                // or peer isn't attached.
                                this.attachHost.cancelShare();
                                if (this.pttFsm != null) {
                                    this.pttFsm.setMicEnabled(false);
                                    this.pttFsm.startTalk();
                                }

                                synchronized (this.lock) {
                                    if (this.pttUiState != 0) {
                                        this.pttUiState = 5;
                                        this.attachTgText.setVisibility(View.INVISIBLE);
                                        this.groupHintContainer.setVisibility(View.VISIBLE);
                                        this.groupHintContainer.setBackgroundResource(R.color.bg_green);
                                        this.groupHintText.setText(this.getString(R.string.ptt_state_grab_talk));
                                    } else {
                                        this.pttUiState = 6;
                                        if (this.isConsole && !this.consoleMember) {
                                            this.groupHintText.setText(this.getString(R.string.ptt_state_request_talk));
                                        } else if (this.isDcg && !this.dcgMember) {
                                            this.groupHintText.setText(this.getString(R.string.ptt_state_request_talk));
                                        } else {
                                            this.groupHintText.setText(this.getString(R.string.ptt_state_get_talk));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * PTT release. It cancels the hold timeout, un-keys the radio in send modes 1 and 2 and
     * re-enables the list. With the service up and a press recorded, it stops the feedback. If
     * others are still talking it shows the pttInfoMap entry with the largest pttid and goes to
     * RTV_PREEMPTED when preemptId is set, else LISTEN; otherwise it shows idle. It then stops the
     * trunked talk. Returns false only while the service is unavailable.
     */
    public final boolean onPttUp() {
        boolean result = false;
        this.handler.removeMessages(33882118);
        if (this.isRecMode4()) {
            if (this.dmrPtt != null) {
                this.dmrPtt.receiveVoice();
            } else if (this.analogPtt != null) {
                this.analogPtt.txOff();
            }
        }

        if (this.tgListView != null) {
            this.tgListView.setEnable(true);
        }

        if (this.serviceReady) {
            if (!this.pttPressed) {
                result = true;
            } else {
                this.pttPressed = false;
                this.attachHost.refreshShareList();
                this.vibrate(2);
                if (this.toneGenerator != null) {
                    this.toneGenerator.stopTone();
                }

                synchronized (this.lock) {
                    if (this.pttInfoMap.size() == 0) {
                        this.showIdle();
                        synchronized (this.lock) {
                            this.pttUiState = 0;
                        }
                    } else {
                        try {
                            this.showRemoteTalking(false, MyApplication.getDataManager().getUser(((PttId) this.pttInfoMap.valueAt(this.pttInfoMap.size() - 1)).caller));
                            Logger.debug(TAG, "ptt up but caller " + ((PttId) this.pttInfoMap.valueAt(this.pttInfoMap.size() - 1)).caller + " still talking with pttID" + this.pttInfoMap.keyAt(this.pttInfoMap.size() - 1));
                        } catch (Exception ex) {
                            Logger.logException(80, TAG, ex);
                        }

                        if (this.preemptId != 0) {
                            this.pttUiState = 3;
                        } else {
                            this.pttUiState = 1;
                        }

                        if (this.attachHost != null) {
                            this.attachHost.setRequestCode(0);
                        }
                    }
                }

                if (this.pttFsm != null) {
                    this.pttFsm.stopTalk();
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Knob step. While attaching, the turn is only counted. Otherwise it moves to the next or
     * previous group, attaches it if it differs and speaks its name. With nothing attached, it
     * attaches whatever the adapter returns, possibly null.
     */
    private synchronized void switchTg(boolean up) {
        if (this.attaching) {
            this.pendingFlag = up;
            if (up) {
                ++this.upCount;
            } else {
                ++this.downCount;
            }
        } else {
            this.upCount = 0;
            this.downCount = 0;
            ChannelState tg;
            if (up) {
                tg = this.tgListAdapter.getNextGroup(this.attachingTg);
            } else {
                tg = this.tgListAdapter.getPreviousGroup(this.attachingTg);
            }

            if (this.attachingTg == null || tg != null && tg.id != this.attachingTg.id) {
                if (tg != null && this.attachingTg != null) {
                    Logger.debug(TAG, "switchTG: new tg is " + tg.getName() + "cur is " + this.attachingTg.getName());
                }

                this.attachTg(tg);
                if (tg != null) {
                    Notifier.speak(tg.getName());
                }
            }

        }
    }

    /**
     * Jumps index groups in one step; the attach response uses it to apply counted knob turns.
     * Does nothing while an attach is still running.
     */
    private synchronized void switchTgByIndexInternal(boolean up, int index) {
        if (!this.attaching) {
            this.downCount = 0;
            this.upCount = 0;
            ChannelState tg;
            if (up) {
                tg = this.tgListAdapter.getGroupAfter(this.attachingTg, index);
            } else {
                tg = this.tgListAdapter.getGroupBefore(this.attachingTg, index);
            }

            if (this.attachingTg == null || tg != null && tg.id != this.attachingTg.id) {
                if (tg != null && this.attachingTg != null) {
                    Log.e("test", "new tg is " + tg.getName() + "cur is " + this.attachingTg.getName());
                }
                this.attachTg(tg);
                if (tg != null) {
                    Notifier.speak(tg.getName());
                }
            }
        }

    }

    /**
     * Vibration patterns, skipped while SCO audio is connected: 0 short (100 ms), 1 long (2000
     * ms), 2 stop, 3 a pattern that repeats from index 2. Each type first cancels any running
     * vibration.
     */
    private void vibrate(int type) {
        if (!BroadCastR_BlueTooth.getInstance().isScoConnected()) {
            Vibrator vibrator = (Vibrator) this.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (type == 0) {
                vibrator.cancel();
                vibrator.vibrate(100L);
            } else if (type == 1) {
                vibrator.cancel();
                vibrator.vibrate(2000L);
            } else if (type == 2) {
                vibrator.cancel();
            } else if (type == 3) {
                vibrator.cancel();
                vibrator.vibrate(new long[]{800L, 40L, 400L, 30L}, 2);
            }

        }
    }

    private void startBluetoothSco() {
        if (this.audioManager != null && this.audioManager.isBluetoothScoAvailableOffCall()) {
            BroadCastR_BlueTooth.getInstance().openSco();
        }

    }

    /**
     * Tests one bit of pendingFlags.
     */
    private boolean hasFlag(int flag) {
        return (this.pendingFlags & flag) != 0;
    }

    private void clearFlag(int flag) {
        this.pendingFlags &= ~flag;
    }

    /**
     * Sets the bit and returns true only if it was clear, so a caller can skip a duplicate
     * request.
     */
    private boolean tryAcquireFlag(int flag) {
        if (!this.hasFlag(flag)) {
            this.pendingFlags |= flag;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Talk response. Every state ends in RTV_SPEAK with rtvSpeakingId and callerId taken from the
     * response and the talker shown. Except from REQUESTING, it also drops the pttInfoMap entry
     * keyed by rtvSpeakingId and sets rtvPending.
     */
    private void onRspRtOn(PttId pttId) {
        if (pttId == null) {
            Logger.log(40, TAG, "get RSP_RT_ON eventId with null callInfo");
        } else {
            switch (this.pttUiState) {
                case 0:
                    Log.w(TAG, "get RSP_RT_ON in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                    this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                    synchronized (this.lock) {
                        for (int i = 0; i < this.pttInfoMap.size(); ++i) {
                            if (this.pttInfoMap.keyAt(i) == this.rtvSpeakingId) {
                                this.pttInfoMap.removeAt(i);
                            }
                        }
                        this.rtvSpeakingId = pttId.ptt;
                        this.callerId = pttId.caller;
                        this.pttUiState = 2;
                        this.rtvPending = true;
                    }
                    break;
                case 1:
                    Logger.log(40, TAG, "get RSP_RT_ON in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                    this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                    synchronized (this.lock) {
                        for (int i = 0; i < this.pttInfoMap.size(); ++i) {
                            if (this.pttInfoMap.keyAt(i) == this.rtvSpeakingId) {
                                this.pttInfoMap.removeAt(i);
                            }
                        }
                        this.rtvSpeakingId = pttId.ptt;
                        this.callerId = pttId.caller;
                        this.pttUiState = 2;
                        this.rtvPending = true;
                    }
                    break;
                case 2:
                    // Here rtvSpeakingId is updated before the loop, so the entry dropped is the
                    // one for the new pttid.
                    this.rtvSpeakingId = pttId.ptt;
                    this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                    synchronized (this.lock) {
                        for (int i = 0; i < this.pttInfoMap.size(); ++i) {
                            if (this.pttInfoMap.keyAt(i) == this.rtvSpeakingId) {
                                this.pttInfoMap.removeAt(i);
                            }
                        }
                        this.rtvSpeakingId = pttId.ptt;
                        this.callerId = pttId.caller;
                        this.pttUiState = 2;
                        this.rtvPending = true;
                    }
                    break;
                case 3:
                    Logger.log(40, TAG, "get RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                    this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                    synchronized (this.lock) {
                        for (int i = 0; i < this.pttInfoMap.size(); ++i) {
                            if (this.pttInfoMap.keyAt(i) == this.rtvSpeakingId) {
                                this.pttInfoMap.removeAt(i);
                            }
                        }
                        this.rtvSpeakingId = pttId.ptt;
                        this.callerId = pttId.caller;
                        this.pttUiState = 2;
                        this.rtvPending = true;
                    }
                    break;
                case 4:
                    Logger.log(40, TAG, "get RSP_RT_ON in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                    synchronized (this.lock) {
                        for (int i = 0; i < this.pttInfoMap.size(); ++i) {
                            if (this.pttInfoMap.keyAt(i) == this.rtvSpeakingId) {
                                this.pttInfoMap.removeAt(i);
                            }
                        }
                        this.rtvSpeakingId = pttId.ptt;
                        this.callerId = pttId.caller;
                        this.pttUiState = 2;
                        this.rtvPending = true;
                    }
                    break;
                case 5:
                    Logger.debug(TAG, "get RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                    this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                    synchronized (this.lock) {
                        for (int i = 0; i < this.pttInfoMap.size(); ++i) {
                            if (this.pttInfoMap.keyAt(i) == this.rtvSpeakingId) {
                                this.pttInfoMap.removeAt(i);
                            }
                        }
                        this.rtvSpeakingId = pttId.ptt;
                        this.callerId = pttId.caller;
                        this.pttUiState = 2;
                        this.rtvPending = true;
                    }
                    break;
                case 6:
                    Logger.debug(TAG, "get RSP_RT_ON in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                    this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                    synchronized (this.lock) {
                        this.rtvSpeakingId = pttId.ptt;
                        this.callerId = pttId.caller;
                        this.pttUiState = 2;
                    }
                    break;
                default:
                    Logger.log(100, TAG, "get RSP_RT_ON in procEvent_OK_RSP_RT_ON()'s unknown state for pttID " + pttId.ptt);
            }
        }

    }

    /**
     * Failed talk response. Only RTV_SPEAK with rtvSpeakingId 1, PREEMPTING and REQUESTING show a
     * reason and move to REJECTED; other states only log. Status 32770 is a rejection whose
     * errCode picks the text: 1 connection lost, 2 rights in use, 3 nobody online, 4 maintenance,
     * 5 peer offline. 108001 and 108003 have their own texts.
     */
    private void onRspRtOnFailed(int status, int errCode, String reason) {
        switch (this.pttUiState) {
            case 0:
                if (status != 32770) {
                    Logger.debug(TAG, "get failed RSP_RT_ON in PTT_UI_STATE_IDLE for ret " + reason);
                } else {
                    Logger.debug(TAG, "get RET_PTT_REJECT in PTT_UI_STATE_IDLE for rejectCode " + errCode);
                }
                break;
            case 1:
                if (status != 32770) {
                    Logger.debug(TAG, "get failed RSP_RT_ON in PTT_UI_STATE_LISTEN for ret " + reason);
                } else {
                    Logger.debug(TAG, "get RET_PTT_REJECT in PTT_UI_STATE_LISTEN for reason " + reason);
                }
                break;
            case 2:
                // Acts only when rtvSpeakingId is 1; any other id is just logged.
                if (this.rtvSpeakingId == 1) {
                    if (status == 32770) {
                        switch (errCode) {
                            case 1:
                                this.showPttHoldTimeout(this.getString(R.string.tg_state_lost_connection));
                                break;
                            case 2:
                                this.showPttHoldTimeout(this.getString(R.string.tg_state_call_rights_in_use));
                                break;
                            case 3:
                                this.showPttHoldTimeout(this.getString(R.string.user_state_no_one_online));
                                break;
                            case 4:
                                this.showPttHoldTimeout(this.getString(R.string.text_service_server_in_maintenance));
                                break;
                            case 5:
                                this.showPttHoldTimeout(this.getString(R.string.ui_notice_contacts_peer_offline));
                                break;
                            default:
                                this.showPttHoldTimeout(this.getString(R.string.tg_state_lost_rights));
                        }
                    } else if (status == 108001) {
                        this.showPttHoldTimeout(this.getString(R.string.ptt_state_release_ptt_net));
                    } else if (status == 108003) {
                        this.showPttHoldTimeout(this.getString(R.string.ptt_state_request_timeout));
                    } else {
                        this.showPttHoldTimeout(this.getString(R.string.tg_state_cant_get_rights));
                    }

                    // rtvSpeakingId is known to be 1 here, so it and callerId are cleared.
                    synchronized (this.lock) {
                        this.pttUiState = 4;
                        if (this.rtvSpeakingId == 1) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                } else {
                    if (status != 32770) {
                        Logger.debug(TAG, "get failed RSP_RT_ON in PTT_UI_STATE_RTV_SPEAK for ret " + reason);
                    } else {
                        Logger.debug(TAG, "get RET_PTT_REJECT in PTT_UI_STATE_RTV_SPEAK for reason " + reason);
                    }
                }
                break;
            case 3:
                if (status != 32770) {
                    Logger.debug(TAG, "get failed RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTED for ret " + reason);
                } else {
                    Logger.debug(TAG, "get RET_PTT_REJECT in PTT_UI_STATE_RTV_PREEMPTED for reason " + reason);
                }
                break;
            case 4:
                if (status != 32770) {
                    Logger.debug(TAG, "get failed RSP_RT_ON in PTT_UI_STATE_RTV_REJECTED for ret " + reason);
                } else {
                    Logger.debug(TAG, "get RET_PTT_REJECT in PTT_UI_STATE_RTV_REJECTED for reason " + reason);
                }
                break;
            case 5:
                if (status != 32770) {
                    Logger.debug(TAG, "get failed RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTING for ret " + reason);
                } else {
                    Logger.debug(TAG, "get RET_PTT_REJECT in PTT_UI_STATE_RTV_PREEMPTING for reason " + reason);
                }

                if (status == 32770) {
                    switch (errCode) {
                        case 1:
                            this.showPttHoldTimeout(this.getString(R.string.tg_state_lost_connection));
                            break;
                        case 2:
                            this.showPttHoldTimeout(this.getString(R.string.tg_state_call_rights_in_use));
                            break;
                        case 3:
                            this.showPttHoldTimeout(this.getString(R.string.user_state_no_one_online));
                            break;
                        case 4:
                            this.showPttHoldTimeout(this.getString(R.string.text_service_server_in_maintenance));
                            break;
                        case 5:
                            this.showPttHoldTimeout(this.getString(R.string.ui_notice_contacts_peer_offline));
                            break;
                        default:
                            this.showPttHoldTimeout(this.getString(R.string.tg_state_cant_get_rights));
                    }
                } else if (status == 108001) {
                    this.showPttHoldTimeout(this.getString(R.string.ptt_state_release_ptt_net));
                } else if (status == 108003) {
                    this.showPttHoldTimeout(this.getString(R.string.ptt_state_request_timeout));
                } else {
                    this.showPttHoldTimeout(this.getString(R.string.tg_state_cant_get_rights));
                }

                synchronized (this.lock) {
                    this.pttUiState = 4;
                }
                break;
            case 6:
                if (status != 32770) {
                    Logger.debug(TAG, "get failed RSP_RT_ON in PTT_UI_STATE_RTV_REQUESTING for ret " + reason);
                } else {
                    Logger.debug(TAG, "get RET_PTT_REJECT in PTT_UI_STATE_RTV_REQUESTING for reason " + reason);
                }

                if (status == 32770) {
                    switch (errCode) {
                        case 1:
                            this.showPttHoldTimeout(this.getString(R.string.tg_state_lost_connection));
                            break;
                        case 2:
                            this.showPttHoldTimeout(this.getString(R.string.tg_state_call_rights_in_use));
                            break;
                        case 3:
                            this.showPttHoldTimeout(this.getString(R.string.user_state_no_one_online));
                            break;
                        case 4:
                            this.showPttHoldTimeout(this.getString(R.string.text_service_server_in_maintenance));
                            break;
                        case 5:
                            this.showPttHoldTimeout(this.getString(R.string.ui_notice_contacts_peer_offline));
                            break;
                        default:
                            this.showPttHoldTimeout(this.getString(R.string.tg_state_cant_get_rights));
                    }
                } else if (status == 108001) {
                    this.showPttHoldTimeout(this.getString(R.string.ptt_state_release_ptt_net));
                } else if (status == 108003) {
                    this.showPttHoldTimeout(this.getString(R.string.ptt_state_request_timeout));
                } else if (status == 32771) {
                    // Only REQUESTING shows the reason handleMessage supplied for status 32771,
                    // the console and DCG texts.
                    this.showPttHoldTimeout(reason);
                } else {
                    this.showPttHoldTimeout(this.getString(R.string.tg_state_cant_get_rights));
                }

                synchronized (this.lock) {
                    this.pttUiState = 4;
                }
                break;
            default:
                Logger.log(100, TAG, "get failed RSP_RT_ON in procEvent_N_OK_RSP_RT_ON()'s unknown state for ret " + reason);
        }

    }

    /**
     * Release response. It clears rtvPending and, in every state, forgets the shown call when its
     * pttid matches. Only RTV_SPEAK also returns the display to idle; pttUiState itself is left
     * unchanged.
     */
    private void onRspRtOff(PttId pttId) {
        this.rtvPending = false;
        switch (this.pttUiState) {
            case 0:
                Logger.debug(TAG, "get RSP_RT_OFF in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                if (pttId.ptt == this.rtvSpeakingId) {
                    synchronized (this.lock) {
                        this.rtvSpeakingId = 0;
                        this.callerId = 0;
                    }
                }
                break;
            case 1:
                Logger.debug(TAG, "get RSP_RT_OFF in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                if (pttId.ptt == this.rtvSpeakingId) {
                    synchronized (this.lock) {
                        this.rtvSpeakingId = 0;
                        this.callerId = 0;
                    }
                }
                break;
            case 2:
                Logger.debug(TAG, "get RSP_RT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                this.showIdle();
                if (pttId.ptt == this.rtvSpeakingId) {
                    synchronized (this.lock) {
                        this.rtvSpeakingId = 0;
                        this.callerId = 0;
                    }
                }
                break;
            case 3:
                Logger.debug(TAG, "get RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                if (pttId.ptt == this.rtvSpeakingId) {
                    synchronized (this.lock) {
                        this.rtvSpeakingId = 0;
                        this.callerId = 0;
                    }
                }
                break;
            case 4:
                Logger.debug(TAG, "get RSP_RT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                if (pttId.ptt == this.rtvSpeakingId) {
                    synchronized (this.lock) {
                        this.rtvSpeakingId = 0;
                        this.callerId = 0;
                    }
                }
                break;
            case 5:
                Logger.log(40, TAG, "get RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                if (pttId.ptt == this.rtvSpeakingId) {
                    synchronized (this.lock) {
                        this.rtvSpeakingId = 0;
                        this.callerId = 0;
                    }
                }
                break;
            case 6:
                Logger.log(40, TAG, "get RSP_RT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                if (pttId.ptt == this.rtvSpeakingId) {
                    synchronized (this.lock) {
                        this.rtvSpeakingId = 0;
                        this.callerId = 0;
                    }
                }
                break;
            default:
                Logger.log(100, TAG, "get RSP_RT_OFF in procEvent_OK_RSP_RT_OFF()'s unknown state for pttID " + pttId.ptt);
        }

    }

    /**
     * Failed release response. After rejecting a null call or a zero caller or pttid, it handles
     * each state as onRspRtOff does, except that rtvPending stays set.
     */
    private void onRspRtOffFailed(PttId pttId) {
        if (pttId == null) {
            Logger.log(40, TAG, "get RSP_RT_OFF eventId with null callInfo");
        } else if (pttId.caller != 0 && pttId.ptt != 0) {
            switch (this.pttUiState) {
                case 0:
                    Logger.debug(TAG, "get fail RSP_RT_OFF in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                    if (pttId.ptt == this.rtvSpeakingId) {
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                    break;
                case 1:
                    Logger.log(40, TAG, "get fail RSP_RT_OFF in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                    if (pttId.ptt == this.rtvSpeakingId) {
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                    break;
                case 2:
                    Logger.log(40, TAG, "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                    this.showIdle();
                    if (pttId.ptt == this.rtvSpeakingId) {
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                    break;
                case 3:
                    Logger.log(40, TAG, "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                    if (pttId.ptt == this.rtvSpeakingId) {
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                    break;
                case 4:
                    Logger.log(40, TAG, "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                    if (pttId.ptt == this.rtvSpeakingId) {
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                    break;
                case 5:
                    Logger.log(40, TAG, "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                    if (pttId.ptt == this.rtvSpeakingId) {
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                    break;
                case 6:
                    Logger.log(40, TAG, "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                    if (pttId.ptt == this.rtvSpeakingId) {
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                    }
                    break;
                default:
                    Logger.log(100, TAG, "get fail RSP_RT_OFF in procEvent_N_OK_RSP_RT_OFF()'s unknown state for pttID " + pttId.ptt);
            }
        } else {
            Logger.log(40, TAG, "get RSP_RT_OFF eventId with invalid caller or pttid");
        }
    }

    /**
     * Grant to another caller. Valid calls (non-zero caller and pttid) are stored in pttInfoMap,
     * and every state moves to LISTEN with this call shown. From RTV_PREEMPTED, the grant-rejected
     * view is shown instead of the talker view.
     */
    private void onGrant(PttId pttId) {
        if (pttId != null) {
            if (pttId.caller != 0 && pttId.ptt != 0) {
                synchronized (this.lock) {
                    this.pttInfoMap.put(pttId.ptt, pttId);
                }

                switch (this.pttUiState) {
                    case 0:
                        Logger.debug(TAG, "get GRANT eventId in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                        this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                        synchronized (this.lock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.callerId = pttId.caller;
                            this.pttUiState = 1;
                        }
                        break;
                    case 1:
                        Logger.log(40, TAG, "get GRANT eventId in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                        this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                        synchronized (this.lock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.callerId = pttId.caller;
                            this.pttUiState = 1;
                        }
                        break;
                    case 2:
                        Logger.debug(TAG, "get GRANT eventId in PTT_UI_STATE_RTV_SPEAK with pttId " + pttId.ptt);
                        this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                        synchronized (this.lock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.callerId = pttId.caller;
                            this.pttUiState = 1;
                        }
                        break;
                    case 3:
                        Logger.debug(TAG, "get GRANT eventId in PTT_UI_STATE_RTV_PREEMPTED with pttId " + pttId.ptt);
                        this.showGrantRejected(MyApplication.getDataManager().getUser(pttId.caller));
                        synchronized (this.lock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.callerId = pttId.caller;
                            this.pttUiState = 1;
                        }
                        break;
                    case 4:
                        Logger.debug(TAG, "get GRANT eventId in PTT_UI_STATE_RTV_REJECTED with pttId " + pttId.ptt);
                        this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                        synchronized (this.lock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.callerId = pttId.caller;
                            this.pttUiState = 1;
                        }
                        break;
                    case 5:
                        Logger.debug(TAG, "get GRANT eventId in PTT_UI_STATE_RTV_PREEMPTING with pttId " + pttId.ptt);
                        this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                        synchronized (this.lock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.callerId = pttId.caller;
                            this.pttUiState = 1;
                        }
                        break;
                    case 6:
                        Logger.debug(TAG, "get GRANT eventId in PTT_UI_STATE_RTV_REQUESTING with pttId " + pttId.ptt);
                        this.showRemoteTalking(false, MyApplication.getDataManager().getUser(pttId.caller));
                        synchronized (this.lock) {
                            this.rtvSpeakingId = pttId.ptt;
                            this.callerId = pttId.caller;
                            this.pttUiState = 1;
                        }
                        break;
                    default:
                        Logger.log(100, TAG, "get IND_RT_GRANT in procEvent_IND_RT_GRANT()'s unknown state for pttID " + pttId.ptt);
                }

            } else {
                Logger.log(40, TAG, "get GRANT eventId with invalid caller or pttid");
            }
        }
    }

    /**
     * Release by another caller. The call is removed from pttInfoMap, and preemptId is cleared if
     * it names this call. LISTEN returns to idle only when the released call is the one shown.
     * RTV_PREEMPTED always returns to idle and clears preemptId. RTV_SPEAK is left alone, and the
     * other states just forget a matching shown call.
     */
    private void onRelease(PttId pttId) {
        if (pttId != null) {
            if (pttId.caller != 0 && pttId.ptt != 0) {
                synchronized (this.lock) {
                    this.pttInfoMap.remove(pttId.ptt);
                    if (this.preemptId != 0 && this.preemptId == pttId.ptt) {
                        this.preemptId = 0;
                    }
                }

                switch (this.pttUiState) {
                    case 0:
                        Logger.log(40, TAG, "get IND_RT_RELEASE in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                        synchronized (this.lock) {
                            this.rtvSpeakingId = 0;
                            this.callerId = 0;
                        }
                        break;
                    case 1:
                        Logger.debug(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId == pttId.ptt) {
                            this.showIdle();
                        }

                        if (this.rtvSpeakingId == pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = 0;
                                this.callerId = 0;
                                this.pttUiState = 0;
                            }
                        }
                        break;
                    case 2:
                        Logger.debug(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                        break;
                    case 3:
                        if (this.rtvSpeakingId == pttId.ptt) {
                            Logger.debug(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                        } else {
                            Logger.log(40, TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
                        }

                        this.showIdle();
                        if (this.rtvSpeakingId == pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = 0;
                                this.callerId = 0;
                            }
                        }

                        this.pttUiState = 0;
                        this.preemptId = 0;
                        break;
                    case 4:
                        if (this.rtvSpeakingId == pttId.ptt) {
                            Logger.debug(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                        } else {
                            Logger.log(40, TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
                        }

                        if (this.rtvSpeakingId == pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = 0;
                                this.callerId = 0;
                            }
                        }
                        break;
                    case 5:
                        if (this.rtvSpeakingId == pttId.ptt) {
                            Logger.debug(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                        } else {
                            Logger.log(40, TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTING with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
                        }

                        if (this.rtvSpeakingId == pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = 0;
                                this.callerId = 0;
                            }
                        }
                        break;
                    case 6:
                        if (this.rtvSpeakingId == pttId.ptt) {
                            Logger.debug(TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                        } else {
                            Logger.log(40, TAG, "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REQUESTING with rtvSpeakingID " + this.rtvSpeakingId + " for pttID " + pttId.ptt);
                        }

                        if (this.rtvSpeakingId == pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = 0;
                                this.callerId = 0;
                            }
                        }
                        break;
                    default:
                        Logger.log(100, TAG, "get IND_RT_RELEASE in procEvent_IND_RT_RELEASE()'s unknown state for pttID " + pttId.ptt);
                }

            } else {
                Logger.log(40, TAG, "get RELEASE eventId with invalid caller or pttid");
            }
        }
    }

    /**
     * Preemption: store the call, reset preemptId if it names another call, and show the
     * grant-rejected view. For a new pttid, RTV_SPEAK becomes RTV_PREEMPTED with preemptId set,
     * LISTEN stays as it is, and every other state moves to LISTEN.
     */
    private void onPreempt(PttId pttId) {
        if (pttId != null) {
            if (pttId.caller != 0 && pttId.ptt != 0) {
                synchronized (this.lock) {
                    this.pttInfoMap.put(pttId.ptt, pttId);
                    if (this.preemptId != 0 && this.preemptId != pttId.ptt) {
                        this.preemptId = 0;
                    }
                }

                this.showGrantRejected(MyApplication.getDataManager().getUser(pttId.caller));
                switch (this.pttUiState) {
                    case 0:
                        Logger.debug(TAG, "get IND_RT_PREEMT in PTT_UI_STATE_IDLE for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId != pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = pttId.ptt;
                                this.callerId = pttId.caller;
                                this.pttUiState = 1;
                            }
                        }
                        break;
                    case 1:
                        Logger.debug(TAG, "get IND_RT_PREEMT in PTT_UI_STATE_LISTEN for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId != pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = pttId.ptt;
                                this.callerId = pttId.caller;
                            }
                        }
                        break;
                    case 2:
                        Logger.debug(TAG, "get IND_RT_PREEMT in PTT_UI_STATE_RTV_SPEAK for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId != pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = pttId.ptt;
                                this.callerId = pttId.caller;
                                this.preemptId = pttId.ptt;
                                this.pttUiState = 3;
                            }
                        }
                        break;
                    case 3:
                        Logger.debug(TAG, "get IND_RT_PREEMT in PTT_UI_STATE_RTV_PREEMPTED for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId != pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = pttId.ptt;
                                this.callerId = pttId.caller;
                                this.pttUiState = 1;
                            }
                        }
                        break;
                    case 4:
                        Logger.debug(TAG, "get IND_RT_PREEMT in PTT_UI_STATE_RTV_REJECTED for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId != pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = pttId.ptt;
                                this.callerId = pttId.caller;
                                this.pttUiState = 1;
                            }
                        }
                        break;
                    case 5:
                        Logger.debug(TAG, "get IND_RT_PREEMT in PTT_UI_STATE_RTV_PREEMPTING for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId != pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = pttId.ptt;
                                this.callerId = pttId.caller;
                                this.pttUiState = 1;
                            }
                        }
                        break;
                    case 6:
                        Logger.debug(TAG, "get IND_RT_PREEMT in PTT_UI_STATE_RTV_REQUESTING for pttID " + pttId.ptt);
                        if (this.rtvSpeakingId != pttId.ptt) {
                            synchronized (this.lock) {
                                this.rtvSpeakingId = pttId.ptt;
                                this.callerId = pttId.caller;
                                this.pttUiState = 1;
                            }
                        }
                        break;
                    default:
                        Logger.log(100, TAG, "get IND_RT_PREEMT in procEvent_IND_RT_PREEMT()'s unknown state for pttID " + pttId.ptt);
                }
            } else {
                Logger.log(40, TAG, "get PREEMT eventId with invalid caller or pttid");
            }
        }
    }

    /**
     * Interrupted floor: a known caller gives the grant-rejected view and RTV_PREEMPTED; caller 0
     * gives the aborted text and RTV_REJECTED. pttId must be non-null, which handleMessage checks
     * before calling.
     */
    private void onInterrupt(PttId pttId) {
        Logger.debug(TAG, "get IND_RT_INTERRUPT for pttID " + pttId.ptt);
        this.rtvPending = false;
        if (pttId.caller != 0) {
            this.showGrantRejected(MyApplication.getDataManager().getUser(pttId.caller));
            this.pttUiState = 3;
        } else {
            this.showPttHoldTimeout(this.getString(R.string.tg_state_call_rights_abort));
            this.pttUiState = 4;
        }

    }

    /**
     * Knob turn, ignored while PTT is held. An empty list just speaks the no-more-groups text.
     * Outside the PTT and detail screens it closes the PTT screen and steps one group. With one of
     * those screens current, it only records the direction in pendingFlag and sets switchPending
     * for message 33751050.
     */
    @Override
    public final void onKnobTurn(boolean isClockwise) {
        if (!this.pttPressed) {
            if (this.tgListAdapter != null && this.tgListAdapter.getCount() == 0) {
                Notifier.speak(this.getString(R.string.text_no_more_group));
            } else if (!MyApplication.getCurrentActivityName().equals("itrunkPttActivity") && !MyApplication.getCurrentActivityName().equals("TgDetailActivity")) {
                this.switchPending = false;
                MyApplication.finishActivity("itrunkPttActivity");
                if (isClockwise) {
                    this.switchTg(true);
                } else {
                    this.switchTg(false);
                }
            } else {
                this.switchPending = true;
                this.pendingFlag = isClockwise;
            }

        }
    }

    /**
     * Flips the list container's visibility and returns true when it is now shown.
     */
    public final boolean toggleTgList() {
        boolean showed = false;
        if (this.containerTgList.getVisibility() == View.VISIBLE) {
            this.containerTgList.setVisibility(View.GONE);
        } else {
            this.containerTgList.setVisibility(View.VISIBLE);
            showed = true;
        }

        return showed;
    }

    /**
     * On T2, posts TgFocusRunnable 100 ms after the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint() && DeviceUtils.isT2() && this.attachGroupName != null) {
            this.handler.postDelayed(new TgFocusRunnable(this), 100L);
        }

    }

    /**
     * True for send modes 1 and 2, where onPttDown and onPttUp key and un-key the radio
     * transmitter directly.
     */
    private boolean isRecMode4() {
        return this.sendMode == 1 || this.sendMode == 2;
    }

    /**
     * Trunked path is on: neither mode is 1.
     */
    private boolean isItrunkEnabled() {
        return this.sendMode != 1 && this.recMode != 1;
    }

    /**
     * Radio path is on: neither mode is 0.
     */
    private boolean isTalkCapable() {
        return this.sendMode != 0 && this.recMode != 0;
    }

    /**
     * In receive mode 5, grants on one side are relayed to the other: a trunked grant keys the
     * radio, and a radio grant starts trunked talk.
     */
    private boolean isRecMode5() {
        return this.recMode == 5;
    }

    // decides whether a grant from iTrunk (isDmr false) or from DMR / analog (isDmr true) may be played now
    private boolean checkGrantState(boolean isDmr) {
        // Rules by receive mode, with grantState as the current holder. Modes 5 and 2: a free
        // floor accepts both sources; while trunked plays, a radio grant closes the analog
        // talkies, hides the DMR background and is refused, so it waits in pendingGrantMsg; while
        // the radio plays, only radio grants pass. Mode 4: trunked playing admits both, radio
        // playing admits only radio. Mode 3: a trunked grant overrides the radio, closing its PTT
        // and setting rtvReleasePending, and trunked playing refuses radio. Mode 1 admits only
        // radio, 0 only trunked, and any other mode nothing.
        if (this.recMode != 5 && this.recMode != 2) {
            if (this.recMode == 4) {
                switch (this.grantState) {
                    case 0:
                        return true;
                    case 1:
                        if (isDmr && this.itrunkTalkingBg != null) {
                            this.itrunkTalkingBg.setVisibility(View.GONE);
                        }
                        return true;
                    case 2:
                        return isDmr;
                    default:
                        break;
                }
            } else if (this.recMode == 3) {
                switch (this.grantState) {
                    case 0:
                        return true;
                    case 1:
                        return !isDmr;
                    case 2:
                        if (!isDmr) {
                            if (this.dmrPtt != null) {
                                this.dmrPtt.closePtt();
                                this.rtvReleasePending = true;
                            } else if (this.analogPtt != null) {
                                this.analogPtt.closeTalkies();
                                this.rtvReleasePending = true;
                            }

                            this.setDmrStateEnabled(false);
                            if (this.dmrTalkingBg != null) {
                                this.dmrTalkingBg.setVisibility(View.GONE);
                                return true;
                            }
                        }
                        return true;
                    default:
                        break;
                }
            } else {
                if (this.recMode == 1) {
                    return isDmr;
                }
                if (this.recMode == 0) {
                    return !isDmr;
                }
            }
        } else {
            switch (this.grantState) {
                case 0:
                    return true;
                case 1:
                    if (isDmr) {
                        if (this.analogPtt != null) {
                            this.analogPtt.closeTalkies();
                        }

                        this.rtvReleasePending = true;
                        if (this.dmrTalkingBg != null) {
                            this.dmrTalkingBg.setVisibility(View.GONE);
                        }
                        return false;
                    }
                    return true;
                case 2:
                    return isDmr;
                default:
                    break;
            }
        }

        return false;
    }
}
