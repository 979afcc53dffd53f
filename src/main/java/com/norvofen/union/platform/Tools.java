/*
 * Static helpers for platform screens. The Toast helper uses the application context stored by
 * NorvofenAdapter.create, so create must run before showText.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class Tools {
	/** The application context, set when the adapter is created. */
	static Context context = null;

	/**
	 * Opens the game's entry screen, solrolin.MAIN in this package, with the launching extras.
	 */
	public static void showGameEntryActivity(Activity activity) {
		Intent intent = new Intent("solrolin.MAIN");
		// Limiting the intent to this package means only this app's activity can answer the
		// action.
		intent.setPackage(activity.getPackageName());
		Bundle extras = activity.getIntent().getExtras();
		// Passes on the extras the current screen was launched with, so the game screen sees them.
		// When there are none, the intent goes out bare.
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	public static void showText(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
