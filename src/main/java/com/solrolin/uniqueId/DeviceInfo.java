/*
 * Snapshots ApkInfo's static device and app fields into a string map when it is built.
 */
package com.solrolin.uniqueId;

import android.content.Context;

import com.solrolin.update.ApkInfo;

import java.util.HashMap;

/**
 * This device's and this app's facts, as ApkInfo holds them once the game screen has started.
 */
public class DeviceInfo {
	private final HashMap<String, String> mDeviceInfoMap = new HashMap<String, String>();

	/**
	 * The listener is for the advertising ID, which is not read here: every caller passes null.
	 */
	public DeviceInfo(Context context, OnDeviceIdsRead listener) {
		// Values are copied at construction, so later changes to ApkInfo are not seen. A field not
		// yet set is stored as null. The context is not read.
		mDeviceInfoMap.put("uuid", ApkInfo.UUid);
		mDeviceInfoMap.put("packageName", ApkInfo.apk_package);
		mDeviceInfoMap.put("versionName", ApkInfo.apk_version);
		// versionCode is an int in ApkInfo and is stored as its decimal text.
		mDeviceInfoMap.put("versionCode", String.valueOf(ApkInfo.apk_vercode));
		mDeviceInfoMap.put("channelId", ApkInfo.channelId);
		mDeviceInfoMap.put("osVersion", ApkInfo.os_version);
		mDeviceInfoMap.put("model", ApkInfo.model);
		mDeviceInfoMap.put("device", ApkInfo.divice);
		mDeviceInfoMap.put("memory", ApkInfo.sysMemory);
		mDeviceInfoMap.put("screenSize", ApkInfo.screenSize);
		mDeviceInfoMap.put("language", ApkInfo.language);
		mDeviceInfoMap.put("country", ApkInfo.country);
	}

	public HashMap<String, String> getDeviceInfoMap() {
		// Returns the live map, so a caller's edits change what later callers get.
		return mDeviceInfoMap;
	}
}
