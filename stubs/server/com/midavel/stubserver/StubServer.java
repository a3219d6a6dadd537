// Stand-in for the app's server: the seven /mobibike/*.jsp paths of ClientApi on HTTP port 8080 and the
// MQTT broker on 1883 that pushes lock sessions to the rider's topic (the phone number), state in memory.
// It also stands in for the services behind that server: the SMS gateway (prints the code), the payment
// notify (GET /stub/notify?out_trade_no=), the lock devices (a lock opens about 2 s after the unlock
// request, as a real lock answers its command; GET /stub/lock?deviceid= closes it), the setting's pages
// (/stub/page/<name>) and avatar storage (/stub/avatar/<filename>). Bikes are seeded from stubs/bikes.csv
// (read from the working directory).
package com.midavel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.midavel.mobibike.core.ClientApi;
import com.midavel.mobibike.core.db.LockOpSession;
import com.midavel.mobibike.core.db.LockState;
import com.midavel.mobibike.core.db.Order;
import com.midavel.mobibike.core.db.RidingRecord;
import com.midavel.mobibike.core.db.RidingTrack;
import com.midavel.mobibike.core.db.Setting;
import com.midavel.mobibike.core.db.User;
import com.midavel.mobibike.utils.BitHelper;

import apis.amap.com.usingcar.lib.Utils;
import fi.iki.elonen.NanoHTTPD;
import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StubServer {

    static final String HOST = System.getProperty("mobibike.host", "127.0.0.1");
    static final int HTTP_PORT = 8080;
    static final int MQTT_PORT = 1883;
    static final String BASE_URL = "http://" + HOST + ":" + HTTP_PORT;
    static final File BIKES_CSV = new File("stubs/bikes.csv");

    /** The deposit the server asks for, whatever amount the client sends. */
    static final double BOND_AMOUNT = 299;
    /** Radius of the nearby-bikes answer. */
    static final double NEARBY_METRES = 2000;
    /** How long a lock device takes to open after the unlock request. */
    static final long LOCK_OPEN_MILLIS = 2000;

    private static final String JSON = "application/json; charset=UTF-8";

    private static StubServer sShared = null;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Http http = new Http();
    private final Server broker = new Server();

    private final Map<String, String> smsCodes = new HashMap<>();              // phone -> last code sent
    private final Map<String, User> users = new LinkedHashMap<>();             // phone -> user
    private final Map<String, Order> orders = new HashMap<>();                 // outtradeno -> order
    private final List<LockOpSession> sessions = new ArrayList<>();            // oldest first
    private final Map<Long, TreeMap<Long, RidingTrack>> tracks = new HashMap<>(); // session id -> tracks by time
    private final Map<String, byte[]> avatars = new HashMap<>();               // filename -> image
    private final Map<String, LockState> bikes = new LinkedHashMap<>();        // deviceid -> bike
    private final ScheduledExecutorService lockDevices = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub lock devices");
        t.setDaemon(true);
        return t;
    });
    private long nextId;
    private int nextSerial;

    public static void main(String[] args) throws InterruptedException {
        startShared();
        System.out.println("Stub server running: HTTP " + BASE_URL + ", MQTT tcp://" + HOST + ":" + MQTT_PORT
                + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM (per class loader) and returns the running one.
     */
    public static synchronized StubServer startShared() {
        if (sShared == null) {
            StubServer server = new StubServer();
            server.start();
            sShared = server;
        }
        return sShared;
    }

    private void start() {
        reset();
        try {
            http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new RuntimeException("HTTP port " + HTTP_PORT + ": " + e, e);
        }
        Properties props = new Properties();
        props.setProperty(IConfig.HOST_PROPERTY_NAME, HOST);
        props.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(MQTT_PORT));
        props.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        props.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        try {
            broker.startServer(new MemoryConfig(props));
        } catch (IOException | RuntimeException e) {
            http.stop();
            throw new RuntimeException("MQTT port " + MQTT_PORT + ": " + e, e);
        }
    }

    public void stop() {
        http.stop();
        broker.stopServer();
        synchronized (StubServer.class) {
            if (sShared == this) {
                sShared = null;
            }
        }
    }

    /**
     * Forgets users, codes, orders, sessions (so a lock still opening for one of them stays shut), tracks and
     * avatars, and reseeds the bikes from stubs/bikes.csv.
     */
    public synchronized void reset() {
        smsCodes.clear();
        users.clear();
        orders.clear();
        sessions.clear();
        tracks.clear();
        avatars.clear();
        bikes.clear();
        nextId = 1;
        nextSerial = 1;
        List<String> lines;
        try {
            lines = Files.readAllLines(BIKES_CSV.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + BIKES_CSV.getAbsolutePath(), e);
        }
        boolean header = true;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (header) { // qrcode,deviceid,lat,lng
                header = false;
                continue;
            }
            String[] f = line.split(",");
            LockState bike = new LockState(f[0].trim(), f[1].trim());
            bike.setLockstatus(LockState.LOCKSTATUS_LOCKED);
            bike.setLatLng(Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()));
            bikes.put(bike.getDeviceid(), bike);
        }
    }

    private class Http extends NanoHTTPD {
        Http() {
            super(HOST, HTTP_PORT);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return StubServer.this.serve(session);
        }
    }

    /** Request parameters: query, url-encoded or multipart fields, and the uploaded files. */
    private static class Params {
        final Map<String, List<String>> parms;
        final Map<String, String> files;

        Params(Map<String, List<String>> parms, Map<String, String> files) {
            this.parms = parms;
            this.files = files;
        }

        String str(String name) throws IOException {
            List<String> values = parms.get(name);
            String value = values == null || values.isEmpty() ? null : values.get(0);
            // NanoHTTPD 2.3.1 stores a multipart field that has its own Content-Type (as the app's
            // client sends every field) in a temp file and leaves its value null; an empty field gets
            // no file (path "").
            if (value == null && files.containsKey(name)) {
                String path = files.get(name);
                value = path.isEmpty() ? "" : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            }
            return value;
        }

        int integer(String name) throws IOException {
            return Integer.parseInt(str(name).trim());
        }

        double number(String name) throws IOException {
            return Double.parseDouble(str(name).trim());
        }
    }

    private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == NanoHTTPD.Method.POST) {
                session.parseBody(files);
            }
            Params p = new Params(session.getParameters(), files);
            String uri = session.getUri();
            synchronized (this) {
                switch (uri) {
                    case "/mobibike/do_smsvalidation.jsp":
                        return smsValidation(p);
                    case "/mobibike/do_userupdate.jsp":
                        return userUpdate(p);
                    case "/mobibike/do_ordercreate.jsp":
                        return orderCreate(p);
                    case "/mobibike/do_lockoperate.jsp":
                        return lockOperate(p);
                    case "/mobibike/do_uploadridingrecord.jsp":
                        return uploadRidingRecord(p);
                    case "/mobibike/do_ridingprogressupdate.jsp":
                        return ridingProgress(p);
                    case "/mobibike/do_ridingresultget.jsp":
                        return ridingResult(p);
                    case "/stub/notify":
                        return notifyPaid(p);
                    case "/stub/lock":
                        return closeLock(p);
                    default:
                        if (uri.startsWith("/stub/page/")) {
                            return page(uri.substring("/stub/page/".length()));
                        }
                        if (uri.startsWith("/stub/avatar/")) {
                            return avatar(uri.substring("/stub/avatar/".length()));
                        }
                        return text(NanoHTTPD.Response.Status.NOT_FOUND, "not found: " + uri);
                }
            }
        } catch (NanoHTTPD.ResponseException e) {
            return text(e.getStatus(), e.getMessage());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return text(NanoHTTPD.Response.Status.INTERNAL_ERROR, e.toString());
        }
    }

    // ---- answers

    private static NanoHTTPD.Response text(NanoHTTPD.Response.IStatus status, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, body);
    }

    /** {errorCode, description, extras}: the shape of ClientApi's *Result classes. */
    private NanoHTTPD.Response result(int errorCode, String description, Map<String, Object> extras) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", errorCode);
        body.put("description", description);
        if (extras != null) {
            body.put("extras", extras);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON, gson.toJson(body));
    }

    private NanoHTTPD.Response fail(int errorCode, String description) {
        return result(errorCode, description, null);
    }

    /** Success with extras given as name, value, name, value... (null values are left out). */
    private NanoHTTPD.Response ok(Object... extras) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < extras.length; i += 2) {
            map.put((String) extras[i], extras[i + 1]);
        }
        return result(ClientApi.ERROR_CODE_SUCCESS, "ok", map);
    }

    // ---- /mobibike paths

    private NanoHTTPD.Response smsValidation(Params p) throws IOException {
        String phone = p.str("phone_number");
        String code = p.str("dynamic_pswd");
        smsCodes.put(phone, code);
        System.out.println("[stub SMS to " + phone + "] Your verification code is " + code);
        return result(ClientApi.ERROR_CODE_SUCCESS, "ok", null);
    }

    private NanoHTTPD.Response userUpdate(Params p) throws IOException {
        int code = p.integer("userupdate_code");
        String phone = p.str("phone_number");
        String password = p.str("password");
        User user = users.get(phone);

        if (code == ClientApi.USERUPDATE_CODE_TO_LOGIN) {
            String sent = smsCodes.get(phone);
            if (sent == null || !sent.equals(password)) {
                return fail(ClientApi.ERROR_CODE_USER_NOT_EXIST, "wrong verification code");
            }
            if (user == null) {
                user = new User();
                user.setId(nextId++);
                user.setPhone_number(phone);
                user.setInvitation_code("MB" + (1000 + user.getId()));
                user.setRegistration_state(User.REGISTRATION_STATE_LOGINED);
                users.put(phone, user);
            }
            user.setPassword(password);
            return ok("user", user);
        }

        if (user == null || !user.getPassword().equals(password)) {
            return fail(ClientApi.ERROR_CODE_USER_NOT_EXIST, "unknown user or wrong password");
        }
        switch (code) {
            case ClientApi.USERUPDATE_CODE_TO_GETUSER:
                LockOpSession session = lastSessionOf(phone);
                return ok("user", user, "setting", setting(),
                        "session", session != null && session.isValid() ? session : null);
            case ClientApi.USERUPDATE_CODE_TO_CERTIFICATE:
                user.setName(p.str("name"));
                user.setIdcard_number(p.str("idcard_number"));
                addFlag(user, User.REGISTRATION_STATE_CERTIFICATED);
                break;
            case ClientApi.USERUPDATE_CODE_TO_FILL_REFEREE:
                String referee = p.str("referee_invitation_code");
                if (referee != null && !referee.isEmpty() && userByInvitation(referee) == null) {
                    return fail(ClientApi.ERROR_CODE_USER_NOT_EXIST, "unknown invitation code");
                }
                user.setReferee_invitation_code(referee);
                addFlag(user, User.REGISTRATION_STATE_REFEREE_FILLED);
                break;
            case ClientApi.USERUPDATE_CODE_TO_CHANGE_AVATAR:
                String filename = p.str("filename");
                avatars.put(filename, Files.readAllBytes(Paths.get(p.files.get("content"))));
                user.setAvatar(BASE_URL + "/stub/avatar/" + filename);
                break;
            case ClientApi.USERUPDATE_CODE_TO_CHANGE_NICKNAME:
                user.setNickname(p.str("nickname"));
                break;
            case ClientApi.USERUPDATE_CODE_TO_REFUND_BOND:
                addFlag(user, User.REGISTRATION_STATE_REFUNDING_BOND);
                break;
            case ClientApi.USERUPDATE_CODE_TO_CANCEL_REFUNDING_BOND:
                user.setRegistration_state(BitHelper.clear(user.getRegistration_state(),
                        User.REGISTRATION_STATE_REFUNDING_BOND));
                break;
            default:
                // USERUPDATE_CODE_TO_PAY_BOND and USERUPDATE_CODE_TO_RECHARGE credit nothing: money
                // comes only from paid orders (/stub/notify).
                break;
        }
        return ok("user", user);
    }

    private NanoHTTPD.Response orderCreate(Params p) throws IOException {
        User user = users.get(p.str("customer"));
        if (user == null) {
            return fail(ClientApi.ERROR_CODE_USER_NOT_EXIST, "unknown user");
        }
        Order order = new Order();
        order.setId(nextId++);
        order.setOuttradeno(String.format(Locale.US, "%tY%<tm%<td%<tH%<tM%<tS%05d", new Date(), order.getId()));
        order.setCustomer(user.getPhone_number());
        order.setPayway(p.integer("payway"));
        order.setType(p.integer("type"));
        order.setAmount(order.getType() == Order.TYPE_CHARGE_BOND ? BOND_AMOUNT : p.number("amount"));
        orders.put(order.getOuttradeno(), order);
        String preparePay = "out_trade_no=\"" + order.getOuttradeno() + "\""
                + "&total_fee=\"" + String.format(Locale.US, "%.2f", order.getAmount()) + "\""
                + "&notify_url=\"" + BASE_URL + "/stub/notify\"";
        return ok("preparePay", preparePay);
    }

    private NanoHTTPD.Response lockOperate(Params p) throws IOException {
        int cmd = p.integer("cmd");
        switch (cmd) {
            case ClientApi.LOCKOP_CMD_GET_NEARBYBKIE:
                double lat = p.number("lat");
                double lng = p.number("lng");
                List<LockState> nearby = new ArrayList<>();
                for (LockState bike : bikes.values()) {
                    if (Utils.GetDistance(lng, lat, bike.getLng(), bike.getLat()) <= NEARBY_METRES) {
                        nearby.add(bike);
                    }
                }
                return ok("lat", lat, "lng", lng, "nearbyLocks", nearby);
            case ClientApi.LOCKOP_CMD_QUERYLOCKINFO:
                LockState bike = bikeByQrcode(p.str("qrcode"));
                if (bike == null) {
                    return fail(ClientApi.ERROR_CODE_LOCK_NOT_EXIST, "unknown bike");
                }
                return ok("lock", bike);
            case ClientApi.LOCKOP_CMD_UNLOCK:
            case ClientApi.LOCKOP_CMD_UNLOCKWITHDEVICEID:
                return unlock(p, cmd);
            default:
                return fail(ClientApi.ERROR_CODE_LOCK_NOT_EXIST, "unknown command");
        }
    }

    private NanoHTTPD.Response unlock(Params p, int cmd) throws IOException {
        String phone = p.str("phone_number");
        User user = users.get(phone);
        if (user == null || !user.getPassword().equals(p.str("password"))) {
            return fail(ClientApi.ERROR_CODE_USER_NOT_EXIST, "unknown user or wrong password");
        }
        LockState bike = cmd == ClientApi.LOCKOP_CMD_UNLOCK
                ? bikeByQrcode(p.str("qrcode")) : bikes.get(p.str("deviceid"));
        if (bike == null) {
            return fail(ClientApi.ERROR_CODE_LOCK_NOT_EXIST, "unknown bike");
        }
        if (openSessionOf(bike.getDeviceid()) != null) {
            return fail(ClientApi.ERROR_CODE_LOCK_OCCUPIED, "bike in use");
        }
        if (user.getBond() <= 0
                || BitHelper.isSet(user.getRegistration_state(), User.REGISTRATION_STATE_REFUNDING_BOND)) {
            return fail(ClientApi.ERROR_CODE_NO_BOND, "no deposit");
        }
        if (user.getBalance() <= 0) {
            return fail(ClientApi.ERROR_CODE_BALANCE_LACK, "no balance");
        }
        LockOpSession session = new LockOpSession(phone, bike.getDeviceid(), nextSerial++, cmd);
        session.setId(nextId++);
        sessions.add(session);
        session.setStatus(LockOpSession.STATUS_UNLOCKING);
        publish(session);
        lockDevices.schedule(() -> openLock(session, bike), LOCK_OPEN_MILLIS, TimeUnit.MILLISECONDS);
        return ok("session", session);
    }

    /** Lock device stand-in: the lock opens, unless the ride was closed or the server reset first. */
    private synchronized void openLock(LockOpSession session, LockState bike) {
        if (sessions.contains(session) && session.getStatus() == LockOpSession.STATUS_UNLOCKING) {
            session.setStatus(LockOpSession.STATUS_UNLOCKED);
            bike.setLockstatus(LockState.LOCKSTATUS_UNLOCKED);
            publish(session);
        }
    }

    private NanoHTTPD.Response uploadRidingRecord(Params p) {
        RidingRecord record = gson.fromJson(p.files.get("postData"), RidingRecord.class);
        TreeMap<Long, RidingTrack> stored = tracks.computeIfAbsent(record.getSession_id(), k -> new TreeMap<>());
        for (RidingTrack track : record.getTracks()) {
            stored.put(track.when, track); // a track sent again replaces itself
        }
        return ok("record", record);
    }

    private NanoHTTPD.Response ridingProgress(Params p) throws IOException {
        LockOpSession session = sessionOf(p.str("phone_number"), p.str("tradeno"));
        if (session == null) {
            return fail(ClientApi.ERROR_CODE_LOCK_NOT_EXIST, "unknown ride");
        }
        // the session's own cost rule, on a copy locked now (unless it is locked already)
        LockOpSession sofar = gson.fromJson(gson.toJson(session), LockOpSession.class);
        if (sofar.getStatus() != LockOpSession.STATUS_LOCKED) {
            sofar.setTime_locked(System.currentTimeMillis());
        }
        int during = (int) ((sofar.getTime_locked() - sofar.getTime_unlocked()) / 60000);
        double distance = 0;
        RidingTrack previous = null;
        for (RidingTrack track : tracks.getOrDefault(session.getId(), new TreeMap<>()).values()) {
            if (previous != null) {
                distance += Utils.GetDistance(previous.lng, previous.lat, track.lng, track.lat);
            }
            previous = track;
        }
        int calorie = (int) (245 * (distance / 9000));
        return ok("fee", sofar.getCost(), "during", during, "distance", (int) distance, "calorie", calorie);
    }

    private NanoHTTPD.Response ridingResult(Params p) throws IOException {
        String phone = p.str("phone_number");
        User user = users.get(phone);
        if (user == null) {
            return fail(ClientApi.ERROR_CODE_USER_NOT_EXIST, "unknown user");
        }
        LockOpSession session = sessionOf(phone, p.str("tradeno"));
        if (session == null) {
            return fail(ClientApi.ERROR_CODE_LOCK_NOT_EXIST, "unknown ride");
        }
        return ok("user", user, "session", session);
    }

    // ---- /stub paths (the services behind the server)

    /** Payment service's notify: the order is paid; credits it once. */
    private NanoHTTPD.Response notifyPaid(Params p) throws IOException {
        Order order = orders.get(p.str("out_trade_no"));
        if (order == null) {
            return text(NanoHTTPD.Response.Status.NOT_FOUND, "unknown order");
        }
        if (order.getState() != Order.STATE_PAIED) {
            order.setState(Order.STATE_PAIED);
            User user = users.get(order.getCustomer());
            if (order.getType() == Order.TYPE_CHARGE_BOND) {
                user.setBond(order.getAmount());
                user.setBond_outtradeno(order.getOuttradeno());
                addFlag(user, User.REGISTRATION_STATE_BOND_PAID);
            } else if (order.getType() == Order.TYPE_CHARGE_BALANCE) {
                user.setBalance(user.getBalance() + order.getAmount());
            }
        }
        return text(NanoHTTPD.Response.Status.OK, "success");
    }

    /** Lock device stand-in: the rider closes the bike's lock; the ride is charged to the balance. */
    private NanoHTTPD.Response closeLock(Params p) throws IOException {
        String deviceid = p.str("deviceid");
        LockState bike = bikes.get(deviceid);
        LockOpSession session = bike == null ? null : openSessionOf(deviceid);
        if (session == null) {
            return text(NanoHTTPD.Response.Status.NOT_FOUND, "no open lock on bike " + deviceid);
        }
        session.setStatus(LockOpSession.STATUS_LOCKED);
        session.setFee(session.getCost());
        User user = users.get(session.getPhone_number());
        user.setBalance(user.getBalance() - session.getFee());
        bike.setLockstatus(LockState.LOCKSTATUS_LOCKED);
        publish(session);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON, gson.toJson(session));
    }

    /** A tiny page for each Setting field. */
    private NanoHTTPD.Response page(String name) {
        if (!settingPageNames().contains(name)) {
            return text(NanoHTTPD.Response.Status.NOT_FOUND, "no page " + name);
        }
        String title = name.replace('_', ' ');
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=UTF-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><p>Page served by the stub server.</p></body></html>");
    }

    private NanoHTTPD.Response avatar(String filename) {
        byte[] image = avatars.get(filename);
        if (image == null) {
            return text(NanoHTTPD.Response.Status.NOT_FOUND, "no avatar " + filename);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png",
                new ByteArrayInputStream(image), image.length);
    }

    // ---- state helpers

    private void publish(LockOpSession session) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(session.getPhone_number())
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(gson.toJson(session).getBytes(StandardCharsets.UTF_8)))
                .build(), "stubserver");
    }

    private static void addFlag(User user, int flag) {
        user.setRegistration_state(BitHelper.set(user.getRegistration_state(), flag));
    }

    private static List<String> settingPageNames() {
        List<String> names = new ArrayList<>();
        for (Field f : Setting.class.getFields()) {
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                names.add(f.getName());
            }
        }
        return names;
    }

    /** Every Setting field is the address of its page here. */
    private static Setting setting() {
        Setting setting = new Setting();
        for (String name : settingPageNames()) {
            try {
                Setting.class.getField(name).set(setting, BASE_URL + "/stub/page/" + name);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return setting;
    }

    private User userByInvitation(String code) {
        for (User user : users.values()) {
            if (code.equals(user.getInvitation_code())) {
                return user;
            }
        }
        return null;
    }

    private LockState bikeByQrcode(String qrcode) {
        for (LockState bike : bikes.values()) {
            if (bike.getQrcode().equals(qrcode)) {
                return bike;
            }
        }
        return null;
    }

    private LockOpSession lastSessionOf(String phone) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).getPhone_number().equals(phone)) {
                return sessions.get(i);
            }
        }
        return null;
    }

    /** The bike's session that still holds it (isValid), or null. */
    private LockOpSession openSessionOf(String deviceid) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            LockOpSession session = sessions.get(i);
            if (session.getDeviceid().equals(deviceid) && session.isValid()) {
                return session;
            }
        }
        return null;
    }

    private LockOpSession sessionOf(String phone, String tradeno) {
        for (LockOpSession session : sessions) {
            if (session.getTradeno().equals(tradeno) && session.getPhone_number().equals(phone)) {
                return session;
            }
        }
        return null;
    }
}
