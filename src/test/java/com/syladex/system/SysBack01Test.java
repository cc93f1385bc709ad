/*
 * Checks SysBack01's sound channels, screen size and file opening inside a launched game. The
 * ten-slot channels array is static, so each test empties it before launching. AudioDriverShadow
 * gives each track a driver that records the playback rate and left volume, and the rate, pitch
 * and volume test reads these back.
 */
package com.syladex.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.util.DisplayMetrics;

import com.syladex.game.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

// The calls that the engine makes into Java, inside a started game.
@RunWith(RobolectricTestRunner.class)
public class SysBack01Test {

	Main main;

	@Before
	public void startGame() {
		// Without this, channels left by an earlier test would stay taken.
		Arrays.fill(SysBack01.channels, null);
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void channelsRunOutAndOnlyEndedTracksAreHandedOutAgain() throws InterruptedException {
		// Free slots are given lowest first and count as taken once given, even before play, so
		// ten calls give 0 to 9 and the eleventh gets -1.
		for (int i = 0; i < 10; i++) {
			assertEquals(i, SysBack01.s3eSoundGetFreeChannel());
		}
		assertEquals(-1, SysBack01.s3eSoundGetFreeChannel());

		// 441 samples last 10 ms: repeat 0 and -1 loop for ever, repeat 1 ends.
		SysBack01.s3eSoundChannelPlay(0, new short[441], 441, 0, 0);
		SysBack01.s3eSoundChannelPlay(1, new short[441], 441, -1, 0);
		SysBack01.s3eSoundChannelPlay(2, new short[441], 441, 1, 0);
		// Repeat 0 and repeat -1 are both stored as loop -1.
		assertEquals(-1, SysBack01.channels[0].loop);
		assertEquals(-1, SysBack01.channels[1].loop);
		// After 50 ms, well past the 10 ms of channel 2's single pass, 2 is the only slot given
		// out again, and only once: 0 and 1 loop, and 3 to 9 were given out but never played, so
		// they stay taken.
		Thread.sleep(50);
		assertEquals(2, SysBack01.s3eSoundGetFreeChannel());
		assertEquals(-1, SysBack01.s3eSoundGetFreeChannel());
	}

	@Test
	public void playBuildsAPlayingTrackThatLastsItsPasses() {
		int id = SysBack01.s3eSoundGetFreeChannel();
		long before = System.currentTimeMillis();
		// 22050 samples are 500 ms a pass; repeat 3 plays three passes.
		SysBack01.s3eSoundChannelPlay(id, new short[22050], 22050, 3, 0);
		long after = System.currentTimeMillis();

		SysBack01.AudioChannel channel = SysBack01.channels[id];
		// loop holds the passes left after the first, so repeat 3 stores 2.
		assertEquals(2, channel.loop);
		// endtime is the start plus 3 × 500 ms, bounded by the clock read on each side of the
		// call.
		assertTrue(channel.endtime >= before + 1500 && channel.endtime <= after + 1500);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, channel.at.getPlayState());

		// -1 (no free channel) and ids past the last slot are ignored.
		SysBack01.s3eSoundChannelPlay(-1, new short[10], 10, 1, 0);
		SysBack01.s3eSoundChannelPlay(10, new short[10], 10, 1, 0);
		SysBack01.s3eSoundChannelSetInt(-1, 3, 10);
		SysBack01.s3eSoundChannelSetInt(10, 3, 10);
		// Slot id + 1 stays empty, showing that the out-of-range calls built no track.
		assertNull(SysBack01.channels[id + 1]);
	}

	@Test
	public void setIntAppliesRatePitchAndVolumeToTheTrack() {
		int id = SysBack01.s3eSoundGetFreeChannel();
		// Rate and pitch set before play reach the new track.
		SysBack01.s3eSoundChannelSetInt(id, 1, 22050);
		// The test's numbers make pitch 100000 equal to 1×, so rate 22050 at pitch 200000 gives
		// the track 44100.
		SysBack01.s3eSoundChannelSetInt(id, 2, 200000);
		SysBack01.s3eSoundChannelPlay(id, new short[4410], 4410, 1, 0);
		AudioTrack track = SysBack01.channels[id].at;
		AudioDriverShadow driver = Shadow.extract(track);
		assertEquals(44100, track.getPlaybackRate());

		// Each change applies rate and pitch together: 44100 × 2 = 88200, then pitch 100000 brings
		// it back to 44100.
		SysBack01.s3eSoundChannelSetInt(id, 1, 44100);
		assertEquals(88200, track.getPlaybackRate());
		SysBack01.s3eSoundChannelSetInt(id, 2, 100000);
		assertEquals(44100, track.getPlaybackRate());

		float min = AudioTrack.getMinVolume();
		float max = AudioTrack.getMaxVolume();
		// Volume 255 maps to the track's maximum and 0 to its minimum; the driver keeps only the
		// left value.
		SysBack01.s3eSoundChannelSetInt(id, 3, 255);
		assertEquals(max, driver.leftVolume, 1e-6f);
		SysBack01.s3eSoundChannelSetInt(id, 3, 0);
		assertEquals(min, driver.leftVolume, 1e-6f);
	}

	@Test
	public void screenSizeIsMinusOneBeforeAnyActivityAndTheDisplaysAfter() {
		// With no activity both sizes are -1; m_activity is set back so that the display's size
		// can be read.
		Main.m_activity = null;
		assertEquals(-1, SysBack01.getScreenWidth());
		assertEquals(-1, SysBack01.getScreenHeight());

		Main.m_activity = main;
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, SysBack01.getScreenWidth());
		assertEquals(metrics.heightPixels, SysBack01.getScreenHeight());
	}

	@Test
	public void openFileGivesADescriptorUnlessAFileToReadIsMissing() throws IOException, InterruptedException {
		File existing = new File(main.getFilesDir(), "level.dat");
		try (FileOutputStream out = new FileOutputStream(existing)) {
			out.write(new byte[] {1, 2, 3});
		}
		int descriptor = SysBack01.openFile(existing.getPath(), "r");
		// The engine's descriptor outlives a garbage collection.
		for (int i = 0; i < 5; i++) {
			System.gc();
			Thread.sleep(100);
		}
		// /proc/self/fd links the descriptor to its file, so this proves it is still open and
		// names level.dat; it needs a Linux host.
		assertEquals(existing.getCanonicalPath(), Files.readSymbolicLink(Paths.get("/proc/self/fd/" + descriptor)).toString());
		// Mode rw gives a descriptor for save.dat although the test never wrote it, while r on a
		// missing file gives -1.
		assertTrue(SysBack01.openFile(new File(main.getFilesDir(), "save.dat").getPath(), "rw") >= 0);
		assertEquals(-1, SysBack01.openFile(new File(main.getFilesDir(), "missing.dat").getPath(), "r"));
	}
}
