/*
 * Runs GeoFenceManager work on this handler's looper, choosing it by message code. Codes 0 to 4
 * build round, polygon, keyword, nearby or district fences. Each checks its input, adds the fences
 * to the manager, and reports through sendResult(1000, bundle) with errorCode, customId and
 * resultList. Codes 7 and 8 switch the manager's location client between one-shot and continuous
 * mode, and record the current mode in manager.continuousLocation. The remaining codes pass the
 * message data to manager methods.
 */
package com.amap.api.overlay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.fence.GeoFence;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GeoFenceHandler extends Handler {

    final GeoFenceManager manager;

    public GeoFenceHandler(GeoFenceManager m, Looper looper) {
        super(looper);
        this.manager = m;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Anything thrown and not caught by a case, including from the delegated codes 5, 6 and 9
        // to 13, is swallowed here, so one failing message does not stop later messages from being
        // handled.
        try {
            switch (msg.what) {
            // A round fence needs a non-empty bundle with a "point". The bounds are inclusive
            // because the tests are negated strict comparisons: latitude 90.0 passes, while 90.1
            // gives errorCode 1.
            case 0: {
                // round fence
                Bundle data = msg.getData();
                try {
                    // The list stays empty unless the add returns 0, so a failed add reports a
                    // nonzero code with an empty resultList.
                    ArrayList list = new ArrayList<>();
                    // customId stays "" only when the bundle is null or empty; otherwise it is
                    // whatever getString returns, which can be null.
                    String customId = "";
                    int errorCode;
                    if (data != null && !data.isEmpty()) {
                        DPoint point = (DPoint) data.getParcelable("point");
                        customId = data.getString("customId");
                        if (point != null) {
                            if (!(point.getLatitude() > 90.0) && !(point.getLatitude() < -90.0)
                                    && !(point.getLongitude() > 180.0)
                                    && !(point.getLongitude() < -180.0)) {
                                // The second argument is false here and true for polygons.
                                GeoFence fence = manager.createGeoFence(data, false);
                                errorCode = manager.addGeoFence(fence);
                                if (errorCode == 0) {
                                    list.add(fence);
                                }
                            } else {
                                // Logs a failure message that includes the coordinates received,
                                // then reports errorCode 1.
                                GeoFenceManager.logResult("\u6dfb\u52a0\u56f4\u680f\u5931\u8d25", 1,
                                        "\u7ecf\u7eac\u5ea6\u9519\u8bef\uff0c\u4f20\u5165\u7684\u7eac\u5ea6\uff1a"
                                        + point.getLatitude() + "\u4f20\u5165\u7684\u7ecf\u5ea6:"
                                        + point.getLongitude(), new String[0]);
                                errorCode = 1;
                            }
                        } else {
                            errorCode = 1;
                        }
                    } else {
                        errorCode = 1;
                    }
                    // Every fence-building case sends this same three-key bundle under code 1000.
                    Bundle result = new Bundle();
                    result.putInt("errorCode", errorCode);
                    result.putParcelableArrayList("resultList", list);
                    result.putString("customId", customId);
                    manager.sendResult(1000, result);
                } catch (Throwable e) {
                    // If anything in the block throws, no result bundle is sent for this request.
                    ExceptionLogger.record(e, "GeoFenceManager", "doAddGeoFence_round");
                }
                break;
            }
            case 1: {
                // polygon fence
                Bundle data = msg.getData();
                try {
                    ArrayList list = new ArrayList<>();
                    String customId = "";
                    int errorCode;
                    if (data != null && !data.isEmpty()) {
                        List points = data.getParcelableArrayList("points");
                        customId = data.getString("customId");
                        // A polygon needs at least three points; two points give errorCode 1.
                        if (points != null && points.size() > 2) {
                            GeoFence fence = manager.createGeoFence(data, true);
                            errorCode = manager.addGeoFence(fence);
                            if (errorCode == 0) {
                                list.add(fence);
                            }
                        } else {
                            errorCode = 1;
                        }
                    } else {
                        errorCode = 1;
                    }
                    Bundle result = new Bundle();
                    result.putString("customId", customId);
                    result.putInt("errorCode", errorCode);
                    result.putParcelableArrayList("resultList", list);
                    manager.sendResult(1000, result);
                } catch (Throwable e) {
                    ExceptionLogger.record(e, "GeoFenceManager", "doAddGeoFence_polygon");
                }
                break;
            }
            case 2: {
                // keyword fence
                Bundle data = msg.getData();
                try {
                    String customId = "";
                    ArrayList list = new ArrayList<>();
                    int errorCode;
                    if (data != null && !data.isEmpty()) {
                        String keyword = data.getString("keyword");
                        String poiType = data.getString("poiType");
                        String city = data.getString("city");
                        // Up to size results are requested; the default is 10.
                        int size = data.getInt("size", 10);
                        customId = data.getString("customId");
                        // The parser copies these options into each fence it builds: expiration
                        // -1, the manager's pending-intent action and activate action, and a fixed
                        // radius of 1000 (the nearby search uses 200).
                        Bundle options = new Bundle();
                        options.putString("customId", customId);
                        options.putString("pendingIntentAction", manager.pendingIntentAction);
                        options.putLong("expiration", -1L);
                        options.putInt("activatesAction", manager.activatesAction);
                        options.putFloat("geoRadius", 1000.0F);
                        SearchRequester requester = manager.searchRequester;
                        Context context = manager.context;
                        Map params = SearchRequester.buildParams(context, keyword, poiType, city,
                                String.valueOf(size), null, null, null);
                        params.put("children", "1");
                        params.put("page", "1");
                        params.put("extensions", "base");
                        // The request runs before the keyword and poiType checks below. When
                        // either is empty, the response is set aside and errorCode becomes 1.
                        String response = requester.request(context, "https://restapi.amap.com/v3/place/text?", params);
                        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(poiType)) {
                            if (response != null) {
                                List fences = new ArrayList<>();
                                // The parser fills fences and returns a status. Only 10000 leads
                                // to adding fences; any other status is mapped through
                                // convertErrorCode.
                                int status = FenceResultParser.parseKeyword(response, fences, options);
                                if (status == 10000) {
                                    if (fences.isEmpty()) {
                                        // A search that succeeds but finds nothing reports 16.
                                        errorCode = 16;
                                    } else {
                                        errorCode = manager.addGeoFences(fences);
                                        if (errorCode == 0) {
                                            list.addAll(fences);
                                        }
                                    }
                                } else {
                                    errorCode = GeoFenceManager.convertErrorCode(status);
                                }
                            } else {
                                // A null response reports 4.
                                errorCode = 4;
                            }
                        } else {
                            errorCode = 1;
                        }
                    } else {
                        errorCode = 1;
                    }
                    Bundle result = new Bundle();
                    result.putString("customId", customId);
                    result.putInt("errorCode", errorCode);
                    result.putParcelableArrayList("resultList", list);
                    manager.sendResult(1000, result);
                } catch (Throwable e) {
                    ExceptionLogger.record(e, "GeoFenceManager", "doAddGeoFence_Keyword");
                }
                break;
            }
            case 3: {
                // nearby fence
                Bundle data = msg.getData();
                try {
                    String customId = "";
                    ArrayList list = new ArrayList<>();
                    int errorCode;
                    if (data != null && !data.isEmpty()) {
                        String keyword = data.getString("keyword");
                        String poiType = data.getString("poiType");
                        DPoint center = (DPoint) data.getParcelable("centerPoint");
                        // The search radius defaults to 3000 and the result count to 10 when the
                        // bundle lacks those keys.
                        float radius = data.getFloat("aroundRadius", 3000.0F);
                        int size = data.getInt("size", 10);
                        customId = data.getString("customId");
                        // Both a center and a non-empty keyword are required; poiType may be empty
                        // here, unlike in the keyword search.
                        if (center != null && !TextUtils.isEmpty(keyword)) {
                            if (!(center.getLatitude() > 90.0) && !(center.getLatitude() < -90.0)
                                    && !(center.getLongitude() > 180.0)
                                    && !(center.getLongitude() < -180.0)) {
                                // The coordinates are rounded through CoordUtil before being
                                // formatted as request strings.
                                double latitude = CoordUtil.roundCoordinate(center.getLatitude());
                                double longitude = CoordUtil.roundCoordinate(center.getLongitude());
                                // The radius is truncated toward zero, so 2999.9 is sent as
                                // "2999".
                                int radiusValue = Float.valueOf(radius).intValue();
                                SearchRequester requester = manager.searchRequester;
                                Context context = manager.context;
                                Map params = SearchRequester.buildParams(context, keyword, poiType, null,
                                        String.valueOf(size), String.valueOf(latitude),
                                        String.valueOf(longitude), String.valueOf(radiusValue));
                                params.put("children", "1");
                                params.put("page", "1");
                                params.put("extensions", "base");
                                String response = requester.request(context, "https://restapi.amap.com/v3/place/around?", params);
                                if (response != null) {
                                    List fences = new ArrayList<>();
                                    Bundle options = new Bundle();
                                    options.putString("customId", customId);
                                    options.putString("pendingIntentAction", manager.pendingIntentAction);
                                    options.putLong("expiration", -1L);
                                    options.putInt("activatesAction", manager.activatesAction);
                                    // Nearby fences get a 200 radius, compared with 1000 for
                                    // keyword fences.
                                    options.putFloat("geoRadius", 200.0F);
                                    int status = FenceResultParser.parseAround(response, fences, options);
                                    if (status == 10000) {
                                        if (fences.isEmpty()) {
                                            errorCode = 16;
                                        } else {
                                            errorCode = manager.addGeoFences(fences);
                                            if (errorCode == 0) {
                                                list.addAll(fences);
                                            }
                                        }
                                    } else {
                                        errorCode = GeoFenceManager.convertErrorCode(status);
                                    }
                                } else {
                                    errorCode = 4;
                                }
                            } else {
                                errorCode = 1;
                                // center is non-null on this path, so the log can read its
                                // coordinates.
                                GeoFenceManager.logResult("\u6dfb\u52a0\u56f4\u680f\u5931\u8d25", 1,
                                        "\u7ecf\u7eac\u5ea6\u9519\u8bef\uff0c\u4f20\u5165\u7684\u7eac\u5ea6\uff1a"
                                        + center.getLatitude() + "\u4f20\u5165\u7684\u7ecf\u5ea6:"
                                        + center.getLongitude(), new String[0]);
                            }
                        } else {
                            errorCode = 1;
                        }
                    } else {
                        errorCode = 1;
                    }
                    Bundle result = new Bundle();
                    result.putString("customId", customId);
                    result.putInt("errorCode", errorCode);
                    result.putParcelableArrayList("resultList", list);
                    manager.sendResult(1000, result);
                } catch (Throwable e) {
                    ExceptionLogger.record(e, "GeoFenceManager", "doAddGeoFence_nearby");
                }
                break;
            }
            case 4: {
                // district fence
                Bundle data = msg.getData();
                try {
                    ArrayList list = new ArrayList<>();
                    String customId = "";
                    int errorCode;
                    if (data != null && !data.isEmpty()) {
                        String keyword = data.getString("keyword");
                        customId = data.getString("customId");
                        SearchRequester requester = manager.searchRequester;
                        Context context = manager.context;
                        // The district search passes only the keyword. "extensions" is "all" here
                        // rather than "base".
                        Map params = SearchRequester.buildParams(context, keyword, null, null, null, null, null, null);
                        params.put("extensions", "all");
                        String response = requester.request(context, "https://restapi.amap.com/v3/config/district?", params);
                        if (!TextUtils.isEmpty(keyword)) {
                            if (response != null) {
                                Bundle options = new Bundle();
                                options.putString("customId", customId);
                                options.putString("pendingIntentAction", manager.pendingIntentAction);
                                options.putLong("expiration", -1L);
                                options.putInt("activatesAction", manager.activatesAction);
                                ArrayList fences = new ArrayList<>();
                                // District results go through the manager's districtParser
                                // instance rather than the static FenceResultParser, and the
                                // options carry no geoRadius.
                                int status = manager.districtParser.parseDistrict(response, fences, options);
                                if (status == 10000) {
                                    if (fences.isEmpty()) {
                                        errorCode = 16;
                                    } else {
                                        errorCode = manager.addGeoFences(fences);
                                        if (errorCode == 0) {
                                            list.addAll(fences);
                                        }
                                    }
                                } else {
                                    errorCode = GeoFenceManager.convertErrorCode(status);
                                }
                            } else {
                                errorCode = 4;
                            }
                        } else {
                            errorCode = 1;
                        }
                    } else {
                        errorCode = 1;
                    }
                    Bundle result = new Bundle();
                    result.putInt("errorCode", errorCode);
                    result.putString("customId", customId);
                    result.putParcelableArrayList("resultList", list);
                    manager.sendResult(1000, result);
                } catch (Throwable e) {
                    ExceptionLogger.record(e, "GeoFenceManager", "doAddGeoFence_district");
                }
                break;
            }
            case 5:
                manager.doCheckFences();
                break;
            case 6:
                // Re-runs location handling with the manager's stored last location.
                manager.doLocationChanged(manager.lastLocation);
                break;
            case 7:
                // single location request
                try {
                    if (manager.locationClient != null) {
                        try {
                            if (manager.continuousLocation) {
                                // Code 8 is the continuous-location request handled below.
                                manager.removeMessage(8);
                            }
                            if (manager.locationClient != null) {
                                manager.locationClient.stopLocation();
                            }
                            manager.continuousLocation = false;
                        } catch (Throwable e) {
                        }
                        manager.locationOption.setOnceLocation(true);
                        manager.locationClient.setLocationOption(manager.locationOption);
                        manager.locationClient.startLocation();
                    }
                } catch (Throwable e) {
                    ExceptionLogger.record(e, "GeoFenceManager", "doStartOnceLocation");
                }
                break;
            case 8: {
                // continuous location request
                Bundle data = msg.getData();
                try {
                    if (manager.locationClient != null) {
                        // The interval is 2000 when the bundle is missing, empty or lacks
                        // "interval".
                        long interval = data != null && !data.isEmpty() ? data.getLong("interval", 2000L) : 2000L;
                        manager.locationOption.setOnceLocation(false);
                        manager.locationOption.setInterval(interval);
                        manager.locationClient.setLocationOption(manager.locationOption);
                        // The new interval is applied on every code-8 message, but the client is
                        // restarted only when leaving one-shot mode. Repeated code-8 messages
                        // therefore just update the option.
                        if (!manager.continuousLocation) {
                            manager.locationClient.stopLocation();
                            manager.locationClient.startLocation();
                            manager.continuousLocation = true;
                        }
                    }
                } catch (Throwable e) {
                    ExceptionLogger.record(e, "GeoFenceManager", "doStartContinueLocation");
                }
                break;
            }
            case 9:
                // The message's data bundle is passed to the manager as is.
                manager.doRemoveFence(msg.getData());
                break;
            case 10:
                manager.doRemoveAll();
                break;
            case 11:
                manager.doUpdateFence(msg.getData());
                break;
            case 12:
                manager.doEnableFence(msg.getData());
                break;
            case 13:
                manager.doRelease();
                break;
            default:
                break;
            }
        } catch (Throwable e) {
        }
    }
}
