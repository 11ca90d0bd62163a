/*
 * Robolectric tests for the Google channel cover payments, store queries, sharing, Facebook friend
 * pages, pre-registration rewards and the calls this channel leaves unanswered. Each test starts
 * with no Facebook access token, a fresh game and an empty record of Lua calls. @After sets the
 * billing client back to unpaid and zeroes the channel's static login type, because both are
 * static and outlive the test. Tests read Lua calls through lua(), which also clears them, so each
 * assertion covers only what happened since the previous read. storeHolds uses setPaid to leave a
 * purchase in the store without passing through the app's payment flow.
 */
package brasaria.android.channels.Google;

import static org.cocos2dx.lua.GamePlayer.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.facebook.AccessToken;
import com.sdk.util.SDKUtils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GamePlayer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

@RunWith(RobolectricTestRunner.class)
public class PayAndSocialTest {
    private GamePlayer player;

    @Before
    public void launch() throws Exception {
        // The current token is cleared before launch, so no token left by an earlier test is
        // present when the game starts.
        AccessToken.setCurrentAccessToken(null);
        player = GamePlayer.launchFresh();
        // Dropping the calls made during launch means lua() later returns only what the test
        // itself caused.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    @After
    public void unpaidAndLoggedOut() throws Exception {
        setPaid(false);
        Brasaria_FBPlay_Charging.now_Login_type = 0;
    }

    /** Makes the billing stand-in answer paid or unpaid; nothing in the program can. */
    private static void setPaid(boolean paid) throws Exception {
        // getDeclaredField also finds a private field, and setAccessible lets the test write it.
        // Passing null to set works only because the field is static, and a missing field throws
        // NoSuchFieldException.
        java.lang.reflect.Field flag = BillingClient.class.getDeclaredField("paidForTests");
        flag.setAccessible(true);
        flag.set(null, paid);
    }

    /** The calls to Lua since the last clear, as "code|data". */
    private List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (String call : Cocos2dxLuaJavaBridge.calls) {
            calls.add(call.substring("sdkCallLua ".length()));
        }
        // Clearing after copying makes each read consume the calls, so two reads in a row never
        // repeat an entry.
        Cocos2dxLuaJavaBridge.calls.clear();
        return calls;
    }

    /** Settles until done holds: answers from the account server may outlast settle's quiet rounds. */
    private void until(BooleanSupplier done) throws Exception {
        // This allows at most 50 settle rounds. The final assertion fails the test when done still
        // does not hold, rather than returning quietly.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            player.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean called(int code) {
        // The prefix and the "|" are both matched, so asking for code 2 does not also match
        // "sdkCallLua 12|". Unlike lua(), this leaves the record untouched.
        return Cocos2dxLuaJavaBridge.calls.toString().contains("sdkCallLua " + code + "|");
    }

    private Intent lastStarted() {
        // Returns the last intent the game started, and throws an index error if none was started.
        return player.started.get(player.started.size() - 1);
    }

