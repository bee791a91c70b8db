/*
 * Shows a swipeable gallery of photos stored as app assets and lets the user toggle captions,
 * share the current photo, or set it as the wallpaper. Three parallel string-array resources
 * supply the file names, titles and captions. The pager adapter creates one viewer fragment per
 * array index and keeps weak references to live fragments, so the activity can push changes to the
 * shared captionsVisible flag into them; the page-change callbacks keep the pages on screen in
 * sync with that flag. Sharing copies the asset into internal storage and sends it through a
 * FileProvider URI. Setting a wallpaper first checks the write-storage permission, then exports
 * the asset to the public pictures directory, registers it with MediaStore and offers an
 * attach-data chooser, with WallpaperManager as the fallback. A receiver registered in onCreate
 * and unregistered in onDestroy shows a toast when a wallpaper change that this activity started
 * completes.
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
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
 * The activity is its own page-change listener, registered in onCreate, so its callbacks can
 * refresh fragment captions as pages move.
 */
public class Photogallery_1579749679_8c15dc2378 extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * One static checker is shared by every instance of this activity and is used only by
	 * isParentReachable.
	 */
	private static MaterialThemeChecker parentChecker = new MaterialThemeChecker();
	
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    /**
     * Request code passed by the rationale dialog's permission request; ensureStoragePermission
     * sets it to 2 before any request, and onRequestPermissionsResult acts only on code 2.
     */
    private int storageRequestCode;

    // userSettings
	private boolean startAtIndex = false;
    /**
     * Every wallpaper menu entry and action checks this flag, which is fixed when the activity is
     * constructed.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = false;
    /**
     * Final so that the same receiver object registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set just before this activity writes a wallpaper itself, so the receiver toasts only for
     * changes it caused; the receiver or a failed write clears it.
     */
    private boolean wallpaperPending = false;

    /**
     * Caption visibility shared by all pages; it starts at captionsDefault and is saved and
     * restored under the key CaptionState.
     */
    private boolean captionsVisible = captionsDefault;
	private ViewerSettings viewerSettings = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Photogallery_1579749679_8c15dc2378_activity_title);
		
		// On recreation the saved flag wins; if the bundle lacks the key, the default used here is
		// true, not captionsDefault.
		this.captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true)
				: captionsDefault;

		// Fetched once here and passed to every fragment the adapter creates.
		viewerSettings = ViewerSettings.getInstance(this);

        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered from here until onDestroy, so it also hears broadcasts
        // while the activity is stopped.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		this.viewPager = (PhotoViewPager) findViewById(R.id.pager);

		// add page margin:
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		this.viewPager.setPageMargin(pageMargin);
		
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);
		
		// Only when startAtIndex is set does the intent extra index_position pick the first page;
		// missing extras, a missing key or -1 leave the pager on page 0.
		if (startAtIndex) {
			int startingIndex = -1;
			Bundle startingBundle = getIntent().getExtras();
			if (startingBundle != null)
			{
				startingIndex = startingBundle.getInt("index_position", -1);
			}

			if (startingIndex != -1) {
				// Passing false skips the scroll animation, so the chosen page appears at once.
				this.viewPager.setCurrentItem(startingIndex, false);
			}
		}

		// Ad loading
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}

    @Override
	public void onDelayedAdLoad() {
		// Loads the content ad again into the same layout when the base class signals a delayed ad
		// load.
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Parent navigation is offered only when the shared checker reports that the material
		// theme is active.
		return parentChecker.isThemeActive(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the key that onCreate and onRestoreInstanceState read back.
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key that onCreate already read, so it sets the flag to the value it
        // already holds.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
        // is returned unchanged.
        int defaultOverrides = super.getDetailOverridesResId();
        if (defaultOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (defaultOverrides == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return defaultOverrides;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1579749679_8c15dc2378_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

	/**
	 * FragmentStatePagerAdapter destroys and saves fragments for pages far from the current one,
	 * so fragments come and go; fragmentRefs records which ones are still reachable.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Returns null if resources or any of the arrays are missing; indexing titles and
			// captions by position requires all three arrays to have the same length and order.
			PhotoViewerFragment result = null;
			Resources r = getResources();
			if(r != null) {
				String[] photoFiles = r.getStringArray(R.array.Photogallery_1579749679_8c15dc2378_photo_files);
				String[] photoTitles = r.getStringArray(R.array.Photogallery_1579749679_8c15dc2378_photo_titles);
				String[] photoCaptions = r.getStringArray(R.array.Photogallery_1579749679_8c15dc2378_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The folder prefix is built the same way in getPhotoPath; a change to one
					// must be made in the other.
					String photoLocation = "Photogallery_1579749679_8c15dc2378/";
					photoLocation += "gallery_3/";
					result = PhotoViewerFragment.newInstance(photoLocation + photoFiles[position],
							photoTitles[position], photoCaptions[position], Photogallery_1579749679_8c15dc2378.this.captionsVisible, viewerSettings);
				}
			}
			return result;
		}
		
		@Override
		public int getCount() {
			// The page count is the length of the file-name array, read again on each call.
			return getResources().getStringArray(R.array.Photogallery_1579749679_8c15dc2378_photo_files).length; 
		}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but leaves the map entry, so later lookups for this position
            // find a cleared reference and get null.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the live fragment for this position if there is one, and
            // otherwise calls getItem; either way the newest instance replaces the previous weak
            // reference.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                // The cast relies on getItem creating only PhotoViewerFragment instances.
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;

                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoFragment));
            }
            return fragment;
        }

        {
            // The instance initializer creates the map for every adapter before instantiateItem or
            // destroyItem can run.
            fragmentRefs = new HashMap<>();
        }
	}
	
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // The group id identifies the action: 1 for wallpaper and 3 for share, which
            // onContextItemSelected switches on; group 2 is never added here.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The action applies to whichever page is showing when the menu item is chosen.
		int selected = this.viewPager.getCurrentItem();
		if (selected != -1) {
			switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Setting the wallpaper starts with the permission check, which applies it
                        // either at once or after the permission result.
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntentSelected = createShareChooser(selected);
                        if (shareIntentSelected != null) {
                            startActivity(shareIntentSelected);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
			}
			
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 matches the requests made in ensureStoragePermission; the current page is read
        // again here, so if the user swiped while the dialog was open, the photo now showing is
        // used.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(this.viewPager.getCurrentItem());
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void ensureStoragePermission() {
        storageRequestCode = 2;

        // Only when the permission is missing does the user see a dialog or a system prompt;
        // otherwise the wallpaper is applied directly.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Photogallery_1579749679_8c15dc2378.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(Photogallery_1579749679_8c15dc2378.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both dialog buttons share this listener, so it checks which: only OK
                // (BUTTON_POSITIVE) requests the permission, and Cancel does nothing.
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579749679_8c15dc2378.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                        }
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(Photogallery_1579749679_8c15dc2378.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onNeutralClicked) {
        // The same listener is attached to OK and Cancel, and the caller tells them apart by the
        // button id.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onNeutralClicked)
                .setNegativeButton(android.R.string.cancel, onNeutralClicked)
                .create()
                .show();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		// remove captions option if not needed
		if (menu != null) {
			// The captions toggle stays in the menu only when captionsDefault is true.
			if (!this.captionsDefault) {
				menu.removeItem(R.id.captions);
			}

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
		}

        if (shareEnabled) {
            // Added in code with the R.id.share id so that onOptionsItemSelected handles it;
            // SHOW_AS_ACTION_ALWAYS puts the icon in the toolbar.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                MenuItem menuShareItem = shareItem;
                menuShareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuShareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns null when sharing is off or the copy failed, and every caller checks for null before
	 * starting an activity.
	 */
	private Intent createShareChooser(int selectedItem) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(selectedItem);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
		return null;
	}
	
	private Intent createShareIntent(int selected) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoPath(selected);

            if (assetPath != "") {
            	String dotToken = ".";
                // Asset file names must contain a dot; the extension is the text from the last
                // dot, for example .jpg for photo1.jpg.
                int fileExtLength = assetPath.lastIndexOf(dotToken);
                String fileExt = assetPath.substring(fileExtLength);

                File mediaStorageDir = getFilesDir();

                // The copy in internal storage is named by the current time in milliseconds plus
                // the extension, so each share writes a new file.
                File f = new File(mediaStorageDir, System.currentTimeMillis() + fileExt);
                // try-with-resources closes both streams whether or not the copy succeeds.
                try (InputStream is = getAssets().open(assetPath);
                        OutputStream os = new FileOutputStream(f)) {
                    byte[] buffer = new byte[1024];
                    int count;
                    // The loop ends when read returns -1 at the end of the stream.
                    while ((count = is.read(buffer, 0, 1024)) > 0) {
                        os.write(buffer, 0, count);
                    }

                    // The authority is the package name plus .provider; it must match a
                    // FileProvider declared for the app, and the file must sit in a path that
                    // provider exposes, or getUriForFile throws.
                    String authority_mask = getPackageName() + ".provider";
                    Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), authority_mask, f);
                    // The read grant lets the receiving app open the content URI without its own
                    // storage access.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return shareIntent;
                } catch (Exception e) {
                    // Any failure in the copy or URI step yields null, so nothing is shared.
                    return null;
                }
            }
        }
		return null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
			case R.id.captions:
				this.captionsVisible = !this.captionsVisible;

				// The page on screen animates its caption change; the other live pages switch
				// without animation.
				int selectedIndex = viewPager.getCurrentItem();
				updateFragmentCaptions(selectedIndex, captionsVisible, true);

				// Pages with no live fragment have a missing or cleared reference and are skipped;
				// getItem passes the current captionsVisible when it creates them later.
				for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
					if (i != selectedIndex && frag != null) {
						frag.setCaptionVisible(this.captionsVisible, false);
					}
				}
				return true; // stops further handling

            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true; // stops further handling

			case R.id.share:
                Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
				return true; // stops further handling
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Returns the asset path for an index, or an empty string when the index is out of range;
	 * index 0 with file a.jpg gives Photogallery_1579749679_8c15dc2378/gallery_3/a.jpg.
	 */
	private String getPhotoPath(int selected) {
		String result = "";
		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1579749679_8c15dc2378_photo_files);
		if (selected >= 0 && selected < photoFiles.length) {
			String currentImageFile = photoFiles[selected];
			if (currentImageFile != "") {
				String photoLocation = "Photogallery_1579749679_8c15dc2378/";
				photoLocation += "gallery_3/";
				result = photoLocation + currentImageFile;
			}
		}
		return result;
	}

	private void updateFragmentCaptions(int index, boolean visible, boolean animate) {
		// The range check matters because onPageScrolled also passes position + 1, which is past
		// the end on the last page.
		if (index >= 0 && index < this.pagerAdapter.getCount()) {
			// instantiateItem returns the live fragment for that index, or asks the adapter to
			// create one.
			PhotoViewerFragment frag = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, index);
			if (frag != null) {
				frag.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// keep the captions of both pages visible while scrolling in sync
		updateFragmentCaptions(position, this.captionsVisible, false);
		// While dragging, both the left page and the one coming in must show the same caption
		// state.
		updateFragmentCaptions(position + 1, this.captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// The pager's activeView is reset whenever a new page is selected.
		this.viewPager.activeView = null;

		updateFragmentCaptions(position, this.captionsVisible, false);
	}

	class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes that this activity did not start leave the flag false, so no toast
            // appears.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri exportPhoto(int selected, boolean forWallpaper) {
        String assetPath = getPhotoPath(selected);
        File exportedFile = null;

        if (assetPath != "") {
            // Parsing the relative asset path as a URI is used only to get its last segment, the
            // bare file name.
            Uri sourceFileUri = Uri.parse(assetPath);
            if (sourceFileUri != null) {
                String sourceFileName = sourceFileUri.getLastPathSegment();
                int dotPos = sourceFileName.lastIndexOf(".");
                String dotToken = ".";
                String fileExt = sourceFileName.substring(dotPos);

                String destFileName = sourceFileName;
                // For a wallpaper the base name becomes wallpaper with the source extension, so
                // x.png is saved as wallpaper.png, or wallpaper1.png if that already exists.
                if (forWallpaper) {
                    destFileName = "wallpaper";
                    if (sourceFileName != null && !"".equals(sourceFileName)) {
                        dotPos = sourceFileName.lastIndexOf(dotToken);
                        fileExt = sourceFileName.substring(dotPos);
                    } else {
                        fileExt = dotToken + "jpg";
                    }
                } else {
                    if (sourceFileName == null || "".equals(sourceFileName)) {
                        destFileName = "image";
                        fileExt = dotToken + "jpg";
                    }
                }

                File mediaStorageDir;
                // FROYO is API level 8; older releases build the pictures path by hand under
                // external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");

                } else {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Mason Mount Wallpaper");
                }

                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }

                String destinationDir = mediaStorageDir.getAbsolutePath();
                String filePath = null;
                if (destinationDir != null) {
                    // uniqueFilePath avoids overwriting an earlier export with the same name.
                    filePath = uniqueFilePath(destinationDir, destFileName, fileExt);
                }

                Uri filePathUri = null;
                if (filePath != null) {
                    filePathUri = Uri.parse(filePath);
                    if (filePathUri != null) {
                        exportedFile = new File(filePathUri.getPath());
                    }
                }
                if (exportedFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw, which lands in the catch below.
                        AssetFileDescriptor fdescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(fdescriptor, exportedFile);

                        // The media scan broadcast asks the system to index the new file so that
                        // gallery apps can see it.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, filePathUri);
                        sendBroadcast(mediaScanIntent);
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                        // A failed copy deletes the partial file and shows a toast.
                        exportedFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return filePathUri;
            }
        }
        return null;
    }


    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content URI; if there is no row and the file exists, it inserts one, and
     * otherwise it returns null. The cursor is closed in finally on every path.
     */
    private static Uri findOrInsertMediaUri(Context context, File imageFile) {
        String mediaPath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA+"=? ",
                new String[]{mediaPath}, null);
        try {
            Uri mediaPathUri = null;
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                mediaPathUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, mediaPath);
                    mediaPathUri = context.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    );
                }
            }
            return mediaPathUri;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String uniqueFilePath(String destinationDir, String name, String extension) {
        String nameWithExtension = name + extension;
        int suffix = 0;
        File testFile = new File(destinationDir, nameWithExtension);
        while (testFile.exists()) {
            suffix++;
            nameWithExtension = name + suffix + extension;
            testFile = new File(destinationDir, nameWithExtension);
        }
        return "file://" + destinationDir + File.separator + nameWithExtension;
    }

    private void attachWallpaperIntent(int selected) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoPath(selected);

            if (assetPath != "") {

                // The second argument is wallpaperEnabled, which is always true inside this
                // branch, so the export is named wallpaper.
                Uri exportFileUri = exportPhoto(selected, wallpaperEnabled);
                File exportFile = new File(exportFileUri.getPath());
                // Targets receive a MediaStore content URI rather than a file path.
                Uri exportMediaUri = findOrInsertMediaUri(this, exportFile);
                if (exportMediaUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(exportMediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // Adding the two distinct flag bits gives the same value as OR-ing them, so
                    // the target gets both read and write grants.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // The chooser is started in a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                        return;
                    } catch (ActivityNotFoundException e) {

                        // no chooser target: fall back to setting the wallpaper directly
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }

                        try {
                            if (assetPath != "") {
                                try {
                                    // The flag is set before setStream so that the change
                                    // broadcast which follows finds it true.
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();

                                } catch (IOException e1) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e1) {
                            // ignored
                        }
                    }
                }
            }
        }
    }

    /**
     * On GINGERBREAD (API 9) and later, or when WallpaperHelper prefers the chooser, the user
     * picks the app that sets the image; otherwise the asset is written straight to
     * WallpaperManager.
     */
    private void applyWallpaper(int selected) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                attachWallpaperIntent(selected);

            } else {
                String assetPath = getPhotoPath(selected);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies through an 8 KB buffer; exceptions are printed and then rethrown so that
     * exportPhoto's catch deletes the file, and both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File exportedFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8*1024];
            in = new BufferedInputStream(assetFD.createInputStream());

            out = new BufferedOutputStream(new FileOutputStream(exportedFile));
            int read;
            // read returns -1 at the end of the asset, which ends the copy.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }

    }
}
