package com.bellenix.rtv.gui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.DataManager;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.model.PttInfo;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.model.TalkGroupInfo;
import com.bellenix.rtv.data.model.UserInfo;
import com.bellenix.rtv.gui.adapter.ChatMessageItem;
import com.bellenix.rtv.gui.adapter.PttMessage;
import com.bellenix.rtv.gui.fragment.itrunkImViewFragment;
import com.bellenix.rtv.gui.fragment.itrunkMapViewFragment;
import com.bellenix.rtv.gui.fragment.itrunkPttListFragment;
import com.bellenix.rtv.gui.widget.MyMapView;
import com.bellenix.rtv.support.audio.AudioChannel;
import com.bellenix.rtv.support.broadcast_receiver.BooleanCallback;
import com.bellenix.rtv.support.broadcast_receiver.HomeAidlControl;
import com.bellenix.rtv.support.broadcast_receiver.IntCallback;
import com.bellenix.rtv.support.broadcast_receiver.StateCallback;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.BroadCastR_BlueTooth;
import com.bellenix.rtv.support.broadcast_receiver.bluetooth.ScoListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.FragmentListener;
import com.bellenix.rtv.support.broadcast_receiver.contract.KnobListener;
import com.bellenix.rtv.support.broadcast_receiver.delegate.KeyDispatcher;
import com.bellenix.rtv.support.broadcast_receiver.delegate.PttListener;
import com.bellenix.rtv.support.media.MediaChannel;
import com.bellenix.rtv.support.message.GpsPoint;
import com.bellenix.rtv.support.message.KickoutTgMsg;
import com.bellenix.rtv.support.message.ServiceRequestMsg;
import com.bellenix.rtv.support.message.ServiceStopMsg;
import com.bellenix.rtv.support.message.TgAlertMsg;
import com.bellenix.rtv.support.message.TgChangeMsg;
import com.bellenix.rtv.support.message.TgStateMsg;
import com.bellenix.rtv.support.message.UserStateMsg;
import com.bellenix.rtv.support.state.PttChannel;
import com.bellenix.rtv.support.state.PttId;
import com.bellenix.rtv.support.state.TalkGroupFsm;
import com.bellenix.rtv.support.dispatch.BMSShortDataEngine;
import com.bellenix.rtv.support.test.PttStressTester;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class itrunkPttActivity extends BaseFragmentActivity implements Handler.Callback, HomeAidlControl, BooleanCallback, ScoListener, IntCallback, FragmentListener, KnobListener, StateCallback, PttListener {
    private LinearLayout bottomLayout;
    LinearLayout contentLayout;
    LinearLayout callPanel;
    private LinearLayout attachLayout;
    private ImageView pttButton;
    private ImageView imIndicator;
    private ImageView pttIcon;
    EditText inputText;
    private TextView titleText;
    TextView attachedList;
    TextView detachedList;
    private TextView pttHint;
    private TextView statusText;
    TgAlertMsg pendingAlert;
    ServiceRequestMsg pendingServiceRequest;
    Intent pendingIntent;
    private TextView hintText;
    private String attachedNames;
    private String detachedNames;
    private Bitmap cachedAvatar;
    ToneGenerator toneGenerator;
    private MotionEvent downEvent;
    private MotionEvent upEvent;
    Fragment listFragment;
    Fragment imViewFragment;
    PttStressTester stressTester;
    private int lastSecondaryState;
    private int lastPrimaryState;
    private MediaChannel mediaChannel;
    private AudioChannel audioChannel;
    public TalkGroupInfo talkGroup;
    public int activeGroupId;
    public PttChannel pttFsm;
    public View rootView;
    public Fragment mapFragment;
    private ImageView avatarView;
    private ImageView callAvatar;
    private ImageView callTypeIcon;
    private RelativeLayout listLayout;
    private RelativeLayout attachListContainer;
    private RelativeLayout disabledLayout;
    private RelativeLayout busyRow;
    private RelativeLayout infoRow;
    private RelativeLayout sleepVoiceRow;
    private RelativeLayout contactRow;
    private LinearLayout controlLayout;
    private LinearLayout secondaryBottomLayout;
    private LinearLayout actionLayout;
    private int[] eventIds = {17926, 17930, 17931, 17927, 17939, 18702, 18701, 18704, 18703, 17938, 34668554, 34668553,
            34668562, 34668561};
    Handler handler = new Handler(this);
    private SparseArray attachedUsers = new SparseArray<>();
    private SparseArray detachedUsers = new SparseArray<>();
    private Set attachedIds = new HashSet<>();
    private Set detachedIds = new HashSet<>();
    public int pttState = 0;
    private int speakingUserId = 0;
    private int activeCaller = 0;
    private final Object stateLock = new Object();
    private SparseArray pendingByIndex = new SparseArray<>();
    private int defaultTimeout = 1000;
    boolean callPending = false;
    boolean active = false;
    boolean dcgMode = false;
    boolean consoleMode = false;
    private boolean destroyed = false;
    boolean finishing = false;
    boolean detached = false;
    private boolean skipDetachRsp = false;
    public boolean pttHeld = false;
    private boolean mapMode = false;
    private boolean keepCallerOnMap = false;
    private boolean attached = false;
    private boolean fakePttActive = false;
    private Bundle pendingExtras = null;
    int callerId = 0;
    private int attachToken = 0;
    int callMode = 1;

    @Override
    public boolean handleMessage(Message msg) {
        if (destroyed) {
            return true;
        }

        if (talkGroup == null && msg.what != 268435990 && msg.what != 268435970) {
            Logger.log(100, "itrunkPttActivity", "no tginfo anymore in pttActivity when receiving msg " + msg.what);
            return false;
        }

        if (MyApplication.verboseLogging) {
            String messageName = DataManager.messageName(msg.what);
            if (messageName == null) {
                messageName = TalkGroupFsm.messageName(msg.what);
            }
            Logger.log("itrunkPttActivity",
                    "recv " + (messageName == null ? String.format(Locale.US, "recv 0x%x", Integer.valueOf(msg.what)) : messageName));
        }
        KeyDispatcher.dispatchKeyCode(msg.what);

        switch (msg.what) {
            // SD_KICKOUT_TG
            case 17926: {
                KickoutTgMsg kickout;
                if (msg.obj instanceof KickoutTgMsg) {
                    kickout = (KickoutTgMsg) msg.obj;
                } else {
                    kickout = null;
                }
                if (kickout == null) {
                    Logger.log(100, "itrunkPttActivity", "get SD_KICKOUT_TG without correct sd instance");
                    return false;
                }

                boolean othersKicked = false;
                int tg = kickout.tgid;
                if (talkGroup != null && talkGroup.getTgid() == tg) {
                    PttChannel kickedFsm = MyApplication.findPttFsm(tg);
                    if (kickedFsm != null) {
                        kickedFsm.detach(true);
                    }
                    exitPtt();
                }

                if (tg == talkGroup.getTgid()) {
                    int[] ids = kickout.userIds;
                    if (ids != null) {
                        for (int id : ids) {
                            if (id == SettingsStore.getUserId()) {
                                MyApplication.getDataManager().leaveTalkGroupAsync(tg, handler);
                                String message = getString(R.string.ui_notice_tg_you_are_kicked_out) + talkGroup.getName();
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                return true;
                            }
                            othersKicked = true;
                        }
                    }
                }

                if (othersKicked) {
                    MyApplication.getDataManager().requestTalkGroupAsync(tg, handler, (byte) 2);
                }
                break;
            }

            // SD_TG_CHANGE
            case 17927: {
                TgChangeMsg change;
                if (msg.obj instanceof TgChangeMsg) {
                    change = (TgChangeMsg) msg.obj;
                } else {
                    change = null;
                }
                if (change == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_SD_TG_CHANGE without correct sd instance");
                    return false;
                }

                Logger.log("itrunkPttActivity", "get SD_TG_CHANGE pttActivity, tg change!");
                MyApplication.getDataManager().requestTalkGroupAsync(change.tgid, handler, (byte) 2);
                requestRefresh(1024);
                break;
            }

            // SD_TG_ALERT
            case 17931: {
                TgAlertMsg info;
                if (msg.obj instanceof TgAlertMsg) {
                    info = (TgAlertMsg) msg.obj;
                } else {
                    info = null;
                }
                if (info == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_TG_ALERT without correct sd instance");
                    return false;
                }

                Log.w("itrunkPttActivity", "get SD_TG_ALERT pttActivity, which means pttFMS lost attach state with server!");
                if (!"itrunkPttActivity".equals(MyApplication.getCurrentActivityName())) {
                    try {
                        Intent intent = new Intent(this, RtvAlertActivity.class);
                        intent.putExtra("INTENT_PARAM_TALKGROUP_ID", info.tgid);
                        intent.putExtra("INTENT_PARAM_CALLER_ID", info.caller);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ex) {
                        Logger.log(80, "itrunkPttActivity", ex);
                    }
                    break;
                }
                try {
                    int tg = info.tgid;
                    if (talkGroup.getTgid() == tg) {
                        pttFsm.attach();
                    } else {
                        pendingAlert = info;
                        showCallPanel();
                    }
                } catch (Exception ex) {
                    Logger.log(80, "itrunkPttActivity", ex);
                }
                break;
            }

            // SD_UPDATE_USER_STATE
            case 17938: {
                UserStateMsg userState;
                if (msg.obj instanceof UserStateMsg) {
                    userState = (UserStateMsg) msg.obj;
                } else {
                    userState = null;
                }
                if (userState == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_SD_UPDATE_USER_STATE without correct sd instance");
                    return false;
                }

                for (int j = 0; j < userState.count; j++) {
                    if (UserStateMsg.isBusy(userState.userStates[j])) {
                        MyApplication.getDataManager().removeUser(userState.userIds[j]);
                        if (userState.userIds[j] == SettingsStore.getUserId()) {
                            onSelfStateChanged();
                            break;
                        }
                    } else if (!UserStateMsg.isAttached(userState.userStates[j])) {
                        MyApplication.getDataManager().setUserState(userState.userIds[j], userState.userStates[j]);
                        if (userState.userIds[j] == SettingsStore.getUserId()) {
                            onSelfStateChanged();
                            break;
                        }
                    }
                }
                break;
            }

            // SD_UPDATE_TG_STATE
            case 17939: {
                TgStateMsg tgState;
                if (msg.obj instanceof TgStateMsg) {
                    tgState = (TgStateMsg) msg.obj;
                } else {
                    tgState = null;
                }
                if (tgState == null) {
                    Logger.log(100, "itrunkPttActivity", "get MSG_D_SD_UPDATE_TG_STATE without correct sd instance");
                    return false;
                }

                for (int i = 0; i < tgState.count; i++) {
                    if (talkGroup != null && tgState.tgIds[i] == talkGroup.getTgid()) {
                        if (TgStateMsg.isBusy(tgState.tgStates[i]) || TgStateMsg.isNotAttached(tgState.tgStates[i])) {
                            exitToPrevious();
                        }
                        break;
                    }
                }
                break;
            }

            case 18701:
                if (msg.obj != null) {
                    IMData imData = (IMData) msg.obj;
                    if (imData.getSubtype() == callerId && imViewFragment != null) {
                        ChatMessageItem item;
                        switch (imData.getType()) {
                            case 0:
                                item = new ChatMessageItem(0, 0, imData);
                                break;
                            case 1:
                                item = new ChatMessageItem(1, 0, imData);
                                break;
                            default:
                                item = new ChatMessageItem(0, 0, imData);
                                break;
                        }
                        ((itrunkImViewFragment) imViewFragment).appendMessage(item);

                        // no im indicator in ptt&im mode
                        if (callMode != 2) {
                            imIndicator.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                    if (engine != null) {
                        engine.queueImMessage(imData);
                    }
                }
                break;

            case 18702:
            case 18704:
                if (imViewFragment != null && msg.obj != null) {
                    IMData imData = (IMData) msg.obj;
                    ChatMessageItem before = ((itrunkImViewFragment) imViewFragment).findMessage(imData.getMessage());
                    if (imData.isSynced()) {
                        before.status = 2;
                    } else {
                        before.status = 3;
                    }
                    ((itrunkImViewFragment) imViewFragment).refreshMessage(before);
                }
                break;

            case 18703:
                if (msg.obj != null) {
                    IMData imData = (IMData) msg.obj;
                    boolean doNotAlert = false;
                    if (!dcgMode && !consoleMode && talkGroup != null && talkGroup.getTgid() == imData.resolveTargetId() && imViewFragment != null) {
                        ChatMessageItem item;
                        if (imData.getType() == 0) {
                            item = new ChatMessageItem(0, 0, imData);
                        } else {
                            item = new ChatMessageItem(0, 0, imData);
                        }
                        ((itrunkImViewFragment) imViewFragment).appendMessage(item);
                        if (callMode != 2) {
                            imIndicator.setVisibility(View.VISIBLE);
                        } else {
                            doNotAlert = true;
                        }
                    }

                    if (!doNotAlert) {
                        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                        if (engine != null) {
                            engine.onTalkgroupNewIm(imData.resolveTargetId());
                        }
                    }
                }
                break;

            case 33685505: {
                Pair states = (Pair) msg.obj;
                int primaryState = (Integer) states.first;
                int secondaryState = (Integer) states.second;
                if (primaryState == lastPrimaryState && secondaryState == lastSecondaryState) {
                    break;
                }
                boolean itrunkEnabled = isItrunkEnabled();
                boolean mediaEnabled = isMediaEnabled();
                boolean secondaryExclusive = isSecondaryExclusive();
                boolean itrunkWanted = primaryState != 1 && secondaryState != 1;
                boolean mediaWanted = primaryState != 0 && secondaryState != 0;
                boolean exclusiveWanted = secondaryState == 5;

                if (itrunkEnabled && !itrunkWanted) {
                    pttFsm = MyApplication.getPttFsm(talkGroup.getTgid(), handler);
                    if (pttFsm != null) {
                        pttFsm.detach(false);
                        checkJoinResult(false);
                    }
                } else if (!itrunkEnabled && itrunkWanted) {
                    pttFsm = MyApplication.getPttFsm(talkGroup.getTgid(), handler);
                    if (pttFsm != null) {
                        pttFsm.attach();
                    }
                }

                if (mediaEnabled && !mediaWanted) {
                    if (DeviceUtils.isVideoCapable()) {
                        mediaChannel = MyApplication.getMediaChannel(talkGroup.getTgid(), handler);
                        if (mediaChannel != null) {
                            mediaChannel.pause();
                        }
                    } else if (DeviceUtils.isAnalogCapable()) {
                        audioChannel = MyApplication.getAudioChannel(talkGroup.getTgid(), handler);
                        if (audioChannel != null) {
                            audioChannel.pause();
                        }
                    }
                    updateServiceState(false);
                } else if (!mediaEnabled && mediaWanted) {
                    if (DeviceUtils.isVideoCapable()) {
                        mediaChannel = MyApplication.getMediaChannel(talkGroup.getTgid(), handler);
                        if (mediaChannel != null) {
                            mediaChannel.prepare();
                            mediaChannel.resume();
                        }
                    } else if (DeviceUtils.isAnalogCapable()) {
                        audioChannel = MyApplication.getAudioChannel(talkGroup.getTgid(), handler);
                        if (audioChannel != null) {
                            audioChannel.prepare();
                            audioChannel.resume();
                        }
                    }
                }
                lastPrimaryState = primaryState;
                lastSecondaryState = secondaryState;
                if (secondaryExclusive != exclusiveWanted) {
                    updateServiceState(mediaWanted);
                }
                break;
            }

            case 33751041: {
                int position = (Integer) msg.obj;
                if (listFragment != null) {
                    PttMessage item = ((itrunkPttListFragment) listFragment).getItemAt(position);
                    if (item != null) {
                        handleTgClick(item);
                    }
                }
                break;
            }

            // simulated ptt press
            case 33751043:
                if (MyApplication.simulatePtt) {
                    long time = MyApplication.simulateRandomInterval ? (long) (Math.random() * 100000.0) % 10000L : MyApplication.simulatedHoldMs;
                    if (downEvent != null) {
                        downEvent.recycle();
                        downEvent = null;
                    }
                    int[] location = new int[2];
                    pttButton.getLocationOnScreen(location);
                    int x = location[0] + pttButton.getWidth() / 2;
                    int y = location[1] + pttButton.getHeight() / 2;
                    downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
                    pttButton.dispatchTouchEvent(downEvent);
                    if (MyApplication.simulateInterruptions) {
                        int random = (int) (Math.random() * 100.0);
                        if (30 < random && random < 51 && stressTester != null) {
                            stressTester.interrupt();
                        }
                    }
                    handler.sendMessageDelayed(handler.obtainMessage(33751044), time);
                }
                break;

            // simulated ptt release
            case 33751044:
                if (MyApplication.simulatePtt) {
                    long time = MyApplication.simulateRandomInterval ? (long) (Math.random() * 100000.0) % 10000L : MyApplication.simulatedIdleMs;
                    if (upEvent != null) {
                        upEvent.recycle();
                        upEvent = null;
                    }
                    int[] location = new int[2];
                    pttButton.getLocationOnScreen(location);
                    int x = location[0] + pttButton.getWidth() / 2;
                    int y = location[1] + pttButton.getHeight() / 2;
                    upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
                    pttButton.dispatchTouchEvent(upEvent);
                    handler.sendMessageDelayed(handler.obtainMessage(33751043), time);
                }
                break;

            // detach response timeout
            case 33751045:
                Logger.log(100, "itrunkPttActivity", "wait PTT_RSP_DETACH timeout for 50s!");
                pttFsm = null;
                exitPtt();
                break;

            case 33751046:
                if (BMSShortDataEngine.getInstance() != null && pendingServiceRequest != null) {
                    BMSShortDataEngine.sendServiceAck(pendingServiceRequest.tgid, (byte) 69, pendingServiceRequest.caller, pendingServiceRequest.callerRank);
                }
                hideIncomingCall();
                hideBottomBar();
                break;

            case 33751049:
                inputText.setText("");
                break;

            case 33751051:
                if (MyApplication.isAutoPttEnabled(talkGroup.getTgid()) && pttState == 0 && !finishing && !dcgMode) {
                    onPttPressed();
                }
                break;

            case 33751052:
                showHint(getString(R.string.ptt_state_ptt_hold_timeout));
                pttState = 4;
                if (pttFsm != null) {
                    pttFsm.stop();
                }
                pttHeld = false;
                break;

            case 33751053:
                BroadCastR_BlueTooth.getInstance().openSco();
                break;

            case 33751054:
                BroadCastR_BlueTooth.getInstance().closeSco();
                break;

            case 33751055:
                BroadCastR_BlueTooth.getInstance().reconnect();
                break;

            case 33751056:
                updateAudioRoute();
                break;

            case 33882113:
            case 536936454:
                break;

            // home service stop
            case 34668553: {
                if (callPanel.getVisibility() == View.VISIBLE) {
                    hideIncomingCall();
                    break;
                }
                ServiceStopMsg stop = (ServiceStopMsg) msg.obj;
                if (talkGroup != null && talkGroup.getTgid() == stop.tgid) {
                    synchronized (stateLock) {
                        if (!detached) {
                            if (pttFsm != null) {
                                detached = true;
                                pttFsm.detach(false);
                                // wait for the fsm's detach response
                                handler.sendMessageDelayed(handler.obtainMessage(33751045), 1000L);
                            } else {
                                exitPtt();
                            }
                        }
                    }
                }
                break;
            }

            // home service request
            case 34668554: {
                if (msg.obj != null && msg.obj instanceof ServiceRequestMsg) {
                    ServiceRequestMsg request = (ServiceRequestMsg) msg.obj;
                    if (MyApplication.getDataManager().canAutoAccept(talkGroup.getTgid(), request.callerRank, request.callerPri, request.caller)) {
                        handleServiceRequest(request);
                        BMSShortDataEngine engine = BMSShortDataEngine.getInstance();
                        if (engine != null) {
                            engine.clearUnprocessed();
                        }
                    } else {
                        pendingServiceRequest = request;
                        showIncomingCall(request);
                    }

                    if (!"itrunkPttActivity".equals(MyApplication.getCurrentActivityName())) {
                        Intent intent = new Intent(this, itrunkPttActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                return true;
            }

            // SD_TG_GPS_MON_NOTIFY
            case 34668556: {
                if (msg.arg1 == 0) {
                    int count = msg.arg2;
                    GpsPoint[] points = (GpsPoint[]) msg.obj;
                    if (mapMode) {
                        showGpsPoints(count, points);
                    }
                    break;
                }
                if (msg.arg1 == 108002) {
                    switch (msg.arg2) {
                        case 1:
                            Toast.makeText(this, getString(R.string.location_no_auth), Toast.LENGTH_LONG).show();
                            break;
                        case 17:
                            Toast.makeText(this, getString(R.string.location_no_report), Toast.LENGTH_LONG).show();
                            break;
                        case 18:
                            Toast.makeText(this, getString(R.string.location_service_outage), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Logger.log(80, "itrunkPttActivity", "unknown SD_TG_GPS_MON_NOTIFY arg2: " + msg.arg2);
                            break;
                    }
                }
                break;
            }

            case 34668561:
                resetCallPanel();
                if (pttFsm != null) {
                    pttFsm.attach();
                }
                break;

            case 34668562:
                showError(getString(R.string.text_service_unavailable_recover));
                break;

            case 34668799:
                registerEngineListeners();
                break;

            // user info query result
            case 268435712:
                if (hasFlag(64)) {
                    showCallPanel();
                }
                if (hasFlag(256)) {
                    clearFlag(256);
                    handleServiceRequest(pendingServiceRequest);
                }
                if (msg.arg1 == 0) {
                    UserInfo user = (UserInfo) msg.obj;
                    if (attachedIds.contains(user.getId()) && attachedUsers.get(user.getId()) == null) {
                        attachedUsers.put(user.getId(), user);
                        if (user.getId() == SettingsStore.getUserId()) {
                            attachedNames = getString(R.string.text_me) + ", " + attachedNames;
                        } else {
                            attachedNames = user.getSummary() + ", " + attachedNames;
                        }
                    } else if (detachedIds.contains(user.getId()) && detachedUsers.get(user.getId()) == null) {
                        detachedUsers.put(user.getId(), user);
                        detachedNames = user.getSummary() + ", " + detachedNames;
                    }
                    if (attachedNames.length() > 0) {
                        attachedList.setText(attachedNames.substring(0, attachedNames.length() - 2));
                    }
                    if (detachedNames.length() > 0) {
                        detachedList.setText(detachedNames.substring(0, detachedNames.length() - 2));
                        break;
                    }
                    detachedList.setText(getString(R.string.user_state_all_online));
                }
                break;

            // talk group query result
            case 268435970:
                if (hasFlag(128)) {
                    showCallPanel();
                }
                if (hasFlag(256)) {
                    clearFlag(256);
                    handleServiceRequest(pendingServiceRequest);
                }
                if (hasFlag(512)) {
                    clearFlag(512);
                    if (msg.arg1 == 0) {
                        if (msg.obj != null && msg.obj instanceof TalkGroupInfo) {
                            talkGroup = (TalkGroupInfo) msg.obj;
                            if (!attached || !active) {
                                if (pttFsm == null) {
                                    pttFsm = MyApplication.getPttFsm(talkGroup.getTgid(), handler);
                                }

                                if (pttFsm == null) {
                                    Logger.log(100, "itrunkPttActivity", "no corresponding pttFsm!");
                                    Toast.makeText(this, getString(R.string.ptt_state_unavailable),
                                            Toast.LENGTH_SHORT).show();

                                    unregisterListeners();
                                    MyApplication.unregisterActivity(pageName);
                                    finish();
                                    return false;
                                }
                            }
                            refreshLayout();
                            initListeners();
                        }
                    } else {
                        try {
                            Logger.log(40, "itrunkPttActivity", "get tg failed for tg: " + getIntent().getIntExtra("INTENT_PARAM_TG_ID", 0));
                            if (msg.obj != null && msg.obj instanceof String) {
                                Toast.makeText(this, getString(R.string.ui_notice_tg_enter_tg_failed) + ":" + msg.obj,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, getString(R.string.ui_notice_tg_enter_tg_failed_net),
                                        Toast.LENGTH_SHORT).show();
                            }

                            Intent intent = new Intent(this, itrunkMainActivity.class);
                            startActivity(intent);

                            unregisterListeners();
                            MyApplication.unregisterActivity(pageName);
                            finish();
                            overridePendingTransition(R.anim.slide_out_to_right, 0);
                        } catch (Exception ex) {
                            Logger.log(100, "itrunkPttActivity", ex);
                        }
                    }
                }
                if (hasFlag(1024)) {
                    clearFlag(1024);
                    if (msg.arg1 == 0) {
                        talkGroup = (TalkGroupInfo) msg.obj;
                        String name = talkGroup.getName();
                        titleText.setText(name);
                    }
                }
                break;

            case 268435984:
                exitToPrevious();
                break;

            // DATA_ATTACH_LIST
            case 268435986: {
                if (msg.arg1 == 0) {
                    attachedNames = "";
                    detachedNames = "";
                    attachedUsers.clear();
                    detachedUsers.clear();
                    attachedIds.clear();
                    detachedIds.clear();
                    IdListBuilder[] builders = (IdListBuilder[]) msg.obj;
                    if (builders != null) {
                        for (int index = 0; index < talkGroup.getMemberIds().length; index++) {
                            int memberId = talkGroup.getMemberIds()[index];
                            UserInfo user = MyApplication.getDataManager().getUser(memberId);
                            if (builders[0].isMember(memberId) && memberId != builders[0].getIds()[0]) {
                                attachedIds.add(memberId);
                                if (user != null) {
                                    attachedUsers.put(memberId, user);
                                    if (memberId == SettingsStore.getUserId()) {
                                        attachedNames = "\u6211, " + attachedNames;
                                    } else {
                                        attachedNames = user.getSummary() + ", " + attachedNames;
                                    }
                                } else if (memberId != 0) {
                                    MyApplication.getDataManager().requestUserAsync(memberId, handler, (byte) 3);
                                }
                            } else {
                                detachedIds.add(memberId);
                                if (user != null) {
                                    detachedUsers.put(memberId, user);
                                    detachedNames = user.getSummary() + ", " + detachedNames;
                                } else if (memberId != 0) {
                                    MyApplication.getDataManager().requestUserAsync(memberId, handler, (byte) 3);
                                }
                            }

                            if (attachedNames.length() > 0) {
                                attachedList.setText(attachedNames.substring(0, attachedNames.length() - 2));
                            }
                            if (detachedNames.length() > 0) {
                                detachedList.setText(detachedNames.substring(0, detachedNames.length() - 2));
                            } else {
                                detachedList.setText(getString(R.string.user_state_all_online));
                            }
                        }
                        break;
                    }

                    Logger.log(40, "itrunkPttActivity", "no attach list in DATA_ATTACH_LIST msg at all!");
                }
                break;
            }

            // join talk group result
            case 268435990:
                if (hasFlag(32)) {
                    clearFlag(32);
                    if (msg.arg1 == 0) {
                        if (msg.obj != null && msg.obj instanceof TalkGroupInfo) {
                            talkGroup = (TalkGroupInfo) msg.obj;
                            pttFsm = MyApplication.getPttFsm(talkGroup.getTgid(), handler);
                            if (pttFsm == null) {
                                Logger.log(100, "itrunkPttActivity", "no corresponding pttFsm!");
                                Toast.makeText(this, getString(R.string.ptt_state_unavailable),
                                        Toast.LENGTH_SHORT).show();
                                unregisterListeners();
                                MyApplication.unregisterActivity(pageName);
                                finish();
                                return false;
                            }
                            refreshLayout();
                            initListeners();
                        }
                        break;
                    }
                    try {
                        Logger.log(40, "itrunkPttActivity", "join tg failed for tg: " + getIntent().getIntExtra("INTENT_PARAM_TG_ID", 0));
                        if (msg.obj != null) {
                            Toast.makeText(this, getString(R.string.ui_notice_tg_enter_tg_failed) + ":" + (String) msg.obj,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, getString(R.string.text_network_disable) + " "
                                    + getString(R.string.ui_notice_tg_enter_tg_failed), Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent(this, itrunkMainActivity.class);
                        startActivity(intent);
                        unregisterListeners();
                        MyApplication.unregisterActivity(pageName);
                        finish();
                        overridePendingTransition(R.anim.slide_out_to_right, 0);
                    } catch (Exception ex) {
                        Logger.log(100, "itrunkPttActivity", ex);
                    }
                }
                break;

            // owner of the dcg
            case 268436480:
                if (talkGroup != null) {
                    if (msg.arg1 == 0) {
                        for (Object item : (ArrayList) msg.obj) {
                            UserInfo user = (UserInfo) item;
                            if (user.getId() == talkGroup.getOwnerId()) {
                                titleText.setText(user.getSummary());
                                break;
                            }
                        }
                        break;
                    }
                    Logger.log(80, "itrunkPttActivity", "no owner for DCG: " + talkGroup.getTgid());
                }
                break;

            case 536936449: {
                PttId call = (PttId) msg.obj;
                onPeerTalkStart(call);
                UserInfo user = MyApplication.getDataManager().getUser(call.caller);
                if (user != null) {
                    if (mapMode) {
                        MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                        if (mapView != null) {
                            mapView.setUidAsCaller(0);
                            mapView.setUidAsCaller(user.getId());
                        }
                    }
                    setStatusText(user.getSummary() + " " + getString(R.string.ptt_state_talking));
                }
                break;
            }

            case 536936450: {
                PttId call = (PttId) msg.obj;
                if (toneGenerator != null) {
                    toneGenerator.startTone(28, 100);
                }
                onPeerTalkEnd(call);
                if (!dcgMode && !consoleMode) {
                    setStatusText(talkGroup.getName());
                } else {
                    showIdleHint();
                }
                if (mapMode && !keepCallerOnMap) {
                    avatarView.setImageResource(R.drawable.itrunk_back);
                    MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                    if (mapView != null) {
                        mapView.setUidAsCaller(0);
                    }
                }
                if (MyApplication.isAutoPttEnabled(talkGroup.getTgid())) {
                    handler.sendEmptyMessageDelayed(33751051, 300L);
                }
                break;
            }

            case 536936451: {
                PttId call = (PttId) msg.obj;
                if (toneGenerator != null) {
                    toneGenerator.startTone(14, 500);
                }
                onPeerPreempt(call);
                UserInfo user = MyApplication.getDataManager().getUser(call.caller);
                if (user != null) {
                    if (mapMode) {
                        MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                        if (mapView != null) {
                            mapView.setUidAsCaller(0);
                            mapView.setUidAsCaller(user.getId());
                        }
                    }
                    setStatusText(user.getSummary() + " " + getString(R.string.ptt_state_talking));
                }
                break;
            }

            // PTT_IND_AUDIO_SYNC_STATUS
            case 536936452: {
                PttId call = (PttId) msg.obj;
                if (call == null) {
                    return false;
                }

                if (call.caller == 0 || call.ptt == 0) {
                    Logger.log(40, "itrunkPttActivity", "get PTT_IND_AUDIO_SYNC_STATUS eventId with invalid caller or pttid");
                    return false;
                }

                PttInfo info = MyApplication.getDataManager().getPttInfo(activeGroupId, call.ptt);
                if (info == null) {
                    Logger.log(100, "itrunkPttActivity", "no pttInfo in PTT_IND_AUDIO_SYNC_STATUS for pttID " + call.ptt);
                    break;
                }
                PttMessage message = new PttMessage(call.ptt, true, true, call.caller, info);
                if (listFragment != null) {
                    ((itrunkPttListFragment) listFragment).addItem(message, true);
                }
                break;
            }

            case 536936453: {
                if (finishing || detached) {
                    return false;
                }
                if (((Integer) msg.obj).intValue() != talkGroup.getTgid()) {
                    return false;
                }

                if (callPending) {
                    resetCallPanel();
                }

                if (isPttAvailable()) {
                    if (!dcgMode) {
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_out_to_top));
                        attachListContainer.setVisibility(View.GONE);
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_in_from_top));
                        attachListContainer.setVisibility(View.VISIBLE);
                    }

                    if (DeviceUtils.isWaterproofDevice()) {
                        attachListContainer.setVisibility(View.GONE);
                    }
                }
                break;
            }

            // network disconnected
            case 536936455: {
                synchronized (this) {
                    if (attachToken == 0) {
                        if (pttHeld) {
                            pttState = 0;
                            releasePtt();
                        }
                        if (talkGroup != null && talkGroup.isDcg()) {
                            exitToPrevious();
                            Toast.makeText(this, getString(R.string.text_network_break_exit_dcg), Toast.LENGTH_SHORT).show();
                        } else {
                            showError(getString(R.string.text_network_disable_and_offline));
                        }
                    }
                }

                if (mapMode) {
                    if (BMSShortDataEngine.getInstance() != null) {
                        BMSShortDataEngine.unregisterGlobalHandler(talkGroup.getTgid(), handler);
                    }
                    mapMode = true;
                }
                break;
            }

            // PTT_IND_RT_INTERRUPTE
            case 536936456: {
                PttId call = (PttId) msg.obj;
                if (call == null) {
                    Logger.log(100, "itrunkPttActivity", "get PTT_IND_RT_INTERRUPTE without callInfo");
                    return false;
                }
                if (toneGenerator != null) {
                    toneGenerator.startTone(14, 500);
                }
                onTalkInterrupted(call);
                if (MyApplication.isAutoPttEnabled(talkGroup.getTgid()) && MyApplication.autoPttAfterInterrupt) {
                    resetAutoPtt();
                }
                break;
            }

            case 536936457: {
                if (finishing || detached) {
                    return false;
                }
                if (msg.arg2 != talkGroup.getTgid()) {
                    return false;
                }

                if (mapMode && ((itrunkMapViewFragment) mapFragment).getMapView() != null) {
                    ((itrunkMapViewFragment) mapFragment).getMapView().removeMarkers((int[]) msg.obj);
                }

                if (isPttAvailable()) {
                    if (!dcgMode) {
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_out_to_top));
                        attachListContainer.setVisibility(View.GONE);
                        attachListContainer.startAnimation(AnimationUtils.loadAnimation(this,
                                R.anim.slide_in_from_top));
                        attachListContainer.setVisibility(View.VISIBLE);
                    }

                    if (DeviceUtils.isWaterproofDevice()) {
                        attachListContainer.setVisibility(View.GONE);
                    }
                }
                break;
            }

            case 536936464: {
                int tgid = (Integer) msg.obj;
                int reason = msg.arg2;
                if (reason == 1) {
                    if (talkGroup.getTgid() == tgid) {
                        exitToPrevious();
                        Toast.makeText(getApplicationContext(),
                                talkGroup.getName() + getString(R.string.text_service_disconnected), Toast.LENGTH_SHORT).show();
                    }
                } else if (reason == 3) {
                    synchronized (stateLock) {
                        if (!detached) {
                            if (pttFsm != null) {
                                detached = true;
                                pttFsm.detach(false);
                                handler.sendMessageDelayed(handler.obtainMessage(33751045), 1000L);
                            } else {
                                exitPtt();
                            }
                        }
                    }
                } else if (reason == 2) {
                    TalkGroupInfo group = MyApplication.getDataManager().getTalkGroup(tgid);
                    if (group != null) {
                        String notice = getString(R.string.ui_notice_tg_you_are_no_longer_tg_member)
                                + group.getName() + getString(R.string.text_member);
                        if (notice.length() > 0) {
                            Toast.makeText(getApplicationContext(), notice, Toast.LENGTH_SHORT).show();
                        }
                    }
                    MyApplication.getDataManager().leaveTalkGroupAsync(tgid, handler);
                }
                if ("TgDetailActivity".equals(MyApplication.getCurrentActivityName())) {
                    Handler detailHandler = TgDetailActivity.instance.getHandler();
                    if (TgDetailActivity.instance != null && detailHandler != null) {
                        detailHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                    }
                }
                break;
            }

            // attach result
            case 536936705: {
                int errorCode = msg.arg1;
                ((Integer) msg.obj).intValue();
                pendingByIndex.clear();
                refreshActions();
                attachLayout.setVisibility(View.VISIBLE);
                checkJoinResult(errorCode == 0);
                if (hasFlag(2)) {
                    clearFlag(2);
                    if (errorCode == 0) {
                        if (pendingExtras != null) {
                            if (BMSShortDataEngine.getInstance() != null) {
                                BMSShortDataEngine.sendServiceAck(talkGroup.getTgid(), (byte) 67, pendingExtras.getInt("INTENT_PARAM_SQ_CALLER"),
                                        pendingExtras.getByte("INTENT_PARAM_SQ_CALLER_RANK"));
                            }
                            Logger.log("itrunkPttActivity", "finish attach to tg " + talkGroup.getTgid() + " coz of service request");
                            pendingExtras = null;
                        }
                        if (!dcgMode) {
                            attachListContainer.setVisibility(View.VISIBLE);
                        }
                        if (DeviceUtils.isWaterproofDevice()) {
                            attachListContainer.setVisibility(View.GONE);
                        }
                        onAttached();
                        resetCallPanel();
                        updateAudioRoute();
                        detached = false;
                    } else if (errorCode == 108001) {
                        showError(getString(R.string.text_network_disable_and_offline));
                        detached = true;
                    } else if (errorCode == 108003) {
                        showError(getString(R.string.ui_notice_tg_timeout_and_offline));
                        detached = true;
                    } else if (errorCode == 32769) {
                        if (msg.arg2 == 1) {
                            showError(getString(R.string.text_service_server_busy_try_later));
                        } else if (msg.arg2 == 2) {
                            showError(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                        } else if (msg.arg2 == 3) {
                            showError(getString(R.string.user_state_busy_and_try_later));
                        } else {
                            showError(getString(R.string.ui_notice_tg_failed_and_offline));
                        }
                        detached = true;
                    }
                } else if (errorCode == 0) {
                    if (!dcgMode) {
                        attachListContainer.setVisibility(View.VISIBLE);
                    }
                    if (DeviceUtils.isWaterproofDevice()) {
                        attachListContainer.setVisibility(View.GONE);
                    }
                    if (callPending) {
                        resetCallPanel();
                    }
                    isPttAvailable();
                    detached = false;
                    synchronized (this) {
                        attachToken = 0;
                    }
                } else if (errorCode == 108001) {
                    if (!finishing) {
                        showError(getString(R.string.text_network_disable_and_offline));
                    }
                    detached = true;
                } else if (errorCode == 108003) {
                    if (!finishing) {
                        showError(getString(R.string.text_network_break_try_recovering));
                    }
                    detached = true;
                } else if (errorCode == 32769) {
                    attachListContainer.setVisibility(View.GONE);
                    disabledLayout.setVisibility(View.VISIBLE);
                    if (!finishing) {
                        if (msg.arg2 == 1) {
                            showError(getString(R.string.text_service_server_busy_try_later));
                        } else if (msg.arg2 == 2) {
                            showError(getString(R.string.ui_notice_tg_you_are_not_tg_member));
                        } else if (msg.arg2 == 3) {
                            showError(getString(R.string.user_state_busy_and_try_later));
                        } else {
                            showError(getString(R.string.ui_notice_tg_failed_and_offline));
                        }
                    }
                    detached = true;
                }

                if (mapMode) {
                    if (BMSShortDataEngine.getInstance() != null) {
                        BMSShortDataEngine.registerGlobalHandler(talkGroup.getTgid(), handler);
                    }
                    mapMode = true;
                }
                if (talkGroup != null) {
                    Intent intent = new Intent("COM.ZOM.ITRUNK.ATTACH.TG.NAME");
                    intent.putExtra("tg-name", talkGroup.getName());
                    MyApplication.getInstance().sendBroadcast(intent);
                }

                try {
                    BMSShortDataEngine.getInstance().refreshForeground();
                } catch (Exception e) {
                    Logger.log(100, "itrunkPttActivity", e);
                }
                break;
            }

            // PTT_RSP_RT_ON
            case 536936706: {
                if (msg.arg1 == 0) {
                    PttId call = (PttId) msg.obj;
                    if (call != null && talkGroup.getTgid() == call.tgid) {
                        if (call.caller != 0 && call.ptt != 0) {
                            if (call.ptt == 1) {
                                if (toneGenerator != null) {
                                    toneGenerator.startTone(19, 100);
                                }
                                handler.postDelayed(new TalkStartToneTask(this), 100L);
                                break;
                            }
                        } else if (!SettingsStore.isImpoliteMode()) {
                            Logger.log(40, "itrunkPttActivity", "get PTT_RSP_RT_ON eventId with invalid caller or pttid");
                            if (MyApplication.isAutoPttEnabled(talkGroup.getTgid())) {
                                resetAutoPtt();
                            }
                            return false;
                        }

                        handleRspRtOn(call);

                        if (MyApplication.getDataManager().getUser(call.caller) != null && mapMode) {
                            MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                            if (mapView != null) {
                                mapView.setUidAsCaller(0);
                                mapView.setUidAsCaller(-1);
                            }
                        }

                        setStatusText(getString(R.string.ptt_state_im_talking));
                        if (!SettingsStore.isImpoliteMode()) {
                            if (toneGenerator != null) {
                                toneGenerator.startTone(19, 100);
                            }
                            handler.postDelayed(new TalkingToneTask(this), 100L);
                        }
                        attachToken = 0;
                        MyApplication.isAutoPttEnabled(talkGroup.getTgid());
                        break;
                    }
                    if (MyApplication.isAutoPttEnabled(talkGroup.getTgid())) {
                        resetAutoPtt();
                    }
                    return false;
                }

                if (msg.arg1 == 32771) {
                    int tgid = (Integer) msg.obj;
                    if (talkGroup.getTgid() != tgid) {
                        return false;
                    }
                    if (consoleMode) {
                        String hint = getString(R.string.call_state_wait_console_call_back);
                        showRtOnFailure(msg.arg1, 0, hint);
                        break;
                    }
                    if (dcgMode) {
                        if (msg.arg2 == 68) {
                            String hint = getString(R.string.ui_notice_contacts_peer_offline);
                            showRtOnFailure(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 69) {
                            String hint = getString(R.string.ui_notice_contacts_peer_busy);
                            showRtOnFailure(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 65) {
                            String hint = getString(R.string.call_state_wait_user_call_back);
                            showRtOnFailure(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 66) {
                            String hint = getString(R.string.ui_notice_contacts_peer_ringing);
                            showRtOnFailure(msg.arg1, 0, hint);
                            break;
                        }
                        if (msg.arg2 == 67) {
                            String hint = getString(R.string.call_state_user_is_online);
                            showRtOnFailure(msg.arg1, 0, hint);
                        }
                    }
                    break;
                }

                if (MyApplication.isAutoPttEnabled(talkGroup.getTgid())) {
                    resetAutoPtt();
                }
                int tgid = (Integer) msg.obj;
                if (talkGroup.getTgid() != tgid) {
                    return false;
                }
                String reason = "";
                if (msg.arg1 == 108001) {
                    reason = getString(R.string.request_state_network_error);
                } else if (msg.arg1 == 108003) {
                    reason = !dcgMode && !consoleMode ? getString(R.string.request_state_timeout)
                            : getString(R.string.ui_notice_contacts_peer_offline);
                } else if (msg.arg1 == 108004) {
                    reason = getString(R.string.ptt_state_fsm_error);
                }
                showRtOnFailure(msg.arg1, msg.arg2, reason);
                break;
            }

            // PTT_RSP_RT_OFF
            case 536936707: {
                if (!dcgMode && !consoleMode) {
                    setStatusText(talkGroup.getName());
                } else {
                    showIdleHint();
                }
                if (mapMode) {
                    MyMapView mapView = ((itrunkMapViewFragment) mapFragment).getMapView();
                    if (mapView != null) {
                        mapView.setUidAsCaller(0);
                    }
                }

                if (SettingsStore.isImpoliteMode() && msg.obj == null) {
                    PttId own = new PttId();
                    own.tgid = talkGroup.getTgid();
                    own.caller = SettingsStore.getUserId();
                    own.ptt = 1;
                    handleRtOffFailRsp(own, 108002);
                    break;
                }

                PttId call = (PttId) msg.obj;
                if (call == null) {
                    Log.w("itrunkPttActivity", "get PTT_RSP_RT_OFF eventId with no callInfo");
                    return false;
                }
                if (call.caller == 0 || call.ptt == 0) {
                    Logger.log(40, "itrunkPttActivity", "get PTT_RSP_RT_OFF eventId with invalid caller or pttid");
                    return false;
                }

                if (msg.arg1 == 108006) {
                    fakePttActive = false;
                    if (msg.arg2 != 0) {
                        if (msg.arg2 == 32770 || msg.arg2 == 108003) {
                            setLastPttFailed(1);
                            Toast.makeText(this, getString(R.string.ptt_state_last_ptt_failed), Toast.LENGTH_SHORT).show();
                            handleRtOffFailRsp(call, msg.arg2);
                        }
                    } else {
                        handleRtOffRsp(call);
                    }
                } else if (msg.arg1 == 108005) {
                    fakePttActive = true;
                    if (toneGenerator != null) {
                        toneGenerator.startTone(28, 100);
                    }
                    handleRtOffRsp(call);
                } else if (msg.arg1 == 0) {
                    if (toneGenerator != null) {
                        toneGenerator.startTone(28, 100);
                    }
                    handleRtOffRsp(call);
                } else {
                    if (toneGenerator != null) {
                        toneGenerator.startTone(28, 100);
                    }
                    if (msg.arg1 == 108001 || msg.arg1 == 108002) {
                        handleRtOffFailRsp(call, msg.arg1);
                    } else if (!MyApplication.isAutoPttEnabled(talkGroup.getTgid())) {
                        handleRtOffRsp(call);
                    }
                }

                if (MyApplication.isAutoPttEnabled(talkGroup.getTgid())) {
                    if (msg.arg1 != 108003) {
                        resetAutoPtt();
                    }
                    handler.sendEmptyMessageDelayed(33751051, 1000L);
                }
                break;
            }

            case 536936708: {
                if (msg.arg1 == 0) {
                    handleNrtOnRsp((PttId) msg.obj);
                    break;
                }
                int tgid = (Integer) msg.obj;
                if (talkGroup.getTgid() != tgid) {
                    return false;
                }
                handleNrtOnFailRsp(msg.arg1, (String) msg.obj);
                break;
            }

            case 536936709: {
                PttId call = (PttId) msg.obj;
                if (msg.arg1 == 0) {
                    handleRspNrtOff(call);
                    break;
                }
                handleNrtOffFailed(call, msg.arg1);
                break;
            }

            case 536936710:
                handleRspNrtCancel((PttId) msg.obj);
                break;

            case 536936711: {
                PttId call = (PttId) msg.obj;
                int err = msg.arg1;
                handleAudioPlayResponse(call);
                break;
            }

            case 536936712:
                handleNrtResendResponse((PttId) msg.obj, msg.arg1);
                break;

            case 536936713:
                if (((Integer) msg.obj).intValue() != talkGroup.getTgid()) {
                    return false;
                }
                if (msg.arg1 == 0) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_service_call_offline_member_success), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (msg.arg1 == 108001) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_service_call_offline_member_failed_net), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (msg.obj != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_service_call_offline_member_failed) + ":" + (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(getApplicationContext(),
                        getString(R.string.text_service_call_offline_member_failed_net), Toast.LENGTH_SHORT).show();
                break;

            // RSP_DETACH
            case 536936714:
                if (pendingIntent != null) {
                    if (parseStartIntent(pendingIntent)) {
                        PrefUtils.putInt("active_tgid", talkGroup.getTgid());
                        refreshLayout();
                        initListeners();
                        pendingIntent = null;
                    }
                    break;
                }
                if (pttFsm != null) {
                    pttFsm = null;
                    int tgid = (Integer) msg.obj;
                    if (talkGroup.getTgid() != tgid) {
                        return true;
                    }
                    if (pendingServiceRequest != null) {
                        talkGroup = MyApplication.getDataManager().getTalkGroup(pendingServiceRequest.tgid);
                        callerId = pendingServiceRequest.caller;
                        if (talkGroup != null) {
                            if (isItrunkEnabled()) {
                                pttFsm = MyApplication.getPttFsm(talkGroup.getTgid(), handler);
                                if (pttFsm == null) {
                                    Logger.log(100, "itrunkPttActivity", "no corresponding pttFsm!");
                                    Toast.makeText(this, getString(R.string.ptt_state_unavailable),
                                            Toast.LENGTH_SHORT).show();
                                    unregisterListeners();
                                    MyApplication.unregisterActivity(pageName);
                                    finish();
                                } else if (callerId != 0) {
                                    UserInfo peer = MyApplication.getDataManager().getUser(callerId);
                                    if (peer != null) {
                                        if (peer.getDcgId() != 0) {
                                            activeGroupId = peer.getDcgId();
                                            pttFsm.setDcgId(peer.getDcgId());
                                            pttFsm.attach();
                                        } else {
                                            Logger.log(80, "itrunkPttActivity", "peer" + peer.getId() + "'s dcg is null");
                                        }
                                    } else {
                                        Logger.log(80, "itrunkPttActivity", "we don't have caller" + callerId + "'s profile");
                                    }
                                }
                                pendingServiceRequest = null;
                                break;
                            }
                            Logger.log("itrunkPttActivity", "skip unproc_home_service_request coz of itrunk has been turned off");
                            pendingServiceRequest = null;
                            break;
                        }
                        Logger.log(80, "itrunkPttActivity", "unknown home_service_request.tgid: " + pendingServiceRequest.tgid);
                    }
                    if (skipDetachRsp) {
                        return false;
                    }
                    Logger.log("itrunkPttActivity", "UI get RSP_DETACH");
                    handler.removeMessages(33751045);
                    if (DeviceUtils.isVideoCapable()) {
                        if (lastPrimaryState == 1 && lastSecondaryState == 1) {
                            break;
                        }
                        exitPtt();
                        break;
                    }
                    exitPtt();
                }
                break;

            case 805310721:
                if (msg.arg1 == 0) {
                    updateServiceState(true);
                } else {
                    updateServiceState(false);
                }

                try {
                    BMSShortDataEngine.getInstance().refreshForeground();
                } catch (Exception e) {
                    Logger.log(100, "itrunkPttActivity", e);
                }
                break;

            case 805318913:
                if (msg.arg1 == 0) {
                    updateServiceState(true);
                    break;
                }
                updateServiceState(false);
                break;

            default:
                Logger.log(80, "itrunkPttActivity", String.format(Locale.US, "unhandle 0x%x", Integer.valueOf(msg.what)));
                break;
        }
        return true;
    }
}
