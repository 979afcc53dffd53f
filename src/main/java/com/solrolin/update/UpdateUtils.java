/*
 * Looks up assets and, by name, resources for the update screen.
 */
package com.solrolin.update;

import android.content.Context;

import com.solrolin.hjlmzbz.UpdateActivity;

import java.io.IOException;
import java.io.InputStream;

public class UpdateUtils {
	public static InputStream getAssetsFileStream(Context context, String fileName) throws IOException {
		return context.getAssets().open(fileName);
	}

	/** The id of the layout of that name in the update screen's package. */
	public static int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	/** The id of the view of that name in the update screen's package. */
	public static int getResId(String name) {
		return getIdentifier(name, "id");
	}

	private static int getIdentifier(String name, String type) {
		// Uses UpdateActivity.mContext, so that static must be set before either lookup runs.
		Context context = UpdateActivity.mContext;
		// Resources.getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
