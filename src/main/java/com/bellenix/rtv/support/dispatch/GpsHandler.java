/*
 * Runs this device's side of GPS position exchange on one Handler looper. It drives the AMap
 * location client and turns each fix into a GpsPoint. It queues points for upload and resends them
 * until acknowledged, answers position queries from other parties, and forwards incoming positions
 * to subscriber handlers. Link packets (byte arrays in obj) and internal commands both arrive
 * through handleMessage, which parses them, replies through the link manager and posts delayed
 * messages to itself as timers. Most state lives in the owning GpsFilterThread (enable flags, the
 * last, current, first and pending points, and the handler maps), and those maps are only touched
 * while holding their own lock.
 */
package com.bellenix.rtv.support.dispatch;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.data.model.SettingsStore;
import com.bellenix.rtv.support.message.BatchMsg;
import com.bellenix.rtv.support.message.DQueryGpsInfo;
import com.bellenix.rtv.support.message.DReplyGpsInfo;
import com.bellenix.rtv.support.message.GpsBundleMsg;
import com.bellenix.rtv.support.message.GpsControlMsg;
import com.bellenix.rtv.support.message.GpsInfoAckMsg;
import com.bellenix.rtv.support.message.GpsInfoMsg;
import com.bellenix.rtv.support.message.GpsPointRequest;
import com.bellenix.rtv.support.message.GpsPointWithSource;
import com.bellenix.rtv.support.message.GpsReportRequest;
import com.bellenix.rtv.support.message.Location2;
import com.bellenix.rtv.support.message.MonitorGpsStartAckMsg;
import com.bellenix.rtv.support.message.MonitorGpsStartRequest;
import com.bellenix.rtv.support.message.MonitorGpsStopRequest;
import com.bellenix.rtv.support.voice.SoundManager;
import com.bellenix.rtv.support.videopush.i.Strings;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * waitingPoints and pendingQueries are used without any locking, unlike the owner's handler maps;
 * onLocationChanged receives AMap fixes and hands them to the owner.
 */
final class GpsHandler extends Handler implements AMapLocationListener {
    /**
     * Owner whose fields (lastPoint, currentPoint, firstPoint, pendingPoint, both enable flags,
     * lastTime, lastUpdateTime) this handler reads and writes as shared state.
     */
    final GpsFilterThread owner;
    /**
     * Size of waitingPoints taken just before a point is added for reporting; handleAck uses a
     * nonzero value to know the data manager's waiting list must be cleared once every point is
     * acknowledged.
     */
    int pointCount = 0;
    int defaultInterval = 1000;
    /**
     * Points queued or sent but not yet acknowledged, keyed by fix time in seconds; SparseArray
     * keeps keys sorted, so index order is oldest first, and a second point in the same second
     * overwrites the first.
     */
    final SparseArray waitingPoints = new SparseArray<>();
    /**
     * Remote position queries waiting for a fix; replyPendingQueries drains them.
     */
    ArrayList<DQueryGpsInfo> pendingQueries = new ArrayList<>();
    /**
     * Null until startLocationClient builds it and again after stopLocating(true) destroys it, so
     * code that reads it or locationOption calls startLocationClient first.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * True between startLocating and stopLocating; it tracks this handler's own calls, not the
     * client's reported state.
     */
    boolean started = false;
    /**
     * During warm-up, the point with the smallest accuracy value seen so far.
     */
    private GpsPoint candidatePoint = null;
    /**
     * Seconds at which the client was created; nonzero means warm-up is still running, and it is
     * reset to 0 once a point is released.
     */
    private long startTime = 0L;

    /**
     * Registers with the data manager as soon as it exists; the location client itself is created
     * lazily when a message needs it.
     */
    GpsHandler(GpsFilterThread owner) {
        this.owner = owner;
        MyApplication.getDataManager().registerHandler(this);
    }

