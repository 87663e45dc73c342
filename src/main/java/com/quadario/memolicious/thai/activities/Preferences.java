/*
 * A settings screen loaded from the preferences XML. Clicking the "gameMusic" checkbox pauses or
 * plays the background music. The transcription list shows its selected entry as its summary and
 * keeps it up to date on change, and the font summary is set once. Music is started in onResume
 * and paused in onPause.
 */
package com.quadario.memolicious.thai.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.quadario.memolicious.thai.BackgroundMusic;
import com.quadario.memolicious.thai.R;
import com.quadario.memolicious.thai.preference.FontPreference;

public class Preferences extends PreferenceActivity {
	
	/**
	 * Set to false on each resume and read in onPause, which pauses the music while it is false.
	 */
	private Boolean playing; //backgroundmusic
	/**
	 * Created in onResume; the music click listener uses it, and the activity lifecycle runs
	 * onResume before any preference can be clicked.
	 */
	private BackgroundMusic sound; //backgroundmusic

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		//set a listener to know when the music is turned on or off
		Preference musicPreference = findPreference("gameMusic");
		musicPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			
			 @Override
			 public boolean onPreferenceClick(Preference arg0) {
				 // The checkbox has already toggled when this listener runs, so unchecked means
				 // the user just turned the music off.
				 if (!((CheckBoxPreference) arg0).isChecked()) {
					 BackgroundMusic.pause();
				 } else {
					 sound.play();
				 }
			  return true;
			}
		});
		
		//conditional text for transcription rule
        final ListPreference transcriptPreference = (ListPreference) findPreference("transcriptType");
        // getEntry is null when the stored value matches no entry, for example on a first run with
        // nothing saved, so the first entry value is stored.
        if(transcriptPreference.getEntry() == null) {
        	transcriptPreference.setValue(transcriptPreference.getEntryValues()[0].toString());
        }
        transcriptPreference.setSummary(transcriptPreference.getEntry()); //set Summery on first run
        transcriptPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
             public boolean onPreferenceChange(Preference preference, Object newValue) {
            	 // The new value is not yet saved when this runs, so newValue is mapped to its
            	 // display text by index instead of calling getEntry, which would still give the
            	 // old text. Returning true lets the change be saved.
            	 transcriptPreference.setSummary(transcriptPreference.getEntries()[transcriptPreference.findIndexOfValue(newValue.toString())]);
                 return true;
             }
        });
        
        //sample text for Font Choice
        FontPreference fontPreference = (FontPreference) findPreference("font");
        // The summary is set only here, when the screen is created.
        fontPreference.setSummary(fontPreference.getEntry()); //set Summery on first run
        
	}
	
	//backgroundmusic
	@Override 
	protected void onResume() {
		super.onResume();
		playing = false;
		sound = new BackgroundMusic(this);
		sound.play();
	}
	
	//backgroundmusic
	@Override
	protected void onPause() {
    	super.onPause();
    	if (!playing)
    		BackgroundMusic.pause();   	
    }

}
