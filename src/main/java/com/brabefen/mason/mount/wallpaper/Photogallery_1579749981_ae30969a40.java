/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. The photo list
 * comes from a string array resource, and getPhotoPath turns a page index into an asset path that
 * the pager adapter, the share code and the wallpaper code all use. Setting a wallpaper first
 * checks the storage-write permission, then either exports the asset to public Pictures and offers
 * its media-store uri to a "set as" chooser, or streams the asset straight into WallpaperManager.
 * A receiver registered in onCreate and unregistered in onDestroy shows a success toast only while
 * wallpaperSetPending is set. The caption flag is saved under "CaptionState" and pushed to live
 * pages through the adapter's weak references.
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
import android.content.res.AssetManager;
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

public class Photogallery_1579749981_ae30969a40 extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static and shared by every instance of this activity; used only by isParentReachable.
     */
    private static AndromoActivity.MaterialThemeChecker navHelper = new AndromoActivity.MaterialThemeChecker();

    /**
     * Receives ACTION_WALLPAPER_CHANGED broadcasts, using the filter built in onCreate. It toasts
     * only when this activity started a direct set, and clears the flag so one request gives at
     * most one toast; wallpaper changes made elsewhere show nothing.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context,
                               R.string.wallpaper_set_successfully,
                               Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }

    }


    /**
     * Builds one fragment per photo and records each live fragment by position in fragmentRefs, so
     * onOptionsItemSelected can change captions on pages that are off screen. Weak references keep
     * the map from holding destroyed fragments alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. An entry can stay in the map with a cleared reference after
         * destroyItem, so readers must null-check get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

            // The reference is cleared but the key is kept; get() then returns null, and the
            // caption loop in onOptionsItemSelected skips that position.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
		}

        @Override
        public int getCount() {
        	// The page count is the length of the files array. getItem indexes the titles and
        	// captions arrays with the same position, so those must be at least as long.
        	return getResources().getStringArray(R.array.Photogallery_1579749981_ae30969a40_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
        	Resources res = getResources();
        	if (res != null) {
        		String[] photoFiles = res.getStringArray(R.array.Photogallery_1579749981_ae30969a40_photo_files);
        		String[] photoTitles = res.getStringArray(R.array.Photogallery_1579749981_ae30969a40_photo_titles);
        		String[] photoCaptions = res.getStringArray(R.array.Photogallery_1579749981_ae30969a40_photo_captions);

        		if (photoFiles != null && photoTitles != null && photoCaptions != null) {
	                // The asset path is built the same way as in getPhotoPath: file "a.jpg" gives
	                // "Photogallery_1579749981_ae30969a40/gallery_14/a.jpg". The caption flag and
	                // viewerSettings are read at creation time; later caption changes reach the
	                // fragment through setCaptionVisible.
	                return PhotoViewerFragment.newInstance(
                        "Photogallery_1579749981_ae30969a40/gallery_14" + "/" + photoFiles[position],
                        photoTitles[position],
                        photoCaptions[position],
                        captionsVisible,
                        viewerSettings);
	            }
        	}

            // Reached only when resources or one of the arrays is unavailable.
            return null;
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
        	// The superclass returns the fragment already held for this position if there is one,
        	// otherwise one from getItem. refreshFragment also calls this, so the map entry is
        	// replaced with a fresh weak reference on every call.
        	Object retObj = super.instantiateItem(container, position);

            if (retObj != null) {
                // Every page comes from getItem, which only builds PhotoViewerFragment, so the
                // cast matches what the adapter creates.
                PhotoViewerFragment photoView = (PhotoViewerFragment)retObj;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(photoView));
            }

        	return retObj;
		}
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    private boolean restorePosition;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsAllowed;
    private final WallpaperSetReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call. It is cleared by the
     * receiver when the change broadcast arrives, or right away when opening the asset fails.
     */
    private boolean wallpaperSetPending;
    private boolean captionsVisible;
    /**
     * Null until onCreate fills it, which happens before the adapter exists and can call getItem.
     */
    private ViewerSettings viewerSettings;

    /**
     * Set to 2 in setWallpaperWithPermission and read by the rationale dialog's listener;
     * onRequestPermissionsResult compares against the literal 2, so the two must stay equal.
     */
    private int requestCode;

    /**
     * Runs before onCreate. Captions start hidden because captionsVisible copies captionsAllowed
     * (false), and wallpaper actions are off when FeatureFlags reports wallpaper unsupported.
     */
    public Photogallery_1579749981_ae30969a40() {
        restorePosition = false;
        wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
        shareEnabled = true;
        captionsAllowed = false;
        wallpaperSetPending = false;
        captionsVisible = captionsAllowed;
        viewerSettings = null;
    }

    /**
     * Exports a photo asset to the public pictures directory and returns the uri of the copy
     */
    private Uri exportPhoto(int photoIndex, boolean forWallpaper) {
        String assetPath = getPhotoPath(photoIndex);

        // getPhotoPath returns "" for an index outside the file list; in that case nothing is
        // copied and null is returned.
        if (assetPath != "") {
            String srcFilePath = assetPath;
            Uri assetFile;
            Uri localMediaFile = null;
            assetFile = Uri.parse(srcFilePath);
            if (assetFile != null) {
                //extract the file extension
                String baseName = assetFile.getLastPathSegment();
                // The extension keeps its dot: for "gallery_14/sunset.jpg", baseName is
                // "sunset.jpg" and fileExt is ".jpg".
                String fileExt = baseName.substring(baseName.lastIndexOf("."));
                String prefix = baseName;

                String wallpaperPrefix = "wallpaper";


                //rename file
                if (forWallpaper == true) {
                    if (prefix == null || "".equals(prefix)) {
                        prefix = wallpaperPrefix;
                        fileExt = ".jpg";
                    } else {
                        fileExt = prefix.substring(prefix.lastIndexOf("."));
                        prefix = wallpaperPrefix;

                    }


                } else {
                    if (prefix == null || "".equals(prefix)) {
                        prefix = "image";
                        fileExt = ".jpg";
                    }
                }

                //Mkdir
                File destPath;
                // FROYO (API 8) and later ask the platform for the public Pictures directory;
                // older builds put the same path together from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    destPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Mason Mount Wallpaper");
                } else {
                    destPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
                }
                if (!destPath.exists()) {
                    destPath.mkdirs();
                }

                String localFilePath = destPath.getAbsolutePath();
                if (localFilePath != null) {
                    localFilePath = uniqueFileUri(localFilePath, prefix, fileExt);
                }

                if (localFilePath != null) {
                    localMediaFile = Uri.parse(localFilePath);
                }

                File dstFile;
                if (localMediaFile != null) {
                    dstFile = new File(localMediaFile.getPath());
                } else {
                    dstFile = null;
                }

                if (dstFile != null) {
                    //Copy file
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws, the IOException is caught below, and no copy is
                        // made.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAsset(afd, dstFile);

                        //Run mediascanner
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localMediaFile);
                        sendBroadcast(intent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        dstFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // The uri is returned even if the copy failed in the try block, so callers cannot
            // assume the file exists.
            return localMediaFile;
        }

        return null;
    }


    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and builds
     * a content uri from its _ID: id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. With no
     * match it inserts a row for an existing file, and returns null when the file is missing.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor =  context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        try {
            Uri retUri;
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                retUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                retUri =  context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                retUri = null;
            }

            return retUri;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Tries prefix+ext first, then inserts a counter: if "wallpaper.jpg" and "wallpaper1.jpg" both
     * exist, the loop stops at "wallpaper2.jpg". Only names that exist at the time of the check
     * are skipped.
     */
    private static String uniqueFileUri(String directoryPath, String prefix, String fileExt) {
        String uniqueName = prefix + fileExt;

        File file = new File(directoryPath, uniqueName);

        int i = 0;
        while (file.exists()) {
            uniqueName = prefix + ++i + fileExt;
            file = new File(directoryPath, uniqueName);
        }

        return "file://" + directoryPath + File.separator + uniqueName;
    }

    /**
     * Sets the current page as wallpaper straight away when write permission is already granted.
     * Otherwise it asks for the permission, after a confirm dialog when the platform says to show
     * a rationale. The result arrives in onRequestPermissionsResult under code 2, which then calls
     * setWallpaperDirect.
     */
    private void setWallpaperWithPermission() {
        requestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Photogallery_1579749981_ae30969a40.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            requestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        2);
            }
        } else {
            setWallpaperDirect(viewPager.getCurrentItem());
        }
    }

    /**
     * Indexes outside 0..count-1 are ignored, so callers may pass position + 1 at the last page.
     * instantiateItem returns the held fragment or creates one, and also refreshes the adapter's
     * weak reference; force is passed on to setCaptionVisible unchanged.
     */
    private void refreshFragment(int index, boolean captionsVisible, boolean force) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);

            if (pvf != null) {
                pvf.setCaptionVisible(captionsVisible, force);
            }
        }
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener) {
        // The same listener is given to the builder twice, and it acts only on BUTTON_POSITIVE, so
        // any other button just dismisses the dialog.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);

        // create the dialog and show it
        builder.create().show();
    }

    /**
     * Exports the asset to SD Card
     */
    private static void copyAsset(AssetFileDescriptor afd, File file) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));

            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

	/**
	 * Returns null when sharing is off or the asset could not be copied; callers start nothing in
	 * that case.
	 */
	private Intent createShareChooser(int index) {
        if (shareEnabled) {
        	Intent intent = createShareIntent(index);
        	if (intent != null) {
        		return Intent.createChooser(intent, getString(R.string.share_using));
        	}
        }

        return null;
    }

	/**
	 * Copies the asset into the app's private files directory under a name made of the current
	 * millisecond count plus the asset's extension, then attaches a uri for that copy. Read
	 * permission is granted on the intent so the receiving app can open it. Any failure is
	 * swallowed and gives null.
	 */
	private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            // get path of asset, do nothing if none found
            String assetPath = getPhotoPath(index);

            if (assetPath != "") {
                // generate filename of the copy - keeps the extension of the asset
                String assetExt = assetPath.substring(assetPath.lastIndexOf("."));

                // Timestamp names keep each share from overwriting an earlier copy that another
                // app may still be reading.
                String cacheFilename = String.format("%s%s", System.currentTimeMillis(), assetExt);
                File cacheFile = new File(getFilesDir(), cacheFilename);

                // retrieve file from assets and copy to the files directory
                try (InputStream in = getAssets().open(assetPath);
                        FileOutputStream fos = new FileOutputStream(cacheFile)) {
                	byte[] buffer = new byte[1024];
                	int count;

                    // let's read from our InputStream 1024 bytes
                    // at a time, writing to the output stream
                    while ((count = in.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, count);
                    }

                    // FileProvider will return shareable uri
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                            cacheFile);
                    // add uri to our sharing intent
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    return shareIntent;
                } catch (Exception ex) {
                	// do nothing
                }
            }
        }

        return null;
	}

    /**
     * Both the index range and an empty entry give "", and every caller tests for that value
     * before using the path.
     */
    private String getPhotoPath(int index) {
        // retrieve file list, do nothing if none found
        String[] assetPaths = getResources().getStringArray(R.array.Photogallery_1579749981_ae30969a40_photo_files);

        // retrieve corresponding asset path for current fragment; do nothing if invalid
        if (index >= 0 && index < assetPaths.length && assetPaths[index] != "") {
            return "Photogallery_1579749981_ae30969a40/gallery_14" + "/" + assetPaths[index];
        } else {
            return "";
        }

    }

    /**
     * On GINGERBREAD (API 9) and later, or when WallpaperHelper.isChooserPreferred is true, the work
     * goes to setWallpaperViaIntent. Only older builds stream the asset straight into
     * WallpaperManager here.
     */
    @SuppressWarnings("deprecation")
	private void setWallpaperDirect(int index) {
        if (wallpaperEnabled) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
                || WallpaperHelper.isChooserPreferred()) {
                setWallpaperViaIntent(index);
            } else {
                // retrieve file list, do nothing if none found
                String assetPath = getPhotoPath(index);

                // retrieve corresponding asset path for current fragment; do nothing if invalid
                if (assetPath != "") {
                    try {
                        // Set before setStream so the flag is already true when the
                        // wallpaper-changed broadcast reaches the receiver.
                        wallpaperSetPending = true;

                        AssetManager am = getResources().getAssets();
                        InputStream is = am.open(assetPath);

                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(is);
                        } finally {
                            is.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo to public Pictures, finds or creates its MediaStore entry, and offers it
     * through an ACTION_ATTACH_DATA chooser. Because exportPhoto gets wallpaperEnabled, which is
     * true inside this branch, the copy is always named in the "wallpaper" series.
     */
    private void setWallpaperViaIntent(int index) {
        if (wallpaperEnabled) {
            // retrieve file list, do nothing if none found
            String assetPath = getPhotoPath(index);

            // retrieve corresponding asset path for current fragment; do nothing if invalid
            if (assetPath != "") {

                // export the photo to external storage and look it up in the media store
                Uri exportedUri = exportPhoto(index, wallpaperEnabled);
                Uri mediaUri = getMediaStoreUri(this, new File(exportedUri.getPath()));

                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser be started as its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex) {
                        // Attempt to use the native wallpaper picker
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                        } else {

                            try {
                                if (assetPath != "") {
                                    wallpaperSetPending = true;

                                    AssetManager am = getResources().getAssets();
                                    InputStream is = am.open(assetPath);

                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    try {
                                        wm.setStream(is);
                                    } finally {
                                        is.close();
                                    }

                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException een) {
                                wallpaperSetPending = false;
                                Toast.makeText(this,
                                        R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {
                                // ignored
                            }
                        }
                    }
                }

            }
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1579749981_ae30969a40_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Maps the two unpinned detail styles to their pinned versions, so this screen always gets a
	 * pinned layout; any other style id passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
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

	/**
	 * Asks the shared static helper with the "material" key.
	 */
	@Override
    protected boolean isParentReachable() {
        return navHelper.isThemeActive(this, "material");
    }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
	 * Group 2 is consumed with no action, and other groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int index = viewPager.getCurrentItem();

		if (index != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
                    setWallpaperWithPermission();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (shareEnabled) {
					Intent intent = createShareChooser(index);
					if (intent != null)
						startActivity(intent);
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Photogallery_1579749981_ae30969a40_activity_title);
		
        // A saved state without the key defaults to visible (true), while a fresh start uses
        // captionsAllowed, which is false.
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;

		viewerSettings = ViewerSettings.getInstance(this);

    	// register wallpaper changed event receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // unregisterReceiver throws.
        registerReceiver(wallpaperReceiver, filter);

    	pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // 16dp is converted to pixels for the current screen: at density 2.0 the page margin is 32
        // px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (restorePosition) {
        	// attempt to override current position from Bundle-sent data
    		Bundle data = getIntent().getExtras();
    		// An "index_position" extra of -1, or no extras at all, leaves the pager on its first
    		// page.
    		int index = (data != null) ? data.getInt("index_position", -1) : -1;

    		if (index != -1)
    			viewPager.setCurrentItem(index, false);
    	}

        AdLoader.loadAd(this,
                  (LinearLayout)findViewById(R.id.contentAdLayout),
                  AdConfig.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The group ids given here are what onContextItemSelected switches on, so the two must
		// change together.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items for disabled features are removed from the inflated menu. The share item is added
		// in code with R.id.share, so onOptionsItemSelected handles it like an inflated item.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if(!captionsAllowed) {
				menu.removeItem(R.id.captions);
			}
			if(!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			final MenuItem shareMenu = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareMenu != null) {
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenu.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this,
                (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    @Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.captions:
        	// The current page is refreshed with force set; the other held pages get the new flag
        	// without force. The loop skips the current index so that page is not updated twice,
        	// and cleared references are skipped too.
        	captionsVisible = !captionsVisible;

        	int index = viewPager.getCurrentItem();

    		refreshFragment(index,  captionsVisible, true);

    		// update the other pages that are still held by the adapter
    		for (int i = 0; i < pagerAdapter.getCount(); i++) {
    			Fragment fragment = null;
    			WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
    			if (ref != null) {
    				fragment = ref.get();
    			}
    			PhotoViewerFragment pvf = (PhotoViewerFragment)fragment;
    			if (i != index && pvf != null) {
    				pvf.setCaptionVisible(captionsVisible, false);
    			}
    		}
            return true;
        case R.id.set_as_wallpaper:
            setWallpaperWithPermission();
            return true;
        case R.id.share:
            Intent intent = createShareChooser(viewPager.getCurrentItem());
    		if (intent != null) {
                startActivity(intent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onPageScrollStateChanged(int value) {
		/*Disabled.*/
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		refreshFragment(position,  captionsVisible, false);
		refreshFragment(position + 1,  captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// activeView on the pager is cleared before the newly selected page is refreshed.
		viewPager.activeView = null;

		refreshFragment(position,  captionsVisible, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperDirect(viewPager.getCurrentItem());
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
            // Uses the same key and the same default (true) as onCreate and onSaveInstanceState.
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
            // Saved under "CaptionState", the key read back by onCreate and
            // onRestoreInstanceState.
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
		setContentView(R.layout.photo_main);
	}
}
