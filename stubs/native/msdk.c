// Stand-in for libMSDK, the MSDK's native core (not in the first commit): the JNI side of every
// native method under com.cynorix. It keeps the did, the install id (a UUID made once and kept in
// the app's read/write folder), the block id (a new UUID at init and on resuming after more than
// background_timeout seconds in the background). It records attribution events (printed as
// "msdk attribution <- <name> <desc>" and handed back as a JSON array by nativeGetCallbackInfo),
// and its nativeInit starts the Java parts that nothing else starts: DeviceUtilsManager.Init,
// DidManager.init and MSDKManager.updateAppConfig.
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *did, *install_id, *block_id, *attribution;
static time_t paused_at;

static char *chars(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* Replaces *slot with a copy of value. */
static void put(char **slot, const char *value) {
    pthread_mutex_lock(&lock);
    free(*slot);
    *slot = strdup(value ? value : "");
    pthread_mutex_unlock(&lock);
}

/* Replaces *slot with a copy of the Java string. */
static void put_java(JNIEnv *env, char **slot, jstring value) {
    char *v = chars(env, value);
    put(slot, v);
    free(v);
}

static jstring get(JNIEnv *env, char **slot) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, *slot ? *slot : "");
    pthread_mutex_unlock(&lock);
    return s;
}

static void make_uuid(char out[37]) {
    unsigned char b[16];
    FILE *f = fopen("/dev/urandom", "rb");
    if (f == NULL || fread(b, 1, sizeof b, f) != sizeof b) {
        for (int i = 0; i < 16; i++) b[i] = (unsigned char) rand();
    }
    if (f != NULL) fclose(f);
    b[6] = (b[6] & 0x0f) | 0x40;
    b[8] = (b[8] & 0x3f) | 0x80;
    sprintf(out, "%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
            b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
}

/* A pending Java exception is logged (android.util.Log.w) and cleared, so one failed step does not
 * stop the rest. */
static void check(JNIEnv *env) {
    jthrowable t = (*env)->ExceptionOccurred(env);
    if (t == NULL) return;
    (*env)->ExceptionClear(env);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log,
            (*env)->GetStaticMethodID(env, log, "w", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)I"),
            (*env)->NewStringUTF(env, "MSDK_native"), (*env)->NewStringUTF(env, "Java call failed"), t);
    (*env)->ExceptionClear(env);
}

/* Prints a line through System.out, so it lands where the Java output goes. */
static void println(JNIEnv *env, const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, m, s);
    (*env)->DeleteLocalRef(env, s);
    check(env);
}

static jobject call_static_object(JNIEnv *env, const char *cls, const char *name, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) { check(env); return NULL; }
    va_list args;
    va_start(args, sig);
    jobject r = (*env)->CallStaticObjectMethodV(env, c, (*env)->GetStaticMethodID(env, c, name, sig), args);
    va_end(args);
    check(env);
    return r;
}

/* getInstance() of cls, then its no-arg void method name. */
static void call_on_instance(JNIEnv *env, const char *cls, const char *name) {
    char sig[256];
    snprintf(sig, sizeof sig, "()L%s;", cls);
    jobject instance = call_static_object(env, cls, "getInstance", sig);
    if (instance == NULL) return;
    (*env)->CallVoidMethod(env, instance,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, instance), name, "()V"));
    check(env);
}

static char *device_value(JNIEnv *env, const char *func) {
    jstring name = (*env)->NewStringUTF(env, func);
    jstring value = call_static_object(env, "com/cynorix/msdk/core/platform/DeviceUtilsManager", "GetValue",
            "(Ljava/lang/String;)Ljava/lang/String;", name);
    return chars(env, value);
}

/* The install id kept in <read/write path>/msdk_install_uuid; made and written on first use. */
static void load_install_id(JNIEnv *env) {
    char *dir = device_value(env, "GetReadWritePath");
    char path[4096], id[37] = "";
    snprintf(path, sizeof path, "%s/msdk_install_uuid", dir);
    free(dir);
    FILE *f = fopen(path, "r");
    if (f != NULL) {
        if (fscanf(f, "%36s", id) != 1) id[0] = 0;
        fclose(f);
    }
    if (strlen(id) != 36) {
        make_uuid(id);
        f = fopen(path, "w");
        if (f != NULL) {
            fputs(id, f);
            fclose(f);
        }
    }
    put(&install_id, id);
}

static void new_block_id(void) {
    char id[37];
    make_uuid(id);
    put(&block_id, id);
}

