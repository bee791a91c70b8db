/*
 * Shows the bundled photo assets in a swipeable pager. Each page's file name, title and caption
 * come from three parallel string arrays at the same index. The options and context menus let the
 * user share the current photo, set it as wallpaper, or toggle captions. Sharing copies the asset
 * into private storage and offers a FileProvider URI. Setting a wallpaper first checks storage
 * write permission, then either streams the asset to WallpaperManager or copies it into a public
 * Pictures folder and opens a "set as" chooser. Caption visibility survives recreation under the
 * key "CaptionState" and reaches live pages through the adapter's weak fragment cache.
 */
package com.brabefen.mason.mount.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brabefen.mason.mount.wallpaper.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so pages that scroll into view pick up the current
 * caption state.
 */
public class Photogallery_1579749812_cbc1a2d7b8
	extends AndromoActivity
	implements ViewPager.OnPageChangeListener {

	/**
	 * Registered in onCreate for ACTION_WALLPAPER_CHANGED. It toasts only while
	 * wallpaperSetPending is set by a direct WallpaperManager call, then clears the flag so a
	 * later unrelated wallpaper change shows no toast.
	 */
	final class WallpaperChangeReceiver
	extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Builds one PhotoViewerFragment per entry of the photo files array. It keeps weak references
	 * by position so the caption toggle can reach live fragments without keeping destroyed ones in
	 * memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Entries are cleared in destroyItem but never removed, so a present key can still yield
		 * null from get().
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment result = null;
			Resources resources = getResources();
			if (resources != null) {
				// All three arrays are read at the same position, so titles and captions must have
				// at least as many entries as files, or indexing here throws.
				String[] photoFiles = resources.getStringArray(R.array.Photogallery_1579749812_cbc1a2d7b8_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579749812_cbc1a2d7b8_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579749812_cbc1a2d7b8_photo_captions);
				if (photoFiles != null
					&& photoTitles != null
					&& photoCaptions != null) {
					// Captions and viewer settings are fixed when the fragment is created; later
					// caption changes reach it only through setCaptionVisible.
					result = PhotoViewerFragment.newInstance("Photogallery_1579749812_cbc1a2d7b8/gallery_8/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, viewerSettings);
				}

			}
			
			return result;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clearing the reference stops the caption toggle from reaching a fragment the pager
			// has destroyed.
			WeakReference<Fragment> cached = fragmentCache.get(position);
			if (cached != null) {
				cached.clear();
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The base adapter returns the fragment it already holds for this position, or calls
			// getItem to create one; refreshFragmentAt relies on this to reach pages.
			Object fragment = super.instantiateItem(container, position);
			if (fragment != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
				WeakReference<Fragment> cached = fragmentCache.get(position);
				if (cached != null) {
					cached.clear();
				}
				// Replaces any older reference for this slot, so the cache always points at the
				// latest instance.
				fragmentCache.put(position, new WeakReference<>(frag));
			}
			return fragment;
		}

		@Override
		public final int getCount() {
			return getResources().getStringArray(R.array.Photogallery_1579749812_cbc1a2d7b8_photo_files).length;
		}
	}

	int selectedPosition = -1;
	private static MaterialThemeChecker navigationHelper = new MaterialThemeChecker();

	/**
	 * Copies the asset into a folder under the public Pictures directory using a unique name, asks
	 * the media scanner to index it, and returns its file URI. With prependWallpaper the base name
	 * becomes "wallpaper" but the extension is kept: ".../beach.png" becomes wallpaper.png, or
	 * wallpaper1.png if that file exists.
	 */
	private Uri copyPhotoToPictures(int position, boolean prependWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				// Retrieve the filename and extension.
				String filename = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, for example ".png".
				String extension = filename.substring(filename.lastIndexOf("."));
				if (prependWallpaper) {
					if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
					} else {
						extension = ".jpg";
					}
					filename = "wallpaper";
				} else {
					if (filename == null || "".equals(filename)) {
						filename = "image";
						extension = ".jpg";
					}
				}

				File path = null;
				// API 8 and later ask the platform for the public Pictures directory; older
				// versions build the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
				} else {
					path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
				}
				// Creates the folder and any missing parents on first use.
				if (!path.exists()) {
					path.mkdirs();
				}
	
				String uriString = path.getAbsolutePath();
				if (uriString != null) {
					uriString = uniqueFileName(uriString, filename, extension);
				}

				Uri target = null;
				File file = null;
				if (uriString != null) {
					target = Uri.parse(uriString);
					if (target != null)
						file = new File(target.getPath());
				}

				// The target URI is returned even when the copy throws an IOException, which
				// deletes the partial copy. Callers resolve it through findOrInsertMediaUri.
				if (file != null) {
					try {
						AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
						copyAssetToFile(afd, file);
						// Let the Media Scanner collect information about our file.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// Removes the partial copy so no truncated image is left in the gallery
						// folder.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				return target;
			}
		}
		return null;
	}

	private int writePermissionRequestCode;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	private boolean hasIndexExtra = false;
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperSetPending = false;
	private boolean captionsVisible = captionsAvailable;
	private ViewerSettings viewerSettings = null;

	/**
	 * Finds the MediaStore row whose DATA column equals the file's absolute path and returns its
	 * content URI, for example EXTERNAL_CONTENT_URI plus "/42". If there is no row but the file
	 * exists, it inserts one. If the file is missing, it returns null. The cursor is closed in
	 * finally on every path.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String filePath = file.getAbsolutePath();
		String[] mediaUriColumn = {MediaStore.Images.Media._ID};
		Cursor cur = context
			.getContentResolver()
			.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaUriColumn,
				MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			} else {
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					return null;
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Tries base+extension, then base1, base2 and so on. If wallpaper.jpg and wallpaper1.jpg
	 * exist, it picks wallpaper2.jpg. The loop ends only when a free name is found.
	 */
	private static String uniqueFileName(String dir, String base, String extension) {
		File f = new File(dir, base + extension);
		int i = 0;
		while (f.exists()) {
			i++;
			f = new File(dir, base + i + extension);
		}
		return "file://" + dir + File.separator + f.getName();
	}

	/**
	 * Copies through 8 KB buffers. Any IOException is logged and rethrown, so the caller can
	 * delete the partial file and report failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
		InputStream source = null;
		OutputStream target = null;

		try {
			int BUFFER_SIZE = 8192;
			byte[] buffer = new byte[BUFFER_SIZE];
			source = new BufferedInputStream(afd.createInputStream());
			target = new BufferedOutputStream(new FileOutputStream(file));

			int read;
			// read returns -1 at end of stream; writing only the bytes read keeps the last,
			// shorter chunk correct.
			while ((read = source.read(buffer)) != -1) {
				target.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The streams are closed in finally so they are released whether or not the copy
			// succeeded.
			try {
				if (source != null)
					source.close();
				if (target != null)
					target.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Request code 2 matches the case in onRequestPermissionsResult, which resumes with
	 * applyWallpaper. If the permission is already granted, it applies the current page at once.
	 * If a rationale is due, a dialog is shown first.
	 */
	private void setWallpaperWithPermission() {
		writePermissionRequestCode = 2;

		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE)
			!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same listener is attached to both dialog buttons, so only the
						// positive button leads to the permission request; cancel does nothing.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Photogallery_1579749812_cbc1a2d7b8.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								writePermissionRequestCode);
						}
					}

				});
			} else {
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					2);
			}
		} else {
			// The needed permission(s) have been granted, so proceed
			applyWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
	 * instantiateItem returns the existing fragment or creates it.
	 */
	private void refreshFragmentAt(int index, boolean captions, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment frag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (frag != null) {
				frag.setCaptionVisible(captions, animate);
			}
		}
	}

	private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, listener)
			.create()
			.show();
	}

	/**
	 * Copies the asset into the app's files directory, named by a millisecond timestamp plus the
	 * asset's extension. It then wraps the file in a FileProvider URI. It returns null when
	 * sharing is off, the path is empty, or any step throws. This includes a missing provider for
	 * the authority package name + ".provider".
	 */
	private Intent buildShareIntent(int position) {
		if (shareEnabled) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			final String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String filename = System.currentTimeMillis() + extension;
				File file = new File(getFilesDir(), filename);
				try (InputStream is = getAssets().open(assetPath);
						FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buffer = new byte[1024];
					int length;
					// Stops on the first non-positive count, which covers -1 at end of stream.
					while (true) {
						length = is.read(buffer, 0, 1024);
						if (length > 0) {
							fos.write(buffer, 0, length);
						} else {
							break;
						}
					}
					Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
					// The receiving app can open the content URI only with this read grant.
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, uri);
					return share;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using. It returns null when sharing is off
	 * or the intent could not be built, so callers must check for null.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent share = buildShareIntent(position);
			if (share != null) {
				return Intent.createChooser(share, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Maps a page index to its asset path. For example, a file entry "d.jpg" gives
	 * "Photogallery_1579749812_cbc1a2d7b8/gallery_8/d.jpg". Out-of-range positions give an empty
	 * result.
	 */
	private String getPhotoAssetPath(int position) {
		final String[] names = getResources().getStringArray(R.array.Photogallery_1579749812_cbc1a2d7b8_photo_files);
		String result = "";
		if (position >= 0 && position < names.length && names[position] != "") {
			result = "Photogallery_1579749812_cbc1a2d7b8/gallery_8/" + names[position];
		}
		return result;
	}

	/**
	 * Below API 9, unless WallpaperHelper prefers the chooser, the asset is streamed straight into
	 * WallpaperManager. The pending flag is set first so the change broadcast produces the success
	 * toast. On IOException the flag is reset and a failure toast shown. Otherwise the chooser
	 * path is used.
	 */
	private void applyWallpaper(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
				final String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					try {
						wallpaperSetPending = true;
						InputStream stream = getResources().getAssets().open(assetPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						try {
							manager.setStream(stream);
						} finally {
							// The asset stream is closed even when setStream throws.
							stream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setWallpaperViaChooser(position);
        }
		}
	}

	/**
	 * Copies the photo into Pictures, turns it into a MediaStore content URI and opens an
	 * ACTION_ATTACH_DATA chooser so the user can pick a wallpaper-setting app. If no app handles
	 * it, it uses WallpaperHelper's fallback when available. Otherwise it sets the wallpaper
	 * directly, as applyWallpaper does.
	 */
	private void setWallpaperViaChooser(int position) {
		if (wallpaperEnabled) {
			final String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				// wallpaperEnabled is true inside this branch, so the saved copy is always named
				// wallpaper, wallpaper1, and so on.
				Uri uri = copyPhotoToPictures(position, wallpaperEnabled);
				// Receiving apps are given a content URI from MediaStore rather than the raw file
				// URI.
				uri = findOrInsertMediaUri(this, new File(uri.getPath()));
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					// The "mimeType" extra repeats the data type for handlers that read it from
					// extras.
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK starts the chosen app in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException ex) {
						// Device doesn't have an app which can handle the wallpaper-setter intent.
						if (WallpaperHelper.hasFallbackHandler()) {
							WallpaperHelper.showFallback(this);
						} else {
							try {
								if (assetPath != "") {
									try {
										wallpaperSetPending = true;
										InputStream stream = getResources().getAssets().open(assetPath);
										WallpaperManager manager = WallpaperManager.getInstance(this);
										try {
											manager.setStream(stream);
										} finally {
											stream.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException e) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException ne) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1579749812_cbc1a2d7b8_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Swaps the unpinned detail styles for their pinned versions; any other style id is returned
	 * unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int mode = super.getDetailOverridesResId();
		if (mode == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			mode = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (mode == R.style.DetailOverrides_UnpinnedNoImage) {
			mode = R.style.DetailOverrides_PinnedNoImage;
		}
		return mode;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// Parent navigation is offered only while the material theme is active.
		return navigationHelper.isThemeActive(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe both the current and the next page can be visible, so both get the caption
	 * state without animation.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		refreshFragmentAt(position, captionsVisible, false);
		refreshFragmentAt(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Resets the pager's activeView before the selected page's caption state is applied.
		pager.activeView = null;
		refreshFragmentAt(position, captionsVisible, false);
	}

	/**
	 * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
	 * without action, and any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int position = pager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperEnabled) {
						setWallpaperWithPermission();
					}
					break;
				}
				case 3: {
					if (shareEnabled) {
						Intent share = createShareChooser(position);
						if (share != null) {
							startActivity(share);
						}
					}
					break;
				}
				case 2: {
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1579749812_cbc1a2d7b8_activity_title);
		// On recreation the saved caption state is used, defaulting to true if the key is absent.
		// On a fresh start it follows captionsAvailable, which is false.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
		viewerSettings = ViewerSettings.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperChangeReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);

		// A 16 dp gap between pages is converted to pixels, for example 32 px at density 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// The starting page comes from the "index_position" extra only when hasIndexExtra is set.
		// A value of -1 means no extra and leaves the pager on its first page.
		if (hasIndexExtra) {
			int pos = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				pos = extras.getInt("index_position", -1);
			if (pos != -1) {
				pager.setCurrentItem(pos, false);
			}
		}

		// The same content ad load is repeated in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		   super.onCreateContextMenu(menu, v, menuInfo);
		   menu.setHeaderTitle(R.string.photo_context_menu_title);
		   if (wallpaperEnabled) {
			   // Item ids are all 0, so onContextItemSelected tells the entries apart only by
			   // group id.
			   menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		   }
		   if (shareEnabled) {
			   menu.add(3, 0, 0, R.string.photo_context_menu_share);
		   }
	}

	/**
	 * Removes the captions and wallpaper items when those features are off. It then adds the share
	 * item with id R.id.share, which onOptionsItemSelected handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsAvailable) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share: {
				Intent share = createShareChooser(pager.getCurrentItem());
				if (share != null) {
					startActivity(share);
				}
				return true;
			}
			case R.id.set_as_wallpaper: {
				setWallpaperWithPermission();
				return true;
			}
			// Flips the flag and animates the change on the current page. Every other fragment
			// still in the weak cache is updated without animation; cleared references give null
			// and are skipped.
			case R.id.captions: {
				captionsVisible = !captionsVisible;
				int position = pager.getCurrentItem();
				refreshFragmentAt(position, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment cachedFragment = null;
					WeakReference<Fragment> cached = pagerAdapter.fragmentCache.get(i);
					if (cached != null) {
						cachedFragment = cached.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) cachedFragment;
					if (i != position && frag != null) {
						frag.setCaptionVisible(captionsVisible, false);
					}
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Code 2 is the one set in setWallpaperWithPermission. A cancelled request gives empty
			// results and does nothing.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The needed permission(s) have been granted, so proceed
					applyWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Uses the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Writes the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}
}
