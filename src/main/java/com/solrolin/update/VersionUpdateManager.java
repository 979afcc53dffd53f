/*
 * A process-wide singleton drives the update screen. initialize must hand it the UpdateActivity
 * before Run. Run reads updateUrl on a background thread, fetches the version text, and compares
 * its versionCode with ApkInfo.apk_vercode. A newer code leads to update, which downloads the APK
 * on that thread. It posts the title, content and progress to the screen and ends by opening the
 * installer and finishing. Every other path, including any error, finishes the screen.
 */
package com.solrolin.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.hjlmzbz.UpdateActivity;
import com.solrolin.uniqueId.LTHttpUtil;
import com.solrolin.utils.ToolsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

/**
 * Updates the game: config.cfg's updateUrl gives a properties text with versionCode, versionName,
 * title, content and apkUrl. A newer version is shown on the update screen, downloaded into the
 * data path and handed to the package installer; otherwise the screen closes.
 */
public class VersionUpdateManager {
	private static final String TAG = "VersionUpdateManager";

	/**
	 * Lives until pureInstance drops it, so a new instance after that needs initialize again.
	 */
	private static VersionUpdateManager mInstance = null;
	private UpdateActivity mActivity = null;

	public static void pureInstance() {
		mInstance = null;
	}

	public static VersionUpdateManager getInstance() {
		if (mInstance == null) {
			mInstance = new VersionUpdateManager();
		}
		return mInstance;
	}

	/**
	 * Must be called before Run; Run reads mActivity once, at its start.
	 */
	public void initialize(UpdateActivity activity) {
		mActivity = activity;
	}

	/**
	 * config.cfg's index; 0 when it is missing.
	 */
	public static int getConfigIndex() {
		try {
			// Uses NativeHandleActivity.instance for the asset fallback. A missing key gives "0",
			// and text that is not a number is caught, so both give 0.
			return Integer.parseInt(readConfig(NativeHandleActivity.instance).getProperty("index", "0").trim());
		} catch (Exception e) {
			Log.e(TAG, "no config index: " + e);
			return 0;
		}
	}

	/**
	 * config.cfg as NativeHandleActivity.InitConfig reads it: the data path's copy first, then
	 * assets.
	 */
	private static Properties readConfig(Context context) throws IOException {
		Properties propers = new Properties();
		InputStream in = null;
		// A copy in the data path takes precedence over the bundled asset, so a stored config
		// overrides the one in the APK.
		File file = new File(ApkInfo.dataPath + "/" + "config.cfg");
		if (file.exists()) {
			in = new FileInputStream(file);
		} else {
			in = UpdateUtils.getAssetsFileStream(context, "config.cfg");
		}
		propers.load(in);
		in.close();
		return propers;
	}

	public void Run() {
		final UpdateActivity activity = mActivity;
		// The network request and the download cannot run on the main thread, so both run on this
		// thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// An empty or missing updateUrl skips the check and goes straight to finishing
					// the screen.
					String updateUrl = readConfig(activity).getProperty("updateUrl", "").trim();
					if (!updateUrl.equals("")) {
						Properties version = new Properties();
						version.load(new StringReader(LTHttpUtil.request(updateUrl, new HashMap<String, String>(), "GET")));
						// Only a strictly higher code updates: remote 12 against installed 11
						// updates, and 11 against 11 finishes.
						if (Integer.parseInt(version.getProperty("versionCode", "0").trim()) > ApkInfo.apk_vercode) {
							update(activity, version);
							// Returns without finishing here, because update finishes the screen
							// after handing off to the installer.
							return;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "update failed: " + e);
				}
				// Reached when there is no update, or after any exception, including one thrown
				// partway through update.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.finish();
					}
				});
			}
		}.start();
	}

	private void update(final UpdateActivity activity, final Properties version) throws IOException {
		// Views may only be changed on the UI thread, so the text is posted rather than set from
		// this thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.updateMsgTitle.setText(version.getProperty("title"));
				activity.updateMsgContent.setText(version.getProperty("content"));
				activity.updateVersionText.setText(version.getProperty("versionName"));
			}
		});

		String apkUrl = version.getProperty("apkUrl");
		// Saved under the URL's last path segment, so an apkUrl ending in /game.apk is saved as
		// dataPath/game.apk.
		final File file = new File(ApkInfo.dataPath, apkUrl.substring(apkUrl.lastIndexOf('/') + 1));
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		// The server's declared size in bytes, used as the progress bar's maximum; it is -1 when
		// the size is unknown.
		final int total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[ToolsUtils.BUFFER_LEN];
		int received = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			received += len;
			// Copied into a final local for the posted Runnable, which runs later on the UI thread
			// while received keeps changing.
			final int progress = received;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.updateProgressBar.setMax(total);
					activity.updateProgressBar.setProgress(progress);
				}
			});
		}
		out.close();
		in.close();
		conn.disconnect();

		// Opens the package installer on the file, as NativeHandleActivity.InstallApk does.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uri.fromFile points the installer at the downloaded file; the screen finishes
				// right after the installer starts.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}
}
