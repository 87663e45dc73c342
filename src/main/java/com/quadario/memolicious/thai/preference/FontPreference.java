/*
 * Shows a list preference whose values are font asset paths, drawing the summary and each dialog
 * choice in its own font at twice the normal text size. The entry arrays are copied into fields in
 * onPrepareDialogBuilder, and FontAdapter and onClick read those fields, so the dialog must be
 * prepared before either is used. Picking a row stores the value at once and redraws the summary
 * on the last bound view.
 */
package com.quadario.memolicious.thai.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

public class FontPreference extends ListPreference implements DialogInterface.OnClickListener {

    /**
     * The first measured sizes are cached so that rebinding doubles the original size again rather
     * than doubling an already doubled size.
     */
    private float summaryTextSize = 0;
    private float dialogTextSize = 0;
    private View view;

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        // Kept so onClick can restyle the summary after a choice without a rebind.
        this.view = view;
        if (view != null) {
            super.onBindView(view);

            applyFontToSummary(view);
        }
    }

    private void applyFontToSummary(View view) {
        String s = getValue();

        if (s != null) {
            // The stored value is used as an asset path, so each entry value must name a font file
            // among the app assets.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), s);
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            summary.setTypeface(tf);
            if (summaryTextSize == 0) {
                summaryTextSize = summary.getTextSize();
            }
            summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize * 2);
        }

    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        entries = getEntries();
        entryValues = getEntryValues();

        SharedPreferences sharedPreferences = getSharedPreferences();
        String value = sharedPreferences.getString(getKey(), "");

        // Falls back to the first row when the saved value matches no entry, such as the empty
        // default.
        int checkedItem = 0;
        int i = 0;
        for (CharSequence e : entryValues) {
            if (e.equals(value))
                checkedItem = i;
            i++;
        }

        builder.setSingleChoiceItems(new FontAdapter(), checkedItem, this);
        // Removing the positive button means a tap on a row is the only way to commit, handled in
        // onClick.
        builder.setPositiveButton(null, null);


    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // Button clicks arrive as negative constants, so only row taps within the list change the
        // value.
        if (which >= 0 && which < entryValues.length) {
            setValue((String) entryValues[which]);
            applyFontToSummary(view);
            dialog.dismiss();
        }


    }

    private CharSequence[] entries;
    private CharSequence[] entryValues;

    public final class FontAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return entries[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its font, size and label are reset below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        android.R.layout.select_dialog_singlechoice,
                        parent,
                        false);

            }

            if (convertView != null) {
                CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
                // The typeface comes from the value array while the shown text comes from the
                // label array at the same position, so both arrays must line up.
                CharSequence e = entryValues[position];
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), (String) e);
                textView.setTypeface(tf);

                if (dialogTextSize == 0) {
                    dialogTextSize = textView.getTextSize();
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialogTextSize * 2);
                textView.setText(entries[position]);
            }

            return convertView;
        }
    }
}
