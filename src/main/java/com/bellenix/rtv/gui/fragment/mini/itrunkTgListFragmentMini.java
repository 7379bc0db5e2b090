/*
 * Shows cached talk groups in a pull-to-refresh list, keeps one attached through a PttChannel, and
 * mirrors push-to-talk floor state in a status banner. Nearly every event reaches handleMessage
 * through handler: short-data notices from BMSShortDataEngine, data-manager replies and channel
 * indications. Outstanding requests are bits in pendingFlags, so a shared reply code is read by
 * whichever request is still marked. A group switch takes two steps: attachTg parks the target in
 * nextTg and detaches, and the detach-finished message attaches it. Floor state lives in
 * pttUiState, talkingPttId, talkerId, rtvSpeakingId and pttIndMessages, changed by the handle*
 * methods and by requestPtt and releasePtt.
 */
package com.bellenix.rtv.gui.fragment.mini;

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
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.gui.activity.RtvAlertActivity;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.gui.activity.mini.itrunkLocationActivityMini;
import com.bellenix.rtv.gui.adapter.GroupItem;
import com.bellenix.rtv.gui.adapter.TalkGroupAdapter;
import com.bellenix.rtv.gui.contract.ShareCallback;
import com.bellenix.rtv.gui.widget.PlaybackListener;
import com.bellenix.rtv.gui.widget.RefreshListView;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_NetStatus;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BroadCastR_BlueTooth;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.ScoListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.KnobListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.KeyDispatcher;
import com.bellenix.rtv.support.broadcast_receiver.delegate.FunctionDelegate;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.message.DSdInviteTg;
import com.bellenix.rtv.support.message.DSdJoinTg;
import com.bellenix.rtv.support.message.DSdKickoutTg;
import com.bellenix.rtv.support.message.EmergencyAckMsg;
import com.bellenix.rtv.support.message.ProfileChangeMsg;
import com.bellenix.rtv.support.message.ServiceRequestAckMsg;
import com.bellenix.rtv.support.message.ServiceRequestMsg;
import com.bellenix.rtv.support.message.TgChangeMsg;
import com.bellenix.rtv.support.message.TgStateMsg;
import com.bellenix.rtv.support.message.UserStateMsg;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.videopush.control.PushController;
import com.bellenix.rtv.support.videopush.i.ToastHelper;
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

/**
 * Implements Handler.Callback so the fragment itself processes the messages sent to its own
 * handler field. The listener interfaces bring in list taps, the list's refresh callbacks,
 * Bluetooth SCO changes, knob turns and PTT key presses. The SCO, knob and PTT listeners are added
 * in onCreateView and removed in onDestroy.
 */
