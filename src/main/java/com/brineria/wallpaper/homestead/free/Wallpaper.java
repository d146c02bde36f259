/*
 * Draws an animated storm as a live wallpaper: a panning background, lightning bolts that flash
 * and fade at random times, and two rain sheets that fall and wrap. The service hands out a
 * WallpaperEngine, which reads user options from the wallpapersettings preferences and updates
 * them whenever they change. onSurfaceChanged loads every bitmap, scales it to the surface and
 * rebuilds the four bolts; drawing relies on those bitmaps. drawFrame then reposts itself on the
 * handler every 30 ms while the wallpaper is visible. Each frame, drawBackground advances all
 * timers from real elapsed time.
 */
package com.brineria.wallpaper.homestead.free;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class Wallpaper extends WallpaperService 
{
	Display display;
	/**
	 * A single handler is shared by every engine from this service, and it runs the draw loop on
	 * the main thread.
	 */
	private final Handler mHandler = new Handler();
	boolean checksBattery = false;
	boolean checksSignal = false;
	boolean usesTouch = true;
	boolean doubleTap = true;
	/**
	 * Milliseconds since the last finger lift. drawBackground advances it by frame time and every
	 * ACTION_UP resets it, so it only grows while frames are being drawn.
	 */
	long timeSinceLastTap = 0;
	
	public Handler getHandler() {
		return mHandler;
	}
	
	float density = 1;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		//set up the density
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);
	    density = outMetrics.density;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() 
	{
		return new WallpaperEngine();
	}
	
	public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		private final Paint mPaint = new Paint();
		private float mOffset;
		private float mTouchX = -1;
		private float mTouchY = -1;
		
		float rainY1 = 0;
		float rainX1 = 0;
		float rainY2 = 0;
		float rainX2 = 0;
		Resources res;
		public final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
		
		ArrayList<Lightning> bolts = new ArrayList<Lightning>();  
		
		boolean isLandscape = false;

		SharedPreferences preferences ;
		
		Random r = new Random();
		
		private long mStartTime;
		private boolean mVisible;
		private float mCenterX;
		private float mCenterY;
		
		float textWidth = 0;
		float textHeight = 0; 
		
		int screen_height = 0;
		int screen_width = 0;

		long last = 0;

		//bitmaps
		Bitmap background;
		Bitmap smallRain;
		Bitmap lightning1;
		Bitmap lightning2;
		Bitmap lightning3;
		Bitmap lightning4;
		
		int lightning4FreqLow = 5000;
		int lightning4FreqHigh = 10000;
		float lightning4Alpha = 255; 
		int lightning4Time = 7500;
		int lightning4X = 0;
		boolean showLightning4 = false;
		int lightning4Elapsed = 0; 
		float fadeRate = .1f; 

		//clouds
		Bitmap leftCloud;
		Bitmap rightCloud;
		int cloudLeftX = 0;
		int cloudLeftMaxX = 0;
		int cloudRightX = 0; 
		int cloudRightMaxX = 0; 
		int cloudLeftDirection = -1; 
		int cloudRightDirection = 1;
	
		private final Runnable drawRunnable = new Runnable() 
		{
			public void run() 
			{
				drawFrame();
			}
		};

	    boolean showLightning = true;
	    boolean showRain = true;
	    int lightningRate = 0;
		Typeface typeFace;
		
		WallpaperEngine() 
		{
			mPaint.setAntiAlias(true);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.STROKE);
			
			res = getResources();

			mStartTime = SystemClock.elapsedRealtime();

			try{
				// If the font asset is missing or unreadable, the error is ignored and the paint
				// keeps its default typeface.
				typeFace = Typeface.createFromAsset(getAssets(),"fonts/ARIAL.TTF"); 
				mPaint.setTypeface(typeFace);
  
			}catch(Exception ex){}
			
			//load the current settings and listen for changes
			preferences = getSharedPreferences("wallpapersettings", MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(this);
			// Called once with a null key so the fields start from stored values. bolts is still
			// empty here, so only lightningRate is set, and bolts created later pick it up.
			onSharedPreferenceChanged(preferences, null);
			mPaint.setFakeBoldText(false);
			mPaint.setStrokeWidth(0);
			mPaint.setTextSize(16);
		}

		/**
		 * Rasterizes a drawable at its intrinsic size into a new bitmap of the given config.
		 * Bitmap.createBitmap throws for drawables with no intrinsic size, because they report -1.
		 */
		public Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig)
		{
			int width = sprite.getIntrinsicWidth();
			int height = sprite.getIntrinsicHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			Canvas canvas = new Canvas(bitmap);
			sprite.setBounds(0, 0, width, height);
			sprite.draw(canvas);
			return bitmap;
		}
		
		private Bitmap decodeBitmap(int resourceId) 
		{  
			final BitmapFactory.Options options = new BitmapFactory.Options();  
			// This pass only reads the image dimensions into options and allocates no pixels.
			options.inJustDecodeBounds = true;  
			BitmapFactory.decodeResource(res, resourceId,options);

			int scale = 1;

			//scale has to be a power of two
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution. inPurgeable lets older platforms
			// discard the pixel data under memory pressure and decode it again on demand.
			options2.inSampleSize = scale;
			options2.inPurgeable = true;
			return BitmapFactory.decodeResource(res, resourceId, options2); 
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
		{
			showRain = sharedPreferences.getBoolean("prefRain", true);
			showLightning = sharedPreferences.getBoolean("prefLightning", true);
			String lr = sharedPreferences.getString("prefLightningRate", "Thunderstorm");
			doubleTap = sharedPreferences.getBoolean("prefTap", true);
			
			// Maps the rate name to a shift in ms that is added to both ends of every bolt's wait
			// window. "approaching storm" moves bolt0's 5000–10000 ms to 12000–17000, "end of the
			// world" moves it to 0–5000, and any other name leaves it unchanged.
			if(lr.equalsIgnoreCase("approaching storm"))
			{
				lightningRate = 7000;
			}
			else if(lr.equalsIgnoreCase("end of the world"))
			{
				lightningRate = -5000;
			}
			else
			{
				lightningRate = 0;
			}

			// Pushes the new shift into existing bolts, so a change takes effect the next time
			// each bolt picks a wait.
			for(Lightning l : bolts)
			{
				l.frequencyModifier = lightningRate;
			}
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);
			if(usesTouch) setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			// Drops any pending frame so the loop stops for a destroyed engine.
			mHandler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) 
		{
			mVisible = visible;
			if (visible) 
			{
				// Drawing one frame restarts the loop, because drawFrame reposts itself while
				// mVisible is true. Hiding removes the pending frame, and the mVisible check then
				// blocks further reposts.
				drawFrame();
			} 
			else 
			{
				mHandler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,int height) 
		{
			super.onSurfaceChanged(holder, format, width, height);
			mCenterX = width / 2.0f;
			mCenterY = height / 2.0f;
			
			screen_height = height;
			screen_width = width;
			
			if(width > height)
			{
				isLandscape = true;
			}
			else
			{
				isLandscape = false;
			}
			
			// Old bolts are discarded so repeated surface changes keep exactly four, each with
			// fresh timers and freshly scaled images.
			bolts.clear();
			System.gc();
			
			//background
		    background = loadBitmap(res.getDrawable(R.drawable.background), FAST_BITMAP_CONFIG);
		    // Scaled to a square whose side is the longer screen dimension. A 480x800 portrait
		    // surface gets an 800x800 background, which is wider than the screen and leaves room
		    // for the horizontal shift in mOffset.
		    background = Bitmap.createScaledBitmap(background, isLandscape ? screen_width : screen_height, isLandscape ? screen_width : screen_height, true);
		    
		    System.gc();
		    
		    smallRain = decodeBitmap(R.drawable.smallrain);
		    smallRain = Bitmap.createScaledBitmap(smallRain, isLandscape ? screen_width : screen_height, isLandscape ? screen_width : screen_height, true);
		    
		    System.gc();
		    
		    lightning4= decodeBitmap(R.drawable.lightning4);
		    // Bolt images are sized as fixed fractions of the longer side; at 800 px this one
		    // becomes 246x489.
		    lightning4 = Bitmap.createScaledBitmap(lightning4, isLandscape ? (int)(.308593f * screen_width) : (int)(.308593f * screen_height), isLandscape ? (int)(.6123f * screen_width) : (int)(.6123f * screen_height), true);
		    
		    System.gc();
		    
		    lightning2 = decodeBitmap(R.drawable.lightning2);
		    lightning2 = Bitmap.createScaledBitmap(lightning2, isLandscape ? (int)(.3798f * screen_width) : (int)(.3798f * screen_height), isLandscape ? (int)(.4648f * screen_width) : (int)(.4648f * screen_height), true);

		    System.gc();
		    
		    lightning1= decodeBitmap(R.drawable.lightning1);
		    lightning1 = Bitmap.createScaledBitmap(lightning1, isLandscape ? (int)(.1123f * screen_width) : (int)(.1123f * screen_height), isLandscape ? (int)(.6308f * screen_width) : (int)(.6308f * screen_height), true);
		    
		    System.gc();
		    
		    lightning3 = decodeBitmap(R.drawable.lightning3);
		    lightning3 = Bitmap.createScaledBitmap(lightning3, isLandscape ? (int)(.4697f * screen_width) : (int)(.4697f * screen_height), isLandscape ? (int)(.3222f * screen_width) : (int)(.3222f * screen_height), true);
		    
		    System.gc();
		    
		    rainY1 = 0;
		    if(isLandscape)
		    {
		    	// The second sheet starts 97% of a screen height above the first, so together they
		    	// cover the screen as they fall.
		    	rainY2 = -screen_height * .97f;
		    }
		    else
		    {
		    	rainY2 = -screen_height * .97f;
		    }
		    
		    //setup lightning bolts
		    Lightning bolt0 = new Lightning(); 
		    // Each bolt flashes once lightningElapsed passes this initial lightningTime. After
		    // that, its wait is redrawn at random from its low–high window plus the rate shift.
		    bolt0.lightningFreqLow = 5000;
		    bolt0.lightningFreqHigh = 10000;
		    bolt0.lightningTime = 7500; 
		    bolt0.lightningAlpha = 255; 
		    bolt0.image = lightning4;
		    Lightning bolt1 = new Lightning();
		    bolt1.lightningFreqLow = 5000;
		    bolt1.lightningFreqHigh = 10000;
		    bolt1.lightningTime = 7500; 
		    bolt1.lightningAlpha = 255; 
		    bolt1.image = lightning2;
		    Lightning bolt2 = new Lightning();
		    bolt2.lightningFreqLow = 7000;
		    bolt2.lightningFreqHigh = 15000;
		    bolt2.lightningTime = 9500; 
		    bolt2.lightningAlpha = 255; 
		    bolt2.image = lightning1;
		    Lightning bolt3 = new Lightning();
		    bolt3.lightningFreqLow = 7000;
		    bolt3.lightningFreqHigh = 15000;
		    bolt3.lightningTime = 10000;
		    bolt3.lightningAlpha = 255; 
		    bolt3.image = lightning3;
		    bolts.add(bolt0); 
		    bolts.add(bolt1); 
		    bolts.add(bolt2);
		    bolts.add(bolt3);
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) 
		{
			super.onSurfaceCreated(holder);
		}
		
		void Clear(Bitmap b)
		{
			// The null check covers a surface destroyed before onSurfaceChanged has loaded
			// anything. recycle frees the pixel memory at once instead of waiting for garbage
			// collection.
			if(b != null) b.recycle();
		}
		
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			// The loop is stopped before the bitmaps are recycled, because drawing a recycled
			// bitmap throws.
			mHandler.removeCallbacks(drawRunnable);
			
			Clear(background);
			Clear(smallRain);
			Clear(lightning1);
			Clear(lightning2);
			Clear(lightning3);
			Clear(lightning4);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) 
		{
			// Background and bolts shift by 30% of the launcher's pixel offset, so an offset of
			// -400 px moves them 120 px left. In landscape, drawBackground overrides this to 0.
			mOffset = xPixelOffset * .3f;
		}
		
		/**
		 * Per-bolt state: lightningTime is the wait in ms before the next flash, lightningElapsed
		 * counts hidden time toward it, and lightningAlpha fades from 255 while the bolt is shown.
		 */
		class Lightning
		{
			public Bitmap image;
			public int lightningFreqLow = 5000;
			public int lightningFreqHigh = 10000;
			// A new bolt, such as one rebuilt on a surface change, takes the current rate.
			public int frequencyModifier = lightningRate;
			public float lightningAlpha = 255; 
			public int lightningTime = 7500; 
			public int lightningX = 0;
			public boolean showLightning = false;
			public int lightningElapsed = 0; 
		}

		@Override
		public void onTouchEvent(MotionEvent event) 
		{
			if(doubleTap)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_UP:
						// Two lifts less than 300 ms apart open the active wallpaper's settings
						// activity. The package and class come from WallpaperInfo, which is null
						// when a non-live wallpaper is active.
						if(timeSinceLastTap < 300)
						{
							WallpaperInfo wi = ((WallpaperManager)getSystemService(Context.WALLPAPER_SERVICE)).getWallpaperInfo();
							
							if(wi != null)
							{
								String settingsActivity = wi.getSettingsActivity();
								if(settingsActivity != null) 
								{
									String pkg = wi.getPackageName();
									
									Intent i = new Intent();
									ComponentName cn = new ComponentName(pkg, settingsActivity);
									i.setComponent(cn);
									// NEW_TASK is required because the activity is started from a
									// service context, not an activity.
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
								}
							}
						}
						// Reset on every lift, so the next lift is measured from this one.
						timeSinceLastTap = 0;
						break;
					default:
						break;
				}
			}

			if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				mTouchX = -1;
				mTouchY = -1;
			}
			else
			{
				mTouchX = event.getX();
				mTouchY = event.getY();
			}
			
			super.onTouchEvent(event);
		}

		void drawFrame() 
		{
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try 
			{
				// lockCanvas can return null while the surface is unavailable. The frame is then
				// skipped, but the loop still reschedules.
				c = holder.lockCanvas();
				if (c != null)
				{
					drawBackground(c);
				}
			} 
			catch (Exception ex)
			{
			} 
			finally
			{
				if (c != null)
					try 
					{
						holder.unlockCanvasAndPost(c);
					} 
					catch (Exception ex){}
			}
			try
			{
				// Removing first leaves at most one pending callback, so calls from both
				// onVisibilityChanged and the runnable never double the rate. The 30 ms delay caps
				// drawing at about 33 frames per second.
				mHandler.removeCallbacks(drawRunnable);
				if (mVisible) 
				{
					mHandler.postDelayed(drawRunnable, 30);
				}
			}
			catch(Exception ex) {}
		}

		void drawBackground(Canvas c)
    	{
			long now = SystemClock.elapsedRealtime();
			long elapsed = now - last;
			
			// Uses the raw gap before clamping, so a long pause between taps counts in full.
			timeSinceLastTap += elapsed;
			
			if(isLandscape)
			{
				mOffset = 0;
			}

			// Gaps over 1250 ms, such as after being hidden or on the first frame when last is 0,
			// count as zero so the rain does not jump. Otherwise rain falls 0.5 px per ms, which
			// is 15 px on a 30 ms frame.
			if(elapsed > 1250) elapsed = 0;
			rainY1 = rainY1 + (.5f * elapsed);
			rainY2 = rainY2 + (.5f * elapsed);

			if(last == 0)
			{
				elapsed = 0;
			}
			// The lightning timers get a tighter clamp of 250 ms.
			if(elapsed > 250)
			{
				elapsed = 0;
			}

			
			
			for(Lightning l : bolts)
			{
				if(!l.showLightning)
				{
					l.lightningElapsed+=elapsed;

					if(l.lightningElapsed > l.lightningTime)
					{
						// Picks the next wait uniformly, and the elapsed reset below means it only
						// starts counting after the fade. The shift cancels out of the nextInt
						// bound and only moves the window: bolt2 with 7000–15000 under
						// "approaching storm" gets nextInt(8000)+14000. The bound stays positive
						// only while lightningFreqHigh exceeds lightningFreqLow.
						l.lightningTime = r.nextInt((l.lightningFreqHigh + l.frequencyModifier) - (l.lightningFreqLow + l.frequencyModifier)) + l.lightningFreqLow + l.frequencyModifier; 
						l.lightningX = (int)(r.nextFloat() * screen_width);
						l.showLightning = true;
						l.lightningElapsed = 0; 
						l.lightningAlpha = 255;
					}
				}
				else
				{
					// Fades by 0.3 alpha per ms, so a flash lasts about 850 ms (255 / 0.3) before
					// the bolt hides and its wait begins.
					l.lightningAlpha -=(.3f * elapsed);
					if(l.lightningAlpha <= 0)
					{
						l.showLightning = false;
					}
				}
			}

			
			// The layers are drawn in order: background first, then bolts, then rain on top.
			c.drawBitmap(background, mOffset, 0, mPaint);
			
			//lightning 
			if(showLightning)
			{
				for(Lightning l : bolts)
				{
					if(l.showLightning)
					{
						mPaint.setAlpha((int)l.lightningAlpha); 
						c.drawBitmap(l.image, (int)(l.lightningX + mOffset), 0, mPaint);
					}
				}
			}
			
			// Restores full opacity so the rain is not drawn with the last bolt's fade.
			mPaint.setAlpha(255);
			//rain
			if(showRain)
			{
				// Each sheet jitters 0 to 9 px sideways on every frame.
				c.drawBitmap(smallRain, (int)(r.nextFloat() * 10), (int)rainY1, mPaint);
				c.drawBitmap(smallRain, (int)(r.nextFloat() * 10), (int)rainY2, mPaint);
			}

			if(isLandscape)
			{
				// In landscape, each sheet is as tall as the screen is wide. Once its top passes
				// the middle of the screen, it jumps to one screen height above the top.
				if(rainY1 > (screen_height/2))
				{
					rainY1 = -screen_height; 
				}
				if(rainY2 > (screen_height/2))
				{
					rainY2 =  -screen_height; 
				}
			}
			else
			{
				// In portrait, a sheet whose top reaches 75% of the height is placed 96% of a
				// height above the other sheet, so the two leapfrog. With height 800, rainY1 at
				// 600 and rainY2 at -176 sends rainY1 to -944.
				if(rainY1 >= (screen_height * .75f))
				{
					rainY1 = rainY2 - (screen_height * .96f);
				}

				if(rainY2 >= (screen_height * .75f))
				{
					rainY2 = rainY1 - (screen_height * .96f);
				}				
			}
			// Stored last so the next frame measures its gap from this one.
			last = now;
    	}
	}
}
