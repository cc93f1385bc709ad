package com.syladex.system;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

// The device's audio driver, which Robolectric lacks: a static track takes its samples and keeps
// the playback rate and volume it is given (robolectric.properties names it for every test).
@Implements(AudioTrack.class)
public class AudioDriverShadow extends ShadowAudioTrack {

	int playbackRate;
	float leftVolume;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		return sizeInShorts;
	}

	@Implementation
	protected int native_set_playback_rate(int sampleRateInHz) {
		playbackRate = sampleRateInHz;
		return AudioTrack.SUCCESS;
	}

	@Implementation
	protected int native_get_playback_rate() {
		return playbackRate;
	}

	@Implementation
	protected void native_setVolume(float left, float right) {
		leftVolume = left;
	}
}
