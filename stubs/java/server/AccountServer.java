// Stand-in for the Brasaria account server (POST /uMember/userLoginMgr.do), which can't be had here.
// The form body is jsonStr=<hex of DES/ECB/PKCS5 of the request JSON>&dk=<SecretDK>, the key being
// the first 8 UTF-8 bytes of SecretKey; the answer is the reply JSON encoded the same way. The
// operation is the request's interfaceId. Accounts, bindings, e-mail codes and passwords live in
// memory for the life of the process. Each mail is printed; its code (or a reset's new password
// after "pw") is the count of mails sent since the server started, as 6 digits: the first mail
// carries 000001, the second 000002, so a calls file can type them. The server starts (and resets)
// holding two e-mail accounts an operator has acted on, password abc123 each:
// banned@example.com is banned, closing@example.com is pending deletion.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AccountServer {
    /** Mirrors SecretKey in src/main/assets/brasaria_config.json. */
    private static final String SECRET_KEY = "Br4s4r1a";

    /** Last verification code mailed to each e-mail address. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Password of each bound e-mail address (a reset mails and stores a new one). */
    public static final Map<String, String> passwords = new ConcurrentHashMap<>();

    private static final Map<String, Account> byId = new HashMap<>();
    private static final Map<String, Account> byToken = new HashMap<>();
    private static final Map<String, Account> byDevice = new HashMap<>();
    /** "platformId:platformUserId" to account. */
    private static final Map<String, Account> byPlatform = new HashMap<>();
    private static final Map<String, Account> byEmail = new HashMap<>();
    private static int mailed;
    private static int lastId = 100000;

    private static class Account {
        String id;
        String name;
        /** platformId ("0231", "0330", "0325") to the platform's user id. */
        final Map<String, String> bindings = new LinkedHashMap<>();
        String email;
        boolean banned;
        boolean pendingDeletion;
    }

    static {
        seed();
    }

    public static void register() {
        GameServer.route("/uMember/userLoginMgr.do", AccountServer::answer);
    }

    /** Forgets every account, as a fresh server would (for tests). */
    public static synchronized void reset() {
        for (Map<String, ?> map : java.util.Arrays.asList(codes, passwords, byId, byToken, byDevice, byPlatform, byEmail)) {
            map.clear();
        }
        mailed = 0;
        seed();
    }

    /** The accounts an operator has acted on (see the top comment). */
    private static void seed() {
        for (String email : new String[] {"banned@example.com", "closing@example.com"}) {
            Account account = newAccount();
            account.name = email;
            account.email = email;
            byEmail.put(email, account);
            passwords.put(email, "abc123");
            account.banned = email.startsWith("banned");
            account.pendingDeletion = !account.banned;
        }
    }

    /** Marks the account with this uid banned (answers status 1, reset 1200) or lifts the ban. */
    public static synchronized void setBanned(String uid, boolean banned) {
        byId.get(uid).banned = banned;
    }

    /** Marks the account with this uid pending deletion (answers status 1, reset 1210) or not. */
    public static synchronized void setPendingDeletion(String uid, boolean pending) {
        byId.get(uid).pendingDeletion = pending;
    }

    private static synchronized byte[] answer(HttpExchange exchange, byte[] body) throws IOException {
        String jsonStr = "";
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("jsonStr=")) {
                jsonStr = URLDecoder.decode(pair.substring("jsonStr=".length()), StandardCharsets.UTF_8);
            }
        }
        try {
            JSONObject request = new JSONObject(decrypt(jsonStr));
            return encrypt(handle(request).toString()).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject handle(JSONObject request) throws JSONException {
        switch (request.optString("interfaceId")) {
            case "0001":
                return guestLogin(request);
            case "0050":
                return platformLogin(request);
            case "0049":
                return bindPlatform(request);
            case "0051":
                return unbindPlatform(request);
            case "0073":
                return sendMail(request);
            case "0074":
                return bindEmail(request);
            case "0075":
                return unbindEmail(request);
            case "0076":
                return emailLogin(request);
            case "0077":
                return changePassword(request);
            default:
                return refusal("1001", "unknown interfaceId");
        }
    }

    /** 0001: a device's first guest login registers (loginType "1"), later ones log in ("10"). */
    private static JSONObject guestLogin(JSONObject request) throws JSONException {
        String device = device(request);
        Account account = byDevice.get(device);
        String loginType = "10";
        if (account == null) {
            account = newAccount();
            account.name = "guest" + account.id;
            byDevice.put(device, account);
            loginType = "1";
        }
        JSONObject state = state(account);
        return state != null ? state : loginAnswer(account, loginType, request);
    }

    /** 0050: a platform account logs in ("9"), or registers a new account bound to it ("0"). */
    private static JSONObject platformLogin(JSONObject request) throws JSONException {
        String platformId = request.optString("userPlatformId");
        String platformUserId = platformUserId(request);
        if (platformUserId.isEmpty()) {
            return refusal("1006", "no platform user id in sdkParams");
        }
        Account account = byPlatform.get(platformId + ":" + platformUserId);
        String loginType = "9";
        if (account == null) {
            account = newAccount();
            account.name = request.getJSONObject("sdkParams").optString("DisplayName", platformUserId);
            bind(account, platformId, platformUserId);
            loginType = "0";
        }
        JSONObject state = state(account);
        if (state != null) {
            return state;
        }
        return loginAnswer(account, loginType, request).put("userPlatformId", platformId);
    }

    /** 0049: binds the platform account in sdkParams to the token's account. */
    private static JSONObject bindPlatform(JSONObject request) throws JSONException {
        Account account = byToken.get(request.optString("tokenId"));
        if (account == null) {
            return refusal("1002", "not logged in");
        }
        JSONObject state = state(account);
        if (state != null) {
            return state;
        }
        String platformId = request.optString("userPlatformId");
        String platformUserId = platformUserId(request);
        if (platformUserId.isEmpty()) {
            return refusal("1006", "no platform user id in sdkParams");
        }
        Account holder = byPlatform.get(platformId + ":" + platformUserId);
        String bound = account.bindings.get(platformId);
        if ((holder != null && holder != account) || (bound != null && !bound.equals(platformUserId))) {
            return refusal("9012", "this account is already bound");
        }
        bind(account, platformId, platformUserId);
        JSONArray bindInfo = new JSONArray();
        for (Map.Entry<String, String> binding : account.bindings.entrySet()) {
            bindInfo.put(new JSONObject().put("bindingPlatformId", binding.getKey())
                    .put("bindingUserId", binding.getValue()));
        }
        return ok().put("bindInfo", bindInfo).put("emailAccount", email(account));
    }

    /** 0051: removes the token's account's binding on userPlatformId. */
    private static JSONObject unbindPlatform(JSONObject request) throws JSONException {
        Account account = byToken.get(request.optString("tokenId"));
        if (account == null) {
            return refusal("1002", "not logged in");
        }
        JSONObject state = state(account);
        if (state != null) {
            return state;
        }
        String platformId = request.optString("userPlatformId");
        String bound = account.bindings.get(platformId);
        String bindingUserId = request.optString("bindingUserId");
        if (bound == null || (!bindingUserId.isEmpty() && !bindingUserId.equals(bound))) {
            return refusal("1005", "this platform is not bound");
        }
        account.bindings.remove(platformId);
        byPlatform.remove(platformId + ":" + bound);
        return ok();
    }

    /** 0073: mails a code; usage "resetpwd" mails a new password to a bound address instead. */
    private static JSONObject sendMail(JSONObject request) throws JSONException {
        String email = request.optString("email");
        if ("resetpwd".equals(request.optString("usage"))) {
            Account account = byEmail.get(email);
            if (account == null) {
                return refusal("1004", "this e-mail is not bound");
            }
            JSONObject state = state(account);
            if (state != null) {
                return state;
            }
            String password = "pw" + digits();
            passwords.put(email, password);
            System.out.println("mail to " + email + ": password " + password);
            return ok();
        }
        String code = digits();
        codes.put(email, code);
        System.out.println("mail to " + email + ": code " + code);
        return ok();
    }

    /** 0074: binds an e-mail and password to the token's account, given the mailed code. */
    private static JSONObject bindEmail(JSONObject request) throws JSONException {
        Account account = byToken.get(request.optString("tokenId"));
        if (account == null) {
            return refusal("1002", "not logged in");
        }
        JSONObject state = state(account);
        if (state != null) {
            return state;
        }
        String email = request.optString("email");
        if (!request.optString("verifyCode").equals(codes.get(email))) {
            return refusal("1003", "wrong verification code");
        }
        Account holder = byEmail.get(email);
        if ((holder != null && holder != account) || (account.email != null && !account.email.equals(email))) {
            return refusal("9012", "this account is already bound");
        }
        codes.remove(email);
        account.email = email;
        byEmail.put(email, account);
        passwords.put(email, request.optString("password"));
        return ok().put("emailAccount", email);
    }

    /** 0075: unbinds the token's account's e-mail, given the mailed code; every refusal is 75. */
    private static JSONObject unbindEmail(JSONObject request) throws JSONException {
        Account account = byToken.get(request.optString("tokenId"));
        if (account == null) {
            return refusal("75", "not logged in");
        }
        JSONObject state = state(account);
        if (state != null) {
            return state;
        }
        String email = request.optString("email");
        if (!email.equals(account.email)) {
            return refusal("75", "this e-mail is not bound");
        }
        if (!request.optString("verifyCode").equals(codes.get(email))) {
            return refusal("75", "wrong verification code");
        }
        codes.remove(email);
        account.email = null;
        byEmail.remove(email);
        passwords.remove(email);
        return ok();
    }

    /** 0076: logs in with e-mail and password ("11"); an unknown e-mail registers ("2"). */
    private static JSONObject emailLogin(JSONObject request) throws JSONException {
        String email = request.optString("email");
        String password = request.optString("password");
        Account account = byEmail.get(email);
        String loginType = "11";
        if (account == null) {
            account = newAccount();
            account.name = email;
            account.email = email;
            byEmail.put(email, account);
            passwords.put(email, password);
            loginType = "2";
        }
        JSONObject state = state(account);
        if (state != null) {
            return state;
        }
        if (!password.equals(passwords.get(email))) {
            return refusal("9006", "wrong e-mail or password");
        }
        return loginAnswer(account, loginType, request);
    }

    /** 0077: changes the password of the token's account's e-mail. */
    private static JSONObject changePassword(JSONObject request) throws JSONException {
        Account account = byToken.get(request.optString("tokenId"));
        if (account == null) {
            return refusal("1002", "not logged in");
        }
        JSONObject state = state(account);
        if (state != null) {
            return state;
        }
        String email = request.optString("email");
        if (!email.equals(account.email) || !request.optString("oldPassword").equals(passwords.get(email))) {
            return refusal("9006", "wrong e-mail or password");
        }
        passwords.put(email, request.optString("newPassword"));
        return ok();
    }

    private static Account newAccount() {
        Account account = new Account();
        account.id = String.valueOf(++lastId);
        byId.put(account.id, account);
        return account;
    }

    private static void bind(Account account, String platformId, String platformUserId) {
        account.bindings.put(platformId, platformUserId);
        byPlatform.put(platformId + ":" + platformUserId, account);
    }

    /** The device a request comes from, as the app names it (mac, or deviceMac in 0050). */
    private static String device(JSONObject request) {
        for (String key : new String[] {"deviceId", "mac", "deviceMac"}) {
            if (!request.optString(key).isEmpty()) {
                return request.optString(key);
            }
        }
        return "";
    }

    /** The platform's user id among the sign-in fields: Google sends "Id". */
    private static String platformUserId(JSONObject request) {
        JSONObject sdkParams = request.optJSONObject("sdkParams");
        if (sdkParams != null) {
            for (String key : new String[] {"Id", "userId", "id"}) {
                if (!sdkParams.optString(key).isEmpty()) {
                    return sdkParams.optString(key);
                }
            }
        }
        return "";
    }

    /** The refusal for a banned or pending-deletion account, or null. */
    private static JSONObject state(Account account) throws JSONException {
        if (account.banned) {
            return refusal("1200", "this account is banned").put("uid", account.id).put("isConfigured", "1");
        }
        if (account.pendingDeletion) {
            return refusal("1210", "this account is pending deletion");
        }
        return null;
    }

    private static JSONObject loginAnswer(Account account, String loginType, JSONObject request)
            throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, account);
        JSONObject userInfo = new JSONObject().put("id", account.id).put("userName", account.name);
        JSONArray binddingInfo = new JSONArray();
        for (Map.Entry<String, String> binding : account.bindings.entrySet()) {
            binddingInfo.put(new JSONObject().put("binddingPlatformId", binding.getKey())
                    .put("binddingUserId", binding.getValue()));
        }
        JSONObject reply = ok()
                .put("tokenId", token)
                .put("userInfo", userInfo)
                .put("loginType", loginType)
                .put("bindingMode", "1")
                .put("deviceUniqueId", UUID.nameUUIDFromBytes(device(request).getBytes(StandardCharsets.UTF_8)).toString())
                .put("binddingInfo", binddingInfo)
                .put("emailAccount", email(account));
        if (account.email != null) {
            userInfo.put("email", account.email);
        }
        return reply;
    }

    /** The account's bound e-mail, "" for none: every login and bind answer says it. */
    private static String email(Account account) {
        return account.email != null ? account.email : "";
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "0").put("reset", "1000").put("desc", "success");
    }

    private static JSONObject refusal(String reset, String desc) throws JSONException {
        return new JSONObject().put("status", "1").put("reset", reset).put("desc", desc);
    }

    private static String digits() {
        return String.format("%06d", ++mailed);
    }

    private static String encrypt(String plain) throws GeneralSecurityException {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    private static String decrypt(String hex) throws GeneralSecurityException {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
