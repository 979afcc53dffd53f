/*
 * Null-to-empty helper for text fields.
 */
package com.solrolin.uniqueId;

public class Util {
	/** "" for null, else the string itself. */
	public static String RepairNull(String str) {
		return str == null ? "" : str;
	}
}
