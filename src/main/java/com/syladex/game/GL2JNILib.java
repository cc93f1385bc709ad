package com.syladex.game;

// The engine's GL side.
public class GL2JNILib {

	static {
		System.loadLibrary("game");
	}

	public static native void init(int width, int height);
	public static native void step();
	public static native String status();
	// A float benchmark that yields pi.
	public static native float benchFloat();
}
