/*
 * Drives SDKUtils' static bridge methods inside a game launched by GamePlayer and checks their
 * effects: calls sent back to Lua, requests the game server received, permission flows,
 * screenshots, saved images, focus and touch forwarding, the clipboard, locale and restart. Each
 * test launches a new player after clearing the Lua call log and the server request log. After
 * each asynchronous call, settle() runs the loopers and threads until they are quiet, and only
 * then are the logs read. Lua calls are recorded as "sdkCallLua <code>|<data>", so a check names a
 * code and its exact data.
 */
package com.sdk.util;

import static org.cocos2dx.lua.GamePlayer.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.mystique.basic.core.BasicPermissionActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GamePlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilsTest {
    private GamePlayer player;

    @Before
    public void launch() throws Exception {
        // Both logs are static and shared between tests, so they are cleared before launch;
        // otherwise earlier calls could satisfy later checks.
        Cocos2dxLuaJavaBridge.calls.clear();
        GameServer.requests.clear();
        player = new GamePlayer().launch();
    }

    private boolean lua(String call) {
        // The whole entry must match, so lua("0|") requires code 0 with empty data, not just any
        // code-0 call.
        return Cocos2dxLuaJavaBridge.calls.contains("sdkCallLua " + call);
    }

    private boolean posted(String start) {
        for (String request : GameServer.requests) {
            // A prefix match lets a test name the method, path and start of the body without the
            // rest.
            if (request.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootstrapRunsInitFromTheGameActivity() {
        assertTrue(player.top() instanceof AppActivity);
        // SDKUtils must hold the very activity on top, compared by identity, and init reaches Lua
        // as code 0 with no data.
        assertTrue(SDKUtils.getInstance().activity == player.top());
        assertTrue(lua("0|"));
    }

    @Test
    public void deviceInfoAndReportsReachTheServer() throws Exception {
        // A missing asset gives the empty string.
        assertEquals("", SDKUtils.readAssetsFile(params("filePath", "missing.json")));

        SDKUtils.reportDeviceInfo(params("reportUrl", "http://127.0.0.1:18480/report/device", "level", "3"));
        SDKUtils.reportDeviceLog(params("reportUrl", "http://127.0.0.1:18480/report/log", "indexStr", "idx1", "jsonData", "{}"));
        // Nothing listens on port 1; this report must not add a second code-27 success, which the
        // count of exactly one confirms.
        SDKUtils.reportDeviceInfo(params("reportUrl", "http://127.0.0.1:1/closed", "level", "4"));
        player.settle();

        assertTrue(posted("POST /report/device {\"level\":\"3\"}"));
        // A log report posts the index, a newline, then the JSON.
        assertTrue(posted("POST /report/log idx1\n{}"));
        assertTrue(lua("27|{\"code\":0,\"msg\":\"ok\"}"));
        assertTrue(lua("28|{\"code\":0,\"msg\":\"ok\"}"));
        assertEquals(1, Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.startsWith("sdkCallLua 27|")).count());
    }

    @Test
    public void storagePermissionThenScreenshotsReachLua() throws Exception {
        // Before the request the permission is not held ("0"); once "answer" grants it, Lua gets
        // code 58 and the check returns "1".
        assertEquals("0", SDKUtils.checkStoragePermission(null));
        SDKUtils.requestSavePermission(null);
        player.settle();
        player.play("answer");
        assertTrue(lua("58|"));
        assertEquals("1", SDKUtils.checkStoragePermission(null));

        // Inserting an image under Pictures/Screenshots/ and notifying the resolver imitates a
        // saved screenshot; the last Lua call must be code 25 with its path.
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_1.png");
        shot.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        shot.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots/");
        ContentResolver resolver = player.top().getContentResolver();
        resolver.notifyChange(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot), null);
        player.settle();
        String last = Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
        assertTrue(last, last.startsWith("sdkCallLua 25|") && last.contains("/Pictures/Screenshots/Screenshot_1"));
    }

    @Test
    public void imagesSaveToThePhotosAndAnUndecodableOneFails() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A real PNG decodes and is saved (code 17); a missing file decodes to nothing and reports
        // 18, leaving exactly one insert.
        SDKUtils.saveImageToPhoto(params("path", "src/main/res/drawable/notification_icon.png", "dirName", "shots"));
        player.settle();
        assertTrue(lua("17|"));
        SDKUtils.saveImageToPhoto(params("path", "no/such.png", "dirName", "shots"));
        player.settle();
        assertTrue(lua("18|"));
        assertEquals(1, shadowOf(resolver).getInsertStatements().size());
    }

    @Test
    public void deniedPermissionTellsLuaWhetherItMayAskAgain() throws Exception {
        SDKUtils.requestSavePermission(null);
        player.settle();
        Activity asking = player.top();
        String[] permission = {"android.permission.READ_MEDIA_IMAGES"};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // When the rationale would be shown, a denial means the app may ask again, so Lua gets 56.
        shadowOf(asking.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
        asking.onRequestPermissionsResult(1, permission, denied);
        player.settle();
        assertTrue(lua("56|"));

        SDKUtils.requestSavePermission(null);
        player.settle();
        // Without a rationale the denial is final and Lua gets 57; the asking screen is a
        // BasicPermissionActivity.
        shadowOf(asking.getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], false);
        player.top().onRequestPermissionsResult(1, permission, denied);
        player.settle();
        assertTrue(lua("57|"));
        assertTrue(asking instanceof BasicPermissionActivity);
    }

    @Test
    public void appControlReachesTheGameActivity() throws Exception {
        assertTrue(Long.parseLong(SDKUtils.getGameStartCostTime(null)) >= 0);
        // The launch image counts as loaded until closeLaunchImage, after which the check answers
        // "0".
        assertEquals("1", SDKUtils.hasLoadLaunchImage(null));
        SDKUtils.closeLaunchImage(null);
        assertEquals("0", SDKUtils.hasLoadLaunchImage(null));

        player.play("back");
        assertTrue(lua("30|{}"));

        // Only the false sent while listening reaches Lua: the first false comes before listening
        // starts, and params() without isListener turns listening off before the true.
        SDKUtils.onWindowFocusChanged(false);
        SDKUtils.listenerFocusChange(params("isListener", "true"));
        SDKUtils.onWindowFocusChanged(false);
        SDKUtils.listenerFocusChange(params());
        SDKUtils.onWindowFocusChanged(true);
        player.settle();
        assertTrue(lua("29|{\"hasFocus\":0}"));
        assertFalse(lua("29|{\"hasFocus\":1}"));

        Cocos2dxGLSurfaceView.touches.clear();
        // A plain touch gives down then up; isCancel first adds a cancel spread over pointer ids 0
        // to 9 at the same point, then down and up.
        SDKUtils.sendTouchEvent(params("id", "1", "x", "10", "y", "20"));
        SDKUtils.sendTouchEvent(params("id", "1", "x", "10", "y", "20", "isCancel", "1"));
        player.settle();
        assertEquals("[down 1 10.0 20.0, up 1 10.0 20.0, cancel [0, 1, 2, 3, 4, 5, 6, 7, 8, 9] "
                + "[10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0, 10.0] [20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0], "
                + "down 1 10.0 20.0, up 1 10.0 20.0]", Cocos2dxGLSurfaceView.touches.toString());

        SDKUtils.copyWithString(params("content", "hello"));
        ClipboardManager clipboard = (ClipboardManager) player.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // restartSelfApp ends the process; play turns that System.exit into "exit 0" so the run
        // goes on.
        assertEquals("exit 0", player.play("SDKUtils.restartSelfApp {}"));
    }

    @Test
    public void localeChoiceFollowsTheLocaleId() throws Exception {
        // Ids 2, 3 and 4 give German, French and Spanish, and 9 gives English.
        String[][] cases = {{"2", "de"}, {"3", "fr"}, {"4", "es"}, {"9", "en"}};
        for (String[] c : cases) {
            SDKUtils.updateLocale(params("localeId", c[0]));
            assertEquals(c[1], player.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    @Test
    public void serverBackedCallsSendWhatTheGameGives() throws Exception {
        SDKUtils.getPushToken();
        player.settle();
        // The push token appears in a toast as a 36-character UUID-shaped value.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("推送token: [0-9a-f-]{36}"));
        SDKUtils.submitExtraData(params("type", "1", "roleId", "r1", "roleName", "Ann", "roleLevel", "3",
                "serverId", "s1", "serverName", "One", "vipLevel", "0"));
        SDKUtils.sendAnalyticsInfoLog(params("logKey", "level_up", "jsonStr", "{\"level\":4}"));
        SDKUtils.clientLog(params("logID", "7", "logKey", "battle", "jsonStr", "{\"win\":1}"));
        SDKUtils.loadUrl(params("url", "http://127.0.0.1:18480/notice", "type", "1", "hideBtns", "1"));
        player.settle();

        assertTrue(posted("POST /log/role"));
        assertTrue(posted("POST /log/analytics"));
        assertTrue(posted("POST /log/game"));
        // loadUrl starts an activity whose intent carries the URL as its data.
        assertEquals("http://127.0.0.1:18480/notice", player.started.get(player.started.size() - 1).getDataString());
        assertEquals("global", SDKUtils.getSdkGameExtValue(params("configKey", "gameRegion")));
        // An unknown config key gives the empty string.
        assertEquals("", SDKUtils.getSdkGameExtValue(params("configKey", "none")));
    }
}
