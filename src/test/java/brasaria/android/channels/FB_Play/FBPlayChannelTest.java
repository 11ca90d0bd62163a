/*
 * Robolectric tests drive the FB_Play channel through SDKUtils the way the game's Lua side would.
 * They then check what the app sent back through Cocos2dxLuaJavaBridge, which dialogs Robolectric
 * saw shown, and how the flows react when AccountServer and GameServer ban an account, mark it for
 * deletion or reroute a reply. Each test starts from GamePlayer.launchFresh, and player.settle
 * follows each SDK call so background work and posted UI steps finish before any assertion. lua(n)
 * reads the payload last sent to Lua under code n. Tests that change the user URL or the login
 * route put them back in the same test.
 */
package brasaria.android.channels.FB_Play;

import static org.cocos2dx.lua.GamePlayer.lua;
import static org.cocos2dx.lua.GamePlayer.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sdk.util.SDKUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GamePlayer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import brasaria.android.channels.USNet.Brasaria_US_LoginAuth;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.secret.DK_CreateSecret;
import server.AccountServer;
import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FBPlayChannelTest {
    /**
     * Replaced before each test, so no activity or dialog from an earlier test is in play.
     */
    private GamePlayer player;

    @Before
    public void launch() throws Exception {
        player = GamePlayer.launchFresh();
    }

    /**
     * lua(2) must hold a JSON object here, so a login that stops at a dialog makes this helper
     * throw instead of returning.
     */
    private JSONObject login() throws Exception {
        SDKUtils.login();
        player.settle();
        return new JSONObject(lua(2));
    }

    /**
     * Only the dialog Robolectric saw shown last is searched, so a view in a dialog underneath it
     * is not found. The id name doubles as the assertion message, so a failure names the missing
     * view.
     */
    private View dialogWith(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        assertTrue(idName, dialog.isShowing() && dialog.findViewById(id) != null);
        return dialog.findViewById(id);
    }

    @Test
    public void initReportsTwiceAndAnswersFromTheChannelFlags() {
        // Init must report to Lua under code 0 with empty data exactly twice. The whole call
        // string is matched, so a code 0 call that carries data is not counted.
        assertEquals(2, Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.equals("sdkCallLua 0|")).count());
        // The JSON is compared as an exact string, so key order matters as well as the flags. The
        // three boolean getters must agree with it, and a method the channel does not list
        // ("Share") answers false.
        assertEquals("{\"UserCenter\":\"Enabled\",\"SwitchAccount\":\"Disabled\",\"Logout\":\"Enabled\"}", SDKUtils.getSupportedMethods());
        assertTrue(SDKUtils.isSupportAccountCenter());
        assertTrue(SDKUtils.isSupportLogout());
        assertFalse(SDKUtils.isSupportSwitchAccount());
        assertFalse(SDKUtils.isSupport(params("arg", "Share")));
    }

    @Test
    public void guestRegistersThenReturnsThroughTheBindPrompt() throws Exception {
        // Logging out before any login answers under code 6 with empty data, while a logout after
        // a login answers under code 5 further down.
        SDKUtils.logout();
        player.settle();
        assertEquals("", lua(6));

        JSONObject first = login();
        // The first login on a fresh game registers a guest: loginType "1" inside the nested data
        // string, and a non-empty token.
        assertEquals("1", new JSONObject(first.getString("data")).getString("loginType"));
        assertFalse(first.getString("tokenId").isEmpty());
        SDKUtils.logout();
        player.settle();
        assertEquals("", lua(5));

        // Clearing the record lets the null check below show that the returning guest's login has
        // not reached Lua yet.
        Cocos2dxLuaJavaBridge.calls.clear();
        SDKUtils.login();
        player.settle();
        // A returning guest is held at the bind prompt, and nothing is sent under code 2 until the
        // prompt is closed.
        assertEquals(null, lua(2));
        dialogWith("brasaria_us_bindaccount_google_msg");
        player.play("click brasaria_us_bindaccount_close_btn");
        JSONObject again = new JSONObject(lua(2));
        // Closing the prompt completes the login as the same account, now with loginType "10"
        // instead of "1".
        assertEquals(first.getString("id"), again.getString("id"));
        assertEquals("10", new JSONObject(again.getString("data")).getString("loginType"));
    }

    @Test
    public void refusedGuestLoginShowsItsDialogOrEndsInLua3() throws Exception {
        String uid = login().getString("id");
        SDKUtils.logout();
        // A banned account gets the closure dialog instead of a login answer.
        AccountServer.setBanned(uid, true);
        SDKUtils.login();
        player.settle();
        dialogWith("brasaria_account_closure_tip_confirm");

        AccountServer.setBanned(uid, false);
        // After the ban is lifted, marking the account for deletion brings up the deletion
        // reminder instead.
        AccountServer.setPendingDeletion(uid, true);
        SDKUtils.login();
        player.settle();
        dialogWith("brasaria_destoryreminder_exit");

        // A local URL on port 1 makes the request fail, and the login ends under code 3 with "-3".
        // The URL is restored before the assertion, so it is put back even when the assertion
        // fails.
        String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
        Brasaria_Entry_Model.getInstance().netInitData.setUser_url("http://127.0.0.1:1");
        SDKUtils.login();
        player.settle();
        Brasaria_Entry_Model.getInstance().netInitData.setUser_url(url);
        assertEquals("-3", lua(3));
    }

    @Test
    public void guestLoginAnswerWithoutLoginTypeEndsInLua3() throws Exception {
        // The replaced login handler answers status "0" with a token but no loginType field. The
        // reply is encrypted with the client's own DES helper and key so the client can read it,
        // and any encryption error is rethrown wrapped in an IOException.
        GameServer.route("/uMember/userLoginMgr.do", (exchange, body) -> {
            try {
                return DK_CreateSecret.EncryptByDESFromStringKey("{\"status\":\"0\",\"reset\":\"1000\",\"desc\":\"ok\","
                        + "\"tokenId\":\"t1\",\"userInfo\":{\"id\":\"7\",\"userName\":\"g\"}}", Brasaria_Statics.SecretKey)
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
        });
        // AccountServer.register runs in finally, whether or not the login throws.
        try {
            SDKUtils.login();
            player.settle();
        } finally {
            AccountServer.register();
        }
        // A reply without loginType is reported to Lua as a failure: "-3" under code 3.
        assertEquals("-3", lua(3));
    }

    @Test
    public void accountCentreBindsAndCloses() throws Exception {
        String uid = login().getString("id");
        SDKUtils.showAccountCenter();
        player.settle();
        // The user-id view in the account centre must show the id returned by the login.
        assertEquals(uid, ((TextView) dialogWith("brasaria_us_usercenter_userid")).getText().toString());
        player.play("click brasaria_us_usercenter_close_btn");

        // A fresh guest has no binding and answers "0". Binding through the google row makes it
        // answer "1".
        assertEquals("0", SDKUtils.checkBindAccount(null));
        SDKUtils.ucenterBindAccount();
        player.settle();
        player.play("click brasaria_us_bindaccount_google_msg");
        player.play("answer");
        player.play("click brasaria_us_new_reminderbox_confirm");
        // The bound platform reaches Lua under code 73 only after the reminder is confirmed.
        assertEquals("{\"platform\":\"google\"}", lua(73));
        assertEquals("1", SDKUtils.checkBindAccount(null));

        SDKUtils.callClearAccount(params());
        player.settle();
        // Clearing the account reports the current user's id to Lua under code 69.
        assertEquals(uid, new JSONObject(lua(69)).getString("userId"));
    }

    @Test
    public void exitBoxConfirmFinishesTheGame() throws Exception {
        SDKUtils.showExitDialog(params());
        player.settle();
        player.play("click brasaria_us_exitreminderbox_cancel");
        // Cancel leaves the top activity running, while confirm marks it finishing.
        assertFalse(player.top().isFinishing());
        SDKUtils.showExitDialog(params());
        player.settle();
        player.play("click brasaria_us_exitreminderbox_confirm");
        assertTrue(player.top().isFinishing());
    }

    @Test
    public void checkAccountBindCountsThePlatformsBound() throws Exception {
        Brasaria_UserInfo user = Brasaria_Entry_Model.getInstance().userInfo;
        // The binding list in each case is also the assertion message. "0330" alone gives 1 and
        // "0231" alone gives 2, while both give 1 + 2 = 3, so the result adds a value per bound id
        // rather than counting entries.
        String[][] cases = {{"[]", "0"}, {"[{\"binddingPlatformId\":\"0330\"}]", "1"},
                {"[{\"binddingPlatformId\":\"0231\"}]", "2"},
                {"[{\"binddingPlatformId\":\"0231\"},{\"binddingPlatformId\":\"0330\"}]", "3"}};
        for (String[] c : cases) {
            user.setUserBindingInfo(new JSONArray(c[0]));
            assertEquals(c[0], Integer.parseInt(c[1]), Brasaria_FBPlay_Charging.CheckAccountBind());
        }
    }

    @Test
    public void platformLoginCheckBranchesOnStatusAndReset() throws Exception {
        // Outcomes are recorded in call order as "ok <userInfo>" or "fail <status>".
        final List<String> results = new ArrayList<>();
        Brasaria_US_LoginAuth.OnCompleteListener listener = new Brasaria_US_LoginAuth.OnCompleteListener() {
            @Override
            public void onComplete_Success(String tokenId, String userInfo) {
                results.add("ok " + userInfo);
            }

            @Override
            public void onComplete_Fail(int status, String message) {
                results.add("fail " + status);
            }
        };
        // With a userId in the shared login map, the first check succeeds. The new user's id is
        // parsed from the JSON after the three-character "ok " prefix.
        Brasaria_Statics.mHashMap_Login.clear();
        Brasaria_Statics.mHashMap_Login.put("userId", "g-1");
        new Brasaria_US_LoginAuth(player.top(), "0330", listener).start();
        player.settle();
        String uid = new JSONObject(results.get(0).substring(3)).getString("id");

        AccountServer.setPendingDeletion(uid, true);
        new Brasaria_US_LoginAuth(player.top(), "0330", listener).start();
        player.settle();
        dialogWith("brasaria_destoryreminder_exit");
        Brasaria_Statics.mHashMap_Login.clear();
        new Brasaria_US_LoginAuth(player.top(), "0330", listener).start();
        player.settle();

        String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
        Brasaria_Entry_Model.getInstance().netInitData.setUser_url("http://127.0.0.1:1");
        new Brasaria_US_LoginAuth(player.top(), "0330", listener).start();
        player.settle();
        Brasaria_Entry_Model.getInstance().netInitData.setUser_url(url);
        // The three starts after the first add only two outcomes, so one of them calls neither
        // listener method. The two recorded failures must read fail 1006, then fail -1.
        assertEquals("[fail 1006, fail -1]", results.subList(1, results.size()).toString());
    }

    @Test
    public void savedUserIsLoadedAtTheNextStart() throws Exception {
        // The user is saved with a known id, then a second GamePlayer is started with launch
        // rather than launchFresh. The service code afterwards is built from that id: "1-424242".
        Brasaria_UserInfo user = new Brasaria_UserInfo();
        user.setUserID("424242");
        Brasaria_UserInfo.save(player.top(), user);
        new GamePlayer().launch();
        assertEquals("1-424242", SDKUtils.getServiceCode());
    }
}
