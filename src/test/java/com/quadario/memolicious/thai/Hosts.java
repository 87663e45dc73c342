package com.quadario.memolicious.thai;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * Test support: Robolectric's MediaPlayer plays any sound once it is told the media's length (an
 * hour, so that no looping track wraps within a test), and the shared menu music player is reset
 * between tests.
 */
public final class Hosts {
	private Hosts() {
	}

	public static void setUpMedia() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		musicField().set(null, null);
	}

	public static MediaPlayer menuMusic() throws Exception {
		return (MediaPlayer) musicField().get(null);
	}

	private static Field musicField() throws Exception {
		Field player = BackgroundMusic.class.getDeclaredField("player");
		player.setAccessible(true);
		return player;
	}
}
