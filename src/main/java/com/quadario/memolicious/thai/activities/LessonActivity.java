/*
 * Runs one flashcard lesson. Cards from a StudySession are shown one at a time, answered through
 * LessonButtons, and moved between buckets whose intervals decide the turn on which each card
 * comes back. onCreate builds the session and ScoreTracker, either fresh or from the saved Bundle.
 * Once the lesson mode is known, initViews wires the layout, animations, sounds and music and asks
 * for the first question. showNextQuestion picks the next due card and, in game mode, starts a
 * CountDownTimer; onAnswer and onWrongAnswer update the card's bucket, the streak and the score
 * items, and animation listeners chain back into showNextQuestion. When no card is left in play,
 * an end dialog appears, and plain game mode also stores the result in the scores table.
 */
package com.quadario.memolicious.thai.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadario.memolicious.thai.Card;
import com.quadario.memolicious.thai.LessonButtons;
import com.quadario.memolicious.thai.LessonSettings;
import com.quadario.memolicious.thai.R;
import com.quadario.memolicious.thai.ScoreItem;
import com.quadario.memolicious.thai.ScoreTracker;
import com.quadario.memolicious.thai.SoundManager;
import com.quadario.memolicious.thai.database.DatabaseHelper;
import com.quadario.memolicious.thai.database.ProficiencyRecord;
import com.quadario.memolicious.thai.session.StudySession;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class LessonActivity extends Activity {


	/**
	 * Per-question timer, created anew in showNextQuestion only in game mode. It is stopped
	 * through cancelTimer and set to null when the lesson ends, so onResume has nothing to
	 * restart.
	 */
	private CountDownTimer countdownTimer;
	/**
	 * Length in ms of the next question's timer. showComboSplash shortens it at streaks 5 to 100
	 * (down to 1500), and onWrongAnswer puts it back to 15000. It is read only when a question
	 * starts, so a change takes effect from the next question.
	 */
	private int countdownMillis;
	/**
	 * Reset to 2.0 for each question and recomputed on each tick as 1 + remaining / total. It
	 * scales the points awarded in onAnswer.
	 */
	Float bonusMultiplier = 2.0f;
	TextView bonusBox;

	private TextView scoreBox;
	private TextView scoreText;

	private TextView questionText;
	public LessonButtons questionViews;

	ProgressBar countdownBar;
	/**
	 * A card in bucket b is due on turns that are multiples of bucketIntervals[b]. A card whose
	 * bucket reaches the array length (4) leaves playingDeck in onAnswer.
	 */
	public static final Integer[] bucketIntervals = {1, 2, 5, 9};
	private SharedPreferences prefs;
	private String fontPath;
	private boolean vibrationEnabled;
	private Vibrator vibrator;
	private boolean musicEnabled;
	MediaPlayer musicPlayer;
	SoundManager soundManager;
	private LessonSettings settings;
	private Card currentCard;

	private StudySession deck;
	private ScoreTracker scoreTracker;
	private boolean discoveryMode;
	private Date startTime;
	Dialog scoreDialog;
	private View comboSplash;

	private Animation hyperspaceAnim;
	private Animation fadeOutFastAnim;
	private Animation fadeOutSlowAnim;
	private Animation fadeInFastAnim;
	private Animation splashAnim;

	private Animation shakeAnim;

	/**
	 * Set only in discovery mode after the wrong-answer shake. The next press then just advances
	 * to the next question instead of being graded.
	 */
	private boolean turnPending = false;

	private TextView unstartedBucketText;
	private TextView bucket0Text;
	private TextView bucket1Text;
	private TextView bucket2Text;
	private TextView bucket3Text;
	private TextView completedBucketText;

	/**
	 * Attached to fadeOutFastAnim, which onAnswer plays after a correct answer. Buttons stay
	 * disabled while the question fades, and the next question appears when the fade ends.
	 */
	private Animation.AnimationListener nextTurnListener = new Animation.AnimationListener() {
		@Override
		public final void onAnimationEnd(Animation animation) {
			showNextQuestion();
			questionViews.setButtonsEnabled(true);
			questionViews.showButtons();
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			questionViews.setButtonsEnabled(false);
		}
	};

	/**
	 * Attached to fadeOutSlowAnim, so the "+"/"-" points text is visible only while the slow fade
	 * runs.
	 */
	private Animation.AnimationListener scoreFadeListener = new Animation.AnimationListener() {
		@Override
		public final void onAnimationEnd(Animation animation) {
			scoreText.setVisibility(View.INVISIBLE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			scoreText.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Attached to hyperspaceAnim, which onWrongAnswer plays on a visible combo splash; the splash
	 * is hidden once the animation ends.
	 */
	private Animation.AnimationListener comboHideListener = new Animation.AnimationListener() {
		@Override
		public final void onAnimationEnd(Animation animation) {
			comboSplash.setVisibility(View.INVISIBLE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}
	};
	/**
	 * Attached to shakeAnim after a miss. Game mode moves on to the next question at once.
	 * Discovery mode keeps the same question on screen and re-enables the buttons with turnPending
	 * set, so the next press only advances.
	 */
	private Animation.AnimationListener shakeListener = new Animation.AnimationListener() {
		@Override
		public final void onAnimationEnd(Animation animation) {
			if (discoveryMode) {
				turnPending = true;
				questionViews.setButtonsEnabled(true);
			} else {
				showNextQuestion();

				questionViews.setButtonsEnabled(true);
				questionViews.showButtons();
			}
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
			questionViews.setButtonsEnabled(false);
		}
	};
	/**
	 * Counts wrong presses and timeouts in this run. It is kept only in memory, chooses the
	 * discovery end message and feeds the star rating.
	 */
	private int missCount = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, which happens later in
		// initViews.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			setProgressBarVisibility(true);
		} catch (Exception e) {
			Log.e("Learnr", "Couldn't find progressbar, oups");
		}

		Bundle details = this.getIntent().getExtras();
		assert details != null;
		// The variant picks the LessonSettings and is also the game_type used when reading and
		// writing the scores table.
		int variant = details.getInt("gameButtons");

		settings = new LessonSettings(variant);

		// A fresh start loads questions through the settings. A recreated activity rebuilds the
		// session and score state from the Bundle written in onSaveInstanceState.
		if (savedInstanceState == null) {
			Log.i("Learnr","No Bundle found");
			deck = new StudySession(
					settings.loadQuestions(this), bucketIntervals);
			scoreTracker = new ScoreTracker();	// New scoreTracker
		} else {
			Log.e("Learnr","Bundle found");
			deck = new StudySession(savedInstanceState, bucketIntervals);			// Restore score items from saved instance.
			scoreTracker = new ScoreTracker(savedInstanceState);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored mode, a dialog that cannot be cancelled asks for one. initViews runs only
		// from one of its buttons, so no views or timer exist until the choice is stored.
		if (!prefs.contains("discoveryMode")) {
			builder.setMessage("Please choose lesson mode: \n\n\u2022 In DISCOVERY MODE you play without timer, learn how the game works, but get no score. \n\n\u2022 In GAME MODE a question timer runs faster the better you get. Push yourself until you know the answers instinctively. We highly recommend this once you know the basics.\n\nNo worries, whatever your choice you can always change mode later in the Preferences menu.")
					.setCancelable(false)
					.setPositiveButton("Discovery", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int id) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("discoveryMode", true);
							editor.apply();
							discoveryMode = true;
							initViews();
						}
					})
					.setNegativeButton("Game", new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int id) {
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("discoveryMode", false);
							editor.apply();
							discoveryMode = false;
							initViews();
						}
					});
			builder.show();

		} else {
			// The key exists here, so the false default is not used.
			discoveryMode = prefs.getBoolean("discoveryMode", false);
			// Initialize views
			initViews();
		}
	}

	/**
	 * Builds the whole screen once the mode is known. questionViews, soundManager, comboSplash and
	 * the text views are first assigned here, so the listeners, onAnswer and onWrongAnswer all
	 * depend on this method having run. It ends by showing the first question.
	 */
	private void initViews() {
		setContentView(R.layout.lesson1);  //Load the Layout into View

		questionViews = settings.setupButtons(this);

// Animations
		hyperspaceAnim =
				AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		hyperspaceAnim.setAnimationListener(comboHideListener);
		fadeOutFastAnim =
				AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
		fadeOutFastAnim.setAnimationListener(nextTurnListener);
		fadeOutSlowAnim =
				AnimationUtils.loadAnimation(this, R.anim.fade_out_slow);
		fadeOutSlowAnim.setAnimationListener(scoreFadeListener);
		fadeInFastAnim =
				AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
		shakeAnim =
				AnimationUtils.loadAnimation(this, R.anim.shake);
		shakeAnim.setAnimationListener(shakeListener);
		splashAnim =
				AnimationUtils.loadAnimation(this, R.anim.splash);

		// The pool is released and replaced with one of 4 streams and a new id map before loading
		// the seven clips that showComboSplash and onWrongAnswer play.
		soundManager = new SoundManager(this);
		// Reset and recreate the sound pool
		soundManager.preferences = PreferenceManager.getDefaultSharedPreferences(soundManager.context);
		Log.d("Learner - SoundManager", "Initializing new SoundPool");
		soundManager.release();
		soundManager.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundManager.soundIds = new HashMap<>();
		Log.d("Learner - SoundManager", "SoundPool initialized");
		soundManager.loadSound(R.raw.good);
		soundManager.loadSound(R.raw.great);
		soundManager.loadSound(R.raw.awesome);
		soundManager.loadSound(R.raw.insane);
		soundManager.loadSound(R.raw.godlike);
		soundManager.loadSound(R.raw.disturbing);
		soundManager.loadSound(R.raw.fail);

		// Music, font and vibration preferences are read once per initViews call.
		musicEnabled = prefs.getBoolean("gameMusic",true);
		fontPath = prefs.getString("font", "");
		vibrationEnabled = prefs.getBoolean("vibration", true);

		if (musicEnabled) {
			musicPlayer = MediaPlayer.create(this,  R.raw.letsfallinlove);
			musicPlayer.setLooping(true);
			musicPlayer.setVolume(0.4f, 0.4f);
			// On the first run the mode dialog brings initViews after onResume, so it starts here.
			musicPlayer.start();
		}

		// Initialize vibration
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);


		//Change volume control to control music volume always, even when no music is playing
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 100 is only an initial fill; showNextQuestion sets the maximum to the timer length for
		// each question.
		countdownBar = (ProgressBar) findViewById(R.id.ProgressbarCountdownTimer);
		countdownBar.setProgress(100);
		countdownMillis = 15000;

		questionText = (TextView) findViewById(R.id.Text2);
		scoreText = (TextView) findViewById(R.id.CurrentItemScore);
		// An empty font preference falls back to the first entry of the FontPath array.
		if (fontPath.equals("")) {
			fontPath = getResources().getStringArray(R.array.FontPath)[0];
		}

		Typeface currentFont = Typeface.createFromAsset(getAssets(), fontPath);
		questionText.setTypeface(currentFont);
		// Only this font changes labelScale (×0.75); the other three branches multiply by 1.0. The
		// scale is applied to the question text's current pixel size.
		if (fontPath.equals("fonts/crubhuajuck.ttf")) {
			settings.labelScale *= 0.75f;
		}
		if (fontPath.equals("fonts/THSarabunNew.ttf")) {
			settings.labelScale *= 1.0f;
		}
		if (fontPath.equals("fonts/CircularBold.ttf")) {
			settings.labelScale *= 1.0f;
		}
		if (fontPath.equals("fonts/Circular.ttf")) {
			settings.labelScale *= 1.0f;
		}

		questionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, questionText.getTextSize() * settings.labelScale);

		scoreBox = (TextView) findViewById(R.id.TextScoreBox);
		if (discoveryMode) {
			scoreBox.setVisibility(View.GONE);
		}

		// Initialise Buckets

		boolean showBuckets = prefs.getBoolean("showBuckets", false);

		unstartedBucketText = (TextView) findViewById(R.id.TextBucketUnstarted);
		bucket0Text = (TextView) findViewById(R.id.TextBucket0);
		bucket1Text = (TextView) findViewById(R.id.TextBucket1);
		bucket2Text = (TextView) findViewById(R.id.TextBucket2);
		bucket3Text = (TextView) findViewById(R.id.TextBucket3);
		completedBucketText = (TextView) findViewById(R.id.TextBucketCompleted);

		// The six bucket counters are always updated but are only visible when the showBuckets
		// preference is on.
		if (showBuckets) {
			unstartedBucketText.setVisibility(View.VISIBLE);
			bucket0Text.setVisibility(View.VISIBLE);
			bucket1Text.setVisibility(View.VISIBLE);
			bucket2Text.setVisibility(View.VISIBLE);
			bucket3Text.setVisibility(View.VISIBLE);
			completedBucketText.setVisibility(View.VISIBLE);
		} else {
			unstartedBucketText.setVisibility(View.INVISIBLE);
			bucket0Text.setVisibility(View.INVISIBLE);
			bucket1Text.setVisibility(View.INVISIBLE);
			bucket2Text.setVisibility(View.INVISIBLE);
			bucket3Text.setVisibility(View.INVISIBLE);
			completedBucketText.setVisibility(View.INVISIBLE);
		}

		bonusBox = (TextView) findViewById(R.id.TextBonusBox);

