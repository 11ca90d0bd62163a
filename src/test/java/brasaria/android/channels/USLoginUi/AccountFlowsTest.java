/*
 * Robolectric tests walk the US login dialogs through player.play scripts of "click <id>", "type
 * <id> <text>", "answer", "back" and SDK calls by name, always starting from a login made in
 * @Before. They cover account switching, platform and email binding and unbinding, email sign-in,
 * password reset and change, input checks, error texts and activity-result routing. Helpers find
 * views by resource name, read their text and look up string resources, so expected messages
 * follow the app's own resources. AccountServer provides the accounts and lets tests ban them, and
 * its codes list must stay empty when the input checks reject a form.
 */
package brasaria.android.channels.USLoginUi;

import static org.cocos2dx.lua.GamePlayer.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;
import server.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    private GamePlayer player;

    @Before
    public void launch() throws Exception {
        player = GamePlayer.launchFresh();
        // Each test begins after a first login on a fresh game, so lua(2) holds that account's
        // login answer.
        player.play("SDKUtils.login");
    }

    /** Whether any showing dialog has this view (the loading dialog, say). */
    private boolean showing(String idName) {
        int id = player.top().getResources().getIdentifier(idName, "id", player.top().getPackageName());
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(id) != null);
    }

    private String text(String idName) {
        return ((TextView) player.view(idName)).getText().toString();
    }

    /**
     * Expected messages are read from the app's string resources by name rather than written out
     * as text.
     */
    private String string(String name) {
        return player.top().getString(player.top().getResources().getIdentifier(name, "string", player.top().getPackageName()));
    }

    private void toSwitch() throws Exception {
        player.play("SDKUtils.showAccountCenter", "click brasaria_us_usercenter_switchaccount");
        // While nothing is bound, a tip appears before the sign-in rows and must be cancelled.
        // Once something is bound there is no tip, so the view is checked before clicking.
        if (player.view("brasaria_us_bindchange_cancel") != null) {
            player.play("click brasaria_us_bindchange_cancel");
        }
    }

    private JSONObject emailLogin(String email, String password) throws Exception {
        toSwitch();
        player.play("click brasaria_us_changelogin_email", "type brasaria_registerdialog_user_editText " + email,
                "type brasaria_registerdialog_pwd_editText " + password, "click brasaria_registerdialog_regist_button");
        // lua(12) can still return an earlier switch answer, which is why some tests clear the
        // recorded calls before calling this helper.
        return new JSONObject(lua(12));
    }

    private void bindEmail(String email, String code) throws Exception {
        // Requests a code, enters it and always sets the password to abc123.
        player.play("click brasaria_us_bindaccount_email_msg", "type brasaria_emailbinddialog_user_editText " + email,
                "click brasaria_emailbinddialog_code_button", "type brasaria_emailbinddialog_code_editText " + code,
                "type brasaria_emailbinddialog_pwd_editText abc123", "click brasaria_emailbinddialog_regist_button");
    }

    private void bindAllFromTheUserCentre() throws Exception {
        player.play("SDKUtils.showAccountCenter", "click brasaria_us_usercenter_bindaccount");
        for (String row : new String[] {"google", "fb", "twitter"}) {
            // After each sign-in answer and confirm, the bind dialog is reopened so the row text
            // shows the new state.
            player.play("click brasaria_us_bindaccount_" + row + "_msg", "answer", "click brasaria_us_new_reminderbox_confirm",
                    "SDKUtils.ucenterBindAccount");
            assertEquals("Unbind", text("brasaria_us_bindaccount_" + row + "_msg"));
        }
        // Code "000001" completes the email binding, which is reported under code 73 and leaves
        // the email row reading "Details".
        bindEmail("a@example.com", "000001");
        player.play("click brasaria_us_new_reminderbox_confirm");
        assertEquals("{\"platform\":\"email\"}", lua(73));
        assertEquals("Details", text("brasaria_us_bindaccount_email_msg"));
    }

    @Test
    public void switchShowsTheTipWhileNothingIsBoundThenSignsInThroughEachRow() throws Exception {
        Set<String> ids = new HashSet<>();
        // The set keeps only distinct ids. The guest, three platform sign-ins and one email
        // sign-in give 5, so each sign-in must reach a new account.
        ids.add(new JSONObject(lua(2)).getString("id"));
        player.play("SDKUtils.showAccountCenter", "click brasaria_us_usercenter_switchaccount");
        assertNotNull(player.view("brasaria_us_bindchange_confirm"));
        player.play("click brasaria_us_bindchange_cancel");
        for (String row : new String[] {"google", "fb", "twitter"}) {
            player.play("click brasaria_us_changelogin_" + row, "answer");
            JSONObject user = new JSONObject(lua(12));
            assertFalse(user.getString("tokenId").isEmpty());
            ids.add(user.getString("id"));
            player.play("SDKUtils.showAccountCenter", "click brasaria_us_usercenter_switchaccount");
        }
        player.play("click brasaria_us_usercenter_close_btn");
        ids.add(emailLogin("e@example.com", "abc123").getString("id"));
        assertEquals(5, ids.size());
        assertEquals("e@example.com", Brasaria_FBPlay_Charging.BindEmail);
    }

    @Test
    public void refusedSwitchOffersRetryAndBannedOrClosingAccountsEndTheFlow() throws Exception {
        toSwitch();
        // "back" cancels the Google sign-in and shows the ucenter_0 message, and confirming the
        // reminder allows a retry.
        player.play("click brasaria_us_changelogin_google", "back");
        assertEquals(string("brasaria_ucenter_0"), text("brasaria_us_reminderbox_message"));
        player.play("click brasaria_us_reminderbox_confirm", "click brasaria_us_changelogin_google", "answer");
        String uid = new JSONObject(lua(12)).getString("id");

        AccountServer.setBanned(uid, true);
        toSwitch();
        // A banned account shows a tip and, after cancel, the ucenter_1200 message. Once the ban
        // is lifted, a retry signs in to the same id.
        player.play("click brasaria_us_changelogin_google", "answer", "click brasaria_tip_cancel");
        assertEquals(string("brasaria_ucenter_1200"), text("brasaria_us_reminderbox_message"));
        AccountServer.setBanned(uid, false);
        Cocos2dxLuaJavaBridge.calls.clear();
        player.play("click brasaria_us_reminderbox_confirm", "click brasaria_us_changelogin_google", "answer");
        assertEquals(uid, new JSONObject(lua(12)).getString("id"));

        // The first address ends at the closure tip and the second at the deletion reminder, with
        // the loading dialog gone after each. Exiting the reminder finishes the activity.
        emailLogin("banned@example.com", "abc123");
        player.play("click brasaria_account_closure_tip_confirm");
        assertFalse(showing("brasaria_loading_msg"));
        player.play("type brasaria_registerdialog_user_editText closing@example.com", "click brasaria_registerdialog_regist_button");
        assertFalse(showing("brasaria_loading_msg"));
        player.play("click brasaria_destoryreminder_exit");
        assertTrue(player.top().isFinishing());
    }

    @Test
    public void userCentreBindsEachPlatformAndAnotherAccountIsRefused() throws Exception {
        bindAllFromTheUserCentre();
        player.play("click brasaria_us_bindaccount_close_btn");
        emailLogin("b@example.com", "abc123");
        // Google is already bound to the first account, so binding it to a second email account
        // shows the 9013 text. Cancelling sends "{}" under code 74, and the row still reads
        // "Bind".
        player.play("SDKUtils.ucenterBindAccount", "click brasaria_us_bindaccount_google_msg", "answer");
        assertEquals(string("brasaria_us_ui_string_errorcode_9013"), text("brasaria_us_reminderbox_message"));
        player.play("click brasaria_us_reminderbox_cancel");
        assertEquals("{}", lua(74));
        assertEquals("Bind", text("brasaria_us_bindaccount_google_msg"));
    }

    @Test
    public void quickLoginPromptBindsAnEmailAndTheLoginEnds() throws Exception {
        String uid = new JSONObject(lua(2)).getString("id");
        player.play("SDKUtils.logout");
        Cocos2dxLuaJavaBridge.calls.clear();
        player.play("SDKUtils.login");
        // Code "123456" is rejected with the ucenter_1003 toast. With "000001" the binding goes
        // through, but the login stays held until the reminder is confirmed.
        bindEmail("q@example.com", "123456");
        assertEquals(string("brasaria_ucenter_1003"), ShadowToast.getTextOfLatestToast());
        player.play("type brasaria_emailbinddialog_code_editText 000001", "click brasaria_emailbinddialog_regist_button");
        assertNull(lua(2));
        player.play("click brasaria_us_new_reminderbox_confirm");
        assertEquals(uid, new JSONObject(lua(2)).getString("id"));
        assertEquals("q@example.com", Brasaria_FBPlay_Charging.BindEmail);
    }

    @Test
    public void userCentreUnbindsEachPlatformAndTheEmail() throws Exception {
        bindAllFromTheUserCentre();
        String uid = new JSONObject(lua(2)).getString("id");
        AccountServer.setBanned(uid, true);
        // While the account is banned, an unbind attempt ends in "{}" under code 76 once the tip
        // is cancelled.
        player.play("click brasaria_us_bindaccount_google_msg", "click brasaria_tip_cancel");
        assertEquals("{}", lua(76));
        AccountServer.setBanned(uid, false);
        for (String row : new String[] {"google", "fb", "twitter"}) {
            player.play("click brasaria_us_bindaccount_" + row + "_msg");
            assertEquals("Bind", text("brasaria_us_bindaccount_" + row + "_msg"));
        }
        // Code 75 carries the last platform unbound, which is twitter.
        assertEquals("{\"platform\":\"twitter\"}", lua(75));
        // Removing the email rejects "000001" with "{}" under 76 and accepts "000002" under 75.
        // Afterwards no binding is left and checkBindAccount answers "0".
        player.play("click brasaria_us_bindaccount_email_msg", "click brasaria_emaildetaildialog_unregist_button",
                "click brasaria_us_new_reminderbox_confirm", "click brasaria_emaildeletedialog_code_button",
                "type brasaria_emaildeletedialog_code_editText 000001", "click brasaria_emaildeletedialog_regist_button");
        assertEquals("{}", lua(76));
        player.play("type brasaria_emaildeletedialog_code_editText 000002", "click brasaria_emaildeletedialog_regist_button",
                "click brasaria_us_new_reminderbox_confirm");
        assertEquals("{\"platform\":\"email\"}", lua(75));
        assertEquals("0", SDKUtils.checkBindAccount(null));
    }

    @Test
    public void forgottenAndChangedEmailPasswordsSignIn() throws Exception {
        emailLogin("p@example.com", "abc123");
        toSwitch();
        // After the reset, the address signs in with pw000001. The password is then changed to
        // xyz789 from the email details, and the new password signs in.
        player.play("click brasaria_us_changelogin_email", "click brasaria_changepwd_tip",
                "type brasaria_emailresetpwddialog_user_editText p@example.com", "click brasaria_emailresetpwd_regist_button",
                "click brasaria_us_new_reminderbox_confirm");
        Cocos2dxLuaJavaBridge.calls.clear();
        player.play("type brasaria_registerdialog_user_editText p@example.com", "type brasaria_registerdialog_pwd_editText pw000001",
                "click brasaria_registerdialog_regist_button");
        assertNotNull(lua(12));

        player.play("SDKUtils.ucenterBindAccount", "click brasaria_us_bindaccount_email_msg", "click brasaria_emaildetaildialog_cgpwd_button",
                "type brasaria_changepwddialog_oldpwd_editText pw000001", "type brasaria_changepwddialog_newpwd_editText xyz789",
                "click brasaria_changepwddialog_regist_button", "click brasaria_us_new_reminderbox_confirm",
                "click brasaria_emaildetaildialog_us_back", "click brasaria_us_bindaccount_close_btn");
        Cocos2dxLuaJavaBridge.calls.clear();
        assertNotNull(emailLogin("p@example.com", "xyz789"));
    }

    @Test
    public void emailLoginLogsTheServerReplyOnlyEncrypted() throws Exception {
        Logs.SetShowLogs(true);
        String token = emailLogin("l@example.com", "abc123").getString("tokenId");
        Logs.SetShowLogs(false);
        // No info line starting "GetData" may contain the token returned by the login.
        assertFalse(ShadowLog.getLogsForTag("info").stream().anyMatch(l -> l.msg.startsWith("GetData") && l.msg.contains(token)));
    }

    @Test
    public void bindDialogBackOpensTheUserCentre() throws Exception {
        player.play("SDKUtils.ucenterBindAccount", "click brasaria_us_bindaccount_back_btn");
        // Back from the bind dialog must leave the user centre's switch-account view showing.
        assertNotNull(player.view("brasaria_us_usercenter_switchaccount"));
    }

    @Test
    public void emailDialogsCheckAddressAndPasswordInOrder() throws Exception {
        // Each case passes every check before the one whose toast it expects, so the order of the
        // checks is what is tested. The cases run on the register form and then the bind form.
        String[][] cases = {{"", "abc123", "brasaria_regist_tip_username_null_email"},
                {"nomail", "abc123", "brasaria_regist_tip_username_emailerror"},
                {"a@b.c", "", "brasaria_regist_tip_null_pwd"}, {"a@b.c", "ab1", "brasaria_regist_tip_pwd_error"},
                {"a@b.c", "123456", "brasaria_regist_tip_pwd_allnum"}, {"a@b.c", "abcdef", "brasaria_regist_tip_pwd_allenglish"},
                {"a@b.c", "abc 123", "brasaria_regist_tip_pwd_spaces"}, {"a@b.c", "abc12\u00e9", "brasaria_regist_tip_pwd_formaterror"}};
        toSwitch();
        player.play("click brasaria_us_changelogin_email");
        for (String form : new String[] {"registerdialog", "emailbinddialog"}) {
            if (form.equals("emailbinddialog")) {
                // The bind form gets a code typed in, so the address and password checks are what
                // reject it.
                player.play("click brasaria_emaildialog_us_back", "click brasaria_us_usercenter_close_btn", "SDKUtils.ucenterBindAccount",
                        "click brasaria_us_bindaccount_email_msg", "type brasaria_emailbinddialog_code_editText 1");
            }
            for (String[] c : cases) {
                ((TextView) player.view("brasaria_" + form + "_user_editText")).setText(c[0]);
                ((TextView) player.view("brasaria_" + form + "_pwd_editText")).setText(c[1]);
                player.play("click brasaria_" + form + "_regist_button");
                assertEquals(c[1], string(c[2]), ShadowToast.getTextOfLatestToast());
            }
        }
        // No code was requested from the server and no sign-in answer reached Lua, so every case
        // was stopped on the client.
        assertEquals(0, AccountServer.codes.size() + Cocos2dxLuaJavaBridge.calls.stream().filter(c -> c.startsWith("sdkCallLua 12")).count());
    }

    @Test
    public void bindDialogShowsBoundPlatformsAsUnbindAndTheEmailAsDetails() throws Exception {
        // This binding and email are set directly instead of through the dialogs.
        Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(
                new JSONArray("[{\"binddingPlatformId\":\"0330\",\"binddingUserId\":\"g\"}]"));
        Brasaria_FBPlay_Charging.mBindMap = null;
        Brasaria_FBPlay_Charging.BindEmail = "x@example.com";
        player.play("SDKUtils.ucenterBindAccount");
        // Each row gives the platform, its expected text and the selector drawable its background
        // must come from.
        String[][] expected = {{"google", "Unbind", "bind"}, {"fb", "Bind", "back"}, {"twitter", "Bind", "back"},
                {"email", "Details", "bind"}};
        for (String[] e : expected) {
            View button = player.view("brasaria_us_bindaccount_" + e[0] + "_msg");
            assertEquals(e[1], ((TextView) button).getText().toString());
            int selector = player.top().getResources().getIdentifier("brasaria_us_bt_" + e[2] + "_selector", "drawable",
                    player.top().getPackageName());
            assertEquals(e[0], selector, shadowOf(button.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void errorTextsAboveCode9000ComeFromTheUsTableOthersFromTheUcenterOne() throws Exception {
        // Facebook is bound on the first account. A cancelled sign-in shows ucenter_10, a code
        // under 9000, while binding Facebook to a second account shows the US table's 9012, and a
        // wrong password shows 9006.
        player.play("SDKUtils.ucenterBindAccount", "click brasaria_us_bindaccount_fb_msg", "answer", "click brasaria_us_new_reminderbox_confirm");
        emailLogin("b@example.com", "abc123");
        player.play("SDKUtils.ucenterBindAccount", "click brasaria_us_bindaccount_fb_msg", "back");
        assertEquals(string("brasaria_ucenter_10"), text("brasaria_us_reminderbox_message"));
        player.play("click brasaria_us_reminderbox_confirm", "answer");
        assertEquals(string("brasaria_us_ui_string_errorcode_9012"), text("brasaria_us_reminderbox_message"));
        player.play("click brasaria_us_reminderbox_cancel");
        emailLogin("b@example.com", "abc999");
        assertEquals(string("brasaria_us_ui_string_errorcode_9006"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activityResultsReachTheSignInThatAskedByRequestCode() throws Exception {
        // Each row pairs a sign-in with the request code its result must carry.
        String[][] rows = {{"google", "9001001"}, {"fb", "64206"}, {"twitter", "140"}};
        for (String[] row : rows) {
            toSwitch();
            player.play("click brasaria_us_changelogin_" + row[0]);
            // A result with an unrelated request code brings up no reminder. The same cancel with
            // the row's own code is expected to bring one up, which is dismissed before the next
            // row.
            SDKUtils.getInstance().onActivityResult(4242, Activity.RESULT_CANCELED, null);
            player.settle();
            assertNull(row[0], player.view("brasaria_us_reminderbox_confirm"));
            SDKUtils.getInstance().onActivityResult(Integer.parseInt(row[1]), Activity.RESULT_CANCELED, null);
            player.settle();
            player.play("click brasaria_us_reminderbox_cancel");
        }
    }
}
