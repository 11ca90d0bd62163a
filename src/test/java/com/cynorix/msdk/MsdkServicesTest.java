/*
 * Exercises the MSDK services in a Robolectric application: fetching the device id and its rate
 * limit, signed and plain POST requests with their failure codes and trace parents, HTTPS failures
 * that must not fall back to HTTP, config updates, the heartbeat's event resend and log upload,
 * xlog output, Firebase forwarding, push-click tracking and the device getters. Each test calls
 * MsdkHarness.start() first, then drives the MSDK singletons directly and checks the results
 * through the harness's request counts, stored report rows and received events. Work done on other
 * threads is observed by polling with await for up to ten seconds, or by advancing the main looper
 * in virtual time.
 */
package com.cynorix.msdk;

import static com.cynorix.msdk.MsdkHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.cynorix.msdk.analytics.AnalyticsManager;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.datareport.database.ReportEvent;
import com.cynorix.msdk.core.heartbeat.HeartbeatManager;
import com.cynorix.msdk.core.network.Callback;
import com.cynorix.msdk.core.network.HttpClientUtils;
import com.cynorix.msdk.core.network.NetworkManager;
import com.cynorix.msdk.core.network.Request;
import com.cynorix.msdk.core.platform.DeviceUtilsManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;
import com.cynorix.msdk.core.xlog.XLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mars.xlog.Log;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import server.MsdkServer;

