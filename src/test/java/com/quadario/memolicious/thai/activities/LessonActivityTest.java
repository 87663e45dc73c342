/*
 * Drives the lesson screen through Robolectric as a player would. Each test sets the discoveryMode
 * preference or leaves it unset, then starts LessonActivity with a gameButtons variant. It reads
 * the true answer for the shown question from the same LessonSettings cards the lesson loads, and
 * presses a right or wrong button. It then advances the main looper's clock so timers and the next
 * question run. The tests cover button labels per variant, game-mode scoring, streaks and saved
 * rows, discovery mode, the first-run prompt, recreation, best time, personalized lessons and
 * lesson music.
 */
package com.quadario.memolicious.thai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quadario.memolicious.thai.Card;
import com.quadario.memolicious.thai.Hosts;
import com.quadario.memolicious.thai.LessonSettings;
import com.quadario.memolicious.thai.R;
import com.quadario.memolicious.thai.database.DatabaseHelper;
import com.quadario.memolicious.thai.database.ProficiencyRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {
	/**
	 * Same order as questionViews' lo, mid and hi answers, so index i pairs a button with its
	 * answer.
	 */
	private static final int[] BUTTONS = {R.id.ButtonLO, R.id.ButtonMID, R.id.ButtonHI};

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Hosts.setUpMedia();
	}

	/**
	 * A null discovery leaves the preference unset, which the first-run test relies on. commit
	 * writes synchronously, before the activity reads the value.
	 */
	private ActivityController<LessonActivity> start(int variant, Boolean discovery) {
		if (discovery != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("discoveryMode", discovery).commit();
		}
		Intent intent = new Intent(context, LessonActivity.class).putExtra("gameButtons", variant);
		// setup runs create, start, postCreate, resume and visible, so the first question is on
		// screen when this returns.
		return Robolectric.buildActivity(LessonActivity.class, intent).setup();
	}

	/** The answer of each question, read as the lesson reads its cards. */
	private static Map<String, String> answers(LessonActivity lesson, int variant) {
		Map<String, String> answers = new HashMap<>();
		// Keyed by question text. If two cards shared a question, the last answer would win.
		for (Card card : new LessonSettings(variant).loadQuestions(lesson)) {
			answers.put(card.question, card.answer);
		}
		return answers;
	}

	private static String text(Object owner, int id) {
		// Looks the view up in the dialog's window or in the activity. trim makes comparisons
		// ignore leading and trailing whitespace.
		View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((LessonActivity) owner).findViewById(id);
		return ((TextView) view).getText().toString().trim();
	}

	private static List<String> buttonAnswers(LessonActivity lesson) {
		return Arrays.asList(lesson.questionViews.loAnswer, lesson.questionViews.midAnswer, lesson.questionViews.hiAnswer);
	}

	/** Presses the button holding the right answer, or else one holding a wrong answer. */
	private static void press(LessonActivity lesson, Map<String, String> answers, boolean right) {
		// Text2 holds the current question, which is the key into answers.
		String answer = answers.get(text(lesson, R.id.Text2));
		List<String> held = buttonAnswers(lesson);
		for (int i = 0; i < BUTTONS.length; i++) {
			// Comparing equals(answer) with right picks the first button holding the answer for a
			// right press, and the first button without it for a wrong one. If no button
			// qualifies, nothing is clicked, but the clock still advances.
			if (held.get(i).equals(answer) == right) {
				lesson.findViewById(BUTTONS[i]).performClick();
				break;
			}
		}
		// Advancing one second runs the work posted after the press, such as showing the next
		// question, before the caller reads the screen.
		idle(1);
	}

	private static void idle(int seconds) {
		// idleFor advances the paused main looper's clock and runs every task due in that span, so
		// timers fire without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void playToEnd(LessonActivity lesson, Map<String, String> answers) {
		// The lesson counts as over once any dialog exists. The 150-press cap makes a lesson that
		// never ends fail the test instead of hanging it.
		for (int presses = 0; ShadowDialog.getLatestDialog() == null; presses++) {
			assertTrue("the lesson ends", presses < 150);
			press(lesson, answers, true);
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void everyVariantShowsAQuestionWithItsAnswerButtons() {
		// Allowed label sets for the final-consonant variants and for the number-name variant.
		Set<String> finals = new HashSet<>(Arrays.asList("k", "ng", "t", "n", "p", "m", "i", "o"));
		Set<String> names = new HashSet<>(Arrays.asList("sun", "nueng", "song", "sam", "si", "ha", "hok", "chet", "paet", "kao"));
		// Each of variants 1 to 18 gets a fresh activity with discovery on, so no countdown
		// replaces the question while the buttons are read.
		for (int variant = 1; variant <= 18; variant++) {
			LessonActivity lesson = start(variant, true).get();
			Map<String, String> answers = answers(lesson, variant);
			String answer = answers.get(text(lesson, R.id.Text2));
			assertTrue("variant " + variant, buttonAnswers(lesson).contains(answer));
			Set<String> labels = new HashSet<>();
			for (int id : BUTTONS) {
				labels.add(text(lesson, id));
			}
			// Three distinct labels means no two buttons show the same text.
			assertEquals("variant " + variant, 3, labels.size());
			if (variant == 1) {
				assertEquals(new HashSet<>(Arrays.asList("Lo", "Mid", "Hi")), labels);
				// Variant 1 keeps its answers in this fixed order across the three buttons.
				assertEquals(Arrays.asList("low", "mid", "high"), buttonAnswers(lesson));
			} else if (variant == 3 || variant == 17 || variant == 18) {
				assertTrue("variant " + variant + " " + labels, finals.containsAll(labels));
			} else if (variant == 4) {
				// Joined together, the three labels must be exactly three digits, so each label is
				// a single digit.
				assertTrue(labels.toString(), String.join("", labels).matches("[0-9]{3}"));
			} else if (variant == 5) {
				assertTrue(labels.toString(), names.containsAll(labels));
				// Three quarters of a plain button's text size, on a screen of density 2 as well.
				assertEquals(0.75f * new Button(lesson).getTextSize(), ((Button) lesson.findViewById(BUTTONS[0])).getTextSize(), 0.5f);
			} else {
				// In the remaining variants, each button's label is the answer it holds.
				assertTrue(labels.toString(), labels.containsAll(buttonAnswers(lesson)));
			}
		}
	}

	@Test
	public void gameModeScoresStreaksTakesBackAndSavesTheScore() {
		// Discovery off means game mode, so the countdown, score and bonus are active.
		LessonActivity lesson = start(13, false).get();
		Map<String, String> answers = answers(lesson, 13);
		ProgressBar countdown = lesson.findViewById(R.id.ProgressbarCountdownTimer);
		// After three seconds with no answer, the countdown must have dropped while the bonus
		// still reads x 1.
		idle(3);
		assertTrue(text(lesson, R.id.TextBonusBox).startsWith("Bonus: x 1."));
		assertTrue(countdown.getProgress() < countdown.getMax());

		Set<String> answered = new HashSet<>();
		// Five right answers in a row leave five cards in bucket 1 and raise the 2x combo splash
		// with the good sound.
		for (int streak = 1; streak <= 5; streak++) {
			answered.add(text(lesson, R.id.Text2));
			press(lesson, answers, true);
		}
		assertEquals("5", text(lesson, R.id.TextBucket1));
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.TextComboSplash).getVisibility());
		assertEquals("2x", text(lesson, R.id.TextComboSplash));
		assertTrue(shadowOf(lesson.soundManager.soundPool).wasResourcePlayed(R.raw.good));

		// Keeps answering until one of the five answered questions comes back, so the miss below
		// falls on a card already in bucket 1.
		while (!answered.contains(text(lesson, R.id.Text2))) {
			press(lesson, answers, true);
		}
		int before = Integer.parseInt(text(lesson, R.id.TextScoreBox));
		// A miss lowers the total, and the item score shows the difference as "- n".
		press(lesson, answers, false);
		int after = Integer.parseInt(text(lesson, R.id.TextScoreBox));
		assertTrue(after < before);
		assertEquals("- " + (before - after), text(lesson, R.id.CurrentItemScore));
		assertTrue(shadowOf(lesson.soundManager.soundPool).wasResourcePlayed(R.raw.fail));

		// A single miss should give "Missed Questions: 1", no high-score line on this first saved
		// game, and a four-star rating.
		playToEnd(lesson, answers);
		Dialog score = ShadowDialog.getLatestDialog();
		String total = text(lesson, R.id.TextScoreBox);
		assertEquals("Your Score: " + total, text(score, R.id.YourScoreText));
		assertEquals("Missed Questions: 1", text(score, R.id.MissedQuestionsText));
		assertTrue(text(score, R.id.YourTimeText).startsWith("Your Time: "));
		assertEquals(View.INVISIBLE, score.findViewById(R.id.HighScoreText).getVisibility());
		assertEquals(4, (int) ((RatingBar) score.findViewById(R.id.RatingBarScoreDialog)).getRating());

		// The finished game writes exactly one scores row with its type, total and one fail, plus
		// one proficiency row per question under answer_key rtgs.
		DatabaseHelper database = new DatabaseHelper(context);
		Cursor scores = database.database.query("scores", DatabaseHelper.ScoreColumns.columns, null, null, null, null, null);
		assertTrue(scores.moveToFirst());
		assertEquals(1, scores.getCount());
		assertEquals(13, scores.getInt(scores.getColumnIndex("game_type")));
		assertEquals(total, scores.getString(scores.getColumnIndex("score")));
		assertEquals(1, scores.getInt(scores.getColumnIndex("fails")));
		scores.close();
		Cursor proficiency = database.database.query("proficiency", DatabaseHelper.ProficiencyColumns.columns,
				"answer_key=?", new String[] {"rtgs"}, null, null, null);
		assertEquals(answers.size(), proficiency.getCount());
		proficiency.close();
		database.close();

		// ButtonScore closes the dialog and finishes the lesson.
		score.findViewById(R.id.ButtonScore).performClick();
		idle(1);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void twoMissesOverTheTenNumeralsRateFourStars() {
		// Variant 4 covers the ten numerals: two early misses followed by all right answers.
		ActivityController<LessonActivity> controller = start(4, false);
		LessonActivity lesson = controller.get();
		Map<String, String> answers = answers(lesson, 4);
		press(lesson, answers, false);
		press(lesson, answers, false);
		playToEnd(lesson, answers);
		// Leaving and coming back to the score dialog restarts no question timer.
		controller.pause().resume();
		// Twenty idle seconds would let any restarted timer fire. The dialog's counts must be
		// unchanged afterwards.
		idle(20);
		Dialog score = ShadowDialog.getLatestDialog();
		assertEquals("Missed Questions: 2", text(score, R.id.MissedQuestionsText));
		assertEquals(4, (int) ((RatingBar) score.findViewById(R.id.RatingBarScoreDialog)).getRating());
	}

	@Test
	public void discoveryModeHasNoTimerNorScoreAndWaitsAfterAMiss() {
		// Variant 14 in discovery mode: the score box is GONE, and thirty idle seconds leave the
		// question in place because no countdown runs.
		LessonActivity lesson = start(14, true).get();
		Map<String, String> answers = answers(lesson, 14);
		assertEquals(View.GONE, lesson.findViewById(R.id.TextScoreBox).getVisibility());
		String question = text(lesson, R.id.Text2);
		idle(30);
		assertEquals(question, text(lesson, R.id.Text2));

		// After a miss, the question stays and only the button holding its answer remains visible.
		press(lesson, answers, false);
		assertEquals(question, text(lesson, R.id.Text2));
		String answer = answers.get(question);
		for (int i = 0; i < BUTTONS.length; i++) {
			boolean shown = lesson.findViewById(BUTTONS[i]).getVisibility() == View.VISIBLE;
			assertEquals(buttonAnswers(lesson).get(i).equals(answer), shown);
		}
		// The press after a miss only moves on: it scores nothing, so no card leaves bucket 0.
		press(lesson, answers, true);
		assertNotEquals(question, text(lesson, R.id.Text2));
		assertEquals("0", text(lesson, R.id.TextBucket1));

		// Discovery ends with an alert that counts the misses instead of showing the score dialog,
		// and it saves no scores row.
		playToEnd(lesson, answers);
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(end).getMessage().toString().contains("You only missed 1 times"));
		DatabaseHelper database = new DatabaseHelper(context);
		assertEquals(0, database.database.query("scores", null, null, null, null, null, null).getCount());
		database.close();
	}

	@Test
	public void firstRunAsksForTheModeOnceAndStoresIt() {
		// With discoveryMode unset, the lesson asks for a mode. The negative button picks game
		// mode and stores false.
		LessonActivity lesson = start(2, null).get();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(choice).getMessage().toString().startsWith("Please choose lesson mode"));
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(1);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("discoveryMode", true));
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.TextScoreBox).getVisibility());
		assertFalse(text(lesson, R.id.Text2).isEmpty());

		// reset clears the recorded dialog, so the second start can show that no prompt appears
		// once the preference exists.
		ShadowAlertDialog.reset();
		start(2, null);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void recreationGoesOnWithTheSameCardsScoreAndProgress() {
		// Seven presses with the sixth one wrong build up a score, bucket counts and progress to
		// compare across recreation.
		ActivityController<LessonActivity> controller = start(15, false);
		Map<String, String> answers = answers(controller.get(), 15);
		for (int i = 0; i < 7; i++) {
			press(controller.get(), answers, i != 5);
		}
		LessonActivity before = controller.get();
		int[] shown = {R.id.TextScoreBox, R.id.TextBucketUnstarted, R.id.TextBucket0, R.id.TextBucket1,
				R.id.TextBucket2, R.id.TextBucket3, R.id.TextBucketCompleted};
		String[] texts = new String[shown.length];
		for (int i = 0; i < shown.length; i++) {
			texts[i] = text(before, shown[i]);
		}
		int progress = ((ProgressBar) before.findViewById(R.id.progressBarMainWindowContainer)).getProgress();
		assertTrue(progress > 0);

		// recreate destroys the activity and builds a new one. Every count and the progress bar
		// must match the old values, and a right press must still add points.
		LessonActivity after = controller.recreate().get();
		assertNotEquals(before, after);
		for (int i = 0; i < shown.length; i++) {
			assertEquals(texts[i], text(after, shown[i]));
		}
		assertEquals(progress, ((ProgressBar) after.findViewById(R.id.progressBarMainWindowContainer)).getProgress());
		int score = Integer.parseInt(texts[0]);
		press(after, answers, true);
		assertTrue(Integer.parseInt(text(after, R.id.TextScoreBox)) > score);
	}

	@Test
	public void scoreStartsAtZeroAndSumsThePointsShown() {
		// A new game shows 0. After one right press, the item score equals the whole total,
		// because the total started at zero.
		LessonActivity lesson = start(13, false).get();
		assertEquals("0", text(lesson, R.id.TextScoreBox));
		press(lesson, answers(lesson, 13), true);
		assertEquals("+ " + text(lesson, R.id.TextScoreBox), text(lesson, R.id.CurrentItemScore));
	}

	@Test
	public void bestTimeIsTheShortestEarlierGame() {
		// Two earlier games of 65000 and 185000 ms. The shorter one, 65 s, shows as 1:5: minutes,
		// then seconds with no zero padding.
		Hosts.saveScore(context, 16, 2, 65000);
		Hosts.saveScore(context, 16, 2, 185000);
		LessonActivity lesson = start(16, false).get();
		playToEnd(lesson, answers(lesson, 16));
		assertEquals("Best Time: 1:5", text(ShadowDialog.getLatestDialog(), R.id.BestTimeText));
	}

	@Test
	public void personalizedToneClassLessonAnswersByToneClass() {
		Map<String, String> classes = new HashMap<>();
		classes.put("\u0e01", "mid");
		classes.put("\u0e02", "high");
		classes.put("\u0e04", "low");
		for (String consonant : classes.keySet()) {
			// Records a tone-level answer for each consonant, so variant 19 has these consonants
			// to ask, with the classes above as answers.
			ProficiencyRecord.recordAnswer(context, "symbol", consonant, "tone-level", false);
		}
		LessonActivity lesson = start(19, false).get();
		assertTrue(classes.containsKey(text(lesson, R.id.Text2)));
		press(lesson, classes, true);
		assertTrue(Integer.parseInt(text(lesson, R.id.TextScoreBox)) > 0);
	}

	@Test
	public void lessonMusicComesBackAfterAPause() {
		ActivityController<LessonActivity> controller = start(13, false);
		// As on a device, a call the player's state does not allow puts the player in error.
		shadowOf(controller.get().musicPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// The lesson's own player plays from the start, stops on pause and plays again on resume.
		// With EMULATE, an illegal call would leave it in error and not playing.
		assertTrue(controller.get().musicPlayer.isPlaying());
		controller.pause();
		assertFalse(controller.get().musicPlayer.isPlaying());
		controller.resume();
		assertTrue(controller.get().musicPlayer.isPlaying());
	}
}
