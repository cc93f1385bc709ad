package com.syladex.system;

import com.facebook.Session;
import com.syladex.game.Main;

public class Roo {

	private static Roo instance;

	public static Roo shared() {
		if (instance == null) {
			instance = new Roo();
		}
		return instance;
	}

	// Opens the Facebook session from its cache, with no login screen. It runs before
	// Sys01.mainActivity is set, so it takes Main.m_activity. Without a cached token the session
	// stays closed but is still the active one, so activity results reach it.
	public void silentLogin() {
		if (Session.openActiveSessionFromCache(Main.m_activity) == null) {
			Session.setActiveSession(new Session(Main.m_activity));
		}
	}
}