/** The MSDK's own services against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MsdkServicesTest {
    /**
     * The singletons keep state between tests, so each test reads a count before acting and
     * asserts on the change, not on an absolute value.
     */
    private final MSDKManager msdk = MSDKManager.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The log-file tests write and read .xlog files here and expect XLogger to use this same
     * folder.
     */
    private final File logFolder = new File(context.getExternalCacheDir(), "files/log");

    @Before
    public void start() throws Exception {
        MsdkHarness.start();
    }

    @Test
    public void theDidIsFetchedAfterInitAndReturnedByGetDid() throws Exception {
        // With the native did cleared and a new did request allowed, getDid is empty before
        // launch, and launching must send exactly one POST /api/v1/getDid.
        nativeDid("");
        allowDidRequest();
        assertEquals("", msdk.getDid());
        // This is a baseline because earlier tests may already have fetched a did; only the
        // increase by one is asserted.
        int fetches = requests("POST /api/v1/getDid");
        launch();
        assertEquals(fetches + 1, requests("POST /api/v1/getDid"));
        // A fetched did is 32 lowercase hex characters, and NetworkManager must hold the same
        // value.
        assertTrue(msdk.getDid().matches("[0-9a-f]{32}"));
        assertEquals(msdk.getDid(), NetworkManager.getInstance().getDid());
    }

    @Test
    public void uploadDidSendsTheDeviceAndGetsItsDid() throws Exception {
        // The did held before clearing is kept to show that uploading again returns the same id
        // for this device.
        String did = msdk.getDid();
        nativeDid("");
        DidManager.getInstance().uploadDid();
        // uploadDid answers asynchronously, so the test polls until getDid is non-empty again.
        await(() -> !msdk.getDid().isEmpty(), 10000);
        assertEquals(did, msdk.getDid());
    }

    @Test
    public void didRequestsAreAtMostOnePerFiveSeconds() throws Exception {
        allowDidRequest();
        int fetches = requests("POST /api/v1/getDid");
        // Two getDid calls in a row must produce only one request.
        DidManager.getInstance().getDid();
        DidManager.getInstance().getDid();
        await(() -> requests("POST /api/v1/getDid") > fetches, 10000);
        // After the first request lands, a 300 ms pause gives a second request time to show up
        // before the count is asserted to have risen by exactly one.
        Thread.sleep(300);
        assertEquals(fetches + 1, requests("POST /api/v1/getDid"));
    }

    /** Sends a request and answers "<code> <data>" from onSuccess or "<code> <msg> <traceParent>" from onFailed. */
    private static String answer(Consumer<Callback> send) throws Exception {
        // The future carries the asynchronous Callback result to the test thread; whichever of
        // onSuccess or onFailed fires first completes it, and any later completion is ignored.
        CompletableFuture<String> answer = new CompletableFuture<>();
        send.accept(new Callback() {
            @Override
            public void onSuccess(int code, String msg, String data, String reqId, int time, String traceParent) {
                answer.complete(code + " " + data);
            }

            @Override
            public void onFailed(int code, String msg, String reqId, String traceParent) {
                answer.complete(code + " " + msg + " " + traceParent);
            }
        });
        // The 10 s bound turns a callback that never fires into a TimeoutException instead of a
        // hung test.
        return answer.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aSignedRequestIsSentWithItsBody() throws Exception {
        String domain = (String) AppConfigManager.getAppConfig("domain");
        // Passing true sends the signed request; the assertion expects code 0 and the did JSON as
        // data.
        String did = answer(callback -> NetworkManager.getInstance().requestPost(
                Collections.<String, Object>singletonMap("model", "signed"), domain, "/api/v1/getDid", true, callback));
        assertTrue(did, did.matches("0 \\{\"did\":\"[0-9a-f]{32}\"\\}"));
    }

    @Test
    public void theTraceParentIsLowercaseHex() {
        // The expected form is version 00, a 32-hex trace id, a 16-hex parent id and flags 01, all
        // lowercase.
        assertTrue(NetworkManager.generateTraceParent().matches("00-[0-9a-f]{32}-[0-9a-f]{16}-01"));
    }

    @Test
    public void aPlainRequestThatCannotConnectFailsWithItsCause() throws Exception {
        // Nothing listens on loopback port 1, so the connection is refused; the failure must carry
        // code 401 and the ConnectException text.
        String failure = answer(callback -> NetworkManager.getInstance().requestPost(
                Collections.<String, Object>singletonMap("k", "v"), "http://127.0.0.1:1", "/x", false, callback));
        assertTrue(failure, failure.startsWith("401 ") && failure.contains("java.net.ConnectException"));
    }

    @Test
    public void aFailedStatusEndsItsCall() throws Exception {
        // XLog must be initialised so the network analysis line reaches the log folder.
        XLogger.getInstance().initXLog();
        String domain = (String) AppConfigManager.getAppConfig("domain");
        // The test expects the server to answer 500 for this config name.
        String failure = answer(callback -> NetworkManager.getInstance().requestPost(
                Collections.<String, Object>singletonMap("config_name", "Missing.json"), domain, "/config/v1/download", false, callback));
        assertTrue(failure, failure.startsWith("500 "));
        // The failure string ends with the trace parent after its last space; the log must hold a
        // network_request_analysis line with that trace, which ties the failed call to its log
        // record.
        String trace = failure.substring(failure.lastIndexOf(' ') + 1);
        assertTrue(text(logFolder).lines().anyMatch(l -> l.contains("network_request_analysis") && l.contains(trace)));
    }

    @Test
    public void aFailedStatusOverHttpsIsNotResentOverHttp() throws Exception {
        File store = new File(context.getCacheDir(), unique("tls") + ".p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", store.getPath(), "-storepass", "secret")
                .start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store is the server's key store and the client's trust store, so the client
        // accepts exactly this certificate.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // Port 0 lets the OS choose a free port, which is read back later through
        // getAddress().getPort().
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            // Every path answers 500 with no body (length -1), giving a failed status over a TLS
            // connection that works.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            // Synchronized because the interceptor runs on OkHttp threads while the test thread
            // reads the list.
            List<String> schemes = Collections.synchronizedList(new ArrayList<>());
            Request request = HttpClientUtils.getInstance().doPost("https://127.0.0.1:" + server.getAddress().getPort())
                    .setRequestPath("/x").setParams(Collections.<String, Object>singletonMap("k", "v"))
                    .setEncryptKey((String) AppConfigManager.getAppConfig("msdk_key"));
            // The request's private client is swapped by reflection for one that trusts the test
            // certificate and records each attempt's scheme; a network interceptor sees every real
            // attempt, including retries.
            field(Request.class, "mOkHttpClient").set(request, new OkHttpClient.Builder()
                    .sslSocketFactory(tls.getSocketFactory(), (X509TrustManager) trust.getTrustManagers()[0])
                    .addNetworkInterceptor(chain -> {
                        schemes.add(chain.request().url().scheme());
                        return chain.proceed(chain.request());
                    }).build());
            String failure = answer(request::execute);
            assertTrue(failure, failure.startsWith("500 "));
            // Only https entries may appear: a failed status over HTTPS must not be retried over
            // plain HTTP.
            assertFalse(schemes.toString(), schemes.contains("http"));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the port bound.
            server.stop(0);
        }
    }

    @Test
    public void updateAppConfigStoresANewerConfigAndTracksTheResult() throws Exception {
        String version = AppConfigManager.getAppStringValue("MSDKApp-Config.json_version");
        // The stored version may be empty before any update; then the expected version is 2,
        // otherwise one more than the stored number, e.g. "5" gives "6".
        String expected = String.valueOf((version.isEmpty() ? 1 : Integer.parseInt(version)) + 1);
        int results = rows("__get_configuration_event__").size();
        msdk.updateAppConfig();
        // The configuration result event is written when the update ends, so a rise in its row
        // count marks completion.
        await(() -> rows("__get_configuration_event__").size() > results, 10000);
        assertEquals(expected, AppConfigManager.getAppStringValue("MSDKApp-Config.json_version"));
        JSONObject config = new JSONObject(AppConfigManager.getAppStringValue("MSDKApp-Config.json"));
        assertEquals(expected, config.getString("version"));
        // The report key in the stored JSON must agree with the value AppConfigManager exposes in
        // config_report_key.
        assertEquals(AppConfigManager.config_report_key, config.getJSONObject("report").getString("sdk_report_key"));
        // A config_result_code of 1 in the event's description is what this test treats as a
        // successful update.
        assertEquals(1, new JSONObject(stored("__get_configuration_event__").getString("event_desc"))
                .getInt("config_result_code"));
    }

    /** Restarts the heartbeat (the main looper is new in each test) and runs the given beats. */
    private void beats(int count) {
        // Shutdown comes first so that no earlier schedule stays active. Idling for count
        // intervals then fires count beats in virtual time, e.g. a 30 s interval with count 2
        // advances 60 s.
        HeartbeatManager.getInstance().shutdownHeartbeat();
        HeartbeatManager.getInstance().startHeartbeat(AppConfigManager.config_heartbeat_interval);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count * AppConfigManager.config_heartbeat_interval));
    }

    private int curlCounts() {
        // Split with limit -1 keeps trailing empty pieces, so n occurrences of the key always give
        // n+1 pieces, even when the key ends the string.
        return msdk.getCallbackInfo().split("\"msdk_curl_count\"", -1).length - 1;
    }

    @Test
    public void theHeartbeatResendsPendingEventsAndReportsTheRequestCount() throws Exception {
        // A unique name keeps this row apart from events left by other tests.
        String name = unique("pending");
        ReportEvent pending = new ReportEvent();
        pending.eventContent = "{\"event\":\"" + name + "\",\"event_desc\":\"{}\"}";
        // The event is written straight to the database instead of being reported, so delivery
        // must come from the heartbeat.
        db(dao -> dao.insertEvent(pending));
        // Up to five beats, each followed by a real second for network threads, stopping once the
        // server has the event.
        for (int i = 0; i < 5 && received(name).isEmpty(); i++) {
            beats(1);
            Thread.sleep(1000);
        }
        // After delivery the row's upload flag must become 1, and exactly one copy must have
        // reached the server.
        await(() -> rows(name).get(0).upload == 1, 10000);
        assertEquals(1, received(name).size());
        int counts = curlCounts();
        beats(1);
        // Each later beat adds one msdk_curl_count entry to the callback info.
        assertEquals(counts + 1, curlCounts());
    }

    @Test
    public void xlogLinesLandInTheLogFolderWithTheirLevel() throws Exception {
        XLogger.getInstance().initXLog();
        String id = unique("line");
        XLogger.d("test", "d-" + id);
        XLogger.w("test", "w-" + id);
        XLogger.e("test", "e-" + id);
        for (String level : new String[]{"d", "w", "e"}) {
            // get() throws when no line matches, which fails the test if a level's line is
            // missing.
            String line = text(logFolder).lines().filter(l -> l.contains(level + "-" + id)).findFirst().get();
            // Each line starts with its upper-case level tag, such as [D], and carries the
            // __MSDK_L_STA__ marker and a log_level field with the lower-case level.
            assertTrue(line.startsWith("[" + level.toUpperCase() + "]"));
            assertTrue(line.contains("__MSDK_L_STA__") && line.contains("\"log_level\":\"" + level + "\""));
        }
    }

    private void logSettings(int maxKb) {
        // commit() writes synchronously, so the initXLog that follows sees the enabled report and
        // the new size limit in KB.
        context.getSharedPreferences("MSDK_APP_CONFIG_SHARED_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putBoolean("msdk_xlog_enable_sdk_log_report", true)
                .putInt("msdk_xlog_sdk_log_report_max_filesize", maxKb).commit();
        XLogger.getInstance().initXLog();
    }

    private File log(String name, byte[] content) throws Exception {
        return Files.write(new File(logFolder, name).toPath(), content).toFile();
    }

    @Test
    public void theHeartbeatUploadsAnOldLogFileAndDeletesIt() throws Exception {
        logSettings(100);
        // Unique content lets the upload be found by its bytes among everything the server kept.
        byte[] content = unique("old log").getBytes(StandardCharsets.UTF_8);
        // A name dated 20200101 is older than today, which makes the file due for upload.
        File old = log("MSDKLog_And_20200101.xlog", content);
        beats(1);
        await(() -> !old.exists(), 10000);
        // The uploaded name gains a 36-character UUID-shaped part before the date, so the match
        // uses a pattern.
        assertTrue(MsdkServer.uploads.entrySet().stream().anyMatch(upload -> Arrays.equals(content, upload.getValue())
                && upload.getKey().matches("MSDKLog_And_[-0-9a-f]{36}_20200101\\.xlog")));
    }

    @Test
    public void anOldOrOversizedLogIsPickedWithTheSizeClampedTo50To1000Kb() throws Exception {
        logSettings(20);
        // The appender is closed and the folder emptied so that only the files written below
        // decide the pick.
        Log.appenderClose();
        for (File file : logFolder.listFiles()) {
            file.delete();
        }
        String today = XLogger.getNowDateFileName();
        File old = log("MSDKLog_And_20200101.xlog", new byte[10]);
        // A lone old file is not returned here; the next assertion shows it is picked once another
        // file exists.
        assertNull(XLogger.getInstance().getLogFileToUpload());
        // 30 KB is over the configured 20 KB but under the 50 KB floor, so the old file is
        // returned instead of this one.
        File large = log("MSDKLog_And_" + today + "_8.xlog", new byte[30 * 1024]);
        assertEquals(old, XLogger.getInstance().getLogFileToUpload());
        old.delete();
        log("MSDKLog_And_" + today + "_9.xlog", new byte[10]);
        // With the old file gone, two of today's files that are both under 50 KB give no pick.
        assertNull(XLogger.getInstance().getLogFileToUpload());
        // 5000 KB is clamped down to 1000 KB, so rewriting the large file at 1001 KB makes it the
        // file picked.
        logSettings(5000);
        log(large.getName(), new byte[1001 * 1024]);
        assertEquals(large, XLogger.getInstance().getLogFileToUpload());
    }

    @Test
    public void theFirebaseModuleLoadsAndGetsTrackedEvents() throws Exception {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        // Enabled "1" turns the channel on; availability is then asked for under the name
        // "Firebase".
        analytics.init("firebase", "{\"Enabled\":\"1\"}");
        assertTrue(analytics.isAvailable("Firebase"));
        String name = unique("purchase");
        analytics.trackEvent("firebase", name, "{\"revenue\":\"4.99\",\"currency\":\"USD\",\"item\":\"gem\"}");
        // The logged form shows revenue under the name value, next to currency and item.
        assertTrue(FirebaseAnalytics.loggedEvents.contains(name + " {currency=USD, item=gem, value=4.99}"));
        String own = unique("native");
        // Without a channel name the event goes to the MSDK's own reporting and is stored with its
        // JSON as event_desc.
        analytics.trackEvent(own, "{\"k\":1}");
        assertEquals("{\"k\":1}", stored(own).getString("event_desc"));
    }

    @Test
    public void aPushIntentWithATaskIdTracksTheClick() throws Exception {
        int clicks = rows("__push_click__").size();
        // An intent with no msdk_task_id must add no click row.
        msdk.PerformIntent(new Bundle());
        assertEquals(clicks, rows("__push_click__").size());
        String task = unique("task");
        Bundle push = new Bundle();
        push.putString("msdk_task_id", task);
        push.putString("msdk_diy_params", "{\"k\":\"v\"}");
        // With a task id the click is stored, and diy params that are valid JSON come back as a
        // nested object.
        msdk.PerformIntent(push);
        JSONObject desc = new JSONObject(stored("__push_click__").getString("event_desc"));
        assertEquals(task, desc.getString("msdk_task_id"));
        assertEquals("v", desc.getJSONObject("msdk_diy_params").getString("k"));
        // Text that is not JSON is kept as a string, and a null value becomes the empty string.
        for (String params : new String[]{"gift, 2", null}) {
            push.putString("msdk_diy_params", params);
            msdk.PerformIntent(push);
            desc = new JSONObject(stored("__push_click__").getString("event_desc"));
            assertEquals(params == null ? "" : params, desc.getString("msdk_diy_params"));
        }
    }

    @Test
    public void getValueAnswersEveryDeviceGetter() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed signature gives the signature-based getters a value to report.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // Every public no-argument Get* method of ShareDeviceUtils must give the same text through
        // GetValue by name; GetClientRandomId is left out here and only checked to parse as a
        // UUID.
        for (Method getter : ShareDeviceUtils.class.getMethods()) {
            String name = getter.getName();
            if (name.startsWith("Get") && getter.getParameterCount() == 0 && !name.equals("GetClientRandomId")) {
                assertEquals(name, String.valueOf(getter.invoke(ShareDeviceUtils.getInstance())), DeviceUtilsManager.GetValue(name));
            }
        }
        UUID.fromString(DeviceUtilsManager.GetValue("GetClientRandomId"));
        // An unknown getter name gives the empty string.
        assertEquals("", DeviceUtilsManager.GetValue("GetNothing"));
    }

    @Test
    public void aFailedHttpsRequestIsNotResentOverHttpNorTheReportToItsIp() throws Exception {
        int fetches = requests("POST /api/v1/getDid");
        // The harness server on this port is addressed with http elsewhere, so an HTTPS attempt
        // with a 1 s timeout fails with 401; the unchanged getDid count shows no retry reached it
        // over HTTP.
        String failure = answer(HttpClientUtils.getInstance().doPost("https://127.0.0.1:18480").setRequestPath("/api/v1/getDid")
                .setParams(Collections.<String, Object>singletonMap("model", "fallback")).setTimeout(1)
                .setEncryptKey((String) AppConfigManager.getAppConfig("msdk_key"))::execute);
        assertTrue(failure, failure.startsWith("401 "));
        assertEquals(fetches, requests("POST /api/v1/getDid"));

        String url = DataReportManager.getInstance().getSendUrl();
        // The report URL is pointed at HTTPS on port 1, where nothing listens, and restored in
        // finally so later tests report to the usual address.
        String sendUrl = url.replace("http://127.0.0.1:18480", "https://127.0.0.1:1");
        DataReportManager.getInstance().setSendUrl(sendUrl);
        try {
            String name = unique("fallback");
            failure = answer(HttpClientUtils.getInstance().doDataReport(sendUrl).setRequestPath("")
                    .setRequestData("[{\"event\":\"" + name + "\"}]").setTimeout(1)
                    .setEncryptKey((String) AppConfigManager.getAppConfig("msdk_key"))::execute);
            assertTrue(failure, failure.startsWith("401 "));
            // An empty result shows the failed report was not resent to the server's IP over HTTP.
            assertTrue(received(name).isEmpty());
        } finally {
            DataReportManager.getInstance().setSendUrl(url);
        }
    }
}
