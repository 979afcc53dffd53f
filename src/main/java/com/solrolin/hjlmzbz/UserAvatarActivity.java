/*
 * Opens the system image picker as soon as it is created and copies the picked image into
 * ApkInfo.dataPath. It tells Unity the file's path through the object and method named in its
 * launching extras. Whatever the outcome, the screen finishes after the first result.
 */
package com.solrolin.hjlmzbz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.solrolin.update.ApkInfo;
import com.solrolin.utils.ToolsUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the player pick a chat avatar from the phone's images, saves it under the given file name
 * in the data path and tells Unity the saved file's path. A cancelled pick tells nothing.
 */
public class UserAvatarActivity extends Activity {
	/**
	 * Request code that ties the picker's answer to this request in onActivityResult.
	 */
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on create, with no UI of its own, so the screen exists only to wait for the picker.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, an empty answer or another request code skips the copy; finish below still
		// runs.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Intent params = getIntent();
			// The saved name comes from the eParam_FileName extra, and a file already there with
			// that name is overwritten.
			File file = new File(ApkInfo.dataPath, params.getStringExtra(CommonUtil.ENUM_PARAM.eParam_FileName.toString()));
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				// Copies the stream in chunks of BUFFER_LEN bytes until read returns -1 at the
				// end.
				byte[] buffer = new byte[ToolsUtils.BUFFER_LEN];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				// Sent only after both streams are closed, so the file is complete when Unity
				// reads it.
				UnityPlayer.UnitySendMessage(params.getStringExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString()),
						params.getStringExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString()), file.getAbsolutePath());
			} catch (Exception e) {
				// On any failure Unity gets no message. A partly written file may stay behind.
				CommonUtil.Log("avatar not saved: " + e);
			}
		}
		// Finishes in every case, returning the player to the screen that started the picker.
		finish();
	}
}
