package com.brabefen.mason.mount.wallpaper;

import android.app.Activity;
import android.content.Intent;

/** How a wallpaper is set when the "Set as" chooser is not the way. */
public class WallpaperHelper {

	/** Asked below API 9 only: there the photo is streamed to WallpaperManager. */
	public static boolean isChooserPreferred() {
		return false;
	}

	/** With no app for the chooser, the photo is streamed to WallpaperManager instead. */
	public static boolean hasFallbackHandler() {
		return false;
	}

	/** Opens the system's wallpaper picker. */
	public static void showFallback(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
