package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class, which the SDK 35 framework jar
 * lacks; this empty one lets WallpaperManager load in tests.
 */
public final class WallpaperDescription {
}
