/*
 * Builds the main menu and sends every button through one listener that chooses the target screen
 * by view id. The three consonant buttons keep the default lesson intent, pause the menu music and
 * pass gameButtons 1, 2 or 3. The other buttons replace the intent with their own screen and leave
 * the bundle empty. Every start turns off the transition animation.
 */
package com.quadario.memolicious.thai.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadario.memolicious.thai.BackgroundMusic;
import com.quadario.memolicious.thai.R;

/**
 * The launcher: starts the consonant lessons 1 to 3 and opens every other screen.
 */
public class MenuMainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_main);

		clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The lesson screen is the default target. Only the three consonant cases keep it;
				// every other case overwrites it.
				Intent intent = new Intent(MenuMainActivity.this, LessonActivity.class);
				Bundle bundle = new Bundle();

				// An id with no case keeps the lesson intent with an empty bundle, so the lesson
				// would start without a gameButtons extra.
				switch (v.getId()) {
					case R.id.ButtonMainConsonantClasses:
						// The music pauses before the lesson opens. BaseActivity.onResume starts
						// it again when a menu is shown.
						BackgroundMusic.pause();
						bundle.putInt("gameButtons", 1);
						break;
					case R.id.ButtonMainInitialConsonants:
						BackgroundMusic.pause();
						bundle.putInt("gameButtons", 2);
						break;
					case R.id.ButtonMainFinalConsonants:
						BackgroundMusic.pause();
						bundle.putInt("gameButtons", 3);
						break;
					case R.id.ButtonMainNumbers:
						intent = new Intent(MenuMainActivity.this, MenuNumbersActivity.class);
						break;
					case R.id.ButtonMainVowels:
						intent = new Intent(MenuMainActivity.this, MenuVowelsActivity.class);
						break;
					case R.id.ButtonMainPersonalized:
						intent = new Intent(MenuMainActivity.this, MenuPersonalizedActivity.class);
						break;
					case R.id.ButtonMainVowelChart:
						intent = new Intent(MenuMainActivity.this, VowelChartActivity.class);
						break;
					case R.id.ButtonMainStatistics:
						intent = new Intent(MenuMainActivity.this, StatisticsActivity.class);
						break;
					case R.id.ButtonMainPreferences:
						intent = new Intent(MenuMainActivity.this, Preferences.class);
						break;
				}

				// The bundle is attached for every button. It holds a value only in the three
				// lesson cases.
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}

		};

		((Button) findViewById(R.id.ButtonMainConsonantClasses)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainInitialConsonants)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainFinalConsonants)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainNumbers)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainVowels)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainPersonalized)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainVowelChart)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainStatistics)).setOnClickListener(clickListener);
		((Button) findViewById(R.id.ButtonMainPreferences)).setOnClickListener(clickListener);
	}

}
