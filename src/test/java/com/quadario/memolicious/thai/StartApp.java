/*
 * Launches the app without a device by running as a JUnit test. It resolves the launch intent from
 * the package manager, then builds that activity and takes it through setup. It then walks the
 * whole view tree depth-first and prints every text, wrapping button texts in brackets so they
 * stand apart from plain labels.
 */
package com.quadario.memolicious.thai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host: launches the launcher activity and prints the main
 * menu's title and button texts. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Hosts.setUpMedia();
		Context context = RuntimeEnvironment.getApplication();
		// The class comes from the manifest's launch intent rather than a fixed name, so this
		// prints whichever activity the manifest marks as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity menu = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + launch.getComponent().getClassName());
		print(menu.getWindow().getDecorView());
	}

	/**
	 * Button extends TextView, so the Button check must come first or buttons would print without
	 * brackets. A container's children are visited after the container itself, giving depth-first,
	 * top-to-bottom order.
	 */
	private static void print(View view) {
		if (view instanceof Button) {
			System.out.println("[ " + ((Button) view).getText() + " ]");
		} else if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
