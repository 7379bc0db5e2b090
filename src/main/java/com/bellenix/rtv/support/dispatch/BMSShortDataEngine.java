package com.bellenix.rtv.support.dispatch;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.SparseArray;
import android.widget.Toast;

import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.data.event.BaseEvent;
import com.bellenix.rtv.data.event.GpsEvent;
import com.bellenix.rtv.data.event.PicShareEvent;
import com.bellenix.rtv.data.event.SysNoticeEvent;
import com.bellenix.rtv.data.event.TxtEvent;
import com.bellenix.rtv.data.im.IMData;
import com.bellenix.rtv.data.im.IMDataCallRecord;
import com.bellenix.rtv.data.im.IMDataFile;
import com.bellenix.rtv.data.im.IMDataSysNotice;
import com.bellenix.rtv.data.im.IMDataText;
import com.bellenix.rtv.data.model.ChannelState;
import com.bellenix.rtv.data.model.ConfigData;
import com.bellenix.rtv.data.model.DBDao;
import com.bellenix.rtv.data.model.Envelope;
import com.bellenix.rtv.data.model.Registry;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.data.model.ShareSource;
import com.bellenix.rtv.data.model.StreamConfig;
import com.bellenix.rtv.export.HomeAIDL;
import com.bellenix.rtv.gui.activity.DebugActivity;
import com.bellenix.rtv.gui.activity.RtvAlertActivity;
import com.bellenix.rtv.gui.activity.StreamPullAlertActivity;
import com.bellenix.rtv.gui.activity.StreamPullAlertDialogTask;
import com.bellenix.rtv.gui.activity.StreamPullDynamicActivity;
import com.bellenix.rtv.gui.activity.VideoCallActivity;
import com.bellenix.rtv.gui.activity.VideoCallAlertActivity;
import com.bellenix.rtv.gui.activity.VideoCallAlertRingingRunnable;
import com.bellenix.rtv.gui.activity.VideoCallStopRunnable;
import com.bellenix.rtv.gui.activity.itrunkLoginActivity;
import com.bellenix.rtv.gui.activity.itrunkMainActivity;
import com.bellenix.rtv.gui.activity.mini.itrunkMainActivityMini;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_Phone;
import com.bellenix.rtv.support.broadcast_receiver.BroadCastR_SystemEvent;
import com.bellenix.rtv.support.geofence.GeoFenceStore;
import com.bellenix.rtv.support.geofence.rule.GeoFenceRegistry;
import com.bellenix.rtv.support.geofence.state.GeoFenceState;
import com.bellenix.rtv.support.link.LinkManager;
import com.bellenix.rtv.support.message.AttachInfoRequest;
import com.bellenix.rtv.support.message.AttachRequest;
import com.bellenix.rtv.support.message.DEncodedStringsMsg;
import com.bellenix.rtv.support.message.DNoticeMdm;
import com.bellenix.rtv.support.message.DOnlineAck;
import com.bellenix.rtv.support.message.DSdBmsParam;
import com.bellenix.rtv.support.message.DSdInviteTg;
import com.bellenix.rtv.support.message.DSdJoinMcon;
import com.bellenix.rtv.support.message.DSdJoinTg;
import com.bellenix.rtv.support.message.DSdKickoutMcon;
import com.bellenix.rtv.support.message.DSdKickoutTg;
import com.bellenix.rtv.support.message.DeleteMessageRequest;
import com.bellenix.rtv.support.message.DetachRequest;
import com.bellenix.rtv.support.message.DoorControlMsg;
import com.bellenix.rtv.support.message.EmergencyAckMsg;
import com.bellenix.rtv.support.message.EmergencyRequest;
import com.bellenix.rtv.support.message.GpsReportMsg;
import com.bellenix.rtv.support.message.HeartbeatRequest;
import com.bellenix.rtv.support.message.MsgAckMsg;
import com.bellenix.rtv.support.message.IntPair;
import com.bellenix.rtv.support.message.JoinRequest;
import com.bellenix.rtv.support.message.MessageBase;
import com.bellenix.rtv.support.message.MessageSendRequest;
import com.bellenix.rtv.support.message.MessageStatusRequest;
import com.bellenix.rtv.support.message.OperateLogMsg;
import com.bellenix.rtv.support.message.Packet;
import com.bellenix.rtv.support.message.GeneralAckMsg;
import com.bellenix.rtv.support.message.ProfileChangeMsg;
import com.bellenix.rtv.support.message.SendMessageRequest;
import com.bellenix.rtv.support.message.ServiceRequestAckMsg;
import com.bellenix.rtv.support.message.ServiceRequestMsg;
import com.bellenix.rtv.support.message.ServiceStopMsg;
import com.bellenix.rtv.support.message.StatusRequest;
import com.bellenix.rtv.support.message.TextMsg2;
import com.bellenix.rtv.support.message.TgAlertMsg;
import com.bellenix.rtv.support.message.TgChangeMsg;
import com.bellenix.rtv.support.message.TgIdsMsg;
import com.bellenix.rtv.support.message.TgMsg;
import com.bellenix.rtv.support.message.TgStateMsg;
import com.bellenix.rtv.support.message.TgsAttachCountMsg;
import com.bellenix.rtv.support.message.GpsPoint;
import com.bellenix.rtv.support.message.UpdatePwdMsg;
import com.bellenix.rtv.support.message.UserStateAckMsg;
import com.bellenix.rtv.support.message.UserStateMsg;
import com.bellenix.rtv.support.geofence2.RuleAssignMsg;
import com.bellenix.rtv.support.geofence2.RuleChangeMsg;
import com.bellenix.rtv.support.geofence2.RuleDeleteMsg;
import com.bellenix.rtv.support.geofence2.RuleUnassignMsg;
import com.bellenix.rtv.support.protocol.ChannelStatusMsg;
import com.bellenix.rtv.support.protocol.OrderPullAck;
import com.bellenix.rtv.support.protocol.OrderPush;
import com.bellenix.rtv.support.protocol.OrderPushAck;
import com.bellenix.rtv.support.protocol.PullOrderMsg;
import com.bellenix.rtv.support.protocol.PullRequestMsg;
import com.bellenix.rtv.support.protocol.PushOrderMsg;
import com.bellenix.rtv.support.protocol.PushRequestAck;
import com.bellenix.rtv.support.protocol.ShareStopMsg;
import com.bellenix.rtv.support.protocol.StopPushMsg;
import com.bellenix.rtv.support.protocol.StreamSessionMsg;
import com.bellenix.rtv.support.protocol.StreamStateMsg;
import com.bellenix.rtv.support.protocol.UpdateVideoSet;
import com.bellenix.rtv.support.protocol.RtspMessage;
import com.bellenix.rtv.support.videocall.message.CallRequestAckIn;
import com.bellenix.rtv.support.videocall.message.CallRequestIn;
import com.bellenix.rtv.support.videocall.message.CallStopIn;
import com.bellenix.rtv.support.videocall.message.CallSuccessNoticeIn;
import com.bellenix.rtv.support.prompt.Notifier;
import com.bellenix.rtv.support.voice.SoundManager;
import com.bellenix.rtv.support.homemode.HomeModeClient;
import com.bellenix.rtv.support.state.TalkGroupFsm;
import com.bellenix.rtv.support.streaming.session.VideoSession;
import com.bellenix.rtv.support.streaming.session.model.CallInfo;
import com.bellenix.rtv.support.streaming.session.model.PushTarget;
import com.bellenix.rtv.support.streaming.session.model.StreamSettings;
import com.bellenix.rtv.support.videopush.config.PushConfig;
import com.bellenix.rtv.support.videopush.control.PushController;
import com.bellenix.rtv.support.videopush.control.ReadyCallback;
import com.bellenix.rtv.support.videopush.media.MediaCleanupTask;
import com.bellenix.rtv.support.videopush.h.MediaStorage;
import com.bellenix.rtv.support.videopush.relay.RtspRelay;
import com.bellenix.rtv.support.videopush.i.ToastHelper;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.IdListBuilder;
import com.bellenix.rtv.utils.LogManager;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PicFileUtils;
import com.bellenix.rtv.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Long-running service that takes link messages on its handler, handles calls, video, IM and
 * settings, and fans the results out to registered UI handlers.
 */
public class BMSShortDataEngine extends Service implements Handler.Callback, Packet {

    protected static BMSShortDataEngine instance;

    public PowerManager.WakeLock wakeLock;
    /**
     * Handlers waiting for the service's first start. Static, because they are added before any
     * instance exists.
     */
    private static ArrayList pendingHandlers;

    protected boolean bootCompleted;
    protected boolean started;

    private boolean serviceOnline;
    private boolean logoutPending;
    private boolean reLoginEnabled;

    protected SparseArray handlerRegistry;
    protected Handler handler;
    Toast toast;

    /**
     * At most one outgoing service request waits for its ack at a time.
     */
    private ServiceRequestAckMsg pendingRequestAck;                 // pending_D_SERVICE_REQUEST_ACK
    /**
     * At most one incoming service request waits for the user's answer at a time.
     */
    public ServiceRequestMsg unprocessedRequest;     // unprocessed_D_SERVICE_REQUEST

    private int[] subscribedTypes;

    /**
     * Sent text messages awaiting an ack, keyed by their start time cast to int.
     */
    private final SparseArray pendingImMessages;
    public ReadyCallback videoPushManager;

    private ToneGenerator toneGenerator;
    private Vibrator vibrator;


    static {
        pendingHandlers = new ArrayList();
    }

    /**
     * The Handler takes the looper of the constructing thread, so all handleMessage work runs
     * there.
     */
    public BMSShortDataEngine() {
        serviceOnline = false;
        logoutPending = false;
        reLoginEnabled = true;
        handlerRegistry = new SparseArray();
        handler = new Handler(this);
        unprocessedRequest = null;
        pendingRequestAck = null;
        // Message types this engine subscribes to on the link manager.
        subscribedTypes = new int[]{4, 5, 3, 6};

        pendingImMessages = new SparseArray();
    }

    public final void registerHandler(int eventType, Handler handler) {
        synchronized (handlerRegistry) {
            if (handlerRegistry.get(eventType) == null) {
                handlerRegistry.put(eventType, new ArrayList());
            }
            // A handler already registered for the type is not added twice. New handlers go to the
            // front, so they are dispatched before older ones.
            if (!((ArrayList) handlerRegistry.get(eventType)).contains(handler)) {
                ((ArrayList) handlerRegistry.get(eventType)).add(0, handler);
            }
        }
    }

    public final void unregisterHandler(int eventType, Handler handler) {
        synchronized (handlerRegistry) {
            // Removing a handler that was never registered does nothing. An emptied list stays in
            // the registry, and dispatch treats it as no handler.
            if (handlerRegistry.get(eventType) == null
                    || !((ArrayList) handlerRegistry.get(eventType)).contains(handler))
                return;
            ((ArrayList) handlerRegistry.get(eventType)).remove(handler);
        }
    }

    public static void registerGlobalHandler(int eventType, Handler handler) {
        GpsFilterThread filterThread = MyApplication.getGpscManager();
        synchronized (filterThread.subscribersByType) {
            if (handler != null) {
                // A null handler is neither added nor sent the last point, but the type is still
                // announced to the filter thread below.
                GpsFilterThread.addTypeHandler(filterThread.subscribersByType, eventType, handler);
                // A new subscriber receives the last known fix right away, so it does not have to
                // wait for the next one.
                if (filterThread.lastPoint != null) {
                    Message msg = handler.obtainMessage(34668556, 0, -1, new GpsPoint[]{
                            filterThread.lastPoint.gpsInfo});
                    msg.sendToTarget();
                }
            }
        }
        filterThread.obtainAndDispatch(1073745923, 1, eventType, null);
    }

    public static void unregisterGlobalHandler(int eventType, Handler handler) {
        GpsFilterThread filterThread = MyApplication.getGpscManager();
        synchronized (filterThread.subscribersByType) {
            // The filter thread is told only when the handler was actually registered for the
            // type.
            if (GpsFilterThread.removeTypeHandler(filterThread.subscribersByType, eventType, handler)) {
                filterThread.obtainAndDispatch(1073745924, 1, eventType, null);
            }
        }
    }

    public static void registerGlobalHandlerById(int eventType, Handler handler) {
        GpsFilterThread filterThread = MyApplication.getGpscManager();
        // Each registration gets the next counter value as its key. This key is what
        // unregisterAllHandlers later removes.
        filterThread.msgCount++;

        synchronized (filterThread.handlerCache) {
            filterThread.handlerCache.put(filterThread.msgCount, handler);
        }

        filterThread.obtainAndDispatch(1073745925, filterThread.msgCount, eventType, null);
    }

    public static void subscribeTalkgroups(int[] tgIds) {
        TgIdsMsg msg = new TgIdsMsg(tgIds);
        MyApplication.getLinkManager().send(msg.getBytes());
    }

    /**
     * Walks backwards so removeAt does not shift the entries still to be visited. The same handler
     * may be registered under several ids, and each is removed.
     */
    public static void unregisterAllHandlers(Handler handler) {
        GpsFilterThread filterThread = MyApplication.getGpscManager();
        IdListBuilder list = new IdListBuilder();
        synchronized (filterThread.handlerCache) {
            if (filterThread.handlerCache.size() > 0) {
                for (int i = filterThread.handlerCache.size() - 1; i >= 0; i--) {
                    if (filterThread.handlerCache.valueAt(i) == handler) {
                        int key = filterThread.handlerCache.keyAt(i);
                        filterThread.handlerCache.removeAt(i);
                        list.add(key + 267452416);
                    }
                }
            }
        }

        // Queued messages for the removed ids are also purged from the filter thread's handler.
        // Each message code is the id plus the fixed offset used above.
        if (filterThread.handler != null && list.size() > 0) {
            int[] arr = list.toArray();
            for (int id : arr) {
                filterThread.handler.removeMessages(id);
            }
        }
    }

