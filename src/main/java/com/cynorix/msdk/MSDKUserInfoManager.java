/*
 * Process-wide in-memory copy of the player profile and client version, filled in by MSDKManager
 * after each successful native update. setUserInfo merges, keeping earlier values for empty
 * arguments, while the single-field setters assign whatever they receive, including null.
 */
package com.cynorix.msdk;

import android.text.TextUtils;

public class MSDKUserInfoManager {

    /**
     * Every field starts as "", so getters return "" rather than null until something is set.
     */
    private String accountId = "";
    private String roleId = "";
    private String zoneId = "";
    private String level = "";
    private String userCreateTime = "";
    private String currentDiamond = "";
    private String gameLanguage = "";
    private String clientVersion = "";

    private MSDKUserInfoManager() {

    }

    public static MSDKUserInfoManager getInstance() {
        return MSDKUserInfoHolder.INSTANCE;
    }

    /**
     * Only non-empty arguments replace stored values; for example, after accountId "a1", a later
     * call with accountId "" and roleId "r2" keeps "a1" and sets roleId to "r2".
     */
    public void setUserInfo(String accountId, String roleId, String zoneId,
                            String level, String userCreateTime, String currentDiamond, String gameLanguage) {
        if (!TextUtils.isEmpty(accountId)) this.accountId = accountId;
        if (!TextUtils.isEmpty(roleId)) this.roleId = roleId;
        if (!TextUtils.isEmpty(zoneId)) this.zoneId = zoneId;
        if (!TextUtils.isEmpty(level)) this.level = level;
        if (!TextUtils.isEmpty(userCreateTime)) this.userCreateTime = userCreateTime;
        if (!TextUtils.isEmpty(currentDiamond)) this.currentDiamond = currentDiamond;
        if (!TextUtils.isEmpty(gameLanguage)) this.gameLanguage = gameLanguage;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public String getCurrentDiamond() {
        return currentDiamond;
    }

    public void setCurrentDiamond(String currentDiamond) {
        this.currentDiamond = currentDiamond;
    }

    public String getGameLanguage() {
        return gameLanguage;
    }

    public void setGameLanguage(String gameLanguage) {
        this.gameLanguage = gameLanguage;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * Assigns without any check; updateClientVersion only calls it with a non-empty version.
     */
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    private static class MSDKUserInfoHolder {
        /**
         * Created when getInstance is first called, which is when the holder class is initialised.
         */
        private static MSDKUserInfoManager INSTANCE = new MSDKUserInfoManager();
    }
}
