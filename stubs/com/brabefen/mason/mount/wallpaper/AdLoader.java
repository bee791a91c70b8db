/*
 * Stand-in for the ad service, which is not rebuilt here: there is no ad network, so the ad slot
 * the galleries hand in stays empty.
 */
package com.brabefen.mason.mount.wallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

import com.brabefen.mason.mount.wallpaper.ads.AdConfig;

public class AdLoader {

	public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig config) {
	}
}
