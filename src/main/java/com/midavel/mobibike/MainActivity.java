/*
 * Runs the main map screen. It hosts an AMap MapView, forwards each lifecycle call to it, and
 * hands location, nearby bikes and ride tracking to MobikeController, which calls back through
 * OnUIUpdateListener to fill the ride bar and animate the refresh button. At start it checks GPS,
 * fetches the user from the server and launches the splash screen. The lock session arrives two
 * ways, in the user fetch result and as JSON broadcasts, and both paths go through handleSession.
 * That method switches between the scan button and the riding bar and starts or stops MqttService.
 * The scan button checks registration, bond and balance before it opens the QR scanner.
 */
package com.midavel.mobibike;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.Gson;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.LockOpSession;
import com.midavel.mobibike.core.db.Setting;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.BitHelper;
import com.midavel.mobibike.utils.MobibikeBaseActivity;
import com.midavel.mobibike.utils.MobikeController;

import java.util.Date;

public class MainActivity extends MobibikeBaseActivity implements View.OnClickListener, AMap.InfoWindowAdapter, MobikeController.OnUIUpdateListener {
    /**
     * Request codes for startActivityForResult. onActivityResult acts only on
     * POI_SEARCH_RESULTCODE; the splash and QR results are received but ignored, and the GPS
     * settings result has no case.
     */
    private final static int SPLASH_RESULTCODE = 0;
    private final static int GPS_SETTING_RESULTCODE = 1;
    private final static int QRSCAN_RESULTCODE = 2;
    private final static int POI_SEARCH_RESULTCODE = 3;

    PopupWindowsMapMenu mMenu;


    LinearLayout ride_info_bar;
    TextView riding_bikeid_text;
    private FrameLayout fake_fab;
    TextView ride_duration_hour_text;
    TextView ride_duration_minutes_text;
    TextView ride_distance_text;
    TextView ride_consumption_text;
    TextView ride_cost_text;

    FrameLayout refresh_nearby_bike_button;
    ImageView refresh_nearby_bike_button_arrow;
    Animation refreshNearbyBikeAnimation;

    TextView tvTitleText;
    LinearLayout llTitleBack, llTitleMore;
    ImageView imgTitleBack, imgTitleMore;


    private MapView mapView;
    private AMap aMap;


    MobikeController mMobikeController = null;
    Gson mGson = new Gson();

