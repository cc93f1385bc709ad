/*
 * Launches Main under Robolectric and checks what reaches the native engine through its JSON
 * stats, whose counters the tests compare before and after each action. The tests cover the
 * lifecycle calls, the renderer's init again after resume, activity results reaching the Facebook
 * session, touch queuing and the CPU feature probe. Each check is a difference against a baseline
 * read in the same test, so counts left by earlier tests don't matter.
 */
package com.syladex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.facebook.Session;
import com.syladex.system.Sys01;
import com.syladex.system.SysCPU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Parses the engine's stats string, where some keys count calls and others hold the last value
	 * given, such as apk, fileDir or height.
	 */
	static JSONObject stats() throws JSONException {
		return new JSONObject(Sys01.getGameStats());
	}

	/**
	 * Passes only when the counter named call rose by exactly one, for example creates 4 before
	 * and 5 after.
	 */
	static void assertCounted(String call, JSONObject before, JSONObject after) throws JSONException {
		assertEquals(call, before.getInt(call) + 1, after.getInt(call));
	}

	@Test
	public void launchRunsOnCreateAndTheLifecycleThroughTheEngine() throws Exception {
		Main.createCounter = 0;
		JSONObject before = stats();
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		JSONObject after = stats();

		assertSame(main, Sys01.mainActivity);
		// The view must be the first child of the content frame, which shows Main set mView as its
		// content.
		assertSame(main.mView, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
		for (String call : new String[] {"creates", "starts", "resumes", "devices"}) {
			assertCounted(call, before, after);
		}
		assertEquals(main.getApplicationInfo().sourceDir, after.getString("apk"));
		assertEquals(main.getFilesDir().getAbsolutePath(), after.getString("fileDir"));

		// Pause and then stop, in the order Android calls them, each counted once.
		controller.pause().stop();
		JSONObject stopped = stats();
		assertCounted("pauses", after, stopped);
		assertCounted("stops", after, stopped);

		// A second launch keeps the install's id and makes its view on resume.
		Main second = Robolectric.buildActivity(Main.class).setup().get();
		assertNotNull(main.openudid);
		assertEquals(main.openudid, second.openudid);
		assertNotNull(second.mView);
	}

	@Test
	public void activityResultReachesTheSession() {
		// Cleared first so that the non-null check below proves the launch itself sets an active
		// session.
		Session.setActiveSession(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertNotNull(Session.getActiveSession());

		final List<Integer> results = new ArrayList<Integer>();
		// A session that records request codes replaces the launch's one, so the test sees exactly
		// what Main forwards.
		Session.setActiveSession(new Session(main) {
			@Override
			public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
				results.add(requestCode);
				return true;
			}
		});
		// Main has to hand the result to whichever session is active at the time of the call.
		main.onActivityResult(64206, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList(64206), results);
	}

	@Test
	public void rendererInitsTheEngineAgainAfterResume() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		GL2JNIView.Renderer renderer = controller.get().mView.renderer;
		// Baseline taken after launch, since setup may already have inited the engine.
		int inits = stats().getInt("inits");

		// onSurfaceChanged inits at once and clears the flag, so the frame after only steps: inits
		// rises by one.
		renderer.onSurfaceChanged(null, 320, 480);
		renderer.onDrawFrame(null);
		assertEquals(inits + 1, stats().getInt("inits"));

		// The resume must flag the renderer: the first frame then inits again with the stored 320
		// by 480, the second only steps, so inits ends two above the baseline.
		controller.pause().resume();
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		JSONObject after = stats();
		assertEquals(inits + 2, after.getInt("inits"));
		// The height comes from the size stored by onSurfaceChanged, with no new surface.
		assertEquals(480, after.getInt("height"));
	}

	@Test
	public void touchQueuesEveryPointerAndSecondaryDownAndUpAsPlain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// touches is static, so entries from earlier tests are dropped first.
		Main.touches.clear();

		// The pointer index 1 in the action's index bits marks the second pointer as the one going
		// down.
		touch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
		touch(main, MotionEvent.ACTION_MOVE);
		touch(main, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));

		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Each of the three events queues both pointers in pointer order, giving down, move and up
		// twice each, with pointer down and pointer up stored as plain down and up.
		assertEquals(6, Main.touches.size());
		for (int i = 0; i < 6; i++) {
			Main.TouchData touch = Main.touches.get(i);
			assertEquals(actions[i / 2], touch.action);
			assertEquals(i % 2 == 0 ? 0 : 7, touch.id);
			assertEquals(i % 2 == 0 ? 10f : 30f, touch.x, 0f);
			assertEquals(i % 2 == 0 ? 20f : 40f, touch.y, 0f);
		}
	}

	// An event of two pointers, id 0 at (10, 20) and id 7 at (30, 40), as the view gets it.
	static void touch(Main main, int action) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			properties[i].id = i * 7;
			coords[i].x = 10 + 20 * i;
			coords[i].y = 20 + 20 * i;
		}
		long now = SystemClock.uptimeMillis();
		main.mView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void cpuFeaturesComeFromCpuinfoAndNeonIsFound() {
		// Saved so that the finally block puts the machine's own list back for later tests.
		String machine = SysCPU.features;
		try {
			// "flags : fpu ..." on x86, "Features : fp asimd ..." on 64-bit Arm, without the label.
			assertTrue(machine, machine.startsWith("fp"));
			SysCPU.features = "half thumb fastmult vfp edsp neon vfpv3";
			assertEquals(1, SysCPU.getCPUFeature());
			SysCPU.features = "fp asimd evtstrm aes";
			assertEquals(1, SysCPU.getCPUFeature());
			// neonx must not count: getCPUFeature splits on whitespace and matches whole words
			// only.
			SysCPU.features = "fpu sse sse2 avx2 neonx";
			assertEquals(0, SysCPU.getCPUFeature());
		} finally {
			SysCPU.features = machine;
		}
	}
}
