/*
 * Callback with one method that receives the read result as a string.
 */
package com.solrolin.uniqueId;

public interface OnDeviceIdsRead {
	void onGoogleAdIdRead(String result);
}
