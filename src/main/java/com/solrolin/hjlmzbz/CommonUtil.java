/*
 * Extra names and a debug log helper for the avatar picker.
 */
package com.solrolin.hjlmzbz;

public class CommonUtil {
	/** The names of the extras that SettingAvaterFormMobile hands to UserAvatarActivity. */
	public enum ENUM_PARAM {
		eParam_ObjectName,
		eParam_FuncName,
		eParam_FileName
	}

	public static void Log(String msg) {
		// Every message goes to the fixed log tag "debug" at debug level.
		android.util.Log.d("debug", msg);
	}
}
