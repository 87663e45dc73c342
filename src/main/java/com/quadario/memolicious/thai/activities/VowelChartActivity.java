/*
 * Shows the vowelchart layout with no further setup, extending Activity directly rather than
 * BaseActivity.
 */
package com.quadario.memolicious.thai.activities;

import android.app.Activity;
import android.os.Bundle;

import com.quadario.memolicious.thai.R;

public class VowelChartActivity extends Activity {
	@Override 
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vowelchart);
    }
}
