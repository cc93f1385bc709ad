package com.syladex.game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The start command (README), outside the test run: launches the game under Robolectric, its
// Android host here, keeps it resumed for play.seconds (30 unless set) so that a log server can
// talk to it, then pauses and stops it.
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void play() throws InterruptedException {
		ActivityController<Main> game = Robolectric.buildActivity(Main.class).create().start().resume();
		Thread.sleep(1000L * Integer.getInteger("play.seconds", 30));
		game.pause().stop();
	}
}
