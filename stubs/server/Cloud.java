// Stands in for the beacon SDK part's cloud (com.estimote.sdk: CloudService, BeaconApi and
// ProximityBeaconService, read through the server setting): a device registry that a run or test
// fills, and the routes the SDK's connection, firmware update, resolvers and analytics call, each
// answered from and stored into that registry.
package server;

import com.estimote.sdk.internal.utils.AuthCrypto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarHeader;
import org.kamranzafar.jtar.TarOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry: devices (their cloud record with settings, pending settings and status, and the
 * key they share with the cloud), firmware per hardware revision (versions and the files of its
 * package), nearables, beacons, and the analytics events received.
 */
public class Cloud {
    private final ReplacementServer s;
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, byte[]> keys = new HashMap<>();
    private final Map<String, byte[]> challenges = new HashMap<>();
    private final Map<String, JsonObject> firmware = new HashMap<>();
    private final Map<String, byte[]> packages = new HashMap<>();
    private final Map<String, JsonObject> nearables = new HashMap<>();
    private final Map<String, JsonObject> beacons = new HashMap<>();
    private final List<JsonElement> events = new ArrayList<>();

    Cloud(ReplacementServer s) {
        this.s = s;
        s.on("GET /v1/devices/*", r -> copy(devices.get(r.p.get(0))));
        s.on("POST /v1/devices/*/sync", r -> sync(r.p.get(0), r.b));
        s.on("PUT /v1/devices/*/settings", r -> {
            JsonObject answer = null;
            for (JsonElement e : Backend.arr(r.json)) answer = sync(r.p.get(0), e.getAsJsonObject());
            return answer;
        });
        s.on("POST /v1/devices/*/event_logs", r -> {
            JsonObject device = devices.get(r.p.get(0));
            if (device == null) return null;
            for (JsonElement e : Backend.arr(r.json)) arrayOf(device, "event_logs").add(e);
            return noContent();
        });
        s.on("POST /v1/devices/*/challenge", r -> {
            String id = r.p.get(0);
            if (!keys.containsKey(id)) return null;
            byte[] cloudChallenge = ByteBuffer.allocate(8).putInt((int) AuthCrypto.randomUnsignedInt())
                    .putInt((int) AuthCrypto.randomUnsignedInt()).array();
            challenges.put(id, cloudChallenge);
            return Backend.o("beacon_challenge_response", HexFormat.of().formatHex(answer(id, hex(r.s("beacon_challenge")))),
                    "cloud_challenge", HexFormat.of().formatHex(cloudChallenge));
        });
        s.on("POST /v1/devices/*/challenge/verification", r -> {
            String id = r.p.get(0);
            byte[] challenge = challenges.remove(id);
            if (challenge == null || !Arrays.equals(answer(id, challenge), hex(r.s("cloud_challenge_response"))))
                return error(403, "challenge response does not match");
            return noContent();
        });
        s.on("GET /v1/devices/*/firmware", r -> {
            JsonObject device = devices.get(r.p.get(0));
            JsonObject latest = device == null ? null : firmware.get(Backend.str(device, "hardware_revision"));
            if (latest == null) return null;
            JsonObject info = latest.deepCopy();
            info.addProperty("location", "http://" + r.header("Host") + "/v1/firmware/files/" + Backend.str(latest, "file"));
            return info;
        });
        s.on("GET /v1/firmware/files/*", r -> packages.containsKey(r.p.get(0))
                ? new ReplacementServer.Raw(packages.get(r.p.get(0)), "application/x-tar") : null);
        s.on("GET /v1/nearables/*", r -> copy(nearables.get(r.p.get(0))));
        s.on("PUT /v1/nearables/*", r -> {
            JsonObject nearable = nearables.get(r.p.get(0));
            if (nearable == null) return null;
            merge(nearable, r.b);
            return nearable.deepCopy();
        });
        s.on("GET /v1/beacons/*", r -> {
            // A MAC, a device id, or "UUID:major:minor"
            String[] ids = r.p.get(0).split(":");
            if (ids.length != 3) return copy(beacons.get(r.p.get(0)));
            for (JsonObject b : beacons.values())
                if (ids[0].equalsIgnoreCase(Backend.str(b, "uuid")) && ids[1].equals(Backend.str(b, "major")) && ids[2].equals(Backend.str(b, "minor")))
                    return b.deepCopy();
            return null;
        });
        s.on("POST /v1beta1/beacons/observed", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement o : Backend.arr(r.b.get("observations"))) {
                String id = Backend.str(o.getAsJsonObject().getAsJsonObject("advertisedId"), "id");
                for (JsonObject b : beacons.values())
                    if (b.has("advertisedId") && id != null && id.equals(Backend.str(b.getAsJsonObject("advertisedId"), "id"))) found.add(b.deepCopy());
            }
            return Backend.o("beacons", found);
        });
        s.on("POST /v1/analytics/events", r -> {
            for (JsonElement e : Backend.arr(r.json)) events.add(e);
            return noContent();
        });
    }

    // ---------------------------------------------------------------- filling and reading the registry

    /** Registers a device: its cloud record (identifier, hardware_revision, settings, ...) and its key. */
    public void addDevice(String identifier, byte[] key, JsonObject record) {
        synchronized (s) {
            JsonObject device = record.deepCopy();
            device.addProperty("identifier", identifier);
            devices.put(identifier, device);
            keys.put(identifier, key.clone());
        }
    }

    /** The device's cloud record as it stands now, or null. */
    public JsonObject device(String identifier) {
        synchronized (s) { return copy(devices.get(identifier)); }
    }

    /** Publishes a firmware package for a hardware revision: its versions and files, served as one tar. */
    public void addFirmware(String hardware, String application, String bootloader, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarOutputStream tar = new TarOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> f : new LinkedHashMap<>(files).entrySet()) {
                tar.putNextEntry(new TarEntry(TarHeader.createHeader(f.getKey(), f.getValue().length, System.currentTimeMillis() / 1000, false, 0644)));
                tar.write(f.getValue());
            }
        }
        String file = hardware + "-" + application + "-" + bootloader + ".tar";
        synchronized (s) {
            packages.put(file, bytes.toByteArray());
            firmware.put(hardware, Backend.o("version", application, "hardware", hardware, "firmware_app_version", application,
                    "bootloader_version", bootloader, "file", file));
        }
    }

    /** Registers a nearable's record (identifier, color, type, ...). */
    public void addNearable(JsonObject nearable) {
        synchronized (s) { nearables.put(Backend.str(nearable, "identifier"), nearable.deepCopy()); }
    }

    /** The nearable's record as it stands now (with what the SDK pushed), or null. */
    public JsonObject nearable(String identifier) {
        synchronized (s) { return copy(nearables.get(identifier)); }
    }

    /** Registers a beacon's record under an id (a MAC or device id in hex); found also by uuid:major:minor and advertisedId.id. */
    public void addBeacon(String id, JsonObject beacon) {
        synchronized (s) { beacons.put(id, beacon.deepCopy()); }
    }

    /** The analytics events received so far. */
    public List<JsonElement> events() {
        synchronized (s) { return new ArrayList<>(events); }
    }

    // ---------------------------------------------------------------- helpers

    /** The answer to a challenge under the device's key: AuthCrypto's second-step secret of its two 32-bit halves. */
    private byte[] answer(String identifier, byte[] challenge) {
        ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(challenge, 8));
        return AuthCrypto.secondStepSecret(b.getInt() & 0xFFFFFFFFL, b.getInt() & 0xFFFFFFFFL, () -> hex(identifier), keys.get(identifier));
    }

    /**
     * Settings the device reports as applied go into settings and leave pending_settings; new pending
     * settings and the status report are merged in.
     */
    private JsonObject sync(String identifier, JsonObject body) {
        JsonObject device = devices.get(identifier);
        if (device == null) return null;
        if (body.has("settings")) {
            merge(objectOf(device, "settings"), body.getAsJsonObject("settings"));
            if (device.has("pending_settings")) drop(device.getAsJsonObject("pending_settings"), body.getAsJsonObject("settings"));
        }
        if (body.has("pending_settings")) merge(objectOf(device, "pending_settings"), body.getAsJsonObject("pending_settings"));
        if (body.has("status_report")) merge(objectOf(device, "status_report"), body.getAsJsonObject("status_report"));
        return device.deepCopy();
    }

    /** Merges objects key by key and arrays entry by entry; other values replace. */
    private static JsonElement merge(JsonElement into, JsonElement from) {
        if (into != null && into.isJsonObject() && from.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : from.getAsJsonObject().entrySet())
                into.getAsJsonObject().add(e.getKey(), merge(into.getAsJsonObject().get(e.getKey()), e.getValue()));
            return into;
        }
        if (into != null && into.isJsonArray() && from.isJsonArray()) {
            JsonArray a = into.getAsJsonArray();
            for (int i = 0; i < from.getAsJsonArray().size(); i++)
                if (i < a.size()) a.set(i, merge(a.get(i), from.getAsJsonArray().get(i))); else a.add(from.getAsJsonArray().get(i));
            return into;
        }
        return from.deepCopy();
    }

    /** Removes from pending what applied holds (the same leaves). */
    private static void drop(JsonObject pending, JsonObject applied) {
        for (Map.Entry<String, JsonElement> e : applied.entrySet()) {
            JsonElement p = pending.get(e.getKey());
            if (p == null) continue;
            if (p.isJsonObject() && e.getValue().isJsonObject()) drop(p.getAsJsonObject(), e.getValue().getAsJsonObject());
            else if (p.isJsonArray() && e.getValue().isJsonArray())
                for (int i = 0; i < Math.min(p.getAsJsonArray().size(), e.getValue().getAsJsonArray().size()); i++)
                    if (p.getAsJsonArray().get(i).isJsonObject() && e.getValue().getAsJsonArray().get(i).isJsonObject())
                        drop(p.getAsJsonArray().get(i).getAsJsonObject(), e.getValue().getAsJsonArray().get(i).getAsJsonObject());
            if (!p.isJsonObject() && !p.isJsonArray() || p.isJsonObject() && p.getAsJsonObject().size() == 0) pending.remove(e.getKey());
        }
    }

    private static JsonObject objectOf(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static JsonObject copy(JsonObject o) { return o == null ? null : o.deepCopy(); }

    private static byte[] hex(String h) { return h == null ? new byte[0] : HexFormat.of().parseHex(h); }

    /** The answer of a call whose result is Void: 204, no body. */
    private static ReplacementServer.Raw noContent() {
        ReplacementServer.Raw raw = new ReplacementServer.Raw(new byte[0], "application/json;charset=UTF-8");
        raw.status = 204;
        return raw;
    }

    private static ReplacementServer.Raw error(int status, String message) {
        ReplacementServer.Raw raw = new ReplacementServer.Raw(
                Backend.err(status, message).toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
        raw.status = status;
        return raw;
    }
}
