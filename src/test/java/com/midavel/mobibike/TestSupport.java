package com.midavel.mobibike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.Order;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.imagepicker.ActImagePicker;
import com.midavel.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared test plumbing: the stub server, the app's statics, the main looper, the MQTT service
 * (Robolectric only records started services) and a user registered through ClientApi.
 */
final class TestSupport {
    static final List<ServiceController<MqttService>> services = new ArrayList<>();

    /** A clean server and a ClientApi that takes the next Context it is given. */
    static StubServer server() {
        StubServer server = StubServer.startShared();
        server.reset();
        resetClientApi();
        PayTask.setPaidForTest(false);
        for (ServiceController<MqttService> s : services) {
            s.destroy();
        }
        services.clear();
        return server;
    }

    static void resetClientApi() {
        ReflectionHelpers.setStaticField(ClientApi.class, "mInstance", null);
    }

    /** Idles the main looper until the condition holds, 30 s at most. */
    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the MqttService starts the app asked for, as Android would: the first creates the
     * service, later ones reach the running one. Fails when the app asked for none.
     */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        int started = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (MqttService.class.getName().equals(intent.getComponent().getClassName())) {
                started++;
                if (services.isEmpty()) {
                    services.add(Robolectric.buildService(MqttService.class, intent).create().startCommand(0, started));
                } else {
                    services.get(0).withIntent(intent).startCommand(0, started);
                }
            }
        }
        assertTrue("the app started no MqttService", started > 0);
    }

    /**
     * Has the MqttService subscribe to the phone's pushes before the app asks the server for one, as
     * a lock can open before a service started with the unlock has connected. Returns the service's
     * executor.
     */
    static ExecutorService subscribe(String phone) throws Exception {
        MqttService.actionStart(RuntimeEnvironment.getApplication(), phone);
        runStartedServices();
        ExecutorService ex = ReflectionHelpers.getField(services.get(0).get(), "mExecutor");
        ex.submit(() -> { }).get(30, TimeUnit.SECONDS); // the service subscribes on this thread
        return ex;
    }

    /** Holds one ClientApi user answer. */
    static class Answer implements ClientApi.ListenerOnUserUpdate {
        ClientApi.UserUpdateResult.Extras extras;
        String fail;
        boolean done;

        public void onSuccess(ClientApi.UserUpdateResult.Extras e) { extras = e; done = true; }
        public void onFail(String d) { fail = d; done = true; }
        public void onNetworkFail() { fail = "network"; done = true; }

        Answer await() {
            TestSupport.await("server answer", () -> done);
            return this;
        }
    }

    /** Pays an order of that type through the payment stand-in, switched to pay by this test. */
    static void payOrder(ClientApi api, int type, double amount) {
        String[] prepare = new String[1];
        api.createPayOrderAsync(Order.PAYWAY_ALIPAY, type, amount, new ClientApi.ListenerOnOrderCreate() {
            public void onSuccess(ClientApi.OrderCreateResult.Extras e) { prepare[0] = e.preparePay; }
            public void onFail(int code, String d) { prepare[0] = "fail"; }
            public void onNetworkFail() { prepare[0] = "fail"; }
        });
        await("order", () -> prepare[0] != null);
        PayTask.setPaidForTest(true);
        assertTrue(new PayTask(null).pay(prepare[0], false).contains("9000"));
        PayTask.setPaidForTest(false);
    }

    /** Logs the phone in through the SMS code and saves the user, as the login screen does. */
    static User login(String phone) {
        ClientApi api = ClientApi.getInstance(RuntimeEnvironment.getApplication());
        boolean[] sent = new boolean[1];
        api.smsValidateAsync(phone, "4321", new ClientApi.ListenerOnSmsValidate() {
            public void onSuccess() { sent[0] = true; }
            public void onFail(String d) { }
            public void onNetworkFail() { }
        });
        await("sms", () -> sent[0]);
        Answer login = new Answer();
        api.loginAsync(phone, "4321", login);
        assertNotNull(login.fail, login.await().extras);
        api.saveLocalUser(login.extras.user);
        return login.extras.user;
    }

    /** A user through every registration step, deposit paid and the balance topped up. */
    static User registeredUser(String phone, double balance) {
        login(phone);
        ClientApi api = ClientApi.getInstance(RuntimeEnvironment.getApplication());
        payOrder(api, Order.TYPE_CHARGE_BOND, 0);
        Answer step = new Answer();
        api.certificateAsync("Li Lei", "110101199001011234", step);
        step.await();
        step = new Answer();
        api.fillRefereeAsync("", step);
        step.await();
        if (balance > 0) {
            payOrder(api, Order.TYPE_CHARGE_BALANCE, balance);
        }
        Answer user = new Answer();
        api.getUserAsync(user);
        api.saveLocalUser(user.await().extras.user);
        resetClientApi();
        return user.extras.user;
    }

    /**
     * Plays the system's part for ActImagePicker, which the caller has just started: its
     * ACTION_GET_CONTENT is answered with a small PNG (or cancelled), and its result goes back to
     * the caller. Returns the picker.
     */
    static ActImagePicker pickImage(Activity caller, boolean picked) {
        IntentForResult toPicker = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ActImagePicker.class.getName(), toPicker.intent.getComponent().getClassName());
        ActImagePicker picker = Robolectric.buildActivity(ActImagePicker.class, toPicker.intent).setup().get();
        Intent get = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        Intent data = null;
        if (picked) {
            Uri uri = Uri.parse("content://photos/1");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            data = new Intent().setData(uri);
        }
        shadowOf(picker).receiveResult(get, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }
}
