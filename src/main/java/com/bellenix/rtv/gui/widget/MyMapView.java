/*
 * Wraps an AMap 2D map view that shows group members as clustered markers and keeps the camera on
 * the device's own position. Location updates come in through addOrUpdateLocation, which keeps the
 * markers array keyed by member id (id -1 is the device itself) and hands drawing to a
 * MarkerClusterOverlay, whose clusters and membersById arrays the methods here read and change
 * directly. setUidAsCaller restyles the cluster marker of the member who is talking. release tears
 * down the handler, map, overlay bitmaps and arrays, and most methods must not be called after it.
 */
package com.bellenix.rtv.gui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.bellenix.rtv.MyApplication;
import com.bellenix.rtv.R;
import com.bellenix.rtv.gui.activity.itrunkPttActivity;
import com.bellenix.rtv.utils.DeviceUtils;
import com.bellenix.rtv.utils.Logger;
import com.bellenix.rtv.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * onMarkerClick expects each marker's attached object to be the Integer id of a member.
 */
public class MyMapView extends MapView implements AMap.OnMarkerClickListener {
    // 地图对象
    private AMap map;

    /**
     * Created in init on the thread that builds the view; used to post delayedInitTask and set to
     * null by release.
     */
    Handler handler;
    private Context context;
    private Activity activity;

    Runnable startTask = new MapRefreshTask(this);

    /**
     * Posted 300 ms after init and removed again in release so that it cannot run against a
     * released view.
     */
    final Runnable delayedInitTask = new OfflineCheckTask(this);

    /**
     * Member set keyed by member id, with -1 for the device's own member; an update replaces the
     * stored object rather than changing it.
     */
    SparseArray<MapMember> markers;
    SparseArray<MapMemberItem> markerInfos;
    SparseArray<Marker> pendingMarkers;

    // 集群管理器
    private MarkerClusterOverlay clusterManager;

    // 使用 Layout 填充 图标
    LayoutInflater inflater;

    /**
     * True until the first own-position fix has centred and zoomed the camera; only init sets it
     * back to true.
     */
    private boolean firstFix;

    /**
     * Last own position (member -1), kept for moveToMyLocation; null until the first own fix
     * arrives.
     */
    private LatLng latestLocation;

    // 生成成员标记的默认视图
    static View createMarkerView(MyMapView mapView) {
        // Static and package-visible, so it relies on the given view's inflater and only works
        // after that view's init has run; the name text is a fixed placeholder and the icon is the
        // offline one.
        View markerView = mapView.inflater.inflate(R.layout.layout_mapview_marker, null);
        TextView nameText = (TextView) markerView.findViewById(R.id.textViewName);
        ImageView iconImage = (ImageView) markerView.findViewById(R.id.imageViewIcon);
        nameText.setText("name");
        nameText.setBackgroundColor(Color.parseColor("#ecf0f1"));
        nameText.setTextColor(Color.parseColor("#99cc00"));
        iconImage.setBackgroundResource(R.drawable.icon_member_offline);
        return markerView;
    }

    public MyMapView(Context context) {
        super(context);
        this.context = context;
        // Each constructor stores the context and runs init, except in the layout editor preview,
        // where map setup is skipped.
        if (!isInEditMode()) {
            init();
        }
    }
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // On one specific device model, any touch on the map hides the hosting PTT activity's
        // navigation bar again in immersive mode; the event is then handled normally.
        if (activity != null && this.activity instanceof itrunkPttActivity) {
            itrunkPttActivity ittrunkActivity = (itrunkPttActivity) activity;
            String deviceModel = DeviceUtils.getModel();
            if (deviceModel.equals("hct6753_65u_b_l1")) {
                ittrunkActivity.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public MyMapView(Context context, AMapOptions aMapOptions) {
        super(context, aMapOptions);
        this.context = context;
        if (!isInEditMode()) {
            init();
        }
    }

    public MyMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (!isInEditMode()) {
            init();
        }
    }

    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            init();
        }
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Order matters: the handler and markers exist before the delayed task is posted, and the
        // map must be set up before the cluster overlay is built around it and before moveCameraTo
        // uses it.
        handler = new Handler();
        latestLocation = null;
        firstFix = true;

