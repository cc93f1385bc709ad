/*
 * Runs the native engine in a GLES 2 surface view: the renderer inits the engine with each new
 * surface size and steps it every frame, and reinitRenderer, callable from any thread, makes it
 * init again with the last size before the next step.
 */
package com.syladex.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2JNIView extends GLSurfaceView {

	final Renderer renderer = new Renderer();

	public GL2JNIView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(renderer);
	}

	// The GL context may have been lost: init the engine again before the next frame.
	public void reinitRenderer() {
		renderer.reinit = true;
	}

	static class Renderer implements GLSurfaceView.Renderer {
		volatile boolean reinit;
		int width, height;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			this.width = width;
			this.height = height;
			// A fresh init here makes any pending reinit flag moot, so the next frame only steps.
			reinit = false;
			GL2JNILib.init(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			if (reinit) {
				reinit = false;
				GL2JNILib.init(width, height);
			}
			GL2JNILib.step();
		}
	}
}