    /**
     * Routes every message: what values in the query-timer range are timeouts, and all others are
     * link packets or internal commands handled by the switch below.
     */
    @Override
    public final void handleMessage(Message message) {
        // query timers are posted as 267452416 + sequence number
        if ((message.what & 0xff10000) == 267452416) {
            if (MyApplication.debugGpsc) {
                Logger.log(this.owner.logTag,
                        String.format(Locale.US, "recv TIMER EXP timer(0x%x) ", Integer.valueOf(message.what)));
            }
            // The timer carries the query sequence in arg2 and its type in arg1; only type 0,
            // posted by case 1073745925, is handled.
            int sequence = message.arg2;
            byte timerType = (byte) message.arg1;
            if (timerType == 0) {
                // Removing the entry under the lock makes the timeout and the 20226 reply
                // exclusive: whichever runs first takes the handler and the other finds null. The
                // waiter gets what 34668558 with arg1 108003, the same what a real reply uses with
                // arg1 0.
                SparseArray handlers = this.owner.handlerCache;
                synchronized (handlers) {
                    Handler handler = (Handler) handlers.get(sequence);
                    handlers.delete(sequence);
                    if (handler != null) {
                        handler.obtainMessage(34668558, 108003, 0, null).sendToTarget();
                    }
                }
            } else {
                Logger.logAt(100, this.owner.logTag, "proc_U_QUERY_GPS_INFO unexpected ttype " + (int) timerType);
            }
        } else {
            if (MyApplication.debugGpsc) {
                String name = GpsFilterThread.describeMessage(message.what);
                String description = name == null
                        ? String.format(Locale.US, " unknown 0x%x", Integer.valueOf(message.what)) : name;
                Logger.log(this.owner.logTag, "recv " + description);
            }
            switch (message.what) {
                case 20225:
                    {
                        // Position query from another party; it is dropped unless its targetId is
                        // this user.
                        DQueryGpsInfo query = new DQueryGpsInfo((byte[]) message.obj);
                        if (query.isParsed()) {
                            if (query.targetId != SettingsStore.getUserId()) {
                                Logger.logAt(80, this.owner.logTag,
                                        "D_QUERY_GPS_INFO not for me. "
                                        + DeviceUtils.bytesToHexString((byte[]) message.obj));
                                break;
                            }
                            long now = System.currentTimeMillis();
                            // When setting 3 is 0 and the query's extraValue is not 1, a reply
                            // with no point and result code 1 goes out at once without locating.
                            if (SettingsStore.getParamValue(3) == 0 && query.extraValue != 1) {
                                GpsPointRequest request = new GpsPointRequest(query.sequence, query.queryType,
                                        query.count, null, (byte) 1);
                                MyApplication.getLinkManager().send(request.getBytes());
                                break;
                            }
                            // With continuous locating running and a point known, the reply uses
                            // lastPoint right away if the interval is under 5 s, the last upload
                            // was under 5 s ago, or the next fix is due within 5 s. For example,
                            // interval 10000 ms and last update 7000 ms ago gives abs(10000 −
                            // 7000) = 3000 < 5000.
                            if (this.started && this.owner.lastPoint != null && !this.locationOption.isOnceLocation()
                                    && (this.locationOption.getInterval() < 5000L
                                    || Math.abs(now - this.owner.lastUpdateTime) < 5000L
                                    || Math.abs(this.locationOption.getInterval() - now + this.owner.lastUpdateTime) < 5000L)) {
                                // Removing before posting keeps a single 1073745927 queued, and
                                // that one message answers every pending query.
                                this.removeMessages(1073745927);
                                this.sendEmptyMessage(1073745927);
                                this.pendingQueries.add(query);
                                break;
                            }
                            // Otherwise a single fix is requested; enableGps(0) stops a running
                            // continuous session to switch. The 60 s delayed 1073745927 is a
                            // fallback, while onLocationChanged reposts it immediately when a fix
                            // arrives.
                            this.enableGps(0);
                            this.removeMessages(1073745927);
                            this.sendEmptyMessageDelayed(1073745927, 60000L);
                            this.pendingQueries.add(query);
                        }
                        break;
                    }
                case 20226:
                    {
                        // Reply to a query this device sent from case 1073745925.
                        DReplyGpsInfo reply = new DReplyGpsInfo((byte[]) message.obj);
                        if (reply.isParsed()) {
                            if (reply.targetId != SettingsStore.getUserId()) {
                                Logger.logAt(80, this.owner.logTag,
                                        "D_REPLY_GPS_INFO not for me "
                                        + DeviceUtils.bytesToHexString((byte[]) message.obj));
                                break;
                            }
                            Handler handler;
                            synchronized (this.owner.handlerCache) {
                                // gpsFlags serves as the handlerCache key, and the same value
                                // cancels the 267452416 + key timer, so it must match the sequence
                                // the request was sent with.
                                handler = (Handler) this.owner.handlerCache.get(reply.gpsFlags);
                                if (handler != null) {
                                    handler.obtainMessage(34668558, 0, reply.sequence, reply.gpsPoint).sendToTarget();
                                    this.owner.handlerCache.delete(reply.gpsFlags);
                                }
                            }
                            // Cancelled even when no handler was found, so a timer for a key
                            // already taken cannot fire later.
                            this.removeMessages(267452416 + reply.gpsFlags);
                            if (handler == null) {
                                String logTag = this.owner.logTag;
                                String description = DReplyGpsInfo.getCommandName(20226) + String.format(Locale.US,
                                        " uid(%d) target(%d) trank(%d) seq(%d)", Integer.valueOf(reply.sequence),
                                        Integer.valueOf(reply.targetId), Byte.valueOf(reply.resultType),
                                        Short.valueOf(reply.gpsFlags));
                                Logger.logAt(60, logTag, "no Handler for  " + description);
                            }
                        }
                        break;
                    }
                case 20227:
                    this.dispatchPushedPoints(message);
                    break;
                case 20229:
                    this.handleAck(message);
                    break;
                case 20232:
                    this.dispatchQueryResult(message);
                    break;
                // These two are accepted and dropped with no action.
                case 20234:
                case 1073750018:
                    break;
                case 20235:
                    new GpsControlMsg((byte[]) message.obj);
                    break;
                case 20236:
                    this.dispatchBoundle(message);
                    break;
                // With arg1 0, obj is a list of stored points to re-queue; each is keyed by its
                // time and paired with its unsent record from GpsFilterThread.getUnsentRecord,
                // replacing any entry with the same time.
                case 268436240:
                    if (message.arg1 == 0) {
                        ArrayList points = (ArrayList) message.obj;
                        if (points != null && points.size() > 0) {
                            for (com.bellenix.rtv.support.message.GpsPoint info
                                    : (ArrayList<com.bellenix.rtv.support.message.GpsPoint>) points) {
                                int time = info.time;
                                this.waitingPoints.put(time, new GpsPoint(info, GpsFilterThread.getUnsentRecord(time)));
                            }
                        }
                    }
                    break;
                case 1073745921:
                    {
                        // A null obj leaves currentPoint unchanged but still runs the rest, so
                        // pending queries are answered from the previous currentPoint.
                        GpsPoint point = (GpsPoint) message.obj;
                        if (point != null) {
                            this.owner.currentPoint = point;
                        }
                        // With pttFlagG set, accepted points are only collected and written to a
                        // JSON file through 1073745934; nothing goes over the link or to point
                        // handlers.
                        if (MyApplication.pttFlagG) {
                            if (this.updateLatestPoint(point)) {
                                this.sendEmptyMessage(1073745934);
                            }
                            break;
                        }
                        GpsFilterThread.notifyPointHandlers(this.owner, point);
                        if (this.owner.reportEnabled) {
                            // pointCount records the queue size before this point is added; see
                            // handleAck.
                            this.pointCount = this.waitingPoints.size();
                            // A flush happens only when updateLatestPoint accepts the point, so
                            // uploads follow the reporting rule rather than every fix.
                            if (this.updateLatestPoint(point)) {
                                this.flushPoints();
                            }
                        }
                        // Passing false means a null currentPoint sends no replies and only logs.
                        this.replyPendingQueries(this.owner.currentPoint, false);
                        break;
                    }
                case 1073745922:
                    // Ack timeout armed by flushPoints: handleAck(null) skips ack parsing and just
                    // persists whatever is still waiting.
                    this.handleAck((Message) null);
                    break;
                case 1073745923:
                    {
                        // Starting to monitor a target asks for fixes at least every 2 s
                        // (enableGps restarts only if the current interval is longer), sends a
                        // monitor-start request for the target and marks dispatch enabled.
                        this.enableGps(2000);
                        byte targetType = (byte) message.arg1;
                        int targetId = message.arg2;
                        MonitorGpsStartRequest request = new MonitorGpsStartRequest(targetType, new int[]{targetId});
                        MyApplication.getLinkManager().send(request.getBytes());
                        this.owner.dispatchEnabled = true;
                        break;
                    }
                case 1073745924:
                    {
                        this.owner.dispatchEnabled = false;
                        byte targetType = (byte) message.arg1;
                        int targetId = message.arg2;
                        // Clearing dispatch here leaves the location client as it is; the interval
                        // decision in 1073745928 handles that.
                        MonitorGpsStopRequest request = new MonitorGpsStopRequest(targetType, new int[]{targetId});
                        MyApplication.getLinkManager().send(request.getBytes());
                        break;
                    }
                case 1073745925:
                    {
                        int sequence = message.arg1;
                        int targetId = message.arg2;
                        // Asks a remote target for its position and arms a 10 s timeout with what
                        // 267452416 + sequence, arg1 0 for timer type 0 and arg2 the sequence; a
                        // matching 20226 reply cancels it.
                        GpsReportRequest request = new GpsReportRequest(targetId, sequence);
                        MyApplication.getLinkManager().send(request.getBytes());
                        int timerId = 267452416 + sequence;
                        this.sendMessageDelayed(Message.obtain(this, timerId, 0, sequence), 10000L);
                        if (MyApplication.debugGpsc) {
                            Logger.log(this.owner.logTag,
                                    String.format(Locale.US, "U_QUERY_BMS_GPS_INFO timerid(0x%x)", Integer.valueOf(timerId)));
                        }
                        break;
                    }
                case 1073745927:
                    // true means that if lastPoint is still null, each pending query gets a
                    // no-point reply with code 4.
                    this.replyPendingQueries(this.owner.lastPoint, true);
                    break;
                case 1073745928:
                    {
                        // Re-decides how the client runs from the two enable flags;
                        // startLocationClient comes first so locationOption is non-null below.
                        this.startLocationClient("decideGpsOngoing");
                        // A single-shot session is stopped so the client can be restarted as
                        // continuous or left off.
                        if (this.started && this.locationOption.isOnceLocation()) {
                            this.stopLocating(false);
                        }
                        // When neither reporting nor dispatch is wanted, the client is destroyed
                        // entirely.
                        if (!this.owner.reportEnabled && !this.owner.dispatchEnabled) {
                            if (this.started) {
                                this.stopLocating(true);
                            }
                            break;
                        }
                        // Reporting uses setting 2 in seconds, dispatch caps the interval at 2000
                        // ms, and with dispatch alone the 1000000 start value becomes 2000. For
                        // example, setting 2 = 5 with dispatch on gives min(5000, 2000) = 2000 ms.
                        int interval = 1000000;
                        if (this.owner.reportEnabled) {
                            interval = SettingsStore.getParamValue(2) * 1000;
                        }
                        if (this.owner.dispatchEnabled && interval > 2000) {
                            interval = 2000;
                        }
                        // A running session with a different interval is stopped first, because
                        // enableGps on its own would keep a shorter current interval.
                        if (this.started && interval != this.locationOption.getInterval()) {
                            this.stopLocating(false);
                        }
                        this.enableGps(interval);
                        break;
                    }
                case 1073745930:
                    {
                        // enableGps runs before reportEnabled is set.
                        this.enableGps(SettingsStore.getParamValue(2) * 1000);
                        this.owner.reportEnabled = true;
                        break;
                    }
                case 1073745931:
                    {
                        this.owner.reportEnabled = false;
                        break;
                    }
                case 1073745933:
                    this.flushPoints();
                    break;
                case 1073745934:
                    this.savePointsToFile();
                    break;
                case 1073745935:
                    {
                        // Keeps the best candidate between uploads. A GPS point (type 1) always
                        // replaces the held point, two GPS points compare by accuracy value, and a
                        // non-GPS newcomer wins on an equal or smaller accuracy value even against
                        // a held GPS point.
                        GpsPoint point = (GpsPoint) message.obj;
                        if (this.owner.pendingPoint == null) {
                            this.owner.pendingPoint = point;
                        } else if (this.owner.pendingPoint.gpsInfo.type == 1 && point.gpsInfo.type == 1) {
                            if (point.gpsInfo.accuracy <= this.owner.pendingPoint.gpsInfo.accuracy) {
                                this.owner.pendingPoint = point;
                            }
                        } else if (point.gpsInfo.type == 1) {
                            this.owner.pendingPoint = point;
                        } else if (point.gpsInfo.accuracy <= this.owner.pendingPoint.gpsInfo.accuracy) {
                            this.owner.pendingPoint = point;
                        }
                        // Forces a report when nothing was uploaded for over 180 s and over three
                        // times lastTime; with lastTime 2000 ms the 180000 ms bound decides, and
                        // with 100000 ms it takes 300000 ms.
                        long elapsed = System.currentTimeMillis() - this.owner.lastUpdateTime;
                        if (elapsed > 180000L && elapsed > 3L * this.owner.lastTime) {
                            // The point is queued directly, bypassing updateLatestPoint, and
                            // republished through the owner as 1073745921.
                            this.waitingPoints.put(this.owner.pendingPoint.gpsInfo.time, this.owner.pendingPoint);
                            this.owner.obtainAndDispatch(1073745921, 0, 0, this.owner.pendingPoint);
                        }
                        break;
                    }
                case 1073745936:
                    // Destroys the client and builds a fresh one with the 2000 ms continuous
                    // options; the new client also restarts the warm-up window.
                    Logger.log(this.owner.logTag, "RESTART_GPS_SERVICE");
                    this.stopLocating(true);
                    this.startLocationClient("restart_gps");
                    this.startLocating();
                    break;
                case 1073746020:
                    {
                        // Shutdown: unregisters from the link, clears both flags, releases the
                        // client and quits this handler's looper, after which no further messages
                        // are processed.
                        MyApplication.getLinkManager().unregisterLinkStatus(this);
                        for (int messageId : this.owner.messageIds) {
                            MyApplication.getLinkManager().unregisterMsgHandler(messageId, this, 0);
                        }
                        this.owner.dispatchEnabled = false;
                        this.owner.reportEnabled = false;
                        // When not started, stopLocating would do nothing, so the client is
                        // destroyed here directly.
                        if (this.locationClient != null) {
                            if (this.started) {
                                this.stopLocating(true);
                            } else {
                                this.locationClient.onDestroy();
                                this.locationClient = null;
                                this.locationOption = null;
                            }
                        }
                        this.getLooper().quit();
                        break;
                    }
                case 1073750019:
                    // Acts only when stopped. If both flags are set, the second enableGps keeps
                    // the shorter interval: with setting 2 = 5 it checks 2000 > 5000, which is
                    // false, so the 2000 ms session stays.
                    if (!this.started) {
                        if (this.owner.dispatchEnabled) {
                            this.enableGps(2000);
                        }
                        if (this.owner.reportEnabled) {
                            this.enableGps(SettingsStore.getParamValue(2) * 1000);
                        }
                    }
                    break;
                default:
                    Logger.logAt(80, this.owner.logTag,
                            String.format(Locale.US, "unhandle msg(0x%x): %s", Integer.valueOf(message.what),
                            DeviceUtils.bytesToHexString((byte[]) message.obj)));
                    break;
            }
        }
    }

