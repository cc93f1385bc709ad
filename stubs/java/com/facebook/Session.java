// Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt here): only the members
// that the game calls. It never logs anybody in: no token is ever cached.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {

	private static Session activeSession;

	public Session(Context context) {
	}

	// No token is cached here, so no session opens.
	public static Session openActiveSessionFromCache(Context context) {
		return null;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	// No login screen was started, so no result is ours.
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
