/*
 * Plays short effects through a SoundPool, keyed by raw resource id, at the device's current music
 * volume and only when the "soundEffects" preference allows. soundPool, soundIds and preferences
 * are public fields the caller assigns; the constructor only stores the context.
 */
package com.quadario.memolicious.thai;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

public final class SoundManager {

	public SoundPool soundPool;
	public HashMap<Integer, Integer> soundIds;
	public SharedPreferences preferences;
	public Context context;

	public SoundManager(Context context) {
		this.context = context;
	}

	public final void loadSound(int resourceId) {
		// Maps the resource id to the sample id SoundPool returns, which play later looks up.
		soundIds.put(resourceId, soundPool.load(context, resourceId, 1));
	}

	public final void release() {
		if (soundPool != null) {
			Log.d("Learner - SoundManager", "Closing SoundPool");
			soundPool.release();
			soundPool = null;
			Log.d("Learner - SoundManager", "SoundPool closed");
		}
	}

	public final void play(int resourceId) {
		boolean playSounds = preferences.getBoolean("soundEffects", true);
		if (soundPool != null && playSounds) {
			Log.d("Learner - SoundManager", "Playing Sound " + resourceId);

			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume is the music stream's level as a fraction, e.g. 6 of 15 gives 0.4.
			float volume = streamVolumeCurrent / streamVolumeMax;

			// Resources never passed to loadSound are skipped silently.
			if (soundIds.get(resourceId) != null) {
				soundPool.play(soundIds.get(resourceId), volume, volume, 1, 0,
						1f);
			}
		}
	}
}