    public static BMSShortDataEngine getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return instance != null ? instance.handler : null;
    }

    /**
     * The handler is signalled with SD_SERVICE_READY when the service first runs its start block.
     */
    public static void startEngine(Handler handler) {
        Intent intent = new Intent(MyApplication.getInstance(), BMSShortDataEngine.class);
        MyApplication.getInstance().startService(intent);
        pendingHandlers.add(handler);
    }

    public final void onLogonSuccess(boolean needRelogin, boolean firstLogin) {
        // The first login disables the HTTP re-login path, which the 1073750019 branch uses. Later
        // logons enable it again.
        reLoginEnabled = !firstLogin;
        // A logout set logoutPending, so this logon only re-enables the link manager and does not
        // relink.
        if (logoutPending) {
            logoutPending = false;
            MyApplication.getLinkManager().enableLinkManager();
        } else if (needRelogin) {
            Logger.log("SDEngine", "logonSuccess cause relink");
            MyApplication.getLinkManager().reLink(false);
        }
        updateGpsReport();

        // The online request is sent if the service is offline, and always on the first login,
        // even when it already counts as online.
        if (!serviceOnline || firstLogin) {
            // if not online, online first
            handler.sendEmptyMessage(50790417);
        }
    }

    private static void updateGpsReport() {
        // GPS reporting is on only when parameter 1 is exactly 1 and parameter 2 is positive. A
        // value of 0 or below for parameter 2 disables it even if parameter 1 is 1.
        if (SettingsStore.getParamValue(1) == 1 && SettingsStore.getParamValue(2) > 0) {
            Logger.log("SDEngine", "enable gps report");
            GpsFilterThread gpscManager = MyApplication.getGpscManager();
            SettingsStore.getParamValue(2);
            gpscManager.enableGpsReport();
        } else {
            Logger.log("SDEngine", "disable gps report");
            MyApplication.getGpscManager().disableGpsReport();
        }
    }

    /**
     * Going offline is queued after the notification refresh, and video and geofences are stopped
     * right away.
     */
    public final void resetSession() {
        refreshForeground();
        handler.sendEmptyMessage(50790418);

        Logger.trimLogs();
        MyApplication.getInstance();
        MyApplication.shutdownVideoService();
        MyApplication.getInstance();
        MyApplication.removeGeoFences();
    }

    /**
     * Always returns true, so every message, including unknown ones, counts as handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        if (MyApplication.debugSig) {
            Logger.log("SDEngine", String.format("recv  %s ", messageName(msg.what)));
        }
        // Level 4 messages are converted and dispatched generically. Level 3 messages are video
        // orders with their own handling, and everything else goes to the switch below.
        if (MessageBase.getLevel(msg.what) == 4) {
            convertAndDispatch(msg);
        } else if (MessageBase.getLevel(msg.what) == 3) {
            RtspMessage vMsg = null;
            byte[] bytes = (byte[]) msg.obj;
            switch (msg.what) {
                case 17666:
                    vMsg = new PushRequestAck(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_REQUEST_PUSH_ACK");
                    break;
                case 17667:
                    vMsg = new PushOrderMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_ORDER_PUSH");
                    break;
                case 17670:
                    vMsg = new StopPushMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_ORDER_STOP_PUSH");
                    break;
                case 17673:
                    vMsg = new PullOrderMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_ORDER_PULL");
                    break;
                case 17674:
                    vMsg = new StreamStateMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_ORDER_PULL_ACK");
                    break;
                case 17677:
                    vMsg = new ShareStopMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_ORDER_STOP_PULL");
                    break;
                case 17678:
                    vMsg = new StreamSessionMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_ORDER_STOP_PULL_ACK");
                    break;
                case 17699:
                    vMsg = new UpdateVideoSet(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_UPDATE_VIDEO_SET");
                    break;
                case 17709:
                    vMsg = new ChannelStatusMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_PUSH_STOP_INDICATE_ACK");
                    break;
                case 17711:
                    vMsg = new PullRequestMsg(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_REQUEST_PULL_ACK");
                    break;
                case 17712:
                    vMsg = new OrderPush(bytes);
                    Logger.log("VideoMsg", "VIDEO_D_ORDER_PUSH");
                    break;

                case 17714:
                    vMsg = new CallRequestIn(bytes);
                    Logger.log("VideoMsg", "D_VIDEO_CALL_REQUEST");
                    break;
                case 17715:
                    vMsg = new CallRequestAckIn(bytes);
                    Logger.log("VideoMsg", "D_VIDEO_CALL_REQUEST_ACK");
                    break;
                case 17716:
                    vMsg = new CallSuccessNoticeIn(bytes);
                    Logger.log("VideoMsg", "D_VIDEO_CALL_SUCCESS_NOTICE");
                    break;
                case 17717:
                    vMsg = new CallStopIn(bytes);
                    Logger.log("VideoMsg", "D_VIDEO_CALL_STOP");
                    break;
                default:
                    vMsg = null;
                    break;
            }

            // Video messages go to registered handlers first. The engine's own handling below runs
            // whether or not any handler took them.
            if (vMsg != null) {
                dispatchToHandlers(vMsg, msg.what);
                switch (msg.what) {
                    case 17666: {
                        PushRequestAck ack = (PushRequestAck) vMsg;
                        if (ack.targetUid == SettingsStore.getUserId()) {
                            Context context = MyApplication.getInstance().getApplicationContext();
                            if (ack.state == 0) {

                                // Channels below 4 are the local camera pushes. Channels 4 and up
                                // are relayed through RtspRelay and need a configured camera name
                                // and no existing push on that channel.
                                if (ack.channel < 4) {
                                    MyApplication.flagN = true;
                                    // The first push info recorded for a channel is kept. A
                                    // repeated ack does not replace it.
                                    if (ack.sessionManager.getPushInfo(ack.channel) == null) {
                                        ack.sessionManager.putPushInfo(ack.channel, ack.streamInfo);
                                    }
                                    ack.streamSpec.start();
                                } else if (ack.channel >= 4) {
                                    String name = SettingsStore.getCameraName(ack.channel);
                                    int userId = SettingsStore.getUserId();
                                    if (!name.equals("") && ack.sessionManager.getVideoPush(ack.channel) == null) {
                                        RtspRelay relay = new RtspRelay(context, name, ack.channel);
                                        relay.startRelay(ack.serverIp, ack.serverPort, ack.streamId);
                                        ack.sessionManager.addVideoPush(ack.channel, relay, ack.streamInfo);
                                        ack.sessionManager.addNotice(ack.channel, userId, ack.streamInfo);
                                    }
                                }
                            } else if (ack.state == 1) {
                                ToastHelper.showToast(context,
                                        context.getString(R.string.video_text_stream_push_refused_by_server),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            Logger.log("SDEngine", "Video D_REQUEST_PUSH_ACK target error: not me");
                        }
                        break;
                    }
                    case 17667: {
                        // Receive-only devices ignore push orders entirely and send no ack.
                        if (!DeviceUtils.isReceiveOnly()) {
                            PushOrderMsg ack = (PushOrderMsg) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                // An empty URL is refused with ack status 1. An order addressed to
                                // another user is refused with status 2.
                                if (ack.urlLength != 0) {
                                    ack.execute();
                                } else {
                                    Logger.log("SDEngine", "Video D_ORDER_PUSH url len is 0.");
                                    OrderPushAck iAck = new OrderPushAck((byte) 1, ack.channel, ack.sourceUid);
                                    MyApplication.getLinkManager().send(iAck.getBytes());
                                }
                            } else {
                                Logger.log("SDEngine", "Video D_ORDER_PUSH target error: not me");
                                OrderPushAck iAck = new OrderPushAck((byte) 2, ack.channel, ack.sourceUid);
                                MyApplication.getLinkManager().send(iAck.getBytes());
                            }
                        }
                        break;
                    }
                    case 17670: {
                        StopPushMsg ack = (StopPushMsg) vMsg;
                        if (ack.targetUid == SettingsStore.getUserId()) {
                            // The session number picks the path: below 4 acts on the local push
                            // manager, 4 and up stops the relay for that session. Status 0 is
                            // reported when something was stopped and 1 when nothing was running.
                            if (ack.session < 4) {
                                if (MyApplication.getInstance().getVideoPushManager() != null) {
                                    MyApplication.getInstance().getVideoPushManager().switchCamera();
                                    ack.sendState((byte) 0);
                                } else {
                                    ack.sendState((byte) 1);
                                }
                            } else if (ack.session >= 4) {
                                VideoSession sm = VideoSession.getInstance();
                                RtspRelay relay = sm.getVideoPush(ack.session);
                                if (relay != null) {
                                    relay.rtspClient.stop();
                                    ack.sendState((byte) 0);
                                    sm.removeVideoPush(ack.session);
                                    sm.removeNotice(ack.session, ack.channel);
                                } else {
                                    ack.sendState((byte) 1);
                                }
                            }
                        } else {
                            Logger.log("SDEngine", "Video D_ORDER_STOP_PUSH target error: not me");
                        }
                        break;
                    }
                    case 17673: {
                        PullOrderMsg ack = (PullOrderMsg) vMsg;
                        // A pull order is accepted when it is addressed to my id or when
                        // MyApplication.hasGeoFlag holds for the target.
                        if (ack.targetUid == SettingsStore.getUserId() || MyApplication.hasGeoFlag(ack.targetUid)) {
                            if (DeviceUtils.isPullDisabled()) {
                                // stop pull
                                ack.stopPulling();
                            } else {
                                VideoSession sm = VideoSession.getInstance();
                                // While logged out, or when the vsid is my own id, no pull is
                                // started and any existing pull for that vsid is removed.
                                if (MyApplication.getDataManager().isLoggedOut() ||
                                        ack.vsid == SettingsStore.getUserId()) {
                                    ack.needsPull = false;
                                    sm.removePull(ack.vsid);
                                } else if (ack.needsPull) {
                                    // lite mode allows fewer concurrent pulls
                                    if ((ack.vsid != 0 && sm != null && DeviceUtils.isLiteMode())
                                            ? sm.getPullCount() >= 2 : sm.getPullCount() >= 4) {
                                        // stop pull
                                        ack.stopPulling();
                                    } else {
                                        Context context = MyApplication.getInstance().getApplicationContext();
                                        StreamPullDynamicActivity activity = VideoSession.getInstance().getPullActivity();
                                        // Only SoundManager mode 1 shows a prompt. In other modes
                                        // the order is answered at once with status 0 and no UI.
                                        if (SoundManager.getInstance().mode == 1) {
                                            if (DeviceUtils.isPullAlertForced()) {
                                                Intent i = new Intent(context, StreamPullAlertActivity.class);
                                                i.putExtra("INTENT_PARAM_PULL_URL", ack.url);
                                                i.putExtra("INTENT_PARAM_PULL_VSID", ack.vsid);
                                                i.putExtra("INTENT_PARAM_SOURCE_ID", ack.sourceUid);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(i);
                                            } else {
                                                // Without an open pull screen the alert activity is
                                                // started. With one, the pull screen is brought
                                                // forward if another activity is current, and a
                                                // dialog is shown on it.
                                                if (activity == null) {
                                                    Intent i = new Intent(context, StreamPullAlertActivity.class);
                                                    i.putExtra("INTENT_PARAM_PULL_URL", ack.url);
                                                    i.putExtra("INTENT_PARAM_PULL_VSID", ack.vsid);
                                                    i.putExtra("INTENT_PARAM_SOURCE_ID", ack.sourceUid);
                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(i);
                                                } else {
                                                    String name = MyApplication.getCurrentActivityName();
                                                    if ((name != null)
                                                            && !name.equals("StreamPullDynamicActivity")) {
                                                        Intent i = new Intent(context, StreamPullDynamicActivity.class);
                                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(i);
                                                    }
                                                    activity.runOnUiThread(new StreamPullAlertDialogTask(activity,
                                                            ack.vsid, ack.sourceUid));
                                                }
                                            }
                                        } else {
                                            OrderPullAck iAck = new OrderPullAck(ack.vsid, ack.sourceUid, (byte) 0);
                                            MyApplication.getLinkManager().send(iAck.getBytes());
                                        }
                                    }
                                } else {
                                    Logger.log("VideoMsg", "VideoPullSession already pulling stream of vsid: " + ack.vsid);
                                }
                            }
                        } else {
                            Logger.log("SDEngine", "Video VideoPullSession target error: not me");
                        }
                        break;
                    }
                    case 17674:
                        if (vMsg instanceof StreamStateMsg) {
                            StreamStateMsg ack = (StreamStateMsg) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                Context appContext = MyApplication.getInstance().getApplicationContext();
                                ConfigData state = MyApplication.getDataManager().getUser(ack.sourceUid);
                                String title = appContext.getString(R.string.video_text_share_stream_failed);
                                String defaultTitle = appContext.getString(R.string.video_text_share_stream);
                                String name = state != null ? state.getSummary() : defaultTitle;
                                // The toast title starts as "failed". Status 0 becomes "success"
                                // only if push info exists for the channel, and unknown statuses
                                // keep the failed title.
                                switch (ack.status) {
                                    case 0: {
                                        PushTarget pushInfo = ack.streamManager.getPushInfo(ack.channel);
                                        if (pushInfo != null) {
                                            StreamSettings setting = new StreamSettings(ack.targetUid, ack.sourceUid,
                                                    ack.session, ack.vsid, pushInfo.protocol, ack.channel, pushInfo.url);
                                            VideoSession sm = ack.streamManager;
                                            // Subscribers are keyed by the source uid, so a second
                                            // success from the same source replaces the earlier
                                            // settings.
                                            sm.subscribers.put(ack.sourceUid, setting);

                                            title = appContext.getString(R.string.video_text_share_stream_success);
                                        }
                                        break;
                                    }
                                    case 1:
                                        title = appContext.getString(R.string.video_text_share_stream_failed);
                                        break;
                                    case 2:
                                        title = appContext.getString(R.string.video_text_pull_counts_limited);
                                        break;
                                    case 3:
                                        title = appContext.getString(R.string.video_text_pull_source_stopped);
                                        break;
                                    default:
                                        break;
                                }
                                ToastHelper.showTitledToast(appContext, name, title, Toast.LENGTH_SHORT);
                            } else {
                                Logger.log("SDEngine", "Video D_ORDER_PULL_ACK target error: not me");
                            }
                        }
                        break;
                    case 17677: {
                        ShareStopMsg ack = (ShareStopMsg) vMsg;
                        // The stop is handled when it is addressed to my id or hasGeoFlag holds
                        // for the target. This is the same acceptance rule as a pull order.
                        if (ack.targetUid != SettingsStore.getUserId() && !MyApplication.hasGeoFlag(ack.targetUid)) {
                            Logger.log("SDEngine", "Video D_ORDER_STOP_PULL target error: not me");
                        } else {
                            ack.onShareStopped();
                        }
                        break;
                    }

                    case 17678:
                        if (vMsg instanceof StreamSessionMsg) {
                            StreamSessionMsg ack = (StreamSessionMsg) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                MyApplication.getInstance().getApplicationContext();
                                // Only encoder value 0 removes the subscriber. Other values are
                                // ignored.
                                switch (ack.encoder) {
                                    case 0:
                                        ack.streamManager.removeSubscriber(ack.sourceUid);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                Logger.log("SDEngine", "Video D_ORDER_STOP_PULL_ACK target error: not me");
                            }
                        }
                        break;

                    case 17699:
                        if (!DeviceUtils.isReceiveOnly()) {
                            UpdateVideoSet uvs = (UpdateVideoSet) vMsg;
                            if (uvs.targetUid == SettingsStore.getUserId()) {
                                uvs.processUpdateVideoSet();
                            } else {
                                Logger.log("SDEngine", "Video D_UPDATE_VIDEO_SET target error: not me");
                            }
                        }
                        break;

                    case 17709: {
                        ChannelStatusMsg indicationAck = (ChannelStatusMsg) vMsg;
                        // Matched on the source uid, not the target uid. A push on channels 0 to 3
                        // is removed only if its recorded target equals the ack's target.
                        if (indicationAck.sourceUid == SettingsStore.getUserId()) {
                            VideoSession sm = VideoSession.getInstance();
                            if (indicationAck.resolution < 4) {
                                PushTarget info = sm.getPushInfo(indicationAck.resolution);
                                if (info != null) {
                                    if (info.targetUid == indicationAck.targetUid) {
                                        sm.removePush(indicationAck.resolution, indicationAck.sourceUid);
                                        sm.removePushInfo(indicationAck.resolution);
                                    }
                                }
                            } else if (indicationAck.resolution >= 4) {
                                sm.removeVideoPush(indicationAck.resolution);
                                sm.removeNotice(indicationAck.resolution, indicationAck.sourceUid);
                            }
                        } else {
                            Logger.log("SDEngine", "Video D_PUSH_STOP_INDICATE_ACK target error: not me");
                        }
                        break;
                    }
                    case 17711:
                        if (vMsg instanceof PullRequestMsg) {
                            PullRequestMsg ack = (PullRequestMsg) vMsg;
                            if (ack.sourceUid == SettingsStore.getUserId()) {
                                ack.onPullAck();
                            } else {
                                Logger.log("SDEngine", "Video D_REQUEST_PULL_ACK target error: not me");
                            }
                        }
                        break;

                    case 17712:
                        if (vMsg instanceof OrderPush) {
                            OrderPush ack = (OrderPush) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                // Only channel 0 on a device with video enabled is handled.
                                // Everything else is refused with status 1. A missing push manager
                                // also gives 1, and flagU gives 2.
                                if (!DeviceUtils.isVideoDisabled() && ack.channel == 0) {
                                    PushController videoPushManager = MyApplication.getInstance().getVideoPushManager();
                                    if (videoPushManager == null) {
                                        ack.sendSwitchCameraAck((byte) 1);
                                    } else if (MyApplication.flagU) {
                                        ack.sendSwitchCameraAck((byte) 2);
                                    } else {
                                        switch (ack.type) {
                                            case 0:
                                                // Type 0 checks mode 257 and type 1 checks the
                                                // requested camera value. Other types get no ack.
                                                if (videoPushManager.isModeAllowed(257)) {
                                                    ack.sendSwitchCameraAck((byte) 0);
                                                } else {
                                                    ack.sendSwitchCameraAck((byte) 1);
                                                }
                                                break;
                                            case 1:
                                                if (videoPushManager.isModeAllowed((int) ack.camera)) {
                                                    ack.sendSwitchCameraAck((byte) 0);
                                                } else {
                                                    ack.sendSwitchCameraAck((byte) 1);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    ack.sendSwitchCameraAck((byte) 1);
                                }
                            } else {
                                Logger.log("SDEngine", "Video D_ORDER_STOP_PULL_ACK target error: not me");
                            }
                        }
                        break;

                    case 17714:
                        if (vMsg instanceof CallRequestIn) {
                            CallRequestIn ack = (CallRequestIn) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                PushController manager = MyApplication.getInstance().getVideoPushManager();
                                // A call is accepted only with no pending call session, video and
                                // video calls enabled, and a push manager that is absent or not in
                                // state 3. Otherwise it is refused with status 6.
                                if (ack.controller.getPendingSession() == null && !DeviceUtils.isVideoDisabled() &&
                                        !DeviceUtils.isVideoCallDisabled() && (manager == null || manager.getState() != 3)) {
                                    // The session is recorded and status 7 sent before the alert
                                    // opens. 7 tells the caller the request arrived, and it is
                                    // what the ringing branch for status 7 below reacts to on the
                                    // calling side.
                                    ack.controller.setPendingSession(ack.callSession);
                                    ack.respond((byte) 7);
                                    Context context = MyApplication.getInstance().getApplicationContext();
                                    Intent i = new Intent(context, VideoCallAlertActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.putExtra("intent-param-send-call", false);
                                    i.putExtra("intent-param-peer-id", ack.sourceUid);
                                    context.startActivity(i);
                                } else {
                                    ack.respond((byte) 6);
                                }
                            } else {
                                Logger.log("SDEngine", "Video D_VIDEO_CALL_REQUEST target error: not me");
                            }
                        }
                        break;

                    case 17715:
                        if (vMsg instanceof CallRequestAckIn) {
                            CallRequestAckIn ack = (CallRequestAckIn) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                Context context = MyApplication.getInstance().getApplicationContext();
                                VideoCallAlertActivity activity = (VideoCallAlertActivity) MyApplication.getActivity(
                                        "VideoCallAlertActivity");
                                // Status 0 builds the session and opens the call screen. Statuses
                                // 1 and 6 close the outgoing alert and clear the session. Status 7
                                // only starts ringing on an outgoing alert, and unknown statuses
                                // clear the session.
                                switch (ack.status) {
                                    case 0: {
                                        ack.callSession = new CallInfo(ack.targetUid, ack.peerUid, ack.sessionId, ack.url,
                                                ack.serverIp, ack.serverPort, ack.streamId);
                                        ack.controller.setPendingSession(ack.callSession);
                                        Intent i = new Intent(context, VideoCallActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(i);
                                        break;
                                    }
                                    case 1:
                                        ToastHelper.showToast(context,
                                                context.getString(R.string.video_text_pull_counts_limited),
                                                Toast.LENGTH_SHORT);
                                        if (activity != null) activity.finish();
                                        ack.controller.setPendingSession(null);
                                        MyApplication.finishActivity("VideoCallAlertActivity");
                                        break;
                                    case 6:
                                        ToastHelper.showToast(context,
                                                context.getString(R.string.video_call_user_refused), Toast.LENGTH_SHORT);
                                        if (activity != null) activity.finish();
                                        ack.controller.setPendingSession(null);
                                        MyApplication.finishActivity("VideoCallAlertActivity");
                                        break;
                                    case 7:
                                        Logger.log("VideoMsg", "user " + ack.peerUid + " received my video call request msg");
                                        if (activity != null && activity.isOutgoing) {
                                            VideoCallAlertRingingRunnable runnable = new VideoCallAlertRingingRunnable(activity);
                                            activity.runOnUiThread(runnable);
                                        }
                                        break;
                                    default:
                                        Logger.log(100, "VideoMsg", "receive unknown status: " + (int) ack.status);
                                        ack.controller.setPendingSession(null);
                                        break;
                                }

                                // A call record is saved only for the final outcomes 0, 1 and 6,
                                // not for the interim 7 or unknown statuses.
                                switch (ack.status) {
                                    case 0:
                                    case 1:
                                    case 6: {
                                        IMDataCallRecord record = new IMDataCallRecord(ack.targetUid, ack.peerUid,
                                                ack.status, 2);
                                        MyApplication.getDataManager().saveMessage(record);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                Logger.log("SDEngine", "Video D_VIDEO_CALL_REQUEST_ACK target error: not me");
                            }
                        }
                        break;

                    case 17716:
                        if (vMsg instanceof CallSuccessNoticeIn) {
                            CallSuccessNoticeIn ack = (CallSuccessNoticeIn) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                ack.callSession = ack.controller.getPendingSession();
                                // A success notice without a pending session is ignored. Otherwise
                                // the session takes the new URL before the call screen is updated.
                                if (ack.callSession != null) {
                                    ack.callSession.url = ack.url;
                                    VideoCallActivity activity = ack.controller.callActivity;
                                    if (activity != null) {
                                        activity.runOnUiThread(new VideoCallStopRunnable(activity, ack.sourceUid, ack.url));
                                    }
                                }
                            } else {
                                Logger.log("SDEngine", "Video D_VIDEO_CALL_SUCCESS_NOTICE target error: not me");
                            }
                        }
                        break;

                    case 17717:
                        if (vMsg instanceof CallStopIn) {
                            CallStopIn ack = (CallStopIn) vMsg;
                            if (ack.targetUid == SettingsStore.getUserId()) {
                                ConfigData data = MyApplication.getDataManager().getUser(ack.sourceUid);
                                if (data != null) {
                                    Context context = MyApplication.getInstance().getApplicationContext();
                                    String text = data.getSummary() + " ";
                                    // The toast says "finished" when the call screen is open and
                                    // "canceled" otherwise, and it is shown only when the peer is
                                    // known.
                                    if (MyApplication.getActivity("VideoCallActivity") != null) {
                                        text += context.getString(R.string.video_call_finished);
                                    } else {
                                        text += context.getString(R.string.video_call_canceled);
                                    }
                                    ToastHelper.showToast(context, text, Toast.LENGTH_SHORT);
                                }
                                // Teardown order: close the alert, end the call, close the call
                                // screen, then clear the pending session.
                                MyApplication.finishActivity("VideoCallAlertActivity");
                                ack.controller.endCall(false);
                                MyApplication.finishActivity("VideoCallActivity");
                                ack.controller.setPendingSession(null);
                            } else {
                                Logger.log("SDEngine", "Video D_VIDEO_CALL_STOP target error: not me");
                            }
                        }
                        break;

                    default:
                        Logger.log("SDEngine", "unknown video msg, type: " + msg.what);
                        break;
                }

                // After these orders are handled, the ReadyCallback is told, if one is set.
                switch (msg.what) {
                    case 17667:
                    case 17670:
                    case 17673:
                    case 17677:
                    case 17709:
                    case 17711:
                        if (videoPushManager != null) {
                            videoPushManager.onReady();
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (msg.what) {
                case 18690:
                    if (!DeviceUtils.isReceiveOnly()) {
                        ServiceRequestMsg srReq = new ServiceRequestMsg((byte[]) msg.obj);
                        ConfigData data = MyApplication.getDataManager().getUser(srReq.caller);
                        if (data == null) {
                            // The caller is not in the local user list yet, so a lookup is queued
                            // for that user id. Handling continues either way, and the request is
                            // processed even before the caller's profile arrives.
                            Envelope event = new Envelope();
                            event.type = 3;
                            MyApplication.getDataAccessor().getSettingsStore().obtainAndDispatch(285212678, srReq.caller, 0, event);
                        }

                        if (srReq.isParsed()) {
                            if (srReq.callee == SettingsStore.getUserId()) {
                                // Only service type 20 is handled as a PTT call request. Other
                                // types are logged and dropped without any reply.
                                if (srReq.stype == 20) {
                                    Logger.log("SDEngine", "PTT Call Req  " + srReq.describe());

                                    // My own outgoing request is still waiting for its ack. The
                                    // incoming call takes over only if it outranks me. Otherwise
                                    // it gets a busy reply (69) and processing stops.
                                    if (pendingRequestAck != null) {
                                        // a higher rank, or a clearly higher priority, preempts my own request
                                        boolean higherPriority = false;
                                        ConfigData myConfig = MyApplication.getDataManager().getUser(
                                                SettingsStore.getUserId());
                                        if (myConfig != null) {
                                            // Rule: a higher caller rank always wins and an equal
                                            // rank needs a strictly higher priority. A lower rank
                                            // wins only if priority exceeds mine by more than 10.
                                            // Example: my rank 2, priority 5; a caller with rank 1
                                            // and priority 16 wins (16 > 15), priority 15 does
                                            // not.
                                            if (srReq.callerRank > myConfig.getHeight()) {
                                                higherPriority = true;
                                            } else if (srReq.callerRank == myConfig.getHeight()) {
                                                if (srReq.callerPri > myConfig.getOrientation()) {
                                                    higherPriority = true;
                                                }
                                            } else if (srReq.callerPri > (myConfig.getOrientation() + 10)) {
                                                higherPriority = true;
                                            }
                                        }

                                        if (!higherPriority) {
                                            sendServiceAck(srReq.tg, (byte) 69,
                                                    srReq.caller, srReq.callerRank);
                                            if (MyApplication.debugSig) {
                                                Logger.log("SDEngine", String.format(Locale.US,
                                                        "reply busy for new (%s). My req is ongoing",
                                                        srReq.describe()
                                                ));
                                            }
                                            break;
                                        } else {
                                            // When the incoming call wins, my pending request is
                                            // reported to the UI as finished through the ack type.
                                            // Its timeout is cancelled and the slot is cleared
                                            // before the new call is handled.
                                            if (!DeviceUtils.isMiniDevice()) {
                                                dispatchToHandlers(pendingRequestAck, 34668555);
                                            }
                                            handler.removeMessages(50790416);
                                            pendingRequestAck = null;
                                        }
                                    }

                                    // Only one incoming request can wait for the user at a time.
                                    // The same rank and priority rule decides whether the new
                                    // caller replaces the waiting one. The loser in either
                                    // direction gets a busy reply.
                                    if (unprocessedRequest != null) {
                                        ServiceRequestMsg request = unprocessedRequest;
                                        boolean higherPriority = false;
                                        if (srReq.callerRank > request.callerRank) {
                                            higherPriority = true;
                                        } else if (srReq.callerRank == request.callerRank) {
                                            if (srReq.callerPri > request.callerPri) {
                                                higherPriority = true;
                                            }
                                        } else if (srReq.callerPri > (request.callerPri + 10)) {
                                            higherPriority = true;
                                        }

                                        if (!higherPriority) {
                                            sendServiceAck(srReq.tg, (byte) 69, srReq.caller,
                                                    srReq.callerRank);
                                            if (MyApplication.debugSig) {
                                                Logger.log("SDEngine", String.format(Locale.US,
                                                        "reply busy for new (%s). unproc(%s)",
                                                        srReq.describe(),
                                                        unprocessedRequest.describe()
                                                ));
                                            }
                                            // The busy reply goes to the new caller, and the
                                            // waiting request is dropped here as well, so neither
                                            // request remains unprocessed.
                                            unprocessedRequest = null;
                                            break;
                                        } else {
                                            // The waiting request is displaced. Its alert is
                                            // stopped first, then its caller gets a busy reply, so
                                            // the alert UI does not keep ringing for a call that
                                            // is already refused.
                                            notifyStopAlert();
                                            sendServiceAck(unprocessedRequest.tg, (byte) 69,
                                                    unprocessedRequest.caller, unprocessedRequest.callerRank);
                                            if (MyApplication.debugSig) {
                                                Logger.log("SDEngine", String.format(Locale.US,
                                                        "reply busy for unproc (%s). new (%s)",
                                                        unprocessedRequest.describe(),
                                                        srReq.describe()
                                                ));
                                            }
                                            unprocessedRequest = null;
                                        }
                                    }

                                    // attach
                                    ConfigData myConfig = MyApplication.getDataAccessor()
                                            .dataManager.getUser(SettingsStore.getUserId());
                                    int priority;
                                    int rank;
                                    if (myConfig != null) {
                                        priority = myConfig.getOrientation();
                                        rank = myConfig.getHeight();
                                    } else {
                                        rank = 0;
                                        priority = 0;
                                    }

                                    // A full-screen alert is shown only for callers with rank 0 or
                                    // below, and only when no itrunkPttActivity is open. On top of
                                    // that, the screen must be off, or the caller must be within
                                    // 10 priority points of me and not outrank me. Example: my
                                    // priority 5, rank 0, screen on, caller priority 14 and rank 0
                                    // gives an alert; priority 15 goes straight to the handlers.
                                    if (srReq.callerRank <= 0 &&
                                            (!DeviceUtils.isScreenOn(this)
                                                    || ((srReq.callerPri - priority) < 10 &&
                                                    srReq.callerRank <= rank)) &&
                                            MyApplication.getActivity("itrunkPttActivity") == null) {
                                        Intent i = new Intent(this, RtvAlertActivity.class);
                                        i.putExtra("INTENT_PARAM_SERVICE_REQUEST", true);
                                        i.putExtra("INTENT_PARAM_TALKGROUP_ID", srReq.tg);
                                        i.putExtra("INTENT_PARAM_CALLER_ID", srReq.caller);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                        handled = true;
                                    }

                                    // In both branches the request is kept as unprocessed until
                                    // sendUnprocessedAck, clearCurrentRequest or a matching stop
                                    // clears it.
                                    if (!handled) {
                                        if (DeviceUtils.isMiniDevice()) {
                                            ConfigData dcg = MyApplication.getDataManager().getUser(srReq.caller);
                                            if (dcg != null) {
                                                Notifier.speak(dcg.getSummary() + getString(R.string.text_talk_to_you));
                                            }
                                        }

                                        // Any running video call is ended before the PTT request
                                        // reaches the UI.
                                        VideoSession.getInstance().endCall(true);
                                        dispatchToHandlers(srReq, 34668554);
                                        unprocessedRequest = srReq;
                                    } else {
                                        // The alert activity answers for the user later, so the
                                        // server is told the call is ringing (66) right away.
                                        sendServiceAck(srReq.tg, (byte) 66,
                                                srReq.caller, srReq.callerRank);
                                        unprocessedRequest = srReq;
                                    }
                                } else {
                                    Logger.log(80, "SDEngine", "unknown D_SERVICE_REQUEST");
                                }
                            } else {
                                Logger.log(80, "SDEngine",
                                        "proc_D_SERVICE_REQUEST is not to send to me.  "
                                                + DeviceUtils.bytesToHexString((byte[]) msg.obj));
                            }
                        }
                    }
                    break;

                case 18691: {
                    Logger.log("SDEngine", "recv D_SERVICE_REQUEST_ACK");
                    ServiceRequestAckMsg sraMsg = new ServiceRequestAckMsg((byte[]) msg.obj);
                    if (sraMsg.isParsed()) {
                        // An ack is matched to our own outstanding request by both talkgroup and
                        // callee. A stale ack, or one for a request already cancelled, falls to
                        // the else branch.
                        if (pendingRequestAck != null
                                && pendingRequestAck.tgid == sraMsg.tgid
                                && pendingRequestAck.callee == sraMsg.callee) {
                            dispatchToHandlers(sraMsg, 34668555);
                            handler.removeMessages(50790416);

                            // Ack type 66 (named ACK_TYPE_CALL_RINGING in sendServiceAck) keeps
                            // the request alive. It is marked 70 and the timeout is re-armed at 35
                            // s instead of 6 s. Any other ack type ends the request and frees the
                            // pending slot.
                            if (sraMsg.ackType == 66) {
                                pendingRequestAck.ackType = 70;
                                handler.sendEmptyMessageDelayed(50790416, 35000L);
                            } else {
                                pendingRequestAck = null;
                            }
                        } else {
                            if (pendingRequestAck != null) {
                                Logger.log(80, "SDEngine", "unexpected " + sraMsg.describe() +
                                        " expected " + pendingRequestAck.describe());
                            } else {
                                Logger.log(80, "SDEngine", "unexpected " + sraMsg.describe() +
                                        " expected prepare_D_SERVICE_REQUEST_ACK is null");
                            }
                            // No matching request is pending here, so a stop is sent. The server
                            // side is not left holding a call this device no longer tracks.
                            sendServiceStop(sraMsg.callee, sraMsg.tgid);
                            // Mini devices still pass an ack of type 65 to the UI and clear the
                            // timeout, even when it matches nothing pending.
                            if (DeviceUtils.isMiniDevice() && sraMsg.ackType == 65) {
                                dispatchToHandlers(sraMsg, 34668555);
                                handler.removeMessages(50790416);
                            }
                        }
                    }
                    break;
                }

                case 18694: {
                    EmergencyAckMsg ackMsg = new EmergencyAckMsg((byte[]) msg.obj);
                    if (ackMsg.isParsed() && ackMsg.msgId == SettingsStore.getUserId()) {
                        // An emergency ack counts only while our own 35 s emergency timeout is
                        // pending. A late or unsolicited ack is logged and dropped.
                        if (handler.hasMessages(50790422)) {
                            handler.removeMessages(50790422);
                            dispatchToHandlers(ackMsg, msg.what);
                        } else {
                            Logger.log(40, "SDEngine", " proc_D_EMERGENCY_ACK unexpected D_MERGENCY_ACK");
                        }
                    }
                    break;
                }

                case 18695: {
                    ServiceStopMsg ssMsg = new ServiceStopMsg((byte[]) msg.obj);
                    if (ssMsg.isParsed()) {
                        if (ssMsg.callee == SettingsStore.getUserId()) {
                            // Without a waiting incoming request, the stop goes to the UI
                            // handlers. With one, it clears that request only if the caller
                            // matches; a stop from another caller is dropped.
                            if (unprocessedRequest == null) {
                                dispatchToHandlers(ssMsg, 34668553);
                            } else if (unprocessedRequest.caller == ssMsg.caller) {
                                unprocessedRequest = null;
                                notifyStopAlert();
                            } else {
                                Logger.log(60, "SDEngine", String.format(Locale.US,
                                        "unproc (%s), but recv stop(%s), drop it.",
                                        unprocessedRequest.describe(),
                                        ServiceStopMsg.getCommandName(18695) + String.format(Locale.US,
                                                " tg(%s) uid(%d) pri(%d)",
                                                Integer.valueOf(ssMsg.tg), Integer.valueOf(ssMsg.caller),
                                                Byte.valueOf(ssMsg.callerPri))
                                ));
                            }
                        } else {
                            Logger.log(80, "SDEngine",
                                    "proc_D_SERVICE_STOP is not to send to me.  "
                                            + DeviceUtils.bytesToHexString((byte[]) msg.obj));
                        }
                    }
                    break;
                }

                case 18697:
                    handleTgStatusUpdate(msg);
                    break;

                case 18699: {
                    DOnlineAck oAck = new DOnlineAck((byte[]) msg.obj);
                    if (oAck.isParsed()) {
                        if (oAck.userId != SettingsStore.getUserId()) {
                            Logger.log(60, "SDEngine", "recv D_ONLINE_ACK not for me");
                            break;
                        }

                        // Cancelling the 30 s resend timer confirms that the server answered the
                        // online request.
                        if (handler.hasMessages(50790425)) {
                            handler.removeMessages(50790425);
                        }

                        // The ack carries the client id the server has for this account. A
                        // mismatch means another device holds the session, so this device logs out
                        // and ignores the ack type.
                        if (oAck.ackCode != SettingsStore.getUuid()) {
                            disableAndLogout(getBaseContext().getString(R.string.text_service_account_login_on_another_device));
                            break;
                        }

                        // Ack type 0 is announced as SD_SERVER_READY and type 1 as SD_SERVER_OOS.
                        // Types 2 and 3 mean the account is disabled and force a logout, and any
                        // other value is ignored.
                        if (oAck.ackType == 0) {
                            dispatchToHandlers(null, 34668561);
                        } else if (oAck.ackType == 1) {
                            dispatchToHandlers(null, 34668562);
                        } else if (oAck.ackType == 3 || oAck.ackType == 2) {
                            disableAndLogout(getBaseContext().getString(R.string.text_service_account_disabled));
                        }
                    }
                    break;
                }

                case 18701: {
                    TextMsg2 dMsg = new TextMsg2((byte[]) msg.obj);
                    if (dMsg.isParsed()) {
                        if (dMsg.groupId != SettingsStore.getUserId()) {
                            Logger.log(80, "SDEngine", "proc_D_MSG not for me. " + dMsg.describe());
                            break;
                        }

                        IMData rxData;

                        switch (dMsg.type) {
                            case 0:
                                rxData = new IMDataText(dMsg);
                                break;
                            case 1:
                                dispatchRawMessage(dMsg.text);
                                rxData = null;
                                break;
                            case 2:
                                rxData = new IMDataFile(dMsg);
                                break;
                            default:
                                Logger.log(80, "SDEngine", "proc_D_MSG unknown dMsg " + DeviceUtils.bytesToHexString((byte[]) msg.obj));
                                rxData = null;
                                break;
                        }

                        switch (dMsg.type) {
                            case 0:
                            case 2: {
                                DBDao store = MyApplication.getDataAccessor().getSettingsStore().getCallback();
                                // Dedup uses readImByMsgId on (state, start time). A redelivered
                                // message is neither stored nor shown again.
                                if (store != null && rxData != null
                                        && store.readImByMsgId(rxData.getState(), rxData.getStartTime()) == null) {
                                    store.insertIm(rxData);
                                    // With no UI handler registered for incoming IMs, the message
                                    // becomes an event notification instead.
                                    if (!dispatchToHandlers(rxData, msg.what)) {
                                        notifyNewPersonIm(rxData);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }

                        // The delete request goes out for every parsed message addressed here,
                        // including duplicates, raw signalling and unknown types.
                        DeleteMessageRequest req = new DeleteMessageRequest(dMsg.msgId);
                        MyApplication.getLinkManager().send(req.getBytes());
                    }
                    break;
                }

                case 18702:
                    handleImAck(msg);
                    break;

                case 18703: {
                    TgMsg tgMsg = new TgMsg((byte[]) msg.obj);
                    if (tgMsg.isParsed()) {
                        // The talkgroup message's flags field must equal my user id. Otherwise it
                        // is dropped without the status reply.
                        if (tgMsg.flags != SettingsStore.getUserId()) {
                            Logger.log(80, "SDEngine", "proc_D_TG_MSG not for me. " + tgMsg.describe());
                            break;
                        }

                        if (tgMsg.msgType == 0) {
                            IMData rxData = new IMDataText(tgMsg);
                            DBDao store = MyApplication.getDataAccessor().getSettingsStore().getCallback();
                            if (store != null && store.readImByMsgId(rxData.getState(), rxData.getStartTime()) == null) {
                                store.insertIm(rxData);
                                // With no UI handler registered, the talkgroup's unread count is
                                // raised instead.
                                if (!dispatchToHandlers(rxData, msg.what)) {
                                    onTalkgroupNewIm(tgMsg.tgid);
                                }
                            }
                        } else if (tgMsg.msgType == 1) {
                            dispatchRawMessage(tgMsg.text);
                        } else {
                            Logger.log(80, "SDEngine", "proc_D_TG_MSG unknown dMsg ");
                        }

                        // The status reply is sent for every parsed message addressed here,
                        // whatever its type and whether or not it was a duplicate.
                        MessageStatusRequest req = new MessageStatusRequest(tgMsg.msgId, tgMsg.tgid);
                        MyApplication.getLinkManager().send(req.getBytes());
                    }
                    break;
                }

                case 18704:
                    handleImAck(msg);
                    break;

                case 18705: {
                    DNoticeMdm bmsOrder = new DNoticeMdm((byte[]) msg.obj);
                    if (bmsOrder.isParsed() && bmsOrder.mdmId == SettingsStore.getUserId()) {
                        if (MyApplication.debugMdm) {
                            DebugActivity.appendLog("MDM: recv D_NOTICE_MDM " +
                                    String.format(Locale.US, "uid(%d) tid(%d) type(%d) action(%d)",
                                            Integer.valueOf(bmsOrder.seqNo),
                                            Integer.valueOf(bmsOrder.mdmId),
                                            Byte.valueOf(bmsOrder.stateType),
                                            Byte.valueOf(bmsOrder.stateValue)));
                        }

                        HomeAIDL homeAidl = MyApplication.getHomeAidl();
                        if (homeAidl == null) {
                            // Without the HomeAIDL connection the command cannot run. State 0 is
                            // reported for the sequence and the security home is restarted.
                            sendMdmState(bmsOrder.seqNo, (byte) 0);
                            MyApplication.startSecurityHome();
                            Logger.log(40, "proc_D_NOICE_MDM", "restart SecurityHome");
                            break;
                        }
                        switch (bmsOrder.stateValue) {
                            case 1:
                                if (MyApplication.debugMdm) {
                                    DebugActivity.appendLog("MDM: mdm.syncData() start ");
                                }
                                // Work that calls HomeAIDL runs on its own thread, so the binder
                                // call does not block this handler. The "end" log below therefore
                                // prints before the sync finishes.
                                new Thread(new SecurityCheckTask(this, homeAidl, bmsOrder)).start();
                                if (MyApplication.debugMdm) {
                                    DebugActivity.appendLog("MDM: mdm.syncData() end ");
                                }
                                break;

                            case 2:
                                if (MyApplication.debugMdm) {
                                    DebugActivity.appendLog("MDM: SecureHomeObserver.getInstance().isSecureMode() start ");
                                }
                                if (HomeModeClient.getInstance().isHomeModeOn()) {
                                    // Reports 2 when home mode is on and 1 when it is off.
                                    sendMdmState(bmsOrder.seqNo, (byte) 2);
                                } else {
                                    sendMdmState(bmsOrder.seqNo, (byte) 1);
                                }
                                break;

                            case 3:
                                if (MyApplication.debugMdm) {
                                    DebugActivity.appendLog("MDM: mdm.enable() start ");
                                }
                                new Thread(new SecurityStartTask(this, homeAidl, bmsOrder)).start();
                                break;

                            case 4:
                                if (MyApplication.debugMdm) {
                                    DebugActivity.appendLog("MDM: mdm.disable() start ");
                                }
                                new Thread(new SecurityInitTask(this, homeAidl, bmsOrder)).start();
                                startVideoPushTask();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }

                case 18707:
                    handleDoorControl(msg);
                    break;

                // These codes are accepted and ignored, so they do not reach the unhandled-message
                // log.
                case 18710:
                case 18711:
                case 1073750018:
                    break;

                case 19461:
                    handleUserStatusUpdate(msg);
                    break;

                case 19463:
                    dispatchToHandlers(new GeneralAckMsg((byte[]) msg.obj), msg.what);
                    break;

                case 50790409:
                    disableAndLogout((String) msg.obj);
                    break;

                // Fires when no D_SERVICE_REQUEST_ACK arrived in time, either 6 s after sending or
                // 35 s after a ringing ack. Handlers get the locally built pending request object
                // under the SD_SERVICE_REQUEST_ACK type, not a server reply, and the slot is then
                // freed for a new request.
                case 50790416:
                    dispatchToHandlers(pendingRequestAck, 34668555);
                    pendingRequestAck = null;
                    break;

                case 50790417: {
                    // The online request is sent only when the link is ready. Otherwise it is
                    // retried every 5 s until the link comes up or going offline cancels the
                    // retry.
                    if (MyApplication.getLinkManager().isLinkReady()) {
                        StatusRequest res = new StatusRequest(SettingsStore.getUuid());
                        if (MyApplication.debugSig) {
                            Logger.log("SDEngine",
                                    StatusRequest.getCommandName(2314) + String.format(Locale.US,
                                            " uid(%d) seqid(%d) clientid(0x%x)",
                                            Integer.valueOf(res.sequence), Short.valueOf(res.reserved),
                                            Short.valueOf(res.status)));
                        }
                        MyApplication.getLinkManager().send(res.getBytes());

                        // Online is marked as soon as the request is sent, not when the ack
                        // arrives. This arms the 30 s resend loop.
                        setServiceOnline(true);
                    } else {
                        handler.sendEmptyMessageDelayed(50790417, 5000L);
                    }
                    break;
                }

                case 50790418: {
                    MyApplication.getInstance();
                    MyApplication.closeModules(7);

                    HeartbeatRequest req = new HeartbeatRequest();
                    MyApplication.getLinkManager().send(req.getBytes());

                    setServiceOnline(false);
                    break;
                }

                case 50790419: {
                    IMData text = (IMData) msg.obj;
                    // Only text (type 0) is sent here. Other IM types posted with this code are
                    // dropped without a reply or a log.
                    if (text.getType() == 0) {
                        // Pending text messages are keyed by their start time cast to int. This
                        // same key is the reference id sent to the server and the arg1 of the
                        // timeout message. A second message with the same int key replaces the
                        // first in the map.
                        pendingImMessages.put((int) text.getStartTime(), text);
                        byte[] rawText = ((IMDataText) text).getPayload();
                        int targetId = text.resolveTargetId();

                        MessageBase request;
                        int replyType;
                        // The target id decides which request type is built. It also decides which
                        // reply type (18702 or 18704) the timeout is later reported under.
                        if (StreamConfig.isValidId(targetId)) {
                            request = new SendMessageRequest((int) text.getStartTime(),
                                    targetId, rawText, text.getType());
                            replyType = 18702;
                        } else {
                            request = new MessageSendRequest((int) text.getStartTime(),
                                    targetId, rawText, text.getType());
                            replyType = 18704;
                        }
                        MyApplication.getLinkManager().send(request.getBytes());

                        // If no ack removes the entry within 10 s, the timeout hands the still
                        // unsynced message to the handlers of the expected reply type.
                        handler.sendMessageDelayed(Message.obtain(handler, 50790420,
                                (int) text.getStartTime(), replyType), 10000L);
                    }
                    break;
                }

                case 50790420: {
                    // The ack path has already removed acknowledged messages, so a timeout that
                    // finds nothing does nothing.
                    IMData runningTx = (IMData) pendingImMessages.get(msg.arg1);
                    if (runningTx != null) {
                        dispatchToHandlers(runningTx, msg.arg2);
                        pendingImMessages.delete(msg.arg1);
                        Logger.log("SDEngine", String.format("recv  %s ", messageName(msg.what)));
                    }
                    break;
                }

                // On timeout, handlers receive an empty EmergencyAckMsg under the real ack type
                // 18694. They have to tell it apart from a server ack by its contents.
                case 50790422:
                    dispatchToHandlers(new EmergencyAckMsg(), 18694);
                    break;

                // The CPU monitor re-arms itself at the configured interval for as long as the
                // service runs.
                case 50790423:
                    DeviceUtils.startCpuMonitor();
                    handler.sendEmptyMessageDelayed(50790423, MyApplication.cpuLoadInterval);
                    break;

                case 50790424:
                    handleDownloadResult(msg);
                    break;

                // The online resend timer fired without a D_ONLINE_ACK, so the online request is
                // queued again.
                case 50790425: {
                    handler.sendEmptyMessage(50790417);
                    break;
                }

                // With re-login enabled a full HTTP logon is started. Otherwise only the online
                // request is repeated, and only if the service already considers itself online.
                case 1073750019:
                    if (reLoginEnabled) {
                        MyApplication.getDataAccessor().getHttpManager().httpLogon(null, 0);
                    } else if (serviceOnline) {
                        handler.sendEmptyMessage(50790417);
                    }
                    break;

                default:
                    Logger.log(80, "SDEngine", String.format(Locale.US, "unhandle msg(0x%x): %s",
                            Integer.valueOf(msg.what), DeviceUtils.bytesToHexString((byte[]) msg.obj)));
                    break;
            }

        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        instance = this;
    }

    /**
     * Synchronized so overlapping start commands cannot run the one-time setup twice.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        String action = "intent null";
        if (intent != null) {
            action = "intent.action " + intent.getAction();
        }
        if (MyApplication.debugSig) {
            Logger.log("SDEngine", String.format("onStartCommand %s flags(%d) startId(%d) bStarted(%b) ",
                    action, flags, startId, started));
        }
        if (intent != null) {
            if (BroadCastR_SystemEvent.keepTalkAliveAction.equals(intent.getAction())) {
                if (MyApplication.debugSig) {
                    Logger.log("SDEnginestart", "keeping alive");
                }

                if (DeviceUtils.isMiniDevice()) {
                    if (MyApplication.getActivity("itrunkMainActivityMini") == null &&
                            !MyApplication.getDataManager().isLoggedOut()) {
                        Intent i = new Intent(getApplicationContext(), itrunkMainActivityMini.class);
                        i.putExtra("INTENT_PARAM_RUN_BACKGROUND", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        Logger.log("SDEnginestart", "start mainActivity in background");
                    }
                } else {
                    if (MyApplication.getActivity("itrunkMainActivity") == null &&
                            !MyApplication.getDataManager().isLoggedOut()) {
                        Intent i = new Intent(getApplicationContext(), itrunkMainActivity.class);
                        i.putExtra("INTENT_PARAM_RUN_BACKGROUND", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        Logger.log("SDEnginestart", "start mainActivity in background");
                    }
                }

            } else if (BroadCastR_SystemEvent.bootStartAction.equals(intent.getAction())) {
                Logger.log("SDEnginestart", "cellphone boot up");
                // Boot handling runs only once per service instance. A repeated boot intent
                // returns early and skips the first-start setup below.
                if (bootCompleted) {
                    return START_STICKY;
                }
                bootCompleted = true;


                Intent i = new Intent(getApplicationContext(), itrunkLoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction("INTENT_PARAM_BOOT_UP");
                startActivity(i);
                Logger.log("SDEnginestart", "start loginActivity");
            } else if (BroadCastR_SystemEvent.killedStartAction.equals(intent.getAction())) {
                Logger.log("SDEnginestart", "APP has been killed. Restart APP");
                sendBroadcast(new Intent(BroadCastR_SystemEvent.triggerKeepAliveAction));
                Logger.log("SDEnginestart", "TRIGGER_KEEP_ALIVE");

                if (DeviceUtils.isMiniDevice()) {
                    if (MyApplication.getActivity("itrunkMainActivityMini") == null &&
                            !MyApplication.getDataManager().isLoggedOut()) {
                        Intent i = new Intent(getApplicationContext(), itrunkMainActivityMini.class);
                        i.putExtra("INTENT_PARAM_RUN_BACKGROUND", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        Logger.log("SDEnginestart", "start mainActivity in background");
                    }
                } else {
                    if (MyApplication.getActivity("itrunkMainActivity") == null &&
                            !MyApplication.getDataManager().isLoggedOut()) {
                        Intent i = new Intent(getApplicationContext(), itrunkMainActivity.class);
                        i.putExtra("INTENT_PARAM_RUN_BACKGROUND", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        Logger.log("SDEnginestart", "start mainActivity in background");
                    }
                }
                updateGpsReport();
            } else if (BroadCastR_SystemEvent.appStartAction.equals(intent.getAction())) {
                // The startup broadcast task runs 30 s after the app-start intent.
                handler.postDelayed(new StartupBroadcastTask(this), 30000L);
            }
        } else {
            Logger.log("SDEnginestart", "NULL Intent to start service!");
        }

        // Runs once per service instance; onDestroy clears started, so a new instance runs it
        // again.
        if (!started) {
            startForeground(1, buildNotification());
            started = true;

            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            }
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }


            // Handlers queued by startEngine before the first start are signalled once, then the
            // queue is cleared.
            if (pendingHandlers.size() > 0) {
                for (Object pendingHandler : pendingHandlers) {
                    ((Handler) pendingHandler).obtainMessage(34668799).sendToTarget();
                }
                pendingHandlers.clear();
            }
            MyApplication.getLinkManager().enableLinkManager();
            MyApplication.getLinkManager().registerLinkStatus(handler);
            // These message types are registered with the link manager here and unregistered in
            // onDestroy, so both places must use the same list.
            for (int subscribedType : subscribedTypes) {
                MyApplication.getLinkManager().registerMsgHandler(subscribedType, handler, 0);
            }

            if (wakeLock == null) {
                PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
            }
            // A failed acquire is logged and startup continues without the wake lock.
            try {
                wakeLock.acquire();
            } catch (Exception e) {
                Logger.log(100, "SDEngine", e.toString());
            }
            if (MyApplication.monitorCpu) {
                handler.sendEmptyMessage(50790423);
            }
        }
        // START_STICKY lets the system recreate the service, which then arrives with a null
        // intent. That case is logged above.
        return Service.START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onDestroy() {
        Logger.log("SDEngine", "SD Service is being destroyed!!!!");
        // A self-restart is requested before teardown, and the cleanup below still runs on this
        // instance.
        if (MyApplication.getDataManager().logOn((String) null, (String) null, (Handler) null) == 0) {
            Logger.log("SDEngine", "SD Service has been destroyed. trying to start self");
            startService(new Intent(this, BMSShortDataEngine.class));
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        MyApplication.getLinkManager().unregisterLinkStatus(handler);
        for (int subscribedType : subscribedTypes) {
            MyApplication.getLinkManager().unregisterMsgHandler(subscribedType, handler, 0);
        }
        // Clearing the instance makes getHandler return null until the next onCreate.
        instance = null;
        started = false;
    }

    /**
     * Returns true when at least one handler is registered for the type, even though the handlers
     * run later: every handler gets its own message posted, nothing runs inline. Callers use false
     * to fall back to their own default action.
     */
    private boolean dispatchToHandlers(Object data, int msgType) {
        synchronized (handlerRegistry) {
            ArrayList handlers = (ArrayList) handlerRegistry.get(msgType);
            if (handlers != null && handlers.size() > 0) {
                // Handlers are posted newest-registered first, because registerHandler inserts at
                // index 0.
                for (Object registered : handlers) {
                    Message msg = ((Handler) registered).obtainMessage(msgType, data);
                    msg.sendToTarget();
                }
                return true;
            }
        }
        if (MyApplication.debugSig) {
            Logger.log("SDEngine", "not reg msg " + messageName(msgType));
        }
        return false;
    }

    /**
     * Returns false when the message has no payload, has an unknown type, or fails to parse.
     * Otherwise it returns true whether or not any handler took the message.
     */
    private boolean convertAndDispatch(Message msg) {
        MessageBase model;
        boolean sent = false;
        if (msg.obj == null) {
            model = null;
        } else {
            byte[] bytes = (byte[]) msg.obj;
            switch (msg.what) {
                case 17924:
                    model = new DSdInviteTg(bytes);
                    break;
                case 17925:
                    model = new DSdJoinTg(bytes);
                    break;
                case 17926:
                    model = new DSdKickoutTg(bytes);
                    break;
                case 17927:
                    model = new TgChangeMsg(bytes);
                    break;
                case 17928:
                    model = new ProfileChangeMsg(bytes);
                    break;
                // Type 17930 is accepted but never converted, so it always ends up in the
                // parse-error log below.
                case 17930:
                    model = null;
                    break;
                case 17931:
                    model = new TgAlertMsg(bytes);
                    break;
                case 17932:
                    model = new DSdJoinMcon(bytes);
                    break;
                case 17933:
                    model = new DSdKickoutMcon(bytes);
                    break;
                case 17938:
                    model = new UserStateMsg(bytes);
                    break;
                case 17939:
                    model = new TgStateMsg(bytes);
                    break;
                case 17941:
                    model = new UpdatePwdMsg(bytes);
                    break;
                case 17942:
                    model = new DSdBmsParam(bytes);
                    break;
                case 17945:
                    model = new DEncodedStringsMsg(bytes);
                    break;
                case 17946:
                    model = new OperateLogMsg(bytes);
                    break;
                case 17947:
                    model = new RuleChangeMsg(bytes);
                    break;

                case 17948:
                    model = new RuleDeleteMsg(bytes);
                    break;

                case 17949:
                    model = new RuleAssignMsg(bytes);
                    break;

                case 17950:
                    model = new RuleUnassignMsg(bytes);
                    break;
                default:
                    Logger.log(80, "SDEngine",
                            String.format(Locale.US, "unknown msg(0x%x) to convert SD ", Integer.valueOf(msg.what)));
                    model = null;
                    break;
            }

            if (model == null || !model.isParsed()) {
                Logger.log(80, "SDEngine", "convertSD " +
                        MessageBase.getCommandName(msg.what) + " error: " +
                        DeviceUtils.bytesToHexString((byte[]) msg.obj));
                model = null;
            } else {
                Logger.log("SDEngine", "convert SD: " + MessageBase.getCommandName(msg.what));
            }
        }

        if (model != null) {
            // The default actions below run only when no UI handler is registered for the type. A
            // registered handler takes over all of this handling.
            if (!dispatchToHandlers(model, msg.what)) {
                Logger.log("SDEngine", "no one reg SD " + messageName(msg.what));
                switch (msg.what) {
                    case 17924: {
                        DSdInviteTg response = (DSdInviteTg) model;
                        MyApplication.getDataManager().requestTg(response.tgId, null, (byte) 2);
                        break;
                    }
                    case 17925: {
                        DSdJoinTg join = (DSdJoinTg) model;
                        MyApplication.getDataManager().requestTg(join.sequence, null, (byte) 2);
                        break;
                    }
                    case 17926: {
                        boolean kicked = false;
                        DSdKickoutTg cmd = (DSdKickoutTg) model;
                        // If my id is in the kickout list, the talkgroup is removed locally.
                        // Otherwise someone else left, and the talkgroup is fetched again to
                        // refresh its members.
                        if (cmd.userIds != null) {
                            for (int id : cmd.userIds) {
                                if (id == SettingsStore.getUserId()) {
                                    kicked = true;
                                    MyApplication.getDataManager().removeTg(cmd.tgId, (Handler) null);
                                    break;
                                }
                            }
                        }

                        if (!kicked) {
                            MyApplication.getDataManager().requestTg(cmd.tgId, handler, (byte) 2);
                        }
                        break;
                    }
                    case 17927: {
                        TgChangeMsg tgChangeSD = (TgChangeMsg) model;
                        MyApplication.getDataManager().requestTg(tgChangeSD.tgid, null, (byte) 2);
                        break;
                    }

                    case 17928: {
                        ProfileChangeMsg profileChangeSD = (ProfileChangeMsg) model;
                        MyApplication.getDataManager().requestUser(profileChangeSD.profileId, null, (byte) 3);
                        break;
                    }

                    case 17931:
                        // Alerts are ignored entirely while logged out.
                        if (MyApplication.getDataManager().isLoggedOut()) break;

                        TgAlertMsg sdTgAttache = (TgAlertMsg) model;
                        if (sdTgAttache.callee == SettingsStore.getUserId()) {
                            // No alert is shown while a PTT call is already running on that
                            // talkgroup.
                            boolean flag = MyApplication.isPttTalking(sdTgAttache.tg);

                            if (!flag) {
                                try {
                                    Intent i = new Intent(this, RtvAlertActivity.class);
                                    i.putExtra("INTENT_PARAM_TALKGROUP_ID", sdTgAttache.tg);
                                    i.putExtra("INTENT_PARAM_CALLER_ID", sdTgAttache.caller);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } catch (Exception e) {
                                    Logger.log(80, "SDEngine", e);
                                }
                            } else {
                                Logger.log(40, "SDEngine",
                                        "Attached, D_SD_TG_ALERT ignored tg " + sdTgAttache.tg);
                            }
                        } else {
                            Logger.log(80, "SDEngine",
                                    "D_SD_TG_ALERT not for me, but " + sdTgAttache.callee);
                        }
                        break;

                    case 17932: {
                        DSdJoinMcon joinMconSD = (DSdJoinMcon) model;
                        if (joinMconSD.mconIds != null) {
                            MyApplication.getDataManager().addMcons(joinMconSD.mconIds);
                        }
                        break;
                    }

                    case 17933: {
                        DSdKickoutMcon kickoutMcon = (DSdKickoutMcon) model;
                        if (kickoutMcon.mconIds != null) {
                            for (int id : kickoutMcon.mconIds) {
                                MyApplication.getDataManager().removeMcon(id);
                            }
                        }
                        break;
                    }

                    case 17938: {
                        UserStateMsg userAlive = (UserStateMsg) model;
                        // Rule for each user: deleted removes the user, disabled only updates the
                        // stored state, and anything else refetches the profile. Deleting or
                        // disabling my own id forces a logout.
                        for (int i = 0; i < userAlive.count; i++) {
                            if (UserStateMsg.isDeleted(userAlive.userStates[i])) {
                                MyApplication.getDataManager().removeUser(userAlive.userIds[i]);
                                if (userAlive.userIds[i] == SettingsStore.getUserId()) {
                                    disableAndLogout(getString(R.string.text_service_account_deleted));
                                }
                            } else if (!UserStateMsg.isEnabled(userAlive.userStates[i])) {
                                MyApplication.getDataManager().updateUserState(userAlive.userIds[i], userAlive.userStates[i]);
                                if (userAlive.userIds[i] == SettingsStore.getUserId()) {
                                    disableAndLogout(getString(R.string.text_service_account_disabled));
                                }
                            } else {
                                MyApplication.getDataManager().requestUser(userAlive.userIds[i], null, (byte) 2);
                            }
                        }
                        break;
                    }

                    case 17939: {
                        TgStateMsg talkgroupState = (TgStateMsg) model;
                        for (int i = 0; i < talkgroupState.count; i++) {
                            // A state that is neither deleted, disabled nor enabled leaves the
                            // talkgroup unchanged.
                            if (TgStateMsg.isDeleted(talkgroupState.tgStates[i])) {
                                MyApplication.getDataManager().removeTg(talkgroupState.tgIds[i], (Handler) null);
                            } else if (TgStateMsg.isDisabled(talkgroupState.tgStates[i])) {
                                MyApplication.getDataManager().updateTgState(talkgroupState.tgIds[i], talkgroupState.tgStates[i]);
                            } else if (TgStateMsg.isEnabled(talkgroupState.tgStates[i])) {
                                MyApplication.getDataManager().requestTg(talkgroupState.tgIds[i], null, (byte) 2);
                            }
                        }
                        break;
                    }

                    case 17941:
                        // The pwdVersion field is compared with my user id. Only a match marks the
                        // password as reset and logs out.
                        if (((UpdatePwdMsg) model).pwdVersion == SettingsStore.getUserId()) {
                            SettingsStore.setPwdReset(true);
                            disableAndLogout(getBaseContext().getString(R.string.text_service_psw_changed_re_login));
                        }
                        break;

                    case 17942:
                        handleBmsParams((DSdBmsParam) model);
                        break;

                    case 17945: {
                        DEncodedStringsMsg documentMsg = (DEncodedStringsMsg) model;
                        // Files shared by myself, and all files in lite mode, are not downloaded.
                        if (documentMsg.sourceId != SettingsStore.getUserId() && !DeviceUtils.isLiteMode()) {
                            String target = documentMsg.textValue;
                            String filepath = PicFileUtils.getFileName(target);
                            File dirFile = new File(PushConfig.downloadDir);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                            }
                            // Colons in the derived file name become dashes before the path is
                            // built.
                            String savePath = filepath.replaceAll(":", "-");
                            File saveFile = new File(PushConfig.downloadDir, savePath);
                            // A file whose canonical path falls outside the download dir is not
                            // created and not downloaded. For example, a name that resolves
                            // through ".." to a parent directory is logged and dropped.
                            if (!isInsideDir(new File(PushConfig.downloadDir, ""), saveFile)) {
                                Logger.log(80, "SDEngine", "download file name not in download dir: " + savePath);
                                break;
                            }
                            try {
                                saveFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String name = documentMsg.nameText;
                            int tgid = documentMsg.targetId;
                            int fromID = documentMsg.sourceId;
                            int mid = documentMsg.objectId;
                            MyApplication.getDataManager().startDownload(handler, mid, target, saveFile);
                            ShareSource source = new ShareSource(mid, fromID, tgid, name, target, saveFile.getPath());
                            // The share source is keyed by object id. handleDownloadResult looks
                            // it up by the same id and removes it when the download ends.
                            Registry.getInstance().entries.put(mid, source);
                        }
                        break;
                    }

                    case 17946: {
                        OperateLogMsg log = (OperateLogMsg) model;
                        LogManager.getInstance().handleOperate(log);
                        break;
                    }

                    case 17947: {
                        RuleChangeMsg change = (RuleChangeMsg) model;
                        // A rule change is applied only for my id and a nonzero rule id. Its
                        // timestamp must also be newer than the one stored for that rule.
                        if (change.value == SettingsStore.getUserId() && change.ruleId != 0
                                && change.ts > GeoFenceStore.getPlanRuleTs(change.ruleId)) {
                            int ts = GeoFenceStore.getPlanRuleTs(change.ruleId);
                            GeoFenceRegistry.getInstance().updatePlanRule(change.ruleId, ts);
                        }
                        break;
                    }

                    case 17948: {
                        RuleDeleteMsg delete = (RuleDeleteMsg) model;
                        if (delete.value == SettingsStore.getUserId()) {
                            GeoFenceStore.removePlanRuleId(delete.ruleId);
                            // The stored timestamp is reset to 0, so a later change with any
                            // positive timestamp passes the newer-than check.
                            GeoFenceStore.setPlanRuleTs(delete.ruleId, 0);
                            GeoFenceRegistry.getInstance().removeRule(delete.ruleId);
                            GeoFenceState.getInstance().clearRule(delete.ruleId);
                        }
                        break;
                    }

                    case 17949: {
                        RuleAssignMsg cmStateUpdate = (RuleAssignMsg) model;
                        if (cmStateUpdate.value == SettingsStore.getUserId() && cmStateUpdate.ruleId != 0) {
                            int ts = GeoFenceStore.getPlanRuleTs(cmStateUpdate.ruleId);
                            GeoFenceRegistry.getInstance().updatePlanRule(cmStateUpdate.ruleId, ts);
                        }
                        break;
                    }

                    case 17950: {
                        RuleUnassignMsg cmStateDelete = (RuleUnassignMsg) model;
                        if (cmStateDelete.value == SettingsStore.getUserId()) {
                            GeoFenceStore.removePlanRuleId(cmStateDelete.ruleId);
                            GeoFenceRegistry.getInstance().removeRule(cmStateDelete.ruleId);
                            GeoFenceState.getInstance().clearRule(cmStateDelete.ruleId);
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
            sent = true;
        }
        return sent;
    }

    /**
     * Re-posting under the same id 1 updates the foreground notification's text in place.
     */
    public final void refreshForeground() {
        startForeground(1, buildNotification());
    }

    /**
     * The separator is appended to the base so that a sibling directory sharing the prefix fails
     * the test. For example, base "/dl/" rejects "/dl2/x" even though "/dl2/x" starts with "/dl".
     * Any IOException while resolving a path counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The notification summary shows logged out, the active talkgroup's name, or, for dcg and
     * console talkgroups, the active user. It falls back to "is servicing" when the lookup fails.
     */
    private Notification buildNotification() {
        Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_itrunk);
        String tickerText = getBaseContext().getString(R.string.app_name) + " " +
                getBaseContext().getString(R.string.text_is_servicing);
        Context appContext = getApplicationContext();
        String title = getBaseContext().getString(R.string.app_name);
        String summary;
        if (MyApplication.getDataManager().isLoggedOut()) {
            summary = getBaseContext().getString(R.string.text_logout);
        } else {
            int scg = PrefUtils.getInt("active_tgid", 0);

            ChannelState client = MyApplication.getDataManager().getTg(scg);
            if (client == null) {
                summary = getBaseContext().getString(R.string.text_is_servicing);
            } else if (client.isDcg() || client.isConsole()) {
                ConfigData dcg = MyApplication.getDataManager().getUser(client.getActiveIndex());

                if (dcg != null) {
                    summary = getString(R.string.text_dcg) + ":" + dcg.summary;
                } else {
                    summary = getBaseContext().getString(R.string.text_is_servicing);
                }
            } else {
                summary = getString(R.string.text_current_tg) + ":" + client.getName();
            }
        }

        Intent intent = new Intent(getApplicationContext(), itrunkLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("INTENT_PARAM_RELOGIN");
        // FLAG_CANCEL_CURRENT drops any earlier pending intent, so only the latest notification's
        // intent is valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(appContext);
        return builder
                .setContentTitle(title)
                .setContentText(summary)
                .setSmallIcon(R.drawable.itrunk_radio)
                .setLargeIcon(appIcon)
                .setTicker(tickerText)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Maps codes to names for logs only. Codes not listed are looked up in LinkManager and then in
     * TalkGroupFsm, and the result may be null.
     */
    private static String messageName(int msgType) {
        String result;
        switch (msgType) {
            case 1281:
                result = "U_REQUEST_PUSH";
                break;
            case 1285:
                result = "U_ORDER_PUSH_ACK";
                break;
            case 1287:
                result = "U_ORDER_STOP_PUSH_ACK";
                break;
            case 1289:
                result = "U_ORDER_PULL";
                break;
            case 1290:
                result = "U_ORDER_PULL_ACK";
                break;
            case 1293:
                result = "U_ORDER_STOP_PULL";
                break;
            case 1316:
                result = "U_UPDATE_VIDEO_SET_ACK";
                break;
            case 1321:
                result = "U_PUSH_STOP_INDICATE";
                break;
            case 1322:
                result = "U_NOTICE_NEW_VIDEO";
                break;
            case 1323:
                result = "U_REQUEST_PULL";
                break;
            case 1329:
                result = "U_SWITCH_CAMERA_ACK";
                break;
            case 1330:
                result = "U_VIDEO_CALL_REQUEST";
                break;
            case 1331:
                result = "U_VIDEO_CALL_REQUEST_ACK";
                break;
            case 1332:
                result = "U_VIDEO_CALL_SUCCESS_NOTICE";
                break;
            case 1333:
                result = "U_VIDEO_CALL_STOP";
                break;
            case 3846:
                result = "U_QUERY_GPS_TRACE";
                break;
            case 3847:
                result = "U_MONITOR_GPS_START";
                break;
            case 3849:
                result = "U_MONITOR_GPS_STOP";
                break;
            case 17666:
                result = "D_REQUEST_PUSH_ACK";
                break;
            case 17667:
                result = "D_ORDER_PUSH";
                break;
            case 17670:
                result = "D_ORDER_STOP_PUSH";
                break;
            case 17673:
                result = "D_ORDER_PULL";
                break;
            case 17674:
                result = "D_ORDER_PULL_ACK";
                break;
            case 17677:
                result = "D_ORDER_STOP_PULL";
                break;
            case 17678:
                result = "D_ORDER_STOP_PULL_ACK";
                break;
            case 17699:
                result = "D_UPDATE_VIDEO_SET";
                break;
            case 17709:
                result = "D_PUSH_STOP_INDICATE_ACK";
                break;
            case 17711:
                result = "D_REQUEST_PULL_ACK";
                break;
            case 17712:
                result = "D_SWITCH_CAMERA";
                break;
            case 17714:
                result = "D_VIDEO_CALL_REQUEST";
                break;
            case 17715:
                result = "D_VIDEO_CALL_REQUEST_ACK";
                break;
            case 17716:
                result = "D_VIDEO_CALL_SUCCESS_NOTICE";
                break;
            case 17717:
                result = "D_VIDEO_CALL_STOP";
                break;
            case 20229:
                result = "D_GPS_INFO_ACK";
                break;
            case 20230:
                result = "D_REPLY_GPS_TRACE";
                break;
            case 20232:
                result = "D_MONITOR_GPS_START_ACK";
                break;
            case 20234:
                result = "D_MONITOR_GPS_STOP_ACK";
                break;
            case 34668553:
                result = "SD_SERVICE_STOP";
                break;
            case 34668554:
                result = "SD_SERVICE_REQUEST";
                break;
            case 34668555:
                result = "SD_SERVICE_REQUEST_ACK";
                break;
            case 34668556:
                result = "SD_TG_GPS_MON_NOTIFY";
                break;
            case 34668558:
                result = "SD_QUERY_BMS_GPS_REPLY";
                break;
            case 34668560:
                result = "SD_STOP_ALERT";
                break;
            case 34668561:
                result = "SD_SERVER_READY";
                break;
            case 34668562:
                result = "SD_SERVER_OOS";
                break;
            case 34668563:
                result = "SD_NEW_EVENT";
                break;
            case 34668564:
                result = "SD_NEW_TG_IM";
                break;
            case 34668799:
                result = "SD_SERVICE_READY";
                break;
            case 50790409:
                result = "INT_FORCED_LEAVE";
                break;
            case 50790416:
                result = "INT_MSG_D_SERVICE_REQ_ACK_TIMEOUT";
                break;
            case 50790417:
                result = "INT_MSG_U_ONLINE";
                break;
            case 50790418:
                result = "INT_MSG_U_OFFLINE";
                break;
            case 50790419:
                result = "INT_MSG_U_IM_MSG";
                break;
            case 50790420:
                result = "INT_MSG_D_IM_MSG_ACK_TIMEOUT";
                break;
            case 50790421:
                result = "INT_MSG_U_EMERGENCY";
                break;
            case 50790422:
                result = "INT_MSG_D_EMERGENCY_ACK_TIMEOUT";
                break;
            case 50790423:
                result = "INT_MSG_GET_CPU_RATE";
                break;
            default:
                result = LinkManager.msgName(msgType);
                if (result == null) {
                    result = TalkGroupFsm.messageName(msgType);
                }
        }
        return result;
    }

    public final void clearCurrentRequest() {
        unprocessedRequest = null;
    }

    private void notifyStopAlert() {
        dispatchToHandlers(null, 34668560);
    }

    /**
     * The local user list is updated before the ack is handed to handlers. A set flag eight
     * removes the user, and a disabled user only has its state updated.
     */
    private void handleTgStatusUpdate(Message message) {
        UserStateAckMsg ackMsg = new UserStateAckMsg((byte[]) message.obj);
        if (ackMsg.isParsed()) {
            for (int i = 0; i < ackMsg.count; i++) {
                if (UserStateAckMsg.isFlagEightSet(ackMsg.flags[i])) {
                    MyApplication.getDataManager().removeUser(ackMsg.uids[i]);
                } else if (!UserStateMsg.isEnabled(ackMsg.flags[i])) {
                    MyApplication.getDataManager().updateUserState(ackMsg.uids[i],
                            ackMsg.flags[i]);
                }
            }

            dispatchToHandlers(ackMsg, message.what);
        }
    }

    /**
     * Each talkgroup's attach level is stored before the ack is dispatched. A count of 0
     * dispatches without any update.
     */
    private void handleUserStatusUpdate(Message message) {
        TgsAttachCountMsg ackMsg =
                new TgsAttachCountMsg((byte[]) message.obj);
        if (ackMsg.isParsed()) {
            if (ackMsg.count > 0) {
                for (int i = 0; i < ackMsg.count; i++) {
                    MyApplication.getDataAccessor().getChannelStore().setCounter(
                            ackMsg.tgIds[i], ackMsg.attachLevels[i]);
                }
            }

            dispatchToHandlers(ackMsg, message.what);
        }
    }

    /**
     * The logout runs 1 s later on the handler thread. A null reason becomes the generic re-login
     * text.
     */
    public final void forceLeave(String reason) {
        if (handler != null) {
            handler.sendMessageDelayed(Message.obtain(handler, 50790409, reason), 1000L);
        }
    }

    /**
     * Goes offline first, so the online resend timers stop before modules and services shut down.
     */
    private void disableAndLogout(String err) {
        Logger.log("SDEngine", "I'm disable2logout: " + err);
        if (err == null) {
            err = getBaseContext().getString(R.string.text_service_error_re_login);
        }
        setServiceOnline(false);
        MyApplication.getInstance();
        MyApplication.shutdownVideoService();
        MyApplication.getInstance();
        MyApplication.removeGeoFences();
        MyApplication.getInstance();
        // Logout closes modules with mask 0xff, where going offline uses 7.
        MyApplication.closeModules(0xff);
        Toast.makeText(MyApplication.getInstance(), err, Toast.LENGTH_SHORT).show();

        String cur = MyApplication.getCurrentActivityName();
        // The login screen is started only from a known activity other than login. With no current
        // activity (null), nothing is started, but the logout state still applies.
        if (cur != null && !cur.equals("itrunkLoginActivity")) {
            MyApplication.finishAllActivities();
            Intent intent = new Intent(MyApplication.getInstance(), itrunkLoginActivity.class);
            intent.putExtra("INTENT_PARAM_FORCE_LOGOUT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("INTENT_PARAM_RELOGIN");
            startActivity(intent);
        }
        // The next onLogonSuccess sees this flag and re-enables the link manager instead of
        // relinking.
        logoutPending = true;
    }

    /**
     * Nothing is sent without my own user config. An earlier request still pending is stopped
     * before the new one takes its place.
     */
    public final boolean sendServiceRequest(int tgId) {
        ConfigData myCfg = MyApplication.getDataManager().getUser(SettingsStore.getUserId());
        boolean sent = false;
        if (myCfg != null) {
            int cfgid = myCfg.width;

            if (pendingRequestAck != null) {
                Logger.log(60, "SDEngine", "pending_D_SERVICE_REQUEST_ACK not null: "
                        + pendingRequestAck.describe());

                stopServiceRequest(pendingRequestAck.callee, pendingRequestAck.tgid);
            }

            pendingRequestAck = new ServiceRequestAckMsg(cfgid, tgId);
            AttachRequest req = new AttachRequest(cfgid, tgId);
            if (MyApplication.debugSig) {
                Logger.log("SDEngine", String.format("sendServiceReq %s",
                        AttachRequest.getCommandName(2306)
                                + String.format(Locale.US, " tgid(%d), uid(%d), rank(%d) pri(%d) stype(%d) target(%d)",
                                Integer.valueOf(req.targetId), Integer.valueOf(req.userId),
                                Byte.valueOf(req.deviceType), Byte.valueOf(req.mode),
                                Byte.valueOf(req.priority), Integer.valueOf(req.timeout))
                ));
            }

            MyApplication.getLinkManager().send(req.getBytes());
            // The 6 s ack timeout: if it fires first, the request is reported as finished and the
            // slot is freed.
            handler.sendEmptyMessageDelayed(50790416, 6000L);
            sent = true;
        }
        return sent;
    }

    /**
     * Ack types 67 (attached) and 69 (busy) are also saved as a call record. Other ack types are
     * only sent.
     */
    public static void sendServiceAck(int targetId, byte ackType, int phoneId, byte callerRank) {
        DetachRequest ack = new DetachRequest(targetId, SettingsStore.getUserId(),
                ackType, phoneId, callerRank);
        MyApplication.getLinkManager().send(ack.getBytes());
        switch (ackType) {
            case 67:
            case 69: {
                IMDataCallRecord record = new IMDataCallRecord(phoneId, SettingsStore.getUserId(),
                        ackType, 1);
                MyApplication.getDataManager().saveMessage(record);
                break;
            }
            default:
                break;
        }

        if (MyApplication.debugSig) {
            String type;
            switch (ack.mode) {
                case 65:
                    type = "ACK_TYPE_AS_RTT";
                    break;
                case 66:
                    type = "ACK_TYPE_CALL_RINGING";
                    break;
                case 67:
                    type = "ACK_TYPE_ATTACHED";
                    break;
                case 68:
                    type = "ACK_TYPE_UNREACHABLE";
                    break;
                case 69:
                    type = "ACK_TYPE_BUSY";
                    break;
                default:
                    type = "unknown";
                    break;
            }
            Logger.log("SDEngine", DetachRequest.getCommandName(2307) +
                    String.format(Locale.US, " tgid(%d), uid(%d), ackType(%d), target(%d), trank(%d): %s",
                            ack.targetId, ack.userId, ack.mode, ack.groupId, ack.priority, type));
        }
    }

    /**
     * Clears the waiting request after replying. Calling it with none waiting only logs.
     */
    public final void sendUnprocessedAck(byte ackType) {
        if (unprocessedRequest != null) {
            sendServiceAck(unprocessedRequest.tg, ackType,
                    unprocessedRequest.caller, unprocessedRequest.callerRank);
            unprocessedRequest = null;
        } else {
            Logger.log("SDEngine", "sendServiceReqAck but unproc_D_SERVICE_REQUEST null");
        }
    }

    /**
     * Cancels the local timeout and slot if a request is pending, then always sends the stop.
     */
    public final void stopServiceRequest(int tgId, int uid) {
        if (pendingRequestAck != null) {
            handler.removeMessages(50790416);

            if (MyApplication.debugSig) {
                Logger.log("SDEngine", String.format(Locale.US,
                        "stopServiceReq for %s ",
                        pendingRequestAck.describe()
                ));
            }
            pendingRequestAck = null;
        }

        sendServiceStop(tgId, uid);
    }

    private static void sendServiceStop(int tgId, int uid) {
        AttachInfoRequest req = new AttachInfoRequest(uid, tgId);
        if (MyApplication.debugSig) {
            Logger.log("SDEngine", String.format(Locale.US, "sendSeriveStop %s ",
                    AttachInfoRequest.getCommandName(2311) + String.format(Locale.US,
                            " tgid(%d), uid(%d), rank(%d) pri(%d) stype(%d) target(%d)",
                            Integer.valueOf(req.targetId), Integer.valueOf(req.userId),
                            Byte.valueOf(req.deviceType), Byte.valueOf(req.mode),
                            Byte.valueOf(req.priority), Integer.valueOf(req.timeout))
            ));
        }
        MyApplication.getLinkManager().send(req.getBytes());
    }

    private void setServiceOnline(boolean online) {
        if (MyApplication.debugSig) {
            Logger.log("SDEngine", String.format(Locale.US,
                    "serviceOnline %b ->%b", serviceOnline, online));
        }
        serviceOnline = online;
        if (serviceOnline) {
            // Coming online arms a 30 s timer (50790425) that re-sends the online request. Only a
            // matching D_ONLINE_ACK cancels it, so an unanswered online request repeats every 30
            // s.
            handler.sendEmptyMessageDelayed(50790425, 30000L);
        } else {
            if (handler.hasMessages(50790425)) {
                handler.removeMessages(50790425);
            }
            if (handler.hasMessages(50790417)) {
                handler.removeMessages(50790417);
            }
        }
    }


    /**
     * Null or empty text sends nothing and returns null. Otherwise the message is saved before it
     * is queued for sending.
     */
    public final IMDataText sendImText(int targetId, String text) {
        IMDataText msg = null;
        if (text != null && text.length() != 0) {
            msg = new IMDataText(targetId);
            msg.setText(text);
            MyApplication.getDataManager().saveMessage(msg);
            handler.sendMessage(Message.obtain(null, 50790419, msg));
        }
        return msg;
    }

    public final void queueImMessage(IMDataText msg) {
        if (msg != null) {
            handler.sendMessage(Message.obtain(null, 50790419, msg));
        }
    }

    private void handleImAck(Message msg) {
        MsgAckMsg ack = new MsgAckMsg((byte[]) msg.obj);
        if (ack.isParsed()) {
            if (ack.callerId != SettingsStore.getUserId()) {
                Logger.log(80, "SDEngine", "not for me. " + ack.describe());
                return;
            }

            // The ack's reference id must equal the int start time used as the key when sending.
            // An unknown reference only logs the keys still waiting.
            IMData target = (IMData) pendingImMessages.get(ack.refId);
            if (target == null) {
                IdListBuilder list = new IdListBuilder();
                for (int i = 0; i < pendingImMessages.size(); i++) {
                    list.add(pendingImMessages.keyAt(i));
                }

                Logger.log(80, "SDEngine", "unknown " +
                        ack.describe() + "waiting " + list.join());
            } else {
                // The stored record is marked synced, takes the server's flags, and is updated
                // before the UI is told. Removing the entry stops the 10 s timeout from firing for
                // it.
                target.setSynced(true);
                target.setFlags(ack.flag);
                DBDao store = MyApplication.getDataAccessor().getSettingsStore().getCallback();
                if (store != null) {
                    store.updateIm(target);
                }
                dispatchToHandlers(target, msg.what);
                pendingImMessages.delete(ack.refId);
            }
        }
    }

    /**
     * Embedded signalling arrives inside an IM payload and is fed back into this handler as if it
     * came from the link.
     */
    private void dispatchRawMessage(byte[] rawData) {
        if (rawData != null && rawData.length > 0) {
            // the first two bytes carry the message type
            short type = ByteBuffer.wrap(rawData).getShort();
            handler.obtainMessage(type, rawData).sendToTarget();
            if (MyApplication.debugSocketRaw) {
                Logger.log("SDEngine", DeviceUtils.bytesToHexString(rawData));
            }
        } else {
            Logger.log(80, "convert2SD", "error, rawData is null!");
        }
    }

    public final void notifyNewEvent(BaseEvent event) {
        dispatchToHandlers(event, 34668563);
        SoundManager.getInstance().play(256);
    }

    /**
     * The unread count changes only for talkgroups with a known profile. Unknown ids are ignored
     * without dispatch.
     */
    public final void onTalkgroupNewIm(int scgId) {
        StreamConfig st = MyApplication.getDataAccessor().getChannelStore().getProfile(scgId);
        if (st != null) {
            st.incrementUnread();
            dispatchToHandlers(Integer.valueOf(scgId), 34668564);
        }
    }

    /**
     * Nothing happens when no store is available. An unknown IM type is logged and produces no
     * event.
     */
    public final void notifyNewPersonIm(IMData data) {
        DBDao store = MyApplication.getDataAccessor().getSettingsStore().getCallback();
        if (store != null) {
            BaseEvent event;
            switch (data.getType()) {
                case 0:
                    event = new TxtEvent((IMDataText) data);
                    break;
                case 1:
                    event = new GpsEvent((IMDataFile) data);
                    break;
                case 2:
                    event = new SysNoticeEvent((IMDataSysNotice) data);
                    break;
                default:
                    Logger.log(100, "SDEngine", "notifyNewPersonIm unknown type " + (int) data.getType());
                    return;
            }

            if (data.getType() == 0) {
                SoundManager manager = SoundManager.getInstance();
                // Text is read aloud only when IM speech is enabled and the sound mode is 1.
                boolean notificaton = manager.imTtsSound && manager.mode == 1;
                if (notificaton) {
                    String text = ((IMDataText) data).getText();
                    if (text != null) {
                        Notifier.speak(text);
                    }
                }
            }

            // A duplicate event only has its time refreshed. Sound and dispatch happen either way.
            BaseEvent dupMsg = event.findDuplicate();
            if (dupMsg != null) {
                dupMsg.updateTime(event.getTime());
                store.updateEvent(dupMsg);
            } else {
                store.insertEvent(event);
            }

            notifyNewEvent(event);
        } else {
            Logger.log(100, "SDEngine", "notifyNewPersonIm dao null");
        }
    }

    public final boolean sendEmergency() {
        boolean sent = false;
        if (MyApplication.getLinkManager().isLinkReady()) {
            EmergencyRequest eMsg = new EmergencyRequest();
            MyApplication.getLinkManager().send(eMsg.getBytes());
            // Any earlier emergency timeout is cancelled first, so repeated presses keep a single
            // 35 s window starting from the last send.
            handler.removeMessages(50790422);
            handler.sendEmptyMessageDelayed(50790422, 35000L);
            sent = true;
        }
        return sent;
    }

    /**
     * A null text is sent as an empty string. Nothing is sent, and false is returned, while the
     * link is not ready.
     */
    public final boolean sendEmergencyWithText(String text) {
        if (text == null) {
            text = "";
        }
        boolean sent = false;
        if (MyApplication.getLinkManager().isLinkReady()) {
            EmergencyRequest eMsg = new EmergencyRequest(text);
            MyApplication.getLinkManager().send(eMsg.getBytes());
            handler.removeMessages(50790422);
            handler.sendEmptyMessageDelayed(50790422, 35000L);
            sent = true;
        }
        return sent;
    }

    private void handleDoorControl(Message msg) {
        DoorControlMsg item = new DoorControlMsg((byte[]) msg.obj);
        // Commands that fail to parse or carry another door id are dropped without any reply.
        if (!item.isParsed() || item.doorId != SettingsStore.getUserId()) return;

        HomeAIDL homeAidl = MyApplication.getHomeAidl();

        // Without HomeAIDL, every command gets a direct reply (5 and 7 both reply 7, unknown
        // commands reply 3) and the security home is restarted.
        if (homeAidl == null) {
            sendMdmState(0, (byte) 0);
            if (item.command == 7) {
                sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 7, item.duration);
            } else if (item.command == 5) {
                sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 7, item.duration);
            } else if (item.command == 8) {
                sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 8, item.duration);
            } else if (item.command == 6) {
                sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 6, item.duration);
            } else {
                sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 3, item.duration);
            }
            MyApplication.startSecurityHome();
            Logger.log(40, "proc_D_DOOR_CONTROL", "restart SecurityHome");
        } else {
            // With flagC set, a command whose timeout field differs from my org id is refused with
            // status 4.
            if (MyApplication.flagC && item.timeout != SettingsStore.getOrgId()) {
                sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 4, item.duration);
                playDoorFeedback(4);
            } else {
                try {
                    switch (item.command) {
                        case 0:
                            // Commands 0 and 1 are refused with failure feedback during a phone
                            // call, and no reply is sent to the server.
                            if (BroadCastR_Phone.getInstance().isInCall()) {
                                playDoorFeedback(3);
                                break;
                            }

                            if (HomeModeClient.getInstance().isHomeModeOn()) {
                                Logger.log(80, "SDEngine",
                                        "proc_D_DOOR_CONTROL ENABLE_SECURITY already in secure");
                            }

                            new Thread(new SecurityLaunchTask(this, homeAidl, item)).start();
                            break;

                        case 1:
                            if (BroadCastR_Phone.getInstance().isInCall()) {
                                playDoorFeedback(3);
                                break;
                            }

                            if (!HomeModeClient.getInstance().isHomeModeOn()) {
                                Logger.log(80, "SDEngine",
                                        "proc_D_DOOR_CONTROL  SECOND_TRY_IN_DOOR not in secure");
                                new Thread(new SecurityProbeTask(this, homeAidl, item)).start();
                            }
                            // Command 1 is always answered with status 1. The probe thread runs
                            // first only when home mode is off.
                            sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 1,
                                    item.duration);
                            playDoorFeedback(1);
                            break;

                        case 2:
                            new Thread(new SecurityConnectTask(this, homeAidl, item)).start();
                            break;

                        case 5:
                            sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 5, item.duration);
                            playDoorFeedback(5);
                            break;

                        case 6:
                            new Thread(new SecurityAuthTask(this, homeAidl, item)).start();
                            break;

                        case 7:
                            new Thread(new SecurityVerifyTask(this, homeAidl, item)).start();
                            break;

                        case 8:
                            sendDoorReply(item.flagsA, item.flagsB, item.timeout, item.userId, (byte) 8, item.duration);
                            playDoorFeedback(8);
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.log(100, "SDEngine", "HomeAIDL exception");
                }
            }
        }
    }

    /**
     * Status reply for MDM and door commands. The target is the command's sequence number, or 0
     * when no command context exists.
     */
    static void sendMdmState(int target, byte status) {
        JoinRequest reply = new JoinRequest(target, status);
        MyApplication.getLinkManager().send(reply.getBytes());
        if (MyApplication.debugMdm) {
            String logMsg = JoinRequest.getCommandName(2322) +
                    String.format(Locale.US, " uid(%d) target(%d) state(%d)",
                            Integer.valueOf(reply.sequence), Integer.valueOf(reply.targetId), Byte.valueOf(reply.mode));
            DebugActivity.appendLog("MDM: reply U_REPORT_MDM_STATE " + logMsg);
        }
    }

    static void sendDoorReply(short door, short gps, int timeout, int userId, byte status, short duration) {
        GpsReportMsg reply =
                new GpsReportMsg(door, gps, timeout, userId, status, duration);
        MyApplication.getLinkManager().send(reply.getBytes());
    }

    /**
     * Any failure, such as having no current activity, is logged and the toast is skipped.
     */
    private void showOnActivity(String msg, int level) {
        try {
            String name = MyApplication.getCurrentActivityName();
            Activity act = MyApplication.getActivity(name);
            act.runOnUiThread(new ToastTask(this, act, msg, level));
        } catch (Exception e) {
            Logger.log(80, "SDEngine", e);
        }
    }

    /**
     * Each state pairs a tone and a vibration with a toast. Tone and vibration are skipped until
     * onStartCommand has created them, and states 2, 6 and 7 also start the media task.
     */
    final void playDoorFeedback(int state) {
        switch (state) {
            case 0:
                if (toneGenerator != null) toneGenerator.startTone(19, 100);
                if (vibrator != null) vibrator.vibrate(100L);
                showOnActivity(getBaseContext().getString(R.string.nfc_door_secure_on), 0);
                break;
            case 1:
                if (toneGenerator != null) toneGenerator.startTone(17, 1000);
                if (vibrator != null) vibrator.vibrate(200L);
                showOnActivity(getString(R.string.nfc_door_repeat_swipe), 1);
                break;
            case 2:
                if (toneGenerator != null) toneGenerator.startTone(15, 1000);
                if (vibrator != null) vibrator.vibrate(2000L);
                startVideoPushTask();
                showOnActivity(getString(R.string.nfc_door_timeout), 1);
                break;
            case 3:
                if (toneGenerator != null) toneGenerator.startTone(15, 2000);
                if (vibrator != null) vibrator.vibrate(2000L);
                showOnActivity(getString(R.string.nfc_door_secure_on_failed), 1);
                break;
            case 5:
                if (toneGenerator != null) toneGenerator.startTone(19, 100);
                if (vibrator != null) vibrator.vibrate(100L);
                showOnActivity(getString(R.string.nfc_door_secure_off_check_out), 1);
                break;
            case 6:
                if (toneGenerator != null) toneGenerator.startTone(19, 100);
                if (vibrator != null) vibrator.vibrate(100L);
                startVideoPushTask();
                showOnActivity(getString(R.string.nfc_door_secure_already_off), 0);
                break;
            case 7:
                if (toneGenerator != null) toneGenerator.startTone(19, 100);
                if (vibrator != null) vibrator.vibrate(100L);
                startVideoPushTask();
                showOnActivity(getString(R.string.nfc_door_secure_already_off), 0);
                break;
            case 8:
                if (toneGenerator != null) toneGenerator.startTone(17, 1000);
                if (vibrator != null) vibrator.vibrate(200L);
                showOnActivity(getString(R.string.nfc_door_repeat_swipe) + getString(R.string.nfc_door_secure_off_check_out),
                        1);
                break;
            default:
                break;
        }
    }

    /**
     * MediaStorage and its cleanup task are created on first use and reused after that. The task
     * runs only if the storage already has an executor.
     */
    private static void startVideoPushTask() {
        if (MediaStorage.instance == null) {
            MediaStorage.instance = new MediaStorage();
        }
        MediaStorage manager = MediaStorage.instance;
        if (manager.callback == null) {
            manager.callback = new MediaCleanupTask(manager, manager.directories);
        }
        if (manager.executor != null) manager.executor.execute(manager.callback);
    }

    private void handleBmsParams(DSdBmsParam paramMsg) {
        boolean flag = false;

        // No entries means the broadcast carried no usable list, so all parameters are fetched
        // again over HTTP.
        if (paramMsg.entries == null) {
            Logger.log(80, "SDEngine",
                    "D_SD_BMS_PARAM paramMsg.params is null");
            MyApplication.getDataAccessor().getHttpManager().httpSyncParams(null, 0, true);
        } else if (paramMsg.paramFlags != SettingsStore.getParamTs()) {
            IMDataSysNotice msg = IMDataSysNotice.fromBatch(paramMsg);
            if (msg != null) {
                if (!DeviceUtils.isLiteMode()) {
                    notifyNewPersonIm(msg);
                }
                MyApplication.getDataManager().saveMessage(msg);
            }

            // A parameter is written when its value or flag differs from what is stored. Only
            // changes to parameters 1 and 2 restart GPS reporting.
            for (IntPair entry : paramMsg.entries) {
                if (!SettingsStore.isParamValueEqual(entry.x, entry.y) ||
                        !SettingsStore.isParamFlagMatch(entry.x, entry.y)) {
                    SettingsStore.setParamValue(entry.x, entry.y);
                    if (entry.x == 2 || entry.x == 1) {
                        flag = true;
                    }
                }
            }

            // The timestamp is stored only after all entries are applied, so a repeat of this
            // batch is skipped.
            SettingsStore.setParamTs(paramMsg.paramFlags);

            if (flag) {
                // Reporting is always stopped first, then restarted only when parameter 1 equals 1
                // and parameter 2 is above 0. This is the same rule updateGpsReport uses.
                MyApplication.getGpscManager().disableGpsReport();
                if (SettingsStore.getParamValue(1) == 1
                        && SettingsStore.getParamValue(2) > 0) {
                    GpsFilterThread filterThread = MyApplication.getGpscManager();
                    SettingsStore.getParamValue(2);
                    filterThread.enableGpsReport();
                }
            }
        }
    }

    /**
     * arg1 0 with a File in obj means success, and arg2 is the share id used as the Registry key.
     */
    private void handleDownloadResult(Message source) {
        Registry registry = Registry.getInstance();
        int id = source.arg2;
        switch (source.arg1) {
            case 0: {
                Logger.log("SDEngine", "download success");
                if (source.obj != null && source.obj instanceof File) {
                    File saveFile = (File) source.obj;
                    long time = System.currentTimeMillis();
                    BaseEvent event = new PicShareEvent(saveFile, time, (ShareSource) registry.entries.get(id));
                    DBDao store = MyApplication.getDataAccessor().getSettingsStore().getCallback();
                    if (store != null) {
                        // A duplicate event has only its time refreshed. The UI is notified in
                        // either case, and also when no store is available.
                        BaseEvent dupMsg = event.findDuplicate();
                        if (dupMsg != null) {
                            dupMsg.updateTime(event.getTime());
                            store.updateEvent(dupMsg);
                        } else {
                            store.insertEvent(event);
                        }
                    } else {
                        Logger.log(100, "SDEngine", "notifyNewPersonIm dao null");
                    }

                    notifyNewEvent(event);
                }
            }
            break;
            default:
                Logger.log("SDEngine", "download failed");
                break;
        }
        // The share entry is removed after every result, so each id is looked up only once.
        registry.entries.remove(id);
    }
}
