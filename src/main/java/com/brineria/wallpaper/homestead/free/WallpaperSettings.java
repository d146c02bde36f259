package com.brineria.wallpaper.homestead.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stored where the engine reads them.
		getPreferenceManager().setSharedPreferencesName("wallpapersettings");
		addPreferencesFromResource(R.xml.wallpaper_settings);
		// The dialog's store links start their activity through this screen.
		((ButtonPreference) findPreference("prefMoreApps")).parentSettings = this;
	}
}
