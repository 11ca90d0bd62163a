/*
 * Holds the three AIHelp settings, app key, domain and ID, as plain strings; AppConfigManager
 * fills one from the ai_help object of the config JSON and logs it through toString.
 */
package com.cynorix.msdk.core.config;

/**
 * AIHelp 配置
 */
public class AIHelpConfig {
    private String AIHelpAppKey;
    private String AIHelpAppDomain;
    private String AIHelpAppID;

    public String getAIHelpAppDomain() {
        return AIHelpAppDomain;
    }

    public void setAIHelpAppDomain(String AIHelpAppDomain) {
        this.AIHelpAppDomain = AIHelpAppDomain;
    }

    public String getAIHelpAppID() {
        return AIHelpAppID;
    }

    public void setAIHelpAppID(String AIHelpAppID) {
        this.AIHelpAppID = AIHelpAppID;
    }

    public String getAIHelpAppKey() {
        return AIHelpAppKey;
    }

    public void setAIHelpAppKey(String AIHelpAppKey) {
        this.AIHelpAppKey = AIHelpAppKey;
    }

    @Override
    public String toString() {
        return "AIHelpConfig{" +
                "AIHelpAppKey='" + AIHelpAppKey + '\'' +
                ", AIHelpAppDomain='" + AIHelpAppDomain + '\'' +
                ", AIHelpAppID='" + AIHelpAppID + '\'' +
                '}';
    }
}