// Initial comboSplash state
		comboSplash = findViewById(R.id.TextComboSplash);

// Statistics
		startTime = new Date();
		// Before the first question, counters, the score box and the combo splash are refreshed.
		// For a restored state, this also restores the combo splash and its shorter timer. The
		// splash call uses the threshold at nextIndex() - 1, the last one reached; only values 5,
		// 10, 15, 25, 50 and 100 match a case.
		updateBucketCounts();

// Score tracker


		updateScoreText();


		// If from a retained state, show the same combo status
		showComboSplash(scoreTracker.scoreThresholds.get(scoreTracker.thresholdIterator.nextIndex() -1));


// Start
		showNextQuestion();
	}

	/**
	 * Restarts what onPause stopped. CountDownTimer.start() counts down from its full length
	 * again, so a resumed question gets its whole time back. On the first run, before the mode
	 * dialog is answered, both fields are still null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (musicPlayer != null && !musicPlayer.isPlaying()) {
			musicPlayer.start();
		}
		if (countdownTimer != null) {
			countdownTimer.start();
		}
	}

	/**
	 * Refreshes the overall progress bar, moves deck.deckIterator to the next due card, then
	 * either shows that card with a new timer or, when playingDeck is empty, ends the lesson. It
	 * is called by initViews, the animation listeners and discovery-mode onAnswer.
	 */
	private void showNextQuestion() {
		// Check how many cards are finished (correct cards = cards in finished deck) and calculate percentage.
		// correctCount is derived rather than tracked. Cards that are in neither startDeck nor
		// playingDeck count as finished.
		deck.correctCount = deck.deckSize - deck.startDeck.size() - deck.playingDeck.size();
		// Each finished card counts as a full bucketIntervals.length steps, and each card still in play
		// adds its current bucket. Example: deckSize 10, four buckets, 3 finished, playing buckets
		// 0, 1 and 2 gives (12 + 3) / 40 = 37.5%, which Math.round shows as 38.
		Double progress = (double) (deck.correctCount * deck.bucketIntervals.length);
		for (Card card : deck.playingDeck) {
			progress = card.bucket + progress;
		}
		Double maxProgress = (double) (deck.deckSize * deck.bucketIntervals.length);
		Double overallCompletion = (double) Math.round(progress / maxProgress * 100.0);
		ProgressBar completeWindow = (ProgressBar) findViewById(R.id.progressBarMainWindowContainer);
		completeWindow.setProgress(overallCompletion.intValue());

		// Fetch the next question and render it
		Card nextCard;
		// Each pass either takes one card or, at the end of the list, starts a new turn. The loop
		// ends only on a due card or an empty playingDeck, and bucket 0 is due on every turn.
		while (true) {
			if (deck.playingDeck.isEmpty()) {
				nextCard = null;
				break;
			}
			if (!deck.deckIterator.hasNext()) {
				// End of the deck reached: start a new turn from the top
				deck.currentTurn = deck.currentTurn + 1;
				Log.i("Learnr", "Bucket: start of turn: " + (deck.currentTurn + 1));
				deck.distributeStartCards();
				// A fresh iterator is taken after distributeStartCards. An iterator obtained before a
				// structural change to playingDeck would fail on its next use.
				deck.deckIterator = deck.playingDeck.listIterator();
				continue;
			}
			nextCard = deck.deckIterator.next();
			// With intervals {1, 2, 5, 9} and turn = currentTurn + 1, bucket 0 is due every turn,
			// bucket 1 on turns 2, 4, 6, bucket 2 on turns 5 and 10, and bucket 3 on turns 9 and
			// 18. The bucket < length check keeps bucketIntervals[bucket] in range.
			int bucket = nextCard.bucket;
			// A card is due when the turn number is a multiple of its bucket's interval
			boolean due = bucket < deck.bucketIntervals.length
					&& (deck.currentTurn + 1) % deck.bucketIntervals[bucket] == 0;
			if (due) {
				break;
			}
		}
		// onAnswer and onWrongAnswer act on currentCard, which is the same object as the element
		// deckIterator last returned.
		currentCard = nextCard;

		if (currentCard != null) {

			// The bar's maximum equals the timer length, so each tick's remaining ms maps straight
			// onto it.
			countdownBar.setMax(countdownMillis);
			// The timer keeps its own copy, because showComboSplash can change countdownMillis
			// while this question is running.
			final Integer countdownValue = countdownMillis;
			if (!discoveryMode) {

				bonusMultiplier = 2.0f;

				final DecimalFormat df = new DecimalFormat("#.00");
				// Ticks every 100 ms. onFinish goes straight to onWrongAnswer, so a timeout resets
				// the streak and counts a miss but leaves the card's bucket as it is, unlike a
				// wrong button press in onAnswer.
				countdownTimer = new CountDownTimer(countdownValue, 100) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Example with 15000 ms: at 9000 ms left the multiplier is 1.6. At 7400 ms
						// left it is about 1.49 and is shown once, and from the next tick it stays
						// at 1.0.
						if (bonusMultiplier < 1.5) {
							bonusMultiplier = 1.0f;
						} else {
							bonusMultiplier = 1.0f + (millisUntilFinished/(float) countdownValue);
						}
						bonusBox.setText("Bonus: x " + df.format(bonusMultiplier));
						countdownBar.setProgress((int) millisUntilFinished);
					}

					@Override
					public void onFinish() {
						onWrongAnswer();
					}
				}.start();
			}

			// The layout is reset to centred for every question before the fade-in.
			questionText.setText(" " + currentCard.question + " ");
			RelativeLayout.LayoutParams questionLayout = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			questionLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			questionText.setLayoutParams(questionLayout);
			questionText.startAnimation(fadeInFastAnim);
			// Only ordered lessons rebuild the button labels and answers from deck.buildAnswers
			// for each card.
			if (settings.ordered) {
				List<String> answers = deck.buildAnswers(currentCard.answer);
				questionViews.setButtonLabels(answers);
				questionViews.setAnswers(answers);
			}

		} else {
			// The lesson is over, so onResume has no question timer left to restart.
			countdownTimer = null;
			// Report statistics
			long uptime = new Date().getTime() - startTime.getTime();
			// Elapsed time runs from startTime, which is set in initViews, so time spent in the
			// mode dialog is not counted.
			int finalTime = (int) uptime;

			// Handle end-of-lesson differently if user is in discovery mode
			if (discoveryMode) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LessonActivity.this);
				// Fewer than 15 misses gets the suggestion to switch to game mode.
				if (missCount < 15) {
					builder.setMessage("Congrats, you finished!\n\nYou only missed " + missCount + " times. We recommend that you go to settings and switch off Discovery mode. You'll do faster progress pushing yourself a bit in game mode.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish(); // Remove dialog and close activity
								}
							});
				} else {
					builder.setMessage("Congrats, you finished!\n\nYou missed " + missCount + " times. But don't worry, you'll get there. When you get down to 15-20 misses in a round we recommend that you go to settings and switch off Discovery mode.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish(); // Remove dialog and close activity
								}
							});
				}
				AlertDialog alert = builder.create();
				alert.show();
			}

			else if (settings.useProficiency){
				// Proficiency lessons end with this message only; no score row is read or written.
				AlertDialog.Builder builder = new AlertDialog.Builder(LessonActivity.this);
				builder.setMessage("Congrats, you finished!\n\nSince you have likely improved some of your worst questions, next time you run this lesson it will include a slightly different set of questions.")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish(); // Remove dialog and close activity
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}

			else {
				//Get highscore from DB
				DatabaseHelper databaseHelper = new DatabaseHelper(this);
				int score = scoreTracker.totalScore();
				int highScore = 0;
				int bestTime = 0;
				// The best score for this variant is read before the insert below, so the new
				// result is not compared with itself.
				Cursor cursor = databaseHelper.database.query("scores", DatabaseHelper.ScoreColumns.columns,
						"game_type=" + settings.variant, null, null, null, "score DESC");
				if (cursor.moveToFirst()) {
					highScore = cursor.getInt(cursor.getColumnIndex("score"));
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				// With game_time ASC, the first row holds the shortest stored time.
				Cursor cursor1 = databaseHelper.database.query("scores", DatabaseHelper.ScoreColumns.columns,
						"game_type=" + settings.variant, null, null, null, "game_time ASC");
				// bestTime stays 0 when this variant has no rows, and the Best Time line is then
				// hidden below.
				if (cursor1.moveToFirst()) {
					bestTime = cursor1.getInt(cursor1.getColumnIndex("game_time"));
				}
				if (!cursor1.isClosed()) {
					cursor1.close();
				}

// Store in database

				Date date = new Date();
				ContentValues values = new ContentValues();
				values.put("game_type", settings.variant);
				values.put("score", score);
				values.put("date", databaseHelper.dateFormat.format(date));
				values.put("fails", missCount);
				values.put("game_time", finalTime);
				databaseHelper.database.insert("scores", null, values);
				// The rating comes from the miss count and the lesson's item count.
				int stars = DatabaseHelper.computeRating(missCount, settings.countItems(this));

				//close the internal instance of the connection class
				databaseHelper.close();

// Show dialog
				scoreDialog = new Dialog(this);
				scoreDialog.setContentView(R.layout.score);

				TextView HighScoreText = (TextView) scoreDialog
						.findViewById(R.id.HighScoreText);
				TextView YourScoreText = (TextView) scoreDialog
						.findViewById(R.id.YourScoreText);
				TextView YourTimeText = (TextView) scoreDialog
						.findViewById(R.id.YourTimeText);
				TextView BestTimeText = (TextView) scoreDialog
						.findViewById(R.id.BestTimeText);
				TextView MissedQuestionsText = (TextView) scoreDialog
						.findViewById(R.id.MissedQuestionsText);
				RatingBar ratingBar = (RatingBar) scoreDialog.findViewById(R.id.RatingBarScoreDialog);

				// Minutes and seconds are each taken modulo 60 and are not zero-padded. Example:
				// 65000 ms shows as "1:5".
				int timeSeconds = (finalTime / 1000) % 60;
				int timeMinutes = (finalTime / 60000) % 60;

				int bestTimeSeconds = (bestTime / 1000) % 60;
				int bestTimeMinutes = (bestTime / 60000) % 60;

				ratingBar.setRating(stars);
				YourScoreText.setText("Your Score: " + score);
				MissedQuestionsText.setText("Missed Questions: " + missCount);
				// When the new score beats the stored best, the old value is labelled as such; a
				// stored best of 0 hides the line entirely.
				if (highScore < score) {
					HighScoreText.setText("Old high Score: " + highScore);
				} else {
					HighScoreText.setText("High Score: " + highScore);
				}
				if (highScore == 0) {
					HighScoreText.setVisibility(View.INVISIBLE);
				}

				YourTimeText.setText("Your Time: " + Integer.toString(timeMinutes) + ":" + Integer.toString(timeSeconds));

				if (bestTime < 5) { // Avoids showing insane low best times due to rounding errors
					BestTimeText.setVisibility(View.INVISIBLE);
				} else {
					BestTimeText.setText("Best Time: " + Integer.toString(bestTimeMinutes) + ":" + Integer.toString(bestTimeSeconds));
				}

				// Both the button and the back key cancel the dialog. Cancelling dismisses it, and
				// the dismiss listener then closes the activity.
				scoreDialog.setCancelable(true);
				Button buttonScore = (Button) scoreDialog
						.findViewById(R.id.ButtonScore);
				buttonScore.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						scoreDialog.cancel();
					}
				});
				scoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});

				scoreDialog.show();
			}


		}

		// Runs after both branches, so the counters also reflect the final state.
		updateBucketCounts();
	}

	/**
	 * Receives the label the player chose. The answer is graded against the card at the iterator's
	 * last position: a correct answer moves it up one bucket, and out of playingDeck past the last
	 * one; a miss moves it down. It then scores or penalises.
	 */
	public final void onAnswer(String userAnswer) {
		// A discovery-mode press after a miss only advances; it is neither graded nor counted.
		if (discoveryMode && turnPending) {
			turnPending = false;
			showNextQuestion();
			questionViews.setButtonsEnabled(true);
			questionViews.showButtons();
		} else {
			// The timer is stopped first so its onFinish cannot add a second miss for this
			// question.
			cancelTimer();

			boolean correctAnswer = false;
			// Any exception while grading is printed, and the press then counts as wrong because
			// correctAnswer stays false.
			try {
				// nextIndex() is one past the card last returned by next()
				int deckPosition = deck.deckIterator.nextIndex() - 1;
				Card result = deck.playingDeck.get(deckPosition);

				if (!result.answer.equals(userAnswer)) {
					// The loop guard is checked before the floor test, so a card already in bucket
					// 0 stays there.
					int tmpBucket;
					// On a miss the card steps down while countInBucket reports a non-empty bucket,
					// and stops at the first bucket reported empty or at 0. Example: from bucket 2
					// with countInBucket(2) = 3 and countInBucket(1) = 0, it lands in 1.
					for (tmpBucket = result.bucket; deck.countInBucket(tmpBucket) > 0; tmpBucket--) {
						if (tmpBucket <= 0) {
							tmpBucket = 0;
							break;
						}
					}
					result.bucket = tmpBucket;
					// clean is cleared here, so a card missed by button press can no longer earn
					// the 100-point finish.
					result.clean = false;
				} else {
					result.bucket++;

					if (result.bucket >= deck.bucketIntervals.length) {
						// Removing through deckIterator keeps it usable for the next next() call
						// in showNextQuestion.
						deck.deckIterator.remove();
					}
					correctAnswer = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (correctAnswer) {
				// currentCard is the same element as result, so its bucket already holds the
				// incremented value. finished is true when the card has just left the deck.
				boolean finished = currentCard.bucket >= deck.bucketIntervals.length;

				int points;

				scoreTracker.streak = scoreTracker.streak + 1;

				// Set next threshold if it exists
				if (scoreTracker.thresholdIterator.hasNext() && scoreTracker.streak == scoreTracker.scoreThresholds.get(scoreTracker.thresholdIterator.nextIndex())) {
					scoreTracker.thresholdIterator.next();
				}

				// If in previous bucket (or earlier), score 10 points times bonus multiplier. If in final bucket, score 100 points times bonus multiplier.
				points = (int) (bonusMultiplier * ((finished && currentCard.clean) ? 100 : 10) * scoreTracker.scoreSteps.get(scoreTracker.thresholdIterator.nextIndex() - 1));
				scoreTracker.scoreItems.add(new ScoreItem(currentCard, points));


				// Count the treasure when collecting the gold
				if (finished) {
					scoreText.setTextColor(Color.parseColor("#0000ff"));
				} else {
					scoreText.setTextColor(Color.parseColor("#008800"));
				}
				questionText.startAnimation(fadeOutFastAnim);
				scoreText.setText("+ " + Integer.toString(points));
				// In discovery mode the points text is set but not animated, and no proficiency
				// record or score box update is made.
				if (!discoveryMode) {
					scoreText.startAnimation(fadeOutSlowAnim);
				}
				if (!discoveryMode) {
					ProficiencyRecord.recordAnswer(this, settings.questionKey, currentCard.question, settings.getTranscriptType(this), true );
					showComboSplash(scoreTracker.streak);
					updateScoreText();
				}
				deck.logBuckets();
			} else {
				onWrongAnswer();
			}
		}
	}

	/**
	 * Only game mode creates a timer, so discovery mode has nothing to cancel.
	 */
	private void cancelTimer() {
		if (!discoveryMode && countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	/**
	 * Views are looked up again on each call. unstarted is deckSize minus playing minus completed.
	 * Example: 10 cards, 4 playing and 3 completed gives 3 unstarted.
	 */
	private void updateBucketCounts(){
		//update the bucket Text-Views

		int bucket0 = deck.countInBucket(0);
		int bucket1 = deck.countInBucket(1);
		int bucket2 = deck.countInBucket(2);
		int bucket3 = deck.countInBucket(3);
		int completed = deck.correctCount;

		int unstarted = deck.deckSize - deck.playingDeck.size() - completed;
		unstartedBucketText = (TextView) findViewById(R.id.TextBucketUnstarted);
		unstartedBucketText.setText(String.valueOf(unstarted));
		bucket0Text = (TextView) findViewById(R.id.TextBucket0);
		bucket0Text.setText(String.valueOf(bucket0));
		bucket1Text = (TextView) findViewById(R.id.TextBucket1);
		bucket1Text.setText(String.valueOf(bucket1));
		bucket2Text = (TextView) findViewById(R.id.TextBucket2);
		bucket2Text.setText(String.valueOf(bucket2));
		bucket3Text = (TextView) findViewById(R.id.TextBucket3);
		bucket3Text.setText(String.valueOf(bucket3));
		completedBucketText = (TextView) findViewById(R.id.TextBucketCompleted);
		completedBucketText.setText(String.valueOf(completed));

	}

	/**
	 * Shared by a wrong button press and timer expiry. The streak goes to 0, and the threshold
	 * iterator is rewound to just past the first threshold, so nextIndex() - 1 is 0 and the lowest
	 * score step applies again.
	 */
	final void onWrongAnswer() {
		scoreTracker.streak = 0;
		scoreTracker.thresholdIterator = scoreTracker.scoreThresholds.listIterator();
		scoreTracker.thresholdIterator.next();

		// Score items for this question whose recorded bucket is above the card's current bucket
		// are removed, and their points are summed into the loss shown below.
		ListIterator<ScoreItem> iterator = scoreTracker.scoreItems.listIterator();
		int pointLoss = 0;
		while (iterator.hasNext()) {
			ScoreItem next = iterator.next();
			if (next.question.equals(currentCard.question) && next.bucket > currentCard.bucket) {
				pointLoss += next.points;
				iterator.remove();
			}
		}

		missCount++;
		questionText.startAnimation(shakeAnim);
		soundManager.play(R.raw.fail);
		if (!discoveryMode) {
			ProficiencyRecord.recordAnswer(this, settings.questionKey, currentCard.question, settings.getTranscriptType(this), false);
		}
		try {
			if (vibrationEnabled) {
				vibrator.vibrate(300);
			}
		} catch (Exception e) {
			Log.e("Learnr", "Failed to vibrate");
		}

		// Every button whose answer is not the card's answer slides away, so only the correct one
		// stays in view.
		if (!currentCard.answer.equals(questionViews.midAnswer)) {
			questionViews.midButton.startAnimation(questionViews.removeDownAnimation);
		}
		if (!currentCard.answer.equals(questionViews.hiAnswer)) {
			questionViews.hiButton.startAnimation(questionViews.removeRightAnimation);
		}
		if (!currentCard.answer.equals(questionViews.loAnswer)) {
			questionViews.loButton.startAnimation(questionViews.removeLeftAnimation);
		}
		// A visible combo splash is flown off, since the streak it showed has ended.
		if (comboSplash.getVisibility() == View.VISIBLE) {
			comboSplash.startAnimation(hyperspaceAnim);
		}
		if (!discoveryMode && pointLoss > 0) {
			scoreText.setTextColor(Color.parseColor("#aa0000"));
			scoreText.setText("- " + Integer.toString(pointLoss));
			scoreText.startAnimation(fadeOutSlowAnim);
		}
		updateScoreText();
		deck.logBuckets();
		// The next question gets the full 15 seconds again.
		countdownMillis = 15000;
	}

	/**
	 * Each streak value 5, 10, 15, 25, 50 or 100 sets the splash background and label, plays its
	 * sound and shortens the next timer. Any other value changes nothing, so a streak of 6 keeps
	 * the 2x splash and 12000 ms.
	 */
	private void showComboSplash(int streak) {
		switch (streak) {
			case 5:
				comboSplash.setBackgroundDrawable(getResources().getDrawable(R.drawable.combosplash2));
				((TextView) findViewById(R.id.TextComboSplash)).setText("2x");
				soundManager.play(R.raw.good);
				countdownMillis = 12000;
				playSplashAnimation();
				break;
			case 10:
				comboSplash.setBackgroundDrawable(getResources().getDrawable(R.drawable.combosplash3));
				((TextView) findViewById(R.id.TextComboSplash)).setText("3x");
				soundManager.play(R.raw.great);
				countdownMillis = 8000;
				playSplashAnimation();
				break;
			case 15:
				comboSplash.setBackgroundDrawable(getResources().getDrawable(R.drawable.combosplash4));
				((TextView) findViewById(R.id.TextComboSplash)).setText("4x");
				soundManager.play(R.raw.awesome);
				countdownMillis = 5000;
				playSplashAnimation();
				break;
			case 25:
				comboSplash.setBackgroundDrawable(getResources().getDrawable(R.drawable.combosplash5));
				((TextView) findViewById(R.id.TextComboSplash)).setText("5x");
				soundManager.play(R.raw.insane);
				countdownMillis = 3000;
				playSplashAnimation();
				break;
			case 50:
				comboSplash.setBackgroundDrawable(getResources().getDrawable(R.drawable.combosplash7));
				((TextView) findViewById(R.id.TextComboSplash)).setText("7x");
				soundManager.play(R.raw.godlike);
				countdownMillis = 2000;
				playSplashAnimation();
				break;
			case 100:
				comboSplash.setBackgroundDrawable(getResources().getDrawable(R.drawable.combosplash9));
				((TextView) findViewById(R.id.TextComboSplash)).setText("9x");
				soundManager.play(R.raw.disturbing);
				countdownMillis = 1500;
				playSplashAnimation();
				break;
			default:
				// Keep the current splash
				break;
		}
	}

	private void playSplashAnimation() {
		comboSplash.setVisibility(View.VISIBLE);
		comboSplash.startAnimation(splashAnim);
	}

	/**
	 * Discovery mode hides the score box, so it is never written there.
	 */
	private void updateScoreText() {
		if (discoveryMode) return;
		scoreBox.setText(String.valueOf(scoreTracker.totalScore()));
	}

	/**
	 * Music and timer stop here; onResume starts them again.
	 */
	@Override
	protected void onPause() {

			if (musicPlayer != null && musicPlayer.isPlaying()) {
				musicPlayer.pause();
			}
			cancelTimer();


		super.onPause();
	}

	/**
	 * soundManager and musicPlayer stay null when initViews never ran, for example while the mode
	 * dialog is still open, or when music is off.
	 */
	@Override
	protected void onDestroy(){


			cancelTimer();


		if (soundManager != null) {
			soundManager.release();
		}

		if (musicPlayer != null) {
			musicPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * The session, iterator positions as nextIndex() values and score state are written for
	 * onCreate to rebuild. missCount and startTime are not included.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("deckSize", deck.deckSize);
		outState.putParcelableArrayList("playingDeck", deck.playingDeck);
		outState.putParcelableArrayList("startDeck", deck.startDeck);
		outState.putInt("currentTurn", deck.currentTurn);
		outState.putInt("numberOfStartCharacters", deck.startCharacters);
		outState.putInt("currentIteratorIndex", deck.deckIterator.nextIndex());
		outState.putStringArrayList("uniqueAnswers", deck.uniqueAnswers);

		outState.putParcelableArrayList("scoreItems", scoreTracker.scoreItems);
		outState.putInt("streakItemIteratorNextIndex", scoreTracker.thresholdIterator.nextIndex());
		outState.putInt("scoreCardStreak", scoreTracker.streak);

		super.onSaveInstanceState(outState);
	}
}
