/*
 * Loads the settings once into a static Properties and serves every later lookup from it.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The SDK's settings: one properties file in assets, read as UTF-8 on first use.
 */
public class PropertyUtil {
	private static final String TAG = "PropertyUtil";
	private static final String CONFIG_FILE = "norvofen.properties";

	private static Properties config = null;

	/**
	 * defval when the key or the file is missing.
	 */
	public static String getConfig(Context context, String name, String defval) {
		// Not synchronized: calls from two threads at once may each load the file, and the last
		// load wins.
		if (config == null) {
			try {
				Properties loaded = new Properties();
				InputStream in = context.getAssets().open(CONFIG_FILE);
				// Read through a UTF-8 reader, so values may hold non-Latin text, unlike the
				// byte-stream load that uses ISO-8859-1.
				loaded.load(new InputStreamReader(in, "UTF-8"));
				in.close();
				// Assigned only after a full load, so a failed read leaves config null and the
				// next call tries the file again.
				config = loaded;
			} catch (Exception e) {
				Log.e(TAG, "cannot read " + CONFIG_FILE + ": " + e);
				// Returning defval here covers a missing file or an unreadable file.
				return defval;
			}
		}
		// Keys that are missing from a loaded file also fall back to defval.
		return config.getProperty(name, defval);
	}
}
