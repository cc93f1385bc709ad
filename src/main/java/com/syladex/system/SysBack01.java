/*
 * Backs a native sound and file layer with Android calls: a fixed table of ten audio channels,
 * each holding one static 16-bit mono AudioTrack, plus screen size queries and opening files as
 * raw integer descriptors. Callers first ask s3eSoundGetFreeChannel for a slot, which also
 * releases finished tracks, then pass that index to s3eSoundChannelPlay and s3eSoundChannelSetInt.
 * Rate, pitch and volume are kept on the channel object, so they are reapplied to every new track
 * played on it.
 */
package com.syladex.system;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.Display;

import com.syladex.game.Main;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class SysBack01 {
	
	/**
	 * The array index is the channel id handed to callers, and a null entry marks a free slot.
	 */
	static AudioChannel channels[] = new AudioChannel[10];
	// Files whose descriptors the engine holds; a collected RandomAccessFile would close its descriptor.
	static ArrayList<RandomAccessFile> openFiles = new ArrayList<RandomAccessFile>();
	/**
	 * loop holds the repeat count minus one as passed to setLoopPoints, so -1 means endless; pitch
	 * is scaled by 100000, so 100000 leaves the rate unchanged; volume runs from 0 to 255.
	 */
	static class AudioChannel
	{	
		public AudioChannel()
		{}

		AudioTrack at;
		long endtime;
		int loop = 1;
		int rate = 44100;
		int pitch = 100000;
		int volume = 100;
		int numSamples = 0;
	}
	
	public static int getScreenWidth()
	{
		// Returns -1 until the activity exists.
		if (Main.m_activity == null) return -1;
    	
    	Display display = Main.m_activity.getWindowManager().getDefaultDisplay();
    	return display.getWidth();
	}

	public static int getScreenHeight()
	{
		if (Main.m_activity == null) return -1;
    	
    	Display display = Main.m_activity.getWindowManager().getDefaultDisplay();
    	return display.getHeight();
	}	
	
	/**
	 * First frees channels whose playback head has reached numSamples, or whose non-endless play
	 * is past endtime. It then claims the first null slot with a fresh AudioChannel, so the same
	 * index can't be handed out twice. With all ten slots busy, it logs each slot and returns -1.
	 */
	public static int s3eSoundGetFreeChannel()
	{
		long time = System.currentTimeMillis();

		// Remove expired items..
		for (int i=0;i<channels.length;i++)
		{
			if(channels[i] != null && channels[i].at != null)
			{
				// Reached end of sample (and flush up) then release
				int pos = channels[i].at.getPlaybackHeadPosition();

				if(channels[i].numSamples > 0 && channels[i].numSamples <= pos)
				{
					channels[i].at.flush();
					channels[i].at.release();
					channels[i] = null;
				}
			}

			// Looping ended and sample ended release
			if(channels[i] != null && (channels[i].loop != -1))
			{
				
				if(channels[i] != null && channels[i].at != null)
				{
					// Only channels that don't loop endlessly reach this check, so an endless loop
					// keeps its slot by this rule.
					if(channels[i].endtime < time)
					{
						channels[i].at.flush();
						channels[i].at.release();
						channels[i] = null;
					}
				}
			}
		}

		for (int i=0;i<channels.length;i++)
		{
			if(channels[i] == null)
			{
				channels[i] = new AudioChannel();
				return i;
			}
		}
		
		for (int i=0;i<channels.length;i++)
		{
			if(channels[i] != null)
			{
				if(channels[i].at != null)
				{
					Log.i("marmalade", "channel "+i+" "+channels[i].endtime);				
				}
				else
				{
					Log.i("marmalade", "channel "+i+" at == NULL ");										
				}
			}
			else
			{
				Log.i("marmalade", "channel "+i+" NULL ");				
			}
		}
		return -1;
	}
	
	public static void s3eSoundChannelPlay(int channelid, short audiobuffer[], int numSamples, int repeat, int loopfrom)
	{
		if(channelid == -1) return;
		if(channelid >= channels.length) return;
		AudioChannel ac = channels[channelid];

		int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);

		// A repeat of -1 becomes 0, giving loop -1 and endless play; a repeat of 1 gives loop 0, a
		// single play.
		if(repeat == -1) repeat = 0;

		if(ac != null)
		{
			ac.loop = repeat-1;

			ac.numSamples = numSamples;
			try
			{
				long time = System.currentTimeMillis();
				
				// For example, 44100 samples at rate 44100 give 1000 ms, and with repeat 3 (loop
				// 2) endtime is now plus 3000 ms.
				long dtime = 1000L * numSamples / ac.rate;

				ac.endtime = time + ((ac.loop+1) * dtime);
				
				// The buffer size is in bytes, and each 16-bit sample takes two.
				AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, numSamples*2, AudioTrack.MODE_STATIC);

				ac.at = at;
				at.write(audiobuffer, 0, numSamples);


				// A loop count of -1 makes the track repeat the whole buffer until released.
				at.setLoopPoints(0, numSamples, ac.loop);

				// A new track starts at 44100, so reapply the stored rate and pitch.
				s3eSoundChannelSetInt(channelid , 1, ac.rate);
						
				at.play();

				s3eSoundChannelSetInt(channelid , 3, ac.volume);
			}
			catch(Exception e)
			{
				// A failed track is released and frees the slot for reuse.
				if(ac.at != null) ac.at.release();
				channels[channelid] = null;
				Log.i("marmalade", "No Audio Track");				
			}
		}
	}

	public static void s3eSoundChannelSetInt(int channelid, int property, int value)
	{
		if(channelid == -1) return;
		if(channelid >= channels.length) return;

		AudioChannel ac = channels[channelid];
		
		if(ac != null)
		{
			if(property == 1) //S3E_SOUND_CHANNEL_RATE
			{
				ac.rate = value;

				if(ac.at != null)
				{
					// The playback rate is rate times pitch over 100000; for example, rate 22050
					// with pitch 200000 gives 44100.
					int _rate = ((ac.rate * ac.pitch) / 100000);

					long _ratel = (1L * ac.rate * ac.pitch) / 100000L;

					Log.i("marmalade", "Rate: "+_rate+" "+_ratel);

					// The long result is the one applied, since a product such as 44100 × 100000
					// is beyond int range.
					_rate = (int)_ratel;

					ac.at.setPlaybackRate(_rate);				
				}
			}

			if(property == 2) //S3E_SOUND_CHANNEL_PITCH
			{
				ac.pitch = value;

				if(ac.at != null)
				{
					int _rate = (int)((1L * ac.rate * ac.pitch) / 100000L);
					Log.i("marmalade", "Pitch: "+_rate);
				
					ac.at.setPlaybackRate(_rate);
				}
				
			}

			if(property == 3) //S3E_SOUND_CHANNEL_VOLUME
			{
				ac.volume = value;

				if(ac.at != null)
				{
					float minv = AudioTrack.getMinVolume();
					float maxv = AudioTrack.getMaxVolume();
					float vol = maxv - minv;
					
					// Maps 0..255 linearly onto the track's gain range: 255 gives maximum, 0 gives
					// minimum, and 128 about half.
					float realvol = minv + (vol * (ac.volume / 255.0f));
					
					ac.at.setStereoVolume(realvol, realvol);
				}
			}
		}
	}

	/**
	 * Opens the file with a RandomAccessFile mode such as "r" or "rw" and reads its integer
	 * descriptor by reflection. It returns -1 on any of the caught failures.
	 */
	public static int openFile(String streamname, String opentype)
	{
		RandomAccessFile raf = null;
		try{
			//Create the RandomAccessFile
			raf = new RandomAccessFile(streamname, opentype);

			//Get the filedescriptor 
			FileDescriptor fd = raf.getFD();

			//Get the private field of the filedescriptor 
			Field field = null;
			// The raw descriptor leaves raf open, so the caller owns closing it.
			// Android's runtime names the field "descriptor", other Java runtimes "fd".
			try{
				field = FileDescriptor.class.getDeclaredField("descriptor");
			}catch(NoSuchFieldException e){
				field = FileDescriptor.class.getDeclaredField("fd");
			}

			//Make it accessible
			field.setAccessible(true);

			openFiles.add(raf);

			//Read the value of the private filedescriptor and return it
			return field.getInt(fd);

		}catch(FileNotFoundException fnfe){
			fnfe.printStackTrace();
		}
		catch (SecurityException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// A failure after the open closes the file.
		if(raf != null) try{ raf.close(); }catch(IOException e){}
		return -1;
	}
}
