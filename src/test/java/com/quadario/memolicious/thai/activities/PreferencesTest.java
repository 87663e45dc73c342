/*
 * Works the preferences screen the way a user does, by tapping list rows, then checks both the
 * stored values and their effect on a newly started lesson. Each test gets a fresh Preferences
 * activity built after setUpMedia, so the menu music is playing. lesson() starts variant 13, which
 * reads the preferences as they are at that moment.
 */
package com.quadario.memolicious.thai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadario.memolicious.thai.Hosts;
import com.quadario.memolicious.thai.R;
import com.quadario.memolicious.thai.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Rebuilt before every test in setUp.
	 */
	private Preferences screen;

	@Before
	public void setUp() throws Exception {
		Hosts.setUpMedia();
		screen = Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/** Taps the preference's row, as a user does. */
	@SuppressWarnings("deprecation")
	private void tap(String key) {
		// PreferenceActivity's list; each adapter item is the Preference shown in that row.
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		for (int position = 0; position < rows.getCount(); position++) {
			if (key.equals(((Preference) rows.getItem(position)).getKey())) {
				// The row is selected and the looper runs for 100 ms before the click, so the work
				// the selection posts is done first.
				list.setSelection(position);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// A click on a row goes to the preference's own handling, which toggles a check
				// box or opens its dialog.
				list.performItemClick(null, position, position);
			}
		}
		// idle runs everything already posted, such as a dialog being shown, without moving the
		// clock.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private LessonActivity lesson() {
		Intent intent = new Intent(context, LessonActivity.class).putExtra("gameButtons", 13);
		return Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
	}

	@Test
	public void gameMusicTurnsTheMenuMusicOffAndOn() throws Exception {
		// Unchecking gameMusic stores false and stops the menu music right away; checking it again
		// restarts the music.
		assertTrue(Hosts.menuMusic().isPlaying());
		tap("gameMusic");
		assertFalse(preferences.getBoolean("gameMusic", true));
		assertFalse(Hosts.menuMusic().isPlaying());
		tap("gameMusic");
		assertTrue(Hosts.menuMusic().isPlaying());
	}

	@Test
	public void checkBoxesChangeWhatTheLessonsDo() {
		// Sound effects and vibration end up off and buckets on. Two discoveryMode taps leave it
		// false, so the lesson below runs in game mode with its timer.
		tap("soundEffects");
		tap("vibration");
		tap("showBuckets");
		tap("discoveryMode");
		tap("discoveryMode");
		assertFalse(preferences.getBoolean("soundEffects", true));
		assertFalse(preferences.getBoolean("vibration", true));
		assertTrue(preferences.getBoolean("showBuckets", false));
		assertFalse(preferences.getBoolean("discoveryMode", true));

		LessonActivity lesson = lesson();
		// With showBuckets on, the lesson's bucket counters are visible.
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.TextBucket0).getVisibility());
		// The question times out: a miss, with neither sound nor vibration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertFalse(shadowOf(lesson.soundManager.soundPool).wasResourcePlayed(R.raw.fail));
		assertEquals(0, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// A third discoveryMode tap turns it on, so a lesson started afterwards hides the score
		// box.
		tap("discoveryMode");
		assertEquals(View.GONE, lesson().findViewById(R.id.TextScoreBox).getVisibility());
	}

	@Test
	public void transcriptSummaryFollowsTheChoice() {
		// The summary shows the chosen entry's label, RTGS at first. Choosing item 1 stores ipa
		// and changes the summary to IPA.
		assertEquals("RTGS", screen.findPreference("transcriptType").getSummary());
		tap("transcriptType");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("IPA", screen.findPreference("transcriptType").getSummary());
		assertEquals("ipa", preferences.getString("transcriptType", null));
	}

	/**
	 * Builds the row's view afresh and reads the text size of its standard summary TextView.
	 */
	private float summarySize(String key) {
		View row = screen.findPreference(key).getView(null, screen.getListView());
		return ((TextView) row.findViewById(android.R.id.summary)).getTextSize();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void fontDialogShowsEachFontAndTheLessonUsesTheChoice() {
		String[] names = context.getResources().getStringArray(R.array.FontName);
		// The font summary starts at the first font name.
		assertEquals(names[0], screen.findPreference("font").getSummary());
		// Double size on a screen of density 2 as well: the summary against another summary,
		// each row against the row layout.
		assertEquals(2 * summarySize("transcriptType"), summarySize("font"), 0.5f);
		// Discovery on keeps the lesson's question from changing while its size is read.
		preferences.edit().putBoolean("discoveryMode", true).commit();
		float defaultSize = ((TextView) lesson().findViewById(R.id.Text2)).getTextSize();
		tap("font");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.getListView();
		// The reference size comes from an unmodified row inflated from the platform's
		// single-choice row layout.
		float rowSize = ((TextView) LayoutInflater.from(dialog.getContext())
				.inflate(android.R.layout.select_dialog_singlechoice, rows, false)).getTextSize();
		// Every row must show its font's name in a typeface other than the default, at twice the
		// reference size.
		for (int i = 0; i < names.length; i++) {
			CheckedTextView row = (CheckedTextView) rows.getAdapter().getView(i, null, rows);
			assertEquals(names[i], row.getText().toString());
			assertNotEquals(android.graphics.Typeface.DEFAULT, row.getTypeface());
			assertEquals(2 * rowSize, row.getTextSize(), 0.5f);
		}
		// Item 1 stores the font's asset path, and a lesson started afterwards draws its question
		// at three quarters of the default font's size.
		shadowOf(dialog).clickOnItem(1);
		idle();
		assertEquals("fonts/crubhuajuck.ttf", preferences.getString("font", null));
		assertEquals(defaultSize * 0.75f, ((TextView) lesson().findViewById(R.id.Text2)).getTextSize(), 0.5f);
	}

	@Test
	public void resetDeletesAllScoresAfterConfirmation() {
		// One saved row. The reset asks for confirmation first, and the positive button clears
		// every row of scores.
		Hosts.saveScore(context, 4, 0, 60000);
		tap("resetScores");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		DatabaseHelper database = new DatabaseHelper(context);
		Cursor scores = database.database.query("scores", null, null, null, null, null, null);
		assertEquals(0, scores.getCount());
		scores.close();
		database.close();
	}
}
