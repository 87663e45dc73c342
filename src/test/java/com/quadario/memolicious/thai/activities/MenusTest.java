/*
 * Checks the submenus' star ratings and locks against saved scores. Scores are written straight
 * into the database, and pausing then resuming a menu is enough for it to show the new data.
 * assertOpen ties three views together: an open entry is enabled with its rating visible and its
 * lock hidden, and a locked entry is the reverse. assertStarts clicks a button and checks the
 * lesson number it sends to LessonActivity.
 */
package com.quadario.memolicious.thai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quadario.memolicious.thai.Hosts;
import com.quadario.memolicious.thai.R;
import com.quadario.memolicious.thai.database.ProficiencyRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Hosts.setUpMedia();
	}

	private static void assertOpen(Activity menu, int button, int rating, int lock, boolean open) {
		assertEquals(open, menu.findViewById(button).isEnabled());
		// The rating bar and lock image swap with INVISIBLE rather than GONE, so each keeps its
		// space in the layout.
		assertEquals(open ? View.VISIBLE : View.INVISIBLE, menu.findViewById(rating).getVisibility());
		assertEquals(open ? View.INVISIBLE : View.VISIBLE, menu.findViewById(lock).getVisibility());
	}

	private static void assertStarts(Activity menu, int button, int lesson) {
		menu.findViewById(button).performClick();
		// Consumes the recorded intent, so consecutive calls each see only their own click.
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(lesson, started.getIntExtra("gameButtons", 0));
	}

	private static float stars(Activity menu, int rating) {
		return ((RatingBar) menu.findViewById(rating)).getRating();
	}

	@Test
	public void numbersMenuUnlocksPronunciationAtThreeStars() {
		// 6 fails over the 10 numerals rate 2 stars, 3 fails rate 3: the best game counts.
		Hosts.saveScore(context, 4, 6, 60000);
		// The numerals game, type 4, with 6 fails rates 2 stars, which is below the three needed,
		// so pronunciation stays locked.
		ActivityController<MenuNumbersActivity> controller = Robolectric.buildActivity(MenuNumbersActivity.class).setup();
		MenuNumbersActivity menu = controller.get();
		assertEquals(2, stars(menu, R.id.ratingBarNumeralsNumber), 0);
		assertOpen(menu, R.id.ButtonSubmenuNumbersSound, R.id.ratingBarNumeralsPronunciation, R.id.imageViewNumberSoundsLocked, false);

		// A better numerals game with 3 fails and a perfect pronunciation game, type 5. The
		// numerals then show 3 stars and pronunciation shows 5, and the two buttons start lessons
		// 4 and 5.
		Hosts.saveScore(context, 4, 3, 60000);
		Hosts.saveScore(context, 5, 0, 60000);
		// Pausing and resuming makes the menu show the scores saved since it was created.
		controller.pause().resume();
		assertEquals(3, stars(menu, R.id.ratingBarNumeralsNumber), 0);
		assertEquals(5, stars(menu, R.id.ratingBarNumeralsPronunciation), 0);
		assertOpen(menu, R.id.ButtonSubmenuNumbersSound, R.id.ratingBarNumeralsPronunciation, R.id.imageViewNumberSoundsLocked, true);
		assertStarts(menu, R.id.ButtonSubmenuNumbersNumbers, 4);
		assertStarts(menu, R.id.ButtonSubmenuNumbersSound, 5);
	}

	@Test
	public void vowelsMenuUnlocksInAChainOrWithCheatMode() {
		// A good short-vowel game opens nothing while the long vowels are below three stars.
		Hosts.saveScore(context, 7, 0, 60000);
		ActivityController<MenuVowelsActivity> controller = Robolectric.buildActivity(MenuVowelsActivity.class).setup();
		MenuVowelsActivity menu = controller.get();
		assertOpen(menu, R.id.ButtonVowelsShort, R.id.ratingBarVowelsShort, R.id.imageViewShortVowelsLocked, false);
		assertOpen(menu, R.id.ButtonVowelsLongShort, R.id.ratingBarVowelsLongShort, R.id.imageViewShortLongVowelsLocked, false);
		// Long vowels, lesson 6, open without any score of their own.
		assertStarts(menu, R.id.ButtonVowelsLong, 6);

		// One fail on long vowels reaches three stars and opens short vowels (lesson 7) and
		// long-short vowels (lesson 9).
		Hosts.saveScore(context, 6, 1, 60000);
		controller.pause().resume();
		assertOpen(menu, R.id.ButtonVowelsShort, R.id.ratingBarVowelsShort, R.id.imageViewShortVowelsLocked, true);
		assertOpen(menu, R.id.ButtonVowelsLongShort, R.id.ratingBarVowelsLongShort, R.id.imageViewShortLongVowelsLocked, true);
		assertStarts(menu, R.id.ButtonVowelsShort, 7);
		assertStarts(menu, R.id.ButtonVowelsLongShort, 9);

		// Deleting the database removes every score. With cheatMode on, long-short stays open even
		// though long vowels show 0 stars.
		context.deleteDatabase("test.db");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("cheatMode", true).commit();
		controller.pause().resume();
		assertEquals(0, stars(menu, R.id.ratingBarVowelsLong), 0);
		assertOpen(menu, R.id.ButtonVowelsLongShort, R.id.ratingBarVowelsLongShort, R.id.imageViewShortLongVowelsLocked, true);
	}

	@Test
	public void personalizedMenuNeedsThreeAnsweredQuestions() throws Exception {
		MenuPersonalizedActivity menu = Robolectric.buildActivity(MenuPersonalizedActivity.class).setup().get();
		// Two recorded numeral answers are too few: the button shows a no-statistics alert and
		// starts nothing.
		ProficiencyRecord.recordAnswer(context, "symbol", "\u0e51", "number-roman", false);
		ProficiencyRecord.recordAnswer(context, "symbol", "\u0e52", "number-roman", true);
		menu.findViewById(R.id.ButtonPersonalizedNumbers).performClick();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(none).getMessage().toString().startsWith("There is no statistics yet"));
		assertNull(shadowOf(menu).getNextStartedActivity());

		// A third answer is enough. The button then starts lesson 22, and the menu music is
		// paused.
		ProficiencyRecord.recordAnswer(context, "symbol", "\u0e53", "number-roman", false);
		assertStarts(menu, R.id.ButtonPersonalizedNumbers, 22);
		assertFalse(Hosts.menuMusic().isPlaying());
	}

	@Test
	public void statisticsAndVowelChartShowTheirLayouts() {
		// Each screen only needs its title or placeholder string somewhere in its view tree.
		Activity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		Activity chart = Robolectric.buildActivity(VowelChartActivity.class).setup().get();
		assertTrue(hasText(statistics.getWindow().getDecorView(), statistics.getString(R.string.statistics)));
		assertTrue(hasText(chart.getWindow().getDecorView(), chart.getString(R.string.vowel_chart_placeholder)));
	}

	/**
	 * Searches the view tree depth-first for a TextView whose text equals the string exactly.
	 * Buttons match too, since they are TextViews.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
