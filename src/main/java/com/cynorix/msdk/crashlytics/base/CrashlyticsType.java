/*
 * Lists the three supported backends, each with a numeric id, a lowercase name and an
 * implementation class name. CrashlyticsManager joins the name and class name into a class path
 * and also uses the name as its registry key.
 */
package com.cynorix.msdk.crashlytics.base;

/**
 * 异常分析类型，用于区分异常分析类型(如bugly, msdk等)<br/>
 */
public enum CrashlyticsType {
    /**
     * The constant names are lowercase so that Enum.valueOf on a lowercased input string matches
     * them.
     */
    bugly(1, "bugly", "ShareCrashlyticsBugly"),
    firebase(2, "firebase", "ShareCrashlyticsFirebase"),
    msdk(3, "msdk", "ShareCrashlyticsMSDK");

    /**
     * 异常分析Crashlytics类型
     */
    private int mType;

    /**
     * 异常分析Crashlytics,名字类型
     */
    private String mName;

    /**
     * 异常分析Crashlytics,类名类型
     */
    private String mClazzName;

    /**
     * CrashlyticsType构建函数
     *
     * @param type      异常分析Crashlytics类型
     * @param name      异常分析Crashlytics的名字，也是实现类所在的包名
     * @param clazzName 异常分析Crashlytics的实现类名
     */
    private CrashlyticsType(int type, String name, String clazzName) {
        mType = type;
        mName = name;
        mClazzName = clazzName;
    }

    /**
     * 获取异常分析Crashlytics类型
     *
     * @return 获取CrashlyticsType类型，CrashlyticsType.bugly为1，CrashlyticsType.firebase为2，CrashlyticsType.msdk为3
     */
    public int getType() {
        return mType;
    }

    /**
     * 获取异常分析Crashlytics的名字
     *
     * @return CrashlyticsType字符串名字
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取异常分析Crashlytics的类名
     *
     * @return CrashlyticsType字符串类名
     */
    public String getClazzName() {
        return mClazzName;
    }
}
