/*
 * Checks that the manifest's launcher is the main menu and that each of its nine buttons starts
 * the expected screen. For each button, it clicks and reads the intent Robolectric recorded, then
 * checks the target class. For lessons, it also checks the gameButtons value and that the menu
 * music paused. It then builds the target screen from the recorded intent to show that the screen
 * opens.
 */
package com.quadario.memolicious.thai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quadario.memolicious.thai.Hosts;
import com.quadario.memolicious.thai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuMainActivityTest {

	@Before
	public void setUp() throws Exception {
		Hosts.setUpMedia();
	}

	@Test
	public void launcherOpensMainMenuWhoseButtonsOpenEachScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MenuMainActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<MenuMainActivity> controller = Robolectric.buildActivity(MenuMainActivity.class, launch).setup();
		MenuMainActivity menu = controller.get();
		// setup resumed the menu, and BaseActivity.onResume started the music.
		assertTrue(Hosts.menuMusic().isPlaying());

		// Each row holds a button id, the expected screen and the expected gameButtons value; null
		// marks screens that take no lesson number.
		Object[][] buttons = {
				{R.id.ButtonMainConsonantClasses, LessonActivity.class, 1},
				{R.id.ButtonMainInitialConsonants, LessonActivity.class, 2},
				{R.id.ButtonMainFinalConsonants, LessonActivity.class, 3},
				{R.id.ButtonMainNumbers, MenuNumbersActivity.class, null},
				{R.id.ButtonMainVowels, MenuVowelsActivity.class, null},
				{R.id.ButtonMainPersonalized, MenuPersonalizedActivity.class, null},
				{R.id.ButtonMainVowelChart, VowelChartActivity.class, null},
				{R.id.ButtonMainStatistics, StatisticsActivity.class, null},
				{R.id.ButtonMainPreferences, Preferences.class, null}};
		for (Object[] button : buttons) {
			menu.findViewById((Integer) button[0]).performClick();
			// getNextStartedActivity consumes the recorded intent, so each pass of the loop sees
			// only its own click.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
			if (button[2] != null) {
				assertEquals(button[2], started.getIntExtra("gameButtons", 0));
				// Lessons pause the menu music; returning to the menu plays it again.
				assertFalse(Hosts.menuMusic().isPlaying());
				controller.pause().resume();
				assertTrue(Hosts.menuMusic().isPlaying());
			}
			// Building the target from the recorded intent hands it the same extras the menu sent.
			Activity screen = Robolectric.buildActivity(((Class<?>) button[1]).asSubclass(Activity.class), started)
					.setup().get();
			assertNotNull(screen.getWindow().getDecorView());
		}
	}
}
