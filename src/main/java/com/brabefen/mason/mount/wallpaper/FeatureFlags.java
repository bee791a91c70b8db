package com.brabefen.mason.mount.wallpaper;

/** Switches of the app's features. */
public class FeatureFlags {

	/** This app sets wallpapers. */
	public static boolean isWallpaperDisabled() {
		return false;
	}
}
