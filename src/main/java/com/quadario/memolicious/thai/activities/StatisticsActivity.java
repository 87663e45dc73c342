/*
 * Shows the statistics layout and nothing else, extending Activity directly rather than
 * BaseActivity like the menus.
 */
package com.quadario.memolicious.thai.activities;

import android.app.Activity;
import android.os.Bundle;

import com.quadario.memolicious.thai.R;

public class StatisticsActivity extends Activity {

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);
    }

}
