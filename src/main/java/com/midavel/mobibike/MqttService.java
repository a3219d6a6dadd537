package com.midavel.mobibike;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.midavel.mobibike.core.ClientApi;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps an MQTT subscription on the topic named by the rider's phone number and hands each
 * message on as the in-app broadcast "mqttService.action.topic" with the payload in extra "data".
 */
public class MqttService extends Service {

    private static final String TAG = "MqttService";
    private static final String BROKER = "tcp://" + ClientApi.REAL_IP + ":1883";
    private static final String ACTION_TOPIC = "mqttService.action.topic";
    /** Signature permission that guards the topic receivers below API 33 (see the manifest). */
    public static final String PERMISSION_TOPIC = "com.midavel.mobibike.permission.TOPIC";
    private static final String EXTRA_PHONE = "phone";

    /**
     * Both fields are touched only on mExecutor, so connect, subscribe and disconnect run one
     * after another off the main thread.
     */
    private MqttClient mClient = null;
    private String mPhone = null;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static void actionStart(Context context, String phone) {
        Intent intent = new Intent(context, MqttService.class);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startService(intent);
    }

    public static void actionStop(Context context) {
        context.stopService(new Intent(context, MqttService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String phone = intent.getStringExtra(EXTRA_PHONE);
        if (phone != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    subscribe(phone);
                }
            });
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
        mExecutor.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A start for the phone already served keeps the live connection.
     */
    private void subscribe(String phone) {
        if (mClient != null && mClient.isConnected() && phone.equals(mPhone)) {
            return;
        }
        disconnect();
        try {
            mClient = new MqttClient(BROKER, MqttClient.generateClientId(), new MemoryPersistence());
            mPhone = phone;
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            mClient.connect(options);
            mClient.subscribe(phone, 1, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    publish(new String(message.getPayload()));
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "connect to " + BROKER + " failed", e);
        }
    }

    private void disconnect() {
        if (mClient != null) {
            try {
                if (mClient.isConnected()) {
                    mClient.disconnect();
                }
                mClient.close();
            } catch (MqttException e) {
                Log.e(TAG, "disconnect failed", e);
            }
            mClient = null;
            mPhone = null;
        }
    }

    /**
     * Paho calls back on its own thread; the broadcast goes out from the main thread.
     */
    private void publish(final String data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION_TOPIC);
                intent.putExtra("data", data);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
    }
}
