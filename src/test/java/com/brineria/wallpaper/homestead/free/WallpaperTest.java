package com.brineria.wallpaper.homestead.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.PixelFormat;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	@Test
	public void serviceStartsAnEngineThatLoadsTheArt()
	{
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) Robolectric.setupService(Wallpaper.class).onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGB_565, 480, 800);
		assertNotNull(engine.background);
		assertNotNull(engine.smallRain);
		assertEquals(4, engine.bolts.size());
	}

	@Test
	public void settingsScreenShowsItsPreferences()
	{
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		assertEquals(5, screen.getPreferenceCount());
		assertSame(settings, ((ButtonPreference) settings.findPreference("prefMoreApps")).parentSettings);
	}
}
