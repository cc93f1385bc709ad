package com.syladex.system;

import com.syladex.game.Main;

// The Java face of the game's native engine: the calls Java makes into it.
public class Sys01 {

	public static Main mainActivity;

	static {
		System.loadLibrary("game");
	}

	public static native void onCreate();
	public static native void onStart();
	public static native void onStop();
	public static native void onPause();
	public static native void onResume();

	// The APK's path, where the engine reads its assets.
	public static native void initFile(String apkPath);
	// The writable files folder.
	public static native void initFileDir(String fileDir);
	public static native void initDevice();

	// A command sent by the log server.
	public static native void execute(byte[] command);
	public static native String getGameStats();
}
