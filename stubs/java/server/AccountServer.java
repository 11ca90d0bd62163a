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

    /** An operation on the account a request's tokenId names. */
    private interface TokenOperation {
        JSONObject apply(Account account, JSONObject request) throws JSONException;
    }

    /** Runs the operation on the token's account, unless there is none (refused with notLoggedIn)
     * or it is banned or pending deletion. */
    private static JSONObject withToken(JSONObject request, String notLoggedIn, TokenOperation operation)
            throws JSONException {
        Account account = byToken.get(request.optString("tokenId"));
        if (account == null) {
            return refusal(notLoggedIn, "not logged in");
        }
        JSONObject state = state(account);
        return state != null ? state : operation.apply(account, request);
    }

    private static JSONObject handle(JSONObject request) throws JSONException {
        switch (request.optString("interfaceId")) {
            case "0001":
                return guestLogin(request);
            case "0050":
                return platformLogin(request);
            case "0049":
                return withToken(request, "1002", AccountServer::bindPlatform);
            case "0051":
                return withToken(request, "1002", AccountServer::unbindPlatform);
            case "0073":
                return sendMail(request);
            case "0074":
                return withToken(request, "1002", AccountServer::bindEmail);
            case "0075":
                return withToken(request, "75", AccountServer::unbindEmail);
            case "0076":
                return emailLogin(request);
            case "0077":
                return withToken(request, "1002", AccountServer::changePassword);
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
    private static JSONObject bindPlatform(Account account, JSONObject request) throws JSONException {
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
        return ok().put("bindInfo", bindings(account, "bindingPlatformId", "bindingUserId"))
                .put("emailAccount", email(account));
    }

    /** 0051: removes the token's account's binding on userPlatformId. */
    private static JSONObject unbindPlatform(Account account, JSONObject request) throws JSONException {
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
    private static JSONObject bindEmail(Account account, JSONObject request) throws JSONException {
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
    private static JSONObject unbindEmail(Account account, JSONObject request) throws JSONException {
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
    private static JSONObject changePassword(Account account, JSONObject request) throws JSONException {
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
        return firstOf(request, "deviceId", "mac", "deviceMac");
    }

    /** The platform's user id among the sign-in fields: Google sends "Id". */
    private static String platformUserId(JSONObject request) {
        return firstOf(request.optJSONObject("sdkParams"), "Id", "userId", "id");
    }

    /** The first of the keys with a non-empty value in json (which may be null), or "". */
    private static String firstOf(JSONObject json, String... keys) {
        if (json != null) {
            for (String key : keys) {
                if (!json.optString(key).isEmpty()) {
                    return json.optString(key);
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
        JSONObject reply = ok()
                .put("tokenId", token)
                .put("userInfo", userInfo)
                .put("loginType", loginType)
                .put("bindingMode", "1")
                .put("deviceUniqueId", UUID.nameUUIDFromBytes(device(request).getBytes(StandardCharsets.UTF_8)).toString())
                .put("binddingInfo", bindings(account, "binddingPlatformId", "binddingUserId"))
                .put("emailAccount", email(account));
        if (account.email != null) {
            userInfo.put("email", account.email);
        }
        return reply;
    }

    /** The account's bindings, one {platformKey, userKey} object each: a bind answer spells the keys
     * "binding...", a login answer "bindding...", and the app reads each spelling where it comes. */
    private static JSONArray bindings(Account account, String platformKey, String userKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> binding : account.bindings.entrySet()) {
            list.put(new JSONObject().put(platformKey, binding.getKey()).put(userKey, binding.getValue()));
        }
        return list;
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
