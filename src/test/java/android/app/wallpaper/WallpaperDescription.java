// Stands in for the class that SDK 35 lacks and Robolectric 4.18.1's ShadowWallpaperManager names,
// so that WallpaperManager loads under Robolectric.
package android.app.wallpaper;

public class WallpaperDescription
{
}
