/*
 * Robolectric tests drive the live wallpaper's engine, its settings screen and the More Apps
 * dialog, asserting on their fields, on pixels drawn to a bitmap and on started intents. The
 * `engine` helper builds a fresh service and engine at a chosen screen size. The `frame` helper
 * then advances the clock and draws one frame, so each test steps time in 30 ms frames.
 * Preferences are written to the same store the settings screen uses, and the engine is expected
 * to pick changes up at creation and while running.
 */
package com.brineria.wallpaper.homestead.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	// The background placeholder's colour, which RGB_565 keeps exactly.
	private static final int NIGHT = 0xff102042;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same store name that WallpaperSettings sets, so values written here are what the engine and
	 * settings screen read.
	 */
	private final SharedPreferences preferences = app.getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE);
	private Wallpaper service;

	/**
	 * Each call replaces `service`, so later assertions on `service` refer to the most recently
	 * built engine's service.
	 */
	private Wallpaper.WallpaperEngine engine(int width, int height)
	{
		service = Robolectric.setupService(Wallpaper.class);
		Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
		// `onCreate` must run before `onSurfaceChanged`, which supplies the screen size the art is
		// scaled to.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGB_565, width, height);
		return engine;
	}

	/** Moves the clock on by ms and draws one frame onto a bitmap that stands for the surface. */
	private Bitmap frame(Wallpaper.WallpaperEngine engine, long ms)
	{
		// Setting the clock to uptime plus ms moves Robolectric's clock forward by ms, which is
		// the elapsed time the engine sees on its next draw.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + ms);
		// A fresh ARGB_8888 bitmap starts fully transparent, so a pixel of 0 means nothing was
		// drawn there.
		Bitmap surface = Bitmap.createBitmap(engine.screen_width, engine.screen_height, Bitmap.Config.ARGB_8888);
		engine.drawBackground(new Canvas(surface));
		return surface;
	}

	@Test
	public void serviceStartsAnEngineThatLoadsTheArtAndDrawsWhileVisible()
	{
		Wallpaper.WallpaperEngine engine = engine(480, 800);
		// On a 480×800 screen the background is expected to be 800×800, square at the screen
		// height.
		assertEquals(800, engine.background.getWidth());
		assertEquals(800, engine.background.getHeight());
		assertEquals(800, engine.smallRain.getHeight());
		assertEquals(4, engine.bolts.size());
		assertSame(engine.lightning4, engine.bolts.get(0).image);
		assertEquals(246, engine.lightning4.getWidth());
		assertEquals(489, engine.lightning4.getHeight());

		// Running pending tasks first leaves the looper empty, so the next scheduled task can only
		// come from the visibility change.
		shadowOf(Looper.getMainLooper()).idle();
		engine.onVisibilityChanged(true);
		// Becoming visible schedules the next draw 30 ms ahead.
		assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 30), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		engine.onVisibilityChanged(false);
		// ZERO means no task is pending: hiding the wallpaper removed the scheduled draw.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertTrue(engine.background.isRecycled());
		assertTrue(engine.smallRain.isRecycled());
		assertTrue(engine.lightning4.isRecycled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void framesShowTheBackgroundAtTheParallaxOffsetInPortraitOnly()
	{
		// Rain is turned off so that the sampled pixels show only the background.
		preferences.edit().putBoolean("prefRain", false).commit();
		Wallpaper.WallpaperEngine portrait = engine(480, 800);
		portrait.onOffsetsChanged(0, 0, 0, 0, 100, 0);
		Bitmap surface = frame(portrait, 30);
		// With an x offset of 100 px in portrait, x=10 is left unpainted while x=40 shows the
		// background.
		assertEquals(0, surface.getPixel(10, 400));
		assertEquals(NIGHT, surface.getPixel(40, 400));

		Wallpaper.WallpaperEngine landscape = engine(800, 480);
		landscape.onOffsetsChanged(0, 0, 0, 0, 100, 0);
		// In landscape the same offset is expected to leave x=10 painted.
		assertEquals(NIGHT, frame(landscape, 30).getPixel(10, 240));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rainFallsHalfAPixelPerMillisecondAndWraps()
	{
		Wallpaper.WallpaperEngine portrait = engine(480, 800);
		frame(portrait, 30);
		float y = portrait.rainY1;
		frame(portrait, 30);
		// 30 ms at half a pixel per ms moves the rain 15 px.
		assertEquals(y + 15, portrait.rainY1, 0.001f);
		frame(portrait, 1300);
		// The test expects a 1300 ms gap to leave the rain where it was.
		assertEquals(y + 15, portrait.rainY1, 0.001f);

		// Portrait: past 75% of the height, a tile goes 0.96 heights above the other.
		portrait.rainY1 = 590;
		portrait.rainY2 = -186;
		frame(portrait, 30);
		// Both tiles first move 15 px: 590→605 and -186→-171. 605 is past 600 (75% of 800), so
		// tile 1 goes to -171 - 768.
		assertEquals(-171 - 768, portrait.rainY1, 0.001f);
		assertEquals(-171, portrait.rainY2, 0.001f);

		// Landscape: past half the height, a tile goes one height above the top.
		Wallpaper.WallpaperEngine landscape = engine(800, 480);
		frame(landscape, 30);
		landscape.rainY1 = 230;
		landscape.rainY2 = 0;
		frame(landscape, 30);
		// 230+15=245 passes 240 (half of 480), so tile 1 goes to -480; tile 2 only moves from 0 to
		// 15.
		assertEquals(-480, landscape.rainY1, 0.001f);
		assertEquals(15, landscape.rainY2, 0.001f);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void boltFlashesAfterItsWaitAndFadesAndEachLayerFollowsItsSetting()
	{
		Wallpaper.WallpaperEngine engine = engine(480, 800);
		Wallpaper.WallpaperEngine.Lightning bolt = engine.bolts.get(0);
		frame(engine, 30);
		assertFalse(bolt.showLightning);
		// Setting elapsed time equal to the wait makes the next frame start the flash.
		bolt.lightningElapsed = bolt.lightningTime;
		frame(engine, 30);
		assertTrue(bolt.showLightning);
		assertTrue(bolt.lightningTime >= 5000 && bolt.lightningTime < 10000);

		// Inside the bolt's shape and on the rain's streak.
		bolt.lightningX = 0;
		engine.rainY1 = 0;
		Bitmap surface = frame(engine, 30);
		// (119,153) lies inside the bolt image drawn at x=0; (400,400) lies on a rain streak with
		// its tile at y=0.
		assertNotEquals(NIGHT, surface.getPixel(119, 153));
		assertNotEquals(NIGHT, surface.getPixel(400, 400));

		// The bolt is still fading here, so background-coloured pixels show that the settings hide
		// each layer rather than the flash having ended.
		preferences.edit().putBoolean("prefLightning", false).putBoolean("prefRain", false).commit();
		engine.rainY1 = 0;
		surface = frame(engine, 30);
		assertEquals(NIGHT, surface.getPixel(119, 153));
		assertEquals(NIGHT, surface.getPixel(400, 400));

		// 0.3 alpha per ms: gone within 850 ms.
		for(int i = 0; i < 27; i++)
		{
			frame(engine, 30);
		}
		// From the start of the flash, 30+30+27×30 = 870 ms have passed.
		assertFalse(bolt.showLightning);
	}

	@Test
	public void settingsReachTheEngineWhenCreatedAndWhenChanged()
	{
		// "End of the World" should give every bolt a shift of -5000.
		preferences.edit().putBoolean("prefRain", false).putBoolean("prefLightning", false)
			.putBoolean("prefTap", false).putString("prefLightningRate", "End of the World").commit();
		Wallpaper.WallpaperEngine engine = engine(480, 800);
		assertFalse(engine.showRain);
		assertFalse(engine.showLightning);
		assertFalse(service.doubleTap);
		for(Wallpaper.WallpaperEngine.Lightning bolt : engine.bolts)
		{
			assertEquals(-5000, bolt.frequencyModifier);
		}

		// No new engine is built, so these values must reach the running engine and service when
		// the preferences change.
		preferences.edit().putBoolean("prefRain", true).putBoolean("prefTap", true).commit();
		assertTrue(engine.showRain);
		assertTrue(service.doubleTap);
	}

	@Test
	public void lightningRateNamesShiftEveryBoltsWait()
	{
		Wallpaper.WallpaperEngine engine = engine(480, 800);
		String[] names = {"Approaching Storm", "End of the World", "Thunderstorm", "Drizzle"};
		// "Drizzle", which the list preference does not offer, is expected to give 0, like
		// "Thunderstorm".
		int[] shifts = {7000, -5000, 0, 0};
		for(int i = 0; i < names.length; i++)
		{
			preferences.edit().putString("prefLightningRate", names[i]).commit();
			for(Wallpaper.WallpaperEngine.Lightning bolt : engine.bolts)
			{
				assertEquals(names[i], shifts[i], bolt.frequencyModifier);
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doubleTapOpensTheSettingsNamedInTheMetadata()
	{
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		// Registers this service as the current wallpaper component, which the tap path relies on
		// to reach WallpaperSettings.
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, Wallpaper.class));
		Wallpaper.WallpaperEngine engine = engine(480, 800);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);

		frame(engine, 30);
		engine.onTouchEvent(up);
		// The first tap sets up the pair, and any activity it started is discarded before the
		// timed taps.
		shadowOf(app).clearNextStartedActivities();
		for(int i = 0; i < 11; i++)
		{
			frame(engine, 30);
		}
		// This tap comes 11 frames (330 ms) after the first, too late to count as a double tap.
		engine.onTouchEvent(up);
		assertNull(shadowOf(app).getNextStartedActivity());
		frame(engine, 30);
		// This tap comes 30 ms after the previous one, so it counts as a double tap.
		engine.onTouchEvent(up);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, WallpaperSettings.class), started.getComponent());
		// The activity is started from a service context, which needs NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		preferences.edit().putBoolean("prefTap", false).commit();
		frame(engine, 30);
		engine.onTouchEvent(up);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void settingsScreenSavesItsPreferences()
	{
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
		assertTrue(settings.findPreference("prefRain") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("prefLightning") instanceof CheckBoxPreference);
		assertTrue(settings.findPreference("prefTap") instanceof CheckBoxPreference);
		assertArrayEquals(new CharSequence[] {"Approaching Storm", "Thunderstorm", "End of the World"},
			((ListPreference) settings.findPreference("prefLightningRate")).getEntryValues());

		// Row 0 is the rain checkbox, and clicking it stores false.
		settings.getListView().performItemClick(null, 0, 0);
		assertFalse(preferences.getBoolean("prefRain", true));
	}

	@Test
	public void moreAppsButtonsOpenTheirStoreListings()
	{
		WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		ButtonPreference more = (ButtonPreference) settings.findPreference("prefMoreApps");
		assertSame(settings, more.parentSettings);
		// Row 4 is the More Apps preference, and clicking it shows its dialog.
		settings.getListView().performItemClick(null, 4, 0);
		assertTrue(more.getDialog().isShowing());

		List<Button> buttons = new ArrayList<Button>();
		findButtons(more.getDialog().getWindow().getDecorView(), buttons);
		String[] ids = {"com.brineria.galaxybowl", "com.brineria.wallpaper.nightfall",
			"com.brineria.wallpaper.starlight", "com.brineria.TheFloorIsLava.free"};
		// Buttons are matched to store ids by the order in which findButtons meets them.
		for(int i = 0; i < ids.length; i++)
		{
			buttons.get(i).performClick();
			Intent started = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals("market://details?id=" + ids[i], started.getDataString());
		}
	}

	/**
	 * Depth-first, in child order; a Button is collected and not searched further.
	 */
	private static void findButtons(View view, List<Button> buttons)
	{
		if(view instanceof Button)
		{
			buttons.add((Button) view);
		}
		else if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				findButtons(((ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}
}