/* Appends s as a JSON string literal to out (which has room for 6 bytes per char + 3). */
static char *json_string(char *out, const char *s) {
    *out++ = '"';
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') { *out++ = '\\'; *out++ = c; }
        else if (c < 0x20) out += sprintf(out, "\\u%04x", c);
        else *out++ = c;
    }
    *out++ = '"';
    *out = 0;
    return out;
}

static void record_attribution(JNIEnv *env, jstring jname, jstring jdesc) {
    char *name = chars(env, jname), *desc = chars(env, jdesc);
    println(env, "msdk attribution <- %s %s", name, desc);
    pthread_mutex_lock(&lock);
    size_t old = attribution ? strlen(attribution) : 0;
    char *entry = malloc(6 * (strlen(name) + strlen(desc)) + 32);
    char *p = entry;
    p += sprintf(p, "{\"event\":");
    p = json_string(p, name);
    p += sprintf(p, ",\"desc\":");
    p = json_string(p, desc);
    strcpy(p, "}");
    char *list = malloc(old + strlen(entry) + 3);
    if (old == 0) sprintf(list, "[%s]", entry);
    else sprintf(list, "%.*s,%s]", (int) (old - 1), attribution, entry);
    free(attribution);
    attribution = list;
    pthread_mutex_unlock(&lock);
    free(entry);
    free(name);
    free(desc);
}

/* The native track-event entries hand the event to the SDK's own report pipeline. */
static void report_event(JNIEnv *env, jstring name, jstring json) {
    jobject manager = call_static_object(env, "com/cynorix/msdk/core/datareport/DataReportManager", "getInstance",
            "()Lcom/cynorix/msdk/core/datareport/DataReportManager;");
    if (manager == NULL) return;
    (*env)->CallVoidMethod(env, manager, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, manager),
            "trackEvent", "(Ljava/lang/String;Ljava/lang/String;)V"), name, json);
    check(env);
}

/* ---- com.cynorix.msdk.MSDKManager ---- */

JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeInit(JNIEnv *env, jclass cls) {
    load_install_id(env);
    new_block_id();
    jclass device = (*env)->FindClass(env, "com/cynorix/msdk/core/platform/DeviceUtilsManager");
    if (device != NULL) {
        (*env)->CallStaticVoidMethod(env, device, (*env)->GetStaticMethodID(env, device, "Init", "()V"));
    }
    check(env);
    call_on_instance(env, "com/cynorix/msdk/DidManager", "init");
    call_on_instance(env, "com/cynorix/msdk/MSDKManager", "updateAppConfig");
}

/* Back in the foreground after more than background_timeout seconds starts a new block. */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeOnApplicationPause(JNIEnv *env, jclass cls,
        jboolean is_pause) {
    if (is_pause) {
        paused_at = time(NULL);
        return;
    }
    if (paused_at == 0) return;
    char *timeout = chars(env, call_static_object(env, "com/cynorix/msdk/core/config/AppConfigManager",
            "getBackgroundTimeout", "()Ljava/lang/String;"));
    if (time(NULL) - paused_at > atol(timeout)) new_block_id();
    free(timeout);
    paused_at = 0;
}

JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeTracKEvent(JNIEnv *env, jclass cls,
        jstring name, jstring json) {
    report_event(env, name, json);
}

JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeTrackAttributionEvent(JNIEnv *env, jclass cls,
        jstring name, jstring json) {
    record_attribution(env, name, json);
}

/* Nothing reads the user info back from the core, so it keeps none. */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeSetUserDefault(JNIEnv *env, jclass cls,
        jstring account_id, jstring role_id, jstring zone_id, jstring level, jstring user_create_time,
        jstring current_diamond, jstring game_language) {
}

JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_MSDKManager_nativeGetDid(JNIEnv *env, jclass cls) {
    return get(env, &did);
}

/* Nothing reads the client version back from the core, so it keeps none. */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_MSDKManager_nativeUpdateClientVersion(JNIEnv *env, jclass cls,
        jstring version) {
}

/* The attribution events recorded so far, as a JSON array; "" before the first. */
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_MSDKManager_nativeGetCallbackInfo(JNIEnv *env, jclass cls) {
    return get(env, &attribution);
}

/* ---- com.cynorix.msdk.DidManager ---- */

JNIEXPORT void JNICALL Java_com_cynorix_msdk_DidManager_nativeOnGetDidCallback(JNIEnv *env, jobject self,
        jstring value) {
    put_java(env, &did, value);
}

