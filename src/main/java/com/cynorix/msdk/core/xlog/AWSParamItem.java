/*
 * Gathers the app and device metadata that goes with one log-file upload, together with the file
 * itself and an object key built from its name. initAWSParamItem fills the fields in one pass from
 * AppConfigManager lookups and ShareDeviceUtils singleton queries, and calls getFileUUIDName to
 * build the key. client_ip is the only field it leaves unset. The bean accessors let callers read
 * or override any value afterwards, and toString prints every field except the file.
 */
package com.cynorix.msdk.core.xlog;

import com.cynorix.msdk.core.config.AppConfigManager;
import com.cynorix.msdk.core.platform.ShareDeviceUtils;

import java.io.File;
import java.util.UUID;

public class AWSParamItem {
    private int app_id;
    private String app_name;
    private String app_version;
    private String package_name;
    private String store;
    private String sdk_version;
    private String os;
    private String os_version;
    private String system_language;
    private String brand;
    private String model;
    private int screen_height;
    private int screen_width;
    private int system_memory;
    private int system_disk;
    private String cpu_type;
    private int cpu_cores;
    private int is_emulator;
    private int zone_offset;
    /**
     * Upload name for the file: its own name with a random UUID spliced in after the MSDKLog_And
     * marker, or the empty string when initAWSParamItem is given a null file.
     */
    private String object_key;
    /**
     * initAWSParamItem never assigns this, so it stays null until setClient_ip is called.
     */
    private String client_ip;
    /**
     * Left out of toString, so printed output identifies the upload only by object_key.
     */
    private File file_upload;

    /**
     * Overwrites every field except client_ip with a snapshot taken at call time; nothing
     * refreshes these values later. A null uploadFile is accepted and yields an empty object_key
     * and a null file_upload.
     */
    public void initAWSParamItem(File uploadFile) {
        // app_id must be stored in the config as an Integer, because the unboxing cast throws on
        // null or on any other type; the String casts below do accept null.
        this.app_id = (int) AppConfigManager.getAppConfig("app_id");
        this.app_name = (String) AppConfigManager.getAppConfig("app_name");
        this.app_version = ShareDeviceUtils.getInstance().GetAppVersion();
        this.package_name = (String) AppConfigManager.getAppConfig("package_name");
        this.store = (String) AppConfigManager.getAppConfig("store");
        // This is the only value not read from config or from the device utilities; it is a
        // literal fixed in this class.
        this.sdk_version = "1.1.7.2";
        this.os = ShareDeviceUtils.getInstance().GetOs();
        this.os_version = ShareDeviceUtils.getInstance().GetOsVersion();
        this.system_language = ShareDeviceUtils.getInstance().GetSystemLanguage();
        this.brand = ShareDeviceUtils.getInstance().GetBrand();
        this.model = ShareDeviceUtils.getInstance().GetDeviceModel();
        // Integer.valueOf converts each of these five device values before it is unboxed into an
        // int field. A value that cannot become an int aborts initialization here, leaving earlier
        // fields set and later ones untouched.
        this.screen_height = Integer.valueOf(ShareDeviceUtils.getInstance().GetScreenHeight());
        this.screen_width = Integer.valueOf(ShareDeviceUtils.getInstance().GetScreenWidth());
        this.system_memory = ShareDeviceUtils.getInstance().GetSystemMemory();
        this.system_disk = ShareDeviceUtils.getInstance().GetSystemDisk();
        this.cpu_type = ShareDeviceUtils.getInstance().GetCpuType();
        this.cpu_cores = Integer.valueOf(ShareDeviceUtils.getInstance().GetCpuCores());
        this.is_emulator = Integer.valueOf(ShareDeviceUtils.getInstance().GetEmulatorType());
        this.zone_offset = Integer.valueOf(ShareDeviceUtils.getInstance().GetZoneOffset());
        // A fresh UUID is drawn on each call, so initializing twice with the same file gives two
        // different object keys.
        this.object_key = getFileUUIDName(uploadFile);
        this.file_upload = uploadFile;
    }

    /**
     * Builds the object key from the file name alone by inserting a random UUID; the file is
     * neither read nor modified.
     */
    public String getFileUUIDName(File file) {
        // A null file yields the empty string rather than an exception.
        if (file == null)
            return "";
        String fileName = file.getName();
        // The UUID is generated even when the name lacks the marker and the UUID then goes unused.
        String uuid = UUID.randomUUID().toString();
        String newFileName = fileName;
        // Only names containing the marker change: MSDKLog_And.xlog becomes MSDKLog_And_ followed
        // by the 36-character UUID and then .xlog, while other.xlog comes back unchanged and so
        // carries no unique part.
        if (fileName.contains("MSDKLog_And")) {
            // String.replace substitutes every occurrence, so a name holding the marker twice gets
            // the same UUID at both places.
            newFileName = fileName.replace("MSDKLog_And", "MSDKLog_And_" + uuid);
        }

        return newFileName;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getSystem_language() {
        return system_language;
    }

    public void setSystem_language(String system_language) {
        this.system_language = system_language;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getScreen_height() {
        return screen_height;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }

    public int getScreen_width() {
        return screen_width;
    }

    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }

    public int getSystem_memory() {
        return system_memory;
    }

    public void setSystem_memory(int system_memory) {
        this.system_memory = system_memory;
    }

    public int getSystem_disk() {
        return system_disk;
    }

    public void setSystem_disk(int system_disk) {
        this.system_disk = system_disk;
    }

    public String getCpu_type() {
        return cpu_type;
    }

    public void setCpu_type(String cpu_type) {
        this.cpu_type = cpu_type;
    }

    public int getCpu_cores() {
        return cpu_cores;
    }

    public void setCpu_cores(int cpu_cores) {
        this.cpu_cores = cpu_cores;
    }

    public int getIs_emulator() {
        return is_emulator;
    }

    public void setIs_emulator(int is_emulator) {
        this.is_emulator = is_emulator;
    }

    public int getZone_offset() {
        return zone_offset;
    }

    public void setZone_offset(int zone_offset) {
        this.zone_offset = zone_offset;
    }

    public String getObject_key() {
        return object_key;
    }

    public void setObject_key(String object_key) {
        this.object_key = object_key;
    }

    public String getClient_ip() {
        return client_ip;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public File getFile_upload() {
        return file_upload;
    }

    public void setFile_upload(File file_upload) {
        this.file_upload = file_upload;
    }

    /**
     * Lists each field by name in declaration order except file_upload; unset string fields print
     * as null.
     */
    @Override
    public String toString() {
        return "AWSParamItem{" +
                "app_id=" + app_id +
                ", app_name='" + app_name + '\'' +
                ", app_version='" + app_version + '\'' +
                ", package_name='" + package_name + '\'' +
                ", store='" + store + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", os='" + os + '\'' +
                ", os_version='" + os_version + '\'' +
                ", system_language='" + system_language + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", screen_height=" + screen_height +
                ", screen_width=" + screen_width +
                ", system_memory=" + system_memory +
                ", system_disk=" + system_disk +
                ", cpu_type='" + cpu_type + '\'' +
                ", cpu_cores=" + cpu_cores +
                ", is_emulator=" + is_emulator +
                ", zone_offset=" + zone_offset +
                ", object_key='" + object_key + '\'' +
                ", client_ip='" + client_ip + '\'' +
                '}';
    }
}