        markers = new SparseArray<>();
        handler.postDelayed(delayedInitTask, 300);

        inflater = LayoutInflater.from(context);

        if (map == null) {
            map = this.getMap();
            // 设置自己当前位置样式
            MyLocationStyle myLocationIcon = new MyLocationStyle();
            myLocationIcon.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));

            myLocationIcon.strokeColor(Color.parseColor("#81D4FA"));// 设置小蓝点精度圆形描边的颜色
            myLocationIcon.strokeWidth(1); // 设置圆形的边框粗细
            // Alpha 50 of 255 gives a faint fill in the stroke's blue, because 129, 212 and 250
            // are the bytes of #81D4FA.
            myLocationIcon.radiusFillColor(Color.argb(50, 129, 212, 250));
            map.setMyLocationStyle(myLocationIcon);

            // 设置地图控件
            map.getUiSettings().setMyLocationButtonEnabled(false); // 设置定位按钮是否显示
            map.getUiSettings().setZoomControlsEnabled(false); // 地图设置缩放控件是否显示
            map.getUiSettings().setScaleControlsEnabled(true); // 设置是否在地图上显示比例尺

            Locale locale;
            // getLocales exists from API 24 (N); older releases read the deprecated locale field,
            // which the SuppressWarnings annotation covers.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            // Every locale whose language is Chinese, Taiwan included, gets the zh_cn map
            // language, and any other locale gets English. The final language check alone already
            // matches the four constant comparisons.
            if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE) || locale.equals(Locale.PRC) || locale
                    .equals(Locale.TAIWAN) || locale.getLanguage().equals("zh")) {
                map.setMapLanguage("zh_cn");// 大陆
            } else {
                map.setMapLanguage("en");
            }
        }
        float mDensity = context.getResources().getDisplayMetrics().density;
        clusterManager = new MarkerClusterOverlay(map, (int) (0.0F * mDensity + 0.5F), context);

        // Restores the last saved own position so the camera starts there before a fresh fix. If
        // either value is absent or fails to parse, the camera stays where the SDK put it.
        String latString = PrefUtils.getString("prefix-my-latest-location-lat", "");
        String lngString = PrefUtils.getString("prefix-my-latest-location-lng", "");
        if (!latString.equals("") && !lngString.equals("")) {
            try {
                double lat = Double.parseDouble(latString);
                double lng = Double.parseDouble(lngString);
                moveCameraTo(new LatLng(lat, lng));
            } catch (NumberFormatException ignore) {
            }
        }
    }

    // 将自己当前位置居中
    public final void moveToMyLocation() {
        // Acts only after the device's own member (-1) has been added, which is also when
        // latestLocation gets its value; before that it does nothing.
        if (markers != null && markers.get(-1) != null) {
            CameraUpdate update = CameraUpdateFactory.changeLatLng(latestLocation);
            map.animateCamera(update);
        }
    }

    public final void moveCameraTo(LatLng latLng) {
        // changeLatLng pans to the point and keeps the current zoom; the move is animated rather
        // than instant.
        CameraUpdate update = CameraUpdateFactory.changeLatLng(latLng);
        map.animateCamera(update);
    }

    // 将 caller 集群 标识为正在讲话
    public void setUidAsCaller(int uid) {
        // A non-zero uid marks that member as talking and online, makes it the overlay's
        // currentMember and redraws its marker at z-index 555 so it sits above the others. A uid
        // of 0 clears the previous caller.
        if (MyApplication.debugMapView) {
            Logger.log("GPS_INFO", "set user id: " + uid + " as caller");
        }
        if (uid != 0) {
            MapMember mapMember = markers.get(uid);
            if (mapMember != null) {
                MarkerClusterOverlay overlay = clusterManager;
                int memberId = mapMember.getId();
                // Clusters are keyed by the id of the member that started them, so this lookup
                // only finds a cluster this member heads.
                MarkerCluster cluster = (MarkerCluster) overlay.clusters.get(memberId);
                if (cluster != null) {
                    mapMember.setTalking(true);
                    mapMember.setOnline(true);
                    overlay.currentMember = mapMember;
                    Marker marker = cluster.marker;
                    if (marker != null) {
                        marker.setZIndex(555.0F);
                        marker.setIcon(overlay.createClusterIcon(1, mapMember));
                    }
                } else {
                    // With no cluster under this id, the member's state is still set and
                    // refreshClusters redraws the overlay from it.
                    mapMember.setTalking(true);
                    mapMember.setOnline(true);
                    overlay.currentMember = mapMember;
                    overlay.refreshClusters();
                    if (cluster != null) {
                        Marker marker = cluster.marker;
                        if (marker != null) {
                            marker.setZIndex(555.0F);
                            marker.setIcon(overlay.createClusterIcon(1, mapMember));
                        }
                    }
                }
            }
        } else if (uid == 0) {
            // Clearing puts the marker back at its normal z-index: 500 for the device's own
            // marker, so it stays above other members, and BASE_ZINDEX for everyone else.
            MarkerClusterOverlay overlay = clusterManager;
            if (overlay.currentMember != null) {
                int callerId = overlay.currentMember.getId();
                MarkerCluster cluster = (MarkerCluster) overlay.clusters.get(callerId);
                if (cluster != null) {
                    overlay.currentMember.setTalking(false);
                    overlay.currentMember.setOnline(true);
                    Marker marker = cluster.marker;
                    if (marker != null) {
                        if (callerId == -1) {
                            marker.setZIndex(500.0F);
                        } else {
                            marker.setZIndex(MarkerClusterOverlay.BASE_ZINDEX);
                        }
                        marker.setIcon(overlay.createClusterIcon(1, overlay.currentMember));
                    }
                    overlay.currentMember = null;
                } else {
                    overlay.currentMember.setTalking(false);
                    overlay.currentMember.setOnline(true);
                    overlay.refreshClusters();
                    if (cluster != null) {
                        Marker marker = cluster.marker;
                        if (marker != null) {
                            if (callerId == -1) {
                                marker.setZIndex(500.0F);
                            } else {
                                marker.setZIndex(MarkerClusterOverlay.BASE_ZINDEX);
                            }
                            marker.setIcon(overlay.createClusterIcon(1, overlay.currentMember));
                        }
                        overlay.currentMember = null;
                    }
                }
            }
        }
    }

    /**
     * Each update replaces the member's old marker. The old cluster is destroyed, and the new
     * object is clustered again at its new position, so one id never has two markers. callerId
     * goes to setUidAsCaller on every call, so passing 0 clears any current caller.
     */
    public final void addOrUpdateLocation(MapMember mapMember, int callerId) {
        int uid = mapMember.getId();
        // markers is null only after release, so updates that arrive later are dropped.
        if (markers != null) {

            if (markers.get(mapMember.getId()) == null) {// 新加入车的情况
                markers.put(mapMember.getId(), mapMember);
                addMarker(mapMember);
            } else {// 已经在地图,先删除，然后再对原来的集群添加
                removeMarker(markers.get(uid));
                markers.delete(uid);
                markers.put(uid, mapMember);
                addMarker(mapMember);
            }

            // The own position is saved for the next start (see init). On the first fix the camera
            // is centred and then zoomed in by 7 levels with moveCamera.
            if (uid == -1) { // 自己车的坐标
                latestLocation = mapMember.getPosition();
                PrefUtils.putString("prefix-my-latest-location-lat", String.valueOf(latestLocation.latitude));
                PrefUtils.putString("prefix-my-latest-location-lng", String.valueOf(latestLocation.longitude));
                if (firstFix) {
                    moveToMyLocation();
                    CameraUpdate zoomUpdate = CameraUpdateFactory.zoomBy(7);
                    map.moveCamera(zoomUpdate);
                    firstFix = false;
                }
            }

            setUidAsCaller(callerId);

            if (MyApplication.debugMapView) {
                Logger.log("GPS_INFO", "addOrUpdateLocation\n receive GPS for uid: " + mapMember
                        .getId() + "; name: " + (mapMember.getUser() == null ? "" : mapMember.getUser().summary) + "; phone: "
                        + (mapMember.getUser() == null ? "" : mapMember.getUser().author) + "; lat: " + mapMember.getPosition().latitude + "; lng: " + mapMember
                        .getPosition()
                        .longitude);
            }

            // If the user has selected this member in the overlay, the camera follows it to its
            // new position.
            int selectedId = clusterManager.selectedId;
            if (mapMember.getId() == -1) {
                if (selectedId == mapMember.getId()) {
                    moveToMyLocation();
                }
            } else {
                if (selectedId == mapMember.getId()) {
                    moveCameraTo(mapMember.getPosition());
                }
            }
        }
    }

    /**
     * Ids not on the map are skipped; a null or empty array does nothing.
     */
    public final void removeMarkers(int[] uids) {
        if (uids != null && uids.length > 0) {
            for (int uid : uids) {
                MapMember mapMember = markers.get(uid);
                if (mapMember != null) {
                    removeMarker(mapMember);
                    markers.delete(uid);
                }
            }
        }
    }

    public final void showMemberList() {
        MarkerClusterOverlay overlay = clusterManager;
        ArrayList<MapMember> list = new ArrayList<>();
        // Reads the overlay's membersById rather than markers. Each other member is inserted at
        // index 0, which reverses their array order, and the own member is appended, so it ends up
        // last.
        for (int i = 0; i < overlay.membersById.size(); i++) {
            // 自己排在最后，其他成员插到前面
            if (((MapMember) overlay.membersById.valueAt(i)).getId() != -1) {
                list.add(0, (MapMember) overlay.membersById.valueAt(i));
            } else {
                list.add((MapMember) overlay.membersById.valueAt(i));
            }
        }
        // If the overlay holds no members at all, a toast is shown instead of the dialog.
        if (list.size() > 0) {
            View view = overlay.inflater.inflate(R.layout.layout_mapview_marker_list, null);
            ((ListView) view.findViewById(R.id.marker_list)).setAdapter(new MarkerListAdapter(overlay, list));
            AlertDialog.Builder builder = new AlertDialog.Builder(overlay.context);
            builder.setView(view);
            overlay.infoWindow = builder.create();
            overlay.infoWindow.show();
            // The window attributes are changed after show: no background dim, 90% opacity and a
            // width of 200 dp converted to pixels.
            WindowManager.LayoutParams attributes = overlay.infoWindow.getWindow().getAttributes();
            attributes.dimAmount = 0.0F;
            attributes.alpha = 0.9F;
            attributes.width = MarkerClusterOverlay.dipToPx(overlay.context, 200.0F);
            overlay.infoWindow.getWindow().setAttributes(attributes);
        } else {
            Toast.makeText(overlay.context, overlay.context.getString(R.string.map_no_other_member), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's object must be an Integer member id; the cast unboxes it and would throw on
        // null. Returning false lets the SDK also run its default click handling.
        int uid = (int) marker.getObject();
        MapMemberItem itemInfo = markerInfos.get(uid);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String detailInfo = context.getString(R.string.text_detail_info);
        builder.setTitle(detailInfo);
        builder.setMessage("msg:" + itemInfo.id);
        String confirm = context.getString(R.string.text_confirm);
        builder.setPositiveButton(confirm, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        return false;
    }

    private void addMarker(MapMember mapMember) {
        // Projects the position to screen pixels and joins any cluster found at that point,
        // updating its icon with the new member count. Otherwise it starts a new cluster keyed by
        // this member's id. Adding the own member (-1) also triggers a full refreshClusters.
        MarkerClusterOverlay overlay = clusterManager;
        overlay.membersById.put(mapMember.getId(), mapMember);
        LatLng position = mapMember.getPosition();
        Point point = overlay.projection.toScreenLocation(position);
        MarkerCluster cluster = overlay.findClusterAt(point);
        if (cluster != null) {
            cluster.addMember(mapMember);
            cluster.marker.setIcon(overlay.createClusterIcon(cluster.members.size(), mapMember));
        } else {
            MarkerCluster newCluster = new MarkerCluster(overlay, point, position, mapMember.getId());
            overlay.clusters.put(mapMember.getId(), newCluster);
            newCluster.addMember(mapMember);
            overlay.drawCluster(newCluster, mapMember);
        }
        if (mapMember.getId() == -1) {
            overlay.refreshClusters();
        }
    }

    private void removeMarker(MapMember mapMember) {
        // Looks up the cluster stored under this member's id. If there is none, or it has no
        // marker, the overlay is left unchanged.
        MarkerClusterOverlay overlay = clusterManager;
        int memberId = mapMember.getId();
        MarkerCluster cluster = (MarkerCluster) overlay.clusters.get(memberId);
        if (cluster != null) {
            Marker marker = cluster.marker;
            if (marker != null) {
                marker.destroy();
                overlay.clusters.delete(memberId);
                overlay.membersById.delete(memberId);
            }
        }
    }

    /**
     * Empties the overlay's clusters and membersById but leaves markers as it is, so a later
     * update for a known id goes through the replace path in addOrUpdateLocation.
     */
    public final void clearMarkers() {
        if (clusterManager != null) {
            MarkerClusterOverlay overlay = clusterManager;
            // 倒序遍历，删除时不影响尚未访问的下标
            for (int i = overlay.clusters.size() - 1; i >= 0; i--) {
                MarkerCluster cluster = (MarkerCluster) overlay.clusters.valueAt(i);
                if (cluster != null) {
                    Marker marker = cluster.marker;
                    if (marker != null) {
                        marker.destroy();
                        // The key is read before delete so that the same id is dropped from
                        // membersById.
                        int key = overlay.clusters.keyAt(i);
                        overlay.clusters.delete(key);
                        overlay.membersById.delete(key);
                    }
                }
            }
        }
    }

    /**
     * Marks the member offline and redraws its icon as a single-member cluster; nothing happens to
     * the marker when no cluster exists under the member's id.
     */
    final void setClusterAsOffline(MapMember mapMember) {
        MarkerClusterOverlay overlay = clusterManager;
        int memberId = mapMember.getId();
        MarkerCluster cluster = (MarkerCluster) overlay.clusters.get(memberId);
        if (cluster != null) {
            Marker marker = cluster.marker;
            mapMember.setOnline(false);
            if (marker != null) {
                marker.setIcon(overlay.createClusterIcon(1, mapMember));
            }
        }
    }

    /**
     * Call when the view is finished with: it cancels the pending task, clears the map, recycles
     * the overlay's bitmaps and empties and drops its arrays. After it, markers is null, so
     * addOrUpdateLocation does nothing.
     */
    public final void release() {
        if (handler != null) {
            handler.removeCallbacks(delayedInitTask);
            handler = null;
        }
        if (map != null) {
            map.clear();
            map = null;
        }
        if (clusterManager != null) {
            MarkerClusterOverlay overlay = clusterManager;
            // Each bitmap is recycled only when it is present and not yet recycled, and the field
            // is then cleared.
            if (overlay.onlineIcon != null && !overlay.onlineIcon.isRecycled()) {
                overlay.onlineIcon.recycle();
                overlay.onlineIcon = null;
            }
            if (overlay.onlineIcon != null && !overlay.onlineIcon.isRecycled()) {
                overlay.onlineIcon.recycle();
                overlay.onlineIcon = null;
            }
            if (overlay.offlineIcon != null && !overlay.offlineIcon.isRecycled()) {
                overlay.offlineIcon.recycle();
                overlay.offlineIcon = null;
            }
            if (overlay.callingIcon != null && !overlay.callingIcon.isRecycled()) {
                overlay.callingIcon.recycle();
                overlay.callingIcon = null;
            }
            if (overlay.myLocationIcon != null && !overlay.myLocationIcon.isRecycled()) {
                overlay.myLocationIcon.recycle();
                overlay.myLocationIcon = null;
            }
            if (overlay.userIcon != null && !overlay.userIcon.isRecycled()) {
                overlay.userIcon.recycle();
                overlay.userIcon = null;
            }
            if (overlay.droneMarkers != null) {
                overlay.droneMarkers.clear();
                overlay.droneMarkers = null;
            }
            overlay.context = null;
            if (overlay.clusters != null) {
                overlay.clusters.clear();
                overlay.clusters = null;
            }
            if (overlay.membersById != null) {
                overlay.membersById.clear();
                overlay.membersById = null;
            }
            clusterManager = null;
        }
        if (markers != null) {
            markers.clear();
            markers = null;
        }
        context = null;
    }
}
