/*
 * Checks three things against the running stub server: MQTT push reaching the app as broadcasts,
 * ClientApi calls made with no activity, and the stub's lock endpoint that ends a ride. Answers
 * come through listener callbacks, so LockOp and TestSupport.Answer record them and the tests poll
 * with TestSupport.await.
 */
package com.midavel.mobibike;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.LockOpSession;
import com.midavel.mobibike.core.db.User;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** MQTT push, ClientApi with no screen, and the stub server program. */
@RunWith(RobolectricTestRunner.class)
public class PushAndApiTest {
    static final String PHONE = "13800000027";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Connects a new client, with a generated id and in-memory persistence, to the broker on the
     * stub server's host.
     */
    static MqttClient mqtt() throws Exception {
        MqttClient c = new MqttClient("tcp://" + ClientApi.REAL_IP + ":1883", MqttClient.generateClientId(), new MemoryPersistence());
        c.connect();
        return c;
    }

    /**
     * Searches every broadcast sent so far for the push action carrying exactly this data string.
     */
    private boolean got(String data) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "mqttService.action.topic".equals(i.getAction()) && data.equals(i.getStringExtra("data")));
    }

    /** Holds one lock operation answer. */
    static class LockOp implements ClientApi.ListenerOnLockOp {
        ClientApi.LockOpResult.Extras extras;
        /**
         * code stays at -1 until an answer comes. It becomes 0 on success, the server's code on
         * failure and 99 on network failure, so await ends on any answer.
         */
        int code = -1;

        public void onSuccess(ClientApi.LockOpResult.Extras e) { extras = e; code = 0; }
        public void onFail(int c, String d) { code = c; }
        public void onNetworkFail() { code = 99; }

        LockOp await() {
            TestSupport.await("lock answer", () -> code >= 0);
            return this;
        }
    }

    @Test
    public void pushReachesTheAppUntilStopped() throws Exception {
        ExecutorService ex = TestSupport.subscribe(PHONE);
        MqttClient c = mqtt();
        // The first message goes to another topic; only the message on this phone's topic may
        // reach the app.
        c.publish("13900000000", "{\"id\":1}".getBytes(), 1, false);
        c.publish(PHONE, "{\"id\":2}".getBytes(), 1, false);
        TestSupport.await("push", () -> got("{\"id\":2}"));
        assertFalse(got("{\"id\":1}"));

        // Stopping is checked in two parts: actionStop must request a stop of MqttService, and
        // then the service TestSupport holds is destroyed and its subscriber executor must end.
        MqttService.actionStop(app);
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(MqttService.class.getName(), stop.getComponent().getClassName());
        TestSupport.services.remove(0).destroy();
        assertTrue(ex.awaitTermination(15, TimeUnit.SECONDS));
        c.publish(PHONE, "{\"id\":3}".getBytes(), 1, false);
        // Waits one full second, then checks that the message sent after the stop never arrived.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.await("quiet", () -> System.currentTimeMillis() > end);
        assertFalse(got("{\"id\":3}"));
        c.disconnect();
    }

    @Test
    public void clientApiCreditsNothingWithoutAPaidOrder() {
        ClientApi api = ClientApi.getInstance(app);
        LockOp lock = new LockOp();
        // A known QR string resolves to its lock's device id, while an unknown one fails with
        // ERROR_CODE_LOCK_NOT_EXIST.
        api.queryLockInfoAsync("QR100000003", lock);
        assertEquals("100000003", lock.await().extras.lock.getDeviceid());
        lock = new LockOp();
        api.queryLockInfoAsync("QR999", lock);
        assertEquals(ClientApi.ERROR_CODE_LOCK_NOT_EXIST, lock.await().code);

        TestSupport.login(PHONE);
        TestSupport.Answer bond = new TestSupport.Answer();
        // Paying the bond or recharging with no paid order must leave bond and balance at 0 and
        // the state at logged in.
        api.payBondAsync(bond);
        assertEquals(0, bond.await().extras.user.getBond(), 0);
        TestSupport.Answer charge = new TestSupport.Answer();
        api.rechargeAsync(50, charge);
        assertEquals(0, charge.await().extras.user.getBalance(), 0);
        assertEquals(User.REGISTRATION_STATE_LOGINED, charge.extras.user.getRegistration_state());
    }

    @Test
    public void stubServerServesBrokersAndClosesLocks() throws Exception {
        ClientApi api = ClientApi.getInstance(app);
        LockOp near = new LockOp();
        api.getNearbyBikesAsync(39.904, 116.407, near);
        assertEquals(5, near.await().extras.nearbyLocks.size());

        TestSupport.registeredUser(PHONE, 10);
        List<LockOpSession> pushed = new CopyOnWriteArrayList<>();
        MqttClient c = mqtt();
        // Every push on the phone's topic is parsed as a LockOpSession. Unlocking yields two of
        // them, the second with STATUS_UNLOCKED.
        c.subscribe(PHONE, 1, (t, m) -> pushed.add(new Gson().fromJson(new String(m.getPayload()), LockOpSession.class)));
        api.unlockWithDeviceidAsync("100000001", new LockOp());
        TestSupport.await("unlocked", () -> pushed.size() == 2);
        assertEquals(LockOpSession.STATUS_UNLOCKED, pushed.get(1).getStatus());

        // The lock endpoint returns 200 while the session is open and 404 once it is closed.
        // Closing pushes a third, locked session with a positive fee.
        assertEquals(200, lock("100000001"));
        TestSupport.await("locked", () -> pushed.size() == 3);
        c.disconnect();
        double fee = pushed.get(2).getFee();
        assertEquals(LockOpSession.STATUS_LOCKED, pushed.get(2).getStatus());
        assertTrue(fee > 0);
        assertEquals(404, lock("100000001"));
        TestSupport.Answer user = new TestSupport.Answer();
        api.getUserAsync(user);
        // The balance started at 10, so after the ride it must equal 10 minus the pushed fee,
        // within 0.001.
        assertEquals(10 - fee, user.await().extras.user.getBalance(), 0.001);
    }

    private static int lock(String deviceid) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL("http://" + ClientApi.REAL_IP + ":8080/stub/lock?deviceid=" + deviceid).openConnection();
        int code = h.getResponseCode();
        h.disconnect();
        return code;
    }
}
