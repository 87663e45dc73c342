/*
 * Turns a lesson variant number into the settings a lesson runs with: which JSON data file and
 * sets to read, the question key, how the answer transcript is named, whether order is kept and
 * whether proficiency filters the cards. The constructor fixes these once; getTranscriptType,
 * countItems and loadQuestions then read them, and setupButtons builds the answer buttons with the
 * variant's text scale. loadQuestions uses getTranscriptType both for loading the cards and for
 * the proficiency query, so both use the same answer key.
 */
package com.quadario.memolicious.thai;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.quadario.memolicious.thai.activities.LessonActivity;
import com.quadario.memolicious.thai.json.JsonLessonLoader;
import com.quadario.memolicious.thai.database.DatabaseHelper;
import com.quadario.memolicious.thai.database.ProficiencyRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class LessonSettings {
	// defaults
	private String transcriptOverride = "", namePrefix = "", finalSuffix = "";
	/**
	 * Multiplies the buttons' current pixel text size in setupButtons; only variants 5 and 23
	 * shrink it, to 0.75.
	 */
	private float textScale = 1f;

	// public settings/defaults that may be changed by variants or mode
	public float labelScale = 1f;
	/**
	 * Only variants 1 and 19 clear this.
	 */
	public Boolean ordered = true;
	/**
	 * True for variants 19 to 24, which limit cards to the weakest proficiency records.
	 */
	public boolean useProficiency = false;

	// no defaults for sets and questionKey
	public final int variant;
	public String questionKey;
	private String[] sets;
	private String dataFile;

	/**
	 * Any variant outside 1 to 24 leaves questionKey, sets and dataFile null, so later loads
	 * receive null arguments.
	 */
	public LessonSettings(int variant) {
		this.variant = variant;
		// set up variables based on what variant we're in
		switch (this.variant) {
		// Variants 19 to 24 repeat 1, 2, 3, 4, 5 and 12 with useProficiency set.
		case 1:
			questionKey = "symbol";
			transcriptOverride = "tone-level";
			sets = new String[] { "set1", "set2", "set3", "set4" };
			ordered = false;
			dataFile = "consonants.json";
			break;
		case 2:
			questionKey = "symbol";
			sets = new String[] { "set1", "set2", "set3", "set4" };
			dataFile = "consonants.json";
			break;
		// Final-consonant variants (3, 17, 18, 21) ask with the "symbolfinal" key and append
		// "-final" to the preferred transcript type.
		case 3:
			questionKey = "symbolfinal";
			sets = new String[] { "set1", "set2", "set3", "set4" };
			dataFile = "consonants.json";
			finalSuffix = "-final";
			break;
		// transcriptOverride fixes the answer key here, so namePrefix has no effect for this
		// variant or for 22.
		case 4:
			questionKey = "symbol";
			sets = new String[] { "numbers" };
			dataFile = "numbers.json";
			transcriptOverride = "number-roman";
			namePrefix = "name-";
			break;
		// Without an override, the preferred transcript gets the "name-" prefix.
		case 5:
			questionKey = "symbol";
			sets = new String[] { "numbers" };
			dataFile = "numbers.json";
			namePrefix = "name-";
			textScale = 0.75F;
			break;
		case 6:
			questionKey = "symbol";
			sets = new String[] { "long" };
			dataFile = "vowels.json";
			break;
		case 7:
			questionKey = "symbol";
			sets = new String[] { "short" };
			dataFile = "vowels.json";
			break;
		case 8:
			questionKey = "symbol";
			sets = new String[] { "diphtong" };
			dataFile = "vowels.json";
			break;
		case 9:
			questionKey = "symbol";
			sets = new String[] { "long", "short" };
			dataFile = "vowels.json";
			break;
		case 10:
			questionKey = "symbol";
			sets = new String[] { "misc" };
			dataFile = "vowels.json";
			break;
		case 11:
			questionKey = "symbol";
			sets = new String[] { "diphtong", "misc" };
			dataFile = "vowels.json";
			break;
		case 12:
			questionKey = "symbol";
			sets = new String[] { "short", "long", "diphtong", "misc" };
			dataFile = "vowels.json";
			break;
		case 13:
			questionKey = "symbol";
			sets = new String[] { "set1" };
			dataFile = "consonants.json";
			break;
		case 14:
			questionKey = "symbol";
			sets = new String[] { "set2" };
			dataFile = "consonants.json";
			break;
		case 15:
			questionKey = "symbol";
			sets = new String[] { "set3" };
			dataFile = "consonants.json";
			break;
		case 16:
			questionKey = "symbol";
			sets = new String[] { "set4" };
			dataFile = "consonants.json";
			break;
		case 17:
			questionKey = "symbolfinal";
			sets = new String[] { "set1", "set2" };
			dataFile = "consonants.json";
			finalSuffix = "-final";
			break;
		case 18:
			questionKey = "symbolfinal";
			sets = new String[] { "set3", "set4" };
			dataFile = "consonants.json";
			finalSuffix = "-final";
			break;
		case 19:
			questionKey = "symbol";
			transcriptOverride = "tone-level";
			sets = new String[] { "set1", "set2", "set3", "set4" };
			ordered = false;
			dataFile = "consonants.json";
			useProficiency = true;
			break;
		case 20:
			questionKey = "symbol";
			sets = new String[] { "set1", "set2", "set3", "set4" };
			dataFile = "consonants.json";
			useProficiency = true;
			break;
		case 21:
			questionKey = "symbolfinal";
			sets = new String[] { "set1", "set2", "set3", "set4" };
			dataFile = "consonants.json";
			finalSuffix = "-final";
			useProficiency = true;
			break;
		case 22:
			questionKey = "symbol";
			sets = new String[] { "numbers" };
			dataFile = "numbers.json";
			transcriptOverride = "number-roman";
			namePrefix = "name-";
			useProficiency = true;
			break;
		case 23:
			questionKey = "symbol";
			sets = new String[] { "numbers" };
			dataFile = "numbers.json";
			namePrefix = "name-";
			textScale = 0.75F;
			useProficiency = true;
			break;
		case 24:
			questionKey = "symbol";
			sets = new String[] { "short", "long", "diphtong", "misc" };
			dataFile = "vowels.json";
			useProficiency = true;
			break;
		default:
			break;
		}
	}

	public final String getTranscriptType(Context context) {
		String transcriptType;
		if (transcriptOverride.equals("")) {
			// loading transcript type from prefs and defaulting to
			// first item if pref invalid or not set
			transcriptType = PreferenceManager.getDefaultSharedPreferences(context)
					.getString("transcriptType", null);
			String[] transcriptTypes = context.getResources()
					.getStringArray(R.array.PreferencesGroupValues);
			// A missing preference, read as null, or a value not in the array falls back to the
			// array's first entry.
			if (!Arrays.asList(transcriptTypes).contains(transcriptType)) {
				transcriptType = transcriptTypes[0];
			}
			// For example, in variant 5 a stored value v becomes "name-v", and in variant 3 it
			// becomes "v-final".
			transcriptType = namePrefix + transcriptType + finalSuffix;
		} else {
			transcriptType = transcriptOverride;
		}

		return transcriptType;
	}

	/**
	 * Delegates to a new JsonLessonLoader with this variant's sets and data file; no proficiency
	 * filter applies here.
	 */
	public final int countItems(Activity context) {
		JsonLessonLoader loader = new JsonLessonLoader(context);
		return loader.countItems(sets, dataFile);
	}

	public final ArrayList<Card> loadQuestions(Activity context) {
		JsonLessonLoader loader = new JsonLessonLoader(context);
		// Loads cards from the variant's sets using the question key and the current transcript
		// type.
		ArrayList<Card> result = loader.loadItems(sets, questionKey,
				getTranscriptType(context), dataFile);

		if (useProficiency) {
			// keep only the cards among the seven lowest proficiency records
			DatabaseHelper d = new DatabaseHelper(context);

			List<ProficiencyRecord> prolist = new ArrayList<ProficiencyRecord>();

			String answerKey = getTranscriptType(context);

			// Selects only records for this question key and answer key; the rows come back sorted
			// by smoothed_value, lowest first.
			String selection = "question_key=\"" + questionKey
					+ "\" AND answer_key=\"" + answerKey + "\"";

			Cursor cursor = d.database.query("proficiency",
					DatabaseHelper.ProficiencyColumns.columns, selection, null, null,
					null, "smoothed_value ASC");

			// The do-while reads at most seven rows: with ten matching rows, i reaches 7 after the
			// seventh read and the loop stops; with none, moveToFirst fails and prolist stays
			// empty.
			if (cursor.moveToFirst()) {
				int i = 0;
				do {
					ProficiencyRecord pro = DatabaseHelper.readProficiency(cursor);
					prolist.add(pro);
					i++;
				} while (cursor.moveToNext() && i < 7);
			}

			// Cursor and helper are closed before filtering, which only needs the records already
			// read.
			if (!cursor.isClosed()) {
				cursor.close();
			}
			d.close();

			List<String> questions = new ArrayList<String>();
			for (ProficiencyRecord r : prolist) {
				questions.add(r.questionValue);
			}

			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the list. A card survives only if its question matches a kept record, so with no
			// records every card is dropped.
			for (Iterator<Card> iter = result.iterator(); iter.hasNext();) {
				Card item = iter.next();

				if (!questions.contains(item.question)) {
					Log.e("XXX", "removing");
					iter.remove();
				}

			}

			Log.e("XXX", "Size" + prolist.size());
		}
		return result;
	}

	/**
	 * Builds the three buttons for this lesson: scaled text, fixed labels Lo/Mid/Hi paired by
	 * index with answers low/mid/high, and three removal animations.
	 */
	public final LessonButtons setupButtons(LessonActivity context) {
		final LessonButtons buttons = new LessonButtons(context);
		// use text scaling
		for (Button b : new Button[] { buttons.loButton, buttons.hiButton,
				buttons.midButton }) {
			// Scales the size the button already has, in pixels; for example 40px at scale 0.75
			// becomes 30px.
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getTextSize() * textScale);
		}
		buttons.setButtonLabels(Arrays.asList(new String[] { "Lo", "Mid", "Hi" }));
		buttons.setAnswers(Arrays.asList(new String[] { "low", "mid", "high" }));

		// use AnimationUtils to load Animations
		buttons.removeLeftAnimation = AnimationUtils.loadAnimation(context,
				R.anim.remove_left);
		// Each removal animation hides one button when it ends: left hides lo, down hides mid,
		// right hides hi, so the button stays gone after the animation finishes.
		buttons.removeLeftAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public final void onAnimationStart(Animation animation) {
					}

					@Override
					public final void onAnimationEnd(Animation animation) {
						buttons.loButton.setVisibility(View.INVISIBLE);
					}

					@Override
					public final void onAnimationRepeat(Animation animation) {
					}
				});
		buttons.removeDownAnimation = AnimationUtils.loadAnimation(context,
				R.anim.remove_down);
		buttons.removeDownAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public final void onAnimationStart(Animation animation) {
					}

					@Override
					public final void onAnimationEnd(Animation animation) {
						buttons.midButton.setVisibility(View.INVISIBLE);
					}

					@Override
					public final void onAnimationRepeat(Animation animation) {
					}
				});
		buttons.removeRightAnimation = AnimationUtils.loadAnimation(context,
				R.anim.remove_right);
		buttons.removeRightAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public final void onAnimationStart(Animation animation) {
					}

					@Override
					public final void onAnimationEnd(Animation animation) {
						buttons.hiButton.setVisibility(View.INVISIBLE);
					}

					@Override
					public final void onAnimationRepeat(Animation animation) {
					}
				});
		return buttons;
	}

}
