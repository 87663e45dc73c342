/*
 * Plays one looping background track through a MediaPlayer shared by every instance, created only
 * on first construction at volume 0.4, started only when the "gameMusic" preference allows and
 * paused through a static call.
 */
package com.quadario.memolicious.thai;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

public final class BackgroundMusic {
	private static MediaPlayer player;
	private SharedPreferences preferences;

	public BackgroundMusic(Context context) {
		if (player == null) {
			player = MediaPlayer.create(context, R.raw.thetruthinmyeyes);
			player.setLooping(true);
			player.setVolume(0.4F, 0.4F);
		}
		preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	public final void play() {
		// The preference is read on each call, defaulting to true, so a change takes effect at the
		// next play.
		boolean playMusic = preferences.getBoolean("gameMusic", true);
		if (player != null && !player.isPlaying() && playMusic) {
			player.start();
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}
}