    /**
     * Writes every waiting point as a JSON object (keys v, t, la, lo, addr, type, accuracy,
     * accuracyType) to AppData/g2.json on external storage, replacing any existing file, and then
     * empties waitingPoints.
     */
    private void savePointsToFile() {
        JSONArray array = new JSONArray();
        int i = 0;
        // A JSONException ends the loop early; the points already added are still written.
        try {
            for (; i < this.waitingPoints.size(); i++) {
                com.bellenix.rtv.support.message.GpsPoint info = ((GpsPoint) this.waitingPoints.valueAt(i)).gpsInfo;
                JSONObject object = new JSONObject();
                object.put("v", 0);
                object.put("t", info.time);
                object.put("la", info.lat);
                object.put("lo", info.lng);
                object.put("addr", info.address);
                object.put("type", info.type);
                object.put("accuracy", info.accuracy);
                object.put("accuracyType", info.accuType);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = array.toString();
        // Deleting and recreating the file means it holds only the current set of points.
        File file = new File(Environment.getExternalStorageDirectory() + "/AppData", "g2.json");
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream stream = new FileOutputStream(file);
            PrintWriter writer = new PrintWriter(stream);
            writer.write(json);
            writer.flush();
            writer.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The queue is cleared whether or not the write succeeded.
        this.waitingPoints.clear();
        MyApplication.debugGpsc = this.owner.paused;
        MyApplication.pttFlagG = this.owner.replaying;
    }

    /**
     * Sends at most 80 waiting points, oldest first because SparseArray iterates keys in ascending
     * time, each paired with its extra record. Points stay in waitingPoints until an ack deletes
     * them, so unacknowledged ones are sent again on the next flush.
     */
    private void flushPoints() {
        int size = this.waitingPoints.size();
        if (size != 0) {
            if (MyApplication.getLinkManager().isLinkReady()) {
                BatchMsg batch = new BatchMsg();
                if (size > 80) {
                    size = 80;
                }
                for (int i = 0; i < size; i++) {
                    GpsPoint point = (GpsPoint) this.waitingPoints.valueAt(i);
                    batch.points.add(point.gpsInfo);
                    batch.pointInfos.add(point.extraRecord);
                }
                MyApplication.getLinkManager().send(batch.getBytes());
                // The upload time feeds the forced-report check in 1073745935 and the freshness
                // check in 20225; pendingPoint is cleared because a report just went out.
                this.owner.lastUpdateTime = System.currentTimeMillis();
                this.owner.pendingPoint = null;
                // Restarts the 10 s ack timer; if no 20229 ack arrives, 1073745922 persists the
                // queue.
                this.removeMessages(1073745922);
                this.sendEmptyMessageDelayed(1073745922, 10000L);
                if (MyApplication.debugGpsc) {
                    String logTag = this.owner.logTag;
                    String description = String.format(Locale.US, " uid:%d point_n:%d", Integer.valueOf(batch.srcId),
                            Integer.valueOf(batch.points.size()));
                    if (batch.points.size() > 0) {
                        for (com.bellenix.rtv.support.message.GpsPoint info
                                : (ArrayList<com.bellenix.rtv.support.message.GpsPoint>) batch.points) {
                            description = description + String.format(Locale.US, " time:%d lat:%f lng:%f",
                                    Integer.valueOf(info.time), Double.valueOf(info.lat), Double.valueOf(info.lng));
                        }
                    }
                    Logger.log(logTag, BatchMsg.getCommandName(3843) + description);
                }
            } else {
                // With no link, only firstPoint (the latest point accepted by updateLatestPoint)
                // is saved through GpsFilterThread.saveUnsentPoint, and the queue is left as is.
                if (this.owner.firstPoint != null) {
                    GpsFilterThread.saveUnsentPoint(this.owner.firstPoint);
                }
                if (MyApplication.debugGpsc) {
                    Logger.log(this.owner.logTag,
                            new StringBuilder("add into db ").append(this.owner.firstPoint == null
                                    ? "null" : this.owner.firstPoint.gpsInfo.describe()).toString());
                }
            }
        }
    }

    /**
     * Handles both a real ack (obj holds bytes) and the ack timeout (null message); the 10 s timer
     * is cancelled first either way.
     */
    private void handleAck(Message message) {
        int i = 0;
        this.removeMessages(1073745922);
        GpsInfoAckMsg ack;
        if (message != null) {
            ack = new GpsInfoAckMsg((byte[]) message.obj);
        } else {
            ack = null;
        }
        if (ack != null && ack.isParsed()) {
            // Each value in the ack is a fix time, that is a waitingPoints key; deleting a key
            // that is absent does nothing. An ack for another user deletes nothing.
            if (ack.groupId == SettingsStore.getUserId() && ack.values != null) {
                for (int time : ack.values) {
                    this.waitingPoints.delete(time);
                }
                SoundManager.getInstance().play(514);
            } else {
                Logger.logAt(80, this.owner.logTag,
                        String.format(Locale.US, "MSG_D_GPS_INFO_ACK uid(%d) but I am %d)", Integer.valueOf(ack.groupId),
                        Integer.valueOf(SettingsStore.getUserId())));
            }
            // Points still left after a parsed ack trigger another flush of up to 80.
            if (this.waitingPoints.size() > 0) {
                this.obtainMessage(1073745933).sendToTarget();
            }
        }
        if (MyApplication.debugGpsc) {
            Logger.log(this.owner.logTag, "gpsWaitingAck.size() " + this.waitingPoints.size());
        }
        // Whatever remains is pushed to the data manager and saved through
        // GpsFilterThread.saveUnsentPoints. When the queue is empty and pointCount shows it held
        // points, the data manager list is cleared once and pointCount is reset.
        if (this.waitingPoints.size() > 0) {
            ArrayList list = new ArrayList<>();
            for (; i < this.waitingPoints.size(); i++) {
                list.add(((GpsPoint) this.waitingPoints.valueAt(i)).gpsInfo);
            }
            MyApplication.getDataManager().updateWaitingPoints(list);
            GpsFilterThread.saveUnsentPoints(this.waitingPoints);
        } else if (this.waitingPoints.size() == 0 && this.pointCount != 0) {
            MyApplication.getDataManager().updateWaitingPoints((ArrayList) null);
            this.pointCount = 0;
        }
    }

    /**
     * Answers subscribers waiting on a monitor-start ack: status 1 selects subscribersByType and
     * any other status selects pendingHandlers, and each listed id's handlers are notified while
     * holding that map's lock.
     */
    private void dispatchQueryResult(Message message) {
        int i = 0;
        MonitorGpsStartAckMsg ack = new MonitorGpsStartAckMsg((byte[]) message.obj);
        if (ack.isParsed()) {
            SparseArray handlersById;
            if (ack.status == 1) {
                handlersById = this.owner.subscribersByType;
            } else {
                handlersById = this.owner.pendingHandlers;
            }
            if (ack.ids != null && ack.ids.length > 0) {
                synchronized (handlersById) {
                    int[] ids = ack.ids;
                    int length = ids.length;
                    for (; i < length; i++) {
                        ArrayList handlers = (ArrayList) handlersById.get(ids[i]);
                        if (handlers != null && handlers.size() > 0) {
                            for (Handler handler : (ArrayList<Handler>) handlers) {
                                // Flag 0 sends this device's current point as a one-element array
                                // with arg2 −1, or nothing if no point is known yet; any other
                                // flag sends arg1 108002 with the flag in arg2 and no point.
                                if (ack.flag == 0) {
                                    if (this.owner.currentPoint != null) {
                                        handler.obtainMessage(34668556, 0, -1,
                                                new com.bellenix.rtv.support.message.GpsPoint[]{this.owner.currentPoint.gpsInfo})
                                                .sendToTarget();
                                    }
                                    continue;
                                }
                                handler.obtainMessage(34668556, 108002, ack.flag, null).sendToTarget();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With a point, drains pendingQueries in arrival order and sends each a GpsPointRequest with
     * result code 0. The same setting 3 rule as the query case turns a reply into a no-point code
     * 1 reply. Sound 515 plays once after the loop.
     */
    private void replyPendingQueries(GpsPoint point, boolean replyWithoutPoint) {
        if (point != null) {
            while (this.pendingQueries.size() > 0) {
                DQueryGpsInfo query = this.pendingQueries.remove(0);
                GpsPointRequest request = new GpsPointRequest(query.sequence, query.queryType, query.count, point, (byte) 0);
                if (SettingsStore.getParamValue(3) == 0 && query.extraValue != 1) {
                    request = new GpsPointRequest(query.sequence, query.queryType, query.count, null, (byte) 1);
                }
                MyApplication.getLinkManager().send(request.getBytes());
            }
            SoundManager.getInstance().play(515);
        } else {
            // Without a point, only the timeout path (true) sends no-point replies with code 4;
            // the null-point log is written either way.
            if (replyWithoutPoint) {
                for (DQueryGpsInfo query : this.pendingQueries) {
                    GpsPointRequest request = new GpsPointRequest(query.sequence, query.queryType, query.count, null, (byte) 4);
                    MyApplication.getLinkManager().send(request.getBytes());
                }
            }
            Logger.logAt(60, this.owner.logTag, "D_QUERY_GPS_INFO but latestGpsPoint null");
        }
    }

    /**
     * Forwards a pushed position packet to every subscriber of every type: one message per handler
     * carrying the whole point array, with the sender's groupId in arg2. Unparsed or empty packets
     * are dropped, and logging happens after the lock is released.
     */
    private void dispatchPushedPoints(Message message) {
        GpsInfoMsg info = new GpsInfoMsg((byte[]) message.obj);
        if (info.isParsed() && info.count > 0) {
            synchronized (this.owner.subscribersByType) {
                if (this.owner.subscribersByType.size() > 0) {
                    for (int i = 0; i < this.owner.subscribersByType.size(); i++) {
                        ArrayList handlers = (ArrayList) this.owner.subscribersByType.valueAt(i);
                        if (handlers != null && handlers.size() > 0) {
                            for (Handler handler : (ArrayList<Handler>) handlers) {
                                handler.obtainMessage(34668556, 0, info.groupId, info.points).sendToTarget();
                            }
                        }
                    }
                }
            }
            if (MyApplication.debugGpsc) {
                String logTag = this.owner.logTag;
                String description = String.format(Locale.US, " uid:%d ", Integer.valueOf(info.groupId));
                if (info.points != null && info.points.length > 0) {
                    for (com.bellenix.rtv.support.message.GpsPoint point : info.points) {
                        description = description + String.format(Locale.US, " time:%d lat:%f lng:%f",
                                Integer.valueOf(point.time), Double.valueOf(point.lat), Double.valueOf(point.lng));
                    }
                } else {
                    description = description + "point_n:0";
                }
                Logger.log(logTag, GpsInfoMsg.getCommandName(20227) + description);
            }
        }
    }

    /**
     * Unlike 20227, a bundle is split per point: each handler gets one message per point, so 3
     * handlers and 4 points produce 12 messages.
     */
    private void dispatchBoundle(Message message) {
        GpsBundleMsg bundle = new GpsBundleMsg((byte[]) message.obj);
        if (bundle.isParsed() && bundle.count > 0) {
            synchronized (this.owner.subscribersByType) {
                if (this.owner.subscribersByType.size() > 0) {
                    for (int i = 0; i < this.owner.subscribersByType.size(); i++) {
                        ArrayList handlers = (ArrayList) this.owner.subscribersByType.valueAt(i);
                        if (handlers != null && handlers.size() > 0) {
                            for (Handler handler : (ArrayList<Handler>) handlers) {
                                for (GpsPointWithSource pointWithSource : bundle.points) {
                                    int source = pointWithSource.source;
                                    // own points are reported with source -1
                                    if (source == SettingsStore.getUserId()) {
                                        source = -1;
                                    }
                                    handler.obtainMessage(34668556, 0, source,
                                            new com.bellenix.rtv.support.message.GpsPoint[]{pointWithSource.point})
                                            .sendToTarget();
                                }
                            }
                        }
                    }
                }
            }
            if (MyApplication.debugGpsc) {
                String logTag = this.owner.logTag;
                StringBuilder builder = new StringBuilder();
                builder.append("MSG_D_GPS_BOUNDLE version = ").append(bundle.version).append(" pointNum = ")
                        .append(bundle.count).append(" lenStruct = ").append(bundle.length);
                Logger.log(logTag, builder.toString());
            }
        }
    }

    /**
     * AMap callback: a fix with zero latitude or longitude is treated as invalid. A valid fix
     * becomes a GpsPoint stamped with the device clock in seconds rather than location.getTime(),
     * with its address built from street, street number and AOI name.
     */
    @Override
    public final void onLocationChanged(AMapLocation location) {
        if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
            long nowSeconds = System.currentTimeMillis() / 1000L;
            if (MyApplication.debugGpsc) {
                Logger.log(this.owner.logTag,
                        String.format(Locale.US, "onLocChg: locTime(%d), Lat(%f), Lon(%f), @ %d",
                        Long.valueOf(location.getTime() / 1000L), Double.valueOf(location.getLatitude()),
                        Double.valueOf(location.getLongitude()), Long.valueOf(nowSeconds)));
            }
            Logger.log(this.owner.logTag,
                    String.format(Locale.US,
                    "onLocChg start:%b locTime:%d:%d \tLat:%f \tLon:%f\tinterval:%d \tonce:%b \t1stgps:%b \taccuracy:%f \tGpsAccuracyStatus:%d \tlocationType:%d \tdetail:%s\tspeed:%f \tBearing:%f \tErr:%d \tErrStr:%s",
                    Boolean.valueOf(this.locationClient.isStarted()), Long.valueOf(location.getTime() / 1000L),
                    Long.valueOf(nowSeconds), Double.valueOf(location.getLatitude()),
                    Double.valueOf(location.getLongitude()), Long.valueOf(this.locationOption.getInterval()),
                    Boolean.valueOf(this.locationOption.isOnceLocation()),
                    Boolean.valueOf(this.locationOption.isGpsFirst()), Float.valueOf(location.getAccuracy()),
                    Integer.valueOf(location.getGpsAccuracyStatus()), Integer.valueOf(location.getLocationType()),
                    location.getLocationDetail(), Float.valueOf(location.getSpeed()),
                    Float.valueOf(location.getBearing()), Integer.valueOf(location.getErrorCode()),
                    location.getErrorInfo()));
            String address = Strings.concat(location.getStreet(), location.getStreetNum(), ";",
                    location.getAoiName());
            com.bellenix.rtv.support.message.GpsPoint info = new com.bellenix.rtv.support.message.GpsPoint(
                    (int) nowSeconds, location.getLatitude(), location.getLongitude(), address, location.getAccuracy(),
                    location.getLocationType(), location.getGpsAccuracyStatus());
            // Speed is kept only for GPS fixes (type 1); other types store 255.0.
            Location2 extra = new Location2(location.getLocationType(),
                    location.getLocationType() == 1 ? location.getSpeed() : 255.0F, location.getBearing(),
                    location.getAccuracy());
            GpsPoint point = new GpsPoint(info, extra);
            // lastPoint is updated for every valid fix, even during warm-up when nothing is
            // dispatched.
            this.owner.lastPoint = point;
            if (this.startTime != 0L && !this.locationOption.isOnceLocation()) {
                // until a GPS fix arrives or 30 s pass, keep only the most accurate point
                int ready = 0;
                // Example: client created at 1000 s; non-GPS fixes at 1005 (accuracy 50) and 1010
                // (accuracy 20) leave the second as candidate, and a fix at 1031 releases that
                // candidate instead of itself. A GPS fix releases itself at once.
                if (location.getLocationType() == 1) {
                    ready = 1;
                } else if (nowSeconds - this.startTime >= 30L) {
                    ready = 1;
                    if (this.candidatePoint != null) {
                        point = this.candidatePoint;
                    }
                } else if (this.candidatePoint == null) {
                    this.candidatePoint = point;
                } else if (point.gpsInfo.accuracy <= this.candidatePoint.gpsInfo.accuracy) {
                    this.candidatePoint = point;
                }
                if (ready != 0) {
                    this.startTime = 0L;
                    this.candidatePoint = null;
                    this.owner.dispatchGpsPoint(point);
                }
            } else {
                // After warm-up, or in single-shot mode, every fix is dispatched, pending queries
                // are answered at once through 1073745927, and the point also goes to
                // GpsFilterThread.dispatchPoint.
                this.owner.dispatchGpsPoint(point);
                if (this.pendingQueries.size() > 0) {
                    this.removeMessages(1073745927);
                    this.sendEmptyMessage(1073745927);
                }
                GpsFilterThread.dispatchPoint(this.owner, point);
            }
            // Runs for every valid fix, warm-up included.
            GpsFilterThread.requestDecideGps(this.owner);
        } else {
            Logger.log(this.owner.logTag, "onLocChg invalid gps");
            if (location == null) {
                Logger.log(this.owner.logTag, "onLocChg loc is null");
            } else if (MyApplication.debugGpsc) {
                Logger.log(this.owner.logTag,
                        String.format(Locale.US,
                        "onLocChg accuracy:%f GpsAccuracyStatus:%d locationType:%d code: %d info:%s",
                        Float.valueOf(location.getAccuracy()), Integer.valueOf(location.getGpsAccuracyStatus()),
                        Integer.valueOf(location.getLocationType()), Integer.valueOf(location.getErrorCode()),
                        location.getErrorInfo()));
            }
        }
    }

    /**
     * Creates the client once and leaves an existing one untouched; it does not start locating.
     * Both option sets run continuously at 2000 ms with addresses. They differ in mode: battery
     * saving over HTTP without Wi-Fi scan, or high accuracy with GPS first and Wi-Fi scan, chosen
     * by gpsHighAccuracy or a voice prompt device.
     */
    private void startLocationClient(String reason) {
        if (this.locationClient == null) {
            if (MyApplication.debugGpsc) {
                Logger.log(this.owner.logTag, reason + " start gps service.");
            }
            this.locationClient = new AMapLocationClient(MyApplication.getInstance());
            if (!MyApplication.gpsHighAccuracy && !DeviceUtils.isVoicePromptDevice()) {
                Logger.log(this.owner.logTag, "getPowerSavingOption");
                this.owner.lastTime = 2000L;
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                option.setHttpTimeOut(30000L);
                option.setInterval(this.owner.lastTime);
                option.setNeedAddress(true);
                option.setOnceLocation(false);
                option.setOnceLocationLatest(false);
                AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
                option.setSensorEnable(true);
                option.setWifiScan(false);
                option.setLocationCacheEnable(false);
                this.locationOption = option;
            } else {
                Logger.log(this.owner.logTag, "getDefaultOption");
                this.owner.lastTime = 2000L;
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setGpsFirst(true);
                option.setHttpTimeOut(30000L);
                option.setInterval(this.owner.lastTime);
                option.setNeedAddress(true);
                option.setOnceLocation(false);
                option.setOnceLocationLatest(false);
                option.setSensorEnable(true);
                option.setWifiScan(true);
                option.setLocationCacheEnable(false);
                this.locationOption = option;
            }
            this.locationClient.setLocationOption(this.locationOption);
            this.locationClient.setLocationListener(this);
            // Only a newly built client starts the warm-up window, so later enableGps calls on an
            // existing client do not restart it.
            this.startTime = System.currentTimeMillis() / 1000L;
        }
    }

    // interval 0 requests a single location fix
    private void enableGps(int interval) {
        // A running continuous session is stopped only to switch to single-shot or to a shorter
        // interval; a longer requested interval leaves the faster session running, so
        // enableGps(10000) while running at 2000 ms changes nothing. A running single-shot session
        // is left alone and nothing new starts.
        if (interval < 0) {
            Logger.logAt(100, this.owner.logTag, "invalid enableGps " + interval);
        } else {
            this.startLocationClient("enableGps");
            if (this.started && !this.locationOption.isOnceLocation()) {
                if (interval == 0) {
                    this.stopLocating(false);
                    if (MyApplication.debugGpsc) {
                        Logger.log(this.owner.logTag, "stop gps to switch once gps. ");
                    }
                } else if (this.locationOption.getInterval() > interval) {
                    if (MyApplication.debugGpsc) {
                        Logger.log(this.owner.logTag,
                                String.format(Locale.US, "stop gps to switch gps %d ms to %d ms.",
                                Long.valueOf(this.locationOption.getInterval()), Integer.valueOf(interval)));
                    }
                    this.stopLocating(false);
                }
            }
            if (!this.started) {
                if (interval == 0) {
                    // Single-shot mode leaves the stored interval as it was.
                    this.locationOption.setOnceLocationLatest(true);
                    this.locationOption.setOnceLocation(true);
                    if (MyApplication.debugGpsc) {
                        Logger.log(this.owner.logTag, "start once gps");
                    }
                } else {
                    this.locationOption.setOnceLocationLatest(false);
                    this.locationOption.setOnceLocation(false);
                    this.locationOption.setInterval(interval);
                    // owner.lastTime mirrors the continuous interval and feeds the three-times
                    // check in 1073745935.
                    this.owner.lastTime = interval;
                    if (MyApplication.debugGpsc) {
                        Logger.log(this.owner.logTag, "start gps " + interval + " ms");
                    }
                }
                this.startLocating();
            }
        }
    }

    /**
     * Options are reapplied on each start because enableGps edits locationOption while stopped.
     */
    private void startLocating() {
        if (!this.started) {
            this.started = true;
            this.locationClient.setLocationOption(this.locationOption);
            this.locationClient.startLocation();
        } else {
            Logger.logAt(40, this.owner.logTag, "duplicated startLocation");
        }
    }

    /**
     * Does nothing when not started. destroy=true releases the client and clears locationOption,
     * so the next startLocationClient builds a fresh client and warm-up restarts.
     */
    private void stopLocating(boolean destroy) {
        if (this.started) {
            this.started = false;
            if (this.locationClient != null) {
                this.locationClient.stopLocation();
                if (destroy) {
                    if (MyApplication.debugGpsc) {
                        Logger.log(this.owner.logTag, "stop gps service");
                    }
                    this.locationClient.onDestroy();
                    this.locationClient = null;
                    this.locationOption = null;
                }
            } else {
                Logger.logAt(100, this.owner.logTag, "stopLocation locationClient null");
            }
        }
    }

    /**
     * Decides whether a point is queued for reporting, making it the new firstPoint. The first
     * point is always taken; later ones need at least setting 2 seconds since firstPoint plus
     * either a changed location or 180 s elapsed. With setting 2 = 10 and firstPoint at 100 s, the
     * same place at 115 s is rejected (15000 < 180000) but is taken at 290 s, and a moved point at
     * 115 s is taken.
     */
    private boolean updateLatestPoint(GpsPoint point) {
        boolean added = false;
        if (point != null) {
            if (this.owner.firstPoint == null) {
                this.owner.firstPoint = point;
                this.waitingPoints.put(this.owner.firstPoint.gpsInfo.time, this.owner.firstPoint);
                added = true;
            } else if (point.gpsInfo.time - this.owner.firstPoint.gpsInfo.time >= SettingsStore.getParamValue(2)
                    && (!point.gpsInfo.isSameLocation(this.owner.firstPoint.gpsInfo)
                    || (point.gpsInfo.time - this.owner.firstPoint.gpsInfo.time) * 1000 >= 180000)) {
                this.owner.firstPoint = point;
                this.waitingPoints.put(this.owner.firstPoint.gpsInfo.time, this.owner.firstPoint);
                added = true;
            }
        }
        return added;
    }
}