/* The did request has ended (either way); the did, if any, came through the callback. */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_DidManager_nativeOnGetDid(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_cynorix_msdk_DidManager_nativeOnUploadDidCallback(JNIEnv *env, jobject self,
        jstring value) {
    put_java(env, &did, value);
}

/* ---- com.cynorix.msdk.core.datareport.DataReportManager ---- */

JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_datareport_DataReportManager_nativeGetInstallUUid(JNIEnv *env,
        jobject self) {
    pthread_mutex_lock(&lock);
    int missing = install_id == NULL;
    pthread_mutex_unlock(&lock);
    if (missing) load_install_id(env);
    return get(env, &install_id);
}

JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_datareport_DataReportManager_nativeBlockId(JNIEnv *env,
        jobject self) {
    pthread_mutex_lock(&lock);
    int missing = block_id == NULL;
    pthread_mutex_unlock(&lock);
    if (missing) new_block_id();
    return get(env, &block_id);
}

JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_datareport_DataReportManager_nativeGetDid(JNIEnv *env,
        jobject self) {
    return get(env, &did);
}

/* ---- com.cynorix.msdk.core.network.HttpUtils ---- */

/* HMAC-SHA256 of message with the key, as lowercase hex (through javax.crypto). */
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_network_HttpUtils_nativeSignature(JNIEnv *env, jclass cls,
        jstring key, jstring message) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    jstring algorithm = (*env)->NewStringUTF(env, "HmacSHA256");
    jobject key_bytes = (*env)->CallObjectMethod(env, key, get_bytes, utf8);
    jobject message_bytes = (*env)->CallObjectMethod(env, message, get_bytes, utf8);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass spec_class = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    jobject spec = (*env)->NewObject(env, spec_class,
            (*env)->GetMethodID(env, spec_class, "<init>", "([BLjava/lang/String;)V"), key_bytes, algorithm);
    jobject mac = call_static_object(env, "javax/crypto/Mac", "getInstance", "(Ljava/lang/String;)Ljavax/crypto/Mac;",
            algorithm);
    if (spec == NULL || mac == NULL) return NULL;
    jclass mac_class = (*env)->GetObjectClass(env, mac);
    (*env)->CallVoidMethod(env, mac, (*env)->GetMethodID(env, mac_class, "init", "(Ljava/security/Key;)V"), spec);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray digest = (*env)->CallObjectMethod(env, mac,
            (*env)->GetMethodID(env, mac_class, "doFinal", "([B)[B"), message_bytes);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jsize n = (*env)->GetArrayLength(env, digest);
    jbyte *b = (*env)->GetByteArrayElements(env, digest, NULL);
    char hex[2 * 64 + 1] = "";
    for (jsize i = 0; i < n && i < 64; i++) sprintf(hex + 2 * i, "%02x", (unsigned char) b[i]);
    (*env)->ReleaseByteArrayElements(env, digest, b, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}

/* ---- com.cynorix.msdk.core.config.AppConfigManager ---- */

/* This core keeps no private config. */
JNIEXPORT jstring JNICALL Java_com_cynorix_msdk_core_config_AppConfigManager_nativeGetRemoteConfig(JNIEnv *env,
        jclass cls, jstring key) {
    return (*env)->NewStringUTF(env, "");
}

/* ---- com.cynorix.msdk.core.heartbeat.HeartbeatLooper ---- */

/* The Java heartbeat does the work; the core has nothing of its own to do on a beat. */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_core_heartbeat_HeartbeatLooper_nativeOnHeartbeat(JNIEnv *env,
        jclass cls) {
}

/* ---- com.cynorix.msdk.core.platform.ShareDeviceUtils ---- */

/* The Java side caches both ids itself (ShareDeviceUtils); the core needs no copy. */
JNIEXPORT void JNICALL Java_com_cynorix_msdk_core_platform_ShareDeviceUtils_nativeOnGoogleAdIdRead(JNIEnv *env,
        jclass cls, jstring id) {
}

JNIEXPORT void JNICALL Java_com_cynorix_msdk_core_platform_ShareDeviceUtils_nativeOnGoogleAsIdRead(JNIEnv *env,
        jclass cls, jstring id) {
}

/* ---- com.cynorix.msdk.analytics.AnalyticsManager ---- */

JNIEXPORT void JNICALL Java_com_cynorix_msdk_analytics_AnalyticsManager_nativeOnEventCallback(JNIEnv *env,
        jclass cls, jstring type, jstring callback, jstring parameters) {
    char *t = chars(env, type), *c = chars(env, callback), *p = chars(env, parameters);
    println(env, "msdk analytics <- %s %s %s", t, c, p);
    free(t);
    free(c);
    free(p);
}

JNIEXPORT void JNICALL Java_com_cynorix_msdk_analytics_AnalyticsManager_nativeTrackEvent(JNIEnv *env, jclass cls,
        jstring name, jstring json) {
    report_event(env, name, json);
}
