/*
 * Stand-in for the ad service's placements, which is not rebuilt here: it names the one slot the
 * galleries ask for.
 */
package com.brabefen.mason.mount.wallpaper.ads;

public enum AdConfig {
	CONTENT
}