    /** A purchase the store holds unconsumed, as a pre-registration reward or a cut-short payment. */
    private void storeHolds(String sku) throws Exception {
        // Paid mode lasts only for this purchase, so the test's own payment calls still answer
        // unpaid. This separate BillingClient's listener ignores the result, so the purchase lands
        // in the store without the app hearing about it.
        setPaid(true);
        BillingClient store = BillingClient.newBuilder(player.top()).setListener((result, purchases) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Settling after startConnection lets the connection setup finish before the billing flow
        // is launched.
        player.settle();
        store.launchBillingFlow(player.top(), BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\"}")).build());
        player.settle();
        setPaid(false);
    }

    @Test
    public void payAnswersUnpaidUnlessTestsMakeTheStorePay() throws Exception {
        // Both answers go under code 9. Without a propId the code is "-1", and an unpaid store
        // answers "1" with the product id as pbid.
        SDKUtils.pay(params("chargeCash", "0.99"));
        player.settle();
        SDKUtils.pay(params("propId", "gem_60", "chargeCash", "0.99", "currencyType", "USD"));
        player.settle();
        assertEquals("[9|{\"ssid\":\"\",\"pbid\":\"\",\"code\":\"-1\"}, 9|{\"ssid\":\"\",\"pbid\":\"gem_60\",\"code\":\"1\"}]",
                lua().toString());

        // With the store paying, exactly one call goes to Lua under code 8, with code "0", the
        // product id and an order id starting "GPA.".
        setPaid(true);
        SDKUtils.pay(params("propId", "gem_300", "chargeCash", "4.99", "currencyType", "USD"));
        player.settle();
        List<String> paid = lua();
        assertEquals(1, paid.size());
        // substring(2) skips "8|", which holds only for a one-digit code.
        JSONObject answer = new JSONObject(paid.get(0).substring(2));
        assertTrue(paid.get(0).startsWith("8|"));
        assertEquals("gem_300", answer.getString("pbid"));
        assertEquals("0", answer.getString("code"));
        assertTrue(answer.getString("ssid").startsWith("GPA."));

        // A success callback with 5 and no purchase data is still sent under code 8, with 5 as its
        // code and an empty ssid.
        Brasaria_Statics.mPaymentCallBack.Brasaria_OrderSuccess(5, null, "gem_60");
        player.settle();
        assertEquals("[8|{\"ssid\":\"\",\"pbid\":\"gem_60\",\"code\":\"5\"}]", lua().toString());
    }

    @Test
    public void skuDetailsAnswerWhatTheStoreDescribed() throws Exception {
        Brasaria_Entry entry = Brasaria_Entry.getInstance(null);
        // The first lookups answer "[]" until settle lets the store query finish. Afterwards the
        // same calls return what the store described, and a lookup with no product id returns two
        // entries.
        assertEquals("[]", entry.Brasaria_Channel_Spreads("SkuDetails", "gem_60"));
        assertEquals("[]", entry.Brasaria_Channel_Spreads("SubsSkuDetails", "vip_month"));
        player.settle();
        assertEquals("[{\"productId\":\"gem_60\",\"type\":\"inapp\",\"title\":\"gem_60\"}]",
                entry.Brasaria_Channel_Spreads("SkuDetails", "gem_60"));
        assertEquals("[{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"vip_month\"}]",
                entry.Brasaria_Channel_Spreads("SubsSkuDetails", "vip_month"));
        assertEquals(2, new JSONArray(entry.Brasaria_Channel_Spreads("SkuDetails")).length());
        assertEquals("[]", lua().toString());
    }

    @Test
    public void inventoryPurchasesReachTheListenerThatHearsThem() throws Exception {
        // This purchase is queried while no callback listener has been set, and Lua hears nothing
        // either way.
        storeHolds("gem_60");
        SDKUtils.openTencentPage(params("page", "QueryInventoryPurchase"));
        player.settle();
        assertEquals("[]", lua().toString());

        storeHolds("gem_300");
        final List<String> heard = new ArrayList<>();
        // The proxy implements the listener interface and records the method name, the first
        // argument and the productId parsed from the JSON in the second argument.
        Brasaria_Statics.mCallBackListener = (Brasaria_CallBackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {Brasaria_CallBackListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + " " + args[0] + " " + new JSONObject((String) args[1]).getString("productId"));
                    return null;
                });
        SDKUtils.openTencentPage(params("page", "QueryInventoryPurchase"));
        player.settle();
        // There are two queries but only one event: gem_300 is heard once, and the gem_60 purchase
        // held earlier is not heard.
        SDKUtils.openTencentPage(params("page", "QueryInventoryPurchase"));
        player.settle();
        assertEquals("[Brasaria_PayInventorySuccess gem_300 gem_300]", heard.toString());
    }

    @Test
    public void shareGoesThroughFacebookAndPhotoShareAnswersLua() throws Exception {
        String dir = SDKUtils.getShareContentPath();
        // The share content directory must end in "/shareData/" and must already exist.
        assertTrue(dir.endsWith("/shareData/") && new File(dir).isDirectory());

        // Type 1 puts the text in the started intent's "quote" and type 3 puts the url in "link".
        // Answering the share activity sends nothing to Lua.
        SDKUtils.share(params("type", "1", "text", "Join me"));
        player.settle();
        assertEquals("Join me", lastStarted().getStringExtra("quote"));
        SDKUtils.share(params("type", "3", "title", "Cup", "text", "We won", "url", "https://example.com/cup"));
        player.settle();
        assertEquals("https://example.com/cup", lastStarted().getStringExtra("link"));
        player.play("answer");
        assertEquals("[]", lua().toString());

        SDKUtils.share(params("type", "2", "image_url", dir + "cup.png"));
        player.settle();
        assertEquals("[file://" + dir + "cup.png]", lastStarted().getStringArrayListExtra("photos").toString());
        player.play("answer");
        // An empty image path, an unknown type 4 and a failed PhotoShare callback together start
        // no activity and leave only codes 14 and 15 for Lua.
        int started = player.started.size();
        SDKUtils.share(params("type", "2", "image_url", ""));
        SDKUtils.share(params("type", "4", "text", "nothing"));
        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("PhotoShare", "-1");
        player.settle();
        assertEquals(started, player.started.size());
        assertEquals("[14|{}, 15|{}]", lua().toString());
    }

    @Test
    public void facebookFunctionsAnswerFromTheStandInsFriends() throws Exception {
        // Before any Facebook sign-in, a friend-list request answers under code 32 with an empty
        // object.
        SDKUtils.callFacebookFunc(params("funcName", "FB_GetFriendList"));
        player.settle();
        assertEquals("[32|{}]", lua().toString());

        SDKUtils.login();
        // The test logs in, binds Facebook, then switches to the Facebook account so a token
        // exists. until waits for the confirm box and for the code 12 answer, because account
        // server replies can outlast one settle.
        until(() -> called(2));
        player.play("SDKUtils.ucenterBindAccount", "click brasaria_us_bindaccount_fb_msg", "answer");
        until(() -> ShadowDialog.getLatestDialog().findViewById(player.top().getResources().getIdentifier(
                "brasaria_us_new_reminderbox_confirm", "id", player.top().getPackageName())) != null);
        player.play("click brasaria_us_new_reminderbox_confirm", "SDKUtils.showAccountCenter",
                "click brasaria_us_usercenter_switchaccount", "click brasaria_us_changelogin_fb", "answer");
        until(() -> called(12));
        // Discards the calls made so far, so the loop below is read alone.
        lua();
        // Six page requests yield five answers, and the one under 34 carries no data.
        for (String func : new String[] {"FB_GetFriendList", "FB_GetFriendList_next", "FB_GetFriendList_next",
                "FB_GetFriendList_next", "FB_GetFriendList_previous", "FB_GetFriendList_invitable"}) {
            SDKUtils.callFacebookFunc(params("funcName", func));
            player.settle();
        }
        String me = AccessToken.getCurrentAccessToken().getUserId();
        List<String> pages = new ArrayList<>();
        for (String call : lua()) {
            // Only two-digit codes are handled: the code is the first two characters and the data
            // starts after "NN|". The signed-in user's id is replaced by "me", so the expectations
            // do not depend on the generated id.
            String data = call.substring(3);
            pages.add(call.substring(0, 2) + (data.isEmpty() ? ""
                    : " " + new JSONObject(data).getJSONArray("data").getJSONObject(0).getString("id").replace(me, "me")));
        }
        assertEquals("[31 me-friends-1, 33 me-friends-3, 33 me-friends-5, 34, 35 me-friends-3]", pages.toString());

        player.play("SDKUtils.callFacebookFunc {\"funcName\":\"Friend_Invitation\",\"title\":\"Come\",\"msg\":\"Play with me\"}", "answer",
                "SDKUtils.callFacebookFunc {\"funcName\":\"Friend_Invitation\",\"title\":\"Come\"}", "answer");
        // The expected list records, in order, what the two invitations, the two direct callbacks
        // and the logout sent, ending with code 5 from the logout.
        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("Friend_Invitation", "-1");
        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("FB_GetFriendList_previous", "");
        SDKUtils.logout();
        player.settle();
        assertEquals("[37|{}, 38|{}, 36|, 39|{}, 5|]", lua().toString());
    }

    @Test
    public void preRegistrationRewardIsCheckedThenConsumed() throws Exception {
        String check = "CheckGooglePreRegistrationCode";
        String consume = "ConsumeGooglePreRegistrationCode";
        SDKUtils.callGooglePreRegistrationFunc(params("funcName", check, "goodId", "pre_reward"));
        player.settle();
        // The check answers 0 before the store holds the reward and 1 after it. The first consume
        // answers 1 and the repeat answers 0, so the reward is consumed only once.
        storeHolds("pre_reward");
        SDKUtils.callGooglePreRegistrationFunc(params("funcName", check, "goodId", "pre_reward"));
        player.settle();
        SDKUtils.callGooglePreRegistrationFunc(params("funcName", consume, "goodId", "pre_reward", "roleId", "r1"));
        player.settle();
        SDKUtils.callGooglePreRegistrationFunc(params("funcName", consume, "goodId", "pre_reward", "roleId", "r1"));
        SDKUtils.callGooglePreRegistrationFunc(params("goodId", "pre_reward"));
        player.settle();
        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "-1");
        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "-1");
        player.settle();
        assertEquals("[52|0, 52|1, 54|1, 54|0, 53|{}, 55|{}]", lua().toString());
    }

    @Test
    public void storePageAndAchievementsGoToGooglePlay() throws Exception {
        SDKUtils.openTencentPage(params("page", "to_GooglePlay"));
        player.settle();
        Intent store = lastStarted();
        // The store page opens the app's own market details URI and is aimed at the Play Store
        // package.
        assertEquals("market://details?id=" + player.top().getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Logging is switched on only around the two achievement pages. Each must write one info
        // line with the GoogleAchievements prefix, and neither may reach Lua.
        Logs.SetShowLogs(true);
        SDKUtils.openTencentPage(params("page", "GoogleAchievementsShow"));
        SDKUtils.openTencentPage(params("page", "GoogleAchievementsUnlock"));
        Logs.SetShowLogs(false);
        assertEquals(2, ShadowLog.getLogsForTag("info").stream()
                .filter(l -> l.msg.startsWith("GoogleLib Channel_Spreads GoogleAchievements")).count());
        assertEquals("[]", lua().toString());
    }

    @Test
    public void twitterShareOpensTheTweetComposer() throws Exception {
        SDKUtils.openTencentPage(params("page", "twitter_share"));
        player.settle();
        // twitter_share starts the tweet composer activity, while twitter_PhotoShare starts
        // nothing. Neither sends anything to Lua.
        assertTrue(lastStarted().getComponent().getClassName().endsWith("TweetComposerActivity"));
        player.play("answer");
        int started = player.started.size();
        SDKUtils.openTencentPage(params("page", "twitter_PhotoShare"));
        player.settle();
        assertEquals(started, player.started.size());
        assertEquals("[]", lua().toString());
    }

    @Test
    public void callsThisChannelDoesNotRouteAnswerNothing() throws Exception {
        // This channel answers "VOID" to the Twitter, Kakao, Line, promotion and EAP calls. The
        // open-install share and the notice page start no activity, invite data is empty, and Lua
        // hears nothing.
        int started = player.started.size();
        assertEquals("VOID", SDKUtils.callTwitterFunc(params("funcName", "twitter_share")));
        assertEquals("VOID", SDKUtils.callKakaoFunc(params("funcName", "Kakao_RegisteredFriends")));
        assertEquals("VOID", SDKUtils.callKakaoFunc(params("funcName", "Kakao_SendGameMessage", "msg", "hi", "userId", "u1")));
        assertEquals("VOID", SDKUtils.callLineFunc(params("funcName", "LineGetFriends", "beginPos", "0", "endPos", "9")));
        assertEquals("VOID", SDKUtils.callLineFunc(params("funcName", "LineSendMessage", "text", "hi")));
        assertEquals("VOID", SDKUtils.callCheckGooglePromotionCode(params("funcName", "CheckGooglePromotionCode", "url", "u")));
        assertEquals("VOID", SDKUtils.callCheckGoogleEapCode(params("funcName", "CheckGoogleEapCode", "url", "u", "custom", "c")));
        SDKUtils.callShareOpenInstall(params("text", "t", "sharekey", "k"));
        SDKUtils.openTencentPage(params("page", "tencent_notice"));
        player.settle();
        assertEquals("", SDKUtils.getInviteData(params()));
        assertEquals(started, player.started.size());
        assertEquals("[]", lua().toString());
    }
}
