package com.cynorix.msdk;

import static com.cynorix.msdk.MsdkHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.SystemClock;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.datareport.DataReportManager;
import com.cynorix.msdk.core.datareport.database.EventDao;
import com.cynorix.msdk.core.datareport.database.ReportEvent;
import com.cynorix.msdk.core.util.GoogleAsidReadCallback;
import com.cynorix.msdk.core.util.GoogleAsidUtil;
import com.cynorix.msdk.core.util.InstallReferrerInfoCallback;
import com.cynorix.msdk.core.util.InstallReferrerUtil;
import com.cynorix.msdk.crashlytics.CrashlyticsManager;
import com.cynorix.msdk.tools.ActivityUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.GameServer;

/** The MSDK as Brasaria_Analytics_Msdk drives it, and its report rules. */
@RunWith(RobolectricTestRunner.class)
public class MSDKManagerTest {
    private final MSDKManager msdk = MSDKManager.getInstance();

    @Before
    public void start() throws Exception {
        MsdkHarness.start();
    }

    @Test
    public void initReadsTheSettingsStartsTheNativeCoreXlogAndHeartbeat() throws Exception {
        launch();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18480/sdk/report/compact?token=msdk-local-report",
                DataReportManager.getInstance().getSendUrl());
        assertTrue(text(new File(context.getExternalCacheDir(), "files/log")).contains("init_xLog"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60_000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis());
    }

    @Test
    public void initGoesOnPastTheAppSetReadToTheInstallReferrerRead() throws Exception {
        assertNotNull(field(InstallReferrerUtil.class, "referrerClient").get(null));
    }

