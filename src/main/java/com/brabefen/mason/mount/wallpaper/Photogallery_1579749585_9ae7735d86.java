/*
 * Shows bundled asset photos as a swipeable gallery, one PhotoViewerFragment per page, with each
 * page's file, title and caption taken from three parallel string arrays at the same index. The
 * activity owns a caption-visibility flag. It pushes that flag to the visible pages as they
 * scroll, and to every cached fragment when the captions menu item toggles it. The options and
 * context menus lead to sharing or to setting the wallpaper. Sharing copies the asset into the
 * app's files directory and exposes it through FileProvider. Setting the wallpaper checks the
 * storage permission, copies the asset to the public Pictures folder, registers it with the media
 * store and offers a "set as" chooser, with a direct WallpaperManager fallback. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast when a wallpaper
 * change arrives while a direct set is pending.
 */
package com.brabefen.mason.mount.wallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Photogallery_1579749585_9ae7735d86 extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Shared by all instances; isParentReachable asks it whether the material theme is active.
	 */
	private static AndromoActivity.MaterialThemeChecker themeChecker = new AndromoActivity.MaterialThemeChecker();

	/**
	 * Builds pages on demand from the photo string arrays and remembers the fragment at each
	 * position, so the captions toggle can reach live pages without keeping destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Entries are cleared but never removed. A lookup can therefore return a reference whose
		 * get() is null, and readers must check both.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the reference is cleared; the key stays until instantiateItem replaces it for
			// the same position.
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public int getCount() {
			// The page count follows the files array alone. getItem indexes the titles and
			// captions arrays with the same index, so each needs at least as many entries.
			return getResources().getStringArray(R.array.Photogallery_1579749585_9ae7735d86_photo_files).length;
		}

		@Override
		public Fragment getItem(int i) {
			Resources r = getResources();
			if (r != null) {
				final String[] photoFiles = r.getStringArray(R.array.Photogallery_1579749585_9ae7735d86_photo_files);
				final String[] photoTitles = r.getStringArray(R.array.Photogallery_1579749585_9ae7735d86_photo_titles);
				final String[] photoCaptions = r.getStringArray(R.array.Photogallery_1579749585_9ae7735d86_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
					// Uses the same prefix as getPhotoAssetPath; for example, file "a.jpg" becomes
					// "Photogallery_1579749585_9ae7735d86/gallery_0/a.jpg" inside the assets.
					String photoUri = "Photogallery_1579749585_9ae7735d86/gallery_0/" + photoFiles[i];
					String title = photoTitles[i];
					String caption = photoCaptions[i];
					return PhotoViewerFragment.newInstance(photoUri, title, caption, captionsVisible, viewerSettings);
				}
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment the manager already holds for this position, or
			// calls getItem to build one. The cast assumes every page is a PhotoViewerFragment.
			Object f = super.instantiateItem(container, position);
			if (f != null) {
				PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) f;
				WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
			}
			return f;
		}
	}

	/**
	 * Request code for the storage permission; onRequestPermissionsResult reacts only to code 2.
	 */
	private int storageRequestCode;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int lastPosition = -1;

	private boolean restoreIndex = false;
	/**
	 * Read once per instance. It gates the wallpaper menu items and both wallpaper-setting paths.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;

	/**
	 * When the permission is granted, the current page is set at once. Otherwise a rationale
	 * dialog or a direct request is shown, and the result returns through
	 * onRequestPermissionsResult, which sets the wallpaper only if the request was granted.
	 */
	private void checkPermissionAndSet() {
		storageRequestCode = 2;
		int permission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(this.getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								// Both dialog buttons share this listener, so cancel falls through
								// and nothing is requested.
								if (i == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Photogallery_1579749585_9ae7735d86.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											storageRequestCode);
								}
							}
						});
			} else {
				ActivityCompat.requestPermissions(Photogallery_1579749585_9ae7735d86.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			final int currentIndex = pager.getCurrentItem();
			setWallpaper(currentIndex);
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Toasts only while a direct set is pending, so wallpaper changes made elsewhere stay silent.
	 * Clearing the flag limits it to one toast per set.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperPending = false;

	/**
	 * The bounds check drops -1 and positions past the end, such as i + 1 while scrolling on the
	 * last page. instantiateItem returns the cached fragment or builds it.
	 */
	private void updateFragment(int index, boolean visible, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (photoViewerFragment != null) {
				photoViewerFragment.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		// do nothing
	}

	@Override
	public void onPageScrolled(int i, float v, int positionOffsetPixels) {
		// During a swipe, pages i and i + 1 are both on screen, so both receive the current flag
		// without animation.
		updateFragment(i, captionsVisible, false);
		updateFragment(i + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int i) {
		pager.activeView = null;
		updateFragment(i, captionsVisible, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Photogallery_1579749585_9ae7735d86_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return themeChecker.isThemeActive(this, "material");
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for sharing.
		// Group 2 is consumed with no action. Other groups go to the superclass.
		final int currentIndex = pager.getCurrentItem();
		if (currentIndex != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						checkPermissionAndSet();
					}
					return true;

				case 2: {
					return true;
				}

				case 3:
					if (shareEnabled) {
						Intent chooser = createShareChooser(currentIndex);
						if (chooser != null) {
							startActivity(chooser);
						}
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected int getDetailOverridesResId() {
		// Swaps the two unpinned detail styles for their pinned counterparts; any other style id
		// passes through unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	private void setWallpaper(int currentIndex) {
		if (wallpaperEnabled) {
			// On API 9 and above, or when the helper prefers a chooser, the request goes through
			// setWallpaperViaChooser. The direct stream path below runs only on older devices.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
				setWallpaperViaChooser(currentIndex);
			} else {
				String file = getPhotoAssetPath(currentIndex);
				if (file != "") {
					try {
						// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows finds it true. It is reset on IOException so no toast appears
						// later.
						wallpaperPending = true;
						final InputStream stream = getResources().getAssets().open(file);
						try {
							WallpaperManager.getInstance(Photogallery_1579749585_9ae7735d86.this).setStream(stream);
						} finally {
							stream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(Photogallery_1579749585_9ae7735d86.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Copies the asset to a public picture file, resolves a media-store URI for it and launches an
	 * ACTION_ATTACH_DATA chooser. If no activity can handle the chooser, the helper's fallback is
	 * shown, or else the asset is streamed straight to WallpaperManager.
	 */
	private void setWallpaperViaChooser(final int currentIndex) {
		if (wallpaperEnabled) {
			final String file = getPhotoAssetPath(currentIndex);
			if (file != "") {
				Uri uri = copyAssetToPictures(currentIndex, wallpaperEnabled);
				Context context = Photogallery_1579749585_9ae7735d86.this;
				Uri contentUri = findOrInsertMediaUri(context, new File(uri.getPath()));
				if (contentUri != null) {
					Intent masonIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					masonIntent.setDataAndType(contentUri, "image/*");
					masonIntent.putExtra("mimeType", "image/*");
					masonIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					masonIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent masonIntentChooser = Intent.createChooser(masonIntent,
							getString(R.string.set_as_chooser_title));
					// Needed when the chooser is started from a non-activity context; here it also
					// starts the chooser in its own task.
					masonIntentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(masonIntentChooser);
					} catch (ActivityNotFoundException e) {
						if (WallpaperHelper.hasFallbackHandler()) {
							WallpaperHelper.showFallback(Photogallery_1579749585_9ae7735d86.this);
						} else {
							try {
								if (file != "") {
									try {
										wallpaperPending = true;
										final InputStream stream = getResources().getAssets().open(file);
										try {
											WallpaperManager.getInstance(Photogallery_1579749585_9ae7735d86.this).setStream(stream);
										} finally {
											stream.close();
										}
										getActivityTitleForAnalytics();
									} catch (IOException ex) {
										wallpaperPending = false;
										Toast.makeText(Photogallery_1579749585_9ae7735d86.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException exx) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up a media-store row whose DATA column equals the file's absolute path. A match yields
	 * the row's URI with its id appended. With no match, a row holding only DATA is inserted if
	 * the file exists; otherwise the result is null. The cursor is closed on every return path.
	 */
	private static Uri findOrInsertMediaUri(Context targetContext, File sourceFile) {
		// Checking if the image is already in the media provider.
		String absolutePath = sourceFile.getAbsolutePath();
		ContentResolver resolver = targetContext.getContentResolver();
		Cursor cursor = resolver.query(
				Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{Images.Media._ID},
				Images.Media.DATA + "=? ",
				new String[]{absolutePath}, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex(Images.Media._ID);
				int id = cursor.getInt(idIndex);
				return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(id));
			} else if (sourceFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(Images.Media.DATA, absolutePath);
				return targetContext.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1579749585_9ae7735d86_activity_title);
		// After recreation the saved flag wins, defaulting to true if the key is absent. A fresh
		// start uses captionsDefault.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTIONS_STATE, true) : captionsDefault;
		viewerSettings = ViewerSettings.getInstance(this);
		// Registration here pairs with the unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts a 16dp gap between pages to pixels; at density 2.0 this gives 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		// Page callbacks keep the caption state of visible pages in step with captionsVisible.
		pager.setOnPageChangeListener(this);
		if (restoreIndex) {
			Bundle extras = getIntent().getExtras();
			int selectedIndex = -1;
			if (extras != null) {
				selectedIndex = extras.getInt("index_position", -1);
			}
			if (selectedIndex != -1) {
				pager.setCurrentItem(selectedIndex, false);
			}
		}
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		if (state != null) {
			// Stored under CAPTIONS_STATE, which both onCreate and onRestoreInstanceState read.
			state.putBoolean(CAPTIONS_STATE, captionsVisible);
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
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle is offered only when captionsDefault is true, and the wallpaper
			// item only when wallpaper is enabled.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Added in group 0 with the R.id.share id, so onOptionsItemSelected handles it
			// alongside the inflated items.
			MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share: {
				int selectedIndex = this.pager.getCurrentItem();
				Intent chooser = createShareChooser(selectedIndex);
				if (chooser != null) {
					startActivity(chooser);
				}
				return true;
			}
			case R.id.set_as_wallpaper: {
				checkPermissionAndSet();
				return true;
			}
			case R.id.captions: {
				// The current page animates its change. Other pages update instantly through the
				// weak references. Cleared or never-built pages are skipped; they pick up the new
				// flag when getItem builds them.
				this.captionsVisible = !this.captionsVisible;
				int currentPage = this.pager.getCurrentItem();
				updateFragment(currentPage, captionsVisible, true);
				for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
					PhotoViewerFragment photoViewerFragment = null;
					WeakReference<Fragment> ref = null;
					ref = this.pagerAdapter.fragments.get(i);
					if (ref != null) {
						photoViewerFragment = (PhotoViewerFragment) ref.get();
					}
					if (i != currentPage && photoViewerFragment != null) {
						photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
					}
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			// Runs after onCreate, so it reapplies the saved flag with the same default of true.
			captionsVisible = state.getBoolean(CAPTIONS_STATE, true);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	private static final String CAPTIONS_STATE = "CaptionState";
	/**
	 * Field initialisers run in declaration order, and captionsDefault is declared earlier, so
	 * this starts as false.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Assigned in onCreate before the pager gets its adapter, so getItem always passes a loaded
	 * instance.
	 */
	private ViewerSettings viewerSettings = null;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Item id 0 within group 1; onContextItemSelected distinguishes actions by group id
			// only.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Returns null when sharing is disabled or the asset could not be copied, and callers then
	 * start nothing.
	 */
	private Intent createShareChooser(int currentIndex) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(currentIndex);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		return null;
	}

	/**
	 * Copies the current asset into internal storage under a millisecond timestamp with its
	 * original extension, so a copy made at time 12345 of "…/a.jpg" becomes "12345.jpg". The copy
	 * is then shared through the FileProvider authority named after the package plus ".provider".
	 * Any exception during the copy or the URI lookup yields null.
	 */
	private Intent createShareIntent(int currentIndex) {
		if (shareEnabled) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");
			String shareFileAsset = getPhotoAssetPath(currentIndex);
			if (shareFileAsset != "") {
				// The extension keeps its leading dot, for example ".jpg".
				String shareFileExt = shareFileAsset.substring(shareFileAsset.lastIndexOf("."));
				String shareFileName = System.currentTimeMillis() + shareFileExt;
				File shareFile = new File(getFilesDir(), shareFileName);
				try (InputStream shareFileInputStream = getAssets().open(shareFileAsset);
						FileOutputStream shareFileOutputStream = new FileOutputStream(shareFile)) {
					byte[] chunk = new byte[1024];
					int count;
					// Copies in 1 KB chunks until read returns end of stream.
					while ((count = shareFileInputStream.read(chunk, 0, 1024)) > 0) {
						shareFileOutputStream.write(chunk, 0, count);
					}
					Uri uri = FileProvider.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider",
							shareFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	private String getPhotoAssetPath(int currentIndex) {
		final String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1579749585_9ae7735d86_photo_files);
		// An out-of-range index yields the empty result that callers check before doing any work.
		if (currentIndex >= 0 && currentIndex < photoFiles.length && photoFiles[currentIndex] != "") {
			return "Photogallery_1579749585_9ae7735d86/gallery_0/" + photoFiles[currentIndex];
		}
		return "";
	}

	private Uri copyAssetToPictures(int index, boolean generateWallpaperName) {
		String asset = getPhotoAssetPath(index);
		if (asset != "") {
			File destFile = null;
			Uri assetUri = Uri.parse(asset);
			if (assetUri != null) {
				String displayName = assetUri.getLastPathSegment();
				String extension = displayName.substring(displayName.lastIndexOf("."));
				String baseName = "image";
				// Wallpaper copies always use the base name "wallpaper" with the asset's
				// extension; setWallpaperViaChooser passes wallpaperEnabled, which is true on that
				// path.
				if (generateWallpaperName) {
					baseName = "wallpaper";
					if ((displayName != null) && !"".equals(displayName)) {
						extension = displayName.substring(displayName.lastIndexOf("."));
					} else {
						extension = ".jpg";
					}
				} else {
					if ((displayName != null) && !"".equals(displayName)) {
						baseName = displayName;
					} else {
						baseName = "image";
						extension = ".jpg";
					}
				}
				File dir = null;
				// API 8 and above use the platform's public Pictures directory; older versions
				// build the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Mason Mount Wallpaper");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
				}
				if (!dir.exists())
					dir.mkdirs();
				String path = dir.getAbsolutePath();
				String fileUri = null;
				String destUri = null;
				if (path != null) {
					fileUri = Photogallery_1579749585_9ae7735d86.uniqueFileUri(path, baseName, extension);
				}
				if (fileUri != null) {
					destUri = fileUri;
					assetUri = Uri.parse(destUri);
					if (assetUri != null) {
						destFile = new File(assetUri.getPath());
					}
				}
				if (destFile != null) {
					try {
						// An IOException from opening or copying the asset deletes the partial copy
						// and shows the failure toast. The computed URI is returned either way.
						final AssetFileDescriptor src = getResources().getAssets().openFd(asset);
						Photogallery_1579749585_9ae7735d86.copyDescriptorToFile(src, destFile);
						// The scan broadcast makes the new file visible to gallery apps and to the
						// media-store lookup that follows.
						Intent mediaScanIntentCamera = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetUri);
						sendBroadcast(mediaScanIntentCamera);
					} catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return destUri != null ? Uri.parse(destUri) : null;
			}
		}
		return null;
	}

	private static String uniqueFileUri(final String path, String baseName, String extension) {
		String fileName = baseName + extension;
		File file = new File(path, fileName);
		int counter = 0;
		while (file.exists()) {
			counter++;
			fileName = baseName + counter + extension;
			file = new File(path, fileName);
		}
		return "file://" + path + File.separator + fileName;
	}

	/**
	 * Streams the descriptor's content into destFile through an 8 KB buffer until read returns -1.
	 * Both streams are closed in finally. An IOException from copying or closing is printed and
	 * rethrown, so the caller can delete the partial file.
	 */
	private static void copyDescriptorToFile(AssetFileDescriptor src, File destFile) throws IOException {
		InputStream srcStream = null;
		OutputStream destStream = null;
		try {
			byte[] buffer = new byte[8192];
			srcStream = new BufferedInputStream(src.createInputStream());
			destStream = new BufferedOutputStream(new FileOutputStream(destFile));
			int bytesRead;
			while (true) {
				bytesRead = srcStream.read(buffer);
				if (bytesRead == -1) {
					break;
				}
				destStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (srcStream != null) {
					srcStream.close();
				}
				if (destStream != null) {
					destStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * One listener serves both buttons; it tells them apart by the button constant it receives.
	 */
	private void showPermissionRationale(String rationaleMessage, DialogInterface.OnClickListener okListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(rationaleMessage)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener)
				.create()
				.show();
	}

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {

    // Other request codes go to the superclass.
    if (requestCode != 2) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
    }
    // An empty result array, as when the request is interrupted, counts as a denial, and a denial
    // does nothing.
    if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			final int currentIndex = pager.getCurrentItem();
			setWallpaper(currentIndex);
		}
  }
}
