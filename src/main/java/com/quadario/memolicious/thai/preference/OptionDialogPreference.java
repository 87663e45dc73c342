package com.quadario.memolicious.thai.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.quadario.memolicious.thai.database.DatabaseHelper;

/**
 * Asks for confirmation in a dialog and, on a positive answer, deletes all stored scores; the
 * proficiency table is left as it is.
 */
public class OptionDialogPreference extends DialogPreference {

    public OptionDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // A short-lived helper is opened only for this delete and closed straight after.
            DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
            databaseHelper.database.delete("scores", null, null);
            databaseHelper.close();
        }
    }
}
