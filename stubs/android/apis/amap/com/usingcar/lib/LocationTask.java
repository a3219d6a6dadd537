// Stand-in for the location helper library's LocationTask (apis.amap.com.usingcar.lib, not served):
// asks Android's LocationManager for one GPS fix at a time and hands it to the listener on the main thread.
package apis.amap.com.usingcar.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationTask {

    private static LocationTask sInstance = null;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private OnLocationGetListener mListener;

    // Delivered on the main looper (see startSingleLocate), so the listener runs on the main thread.
    private final LocationListener mFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocationManager.removeUpdates(this);
            if (mListener != null) {
                PositionEntity entity = new PositionEntity();
                entity.latitue = location.getLatitude();
                entity.longitude = location.getLongitude();
                mListener.onLocationGet(entity);
            }
        }
    };

    private LocationTask(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The shared instance, bound to the given context; a different context gets a new one.
     */
    public static synchronized LocationTask getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new LocationTask(context);
        }
        return sInstance;
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
        mListener = listener;
    }

    /**
     * Asks for one fix of the GPS provider. A request still pending is replaced.
     */
    public void startSingleLocate() {
        mLocationManager.removeUpdates(mFixListener);
        mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mFixListener, Looper.getMainLooper());
    }

    /**
     * Drops a pending request and the shared instance.
     */
    public void onDestroy() {
        mLocationManager.removeUpdates(mFixListener);
        synchronized (LocationTask.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
