/*
 * Drives the map screen: each location fix moves a centre marker, outside a ride it asks the
 * server for nearby bikes, and during a ride it records the track, uploads it and totals distance
 * and calories. Fixes come from LocationTask into onLocationGet, which calls navigateTo;
 * onMapLoaded and startManualLocate each request a single fix. enterRidingMode starts a one-second
 * tick in RidingRunable that requests a fix every 10 ticks and asks the server for time and fee
 * every 60 ticks; exitRidingMode stops it and opens the ride result screen. Results reach the
 * screen through OnUIUpdateListener.
 */
package com.midavel.mobibike.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import apis.amap.com.usingcar.lib.LocationTask;
import apis.amap.com.usingcar.lib.OnLocationGetListener;
import apis.amap.com.usingcar.lib.PositionEntity;
import apis.amap.com.usingcar.lib.Utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.midavel.mobibike.ActivityRideResult;
import com.midavel.mobibike.R;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.LockOpSession;
import com.midavel.mobibike.core.db.LockState;
import com.midavel.mobibike.core.db.RidingRecord;
import com.midavel.mobibike.core.db.RidingTrack;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MobikeController implements OnLocationGetListener, AMap.OnMapLoadedListener {

    /**
     * Callbacks to the screen for the start and end of a location refresh and for ride time, fee,
     * distance and calories.
     */
    public interface OnUIUpdateListener {
        void refreshLocationUIStart();

        void refreshLocationUIEnd();

        void updateRidingTime(int minutes, double fee);

        void updateRidingDistanceAndCalorie(double distance, double calorie);

    }

    Context mContext;
    AMap aMap = null;
    Marker centerMarker = null; // 中心marker
    /**
     * Holds the bike markers added by updateNearbyBikes so navigateTo can remove them on the next
     * fix.
     */
    List<Marker> nearbyMarker = null; // 周边marker

    /**
     * Shared by every nearby-bikes request; only a successful reply that carries nearbyLocks
     * changes the map, and failures are ignored.
     */
    ClientApi.ListenerOnLockOp mListenerOnLockOp = null;
    private OnUIUpdateListener mOnUIUpdateListener;

    private boolean mRidingMode = false; // 是否处于骑行模式
    private RidingRunable mRidingRunable; // 骑行模式进度线程
    /**
     * Set by enterRidingMode; exitRidingMode and the RidingRunable calls read it, so they need
     * enterRidingMode to have run first.
     */
    private LockOpSession mSession; // 当前会话

    private LocationTask mLocationTask;

    /**
     * preTrack and curTrack hold the last two fixes of the ride; both are null until the first fix
     * after enterRidingMode.
     */
    private RidingTrack preTrack = null; //前一个位置
    private RidingTrack curTrack = null; //当前位置
    /**
     * Running total of Utils.GetDistance between consecutive fixes, reset to 0 by enterRidingMode.
     */
    private double mDistance = 0.0;
    /**
     * Buffers track points until an upload reply echoes them back, at which point they are
     * removed.
     */
    private RidingRecord mRidingRecord; //当前轨迹记录

    public MobikeController(Context ctx, AMap aMap, OnUIUpdateListener listener) {
        this.mContext = ctx;
        this.aMap = aMap;
        this.mOnUIUpdateListener = listener;

        // 初始化用户位置
        MarkerOptions markerOption = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                .draggable(true);
        // Created hidden because no position is known yet; navigateTo shows it on the first fix.
        centerMarker = aMap.addMarker(markerOption);
        centerMarker.setVisible(false);
        nearbyMarker = new ArrayList<>();

        mRidingRunable = new RidingRunable();
        mLocationTask = LocationTask.getInstance(mContext.getApplicationContext());
        // Registers this controller as the location listener, so each fix arrives in
        // onLocationGet.
        mLocationTask.setOnLocationGetListener(this);

        mListenerOnLockOp = new ClientApi.ListenerOnLockOp() {

            @Override
            public void onSuccess(ClientApi.LockOpResult.Extras extras) {
                if (extras != null && extras.nearbyLocks != null) {
                    updateNearbyBikes(extras.nearbyLocks);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onNetworkFail() {

            }
        };

        mRidingRecord = new RidingRecord();
    }

    public void navigateTo(double lat, double lng) {
        LatLng ll = new LatLng(lat, lng); //目前座标

        // 清空周边marker
        for (Marker no : nearbyMarker) {
            // Old bike markers are removed and destroyed before the new search, so markers from an
            // earlier position do not pile up.
            no.remove();
            no.destroy();
        }
        nearbyMarker.clear();
        // 设置自己位置的marker
        centerMarker.hideInfoWindow();
        centerMarker.setPosition(ll);
        centerMarker.setVisible(true);
        //设置地图中心位置
        CameraPosition oldPosition = aMap.getCameraPosition();
        // Only the target moves; zoom, tilt and bearing are kept from the current camera.
        CameraPosition position = new CameraPosition(ll, oldPosition.zoom, oldPosition.tilt, oldPosition.bearing);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));

        //检测当前是否是骑行模式
        if (!mRidingMode) {
            // 获取周边的车辆
            ClientApi.getInstance(mContext).getNearbyBikesAsync(lat, lng, mListenerOnLockOp);
        } else {
            //1 将当前位置加入轨迹中
            RidingTrack nowTrack = new RidingTrack(new Date().getTime(), lat, lng);
            // The whole buffer is sent on each fix, so points from uploads that failed earlier are
            // sent again with the new one.
            mRidingRecord.getTracks().add(nowTrack);
            //2 上传新的轨迹记录
            ClientApi.getInstance(mContext).uploadRidingRecordAsync(mRidingRecord,
                    new ClientApi.ListenerOnRidingRecord() {
                        @Override
                        public void onSuccess(ClientApi.RidingRecordResult.Extras extras) {
                            //将已经上传过的轨迹从队列删除
                            if((extras != null) && (extras.record != null) && (extras.record.getTracks() != null))
                            {
                                //过滤出已经上传成功的轨迹点
                                List<RidingTrack> list = mRidingRecord.getTracks();
                                // Points are matched by their when timestamp, and each echoed
                                // point removes at most one buffered point. The break right after
                                // remove is needed, because continuing the for-each over the
                                // changed list would throw ConcurrentModificationException.
                                List<RidingTrack> toRmvList = extras.record.getTracks();
                                for(RidingTrack toRmvTrack : toRmvList)//删除
                                {
                                    for(RidingTrack track : list) {
                                        if(track.when == toRmvTrack.when)
                                        {
                                            list.remove(track);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }

                        @Override
                        public void onNetworkFail() {

                        }
                    });
            //3 计算骑行时的距离和卡路里
            if(preTrack == null)
            {
                // The first fix of a ride only seeds both points; distance starts adding up from
                // the second fix.
                preTrack = nowTrack;
                curTrack = nowTrack;
            }
            else {
                preTrack = curTrack;
                curTrack = nowTrack;
                double lon1 = preTrack.lng;
                double lat1 = preTrack.lat;
                double lon2 = curTrack.lng;
                double lat2 = curTrack.lat;

                // GetDistance takes longitude before latitude for each of the two points.
                mDistance += Utils.GetDistance(lon1, lat1, lon2, lat2);
                //根据骑行的距离计算出卡路里
                double calorie = 245 * (mDistance / 9000);
                mOnUIUpdateListener.updateRidingDistanceAndCalorie(mDistance, calorie);
            }
        }
    }

    //更新周围的单车信息
    public void updateNearbyBikes(List<LockState> bikeList) {
        if (bikeList != null) {
            // 当前位置提示信息
            centerMarker.setSnippet(getString(R.string.nearby_hint, bikeList.size()));
            centerMarker.showInfoWindow();

            // 标记周围车辆位置
            for (LockState bike : bikeList) {
                // Markers are added to the ones already on the map; clearing happens only in
                // navigateTo.
                MarkerOptions markerOption = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .position(new LatLng(bike.getLat(), bike.getLng()))
                        .draggable(true);
                Marker marker = aMap.addMarker(markerOption);
                marker.setVisible(true);
                nearbyMarker.add(marker);
            }
        }
    }

    public void enterRidingMode(int minutes, LockOpSession session) {
        // 设置车辆处于骑行模式
        mRidingMode = true;
        // The session must be stored before setInitMinutes, which reads its hourly cost.
        mSession = session;
        mOnUIUpdateListener.refreshLocationUIEnd();

        // 启动进度条
        mRidingRunable.setInitMinutes(minutes);
        // The first tick runs one second after start.
        mRidingRunable.start();

        //清空历史轨迹
        mDistance = 0;
        // Clearing the buffer and resetting both track points starts the ride fresh, and the
        // session id ties later uploads to this ride.
        mRidingRecord.getTracks().clear();
        mRidingRecord.setSession_id(session.getId());
        preTrack = null;
        curTrack = null;

        LatLng latlng = centerMarker.getPosition();
        // When the centre marker already has a position, it becomes the ride's first track point
        // right away instead of waiting for the next fix.
        if (latlng != null) {
            navigateTo(centerMarker.getPosition().latitude, centerMarker.getPosition().longitude);
        }
    }

    public void exitRidingMode() {
        mRidingMode = false;
        // Stopping the tick ends the periodic fixes and progress requests; the session's trade
        // number goes to the result screen as the extra "tradeno".
        mRidingRunable.stop();
        Intent intent = new Intent(mContext, ActivityRideResult.class);
        intent.putExtra("tradeno", mSession.getTradeno());
        startActivity(intent);
    }

    private String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    private void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    /**
     * Self-rescheduling tick: each run posts itself again after INTERVEL ms, so it keeps going
     * until stop removes it. Counting ticks, every 10th requests a location fix and every 60th
     * adds a minute and asks the server for progress.
     */
    class RidingRunable implements Runnable {
        private static final int INTERVEL = 1000; //间隔（毫秒）
        private static final int INTERVEL_TIME = 60 * 1000; //间隔（毫秒）
        private static final int INTERVEL_LOCATION = 10 * 1000; //间隔（毫秒）

        int tick = 0, minutes = 0, locationTime = 0;

        Handler handler;


        public RidingRunable() {
            locationTime = 0;
            // The Handler binds to the looper of the thread that builds the controller, and run
            // executes on that thread.
            handler = new Handler();
        }

        public void setInitMinutes(int min) {
            minutes = min;
            // Local fee estimate is cost per hour times minutes over 60, e.g. 2.0 per hour over 15
            // minutes gives 0.5.
            mOnUIUpdateListener.updateRidingTime(minutes, mSession.getCost_per_hour() * minutes / 60.0);
        }

        public int getMinitus() {
            return minutes;
        }

        public void start() {
            handler.postDelayed(this, INTERVEL);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            tick++;
            // With one-second ticks, ticks 60, 120 and so on mark whole minutes; the time shown on
            // screen comes from the server reply, not from this counter.
            if (tick % 60 == 0) {
                minutes++;
                ClientApi.getInstance(mContext).updateRidingProgressAsync(
                        mSession.getTradeno(), mListenerOnRidingProgress);
            }
            // Ticks 10, 20 and so on request a fix, so tick 60 runs both branches.
            if (tick % 10 == 0) {
                locationTime++;
                mLocationTask.startSingleLocate();
            }
            // Reposting at the end keeps the loop alive until stop removes the pending post.
            handler.postDelayed(this, INTERVEL);
        }

        ClientApi.ListenerOnRidingProgress mListenerOnRidingProgress = new ClientApi.ListenerOnRidingProgress() {
            @Override
            public void onSuccess(ClientApi.RidingProgressResult.Extras extras) {
                // The server's duration and fee replace the values shown by setInitMinutes.
                mOnUIUpdateListener.updateRidingTime(extras.during, extras.fee);
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onNetworkFail() {

            }
        };
    }

    public void onDestroy(){
        // Pending ticks are removed before the location task is torn down.
        mRidingRunable.stop();
        mLocationTask.onDestroy();
    }

    @Override
    public void onLocationGet(PositionEntity position) {
        // Outside a ride, each fix ends the refresh begun by onMapLoaded or startManualLocate;
        // during a ride the UI start and end calls are skipped.
        if (!mRidingMode) {
            mOnUIUpdateListener.refreshLocationUIEnd();
        }
        navigateTo(position.latitue, position.longitude);
    }

    @Override
    public void onRegecodeGet(PositionEntity position) {

    }

    @Override
    public void onMapLoaded() {
        if (!mRidingMode) {
            mOnUIUpdateListener.refreshLocationUIStart();
        }
        // The map being ready triggers the first single fix, just as startManualLocate does.
        mLocationTask.startSingleLocate();
    }

    public void startManualLocate() {
        if (!mRidingMode) {
            mOnUIUpdateListener.refreshLocationUIStart();
        }
        mLocationTask.startSingleLocate();
    }
}