    /**
     * Each broadcast carries the session as a JSON string under "data", which is parsed into a
     * LockOpSession and handled on the same path as the session in the user fetch result.
     */
    BroadcastReceiver mBRTopic = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String s = intent.getExtras().getString("data");
            LockOpSession session = mGson.fromJson(s, LockOpSession.class);
            handleSession(session);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobike_main);
        configToolBar(getString(R.string.app_name), R.drawable.actionbar_home, R.drawable.actionbar_search);
        mMenu = new PopupWindowsMapMenu(this, this);

        mapView = (MapView) findViewById(R.id.map);
        // The MapView receives the saved state here, before init calls getMap on it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        ride_info_bar = (LinearLayout) findViewById(R.id.ride_info_bar);
        riding_bikeid_text = (TextView) findViewById(R.id.riding_bikeid_text);
        ride_duration_hour_text = (TextView) findViewById(R.id.ride_duration_hour_text);
        ride_duration_minutes_text = (TextView) findViewById(R.id.ride_duration_minutes_text);
        ride_distance_text = (TextView) findViewById(R.id.ride_distance_text);
        ride_consumption_text = (TextView) findViewById(R.id.ride_consumption_text);
        ride_cost_text = (TextView) findViewById(R.id.ride_cost_text);

        refresh_nearby_bike_button = (FrameLayout) findViewById(R.id.refresh_nearby_bike_button);
        refresh_nearby_bike_button_arrow = (ImageView) findViewById(R.id.refresh_nearby_bike_button_arrow);
        refreshNearbyBikeAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
        refreshNearbyBikeAnimation.setInterpolator(new LinearInterpolator());


        findViewById(R.id.tiny_fableft).setOnClickListener(this);
        findViewById(R.id.tiny_fabright).setOnClickListener(this);

        fake_fab = (FrameLayout)findViewById(R.id.fake_fab);
        fake_fab.setOnClickListener(this);

        // aMap must be taken from the MapView before MobikeController is built, because the
        // controller receives it and is also the map-loaded listener.
        aMap = mapView.getMap();
        // 禁用系统定位按钮，走自定义逻辑
        mMobikeController = new MobikeController(this, aMap, this);

        // The built-in location, scale and zoom controls are turned off; locating is done through
        // tiny_fableft and startManualLocate instead.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapLoadedListener(mMobikeController);// 添加地图加载成功回调函数

        // gpsCheck may show a dialog and userUpdate returns asynchronously, so the splash screen
        // opened next is stacked on top of both.
        gpsCheck();
        userUpdate();
        startActivityForResult(new Intent(this, ActivitySplash.class), SPLASH_RESULTCODE);//show splash screen

        IntentFilter topicFilter = new IntentFilter("mqttService.action.topic");
        // From API 33 the receiver is registered as not exported; older versions lack this
        // overload and take a permission that only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBRTopic, topicFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBRTopic, topicFilter, MqttService.PERMISSION_TOPIC, null);
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the MQTT service and removes the receiver that init registered, then destroys the
        // controller before the MapView it was built on.
        MqttService.actionStop(this);

        unregisterReceiver(mBRTopic);

        mMobikeController.onDestroy();

        mapView.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case SPLASH_RESULTCODE:
                break;
            case QRSCAN_RESULTCODE:
                break;
            case POI_SEARCH_RESULTCODE:
                if (resultCode == RESULT_OK) {
                    // lat and lng come back as doubles in the result extras; Bundle.getDouble
                    // returns 0.0 for a missing key.
                    Bundle bundle = data.getExtras();
                    double lat = bundle.getDouble("lat");
                    double lng = bundle.getDouble("lng");
                    mMobikeController.navigateTo(lat, lng);
                }
                break;
        }
    }

    @Override
    public void onClickTitleBarRightImage(View v) {

        startActivityForResult(new Intent(this, ActivitySearch.class), POI_SEARCH_RESULTCODE);

    }

    @Override
    public void onClickTitleBarLeftImage(View v) {
        startActivity(new Intent(this, ActivityUserInfo.class));
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fake_fab://扫码用车
                // gotoRegistration has already opened the first missing registration step when it
                // returns false, so nothing more is done here.
                boolean registed = gotoRegistration(this);
                if (registed) {
                    //check bond&balance
                    User user = ClientApi.getInstance(this).getLocalUser();

                    // Checks in this order: a missing bond or a pending refund goes to the wallet,
                    // then a balance of zero or less goes to ActivityPay, and otherwise the
                    // scanner opens. For example, a bond of 99 with a balance of 0 opens
                    // ActivityPay.
                    if (user.getBond() <= 0 || BitHelper.isSet(user.getRegistration_state(), User.REGISTRATION_STATE_REFUNDING_BOND)) {
                        Intent intent = new Intent(this, ActivityWallet.class);
                        startActivity(intent);

                    } else if (user.getBalance() <= 0) {
                        Intent intent = new Intent(this, ActivityPay.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, ActivityQRCodeScanner.class);
                        intent.putExtra("only_scan", false);
                        startActivityForResult(intent, QRSCAN_RESULTCODE);
                    }
                }
                break;
            case R.id.tiny_fableft:
                mMobikeController.startManualLocate();
                break;
            case R.id.tiny_fabright:

                mMenu.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            // below is map menu item click event
            case R.id.unlock_failed:
                startActivity(new Intent(this, ActivityReportUnlockFail.class));
                break;
            case R.id.find_bike_broken:
                startActivity(new Intent(this, ActivityReportBikeDamage.class));
                break;
            case R.id.report_issue_item:
                startActivity(new Intent(this, ActivityReportViolation.class));
                break;
            case R.id.customer_service:
                startActivity(new Intent(this, ActivityNormalLastRideDesc.class));
                break;

            default:
                break;
        }

    }

    @Override
    public void updateRidingDistanceAndCalorie(double distance, double calorie) {
        // The casts drop the fraction, so a distance of 1234.9 is shown as "1234".
        ride_distance_text.setText(String.format("%s", (int) distance));
        ride_consumption_text.setText(String.format("%s", (int) calorie));
    }

    @Override
    public void updateRidingTime(int miniutes, double cost) {
        // Splits total minutes into hours and minutes, for example 135 gives "2" and "15"; a cost
        // of 3.456 is shown as "3.46".
        ride_duration_hour_text.setText(String.format("%s", miniutes / 60));
        ride_duration_minutes_text.setText(String.format("%s", miniutes % 60));
        ride_cost_text.setText(String.format("%.2f", cost));
    }

    /**
     * STATUS_UNLOCKED enters riding mode and STATUS_LOCKED leaves it. Any other status, or null,
     * leaves the screen unchanged.
     */
    private void handleSession(LockOpSession session) {
        if (session != null) {
            if (LockOpSession.STATUS_UNLOCKED == session.getStatus()) {
                riding_bikeid_text.setText(session.getDeviceid());


                long now = new Date().getTime();
                long time_unlocked = session.getTime_unlocked();

                // Whole minutes since unlock, with both times in milliseconds; for example, 150000
                // ms elapsed gives 2.
                int deltMinute = (int) ((now - time_unlocked) / 60000);

                fake_fab.setVisibility(View.GONE);
                ride_info_bar.setVisibility(View.VISIBLE);
                // The MQTT service is started with the session's phone number while riding and
                // stopped again when the lock closes.
                MqttService.actionStart(this, session.getPhone_number());
                mMobikeController.enterRidingMode(deltMinute, session);
            } else if (LockOpSession.STATUS_LOCKED == session.getStatus()) {
                fake_fab.setVisibility(View.VISIBLE);
                ride_info_bar.setVisibility(View.GONE);
                MqttService.actionStop(this);
                mMobikeController.exitRidingMode();
            }
        }

    }

    @Override
    public View getInfoContents(Marker marker) {
        // Both adapter methods inflate a new copy of the same layout and fill it with the marker's
        // snippet.
        View view = getLayoutInflater().inflate(R.layout.mobike_map_info_window, null);
        render(marker, view);
        return view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.mobike_map_info_window, null);
        render(marker, view);
        return view;
    }

    /**
     * A null snippet leaves the TextView with whatever text the layout gives it.
     */
    public void render(Marker marker, View view) {
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.info_window));
        if (snippet != null) {

            snippetUi.setText(snippet);
        }
    }

    @Override
    public void refreshLocationUIStart() {
        refresh_nearby_bike_button.setVisibility(View.VISIBLE);
        refresh_nearby_bike_button_arrow.startAnimation(refreshNearbyBikeAnimation);
    }

    @Override
    public void refreshLocationUIEnd() {
        refresh_nearby_bike_button.setVisibility(View.INVISIBLE);
        refresh_nearby_bike_button_arrow.clearAnimation();
    }

    private void userUpdate() {
        ClientApi.getInstance(this).getUserAsync(new ClientApi.ListenerOnUserUpdate() {
            @Override
            public void onSuccess(ClientApi.UserUpdateResult.Extras extras) {
                // On success, saves the user, saves the settings only when present, and then
                // applies the session; a null session leaves the screen unchanged.
                ClientApi.getInstance(MainActivity.this).saveLocalUser(extras.user);
                if (extras.setting != null) {
                    Setting.save(_this, extras.setting);
                }
                handleSession(extras.session);
            }

            @Override
            public void onFail(String msg) {
                // A failure reported by the server removes the cached user, while a network
                // failure below keeps it and only shows a message.
                ClientApi.getInstance(MainActivity.this).deleteLocalUser();

            }

            @Override
            public void onNetworkFail() {
                Toast.makeText(MainActivity.this, getString(R.string.network_unavailable),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void gpsCheck() {
        // The dialog appears only when the GPS provider is off. Confirm opens the system location
        // settings and cancel does nothing.
        if (!isGpsOpened(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.gps_dialog_message));
            builder.setTitle(getString(R.string.gps_dialog_title));
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, GPS_SETTING_RESULTCODE);

                }
            });
            builder.setNegativeButton(R.string.umeng_socialize_cancel_btn_str, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {

                }
            });
            builder.create().show();
        }
    }

    public static final boolean isGpsOpened(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static final boolean isNetworkOpened(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        return locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }


    /**
     * Checks the registration bits in a fixed order (logged in, bond paid, certificated, referee
     * filled), opens the screen for the first one not set and returns false. Only when all four
     * are set does it return true. For example, a logged-in user with the bond paid but no ID
     * check is sent to ActivityIdcardVerify.
     */
    public static boolean gotoRegistration(Context context) {
        boolean registed = false;
        int registerState = ClientApi.getInstance(context).getRegisterState();
        if (!BitHelper.isSet(registerState, User.REGISTRATION_STATE_LOGINED)) {
            context.startActivity(new Intent(context, ActivityLoginByPhone.class));
        } else if (!BitHelper.isSet(registerState, User.REGISTRATION_STATE_BOND_PAID)) {
            context.startActivity(new Intent(context, ActivityRegisterRechargeDeposit.class));
        } else if (!BitHelper.isSet(registerState, User.REGISTRATION_STATE_CERTIFICATED)) {
            context.startActivity(new Intent(context, ActivityIdcardVerify.class));
        } else if (!BitHelper.isSet(registerState, User.REGISTRATION_STATE_REFEREE_FILLED)) {
            context.startActivity(new Intent(context, ActivityRegisterComplete.class));
        } else {
            registed = true;
        }

        return registed;
    }

}
