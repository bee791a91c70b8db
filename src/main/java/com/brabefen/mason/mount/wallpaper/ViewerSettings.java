package com.brabefen.mason.mount.wallpaper;

import android.content.Context;
import android.util.DisplayMetrics;

/** What the photo viewer needs to know of the display: the largest photo size worth decoding. */
public class ViewerSettings {

	private final int maxPhotoSize;

	private ViewerSettings(int maxPhotoSize) {
		this.maxPhotoSize = maxPhotoSize;
	}

	public static ViewerSettings getInstance(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new ViewerSettings(Math.max(metrics.widthPixels, metrics.heightPixels));
	}

	public int getMaxPhotoSize() {
		return maxPhotoSize;
	}
}
