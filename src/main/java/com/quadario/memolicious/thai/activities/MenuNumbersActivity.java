/*
 * A menu screen for the two number lessons, ids 4 and 5. onResume reads both lessons' star ratings
 * from the database and the "cheatMode" preference, and shows the ratings on the star bars. It
 * keeps the pronunciation lesson locked until the numerals rating is above 2. onCreate sends both
 * buttons to one listener, which pauses background music and starts LessonActivity with the chosen
 * id under "gameButtons".
 */
package com.quadario.memolicious.thai.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.quadario.memolicious.thai.BackgroundMusic;
import com.quadario.memolicious.thai.R;
import com.quadario.memolicious.thai.database.DatabaseHelper;

public class MenuNumbersActivity extends BaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
	
		//check the number button rating to see whether to enable the pronunciation button
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean cheatMode = preferences.getBoolean("cheatMode", false);
	
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		// Ids 4 and 5 are the same values that onClick puts under "gameButtons", so each star bar
		// shows the rating of the lesson its button starts.
		int ratingNumeralsNumber = myDbHelper.ratingFor(this, 4);
		int ratingNumeralsPronunciation = myDbHelper.ratingFor(this, 5);
		// The helper is opened on each resume and closed once both reads are done, so ratings
		// earned in a lesson show up on return.
		myDbHelper.close();
	
		//set the star ratings
		((RatingBar) findViewById(R.id.ratingBarNumeralsNumber)).setRating(ratingNumeralsNumber);
		((RatingBar) findViewById(R.id.ratingBarNumeralsPronunciation)).setRating(ratingNumeralsPronunciation);
	
		//check to see whether the next button should be unlocked
		findViewById(R.id.imageViewNumberSoundsLocked).setVisibility(View.VISIBLE);
		// The locked state is applied first on every resume, so turning cheat mode off locks the
		// button again if the rating is too low.
		findViewById(R.id.ratingBarNumeralsPronunciation).setVisibility(View.INVISIBLE);
		findViewById(R.id.ButtonSubmenuNumbersSound).setEnabled(false);
		// A rating of 3 or more unlocks the lesson; a rating of 2 keeps it locked unless cheat
		// mode is on.
		if ((ratingNumeralsNumber > 2) || cheatMode) {
			findViewById(R.id.imageViewNumberSoundsLocked).setVisibility(View.INVISIBLE);
			findViewById(R.id.ratingBarNumeralsPronunciation).setVisibility(View.VISIBLE);
			findViewById(R.id.ButtonSubmenuNumbersSound).setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_numbers);

		clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MenuNumbersActivity.this, LessonActivity.class);
				Bundle bundle = new Bundle();

				// There is no default branch; only the two buttons below use this listener, so one
				// of the two cases always matches.
				switch (v.getId()) {
					case R.id.ButtonSubmenuNumbersNumbers:
						BackgroundMusic.pause();
						bundle.putInt("gameButtons", 4);
						break;
					case R.id.ButtonSubmenuNumbersSound:
						BackgroundMusic.pause();
						bundle.putInt("gameButtons", 5);
						break;
				}

				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}

		};

		((Button) findViewById(R.id.ButtonSubmenuNumbersNumbers)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonSubmenuNumbersSound)).setOnClickListener(clickListener);
	}

}
