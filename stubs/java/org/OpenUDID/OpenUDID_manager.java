// A small working replacement for the OpenUDID library, which no registry serves: one random id an
// install, kept in the app's SharedPreferences from launch to launch.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

public class OpenUDID_manager {

	private static final String PREFS = "openudid_prefs";
	private static final String KEY = "openudid";

	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		openUDID = prefs.getString(KEY, null);
		if (openUDID == null) {
			openUDID = new BigInteger(64, new SecureRandom()).toString(16);
			prefs.edit().putString(KEY, openUDID).commit();
		}
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
