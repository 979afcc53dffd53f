/*
 * Sends text to a server as a POST with a fixed logic field and the text as clientError; the
 * device-info path builds that text from a device map plus adjustId.
 */
package com.solrolin.uniqueId;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class NoticeServer {

	private static String TAG = "NoticeServer";

	public static void send2server(Context mContext, String ServerUrl, String commond, String ServerDesKey) {
		try {

			Log.d(TAG, "message = " + commond);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("logic", "HttpClientError");
			map.put("clientError", Util.RepairNull(commond));
			String reponse = LTHttpUtil.request(ServerUrl,map,"POST");
			Log.d(TAG, "reponse = " + reponse);
		} catch (Exception e) {
			// Any failure is only printed, so callers get no error back.
			e.printStackTrace();
		}
	}

	public static void sendDeviceInfo2Server(Context context,String serverUrl,String adjustId,String ServerDesKey){
		DeviceInfo deviceInfo = new DeviceInfo(context,null);
		HashMap<String,String> map = deviceInfo.getDeviceInfoMap();
		map.put("adjustId", Util.RepairNull(adjustId));
		// HashMap.toString gives {key=value, ...} text in no set order.
		NoticeServer.send2server(context, serverUrl, map.toString(), ServerDesKey);
	}
}
