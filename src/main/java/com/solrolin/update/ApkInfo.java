/*
 * Collects package details, configuration values and device facts into public static fields that
 * other code reads after start-up. initialize forwards to InitApkInfo, which fills the fields in a
 * fixed order inside one try block and calls the helpers below for screen size, device id, locale,
 * memory and storage path. Until InitApkInfo has run, readers see null, 0 or the initial values
 * "-1" and "4000".
 */
package com.solrolin.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvofen.union.NorvofenUnity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

public class ApkInfo {
    private static final String LOG_TAG = "ApkInfo";
    public static String apk_appname;
    public static String apk_package;
    public static String apk_version;
    public static int apk_vercode;

    public static String res_version;
    public static String dataPath;
    /**
     * Stays "-1" until getUUid succeeds; getUUid only computes an id while it holds this value, so
     * once an id is built it is kept for the rest of the process.
     */
    public static String UUid = "-1";
    public static String language;
    public static String country;
    public static String delayInit = "4000";
    public static String screenSize;
    public static String sysMemory;
    public static String channelId;
    public static String os_version;
    public static String model;
    public static String divice;

    public static String appId;

    /**
     * 初始化 app 相关信息
     * @param activity
     */
    public static void initialize(Activity activity){
        InitApkInfo(activity);
    }

    /**
     * 初始化APK 包信息
     * @param activity
     */
    public static void InitApkInfo(Activity activity) {

        // Any exception ends the whole block, so every field after the failing step keeps its
        // previous value; if getPackageInfo throws, appId, channelId and all device fields stay
        // unset.
        final PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != pi) {
                ApplicationInfo applicationInfo = pi.applicationInfo;
                apk_appname = pm.getApplicationLabel(applicationInfo)
                        .toString();

                Log.d(LOG_TAG, "apk_appname : "+apk_appname);

                apk_package = applicationInfo.packageName;
                Log.d(LOG_TAG, "apk_package : "+apk_package);

                apk_version = pi.versionName;
                Log.d(LOG_TAG, "apk_version : "+apk_version);
                apk_vercode = pi.versionCode;

                Log.d(LOG_TAG, "apk_vercode : "+apk_vercode);
            }

            appId = NorvofenUnity.getConfig(activity, "lt_appid", "1001");
            Log.d(LOG_TAG, "appid : "+appId);

            channelId = NorvofenUnity.getConfig(activity, "lt_channelid", "0000000");
            Log.d(LOG_TAG, "channelId : "+channelId);

            delayInit = NorvofenUnity.getConfig(activity, "delayInit", "4000");
            Log.d(LOG_TAG, "delayInit : "+delayInit);

            os_version = Build.VERSION.RELEASE;
            Log.d(LOG_TAG, "os_version : "+os_version);

            screenSize = getScreenSize(activity);
            Log.d(LOG_TAG, "screenSize : "+screenSize);


            // A second InitApkInfo call keeps the first id, because getUUid skips its work once
            // UUid is no longer "-1".
            UUid = getUUid(activity);
            Log.d(LOG_TAG, "UUid : "+UUid);

            language = getLanguage(activity);
            Log.d(LOG_TAG, "language : "+language);

            country = getCountry(activity);
            Log.d(LOG_TAG, "country : "+country);

            sysMemory = getTotalMemory();
            Log.d(LOG_TAG, "sysMemory : "+sysMemory);

            dataPath = getVersionPath(activity);

            model = Build.MODEL;
            divice = Build.DEVICE;

        } catch ( Exception e) {
            e.printStackTrace();
        }
    }


    protected static String getScreenSize(Activity activity) {
        // Joined with a comma, so a 1080 by 1920 display gives "1080,1920";
        // ToolsUtils.getScreenSize joins with "x" instead.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        return String.valueOf(width) + ","+ String.valueOf(height);
    }

    protected static String getUUid(Activity activity) {
        // On failure the "-1" marker stays in place, so a later call tries again.
        if (ApkInfo.UUid == "-1") {
            try {
                TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                // Starting from the text "null" lets an unreadable id hash the same as a null one,
                // since "" + null also gives "null".
                String tmDevice = "null", tmSerial = "null";
                try {
                    tmDevice = "" + tm.getDeviceId();
                    Log.d("debug", "#####JAVA" + tmDevice + "####");
                    tmSerial = "" + tm.getSimSerialNumber();
                    Log.d("debug", "#####JAVA" + tmSerial + "####");
                } catch (SecurityException e) {
                    // Android 10 and later refuse the phone ids to apps: they count as absent, and
                    // ANDROID_ID still tells devices apart.
                    Log.w("debug", "phone ids unreadable: " + e);
                }
                String androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d("debug", "#####JAVA" + androidId + "####");
                // The ANDROID_ID hash fills the high 64 bits. The low 64 bits hold the device-id
                // hash shifted into their upper half, with the SIM-serial hash masked by
                // 0xffffffffL so its sign extension cannot overwrite that half; a serial hash of
                // -1 adds 0x00000000ffffffff, not all ones.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
                ApkInfo.UUid = deviceUuid.toString();

            } catch (Exception e) {
                // Other failures reach this catch, for example a null TelephonyManager, since the
                // inner catch only handles SecurityException; callers then receive "-1".
                ApkInfo.UUid = "-1";
            }
        }
        Log.d("debug", "#####" + ApkInfo.UUid + "####");
        return UUid;
    }

    protected static String getLanguage(Activity activity){
        Configuration config = activity.getResources().getConfiguration();
        // Follows the activity's resource configuration, whereas getCountry reads
        // Locale.getDefault.
        Locale locale = config.locale;
        return locale.getLanguage();
    }

    public static String getCountry(Activity activity) {
        try {
            // "CN" is returned only if this throws; an empty country in the default locale is
            // passed through as "".
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            Log.d(LOG_TAG, "Default Country = " + country);
            return country;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, "Default Country = null");
            return "CN";
        }
    }

    protected static String getDefaultCountry(Activity activity){
        Configuration config = activity.getResources().getConfiguration();
        Locale locale = config.locale;
        String country = locale.getCountry();
        Log.d("debug", "#########getDefaultCountry--->>>########" + country);
        return country;
    }


//    获取设备物理内存
    protected static String getTotalMemory() {
        // The first line of /proc/meminfo reads like "MemTotal: 3882124 kB"; stripping non-digits
        // gives "3882124", and integer division by 1000 gives "3882".
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 2048);
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            bufferedReader.close();

            // If the label is missing, indexOf gives -1 and substring throws, so the method
            // returns "-1"; an empty file fails the same way on a null line.
            int begin = firstLine.indexOf("MemTotal:");
            String memory_info = firstLine.substring(begin);
            memory_info = memory_info.replaceAll("[^0-9]+", "");
            initial_memory = Integer.parseInt(memory_info) / 1000 ;

            return String.valueOf(initial_memory);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "-1";
    }

    protected static String getVersionPath(Activity activity){
        String dataPath = null;
        try {
            // getExternalFilesDir can return null when shared storage is unavailable; the
            // NullPointerException is logged and the internal files path below is used.
            File external_directory = activity.getExternalFilesDir(null);
            dataPath = external_directory.getAbsolutePath();
        } catch (Exception e) {
            Log.d("debug", e.toString());
        }

        if (dataPath == null) {
            dataPath = "/data/data/" + activity.getPackageName() + "/files";
        }

        Log.d("debug", dataPath);

        return dataPath;
    }

}
