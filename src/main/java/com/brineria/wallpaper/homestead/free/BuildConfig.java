package com.brineria.wallpaper.homestead.free;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
