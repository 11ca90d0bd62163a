// Stand-in for the MSDK servers (the report server of MSDKApp-Config.json and, under the domain of
// MSDKApp-Info.json, the did, config and log-upload servers), which can't be had here. Requests are
// undone from the client's frame (0x11, 4-byte big-endian length, XXTEA with the msdk_key of
// MSDKApp-Info.json, zlib, JSON). The report server records each event, with the common part merged
// in for the compact form, in MsdkServer.events. getDid and upDeviceInfo answer a did hashed from
// the device fields sent; config download answers the local MSDKApp-Config.json with a version one
// above the one sent; presign-url answers an upload URL on this server, whose PUT is kept in
// MsdkServer.uploads by file name. Answers are {"code":0,"msg":"","data":...,"time":<seconds>}.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xxtea.XXTEA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MsdkServer {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** Uploaded log files by name (the object key). */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private static final String ASSETS = "src/main/assets/";
    /** The device fields a did is made from. */
    private static final String[] DEVICE_FIELDS = {"android_id", "drm_id", "manufacturer", "brand", "model",
            "cpu_type", "cpu_cores", "screen_width", "screen_height"};
    /** The domain and msdk_key of MSDKApp-Info.json, read once by register. */
    private static String domain;
    private static String msdkKey;

    public static void register() {
        try {
            JSONObject report = readJson("MSDKApp-Config.json").getJSONObject("report");
            GameServer.route(URI.create(report.getString("sdk_report_compact_url")).getPath(), MsdkServer::report);
            GameServer.route(URI.create(report.getString("sdk_report_url")).getPath(), MsdkServer::report);
            JSONObject info = readJson("MSDKApp-Info.json");
            domain = info.getString("domain");
            msdkKey = info.getString("msdk_key");
            String path = URI.create(domain).getPath();
            GameServer.route(path + "/api/v1/getDid", MsdkServer::did);
            GameServer.route(path + "/api/v1/upDeviceInfo", MsdkServer::did);
            GameServer.route(path + "/config/v1/download", MsdkServer::config);
            GameServer.route(path + "/tapi/v1/presign-url", MsdkServer::presign);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("MSDK settings: " + e, e);
        }
    }

    private static byte[] report(HttpExchange exchange, byte[] body) throws IOException {
        try {
            String json = decode(body);
            if (json.startsWith("[")) {
                JSONArray list = new JSONArray(json);
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.get(i).toString());
                }
            } else {
                JSONObject compact = new JSONObject(json);
                JSONObject common = compact.getJSONObject("common");
                JSONArray list = compact.getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject event = new JSONObject(common.toString());
                    JSONObject own = list.getJSONObject(i);
                    for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        event.put(key, own.get(key));
                    }
                    events.add(event.toString());
                }
            }
            return answer(new JSONObject());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] did(HttpExchange exchange, byte[] body) throws IOException {
        try {
            JSONObject device = new JSONObject(decode(body));
            StringBuilder fields = new StringBuilder();
            for (String field : DEVICE_FIELDS) {
                fields.append(device.optString(field)).append('\n');
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(fields.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder did = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                did.append(String.format("%02x", hash[i]));
            }
            return answer(new JSONObject().put("did", did.toString()));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static byte[] config(HttpExchange exchange, byte[] body) throws IOException {
        try {
            JSONObject request = new JSONObject(decode(body));
            JSONObject config = readJson(request.getString("config_name"));
            String version = request.optString("config_version");
            int current = Integer.parseInt(version.isEmpty() ? config.getString("version") : version);
            config.put("version", String.valueOf(current + 1));
            return answer(config);
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    private static byte[] presign(HttpExchange exchange, byte[] body) throws IOException {
        try {
            String objectKey = new JSONObject(decode(body)).getString("object_key");
            String path = "/upload/" + objectKey;
            GameServer.route(path, (upload, file) -> {
                uploads.put(objectKey, file);
                return new byte[0];
            });
            return answer(new JSONObject()
                    .put("client_ip", exchange.getRemoteAddress().getAddress().getHostAddress())
                    .put("object_key", objectKey)
                    .put("presign_url", domain + path));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static byte[] answer(JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", "");
        answer.put("data", data);
        answer.put("time", System.currentTimeMillis() / 1000);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String decode(byte[] frame) throws IOException {
        if (frame.length < 5 || frame[0] != 0x11) {
            throw new IOException("not an MSDK frame");
        }
        int length = (frame[1] & 255) << 24 | (frame[2] & 255) << 16 | (frame[3] & 255) << 8 | (frame[4] & 255);
        byte[] zipped = XXTEA.decrypt(Arrays.copyOfRange(frame, 5, 5 + length), msdkKey);
        if (zipped == null) {
            throw new IOException("XXTEA decrypt failed");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsInput()) {
                    throw new IOException("truncated zlib data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JSONObject readJson(String asset) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(ASSETS + asset)), StandardCharsets.ISO_8859_1));
    }
}
