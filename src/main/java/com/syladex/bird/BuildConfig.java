package com.syladex.bird;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
