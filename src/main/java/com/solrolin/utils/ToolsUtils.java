/*
 * Static helpers for the activity: locale-fixed formatting, device and network queries, a one-line
 * account file on shared storage, runtime permission requests, a shell ping and asset loading.
 * Several helpers read NativeHandleActivity.instance or ApkInfo.apk_appname, so that activity must
 * exist and ApkInfo must be initialized before they are called. Permission outcomes reach the
 * engine either through the platform's permission callback or, when no dialog is needed, directly
 * through UnitySendMessage.
 */
package com.solrolin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.update.ApkInfo;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ToolsUtils {

	public static final int BUFFER_LEN = 16*1024;

	public static String StringFormat(String f,Object ...args)
	{
		// Fixed to Locale.US so output does not change with the device locale; "%.1f" with 2.5
		// gives "2.5", never "2,5".
		return String.format(Locale.US, f, args);
	}

	public static String getJniCallPath()
	{
		return NativeHandleActivity.getJniCallPath();
	}

	public static String getDllLibPath()
	{
		return NativeHandleActivity.getDllLibPath();
	}

	public static String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String size = "-1";
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 2048);
			String firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
			bufferedReader.close();

			int begin = firstLine.indexOf("MemTotal:");
			String memory_info = firstLine.substring(begin);
			memory_info = memory_info.replaceAll("[^0-9]+", "");
			// Same parsing as ApkInfo.getTotalMemory: "MemTotal: 3882124 kB" gives "3882", and any
			// failure returns "-1".
			long total = Integer.parseInt(memory_info) / 1000 ;
			return String.valueOf(total);
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
		return size;
	}

	public static String getScreenSize() {
		int width = NativeHandleActivity.instance.getWindowManager().getDefaultDisplay().getWidth();
		int height = NativeHandleActivity.instance.getWindowManager().getDefaultDisplay().getHeight();
		return width + "x" + height;
	}

	public static String getNetStauts() {
		// Needs NativeHandleActivity.instance to be set; with no active or available network the
		// result stays "INVALID".
		Activity activity = NativeHandleActivity.instance;
		String state = "INVALID";
		ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				state = "WIFI";
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				state = "MOBILE";
			} else {
				state = "UNKNOW";
			}
		}
		return state;
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWriteable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	public static void write2ExternalStorage(String jsonString)
	{
		File path = Environment.getExternalStorageDirectory();
		// The folder is named after ApkInfo.apk_appname; before ApkInfo runs, that name is "null".
		// Each call overwrites the "account" file.
		File dir = new File(path.getAbsolutePath() + "/" + ApkInfo.apk_appname);
		dir.mkdirs();

		File file = new File(dir, "account");
		try {
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(jsonString);
			fileWriter.flush();
			fileWriter.close();
		} catch (Exception e) {
			Log.e("debug", e.toString());
		}
	}

	public static String getUserAccount() {
		File path = Environment.getExternalStorageDirectory();
		File dir = new File(path.getAbsolutePath() + "/" + ApkInfo.apk_appname);
		File accountFile = new File(dir, "account");
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(accountFile));
			String line;
			// Only the first line is read, so the stored text must be a single line; a missing
			// file gives "" after logging.
			line = br.readLine();
			if (line != null) {
				text.append(line);
			}
			br.close();
		} catch (IOException e) {
			Log.e("debug", e.toString());
		}
		return text.toString();
	}

	/**
	 * 申请权限
	 *
	 * @param activity
	 * @param permissions
	 */
	public static void requestPermission(Activity activity, String... permissions) {
		int sdkVersion = activity.getApplicationInfo().targetSdkVersion;
		// Asks only when both the device and the app's target SDK are Marshmallow or later;
		// otherwise permissions are granted at install and nothing is done.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sdkVersion >= Build.VERSION_CODES.M) {
			int ret;
			ArrayList<String> not_permiss = new ArrayList<String>();

			for (String permiss : permissions) {
				ret = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permiss);
				// Granted permissions and duplicates in the argument list are dropped, so each
				// missing permission is asked once.
				if (ret != PackageManager.PERMISSION_GRANTED && !not_permiss.contains(permiss)) {
					not_permiss.add(permiss);
				}
			}

			if (not_permiss.size() > 0) {
				ActivityCompat.requestPermissions(activity, ToolsUtils.toStrArray(not_permiss), 321);
			}
		}
	}

	public static void requstePermissions(int requestCode, Activity activity, String[] permissions) {
		Log.e("debug", "requstePermissions start");
		int sdkVersion = activity.getApplicationInfo().targetSdkVersion;

		Log.e("debug", "sdkVersion" + sdkVersion);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sdkVersion >= Build.VERSION_CODES.M) {
			int ret;
			ArrayList<String> not_permiss = new ArrayList<String>();

			for (String permiss : permissions) {
				ret = ContextCompat.checkSelfPermission(activity, permiss);
				if ((ret != PackageManager.PERMISSION_GRANTED) && !not_permiss.contains(permiss)) {
					not_permiss.add(permiss);
				}
			}

			// If anything is missing, the result comes back through the activity's
			// onRequestPermissionsResult with requestCode. If nothing is missing, and on older
			// systems, "0" goes to the engine at once, so it gets an answer even when no dialog is
			// shown.
			if (not_permiss.size() > 0) {
				ActivityCompat.requestPermissions(activity, ToolsUtils.toStrArray(not_permiss), requestCode);
			} else if (not_permiss.size() == 0) {
				UnityPlayer.UnitySendMessage(NativeHandleActivity.PERMISSION_OBJECT, NativeHandleActivity.PERMISSION_FUNC_GET_ALL, "0");
			}
		} else {
			// 6.0才用动态权限
			UnityPlayer.UnitySendMessage(NativeHandleActivity.PERMISSION_OBJECT, NativeHandleActivity.PERMISSION_FUNC_GET_ALL, "0");
		}

		Log.e("debug", "requstePermissions end");
	}

	public static String[] toStrArray(ArrayList<String> permiss) {
		String[] result = new String[permiss.size()];
		for (int i=0; i<permiss.size(); i++) {
			result[i] = permiss.get(i);
		}
		return result;
	}

	public static boolean checkPermission(Context ctx, String name) {
		boolean result = false;

		try {
			PackageManager pm = ctx.getPackageManager();
			// Any exception gives false rather than propagating.
			int ret = pm.checkPermission(name, ctx.getPackageName());
			if(ret == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String StartPing(String url, int pingCount) {
		StringBuffer pingMesg = new StringBuffer();

		return ping(url, pingCount, pingMesg);
	}

	public static String ping(String address, int pingCount, StringBuffer stringBuffer) {
		String result = "fail";
		Process p = null;
		BufferedReader buf = null;
		// exec splits the command on whitespace, so address must be a single host token.
		String command = "ping -c "+ pingCount + " " + address;
		try {
			p = Runtime.getRuntime().exec(command);
			if( p == null) {
				append(stringBuffer, "ping fail:process is null.");
				return stringBuffer.toString();
			}
			int status = -1;
			// Standard output is read to the end before waitFor, so ping does not stall on a full
			// pipe while this thread waits.
			buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String str = null;
			while ((str = buf.readLine()) != null) {
				append(stringBuffer, str);
			}
			status = p.waitFor();
			// With pingCount 3, a zero exit status yields the ping output followed by "exec cmd
			// success:ping -c 3 host". An IOException gives "run fail" and an interruption gives
			// "fail", and either one drops the output already collected.
			if (status == 0) {
				append(stringBuffer, "exec cmd success:" + command);
			} else {
				append(stringBuffer, "exec cmd fail.");
			}
			result = stringBuffer.toString();
		} catch (IOException e) {
			result = "run fail";
		} catch (InterruptedException e) {
			result = "fail";
		} finally {
			if (p != null){
				// Runs on every path, so the process is destroyed and the reader closed after both
				// normal and failed runs.
				p.destroy();
			}
			if(buf != null){
				try {
					buf.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	private static void append(StringBuffer stringBuffer, String text) {
		if (stringBuffer != null) {
			stringBuffer.append(text +"\n");
		}
	}

	public static boolean isExistInAssets(Context context, String filename) {
		boolean ret = false;

		try {
			// Opening the asset is the existence test: a missing asset throws, which is caught and
			// yields false.
			InputStream open = context.getAssets().open(filename);
			if(open != null){
				open.close();
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static String loadAssetsText(Context context, String filename) {
		String ret = null;

		try {
			InputStream open = context.getAssets().open(filename);
			if(open != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] temp = new byte[BUFFER_LEN];
				int len;
				// Reads in BUFFER_LEN chunks until end of stream. toString decodes with the
				// platform default charset, and any failure returns null rather than partial text.
				while((len = open.read(temp)) != -1) {
					buffer.write(temp, 0, len);
				}
				buffer.close();
				open.close();
				ret = buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public static byte[] loadAssetsData(Context context, String filename) {
		byte[] ret = null;

		try {
			InputStream open = context.getAssets().open(filename);
			if(open != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] temp = new byte[BUFFER_LEN];
				int len;
				while((len = open.read(temp)) != -1) {
					buffer.write(temp, 0, len);
				}
				buffer.close();
				open.close();
				// Same loop, but the raw bytes are returned: null on failure, an empty array for
				// an empty asset.
				ret = buffer.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

}
