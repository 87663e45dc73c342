/*
 * A menu of three vowel lessons, ids 6, 7 and 9, unlocked in a chain. onResume reads each lesson's
 * rating and the "cheatMode" preference and shows the ratings as stars. The second lesson opens
 * once the first is rated above 2, and the third once the second is too. onCreate sends all three
 * buttons to one listener, which pauses the music and starts LessonActivity with the matching id
 * under "gameButtons".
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

public class MenuVowelsActivity extends BaseActivity {
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//check the vowel ratings to see whether to enable the short vowel button
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    boolean cheatMode = preferences.getBoolean("cheatMode", false);
	    
	    DatabaseHelper myDbHelper = new DatabaseHelper(this);
		int ratingvowelsLong = myDbHelper.ratingFor(this, 6);
		int ratingvowelsShort = myDbHelper.ratingFor(this, 7);
		int ratingvowelsLongShort = myDbHelper.ratingFor(this, 9);
		// The helper is closed straight after the three reads, and a new one is opened on each
		// resume, so ratings are read fresh whenever the menu comes back.
		myDbHelper.close();
		
		//set the star ratings
        ((RatingBar) findViewById(R.id.ratingBarVowelsLong)).setRating(ratingvowelsLong);
        ((RatingBar) findViewById(R.id.ratingBarVowelsShort)).setRating(ratingvowelsShort);
        ((RatingBar) findViewById(R.id.ratingBarVowelsLongShort)).setRating(ratingvowelsLongShort);
        
        //check to see whether the next button should be unlocked
        findViewById(R.id.ButtonVowelsShort).setEnabled(false);
        // Both later lessons are locked first on every resume, and the checks below unlock them
        // again, so turning off cheat mode locks them once more.
        findViewById(R.id.imageViewShortVowelsLocked).setVisibility(View.VISIBLE);
        findViewById(R.id.ratingBarVowelsShort).setVisibility(View.INVISIBLE);
        findViewById(R.id.ButtonVowelsLongShort).setEnabled(false);
        findViewById(R.id.imageViewShortLongVowelsLocked).setVisibility(View.VISIBLE);
        findViewById(R.id.ratingBarVowelsLongShort).setVisibility(View.INVISIBLE);
        // The second check is nested inside the first, so the third lesson needs both ratings. For
        // example, long=3 and short=2 unlock only the short button, while long=1 and short=5 leave
        // both locked because the inner check is never reached.
        if ((ratingvowelsLong > 2) || cheatMode) {
			findViewById(R.id.ButtonVowelsShort).setEnabled(true);
	        findViewById(R.id.imageViewShortVowelsLocked).setVisibility(View.INVISIBLE);
	        findViewById(R.id.ratingBarVowelsShort).setVisibility(View.VISIBLE);
	        if ((ratingvowelsShort > 2) || cheatMode) {
	        	findViewById(R.id.ButtonVowelsLongShort).setEnabled(true);
	        	findViewById(R.id.imageViewShortLongVowelsLocked).setVisibility(View.INVISIBLE);
	        	findViewById(R.id.ratingBarVowelsLongShort).setVisibility(View.VISIBLE);
	        }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_vowels);
		
		clickListener  = new View.OnClickListener() {

    		public void onClick(View v) {
    			Intent intent = new Intent(MenuVowelsActivity.this, LessonActivity.class);
    			Bundle bundle = new Bundle();

		    	// Only these three buttons use this listener, so one case always matches and the
		    	// bundle always holds an id.
		    	switch(v.getId()){
			    	case R.id.ButtonVowelsLong:
			    		BackgroundMusic.pause();
			    		bundle.putInt("gameButtons", 6);
			    		break;
			    	case R.id.ButtonVowelsShort:
			    		BackgroundMusic.pause();
			    		bundle.putInt("gameButtons", 7);
			    		break;
			    	case R.id.ButtonVowelsLongShort:
			    		BackgroundMusic.pause();
			    		bundle.putInt("gameButtons", 9);
			    		break;
		    	}
		    	
		    	intent.putExtras(bundle);
            	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        		startActivity(intent);
            }

        };
		
        ((Button) findViewById(R.id.ButtonVowelsLong)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.ButtonVowelsShort)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.ButtonVowelsLongShort)).setOnClickListener(clickListener);
	}

}
