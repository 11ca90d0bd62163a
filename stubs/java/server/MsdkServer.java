// Stand-in for the MSDK report server (the sdk_report_compact_url / sdk_report_url of
// MSDKApp-Config.json), which can't be had here: undoes the client's frame (0x11, 4-byte big-endian
// length, XXTEA with the msdk_key of MSDKApp-Info.json, zlib), records each event, with the common
// part merged in for the compact form, in MsdkServer.events, and answers code 0.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MsdkServer {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static final String ASSETS = "src/main/assets/";

    public static void register() {
        try {
            JSONObject report = readJson("MSDKApp-Config.json").getJSONObject("report");
            GameServer.route(URI.create(report.getString("sdk_report_compact_url")).getPath(), MsdkServer::report);
            GameServer.route(URI.create(report.getString("sdk_report_url")).getPath(), MsdkServer::report);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("MSDK settings: " + e, e);
        }
    }

    private static byte[] report(HttpExchange exchange, byte[] body) throws IOException {
        try {
            String json = decode(body, readJson("MSDKApp-Info.json").getString("msdk_key"));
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
            JSONObject answer = new JSONObject();
            answer.put("code", 0);
            answer.put("msg", "");
            answer.put("data", new JSONObject());
            answer.put("time", System.currentTimeMillis() / 1000);
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | DataFormatException e) {
            throw new IOException(e);
        }
    }

    private static String decode(byte[] frame, String key) throws IOException, DataFormatException {
        if (frame.length < 5 || frame[0] != 0x11) {
            throw new IOException("not an MSDK frame");
        }
        int length = (frame[1] & 255) << 24 | (frame[2] & 255) << 16 | (frame[3] & 255) << 8 | (frame[4] & 255);
        byte[] zipped = XXTEA.decrypt(Arrays.copyOfRange(frame, 5, 5 + length), key);
        if (zipped == null) {
            throw new IOException("XXTEA decrypt failed");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(zipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && inflater.needsInput()) {
                throw new DataFormatException("truncated zlib data");
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JSONObject readJson(String asset) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(ASSETS + asset)), StandardCharsets.ISO_8859_1));
    }
}
