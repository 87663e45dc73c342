/*
 * Gives the tests shared setup for media and scores. Call setUpMedia before any activity starts.
 * It clears BackgroundMusic's static player through reflection, so no player carries over from an
 * earlier test. menuMusic reads that same field, so a test can check whether the menu music is
 * playing. saveScore writes a scores row directly, without playing a lesson.
 */
package com.quadario.memolicious.thai;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;

import com.quadario.memolicious.thai.database.DatabaseHelper;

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
		// 3_600_000 ms is the hour; the second argument, 0, lets prepare finish with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
		// The field is static, so the owner argument is null. Setting it to null drops any player
		// left by an earlier test.
		musicField().set(null, null);
	}

	public static MediaPlayer menuMusic() throws Exception {
		return (MediaPlayer) musicField().get(null);
	}

	/** Saves a finished game, as the lesson's score dialog does. */
	public static void saveScore(Context context, int gameType, int fails, int gameTime) {
		DatabaseHelper database = new DatabaseHelper(context);
		ContentValues values = new ContentValues();
		values.put("game_type", gameType);
		// The score is fixed at 100. Callers vary only the game type, fails and game time.
		values.put("score", 100);
		values.put("date", "2026-01-01 10:00:00");
		values.put("fails", fails);
		values.put("game_time", gameTime);
		database.database.insert("scores", null, values);
		database.close();
	}

	private static Field musicField() throws Exception {
		// The field is looked up by name. If BackgroundMusic's player field is renamed, every
		// caller of setUpMedia or menuMusic fails with NoSuchFieldException.
		Field player = BackgroundMusic.class.getDeclaredField("player");
		player.setAccessible(true);
		return player;
	}
}
