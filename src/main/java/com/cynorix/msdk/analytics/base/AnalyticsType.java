package com.cynorix.msdk.analytics.base;

/**
 * Analytics module types. Constant names are lowercase, because AnalyticsManager lowercases its
 * input before Enum.valueOf. The name is the module's package segment and registry key, the class
 * name its implementation: com.cynorix.msdk.analytics.<name>.<clazzName>.
 */
public enum AnalyticsType {
    firebase("firebase", "ShareFirebase");

    private String mName;
    private String mClazzName;

    private AnalyticsType(String name, String clazzName) {
        mName = name;
        mClazzName = clazzName;
    }

    public String getName() {
        return mName;
    }

    public String getClazzName() {
        return mClazzName;
    }
}