    @Test
    public void everyAppSetReadGetsItsOwnAnswer() throws Exception {
        AtomicInteger answers = new AtomicInteger();
        GoogleAsidReadCallback count = new GoogleAsidReadCallback() {
            public void onGoogleAsidReadSuccess(String googleAsid) { answers.incrementAndGet(); }
            public void onGoogleAsidReadFailed(Exception exception) { answers.incrementAndGet(); }
            public void onGoogleAsidReadCancel() { answers.incrementAndGet(); }
        };
        GooglePlayServicesUtilLight.enableUsingApkIndependentContext(); // reads go through their task and timer
        GoogleAsidUtil.getPlayAsid(count);
        GoogleAsidUtil.getPlayAsid(count);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return answers.get() == 2;
        }, 5000);
    }

    @Test
    public void aReferrerSetupEndingWithAnotherCodeReportsAFailure() throws Exception {
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        packages.getInternalMutablePackageInfo("com.android.vending").versionCode = 80837300;
        AtomicInteger failed = new AtomicInteger();
        InstallReferrerUtil.startConnection(new InstallReferrerInfoCallback() {
            public void onInstallReferrerReadSuccess(String installReferrer) { }
            public void onInstallReferrerReadFailed() { failed.incrementAndGet(); }
        });
        ServiceConnection bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        int before = failed.get();
        ((InstallReferrerStateListener) field(bound.getClass(), "mListener").get(bound))
                .onInstallReferrerSetupFinished(InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR);
        assertEquals(before + 1, failed.get());
    }

    @Test
    public void theCrashlyticsManagerKeepsTheApplicationNotTheActivity() throws Exception {
        field(ActivityUtil.class, "mInstance").set(null, null);
        field(CrashlyticsManager.class, "mInstance").set(null, null);
        ActivityUtil.getInstance();
        Robolectric.buildActivity(Activity.class).setup();
        assertSame(RuntimeEnvironment.getApplication(),
                field(CrashlyticsManager.class, "mContext").get(CrashlyticsManager.getInstance()));
    }

    @Test
    public void everyFifthTrackedEventSendsTheLastFiveWithTheirFields() throws Exception {
        List<String> names = trackBatch("batch");
        await(() -> names.stream().allMatch(n -> rows(n).get(0).upload == 1), 10000);
        for (String name : names) {
            assertEquals(1, received(name).size());
        }
        JSONObject event = received(names.get(2)).get(0);
        assertEquals("{\"n\":2}", event.getString("event_desc"));
        assertEquals(msdk.getDid(), event.getString("did"));
        assertEquals(36, event.getString("install_uuid").length());
        assertEquals(36, event.getString("block_id").length());
        assertEquals(1, event.getInt("app_id"));
        for (String[] setting : new String[][]{{"app_name", "security"}, {"package_name", "com.branotia.security"},
                {"store", "google_play"}, {"sdk_version", "1.1.7.2"}}) {
            assertEquals(setting[1], event.getString(setting[0]));
        }
    }

    @Test
    public void eventsOfOneSessionShareItsSessionId() throws Exception {
        String first = unique("session");
        String second = unique("session");
        msdk.trackEvent(first, "{}");
        msdk.trackEvent(second, "{}");
        assertEquals(stored(first).getString("session_uuid"), stored(second).getString("session_uuid"));
    }

    @Test
    public void userInfoAndClientVersionGoIntoLaterEvents() throws Exception {
        String[] keys = {"accountId", "roleId", "zoneId", "level", "userCreateTime", "currentDiamond", "gameLanguage"};
        String[] fields = {"account_id", "role_id", "zone_id", "level", "user_create_time", "current_diamond", "game_language"};
        HashMap<String, String> user = new HashMap<>();
        for (String key : keys) {
            user.put(key, unique(key));
        }
        msdk.setUserInfo(user);
        String version = unique("1.0");
        msdk.updateClientVersion(version);
        String name = unique("user");
        msdk.trackEvent(name, "{}");
        JSONObject event = stored(name);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(user.get(keys[i]), event.getString(fields[i]));
        }
        assertEquals(version, event.getString("client_version"));
    }

    @Test
    public void attributionEventsComeBackFromGetCallbackInfo() throws Exception {
        String name = unique("attribution");
        msdk.trackAttributionEvent(name, "{\"channel\":\"ads\"}");
        JSONArray info = new JSONArray(msdk.getCallbackInfo());
        JSONObject last = info.getJSONObject(info.length() - 1);
        assertEquals(name, last.getString("event"));
        assertEquals("{\"channel\":\"ads\"}", last.getString("desc"));
    }

    @Test
    public void compactUrlGetsCommonAndEventPartsPlainUrlGetsTheEventsAsBuilt() throws Exception {
        String url = DataReportManager.getInstance().getSendUrl();
        List<String> compact = trackBatch("compact");
        await(() -> !received(compact.get(4)).isEmpty(), 10000);
        assertTrue(received(compact.get(4)).get(0).get("event_time") instanceof String);
        DataReportManager.getInstance().setSendUrl(url.replace("/compact", ""));
        try {
            List<String> plain = trackBatch("plain");
            await(() -> !received(plain.get(4)).isEmpty(), 10000);
            assertTrue(received(plain.get(4)).get(0).get("event_time") instanceof Long);
        } finally {
            DataReportManager.getInstance().setSendUrl(url);
        }
    }

    @Test
    public void reachingTheCacheLimitDropsTheOldestHalf() throws Exception {
        int size = db(EventDao::getAllSize);
        int full = Math.max(size, AppConfigManager.config_local_cache_limit - 5);
        db(dao -> {
            for (int i = size; i < full; i++) {
                ReportEvent sent = new ReportEvent();
                sent.eventContent = "{}";
                sent.upload = 1;
                dao.insertEvent(sent);
            }
            return null;
        });
        int oldest = db(dao -> dao.getHalf(1)).get(0).id;
        trackBatch("max");
        await(() -> db(EventDao::getAllSize) < full, 10000);
        assertEquals(full + 5 - AppConfigManager.config_local_cache_limit / 2, (int) db(EventDao::getAllSize));
        assertTrue(db(dao -> dao.getHalf(1)).get(0).id > oldest);
    }

    @Test
    public void aRefusedOrFailedReportLeavesItsEventsPending() throws Exception {
        GameServer.route("/msdk-test/refused", (exchange, body) ->
                "{\"code\":7,\"msg\":\"refused\",\"data\":{},\"time\":0}".getBytes(StandardCharsets.UTF_8));
        GameServer.route("/msdk-test/down", (exchange, body) -> {
            exchange.getResponseHeaders().set("X-Status", "503");
            return new byte[0];
        });
        String url = DataReportManager.getInstance().getSendUrl();
        URI base = URI.create(url);
        try {
            for (String path : new String[]{"refused", "down"}) {
                DataReportManager.getInstance().setSendUrl(base.getScheme() + "://" + base.getAuthority() + "/msdk-test/" + path + "?token=k");
                List<String> names = trackBatch("failed");
                await(() -> msdk.getCallbackInfo().contains("msdk_curl_error") && msdk.getCallbackInfo().contains(path + "?token=k"), 10000);
                for (String name : names) {
                    assertEquals(0, rows(name).get(0).upload);
                }
            }
        } finally {
            DataReportManager.getInstance().setSendUrl(url);
        }
    }
}
