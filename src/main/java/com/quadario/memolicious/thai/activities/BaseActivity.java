/*
 * Gives every menu screen a shared slot for its click listener, and starts the menu music each
 * time a menu comes to the foreground.
 */
package com.quadario.memolicious.thai.activities;

import android.app.Activity;
import android.view.View;

import com.quadario.memolicious.thai.BackgroundMusic;

/**
 * Superclass of the menus: each sets clickListener on its buttons, and the menu music plays while
 * a menu is shown.
 */
public class BaseActivity extends Activity {
	protected View.OnClickListener clickListener;

	@Override
	protected void onResume() {
		super.onResume();
		new BackgroundMusic(this).play();
	}
}