public class itrunkTgListFragmentMini extends Fragment implements
        Handler.Callback, AdapterView.OnItemClickListener, PlaybackListener, ScoListener,
        KnobListener, PttListener {

    /**
     * Assigned at the end of onCreateView, so it refers to the fragment that most recently built
     * its view.
     */
    private static itrunkTgListFragmentMini instance;

    // pending request flags
    private static final int REQUEST_TG_ALL = 2;
    /**
     * The request flags are distinct powers of two, so several can be pending together in
     * pendingFlags, and setFlag, hasFlag and clearFlag each touch one bit. For example, with
     * REQUEST_MORE_TGS and REQUEST_ATTACH both pending the field is 2048 + 4096 = 6144, and
     * clearing REQUEST_ATTACH leaves 2048. A new flag must take an unused bit or it would share
     * state with an existing one.
     */
    private static final int REQUEST_REFRESH_TG = 8;
    private static final int REQUEST_TG_LIST = 128;
    private static final int REQUEST_MORE_TGS = 2048;
    private static final int REQUEST_ATTACH = 4096;
    private static final int REQUEST_SPEAKER_INFO = 8192;
    private static final int REQUEST_SERVICE_REQUEST = 16384;

    /**
     * Wraps the attached-members text. updateAttachMembers scrolls it back to the top after every
     * rewrite, and onCreateView installs a swipe touch listener on it.
     */
    private ScrollView attachInfoScroll;

    // callbacks
    private ShareCallback callback;

    // adapter
    private TalkGroupAdapter tgListAdapter;

    /**
     * The group whose channel is attached or being attached. Most channel messages compare their
     * group id with it and are dropped when the ids differ. A get-group reply with the same id
     * replaces it with the fresh object, and it is set to null only when a detach finishes with
     * nothing queued.
     */
    private ChannelState attachingTg;
    /**
     * Group to restore when this screen is shown again. It is recorded when another screen takes
     * over: a service request or either keep-attach message. onResume passes it to
     * resumePendingTg, which consumes it.
     */
    private ChannelState pendingTg;
    /**
     * Target of a group switch while the previous group is still detaching. The detach-finished
     * case moves it into attachingTg and attaches it, so it is set only between the detach request
     * and that message.
     */
    private ChannelState nextTg;

    /**
     * Channel of attachingTg, fetched through MyApplication.getPttFsm with handler so that its
     * replies come back here. doDetachTG looks it up again by group id when it is null.
     */
    PttChannel pttFsm;

    /**
     * Service request held back while the caller's or the group's record is fetched. The two reply
     * cases that test REQUEST_SERVICE_REQUEST replay it through handleServiceRequest. The
     * detach-finished case may instead attach its group and then clear it.
     */
    private ServiceRequestMsg pendingServiceRequest;

    /**
     * Source of the feedback tones. It is created on the music stream in onCreateView, rebuilt on
     * the voice-call stream while a SCO link is up and back on music when the link drops, and
     * released in onDestroy. Every use checks it for null.
     */
    private ToneGenerator toneGenerator;

    /**
     * User id of the current floor holder as last reported, 0 when nobody holds it.
     * showGrantStatus compares it with the local user id to choose its wording. One list-result
     * case releases PTT only when this id is the local user.
     */
    private int talkerId;

    /**
     * Default avatar, decoded once in onCreateView and handed to BitmapWorkerTask for peer groups;
     * recycled and cleared in onDestroy.
     */
    private Bitmap userBitmap;

    /**
     * Reused for kick-out notices: an existing toast is cancelled and given new text instead of
     * stacking a new toast behind it.
     */
    private Toast toast;

    /**
     * Used only to ask whether Bluetooth SCO can be used outside a call before the headset proxy
     * is requested.
     */
    private AudioManager audioManager;

    /**
     * The views below are bound once in onCreateView; handleMessage and the helper methods use
     * them directly.
     */
    RefreshListView tgListView;
    private RelativeLayout attachGroupContainer;
    private LinearLayout groupHintContainer;
    private LinearLayout groupAttachCntContainer;
    private LinearLayout groupInfoContainer;
    private LinearLayout groupMsgContainer;
    /**
     * One banner line shared by network errors, PTT errors, grab notices and speaker names. The
     * container background tells them apart: red for errors and grabs, green for a speaker.
     */
    private TextView groupHint;
    /**
     * Its text size signals the PTT banner: hideTalkStatus sets 45, and the speaker, grab and
     * PTT-error methods set 18.
     */
    private TextView attachMemberCnt;
    private TextView groupMemberCnt;
    private TextView attachGroupName;
    private TextView attachList;
    private TextView attachingHint;
    private TextView imNum;
    private TextView locNum;
    private TextView attachTgText;
    private ImageView attachGroupType;
    private ImageView newImIcon;
    private ImageView newLocIcon;
    /**
     * Animated loading indicator. It is started in onCreateView and hidden when a list reply
     * arrives or when the cache already holds groups.
     */
    private ImageView pbTgList;
    /**
     * Visible only while onScoConnectionChanged reports a connected SCO link.
     */
    private ImageView bluetoothIcon;
    private RelativeLayout attachTgContainer;
    private RelativeLayout containerTgList;

    /**
     * Target for every message this fragment receives: channel callbacks, data-manager replies,
     * short-data events and its own delayed posts. onDestroy sets it to null, so code that can run
     * later must check it, as onScoState does.
     */
    public Handler handler = new Handler(this);

    /**
     * Guards most writes to the floor fields talkingPttId, talkerId, pttUiState, rtvSpeakingId and
     * pttIndMessages.
     */
    private final Object stateLock = new Object();

    /**
     * Bit set of outstanding requests, built from the REQUEST_ constants. Each reply case tests
     * and clears its own bit, so a reply is consumed by one request only.
     */
    private int pendingFlags = 0;
    /**
     * Set when onCompleted asks for the next page; cleared when a non-empty page is merged.
     */
    private boolean loadingMore = false;
    /**
     * Set first in onDestroy. handleMessage then returns at once, because messages already queued
     * still reach it after the handler field is cleared.
     */
    private boolean destroyed = false;

    /**
     * peerCall and consoleCall are set together by attachTg from the group type, so at most one is
     * true. They select the reject texts, the request-talk hint and whether the member counter is
     * shown.
     */
    private boolean peerCall = false;
    private boolean consoleCall = false;

    /**
     * Cleared by showNetworkError and set by hideNetworkError. While it is false, list taps are
     * ignored, requestPtt returns false, and releasePtt returns false without resetting anything.
     */
    private boolean networkOk = true;

    /**
     * Set by onPause. onResume runs its restore logic only after a pause, so the first resume
     * after creation only posts the SCO start.
     */
    private boolean paused = false;
    /**
     * onItemClick ignores taps while it is true.
     */
    boolean clickBlocked = false;

    /**
     * True from a requestPtt call that passed the attach and network checks until releasePtt.
     * Meanwhile knob turns, list taps and opening the PTT screen are refused.
     */
    public boolean pttPressed = false;
    /**
     * Set by handleRspRtOn when the local talk request is answered; cleared by an interrupt or by
     * a talk-off response.
     */
    private boolean grantPending = false;

    /**
     * True from pttFsm.attach in attachTg until the attach result arrives. During that time list
     * taps are ignored and knob turns are only counted.
     */
    private boolean attaching = false;
    /**
     * Records whether the console user (consoleMember) or the peer (dcgMember) is among the
     * attached ids. requestPtt shows the request-talk hint when the matching flag is false.
     */
    private boolean consoleMember = false;
    private boolean dcgMember = false;

    /**
     * When true, refreshTgList does not attach a group on its own while none is attached. It is
     * set when another screen takes the group over and cleared in onResume.
     */
    boolean keepAttach = false;

    /**
     * Direction of the last knob turn that could not act at once; replayed later through
     * switchAttachedTg.
     */
    private boolean pendingDirection = false;

    /**
     * Set when the knob is turned while the PTT or group-detail screen is in front. onResume then
     * skips its restore, and a successful attach opens the PTT screen and clears the flag.
     */
    private boolean resumePending = false;

    /**
     * Ids shown in the last member list. refreshAttachList compares newly read attached ids
     * against it to detect a change.
     */
    private Set<Integer> attachedMemberIds = new HashSet<>();

    /**
     * Reset to 0 after a successful re-attach or talk response; the offline message acts only
     * while it is 0.
     */
    private int networkState = 0;

    /**
     * Ptt id of the talk burst the banner currently describes, 0 when there is none.
     * handlePttRejected treats the value 1 specially, and most release and talk-off paths clear it
     * only when their id matches.
     */
    private int talkingPttId = 0;

    /**
     * Current floor state, one of the PTT_UI_STATE_ constants; every handle* method switches on
     * it.
     */
    private int pttUiState = 0;

    /**
     * Ptt id of the burst that preempted the local talker, 0 when not preempted. releasePtt uses
     * it to choose between the preempted and listen states.
     */
    private int rtvSpeakingId = 0;

    /**
     * Last attach result code, forwarded to the PTT screen. It is set to 108001 when the network
     * is found down, the same code the attach result pairs with the network-failure text.
     */
    private int attachState = 0;

    private LinkedList pendingQueue = new LinkedList();

    private Pair<Integer, Integer> pendingPair = new Pair<>(0, 0);

    /**
     * Short-data event ids. registerShortData registers each one with the engine and onDestroy
     * unregisters each one, so a new id only needs adding here plus a case in handleMessage. Every
     * id listed already has a case there.
     */
    int[] shortDataEventIds = { 17924, 17925, 17926, 17927, 17928, 17939, 19461, 17938, 34668554, 34668555,
            34668553, 34668562, 34668561, 34668564 };

    /**
     * Public no-argument constructor, which the platform needs to re-create the fragment.
     */
    public itrunkTgListFragmentMini() {
    }

    /**
     * Central dispatcher for all messages on handler. It returns false for a missing or
     * wrong-typed payload and for results about a group other than attachingTg. Returning false
     * hands the message to the Handler's own handleMessage, which does nothing for a plain
     * Handler. Every other path, including unknown codes, returns true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (destroyed) {
            return true;
        }

        // Every code is passed to KeyDispatcher before the switch, including messages that a case
        // later rejects.
        KeyDispatcher.dispatchKeyCode(msg.what);
        switch (msg.what) {
            // Fetches the inviter's record when it is unknown, skipping inviter id 0, then joins
            // the group with handler supplied for the join result.
            case 17924: { // D_SD_INVITE_TG
                DSdInviteTg sdInviteTg = null;
                if (msg.obj instanceof DSdInviteTg) {
                    sdInviteTg = (DSdInviteTg) msg.obj;
                }
                if (sdInviteTg == null) {
                    Logger.log(100, "itrunkTgListFragment", "get SD_INVITE_TG without correct sd instance");
                    return false;
                }
                if (MyApplication.getDataManager().getUser(sdInviteTg.inviterId) == null && sdInviteTg.inviterId != 0) {
                    MyApplication.getDataManager().requestUser(sdInviteTg.inviterId, null, (byte) 3);
                }
                MyApplication.getDataManager().joinTg(sdInviteTg.tgId, handler);
                break;
            }

            // Re-requests a group record keyed by the message's sequence field; the reply arrives
            // in the get-group case.
            case 17925: { // D_SD_JOIN_TG
                DSdJoinTg sdJoinTg = null;
                if (msg.obj instanceof DSdJoinTg) {
                    sdJoinTg = (DSdJoinTg) msg.obj;
                }
                if (sdJoinTg == null) {
                    Logger.log(100, "itrunkTgListFragment", "get MSG_D_SD_JOIN_TG without correct sd instance");
                    return false;
                }
                MyApplication.getDataManager().requestTg(sdJoinTg.sequence, handler, (byte) 2);
                break;
            }

            // If the group being left is the attached one, its channel is detached first. The loop
            // then looks for the local user: finding it shows a notice, removes the group locally
            // and stops the loop, while every id checked before it sets othersKicked. For userIds
            // {7, self}, 7 sets othersKicked, self removes the group, and the group record is
            // still requested afterwards.
            case 17926: { // D_SD_KICKOUT_TG
                DSdKickoutTg sdKickoutTg = null;
                if (msg.obj instanceof DSdKickoutTg) {
                    sdKickoutTg = (DSdKickoutTg) msg.obj;
                }
                if (sdKickoutTg == null) {
                    Logger.log(100, "itrunkTgListFragment", "get SD_KICKOUT_TG without correct sd instance");
                    return false;
                }
                int kickTgId = sdKickoutTg.tgId;
                if (attachingTg != null && attachingTg.id == kickTgId) {
                    PttChannel channel = MyApplication.findPttFsm(kickTgId);
                    if (channel != null) {
                        channel.detach(true);
                    }
                }
                boolean othersKicked = false;
                if (sdKickoutTg.userIds != null) {
                    for (int userId : sdKickoutTg.userIds) {
                        if (userId == SettingsStore.getUserId()) {
                            ChannelState tg = MyApplication.getDataManager().getTg(kickTgId);
                            if (tg != null) {
                                if (toast == null) {
                                    toast = Toast.makeText(getActivity().getApplicationContext(),
                                            getString(R.string.ui_notice_tg_you_are_kicked_out) + tg.getName(),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    toast.cancel();
                                    toast.setText(getString(R.string.ui_notice_tg_you_are_kicked_out) + tg.getName());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                }
                                toast.show();
                            }
                            MyApplication.getDataManager().removeTg(kickTgId, handler);
                            break;
                        }
                        othersKicked = true;
                    }
                }
                if (othersKicked) {
                    MyApplication.getDataManager().requestTg(kickTgId, handler, (byte) 2);
                }
                break;
            }

            // The changed group's record is fetched again; the get-group reply rebuilds the list.
            case 17927: { // D_SD_TG_CHANGE
                TgChangeMsg sdTgChange = null;
                if (msg.obj instanceof TgChangeMsg) {
                    sdTgChange = (TgChangeMsg) msg.obj;
                }
                if (sdTgChange == null) {
                    Logger.log(100, "itrunkTgListFragment", "get MSG_D_SD_TG_CHANGE without correct sd instance");
                    return false;
                }
                MyApplication.getDataManager().requestTg(sdTgChange.tgid, handler, (byte) 2);
                break;
            }

            // A profile id of 0 is ignored; any other id causes that user's record to be fetched
            // again.
            case 17928: { // D_SD_PROFILE_CHANGE
                ProfileChangeMsg sdProfileChange = null;
                if (msg.obj instanceof ProfileChangeMsg) {
                    sdProfileChange = (ProfileChangeMsg) msg.obj;
                }
                if (sdProfileChange == null) {
                    Logger.log(100, "itrunkTgListFragment", "get MSG_D_SD_PROFILE_CHANGE without correct sd instance");
                    return false;
                }
                if (sdProfileChange.profileId != 0) {
                    MyApplication.getDataManager().requestUser(sdProfileChange.profileId, handler, (byte) 2);
                }
                break;
            }

            // Deleted users are removed, and disabled users are stored with their new state.
            // Entries that are neither deleted nor disabled trigger a fresh fetch of the user. If
            // an entry is the local user, the group is detached and the session ends. With an
            // engine this goes through engine.forceLeave; without one, every activity is finished
            // and the login screen opens as a forced logout.
            case 17938: { // D_SD_UPDATE_USER_STATE
                UserStateMsg sdUserState = null;
                if (msg.obj instanceof UserStateMsg) {
                    sdUserState = (UserStateMsg) msg.obj;
                }
                if (sdUserState == null) {
                    Logger.log(100, "itrunkTgListFragment", "get MSG_D_SD_UPDATE_USER_STATE without correct sd instance");
                    return false;
                }
                BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                for (int i = 0; i < sdUserState.count; i++) {
                    if (UserStateMsg.isDeleted(sdUserState.userStates[i])) {
                        MyApplication.getDataManager().removeUser(sdUserState.userIds[i]);
                        if (sdUserState.userIds[i] == SettingsStore.getUserId()) {
                            doDetachTG(true);
                            if (engine != null) {
                                engine.forceLeave(getString(R.string.text_service_account_deleted));
                                // This break leaves the for loop, not the switch, so entries after
                                // the local user's are not processed.
                                break;
                            }
                            MyApplication.finishAllActivities();
                            Intent intent = new Intent(MyApplication.getInstance(), itrunkLoginActivity.class);
                            intent.putExtra("INTENT_PARAM_FORCE_LOGOUT", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("INTENT_PARAM_RELOGIN");
                            startActivity(intent);
                            break;
                        }
                    } else if (!UserStateMsg.isEnabled(sdUserState.userStates[i])) {
                        MyApplication.getDataManager().updateUserState(sdUserState.userIds[i], sdUserState.userStates[i]);
                        if (sdUserState.userIds[i] == SettingsStore.getUserId()) {
                            doDetachTG(true);
                            if (engine != null) {
                                engine.forceLeave(getString(R.string.text_service_account_disabled));
                                break;
                            }
                            MyApplication.finishAllActivities();
                            Intent intent = new Intent(MyApplication.getInstance(), itrunkLoginActivity.class);
                            intent.putExtra("INTENT_PARAM_FORCE_LOGOUT", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("INTENT_PARAM_RELOGIN");
                            startActivity(intent);
                            break;
                        }
                    } else {
                        MyApplication.getDataManager().requestUser(sdUserState.userIds[i], null, (byte) 2);
                    }
                }
                break;
            }

            // A deleted group is announced when it is known and then removed. A disabled group is
            // removed silently. An enabled group is fetched again. A state matching none of the
            // three is ignored.
            case 17939: { // D_SD_UPDATE_TG_STATE
                TgStateMsg sdTgState = null;
                if (msg.obj instanceof TgStateMsg) {
                    sdTgState = (TgStateMsg) msg.obj;
                }
                if (sdTgState == null) {
                    Logger.log(100, "itrunkTgListFragment", "get MSG_D_SD_UPDATE_TG_STATE without correct sd instance");
                    return false;
                }
                for (int i = 0; i < sdTgState.count; i++) {
                    Logger.debug("UPDATE_TG_STATE", "D_SD_UPDATE_TG_STATE sd.states[i]: " + (int) sdTgState.tgStates[i]);
                    if (TgStateMsg.isDeleted(sdTgState.tgStates[i])) {
                        ChannelState tg = MyApplication.getDataManager().getTg(sdTgState.tgIds[i]);
                        if (tg != null) {
                            ToastHelper.showToast(getActivity().getApplicationContext(),
                                    getString(R.string.text_talk_group) + tg.getName() + getString(R.string.text_deleted),
                                    Toast.LENGTH_SHORT);
                        }
                        MyApplication.getDataManager().removeTg(sdTgState.tgIds[i], handler);
                    } else if (TgStateMsg.isDisabled(sdTgState.tgStates[i])) {
                        MyApplication.getDataManager().removeTg(sdTgState.tgIds[i], handler);
                    } else if (TgStateMsg.isEnabled(sdTgState.tgStates[i])) {
                        MyApplication.getDataManager().requestTg(sdTgState.tgIds[i], handler, (byte) 2);
                    }
                }
                break;
            }

            // Status 1 selects the failure text with a long vibration; any other status counts as
            // success with a short one. The cast assumes the payload is an EmergencyAckMsg or
            // null.
            case 18694: { // emergency alarm result
                EmergencyAckMsg ack = (EmergencyAckMsg) msg.obj;
                if (ack != null) {
                    String tip;
                    if (ack.status == 1) {
                        tip = getString(R.string.request_state_send_emergency_alarm_failed);
                        vibrate(1);
                    } else {
                        tip = getString(R.string.request_state_send_emergency_alarm_success);
                        vibrate(0);
                    }
                    if (getActivity() != null) {
                        ToastHelper.showToast(getActivity(), tip, Toast.LENGTH_SHORT);
                    }
                }
                break;
            }

            // Rebuilds the list from the cache.
            case 19461:
                refreshTgList();
                break;

            // Replays a knob turn that was recorded while another screen was in front, using
            // pendingDirection.
            case 33751050:
                if (resumePending) {
                    switchAttachedTg(pendingDirection);
                }
                break;

            // Leaves the current group with the exiting hint but remembers it in pendingTg.
            // keepAttach stops refreshTgList from attaching another group, so onResume can restore
            // this one.
            case 33882113:
                doDetachTG(true);
                keepAttach = true;
                pendingTg = attachingTg;
                break;

            // The payload is a group id; an id not in the cache is ignored.
            case 33882114: {
                int tgId = (Integer) msg.obj;
                ChannelState tg = MyApplication.getDataManager().getTg(tgId);
                if (tg != null) {
                    attachTg(tg);
                }
                break;
            }

            // Sent by attachTg when the chosen group has no channel. The loop walks forward from
            // the attached group past every group that has no channel; if none is left,
            // attachTg(null) clears the attachment. For a list A, B, C with A attached and only C
            // having a channel, B is skipped and C is attached.
            case 33882115:
                if (tgListAdapter != null) {
                    // skip the groups that have no ptt channel yet
                    ChannelState next;
                    for (next = tgListAdapter.getNextGroup(attachingTg);
                         next != null && MyApplication.findPttFsm(next.id) == null;
                         next = tgListAdapter.getNextGroup(next)) {
                    }
                    attachTg(next);
                }
                break;

            // Posted by onResume and by onScoState; runs startBluetoothSco.
            case 33882116:
                startBluetoothSco();
                break;

            // Same as the keep-attach case above, but the current group is not detached.
            case 33882117:
                keepAttach = true;
                pendingTg = attachingTg;
                break;

            // Hold timeout: shows the error, marks the request rejected and stops the talk.
            // releasePtt removes any queued copy of this message.
            case 33882118:
                showPttError(getString(R.string.ptt_state_ptt_hold_timeout));
                pttUiState = PTT_UI_STATE_RTV_REJECTED;
                if (pttFsm != null) {
                    pttFsm.stopTalk();
                }
                break;

            // This message and the two below are posted by onScoState with delays. Each one only
            // forwards to the Bluetooth receiver.
            case 33882119:
                BroadCastR_BlueTooth.getInstance().openSco();
                break;

            case 33882120:
                BroadCastR_BlueTooth.getInstance().closeSco();
                break;

            case 33882121:
                BroadCastR_BlueTooth.getInstance().reconnect();
                break;

            // Consumed without action so they do not reach the default branch's log; 34668553 is
            // one of the registered short-data ids.
            case 34668553:
            case 536936454:
                break;

            // While the PTT screen is open, the request is left to that screen. Otherwise the
            // attached group is kept in pendingTg for a later restore. If that group refuses the
            // caller by rank, priority and id, an alert screen opens instead. An accepted request
            // goes to handleServiceRequest, and the engine's unprocessed request is cleared. A
            // payload of another type is consumed without effect.
            case 34668554: // D_SD_SERVICE_REQUEST
                if (MyApplication.getActivity("itrunkPttActivity") != null) {
                    return true;
                }

                if (msg.obj != null && msg.obj instanceof ServiceRequestMsg) {
                    ServiceRequestMsg serviceMessage = (ServiceRequestMsg) msg.obj;

                    pendingTg = attachingTg;

                    if (attachingTg != null && !MyApplication.getDataManager().acceptsServiceRequest(attachingTg.id,
                            serviceMessage.callerRank, serviceMessage.callerPri, serviceMessage.caller)) {
                        Intent intent = new Intent(getActivity(), RtvAlertActivity.class);
                        intent.putExtra("INTENT_PARAM_SERVICE_REQUEST", true);
                        intent.putExtra("INTENT_PARAM_TALKGROUP_ID", serviceMessage.tg);
                        intent.putExtra("INTENT_PARAM_CALLER_ID", serviceMessage.caller);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    }

                    handleServiceRequest(serviceMessage);

                    BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                    if (engine != null) {
                        engine.unprocessedRequest = null;
                    }
                    break;
                }
                return true;

            // Only waterproof devices announce the result by speech: ack type 65 is spoken as
            // success and any other type as failure. The cast assumes a ServiceRequestAckMsg.
            case 34668555: // D_SD_SERVICE_REQUEST_ACK
                if (DeviceUtils.isWaterproofDevice()) {
                    final ServiceRequestAckMsg sdRttAckNoticed = (ServiceRequestAckMsg) msg.obj;
                    if (sdRttAckNoticed.ackType == 65) {
                        Notifier.speak(getString(R.string.text_rtt_success));
                        break;
                    }
                    Notifier.speak(getString(R.string.text_rtt_failed));
                }
                break;

            // Acts only when a network error is showing. It clears the banner and asks the current
            // channel to attach again; that result arrives in the attach-result case without
            // REQUEST_ATTACH.
            case 34668561:
                if (!networkOk) {
                    hideNetworkError();
                    if (pttFsm != null) {
                        pttFsm.attach();
                    }
                }
                break;

            // Shows the recovery banner and sets networkOk to false, which blocks PTT and list
            // taps until a success clears it.
            case 34668562:
                showNetworkError(getString(R.string.text_service_unavailable_recover));
                break;

            // Refreshes the list rows and the unread counter.
            case 34668564:
                if (tgListAdapter != null) {
                    tgListAdapter.refresh();
                }
                updateUnreadIcons();
                break;

            // When registerShortData found no engine, it only started one and registered nothing.
            // Calling it again here registers every event id once getInstance returns the engine.
            case 34668799:
                registerShortData();
                break;

            // Only a success code rebuilds the list.
            case 268435712:
                if (msg.arg1 == 0) {
                    refreshTgList();
                }
                break;

            // Replays a service request that was parked while its caller's record was fetched.
            case 268435716:
                if (hasFlag(REQUEST_SERVICE_REQUEST)) {
                    clearFlag(REQUEST_SERVICE_REQUEST);
                    handleServiceRequest(pendingServiceRequest);
                }
                break;

            // Reply to a group fetch. On success a parked service request takes priority and ends
            // the case. Otherwise, with nothing attached, the saved default group is attached, or
            // the first cached group when the default is not cached. A returned record with the
            // attached group's id replaces attachingTg so that later reads see its fresh fields.
            case 268435970: // get tg response
                if (msg.arg1 == 0) {
                    if (hasFlag(REQUEST_SERVICE_REQUEST)) {
                        clearFlag(REQUEST_SERVICE_REQUEST);
                        handleServiceRequest(pendingServiceRequest);
                        break;
                    }

                    if (attachingTg == null) {
                        if (MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()) != null) {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        } else {
                            ArrayList list = MyApplication.getDataManager().getTgList(1, 1);
                            if (list.size() > 0) {
                                attachTg((ChannelState) list.get(0));
                            }
                        }
                    }

                    if (msg.obj != null) {
                        ChannelState info = (ChannelState) msg.obj;
                        if (attachingTg != null && info != null && attachingTg.id == info.id) {
                            attachingTg = info;
                        }
                    }

                    refreshTgList();
                    break;
                }

                // Code 108002 carries the group id. The list is rebuilt and, if that id is the
                // attached group, the saved default group is attached instead; when the default is
                // not cached that call clears the attachment.
                if (msg.arg1 == 108002) {
                    if (msg.obj != null) {
                        refreshTgList();

                        int tgid = (Integer) msg.obj;

                        if (attachingTg != null && attachingTg.id == tgid) {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        }
                    }
                    break;
                }

                Logger.log(80, "itrunkTgListFragment", "fail to get tg");
                break;

            // On success the list is reloaded from the cache with room for one more group than it
            // shows.
            case 268435972:
                if (msg.arg1 == 0 && tgListAdapter != null) {
                    loadTgList(tgListAdapter.getCount() + 1);
                }
                break;

            // The payload is the id of the group this result concerns. With no groups left, the
            // attachment is cleared. With nothing attached, the saved default group is attached.
            // If the affected group is the attached one, the saved default is chosen when it
            // differs and is still cached; otherwise the next listed group is chosen. PTT is then
            // released if the local user was talking in that group.
            case 268435984:
                if (msg.arg1 == 0) {
                    ArrayList tglist = MyApplication.getDataManager().getTgList(1, -1);
                    if (tglist.size() == 0) {
                        attachTg(null);
                        refreshTgList();
                        break;
                    }

                    if (attachingTg == null) {
                        attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                    } else if (attachingTg.id == (Integer) msg.obj) {
                        boolean localTgsContainsAttachingTg = false;
                        for (Object tg : tglist) {
                            if (((ChannelState) tg).id == SettingsStore.getAttachingTg()) {
                                localTgsContainsAttachingTg = true;
                                break;
                            }
                        }
                        if (attachingTg.id != SettingsStore.getAttachingTg() && localTgsContainsAttachingTg) {
                            ChannelState tg = MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg());
                            if (tg != null) {
                                attachTg(tg);
                            } else {
                                attachTg(tgListAdapter.getNextGroup(attachingTg));
                            }
                        } else {
                            attachTg(tgListAdapter.getNextGroup(attachingTg));
                        }
                    }

                    // attachTg only queues a different group while the old one detaches, so
                    // attachingTg still holds the affected group here even when a switch is under
                    // way.
                    if (attachingTg != null && attachingTg.id == (Integer) msg.obj && pttPressed
                            && talkerId == SettingsStore.getUserId()) {
                        releasePtt();
                    }
                    refreshTgList();
                }
                break;

            // Stops and hides the loading indicator whatever the flags say. For a speaker reply,
            // the first IdListBuilder supplies the attached ids.
            case 268435986: {
                if (hasFlag(REQUEST_TG_LIST)) {
                    clearFlag(REQUEST_TG_LIST);
                    refreshTgList();
                }

                if (hasFlag(REQUEST_SPEAKER_INFO)) {
                    clearFlag(REQUEST_SPEAKER_INFO);
                    IdListBuilder[] speakerList = (IdListBuilder[]) msg.obj;

                    if (speakerList != null && speakerList.length > 0) {
                        updateAttachMembers(speakerList[0].toArray());
                    }
                }

                AnimationDrawable pb = (AnimationDrawable) pbTgList.getDrawable();
                if (pb != null) {
                    pb.stop();
                }
                pbTgList.setVisibility(View.GONE);
                break;
            }

            // Reply to a group-list request, routed by the first matching flag in this order:
            // initial load, next page, pull refresh. Only that flag is cleared, so when
            // REQUEST_TG_ALL and REQUEST_MORE_TGS are both set, a reply is taken as the initial
            // load and only a later one as the page. With no flag set the list is simply rebuilt.
            case 268435988: // talk group list loaded
                if (hasFlag(REQUEST_TG_ALL)) {
                    clearFlag(REQUEST_TG_ALL);

                    if (msg.arg1 == 0) {
                        ArrayList channelStates = (ArrayList) msg.obj;

                        if (channelStates != null && channelStates.size() > 0) {
                            ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
                            for (int i = 0; i < channelStates.size(); i++) {
                                if (channelStates.get(i) != null) {
                                    groupItems.add(new GroupItem((ChannelState) channelStates.get(i)));
                                }
                            }

                            if (tgListAdapter != null) {
                                tgListAdapter.loadGroups(groupItems);
                                initTgData();
                            }

                            // A full page of 20, the page size loadInitialTgs and onCompleted
                            // request, enables scanning for more groups. An empty reply disables
                            // scanning and refreshes the rows after one second.
                            if (channelStates.size() >= 20) {
                                tgListView.scanEnabled = true;
                            }
                        } else {
                            tgListView.scanEnabled = false;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (tgListAdapter != null) {
                                        tgListAdapter.refresh();
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        // A failed initial load retries from the cache after one second, reading
                        // one group more than the adapter holds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tgListAdapter != null) {
                                    loadTgList(tgListAdapter.getCount() + 1);
                                }
                            }
                        }, 1000);
                    }

                    AnimationDrawable pbAll = (AnimationDrawable) pbTgList.getDrawable();
                    if (pbAll != null) {
                        pbAll.stop();
                    }
                    pbTgList.setVisibility(View.GONE);
                    break;
                }

                // Next-page reply: the groups are merged into the adapter, and an empty page or
                // code 108002 turns scanning off. onRefreshComplete ends the list's loading state
                // in every outcome.
                if (hasFlag(REQUEST_MORE_TGS)) {
                    clearFlag(REQUEST_MORE_TGS);
                    if (msg.arg1 == 0) {
                        ArrayList channelStates = (ArrayList) msg.obj;
                        if (channelStates != null && channelStates.size() > 0) {
                            ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
                            for (int i = 0; i < channelStates.size(); i++) {
                                groupItems.add(new GroupItem((ChannelState) channelStates.get(i)));
                            }

                            tgListAdapter.mergeGroups(groupItems);

                            loadingMore = false;
                        } else {
                            tgListView.scanEnabled = false;
                        }
                    } else if (msg.arg1 == 108002) {
                        tgListView.scanEnabled = false;
                    }
                    tgListView.onRefreshComplete();
                    break;
                }

                // Pull-refresh reply; on success the list is rebuilt from the cache.
                if (hasFlag(REQUEST_REFRESH_TG)) {
                    clearFlag(REQUEST_REFRESH_TG);
                    if (msg.arg1 == 0) {
                        refreshTgList();
                    }
                    tgListView.onRefreshComplete();
                    break;
                }

                refreshTgList();
                break;

            // Successful join: the group is marked joined, flagged as skipped and saved. If its
            // active index names a console user, the PTT screen opens straight on the group with
            // no transition animation.
            case 268435990: // join tg response
                if (msg.arg1 == 0) {
                    ChannelState tg = (ChannelState) msg.obj;
                    MyApplication.getDataManager().setTgJoined(tg.id, true);

                    tg.setSkipped(true);
                    MyApplication.getDataManager().saveTg(tg, handler);

                    int mic = tg.getActiveIndex();
                    ConfigData user = MyApplication.getDataManager().getConsoleUser(mic);
                    if (user != null) {
                        Intent intent = new Intent(getActivity(), itrunkPttActivity.class);
                        intent.putExtra("INTENT_PARAM_TG_ID", tg.id);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                        Logger.debug("JoinTG", "console " + user.summary + " pull me to tg activity: " + tg.id);
                    } else {
                        Logger.debug("JoinTG", "joined a new tg " + tg.id);
                    }

                    refreshTgList();
                    break;
                }

                // The failure text appends the payload. The try block also covers a detached
                // fragment, for which getActivity returns null.
                try {
                    ToastHelper.showToast(getActivity().getApplicationContext(),
                            getString(R.string.ui_notice_tg_join_tg_failed) + msg.obj, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    Logger.logException(80, "itrunkTgListFragment", e);
                }
                break;

            // Success hands the list to the adapter's cache; failure is only logged.
            case 268436480:
                if (msg.arg1 == 0) {
                    ArrayList arr = (ArrayList) msg.obj;
                    if (tgListAdapter != null) {
                        tgListAdapter.setCachedList(arr);
                    }
                    break;
                }
                Logger.log(80, "itrunkTgListFragment", "fail to get rc pf");
                break;

            // Only grants for the attached group are handled, and an unknown caller's record is
            // requested as well.
            case 536936449: { // PTT_IND_RT_GRANT
                PttId grantInfo = (PttId) msg.obj;
                if (grantInfo != null && attachingTg != null) {
                    if (grantInfo.tgid == attachingTg.id) {
                        handleGrant(grantInfo);
                        if (MyApplication.getDataManager().getUser(grantInfo.caller) == null) {
                            MyApplication.getDataManager().requestUsers(new int[] { grantInfo.caller }, handler);
                        }
                    }
                    break;
                }
                Logger.log(80, "itrunkTgListFragment", "no callInfo in PttFsmCom.PTT_IND_RT_GRANT");
                break;
            }

            // A release on the attached group plays a short tone before the state update.
            case 536936450: { // PTT_IND_RT_RELEASE
                PttId releaseInfo = (PttId) msg.obj;
                if (releaseInfo != null && attachingTg != null) {
                    if (releaseInfo.tgid == attachingTg.id) {
                        if (toneGenerator != null) {
                            toneGenerator.startTone(28, 100);
                        }
                        handleRelease(releaseInfo);
                    }
                    break;
                }
                Logger.log(80, "itrunkTgListFragment", "no callInfo in PttFsmCom.PTT_IND_RT_RELEASE");
                break;
            }

            // A preemption is stored in pttIndMessages, and rtvSpeakingId is cleared when it
            // belongs to another burst. When the burst differs from talkingPttId, it becomes the
            // talking burst: SPEAK moves to PREEMPTED with rtvSpeakingId set, LISTEN stays, and
            // every other state moves to LISTEN. For example, in SPEAK with burst 1, a preemption
            // by burst 5 leaves PREEMPTED with talkingPttId 5 and rtvSpeakingId 5. A repeat of the
            // current burst changes no state.
            case 536936451: { // PTT_IND_RT_PREEMT
                PttId preemptInfo = (PttId) msg.obj;

                if (preemptInfo == null) {
                    Logger.log(80, "itrunkTgListFragment", "no callInfo in PttFsmCom.PTT_IND_RT_PREEMT");
                    break;
                }

                if (toneGenerator != null) {
                    toneGenerator.startTone(14, 500);
                }

                if (MyApplication.getDataManager().getUser(preemptInfo.caller) == null) {
                    MyApplication.getDataManager().requestUsers(new int[] { preemptInfo.caller }, handler);
                }

                if (preemptInfo != null) {
                    if (preemptInfo.caller != 0 && preemptInfo.ptt != 0) {
                        synchronized (stateLock) {
                            pttIndMessages.put(preemptInfo.ptt, preemptInfo);
                            if (rtvSpeakingId != 0 && rtvSpeakingId != preemptInfo.ptt) {
                                rtvSpeakingId = 0;
                            }
                        }
                        showGrantStatus(MyApplication.getDataManager().getUser(preemptInfo.caller));

                        switch (pttUiState) {
                            case PTT_UI_STATE_IDLE:
                                Logger.debug("itrunkTgListFragment",
                                        "get IND_RT_PREEMT in PTT_UI_STATE_IDLE for pttID " + preemptInfo.ptt);
                                if (talkingPttId != preemptInfo.ptt) {
                                    synchronized (stateLock) {
                                        talkingPttId = preemptInfo.ptt;
                                        talkerId = preemptInfo.caller;
                                        pttUiState = PTT_UI_STATE_LISTEN;
                                    }
                                }
                                break;
                            case PTT_UI_STATE_LISTEN:
                                Logger.debug("itrunkTgListFragment",
                                        "get IND_RT_PREEMT in PTT_UI_STATE_LISTEN for pttID " + preemptInfo.ptt);
                                if (talkingPttId != preemptInfo.ptt) {
                                    synchronized (stateLock) {
                                        talkingPttId = preemptInfo.ptt;
                                        talkerId = preemptInfo.caller;
                                    }
                                }
                                break;
                            case PTT_UI_STATE_RTV_SPEAK:
                                Logger.debug("itrunkTgListFragment",
                                        "get IND_RT_PREEMT in PTT_UI_STATE_RTV_SPEAK for pttID " + preemptInfo.ptt);
                                if (talkingPttId != preemptInfo.ptt) {
                                    synchronized (stateLock) {
                                        talkingPttId = preemptInfo.ptt;
                                        talkerId = preemptInfo.caller;
                                        rtvSpeakingId = preemptInfo.ptt;
                                        pttUiState = PTT_UI_STATE_RTV_PREEMPTED;
                                    }
                                }
                                break;
                            case PTT_UI_STATE_RTV_PREEMPTED:
                                Logger.debug("itrunkTgListFragment",
                                        "get IND_RT_PREEMT in PTT_UI_STATE_RTV_PREEMPTED for pttID " + preemptInfo.ptt);
                                if (talkingPttId != preemptInfo.ptt) {
                                    synchronized (stateLock) {
                                        talkingPttId = preemptInfo.ptt;
                                        talkerId = preemptInfo.caller;
                                        pttUiState = PTT_UI_STATE_LISTEN;
                                    }
                                }
                                break;
                            case PTT_UI_STATE_RTV_REJECTED:
                                Logger.debug("itrunkTgListFragment",
                                        "get IND_RT_PREEMT in PTT_UI_STATE_RTV_REJECTED for pttID " + preemptInfo.ptt);
                                if (talkingPttId != preemptInfo.ptt) {
                                    synchronized (stateLock) {
                                        talkingPttId = preemptInfo.ptt;
                                        talkerId = preemptInfo.caller;
                                        pttUiState = PTT_UI_STATE_LISTEN;
                                    }
                                }
                                break;
                            case PTT_UI_STATE_RTV_PREEMPTING:
                                Logger.debug("itrunkTgListFragment",
                                        "get IND_RT_PREEMT in PTT_UI_STATE_RTV_PREEMPTING for pttID " + preemptInfo.ptt);
                                if (talkingPttId != preemptInfo.ptt) {
                                    synchronized (stateLock) {
                                        talkingPttId = preemptInfo.ptt;
                                        talkerId = preemptInfo.caller;
                                        pttUiState = PTT_UI_STATE_LISTEN;
                                    }
                                }
                                break;
                            case PTT_UI_STATE_RTV_REQUESTING:
                                Logger.debug("itrunkTgListFragment",
                                        "get IND_RT_PREEMT in PTT_UI_STATE_RTV_REQUESTING for pttID " + preemptInfo.ptt);
                                if (talkingPttId != preemptInfo.ptt) {
                                    synchronized (stateLock) {
                                        talkingPttId = preemptInfo.ptt;
                                        talkerId = preemptInfo.caller;
                                        pttUiState = PTT_UI_STATE_LISTEN;
                                    }
                                }
                                break;
                            default:
                                Logger.log(100, "itrunkTgListFragment",
                                        "get IND_RT_PREEMT in procEvent_IND_RT_PREEMT()'s unknown state for pttID "
                                                + preemptInfo.ptt);
                                break;
                        }
                        break;
                    }
                    Logger.log(40, "itrunkTgListFragment", "get PREEMT eventId with invalid caller or pttid");
                }
                break;
            }

            // An acknowledgement for another group returns false. Otherwise any network banner is
            // cleared and the member list is read again.
            case 536936453: { // attach ack
                int tgId = (Integer) msg.obj;
                if (attachingTg != null && tgId != attachingTg.id) {
                    return false;
                }
                if (!networkOk) {
                    hideNetworkError();
                }
                refreshAttachList();
                break;
            }

            // Offline notice, acted on only while networkState is 0. A held PTT is released, the
            // offline banner shown, the attaching hint hidden and attachState set to the
            // network-failure code.
            case 536936455:
                synchronized (this) {
                    if (networkState == 0) {
                        if (pttPressed) {
                            releasePtt();
                        }
                        showNetworkError(getString(R.string.text_network_disable_and_offline));
                        attachingHint.setVisibility(View.GONE);
                        attachState = 108001;
                    }
                    break;
                }

            // Interrupt of the local talk. A nonzero caller is shown as a grab by that user and
            // sets PREEMPTED; caller 0 shows the rights-aborted error and sets REJECTED.
            // grantPending is cleared either way.
            case 536936456: { // PTT_IND_RT_INTERRUPTE
                PttId interruptInfo = (PttId) msg.obj;
                if (interruptInfo == null) {
                    Logger.log(100, "itrunkTgListFragment", "get PTT_IND_RT_INTERRUPTE without callInfo");
                    return false;
                }

                if (toneGenerator != null) {
                    toneGenerator.startTone(14, 500);
                }

                if (MyApplication.getDataManager().getUser(interruptInfo.caller) == null) {
                    MyApplication.getDataManager().requestUsers(new int[] { interruptInfo.caller }, handler);
                }

                Logger.debug("itrunkTgListFragment", "get IND_RT_INTERRUPT for pttID " + interruptInfo.ptt);

                grantPending = false;

                if (interruptInfo.caller != 0) {
                    showGrantStatus(MyApplication.getDataManager().getUser(interruptInfo.caller));
                    pttUiState = PTT_UI_STATE_RTV_PREEMPTED;
                    break;
                }
                showPttError(getString(R.string.tg_state_call_rights_abort));
                pttUiState = PTT_UI_STATE_RTV_REJECTED;
                break;
            }

            // Here the group id arrives in arg2, not in obj as it does for the acknowledgement.
            case 536936457: { // attach success
                int tgid = msg.arg2;
                if (attachingTg != null && tgid != attachingTg.id) {
                    return false;
                }
                refreshAttachList();
                break;
            }

            // Reason 1: if the attached group went offline, the saved default group is attached,
            // or the next group when the default is the lost one. attachTg only queues a different
            // group while the old one detaches, so attachingTg still names the lost group in the
            // toast. Reasons 2 and 3 announce lost membership or dissolution and then remove the
            // group; any other reason is ignored.
            case 536936464: { // service offline / talk group dismissed
                int tgId = (Integer) msg.obj;
                int reason = msg.arg2;
                if (reason == 1) {
                    if (attachingTg != null && attachingTg.id == tgId) {
                        if (tgId != SettingsStore.getAttachingTg()) {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        } else {
                            attachTg(tgListAdapter.getNextGroup(attachingTg));
                        }
                        if (getActivity() != null) {
                            ToastHelper.showToast(getActivity(),
                                    attachingTg.getName() + getString(R.string.text_service_disconnected),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                }
                if (reason != 3 && reason != 2) {
                    break;
                }

                String msgTmp = "";
                ChannelState tg = MyApplication.getDataManager().getTg(tgId);
                if (tg != null) {
                    if (reason == 2) {
                        msgTmp = getString(R.string.ui_notice_tg_you_are_no_longer_tg_member)
                                + tg.getName() + getString(R.string.text_member);
                    } else if (reason == 3) {
                        msgTmp = tg.getName() + getString(R.string.text_dissolved);
                    }
                    if (msgTmp.length() > 0) {
                        ToastHelper.showToast(getActivity(), msgTmp, Toast.LENGTH_SHORT);
                    }
                }

                MyApplication.getDataManager().removeTg(tgId, handler);
                break;
            }

            // Attach result; a result for another group returns false. The layout switches to the
            // attached view, the code is stored in attachState and stale indications are dropped.
            // REQUEST_ATTACH marks the result of attachTg's own request. Without the flag the
            // result follows a re-attach, such as after network recovery; success then also resets
            // networkState and rebuilds the banner from the channel's current call.
            case 536936705: { // attach result
                int tgId = (Integer) msg.obj;
                if (attachingTg != null && attachingTg.id != tgId) {
                    Logger.log(80, "itrunkTgListFragment",
                            "get rsp_attach with tgid " + tgId + " while attachingTg is" + attachingTg.id);
                    return false;
                }

                attaching = false;
                attachTgContainer.setVisibility(View.VISIBLE);
                attachingHint.setVisibility(View.GONE);
                groupHintContainer.setVisibility(View.GONE);
                attachList.setVisibility(View.VISIBLE);
                groupAttachCntContainer.setVisibility(View.VISIBLE);

                attachState = msg.arg1;

                // Indications from before this attach no longer describe the channel.
                pttIndMessages.clear();

                if (hasFlag(REQUEST_ATTACH)) {
                    clearFlag(REQUEST_ATTACH);

                    if (msg.arg1 == 0) {
                        if (attachingTg != null) {
                            updateAttachMembers(MyApplication.getDataManager().getAttachedIds(attachingTg.id));
                        }
                        hideNetworkError();
                        // A knob turn made while the PTT screen was in front reopens that screen
                        // now that the group is attached.
                        if (resumePending) {
                            openAttachedPtt(1);
                            resumePending = false;
                        }
                    } else if (msg.arg1 == 108001) {
                        showNetworkError(getString(R.string.ui_notice_tg_attach_tg_failed_net));
                    } else if (msg.arg1 == 108003) {
                        showNetworkError(getString(R.string.ui_notice_tg_timeout_and_offline));
                    } else if (msg.arg1 == 32769) {
                        // arg2 refines code 32769: 1 means the server is busy, 2 not a member (the
                        // group is removed locally), 3 the user is busy, and anything else a
                        // generic failure. The not-member branch acts only while callback is set.
                        if (msg.arg2 == 1) {
                            showNetworkError(getString(R.string.text_service_server_busy_try_later));
                        } else if (msg.arg2 == 2) {
                            if (callback != null) {
                                groupHintContainer.setVisibility(View.VISIBLE);
                                groupHintContainer.setBackgroundResource(R.color.bg_red);
                                groupHint.setText(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                                callback.setSelectable(true);
                                MyApplication.getDataManager().removeTg(tgId, handler);
                            }
                        } else if (msg.arg2 == 3) {
                            showNetworkError(getString(R.string.user_state_busy_and_try_later));
                        } else {
                            showNetworkError(getString(R.string.ui_notice_tg_failed_and_offline));
                        }
                    }
                } else if (msg.arg1 == 0) {
                    hideNetworkError();
                    refreshAttachList();
                    synchronized (this) {
                        networkState = 0;
                    }

                    // A call already running by another member is replayed as a grant; a call by
                    // the local user, or no call, hides the banner.
                    if (pttFsm != null) {
                        PttId curTalkerCallInfo = pttFsm.getCurrentCall();
                        if (curTalkerCallInfo != null && curTalkerCallInfo.caller != SettingsStore.getUserId()) {
                            handleGrant(curTalkerCallInfo);
                        } else {
                            hideTalkStatus();
                        }
                    }
                    if (resumePending) {
                        openAttachedPtt(1);
                        resumePending = false;
                    }
                } else if (msg.arg1 == 108001) {
                    showNetworkError(getString(R.string.ui_notice_tg_attach_tg_failed_net));
                } else if (msg.arg1 == 108003) {
                    showNetworkError(getString(R.string.text_network_break_try_recovering));
                } else if (msg.arg1 == 32769) {
                    if (msg.arg2 == 1) {
                        showNetworkError(getString(R.string.text_service_server_busy_try_later));
                    } else if (msg.arg2 == 2) {
                        if (callback != null) {
                            groupHintContainer.setVisibility(View.VISIBLE);
                            groupHintContainer.setBackgroundResource(R.color.bg_red);
                            groupHint.setText(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                            callback.setSelectable(true);
                            // Unlike the first-attach branch, a re-attach that finds the user is
                            // not a member also detaches and resets the saved active id to 0, so
                            // onResume falls back to the default group.
                            doDetachTG(false);
                            PrefUtils.putInt("active_tgid", 0);
                            MyApplication.getDataManager().removeTg(tgId, handler);
                        }
                    } else if (msg.arg2 == 3) {
                        showNetworkError(getString(R.string.user_state_busy_and_try_later));
                    } else {
                        showNetworkError(getString(R.string.ui_notice_tg_failed_and_offline));
                    }
                }

                updateUnreadIcons();

                // replay the knob turns queued while attaching
                if ((leftSwipeCount == 0 && rightSwipeCount == 0) || leftSwipeCount == rightSwipeCount) {
                    break;
                }
                // Only the net count matters: three right turns and one left give moveToTg(true,
                // 2), and equal counts do nothing. moveToTg resets both counters.
                if (rightSwipeCount > leftSwipeCount) {
                    int steps = rightSwipeCount - leftSwipeCount;
                    moveToTg(true, steps);
                    break;
                }
                if (rightSwipeCount < leftSwipeCount) {
                    int steps = leftSwipeCount - rightSwipeCount;
                    moveToTg(false, steps);
                }
                break;
            }

            // Successful talk response; results for another group are dropped. A valid reply with
            // ptt id 1 only plays the tone and refreshes the rows after 100 ms. Other valid
            // replies, and invalid ones in impolite mode, continue to handleRspRtOn, with the tone
            // and refresh skipped in impolite mode. attachingTg.id then becomes the application's
            // filter group.
            case 536936706: { // PTT_RSP_RT_ON
                if (msg.arg1 == 0) {
                    PttId rtOnInfo = (PttId) msg.obj;
                    if (attachingTg == null) {
                        Logger.log(40, "itrunkTgListFragment", "get PTT_RSP_RT_ON eventId when attachingTgInfo is null");
                        break;
                    }

                    if (rtOnInfo.caller != 0 && rtOnInfo.ptt != 0) {
                        if (rtOnInfo.tgid != attachingTg.id) {
                            Logger.log(40, "itrunkTgListFragment", "get PTT_RSP_RT_ON eventId for tg "
                                    + rtOnInfo.tgid + " while attachingTg is " + attachingTg.id);
                            break;
                        }

                        if (rtOnInfo.ptt == 1) {
                            if (toneGenerator != null) {
                                toneGenerator.startTone(19, 100);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (tgListAdapter != null) {
                                        tgListAdapter.refresh();
                                    }
                                }
                            }, 100);
                            break;
                        }
                    } else if (!SettingsStore.isImpoliteMode()) {
                        Logger.log(40, "itrunkTgListFragment", "get PTT_RSP_RT_ON eventId with invalid caller or pttid");
                        break;
                    }

                    if (!SettingsStore.isImpoliteMode()) {
                        if (toneGenerator != null) {
                            toneGenerator.startTone(19, 100);
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tgListAdapter != null) {
                                    tgListAdapter.refresh();
                                }
                            }
                        }, 100);
                    }
                    networkState = 0;
                    handleRspRtOn(rtOnInfo);
                    MyApplication.setFilterTgid(attachingTg.id);
                    break;
                }

                // Code 32771 rejects a direct call. Console calls show the wait-for-callback text.
                // Peer calls pick a text from arg2 values 65 to 69, and other arg2 values show
                // nothing. The reject reason passed on is 0.
                if (msg.arg1 == 32771) {
                    int rejectTgId = (Integer) msg.obj;

                    if (attachingTg != null && attachingTg.id != rejectTgId) {
                        return false;
                    }

                    if (consoleCall) {
                        String error = getString(R.string.call_state_wait_console_call_back);
                        handlePttRejected(msg.arg1, 0, error);
                        break;
                    }
                    if (peerCall) {
                        if (msg.arg2 == 68) {
                            String error = getString(R.string.ui_notice_contacts_peer_offline);
                            handlePttRejected(msg.arg1, 0, error);
                        } else if (msg.arg2 == 69) {
                            String error = getString(R.string.ui_notice_contacts_peer_busy);
                            handlePttRejected(msg.arg1, 0, error);
                        } else if (msg.arg2 == 65) {
                            String error = getString(R.string.call_state_wait_user_call_back);
                            handlePttRejected(msg.arg1, 0, error);
                        } else if (msg.arg2 == 66) {
                            String error = getString(R.string.ui_notice_contacts_peer_ringing);
                            handlePttRejected(msg.arg1, 0, error);
                        } else if (msg.arg2 == 67) {
                            String error = getString(R.string.call_state_user_is_online);
                            handlePttRejected(msg.arg1, 0, error);
                        }
                    }
                    break;
                }

                int tgid = (Integer) msg.obj;
                if (attachingTg != null && attachingTg.id != tgid) {
                    break;
                }

                // The remaining failure codes get a text here: network error, timeout (or peer
                // offline for direct calls), or state error. Any other code gets an empty text,
                // and arg2 is passed on as the reject reason.
                String error = "";
                if (msg.arg1 == 108001) {
                    error = getString(R.string.request_state_network_error);
                } else if (msg.arg1 == 108003) {
                    error = (!peerCall && !consoleCall)
                            ? getString(R.string.request_state_timeout)
                            : getString(R.string.ui_notice_contacts_peer_offline);
                } else if (msg.arg1 == 108004) {
                    error = getString(R.string.ptt_state_fsm_error);
                }
                handlePttRejected(msg.arg1, msg.arg2, error);
                break;
            }

            // Talk-off response for the attached group with a valid caller and ptt id. Code 108006
            // only warns, with a long vibration and a toast, when arg2 is 1002 or 108003, and
            // leaves the floor state alone. Codes 108001 and 108002 go to handleFailRspRtOff;
            // every other code, success included, goes to handleRspRtOff.
            case 536936707: // PTT_RSP_RT_OFF
                if (msg.obj != null && msg.obj instanceof PttId) {
                    PttId rtOffInfo = (PttId) msg.obj;
                    if (rtOffInfo.caller != 0 && rtOffInfo.ptt != 0) {
                        if (attachingTg != null && rtOffInfo.tgid == attachingTg.id) {
                            if (toneGenerator != null) {
                                toneGenerator.startTone(28, 100);
                            }
                            if (msg.arg1 == 108006) {
                                if (msg.arg2 != 0 && (msg.arg2 == 1002 || msg.arg2 == 108003)) {
                                    vibrate(1);
                                    ToastHelper.showToast(getActivity(), getString(R.string.ptt_state_last_ptt_failed),
                                            Toast.LENGTH_SHORT);
                                }
                                break;
                            }
                            if (msg.arg1 == 108005) {
                                handleRspRtOff(rtOffInfo);
                                break;
                            }
                            if (msg.arg1 == 0) {
                                handleRspRtOff(rtOffInfo);
                                break;
                            }
                            if (msg.arg1 != 108001 && msg.arg1 != 108002) {
                                handleRspRtOff(rtOffInfo);
                                break;
                            }
                            handleFailRspRtOff(rtOffInfo);
                        }
                        break;
                    }
                    Logger.log(40, "itrunkTgListFragment", "get PTT_RSP_RT_OFF eventId with invalid caller or pttid");
                    break;
                }
                Logger.debug("itrunkTgListFragment", "get PTT_RSP_RT_OFF eventId with no callInfo");
                break;

            // Detach finished; acts only while a channel is known. The queued group is moved into
            // attachingTg before attachTg runs, so attachTg sees the same object and attaches
            // directly instead of detaching again. Otherwise a parked service request's group is
            // attached. With neither, the header is hidden and both attachingTg and pttFsm are
            // cleared.
            case 536936714: // detach finished
                if (pttFsm != null) {
                    pttUiState = PTT_UI_STATE_IDLE;

                    groupHint.setText("");

                    int tgid = (Integer) msg.obj;

                    if (attachingTg != null && tgid != attachingTg.id) {
                        return false;
                    }

                    if (nextTg != null) {
                        attachingTg = nextTg;
                        nextTg = null;
                        attachTg(attachingTg);
                        return true;
                    }

                    if (pendingServiceRequest != null) {
                        ChannelState info = MyApplication.getDataManager().getTg(pendingServiceRequest.tg);
                        if (info == null) {
                            Logger.log(80, "itrunkTgListFragment",
                                    "unknown home_service_request.tgid: " + pendingServiceRequest.tg);
                        } else {
                            attachTg(info);
                        }
                        pendingServiceRequest = null;
                        break;
                    }

                    attachTgContainer.setVisibility(View.GONE);
                    attachingTg = null;
                    pttFsm = null;
                }
                break;

            default:
                Logger.log(80, "itrunkTgListFragment", String.format(Locale.US,
                        "unhandle 0x%x", msg.what));
                break;
        }

        return true;
    }

    /**
     * The host activity is expected to implement ShareCallback; a failed cast is caught and leaves
     * callback null. The fragment registers itself with the activity as its target.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callback = (ShareCallback) activity;
            if (callback != null) {
                callback.setTargetFragment(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Restores state only after onPause; with resumePending set, it leaves the work to the attach
     * result or the knob replay. A null adapter restarts the main activity. Otherwise it rebuilds
     * the list, restarts SCO, and checks the network and the unread count. It then picks a group:
     * pendingTg first, else the active id saved by attachTg, falling back to the saved default.
     * When the active group is still attached, the floor banner is rebuilt from the channel's
     * current call instead of attaching again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (paused) {
            if (!resumePending) {
                // if adapter is null, maybe the main activity has been destroyed by system, restart it again
                if (tgListAdapter == null) {
                    if (getActivity() != null) {
                        startActivity(new Intent(MyApplication.getInstance().getApplicationContext(), itrunkMainActivity.class));
                        getActivity().finish();
                    }
                    Logger.log(60, "itrunkTgListFragment", "restart MainActivity coz of destroyed by system");
                } else {
                    keepAttach = false;

                    paused = false;
                    refreshTgList();

                    startBluetoothSco();

                    // Network type 0 or a link that is not ready counts as offline: the banner is
                    // shown and attachState is set to the network-failure code.
                    if (BroadCastR_NetStatus.getInstance().getNetworkType() == 0
                            || !MyApplication.getLinkManager().isLinkReady()) {
                        showNetworkError(getString(R.string.text_network_disable_and_offline));
                        attachingHint.setVisibility(View.GONE);
                        attachState = 108001;
                    }

                    updateUnreadIcons();
                    // 0 means no active group was saved, either because attachTg was given null or
                    // because a re-attach found the user was not a member.
                    int tgId = PrefUtils.getInt("active_tgid", 0);
                    if (pendingTg != null) {
                        resumePendingTg();
                    } else if (tgId == 0) {
                        if (attachingTg != null && attachingTg.id == SettingsStore.getAttachingTg()) {
                            refreshTgList();
                            attachTg(tgListAdapter.getFirstGroup());
                        } else {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        }
                    } else if (attachingTg == null) {
                        ChannelState channalState = MyApplication.getDataManager().getTg(tgId);
                        attachTg(channalState);
                    } else if (tgId != attachingTg.id) {
                        ConfigData console = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
                        if (console != null && tgId == console.width) {
                            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
                        } else {
                            ChannelState channalState = MyApplication.getDataManager().getTg(tgId);
                            attachTg(channalState);
                        }
                    } else {
                        // still on the same group: restore the talking state
                        attachingHint.setVisibility(View.GONE);
                        attachingHint.setText("");
                        attachList.setVisibility(View.VISIBLE);

                        if (attachingTg != null && handler != null) {
                            pttFsm = MyApplication.getPttFsm(attachingTg.id, handler);

                            if (networkOk && pttFsm != null) {
                                PttId id = pttFsm.getCurrentCall();
                                if (id != null) {
                                    Logger.debug("itrunkTgListFragment", "caller " + id.caller + " is still talking");

                                    // A current call by someone else is handled as a grant, and
                                    // one by the local user is shown as speaking. With no current
                                    // call, a current id belonging to the local user is replayed
                                    // through handleRspRtOn as if the talk response had just
                                    // arrived.
                                    if (id.caller != SettingsStore.getUserId()) {
                                        handleGrant(id);
                                    } else {
                                        ConfigData localUser = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
                                        showSpeakerStatus(localUser);
                                        pttUiState = PTT_UI_STATE_RTV_SPEAK;
                                    }
                                } else {
                                    PttId id1 = pttFsm.getCurrentId();

                                    if (id1 != null) {
                                        if (id1.caller == SettingsStore.getUserId()) {
                                            handleRspRtOn(id1);
                                        }
                                    } else {
                                        hideTalkStatus();
                                        pttUiState = PTT_UI_STATE_IDLE;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // First resume after creation: only the SCO start is posted.
            handler.obtainMessage(33882116).sendToTarget();
        }
    }

    /**
     * Unregisters from the activity so that the activity no longer targets a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (callback != null) {
            callback.setTargetFragment(null);
        }
        callback = null;
    }

    /**
     * destroyed is set before anything else so that queued messages are ignored. Each id in
     * shortDataEventIds is unregistered, the key, SCO and knob listeners are removed, and the
     * bitmap and tone generator are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyed = true;
        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
        if (engine != null) {
            for (int i : shortDataEventIds) {
                engine.unregisterHandler(i, handler);
            }
        }

        FunctionDelegate.getInstance().removePttListener(this);
        BroadCastR_BlueTooth.getInstance().removeListener(this);
        FunctionDelegate.getInstance().removeKnobListener(this);
        handler = null;

        if (userBitmap != null) {
            userBitmap.recycle();
            userBitmap = null;
        }

        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }

        pendingQueue.clear();
    }

    /**
     * Reacts only to key code 1 and only when the PTT screen is not the current activity: a press
     * requests the floor and a release gives it up.
     */
    @Override
    public final void onPttKey(int keyCode, boolean down) {
        if (!"itrunkPttActivity".equals(MyApplication.getCurrentActivityName()) && keyCode == 1) {
            if (down) {
                requestPtt();
            } else {
                releasePtt();
            }
        }
    }

    /**
     * The tone generator is rebuilt on the voice-call stream while SCO is connected, so tones
     * reach the headset, and on the music stream otherwise. setShareAll follows the link state.
     */
    @Override
    public final void onScoConnectionChanged(boolean connected) {
        if (connected) {
            bluetoothIcon.setVisibility(View.VISIBLE);
            callback.setShareAll(true);
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
        } else {
            bluetoothIcon.setVisibility(View.GONE);
            callback.setShareAll(false);
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }
    }

    /**
     * Each state cancels its own pending message before posting, so repeated reports collapse into
     * one action. State 1 closes SCO at once, 0 opens it after 500 ms, 2 runs startBluetoothSco
     * after 1 s and 3 reconnects after 2 s. Other states are ignored, as is every report after
     * onDestroy clears handler.
     */
    @Override
    public final void onScoState(int state) {
        if (handler != null) {
            if (state == 1) {
                handler.removeMessages(33882120);
                handler.sendEmptyMessage(33882120);
            } else if (state == 0) {
                handler.removeMessages(33882119);
                handler.sendEmptyMessageDelayed(33882119, 500);
            } else if (state == 2) {
                handler.removeMessages(33882116);
                handler.sendEmptyMessageDelayed(33882116, 1000);
            } else if (state == 3) {
                handler.removeMessages(33882121);
                handler.sendEmptyMessageDelayed(33882121, 2000);
            }
        }
    }

    /**
     * Binds the views, then builds the adapter and registers short-data events and device
     * listeners. Only after that are the groups loaded, since loadInitialTgs fills the adapter and
     * may attach a group through the views bound here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent, so no layout parameters from a container are applied to the
        // root.
        View rootView = inflater.inflate(R.layout.fragment_tg_list_itrunk_mini, null);

        attachInfoScroll = (ScrollView) rootView.findViewById(R.id.attach_info_scroll);

        attachGroupContainer = (RelativeLayout) rootView
                .findViewById(R.id.attach_group_container);

        tgListView = (RefreshListView) rootView.findViewById(R.id.tg_list);

        groupHintContainer = (LinearLayout) rootView
                .findViewById(R.id.group_hint_container);

        groupAttachCntContainer = (LinearLayout) rootView.findViewById(R.id.group_attach_cnt_container);

        groupHint = (TextView) rootView.findViewById(R.id.group_hint);

        attachTgText = (TextView) rootView.findViewById(R.id.attach_tg_text);
        attachMemberCnt = (TextView) rootView
                .findViewById(R.id.attach_member_cnt);
        groupMemberCnt = (TextView) rootView.findViewById(R.id.group_member_cnt);
        attachGroupName = (TextView) rootView.findViewById(R.id.attach_group_name);
        attachList = (TextView) rootView.findViewById(R.id.attach_list);

        attachingHint = (TextView) rootView
                .findViewById(R.id.attaching_hint);
        imNum = (TextView) rootView.findViewById(R.id.im_num);
        locNum = (TextView) rootView.findViewById(R.id.loc_num);

        attachGroupType = (ImageView) rootView
                .findViewById(R.id.attach_group_type);
        pbTgList = (ImageView) rootView.findViewById(R.id.pb_tglist);

        newImIcon = (ImageView) rootView.findViewById(R.id.new_im);
        newLocIcon = (ImageView) rootView.findViewById(R.id.new_loc);
        bluetoothIcon = (ImageView) rootView.findViewById(R.id.imageBT);

        attachTgContainer = (RelativeLayout) rootView.findViewById(R.id.attach_tg_container);

        groupInfoContainer = (LinearLayout) rootView.findViewById(R.id.group_info_container);
        groupMsgContainer = (LinearLayout) rootView.findViewById(R.id.group_msg_container);
        containerTgList = (RelativeLayout) rootView.findViewById(R.id.container_tg_list);

        tgListAdapter = new TalkGroupAdapter(getActivity(), getActivity()
                .getLayoutInflater(), handler);

        registerShortData();

        FunctionDelegate.getInstance().addPttListener(this);
        BroadCastR_BlueTooth.getInstance().addListener(this);
        FunctionDelegate.getInstance().addKnobListener(this);

        groupHintContainer.setVisibility(View.INVISIBLE);
        groupAttachCntContainer.setVisibility(View.INVISIBLE);
        attachList.setVisibility(View.INVISIBLE);

        // Starts on the music stream; onScoConnectionChanged swaps the stream when a SCO link
        // comes up.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

        userBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.itrunk_user);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // The cast assumes the indicator's drawable is an AnimationDrawable.
        AnimationDrawable pb = (AnimationDrawable) pbTgList.getDrawable();
        if (pb != null) {
            pb.start();
        }

        // load the groups from the cache, or request them from the server when the cache is empty
        loadInitialTgs();

        tgListView.setAdapter(tgListAdapter);
        tgListView.setOnItemClickListener(this);
        // onPrepared and onCompleted below set the refresh and paging flags that the list-loaded
        // case checks before calling onRefreshComplete.
        tgListView.setOnRefreshListener(this);
        tgListView.setOnTouchListener(new ScrollTouchListener(this));
        tgListView.setOnItemLongClickListener(new ItemLongClickListener(this));

        attachTgContainer.setOnClickListener(new TabClickListener(this));
        newImIcon.setOnClickListener(new MessageClickListener(this));
        groupInfoContainer.setOnClickListener(new ListClickListener(this));
        groupMsgContainer.setOnClickListener(new TgListClickListener(this));
        groupHintContainer.setOnClickListener(new TgListEmptyClickListener(this));
        attachTgContainer.setOnTouchListener(new TgListPressTouchListener(this));
        attachTgText.setOnTouchListener(new TgListLongPressTouchListener(this));
        attachInfoScroll.setOnTouchListener(new TgListSwipeTouchListener(this));

        instance = this;
        groupMsgContainer.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Uses up to 20 cached groups. When none are cached, it asks the server for the first 20 with
     * REQUEST_TG_ALL set and returns false; the list-loaded case then calls initTgData. With a
     * cache, it fills the adapter, hides the indicator and returns true.
     */
    private boolean loadInitialTgs() {
        ArrayList tglist = MyApplication.getDataManager().getTgList(1, 20);
        boolean ret = true;

        if (tglist.size() == 0) {
            MyApplication.getDataManager().requestTgList(1, 20, handler, (byte) 3);
            setFlag(REQUEST_TG_ALL);
            ret = false;
        } else {
            ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
            for (int i = 0; i < tglist.size(); i++) {
                groupItems.add(new GroupItem((ChannelState) tglist.get(i)));
            }
            tgListAdapter.loadGroups(groupItems);
            pbTgList.setVisibility(View.GONE);
            initTgData();
        }

        return ret;
    }

    /**
     * Picks the group to attach: the last active id from preferences, then the saved default, else
     * none. An id not in the cache becomes attachTg(null). It then gathers unknown member ids from
     * the first 20 cached groups without duplicates: masks {3,4} and {4,5} with user 4 known
     * request [3,5]. When none are unknown, contacts are requested instead.
     */
    private void initTgData() {
        int lastActiveTg = PrefUtils.getInt("active_tgid", 0);
        if (lastActiveTg != 0) {
            attachTg(MyApplication.getDataManager().getTg(lastActiveTg));
        } else if (SettingsStore.getAttachingTg() != 0) {
            attachTg(MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg()));
        } else {
            attachTg(null);
        }

        ArrayList tgs = MyApplication.getDataManager().getTgList(1, 20);
        ArrayList<Integer> userIds = new ArrayList<Integer>();

        for (ChannelState channelState : (ArrayList<ChannelState>) tgs) {
            if (channelState.getMaskIndexes() != null) {
                for (int uid : channelState.getMaskIndexes()) {
                    if (MyApplication.getDataManager().getUser(uid) == null && !userIds.contains(uid)) {
                        userIds.add(uid);
                    }
                }
            }
        }

        // load the unknown members into the local user cache
        if (userIds.size() > 0) {
            int[] userIdsTmp = new int[userIds.size()];
            for (int i = 0; i < userIds.size(); i++) {
                userIdsTmp[i] = userIds.get(i);
            }
            MyApplication.getDataManager().requestUsers(userIdsTmp, handler);
        } else {
            MyApplication.getDataManager().requestContacts(handler, (byte) 1);
        }
    }

    /**
     * setFlag returns false while a refresh is still outstanding, so repeated pulls send only one
     * list request.
     */
    @Override
    public final void onPrepared() {
        if (setFlag(REQUEST_REFRESH_TG)) {
            MyApplication.getDataManager().requestTgList(1, -1, handler, (byte) 3);
        }
    }

    /**
     * Requests the next 20 groups after those shown: with 20 rows the start index is 21, or 22
     * when the adapter's selfInList is set.
     */
    @Override
    public final void onCompleted() {
        if (tgListAdapter.selfInList) {
            MyApplication.getDataManager().requestTgList(tgListAdapter.getCount() + 2, 20, handler, (byte) 1);
        } else {
            MyApplication.getDataManager().requestTgList(tgListAdapter.getCount() + 1, 20, handler, (byte) 1);
        }
        loadingMore = true;
        setFlag(REQUEST_MORE_TGS);
    }

    /**
     * Taps are ignored while PTT is held, the network banner is up, clicks are blocked or an
     * attach is in progress. The item comes from parent.getAdapter(), which can wrap
     * tgListAdapter, so positions match the list's own.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pttPressed || !networkOk || clickBlocked) {
            return;
        }

        if (attaching) {
            return;
        }

        try {
            GroupItem groupItem = (GroupItem) parent.getAdapter().getItem(position);
            if (groupItem != null && groupItem.group != null) {
                attachTg(groupItem.group);
                // On devices that DeviceUtils flags here, the chosen group's name is also spoken.
                if (DeviceUtils.isInricoDevice()) {
                    Notifier.speak(groupItem.group.getName());
                }
            }
        } catch (Exception e) {
            Logger.logException(100, "itrunkTgListFragment", e);
        }
    }

    /**
     * Opens the PTT screen for the attached group. It does nothing on the excluded device types,
     * while PTT is held, during an attach, or with nothing attached. The screen receives the group
     * type, id, attach state and fragId. This fragment then shows the entering hint, resets the
     * floor state to idle and drops its stored indications.
     */
    void openAttachedPtt(int fragId) {
        if (DeviceUtils.isRgkDevice() || DeviceUtils.isWaterproofDevice()) {
            return;
        }

        if (pttPressed) {
            return;
        }

        if (attaching) {
            return;
        }

        if (attachingTg == null) {
            return;
        }
        try {
            Intent intent = new Intent(getActivity(), itrunkPttActivity.class);
            if (attachingTg.isConsole()) {
                intent.putExtra("INTENT_PARAM_CONSOLE", true);
            } else if (attachingTg.isDcg()) {
                intent.putExtra("INTENT_PARAM_DCG", true);
            }
            intent.putExtra("INTENT_PARAM_TG_ID", attachingTg.id);
            intent.putExtra("INTENT_PARAM_ATTACHED", true);
            intent.putExtra("INTENT_PARAM_ATTACH_STATE", attachState);
            intent.putExtra("INTENT_PARAM_FRAG_ID", fragId);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);

            attachingHint.setVisibility(View.VISIBLE);
            attachingHint.setText(getString(R.string.ui_notice_contacts_is_entering));
            attachList.setVisibility(View.GONE);
            pttUiState = PTT_UI_STATE_IDLE;
            pttIndMessages.clear();
        } catch (Exception e) {
            Logger.logException(100, "itrunkTgListFragment", e);
        }
    }

    /**
     * Shows the unread counter for the attached group, capping the text at 99: 150 unread shows 99
     * and 7 shows 7. Zero unread, or no group, hides both views.
     */
    private void updateUnreadIcons() {
        if (attachingTg != null && MyApplication.getDataManager().getUnreadCount(attachingTg.id) > 0) {
            newImIcon.setVisibility(View.VISIBLE);
            imNum.setVisibility(View.VISIBLE);
            if (MyApplication.getDataManager().getUnreadCount(attachingTg.id) > 99) {
                imNum.setText("99");
            } else {
                imNum.setText(String.valueOf(MyApplication.getDataManager().getUnreadCount(attachingTg.id)));
            }
        } else {
            newImIcon.setVisibility(View.GONE);
            imNum.setVisibility(View.GONE);
        }
    }

    /**
     * A null group resets the active id to 0, clears the current row, detaches and rebuilds the
     * list. For a real group, the attaching hint shows and the id is saved as active. A different
     * attached group is compared by reference, so even a fresh object with the same id counts as
     * different: it is queued in nextTg and the old group detached. Otherwise the channel is
     * fetched. Without one, the skip-to-next message is sent; with one, the header is filled and
     * the attach starts under REQUEST_ATTACH.
     */
    public final void attachTg(ChannelState channelInfo) {
        if (channelInfo == null) {
            attachTgContainer.setVisibility(View.GONE);

            Logger.log(40, "itrunkTgListFragment", "No Attaching TG");

            PrefUtils.putInt("active_tgid", 0);
            if (tgListAdapter != null) {
                tgListAdapter.currentId = 0;
            }
            doDetachTG(false);
            refreshTgList();
        } else {
            attachTgContainer.setVisibility(View.VISIBLE);
            groupAttachCntContainer.setVisibility(View.INVISIBLE);
            attachList.setVisibility(View.INVISIBLE);

            attachingHint.setText(getString(R.string.text_attaching));
            attachingHint.setVisibility(View.VISIBLE);

            if (attachingTg != null && attachingTg != channelInfo) {
                if (tgListAdapter != null) {
                    tgListAdapter.replaceItem(new GroupItem(channelInfo), new GroupItem(attachingTg));
                }
            } else {
                if (tgListAdapter != null) {
                    tgListAdapter.replaceItem(new GroupItem(channelInfo), null);
                }
            }

            // Saved before the switch finishes, so onResume and doDetachTG already see the target
            // group while the old one is still detaching.
            PrefUtils.putInt("active_tgid", channelInfo.id);

            if (attachingTg != null && attachingTg != channelInfo) {
                // leave the current group first, the new one is attached when the detach finishes
                nextTg = channelInfo;
                doDetachTG(false);
            } else {
                pttFsm = MyApplication.getPttFsm(channelInfo.id, handler);
                // Sharing starts only when the activity reports that it is selectable.
                if (callback != null && callback.isSelectable()) {
                    callback.startShare();
                }

                if (pttFsm == null) {
                    handler.sendEmptyMessage(33882115);
                } else {
                    attachingTg = channelInfo;
                    if (attachingTg.isConsole()) {
                        consoleCall = true;
                        peerCall = false;

                        attachGroupType.setImageResource(R.drawable.itrunk_console);
                        ConfigData tmp = MyApplication.getDataManager().getUser(attachingTg.getActiveIndex());
                        if (tmp != null) {
                            attachGroupName.setText(tmp.summary);
                        } else {
                            attachGroupName.setText(getString(R.string.text_unknown_user));
                        }
                    } else if (attachingTg.isDcg()) {
                        consoleCall = false;
                        peerCall = true;

                        ConfigData tmp = MyApplication.getDataManager().getUser(attachingTg.getActiveIndex());
                        if (tmp != null) {
                            attachGroupName.setText(tmp.summary);
                            BitmapWorkerTask.loadInto(SettingsStore.getUserId(), userBitmap, attachGroupType, tmp.getPicFile());
                        } else {
                            attachGroupName.setText(getString(R.string.text_unknown_user));
                            BitmapWorkerTask.loadInto(SettingsStore.getUserId(), userBitmap, attachGroupType, null);
                        }
                    } else {
                        consoleCall = false;
                        peerCall = false;

                        attachGroupName.setText(channelInfo.getName());

                        attachGroupType.setImageResource(R.drawable.itrunk_group);

                        if (channelInfo.isEncrypted()) {
                            attachTgText.setText(getString(R.string.text_current_work_group));
                        } else {
                            attachTgText.setText(getString(R.string.text_current_temp_group));
                        }
                    }
                    attachGroupType.setImageResource(R.drawable.itrunk_group);
                    pttFsm.attach();
                    attaching = true;
                    setFlag(REQUEST_ATTACH);
                }
            }

            // An open location screen is switched to the new group id.
            Activity openedActivity = MyApplication.getActivity("itrunkLocationActivityMini");
            if (openedActivity != null && openedActivity instanceof itrunkLocationActivityMini) {
                ((itrunkLocationActivityMini) openedActivity).switchTalkgroup(channelInfo.id);
            }
        }
    }

    // Re-attaches the group that was active before another screen took over.
    public final void resumePendingTg() {
        // With no active id saved, pendingTg becomes attachingTg before attachTg runs, so it is
        // attached directly. Otherwise the active group's channel is detached with pendingTg
        // queued in nextTg, and the detach-finished case attaches it. If that channel is not
        // found, pendingTg is kept for a later try.
        int tgId = PrefUtils.getInt("active_tgid", 0);
        if (pendingTg != null) {
            if (tgId == 0) {
                attachingTg = pendingTg;
                pendingTg = null;
                attachTg(attachingTg);
            } else {
                pttFsm = MyApplication.getPttFsm(tgId, handler);
                if (pttFsm != null) {
                    nextTg = pendingTg;
                    pendingTg = null;
                    attachingTg = MyApplication.getDataManager().getTg(tgId);
                    pttFsm.detach(false);
                }
            }
        }
    }

    /**
     * Space-separated names shown under the header. Each name is prepended, so ids [10, self, 12]
     * give "name12 me name10 ".
     */
    private String talkerNames;

    /**
     * Null ids leave the display untouched. For console and peer groups it first records whether
     * the console user, or the known peer, is attached. Every id then goes into attachedMemberIds,
     * and unknown users are requested and listed as unknown. Ordinary groups with mask indexes
     * also show the attached and total counts, for example 3 attached ids against 8 mask indexes.
     */
    private void updateAttachMembers(int[] ids) {
        if (ids != null) {
            talkerNames = "";
            attachedMemberIds.clear();
            if (attachingTg != null && consoleCall) {
                consoleMember = false;
                for (int id : ids) {
                    if (id == attachingTg.getActiveIndex()) {
                        consoleMember = true;
                    }
                }
            } else if (attachingTg != null && peerCall) {
                dcgMember = false;
                ConfigData peer = MyApplication.getDataManager().getUser(attachingTg.getActiveIndex());
                for (int id : ids) {
                    if (id == attachingTg.getActiveIndex() && peer != null) {
                        dcgMember = true;
                    }
                }
            }
            for (int id : ids) {
                attachedMemberIds.add(id);
                ConfigData user = MyApplication.getDataManager().getUser(id);
                if (id != SettingsStore.getUserId()) {
                    if (user != null) {
                        if (id == SettingsStore.getUserId()) {
                            talkerNames = getString(R.string.text_me) + " " + talkerNames;
                        } else {
                            talkerNames = user.summary + " " + talkerNames;
                        }
                    } else {
                        MyApplication.getDataManager().requestUser(id, handler, (byte) 3);
                        talkerNames = getString(R.string.text_unknown_user) + " " + talkerNames;
                    }
                } else {
                    talkerNames = getString(R.string.text_me) + " " + talkerNames;
                }
            }

            attachList.setText(talkerNames);
            if (!peerCall && !consoleCall) {
                if (attachingTg != null && attachingTg.getMaskIndexes() != null) {
                    groupAttachCntContainer.setVisibility(View.VISIBLE);
                    attachMemberCnt.setText(String.valueOf(attachedMemberIds.size()));
                    groupMemberCnt.setText(String.valueOf(attachingTg.getMaskIndexes().length));
                } else {
                    groupAttachCntContainer.setVisibility(View.INVISIBLE);
                }
            } else {
                groupAttachCntContainer.setVisibility(View.INVISIBLE);
            }

            attachInfoScroll.fullScroll(View.FOCUS_UP);
        }
    }

    /**
     * Reads the attached ids of the current group and returns true when they differ from the last
     * shown set. Shown {1,2} and new [1,3] have equal size, but 3 is new, so the result is true.
     * An empty or null list is only logged and keeps the old display.
     */
    private boolean refreshAttachList() {
        boolean ret = false;

        int[] ids = null;
        if (attachingTg != null) {
            ids = MyApplication.getDataManager().getAttachedIds(attachingTg.id);
        }

        if (ids == null || ids.length == 0) {
            try {
                if (attachingTg != null) {
                    Log.w("itrunkTgListFragment", "no attach id when update attach list for tg " + attachingTg.id);
                } else {
                    Log.w("itrunkTgListFragment", "no attach id when update attach list for tg attachingTgInfo is null");
                }
            } catch (Exception e) {
                Logger.logException(100, "itrunkTgListFragment", e);
            }
        } else {
            ret = ids.length != attachedMemberIds.size();

            if (!ret) {
                for (int id : ids) {
                    if (!attachedMemberIds.contains(id)) {
                        ret = true;
                        break;
                    }
                }
            }
            updateAttachMembers(ids);
        }

        return ret;
    }

    /**
     * With showStatusHint set, the exiting state is shown first. A null channel is looked up again
     * by group id and given handler, so the detach-finished message arrives here. Without any
     * channel, the group of the saved active id is attached, or the default group when no active
     * id is saved; when that group is not cached, nothing happens.
     */
    private void doDetachTG(boolean showStatusHint) {
        if (showStatusHint) {
            groupHintContainer.setVisibility(View.INVISIBLE);
            groupAttachCntContainer.setVisibility(View.INVISIBLE);
            attachList.setVisibility(View.INVISIBLE);

            if (attachingTg != null) {
                attachGroupName.setText(attachingTg.getName());
            }

            attachingHint.setText(getString(R.string.text_exiting));
            attachingHint.setVisibility(View.VISIBLE);

            if (tgListAdapter != null) {
                tgListAdapter.currentId = 0;
            }
        }

        if (pttFsm == null && attachingTg != null) {
            pttFsm = MyApplication.findPttFsm(attachingTg.id);
        }

        if (pttFsm != null) {
            pttFsm.setHandler(handler);
            pttFsm.detach(false);
        } else {
            Logger.log(80, "itrunkTgListFragment", "pttFSM is null when doDetachTG " + showStatusHint);
            int tgId = PrefUtils.getInt("active_tgid", 0);
            ChannelState channelState = null;
            if (tgId != 0) {
                channelState = MyApplication.getDataManager().getTg(tgId);
            } else {
                channelState = MyApplication.getDataManager().getTg(SettingsStore.getAttachingTg());
            }
            if (channelState != null) {
                attachTg(channelState);
            }
        }
    }

    /**
     * Needs both the caller's and the group's records. An unknown one is fetched,
     * REQUEST_SERVICE_REQUEST is set and the request is parked for the reply cases to replay. With
     * both known, it detaches and sends the service ack with code 67 when the engine exists. It
     * then opens the PTT screen, adding the peer extra when the group id equals the caller.
     * keepAttach stops the list from auto-attaching, and a toast, vibration and tone follow.
     */
    private void handleServiceRequest(ServiceRequestMsg serviceRequestInfo) {

        if (serviceRequestInfo != null) {
            ConfigData caller = MyApplication.getDataManager().getUser(serviceRequestInfo.caller);
            ChannelState tg = MyApplication.getDataManager().getTg(serviceRequestInfo.tg);

            if (caller == null) {
                MyApplication.getDataManager().requestUser(serviceRequestInfo.caller, handler, (byte) 3);
                setFlag(REQUEST_SERVICE_REQUEST);
                pendingServiceRequest = serviceRequestInfo;
            } else {
                if (tg == null) {
                    MyApplication.getDataManager().requestTg(serviceRequestInfo.tg, handler, (byte) 3);
                    setFlag(REQUEST_SERVICE_REQUEST);
                    pendingServiceRequest = serviceRequestInfo;
                } else {
                    if (pttFsm != null) {
                        pttFsm.detach(false);
                    }
                    if (BMSShortDataEngine.getInstance() != null) {
                        BMSShortDataEngine.sendServiceAck(serviceRequestInfo.tg, (byte) 67,
                                serviceRequestInfo.caller, serviceRequestInfo.callerRank);
                    }

                    Intent intent = new Intent(getActivity(), itrunkPttActivity.class);
                    intent.putExtra("INTENT_PARAM_TG_ID", serviceRequestInfo.tg);
                    if (serviceRequestInfo.tg == serviceRequestInfo.caller) {
                        intent.putExtra("INTENT_PARAM_DCG_PEER", serviceRequestInfo.caller);
                    }
                    if (tg.isConsole()) {
                        intent.putExtra("INTENT_PARAM_CONSOLE", true);
                    } else if (tg.isDcg()) {
                        intent.putExtra("INTENT_PARAM_DCG", true);
                    }
                    intent.putExtra("INTENT_PARAM_FROM_MAIN_ACTIVITY", true);
                    startActivity(intent);
                    pendingServiceRequest = null;

                    keepAttach = true;

                    String hintText = "";
                    if (tg.isConsole()) {
                        hintText = getString(R.string.text_console) + " " + caller.summary + " " + getString(R.string.call_state_dragged_to_dcg);
                    } else if (tg.isDcg()) {
                        hintText = caller.summary + " " + getString(R.string.call_state_dragged_to_dcg);
                    } else {
                        hintText = caller.summary + " " + getString(R.string.call_state_dragged_to_tg) + " " + tg.getName();
                    }

                    ToastHelper.showToast(MyApplication.getInstance(), hintText, Toast.LENGTH_LONG);
                    vibrate(0);

                    if (toneGenerator != null) {
                        // A duration of -1 plays the tone until stopTone is called, as releasePtt
                        // does.
                        toneGenerator.startTone(32, -1);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the list from the cache with at least 20 groups, or as many as the adapter holds
     * when that is more, and restores the scroll position. With a group attached, the member list
     * is refreshed; with none and keepAttach false, the first listed group is attached. An empty
     * cache clears the adapter and hides the header.
     */
    public final void refreshTgList() {
        if (tgListAdapter == null) {
            Logger.log(60, "itrunkTgListFragment", "tgListAdapter is null");
        } else {
            int index = tgListView.getCurPosition();
            int limit = tgListAdapter.getCount() > 20 ? tgListAdapter.getCount() : 20;

            ArrayList tglist = MyApplication.getDataManager().getTgList(1, limit);
            if (tglist.size() > 0) {
                ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
                for (int i = 0; i < tglist.size(); i++) {
                    groupItems.add(new GroupItem((ChannelState) tglist.get(i)));
                }

                tgListAdapter.loadGroups(groupItems);
                tgListView.setSelection(index);

                attachTgContainer.setVisibility(View.VISIBLE);

                if (attachingTg != null) {
                    updateAttachMembers(MyApplication.getDataManager().getAttachedIds(attachingTg.id));
                } else if (!keepAttach) {
                    // A local variable; the nextTg field is left as it is.
                    ChannelState nextTg = tgListAdapter.getNextGroup(null);
                    attachTg(nextTg);
                }
            } else {
                tgListAdapter.clear();
                Logger.debug("itrunkTgListFragment", "no tg in cache at all!!!");

                attachTgContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like refreshTgList with a caller-given limit, but it does not call attachTg. An empty cache
     * loads null into the adapter.
     */
    void loadTgList(int limit) {
        if (tgListAdapter == null) {
            Logger.log(60, "itrunkTgListFragment", "tgListAdapter is null");
        } else {
            int index = tgListView.getCurPosition();

            ArrayList tglist = MyApplication.getDataManager().getTgList(1, limit);
            if (tglist.size() > 0) {
                ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
                for (int i = 0; i < tglist.size(); i++) {
                    groupItems.add(new GroupItem((ChannelState) tglist.get(i)));
                }

                tgListAdapter.loadGroups(groupItems);
                tgListView.setSelection(index);
            } else {
                tgListAdapter.loadGroups((ArrayList) null);
                Logger.debug("itrunkTgListFragment", "no tg in cache at all!!!");
            }
        }
    }

    /**
     * With an engine, every event id is registered on handler. Without one, the engine is started
     * and nothing is registered yet; the case that calls this method again completes the
     * registration.
     */
    private void registerShortData() {
        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
        if (engine != null) {
            for (int i : shortDataEventIds) {
                engine.registerHandler(i, handler);
            }
        } else {
            BMSShortDataEngine.startEngine(handler);
        }
    }

    /**
     * The banner changes only while callback is set, but networkOk becomes false in every case.
     */
    private void showNetworkError(String tip) {
        if (callback != null) {
            groupHintContainer.setVisibility(View.VISIBLE);
            groupHintContainer.setBackgroundResource(R.color.bg_red);
            groupHint.setText(tip);
            callback.setSelectable(true);
        }

        networkOk = false;
    }

    /**
     * Hides the banner and allows PTT and list taps again.
     */
    private void hideNetworkError() {
        if (callback != null) {
            groupHintContainer.setVisibility(View.INVISIBLE);
            callback.setSelectable(false);
        }
        networkOk = true;
    }

    /**
     * Green banner naming the speaker, or unknown. The local user also gets a short vibration and
     * request code 1; any other known user gets code 0.
     */
    private void showSpeakerStatus(ConfigData user) {
        groupHintContainer.setVisibility(View.VISIBLE);
        groupHintContainer.setBackgroundResource(R.color.bg_green);
        if (user == null) {
            groupHint.setText(getString(R.string.text_unknown_user) + " " + getString(R.string.ptt_state_talking));
        } else if (user.id == SettingsStore.getUserId()) {
            vibrate(0);
            groupHint.setText(getString(R.string.ptt_state_im_talking));
            callback.setRequestCode(1);
        } else {
            groupHint.setText(user.summary + " " + getString(R.string.ptt_state_talking));
            callback.setRequestCode(0);
        }

        attachMemberCnt.setTextSize(18);
    }

    /**
     * Hides the banner, resets the request code and restores the large member count.
     */
    private void hideTalkStatus() {
        groupHintContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.setRequestCode(0);
        }

        attachMemberCnt.setTextSize(45);
    }

    /**
     * Red banner with a one-second tone, the long vibration and request code 2.
     */
    private void showPttError(String error) {
        if (toneGenerator != null) {
            toneGenerator.startTone(15, 1000);
        }

        groupHintContainer.setVisibility(View.VISIBLE);
        groupHintContainer.setBackgroundResource(R.color.bg_red);
        groupHint.setText(error);

        vibrate(1);

        if (callback != null) {
            callback.setRequestCode(2);
        }

        attachMemberCnt.setTextSize(18);
    }

    /**
     * Red banner saying who grabbed the floor. The wording depends on talkerId, not on the user
     * passed in, which only supplies the name.
     */
    private void showGrantStatus(ConfigData user) {
        groupHintContainer.setVisibility(View.VISIBLE);
        groupHintContainer.setBackgroundResource(R.color.bg_red);
        if (user == null) {
            if (talkerId == SettingsStore.getUserId()) {
                groupHint.setText(getString(R.string.text_unknown_user) + " " + getString(R.string.tg_state_grab_my_rights));
            } else {
                groupHint.setText(getString(R.string.text_unknown_user) + " " + getString(R.string.tg_state_grab_rights));
            }
        } else if (talkerId == SettingsStore.getUserId()) {
            groupHint.setText(user.summary + " " + getString(R.string.tg_state_grab_my_rights));
        } else {
            groupHint.setText(user.summary + " " + getString(R.string.tg_state_grab_rights));
        }

        attachMemberCnt.setTextSize(18);

        vibrate(0);

        if (callback != null) {
            callback.setRequestCode(2);
        }
    }

    /**
     * Disables the list first. With nothing attached, it only warns or restarts the main activity
     * and returns true; false comes only with a group attached and networkOk false. On a first
     * press it sets pttPressed, then refuses with an error when video pushing holds the mic or at
     * most one member (only self) is attached. A null id list skips that check. In PREEMPTED
     * nothing is sent. Otherwise sharing is cancelled and the channel starts talking; a non-idle
     * state becomes PREEMPTING with the grab hint, and idle becomes REQUESTING.
     */
    public final boolean requestPtt() {
        boolean ret = true;

        if (tgListView != null) {
            tgListView.setEnable(false);
        }

        if (attachingTg == null) {
            if (tgListAdapter != null && tgListAdapter.getCount() != 0) {
                int tgId = PrefUtils.getInt("active_tgid", 0);
                if (getActivity() != null && tgId == 0) {
                    ToastHelper.showToast(getActivity(), getString(R.string.ui_notice_tg_offline), Toast.LENGTH_SHORT);
                }
            } else if (tgListAdapter == null) {
                if (getActivity() != null) {
                    startActivity(new Intent(MyApplication.getInstance().getApplicationContext(), itrunkMainActivity.class));
                    getActivity().finish();
                }
                Logger.log(80, "itrunkTgListFragment", "restart MainActivity coz of destroyed by system");
            }
        } else if (!networkOk) {
            ret = false;
        } else if (!pttPressed) {
            pttPressed = true;

            PushController videoPusher = MyApplication.getInstance().videoPushManager;
            if (!DeviceUtils.isEnabledDevice() && videoPusher != null && videoPusher.isPushing()) {
                showPttError(getString(R.string.text_mic_is_used_by_video));
            } else {
                int[] ids = MyApplication.getDataManager().getAttachedIds(attachingTg.id);
                if (ids != null && ids.length <= 1) {
                    showPttError(getString(R.string.user_state_no_one_online));
                } else if (pttUiState != PTT_UI_STATE_RTV_PREEMPTED) {
                    callback.cancelShare();
                    if (pttFsm != null) {
                        pttFsm.setMicEnabled(false);
                        pttFsm.startTalk();
                    }

                    synchronized (stateLock) {
                        if (pttUiState != PTT_UI_STATE_IDLE) {
                            pttUiState = PTT_UI_STATE_RTV_PREEMPTING;
                            groupHintContainer.setVisibility(View.VISIBLE);
                            groupHintContainer.setBackgroundColor(0x99CC00);
                            groupHint.setText(getString(R.string.ptt_state_grab_talk));
                        } else {
                            pttUiState = PTT_UI_STATE_RTV_REQUESTING;
                            // The request-talk hint is used when the console user or the peer is
                            // not attached; ordinary groups get the get-talk hint.
                            if (consoleCall && !consoleMember) {
                                groupHint.setText(getString(R.string.ptt_state_request_talk));
                            } else if (peerCall && !dcgMember) {
                                groupHint.setText(getString(R.string.ptt_state_request_talk));
                            } else {
                                groupHint.setText(getString(R.string.ptt_state_get_talk));
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Removes any queued hold timeout and re-enables the list. With networkOk false it returns
     * false and nothing else changes. A held key is released: sharing is refreshed, vibration and
     * tone stop, and the banner is rebuilt. With no stored indications the banner hides and the
     * state returns to idle. Otherwise the last entry, the highest ptt id because SparseArray
     * keeps keys sorted, is shown as speaker, and the state becomes PREEMPTED if rtvSpeakingId is
     * set, else LISTEN. Finally the channel stops talking.
     */
    public final boolean releasePtt() {
        boolean ret = false;

        handler.removeMessages(33882118);

        if (tgListView != null) {
            tgListView.setEnable(true);
        }

        if (networkOk) {
            if (!pttPressed) {
                ret = true;
            } else {
                pttPressed = false;
                callback.refreshShareList();
                vibrate(2); // cancel vibrating
                if (toneGenerator != null) {
                    toneGenerator.stopTone();
                }

                synchronized (stateLock) {
                    if (pttIndMessages.size() == 0) {
                        hideTalkStatus();
                        synchronized (stateLock) {
                            pttUiState = PTT_UI_STATE_IDLE;
                        }
                    } else {
                        try {
                            ConfigData user = MyApplication.getDataManager().getUser(
                                    (pttIndMessages.valueAt(pttIndMessages.size() - 1)).caller);
                            showSpeakerStatus(user);
                            Logger.debug("itrunkTgListFragment", "ptt up but caller "
                                    + (pttIndMessages.valueAt(pttIndMessages.size() - 1)).caller
                                    + " still talking with pttID"
                                    + pttIndMessages.keyAt(pttIndMessages.size() - 1));
                        } catch (Exception e) {
                            Logger.logException(80, "itrunkTgListFragment", e);
                        }

                        if (rtvSpeakingId != 0) {
                            pttUiState = PTT_UI_STATE_RTV_PREEMPTED;
                        } else {
                            pttUiState = PTT_UI_STATE_LISTEN;
                        }

                        if (callback != null) {
                            callback.setRequestCode(0);
                        }
                    }
                }

                if (pttFsm != null) {
                    pttFsm.stopTalk();
                }
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Knob turns counted during an attach; the attach-result case replays their difference.
     */
    private int rightSwipeCount = 0;
    private int leftSwipeCount = 0;

    /**
     * During an attach the turn is only counted. Otherwise both counters reset, and the next or
     * previous group is attached and its name spoken. When the adapter returns null, nothing
     * changes.
     */
    private void switchAttachedTg(boolean isRight) {
        if (attaching) {
            // remember the turns, they are replayed once the attach finishes
            pendingDirection = isRight;

            if (isRight) {
                rightSwipeCount++;
            } else {
                leftSwipeCount++;
            }
        } else {
            rightSwipeCount = 0;
            leftSwipeCount = 0;

            ChannelState channelInfo = null;
            if (isRight) {
                channelInfo = tgListAdapter.getNextGroup(attachingTg);
            } else {
                channelInfo = tgListAdapter.getPreviousGroup(attachingTg);
            }

            if (channelInfo != null) {
                attachTg(channelInfo);

                Notifier.speak(channelInfo.getName());
            }
        }
    }

    /**
     * The second argument is the step count from the attach-result replay, passed with the
     * attached group to getGroupAfter or getGroupBefore. The call is ignored while an attach is
     * running.
     */
    private void moveToTg(boolean isRight, int tgId) {
        if (!attaching) {
            leftSwipeCount = 0;
            rightSwipeCount = 0;

            ChannelState channelInfo = null;
            if (isRight) {
                channelInfo = tgListAdapter.getGroupAfter(attachingTg, tgId);
            } else {
                channelInfo = tgListAdapter.getGroupBefore(attachingTg, tgId);
            }

            if (channelInfo != null) {
                attachTg(channelInfo);

                Notifier.speak(channelInfo.getName());
            }
        }
    }

    /**
     * Requests the headset proxy only when the platform reports that SCO is usable outside calls.
     */
    private void startBluetoothSco() {
        if (audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
            BroadCastR_BlueTooth.getInstance().requestHeadsetProxy();
        }
    }

    private boolean hasFlag(int p) {
        return (pendingFlags & p) != 0;
    }

    private void clearFlag(int p) {
        pendingFlags &= ~p;
    }

    /**
     * Returns true only when the bit was not already set, so callers such as onPrepared can skip
     * sending a request that is still outstanding.
     */
    private boolean setFlag(int p) {
        boolean ret;
        if (!hasFlag(p)) {
            pendingFlags |= p;
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Indications of bursts in progress, keyed by ptt id. Grants and preemptions add entries,
     * releases and handleRspRtOn remove them, and an attach result or opening the PTT screen
     * clears the map. releasePtt reads its last entry to name the remaining speaker.
     */
    private SparseArray<PttId> pttIndMessages = new SparseArray<PttId>();
    // meaning about the device status
    // idle: current device is idle
    // listen: current device is not talking, but listening messages
    // speak: current device can talk right now
    // preempted: current device is preempted by higher level device
    // rejected: fail to get ptt rights
    // preempting / requesting: current device is asking for the ptt rights
    public final static int PTT_UI_STATE_IDLE = 0;
    private final static int PTT_UI_STATE_LISTEN = 1;
    private final static int PTT_UI_STATE_RTV_SPEAK = 2;
    private final static int PTT_UI_STATE_RTV_PREEMPTED = 3;
    private final static int PTT_UI_STATE_RTV_REJECTED = 4;
    public final static int PTT_UI_STATE_RTV_PREEMPTING = 5;
    public final static int PTT_UI_STATE_RTV_REQUESTING = 6;

    /**
     * A positive talk response moves every known state to SPEAK with the reply's burst and caller,
     * and shows the speaker banner. Except from REQUESTING, it first drops the indication stored
     * under talkingPttId and sets grantPending. In SPEAK, talkingPttId is overwritten before the
     * loop, so the entry dropped is the one under the new id.
     */
    private void handleRspRtOn(PttId callInfo) {
        if (callInfo == null) {
            Logger.log(40, "itrunkTgListFragment", "get RSP_RT_ON eventId with null callInfo");
            return;
        }

        switch (pttUiState) {
            case PTT_UI_STATE_IDLE: {
                Log.w("itrunkTgListFragment", "get RSP_RT_ON in PTT_UI_STATE_IDLE for pttID " + callInfo.ptt);
                showSpeakerStatus(MyApplication.getDataManager().getUser(callInfo.caller));
                synchronized (stateLock) {
                    for (int i = 0; i < pttIndMessages.size(); i++) {
                        if (pttIndMessages.keyAt(i) == talkingPttId) {
                            pttIndMessages.removeAt(i);
                        }
                    }

                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;

                    pttUiState = PTT_UI_STATE_RTV_SPEAK;
                    grantPending = true;
                }
            }
            break;

            case PTT_UI_STATE_LISTEN:
                Logger.log(40, "itrunkTgListFragment", "get RSP_RT_ON in PTT_UI_STATE_LISTEN for pttID "
                        + callInfo.ptt);
                showSpeakerStatus(MyApplication.getDataManager().getUser(callInfo.caller));
                synchronized (stateLock) {
                    for (int i = 0; i < pttIndMessages.size(); i++) {
                        if (pttIndMessages.keyAt(i) == talkingPttId) {
                            pttIndMessages.removeAt(i);
                        }
                    }
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;

                    pttUiState = PTT_UI_STATE_RTV_SPEAK;
                    grantPending = true;
                }
                break;

            case PTT_UI_STATE_RTV_SPEAK: {
                talkingPttId = callInfo.ptt;
                showSpeakerStatus(MyApplication.getDataManager().getUser(callInfo.caller));
                synchronized (stateLock) {
                    for (int i = 0; i < pttIndMessages.size(); i++) {
                        if (pttIndMessages.keyAt(i) == talkingPttId) {
                            pttIndMessages.removeAt(i);
                        }
                    }
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_RTV_SPEAK;
                    grantPending = true;
                }
            }
            break;

            case PTT_UI_STATE_RTV_PREEMPTED:
                Logger.log(40, "itrunkTgListFragment", "get RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTED for pttID "
                        + callInfo.ptt);
                showSpeakerStatus(MyApplication.getDataManager().getUser(callInfo.caller));
                synchronized (stateLock) {
                    for (int i = 0; i < pttIndMessages.size(); i++) {
                        if (pttIndMessages.keyAt(i) == talkingPttId) {
                            pttIndMessages.removeAt(i);
                        }
                    }
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;

                    pttUiState = PTT_UI_STATE_RTV_SPEAK;
                    grantPending = true;
                }
                break;

            case PTT_UI_STATE_RTV_REJECTED:
                Logger.log(40, "itrunkTgListFragment", "get RSP_RT_ON in PTT_UI_STATE_RTV_REJECTED for pttID "
                        + callInfo.ptt);
                showSpeakerStatus(MyApplication.getDataManager().getUser(callInfo.caller));
                synchronized (stateLock) {
                    for (int i = 0; i < pttIndMessages.size(); i++) {
                        if (pttIndMessages.keyAt(i) == talkingPttId) {
                            pttIndMessages.removeAt(i);
                        }
                    }
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;

                    pttUiState = PTT_UI_STATE_RTV_SPEAK;
                    grantPending = true;
                }
                break;

            case PTT_UI_STATE_RTV_PREEMPTING:
                Logger.debug("itrunkTgListFragment", "get RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTING for pttID "
                        + callInfo.ptt);
                showSpeakerStatus(MyApplication.getDataManager().getUser(callInfo.caller));
                synchronized (stateLock) {
                    for (int i = 0; i < pttIndMessages.size(); i++) {
                        if (pttIndMessages.keyAt(i) == talkingPttId) {
                            pttIndMessages.removeAt(i);
                        }
                    }
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;

                    pttUiState = PTT_UI_STATE_RTV_SPEAK;
                    grantPending = true;
                }
                break;

            case PTT_UI_STATE_RTV_REQUESTING:
                Logger.debug("itrunkTgListFragment", "get RSP_RT_ON in PTT_UI_STATE_RTV_REQUESTING for pttID "
                        + callInfo.ptt);
                showSpeakerStatus(MyApplication.getDataManager().getUser(callInfo.caller));
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_RTV_SPEAK;
                }
                break;

            default:
                Logger.log(100, "itrunkTgListFragment",
                        "get RSP_RT_ON in procEvent_OK_RSP_RT_ON()'s unknown state for pttID "
                                + callInfo.ptt);
                break;
        }
    }

    /**
     * Only SPEAK with talkingPttId 1, PREEMPTING and REQUESTING show an error and move to
     * REJECTED; other states only log. For code 32770 the text follows the reason: 1 lost
     * connection, 2 rights in use, 3 nobody online, 4 maintenance, 5 peer offline. Codes 108001
     * and 108003 have fixed texts. For an unknown reason, SPEAK falls back to the lost-rights text
     * and the others to cannot-get-rights. Only REQUESTING shows the passed text for code 32771.
     */
    private void handlePttRejected(int ret, int reason, String error) {
        switch (pttUiState) {
            case PTT_UI_STATE_IDLE:
                if (ret != 32770) {
                    Logger.debug("itrunkTgListFragment", "get failed RSP_RT_ON in PTT_UI_STATE_IDLE for ret " + error);
                } else {
                    Logger.debug("itrunkTgListFragment", "get RET_PTT_REJECT in PTT_UI_STATE_IDLE for rejectCode " + reason);
                }
                break;

            case PTT_UI_STATE_LISTEN:
                if (ret != 32770) {
                    Logger.debug("itrunkTgListFragment", "get failed RSP_RT_ON in PTT_UI_STATE_LISTEN for ret " + error);
                } else {
                    Logger.debug("itrunkTgListFragment", "get RET_PTT_REJECT in PTT_UI_STATE_LISTEN for reason " + error);
                }
                break;

            case PTT_UI_STATE_RTV_SPEAK:
                if (talkingPttId == 1) {
                    switch (ret) {
                        case 32770:
                            switch (reason) {
                                case 1:
                                    showPttError(getString(R.string.tg_state_lost_connection));
                                    break;
                                case 2:
                                    showPttError(getString(R.string.tg_state_call_rights_in_use));
                                    break;
                                case 3:
                                    showPttError(getString(R.string.user_state_no_one_online));
                                    break;
                                case 4:
                                    showPttError(getString(R.string.text_service_server_in_maintenance));
                                    break;
                                case 5:
                                    showPttError(getString(R.string.ui_notice_contacts_peer_offline));
                                    break;
                                default:
                                    showPttError(getString(R.string.tg_state_lost_rights));
                                    break;
                            }
                            break;
                        case 108001:
                            showPttError(getString(R.string.ptt_state_release_ptt_net));
                            break;
                        case 108003:
                            showPttError(getString(R.string.ptt_state_request_timeout));
                            break;
                        default:
                            showPttError(getString(R.string.tg_state_cant_get_rights));
                            break;
                    }
                    // SPEAK also forgets the talker when the burst is still 1.
                    synchronized (stateLock) {
                        pttUiState = PTT_UI_STATE_RTV_REJECTED;
                        if (talkingPttId == 1) {
                            talkingPttId = 0;
                            talkerId = 0;
                        }
                    }
                } else {
                    if (ret != 32770) {
                        Logger.debug("itrunkTgListFragment", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_SPEAK for ret " + error);
                    } else {
                        Logger.debug("itrunkTgListFragment", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_SPEAK for reason " + error);
                    }
                }
                break;

            case PTT_UI_STATE_RTV_PREEMPTED:
                if (ret != 32770) {
                    Logger.debug("itrunkTgListFragment", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTED for ret " + error);
                } else {
                    Logger.debug("itrunkTgListFragment", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_PREEMPTED for reason " + error);
                }
                break;

            case PTT_UI_STATE_RTV_REJECTED:
                if (ret != 32770) {
                    Logger.debug("itrunkTgListFragment", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_REJECTED for ret " + error);
                } else {
                    Logger.debug("itrunkTgListFragment", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_REJECTED for reason " + error);
                }
                break;

            case PTT_UI_STATE_RTV_PREEMPTING:
                if (ret != 32770) {
                    Logger.debug("itrunkTgListFragment", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_PREEMPTING for ret " + error);
                } else {
                    Logger.debug("itrunkTgListFragment", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_PREEMPTING for reason " + error);
                }
                switch (ret) {
                    case 32770:
                        switch (reason) {
                            case 1:
                                showPttError(getString(R.string.tg_state_lost_connection));
                                break;
                            case 2:
                                showPttError(getString(R.string.tg_state_call_rights_in_use));
                                break;
                            case 3:
                                showPttError(getString(R.string.user_state_no_one_online));
                                break;
                            case 4:
                                showPttError(getString(R.string.text_service_server_in_maintenance));
                                break;
                            case 5:
                                showPttError(getString(R.string.ui_notice_contacts_peer_offline));
                                break;
                            default:
                                showPttError(getString(R.string.tg_state_cant_get_rights));
                                break;
                        }
                        break;
                    case 108001:
                        showPttError(getString(R.string.ptt_state_release_ptt_net));
                        break;
                    case 108003:
                        showPttError(getString(R.string.ptt_state_request_timeout));
                        break;
                    default:
                        showPttError(getString(R.string.tg_state_cant_get_rights));
                        break;
                }

                synchronized (stateLock) {
                    pttUiState = PTT_UI_STATE_RTV_REJECTED;
                }

                break;

            case PTT_UI_STATE_RTV_REQUESTING:
                if (ret != 32770) {
                    Logger.debug("itrunkTgListFragment", "get failed RSP_RT_ON in PTT_UI_STATE_RTV_REQUESTING for ret " + error);
                } else {
                    Logger.debug("itrunkTgListFragment", "get RET_PTT_REJECT in PTT_UI_STATE_RTV_REQUESTING for reason " + error);
                }
                switch (ret) {
                    case 32770:
                        switch (reason) {
                            case 1:
                                showPttError(getString(R.string.tg_state_lost_connection));
                                break;
                            case 2:
                                showPttError(getString(R.string.tg_state_call_rights_in_use));
                                break;
                            case 3:
                                showPttError(getString(R.string.user_state_no_one_online));
                                break;
                            case 4:
                                showPttError(getString(R.string.text_service_server_in_maintenance));
                                break;
                            case 5:
                                showPttError(getString(R.string.ui_notice_contacts_peer_offline));
                                break;
                            default:
                                showPttError(getString(R.string.tg_state_cant_get_rights));
                                break;
                        }
                        break;
                    case 108001:
                        showPttError(getString(R.string.ptt_state_release_ptt_net));
                        break;
                    case 108003:
                        showPttError(getString(R.string.ptt_state_request_timeout));
                        break;
                    case 32771:
                        showPttError(error);
                        break;
                    default:
                        showPttError(getString(R.string.tg_state_cant_get_rights));
                        break;
                }

                synchronized (stateLock) {
                    pttUiState = PTT_UI_STATE_RTV_REJECTED;
                }
                break;

            default:
                Logger.log(100, "itrunkTgListFragment",
                        "get failed RSP_RT_ON in procEvent_N_OK_RSP_RT_ON()'s unknown state for ret " + error);
                break;
        }
    }

    /**
     * Clears grantPending and, in every state, forgets the talker when the reply is for the
     * current burst; only SPEAK also hides the banner. pttUiState itself does not change.
     */
    private void handleRspRtOff(PttId callInfo) {
        grantPending = false;
        switch (pttUiState) {
            case PTT_UI_STATE_IDLE:
                Logger.debug("itrunkTgListFragment", "get RSP_RT_OFF in PTT_UI_STATE_IDLE for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_LISTEN:
                Logger.debug("itrunkTgListFragment", "get RSP_RT_OFF in PTT_UI_STATE_LISTEN for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_SPEAK:
                Logger.debug("itrunkTgListFragment", "get RSP_RT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID "
                        + callInfo.ptt);
                hideTalkStatus();
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_PREEMPTED:
                Logger.debug("itrunkTgListFragment", "get RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_REJECTED:
                Logger.debug("itrunkTgListFragment", "get RSP_RT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_PREEMPTING:
                Logger.log(40, "itrunkTgListFragment", "get RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_REQUESTING:
                Logger.log(40, "itrunkTgListFragment", "get RSP_RT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            default:
                Logger.log(100, "itrunkTgListFragment",
                        "get RSP_RT_OFF in procEvent_OK_RSP_RT_OFF()'s unknown state for pttID "
                                + callInfo.ptt);
                break;
        }
    }

    /**
     * Same shape as handleRspRtOff, but it first drops null or zero ids and leaves grantPending as
     * it is.
     */
    private void handleFailRspRtOff(PttId callInfo) {
        if (callInfo == null) {
            Logger.log(40, "itrunkTgListFragment", "get RSP_RT_OFF eventId with null callInfo");
            return;
        }

        if ((callInfo.caller == 0) || (callInfo.ptt == 0)) {
            Logger.log(40, "itrunkTgListFragment", "get RSP_RT_OFF eventId with invalid caller or pttid");
            return;
        }

        switch (pttUiState) {
            case PTT_UI_STATE_IDLE:
                Logger.debug("itrunkTgListFragment", "get fail RSP_RT_OFF in PTT_UI_STATE_IDLE for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_LISTEN:
                Logger.log(40, "itrunkTgListFragment", "get fail RSP_RT_OFF in PTT_UI_STATE_LISTEN for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_SPEAK:
                Logger.log(40, "itrunkTgListFragment", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_SPEAK for pttID "
                        + callInfo.ptt);
                hideTalkStatus();
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_PREEMPTED:
                Logger.log(40, "itrunkTgListFragment", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTED for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_REJECTED:
                Logger.log(40, "itrunkTgListFragment", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_REJECTED for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_PREEMPTING:
                Logger.log(40, "itrunkTgListFragment", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_PREEMPTING for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            case PTT_UI_STATE_RTV_REQUESTING:
                Logger.log(40, "itrunkTgListFragment", "get fail RSP_RT_OFF in PTT_UI_STATE_RTV_REQUESTING for pttID "
                        + callInfo.ptt);
                if (callInfo.ptt == talkingPttId) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;

            default:
                Logger.log(100, "itrunkTgListFragment",
                        "get fail RSP_RT_OFF in procEvent_N_OK_RSP_RT_OFF()'s unknown state for pttID "
                                + callInfo.ptt);
                break;
        }
    }

    /**
     * Ignores null or zero ids; otherwise records the grant in pttIndMessages. Every known state
     * then takes the burst and caller as the talker and moves to LISTEN. PREEMPTED shows the grab
     * banner, and the other states show the speaker banner.
     */
    private void handleGrant(PttId callInfo) {
        if (callInfo == null) {
            return;
        }

        if ((callInfo.caller == 0) || (callInfo.ptt == 0)) {
            Logger.log(40, "itrunkTgListFragment", "get GRANT eventId with invalid caller or pttid");
            return;
        } else {
            synchronized (stateLock) {
                pttIndMessages.put(callInfo.ptt, callInfo);
            }
        }

        switch (pttUiState) {
            case PTT_UI_STATE_IDLE: {
                Logger.debug("itrunkTgListFragment", "get GRANT eventId in PTT_UI_STATE_IDLE for pttID "
                        + callInfo.ptt);
                final ConfigData user = MyApplication.getDataManager().getUser(callInfo.caller);
                showSpeakerStatus(user);
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_LISTEN;
                }
            }
            break;

            case PTT_UI_STATE_LISTEN: {
                Logger.log(40, "itrunkTgListFragment",
                        "get GRANT eventId in PTT_UI_STATE_LISTEN for pttID " + callInfo.ptt);
                final ConfigData user1 = MyApplication.getDataManager().getUser(callInfo.caller);
                showSpeakerStatus(user1);
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_LISTEN;
                }
            }
            break;

            case PTT_UI_STATE_RTV_SPEAK: {
                Logger.debug("itrunkTgListFragment", "get GRANT eventId in PTT_UI_STATE_RTV_SPEAK with pttId " + callInfo.ptt);
                final ConfigData user0 = MyApplication.getDataManager().getUser(callInfo.caller);
                showSpeakerStatus(user0);
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_LISTEN;
                }
            }
            break;

            case PTT_UI_STATE_RTV_PREEMPTED: {
                Logger.debug("itrunkTgListFragment", "get GRANT eventId in PTT_UI_STATE_RTV_PREEMPTED with pttId "
                        + callInfo.ptt);
                final ConfigData user2 = MyApplication.getDataManager().getUser(callInfo.caller);
                showGrantStatus(user2);
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_LISTEN;
                }
            }
            break;

            case PTT_UI_STATE_RTV_REJECTED: {
                Logger.debug("itrunkTgListFragment", "get GRANT eventId in PTT_UI_STATE_RTV_REJECTED with pttId " + callInfo.ptt);
                final ConfigData user3 = MyApplication.getDataManager().getUser(callInfo.caller);
                showSpeakerStatus(user3);
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_LISTEN;
                }
            }
            break;

            case PTT_UI_STATE_RTV_PREEMPTING: {
                Logger.debug("itrunkTgListFragment",
                        "get GRANT eventId in PTT_UI_STATE_RTV_PREEMPTING with pttId "
                                + callInfo.ptt);
                final ConfigData user4 = MyApplication.getDataManager().getUser(callInfo.caller);
                showSpeakerStatus(user4);
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_LISTEN;
                }
            }
            break;

            case PTT_UI_STATE_RTV_REQUESTING: {
                Logger.debug("itrunkTgListFragment",
                        "get GRANT eventId in PTT_UI_STATE_RTV_REQUESTING with pttId "
                                + callInfo.ptt);
                final ConfigData user5 = MyApplication.getDataManager().getUser(callInfo.caller);
                showSpeakerStatus(user5);
                synchronized (stateLock) {
                    talkingPttId = callInfo.ptt;
                    talkerId = callInfo.caller;
                    pttUiState = PTT_UI_STATE_LISTEN;
                }
            }
            break;

            default:
                Logger.log(100, "itrunkTgListFragment",
                        "get IND_RT_GRANT in procEvent_IND_RT_GRANT()'s unknown state for pttID "
                                + callInfo.ptt);
                break;
        }
    }

    // handle ptt_ind_rt_release
    private void handleRelease(PttId callInfo) {

        // Invalid ids are ignored. Otherwise the indication is removed, and rtvSpeakingId is
        // cleared if it was this burst. IDLE forgets the talker outright. LISTEN hides the banner
        // and goes idle only for the current burst. SPEAK changes nothing more. PREEMPTED hides
        // the banner and goes idle for any burst. REJECTED, PREEMPTING and REQUESTING only forget
        // a matching talker and keep their state.
        if (callInfo == null) {
            return;
        }

        if ((callInfo.caller == 0) || (callInfo.ptt == 0)) {
            Logger.log(40, "itrunkTgListFragment", "get RELEASE eventId with invalid caller or pttid");
            return;
        } else {
            synchronized (stateLock) {
                pttIndMessages.remove(callInfo.ptt);
                if (rtvSpeakingId != 0 && rtvSpeakingId == callInfo.ptt) {
                    rtvSpeakingId = 0;
                }
            }
        }

        switch (pttUiState) {
            case PTT_UI_STATE_IDLE:
                Logger.log(40, "itrunkTgListFragment", "get IND_RT_RELEASE in PTT_UI_STATE_IDLE for pttID " + callInfo.ptt);
                synchronized (stateLock) {
                    talkingPttId = 0;
                    talkerId = 0;
                }
                break;
            case PTT_UI_STATE_LISTEN:
                Logger.debug("itrunkTgListFragment", "get IND_RT_RELEASE in PTT_UI_STATE_LISTEN for pttID " + callInfo.ptt);
                if (talkingPttId == callInfo.ptt) {
                    hideTalkStatus();
                }
                if (talkingPttId == callInfo.ptt) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                        pttUiState = PTT_UI_STATE_IDLE;
                    }
                }
                break;
            case PTT_UI_STATE_RTV_SPEAK:
                Logger.debug("itrunkTgListFragment", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_SPEAK for pttID " + callInfo.ptt);
                break;
            case PTT_UI_STATE_RTV_PREEMPTED:
                if (talkingPttId == callInfo.ptt) {
                    Logger.debug("itrunkTgListFragment", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED for pttID " + callInfo.ptt);
                } else {
                    Logger.log(40, "itrunkTgListFragment",
                            "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTED with rtvSpeakingID "
                                    + talkingPttId + " for pttID " + callInfo.ptt);
                }
                hideTalkStatus();
                if (talkingPttId == callInfo.ptt) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                pttUiState = PTT_UI_STATE_IDLE;
                rtvSpeakingId = 0;
                break;
            case PTT_UI_STATE_RTV_REJECTED:
                if (talkingPttId == callInfo.ptt) {
                    Logger.debug("itrunkTgListFragment", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED for pttID " + callInfo.ptt);
                } else {
                    Logger.log(40, "itrunkTgListFragment",
                            "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REJECTED with rtvSpeakingID "
                                    + talkingPttId + " for pttID " + callInfo.ptt);
                }
                if (talkingPttId == callInfo.ptt) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;
            case PTT_UI_STATE_RTV_PREEMPTING:
                if (talkingPttId == callInfo.ptt) {
                    Logger.debug("itrunkTgListFragment", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTING for pttID " + callInfo.ptt);
                } else {
                    Logger.log(40, "itrunkTgListFragment",
                            "get IND_RT_RELEASE in PTT_UI_STATE_RTV_PREEMPTING with rtvSpeakingID "
                                    + talkingPttId + " for pttID " + callInfo.ptt);
                }

                if (talkingPttId == callInfo.ptt) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;
            case PTT_UI_STATE_RTV_REQUESTING:
                if (talkingPttId == callInfo.ptt) {
                    Logger.debug("itrunkTgListFragment", "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REQUESTING for pttID " + callInfo.ptt);
                } else {
                    Logger.log(40, "itrunkTgListFragment",
                            "get IND_RT_RELEASE in PTT_UI_STATE_RTV_REQUESTING with rtvSpeakingID "
                                    + talkingPttId + " for pttID " + callInfo.ptt);
                }
                if (talkingPttId == callInfo.ptt) {
                    synchronized (stateLock) {
                        talkingPttId = 0;
                        talkerId = 0;
                    }
                }
                break;
            default:
                Logger.log(100, "itrunkTgListFragment",
                        "get IND_RT_RELEASE in procEvent_IND_RT_RELEASE()'s unknown state for pttID "
                                + callInfo.ptt);
                break;
        }
    }

    /**
     * Each type cancels any running vibration first: 0 buzzes 100 ms, 1 for two seconds, 2 only
     * cancels. Type 3 waits 800, buzzes 40, waits 400 and buzzes 30 ms, then repeats from index 2,
     * looping the 400/30 pair until cancelled. Other values do nothing. getActivity must not be
     * null here.
     */
    private void vibrate(int vibratorType) {
        // no vibration while a Bluetooth SCO link is up
        if (BroadCastR_BlueTooth.getInstance().isScoConnected()) {
            return;
        }

        Vibrator myVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibratorType == 0) {
            myVibrator.cancel();
            myVibrator.vibrate(100);
        } else if (vibratorType == 1) {
            myVibrator.cancel();
            myVibrator.vibrate(2000);
        } else if (vibratorType == 2) {
            myVibrator.cancel();
        } else if (vibratorType == 3) {
            myVibrator.cancel();
            long[] patter = {800, 40, 400, 30};
            myVibrator.vibrate(patter, 2);
        }
    }

    /**
     * Turns are ignored while PTT is held, and an empty list only speaks the no-more-groups text.
     * With the PTT or group-detail screen in front, the turn is stored for onResume. Otherwise the
     * PTT screen is finished and the attached group is switched.
     */
    @Override
    public final void onKnobTurn(boolean isRight) {

        if (pttPressed) {
            return;
        }

        if (tgListAdapter != null && tgListAdapter.getCount() == 0) {
            Notifier.speak(getString(R.string.text_no_more_group));
            return;
        }

        if (MyApplication.getCurrentActivityName().equals("itrunkPttActivity") ||
                MyApplication.getCurrentActivityName().equals("TgDetailActivity")) {
            resumePending = true;
            pendingDirection = isRight;
        } else {
            resumePending = false;
            MyApplication.finishActivity("itrunkPttActivity");
            if (isRight) {
                switchAttachedTg(true);
            } else {
                switchAttachedTg(false);
            }
        }
    }
}
