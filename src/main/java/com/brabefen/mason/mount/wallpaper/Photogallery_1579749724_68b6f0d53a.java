/*
 * Shows a swipeable gallery of photos bundled as assets, one PhotoViewerFragment per page, with
 * menus to toggle captions, share the current photo or set it as wallpaper. The nested
 * PhotoPagerAdapter builds each fragment from three parallel string arrays and keeps weak
 * references to the fragments it has created, so a caption toggle can reach pages that already
 * exist. Caption visibility is held in captionState, saved and restored through the instance-state
 * bundle, and pushed to fragments when pages are selected or scrolled. Setting a wallpaper first
 * checks the storage write permission. It then either copies the asset to the public Pictures
 * folder and offers an ACTION_ATTACH_DATA chooser, or streams the asset to WallpaperManager; a
 * receiver registered in onCreate and unregistered in onDestroy shows a toast when that wallpaper
 * change arrives. Sharing copies the asset into private storage and sends it through a
 * FileProvider Uri.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnPageChangeListener so the pager's callbacks keep caption visibility in step with
 * captionState as pages change.
 */
public class Photogallery_1579749724_68b6f0d53a extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int currentPosition = -1;
    // Whether to move the pager to the index passed in the launching intent
    private boolean shouldSeekToIndex = false;

	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
  private int permissionRequestCode;
  /**
   * Read from FeatureFlags when the instance is created; it gates the wallpaper context-menu
   * entry, the options item and both wallpaper code paths.
   */
  private boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();
  /**
   * Gates both share entry points; createShareIntent and createShareChooser also return null when
   * it is false.
   */
  private boolean shareEnabled = true;
  /**
   * Used as the starting caption state when there is no saved bundle; while false,
   * onCreateOptionsMenu also removes the captions toggle.
   */
  private boolean captionsEnabled = false;

  /**
   * Static, so one checker is shared by every instance; only isParentReachable uses it.
   */
  private static MaterialThemeChecker materialThemeChecker;
  static {
      materialThemeChecker = new MaterialThemeChecker();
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
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected boolean isToolbarEnabled() {
      return true;
  }

  @Override
  protected boolean isParentReachable() {
      // Up navigation to the parent is offered only while the theme named "material" is active.
      return materialThemeChecker.isThemeActive(this,
        "material");
  }

  @Override
  protected int getDetailOverridesResId() {
    // Maps each unpinned detail style to its pinned variant, so DetailOverrides_UnpinnedNoImage
    // becomes DetailOverrides_PinnedNoImage; any other style passes through unchanged.
    int result = super.getDetailOverridesResId();
    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
      result = R.style.DetailOverrides_PinnedNoImage;
    }
    return result;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
  /**
   * Read the caption state from the saved state, or use the default
   */
  private boolean getCaptionPreference(Bundle saved) {
    // With no bundle the result is captionsEnabled (false). With a bundle that lacks the key, the
    // default is true, so the two fallbacks differ.
    boolean initCaptionState = captionsEnabled;
    if (saved != null) {
      initCaptionState = saved.getBoolean(BUNDLE_CAPTION_STATE, true);
    }
    return initCaptionState;
  }

  @Override
  public void onCreate(Bundle saved) {
		super.onCreate(saved);
    setToolbarTitle(R.string.Photogallery_1579749724_68b6f0d53a_activity_title);
    // Restore the caption state and create the viewer settings
    captionState = getCaptionPreference(saved);

    // captionState and viewerSettings must be set before the adapter is attached, because getItem
    // passes both into every fragment it creates.
    viewerSettings = ViewerSettings.getInstance(this);

    // Register for wallpaper changed broadcasts
    final IntentFilter wallpaperFilter =
            new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with the unregisterReceiver call in onDestroy.
    registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

    // Initialise the pager and adapter
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = (PhotoViewPager)findViewById(R.id.pager);
    // Set the page margin
    final int pagerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    viewPager.setPageMargin(pagerWidth);
		this.viewPager.setAdapter(pagerAdapter);
		this.viewPager.setOnPageChangeListener(this);


    // Only when this flag is set is the "index_position" extra read. A missing extra or -1 leaves
    // the pager on page 0, and passing false to setCurrentItem skips the smooth scroll.
    if (shouldSeekToIndex) {
      int position = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        position = extras.getInt("index_position", -1);
      }
      if (position != -1) {
        this.viewPager.setCurrentItem(position, false);
      }
    }
    // The same content ad slot is loaded again in onDelayedAdLoad.
    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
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
  public void onStart() {
    super.onStart();
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1579749724_68b6f0d53a_activity_title);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangedReceiver);
  }

  @Override
  protected void onRestoreInstanceState(Bundle saved) {
    // Restores captionState before super runs; a bundle without the key yields true, as in
    // getCaptionPreference.
    if (saved != null) {
      captionState = saved.getBoolean(BUNDLE_CAPTION_STATE, true);
    }
    super.onRestoreInstanceState(saved);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Written under the same key that getCaptionPreference and onRestoreInstanceState read.
      outState.putBoolean(BUNDLE_CAPTION_STATE, captionState);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Items are told apart only by group id: 1 for wallpaper and 3 for share. Every item id is 0,
    // so onContextItemSelected switches on getGroupId.
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperSupported) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int photoIndex = viewPager.getCurrentItem();
    if (photoIndex != -1) {
      // Group 2 is never added in onCreateContextMenu; it is simply consumed if it arrives.
      switch (item.getGroupId()) {
        case 1:
          // Set as wallpaper
          if (wallpaperSupported) {
            checkPermissionAndSetWallpaper();
          }
          return true;
        case 2:
          // No action
          return true;
        case 3:
          // Share
          if (shareEnabled) {
            // A null chooser means the share intent could not be built, so nothing is started but
            // the event is still consumed.
            Intent shareIntent = createShareChooser(photoIndex);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          return true;
      }
    }
    // Reached for group ids this activity does not add, so the base class can handle them.
    return super.onContextItemSelected(item);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    // The inflated menu supplies the captions and wallpaper items, which are removed when their
    // features are off; the share item is not inflated and is added below.
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperSupported) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      MenuItem item;
      // Uses the R.id.share id so that onOptionsItemSelected routes it to the share case.
      item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      // Make the icon display on the toolbar
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.share:
        // Share
        Intent chooser = createShareChooser(this.viewPager.getCurrentItem());
        if (chooser != null) {
          startActivity(chooser);
        }
        return true;
      case R.id.set_as_wallpaper:
        // Set as wallpaper
        checkPermissionAndSetWallpaper();
        return true;
      case R.id.captions:
      {
        // Set caption state
        captionState = !captionState;
        // Show or hide caption for the current photo, with animation
        int currentPhoto = this.viewPager.getCurrentItem();
        applyCaptionState(currentPhoto, captionState, true);
        // For the remainder, we don't want to use the slide up/down animation.
        // Show or hide the caption for all the other fragments instantiated by the pager
        for (int photoIndex = 0; photoIndex < pagerAdapter.getCount(); photoIndex++) {
          // getCachedFragment only reads the weak map, so pages the pager has not created are
          // skipped instead of being built just to hide a caption.
          PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.getCachedFragment(photoIndex);
          if (photoIndex != currentPhoto && fragment != null) {
            fragment.setCaptionVisible(captionState, false);
          }
        }
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Applies the caption state to position and position + 1; applyCaptionState ignores
    // position + 1 past the last page.
    applyCaptionState(position, captionState, false);
    // Runs on every scroll callback without animation, so both pages visible during a drag show
    // the current caption state.
    applyCaptionState(position + 1, captionState, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

  /**
   * @return the activity type used for analytics
   */
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

	@Override
	public void onPageSelected(int position) {
    this.viewPager.activeView = null;
    // Applies the current state, without animation, to the page that has just become selected.
    applyCaptionState(position, captionState, false);
	}

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // Permissions

  private void checkPermissionAndSetWallpaper() {
    // Request code 2 is the value onRequestPermissionsResult checks for. If permission is already
    // granted, the wallpaper is set at once; otherwise it is set later, from the permission
    // result.
    permissionRequestCode = 2;
    // Check if we have the storage permission.
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
      != PackageManager.PERMISSION_GRANTED) {
      // Check should we show a rationale
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // Rationale etc.
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              // Positive button
              ActivityCompat.requestPermissions(Photogallery_1579749724_68b6f0d53a.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
          }
        });
        // Returns after showing the rationale. The permission is requested only if the positive
        // button is pressed; cancel ends the flow.
        return;
      }
      else {
        // Show permission request popup without a rationale
        ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    }
    else {
      // Permission is granted
      setWallpaperForPosition(viewPager.getCurrentItem());
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // For code 2, a denied or cancelled request does nothing and is not forwarded to super.
    if (requestCode == 2) {
      // Wallpaper permission request
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        // Permission was granted.
        setWallpaperForPosition(viewPager.getCurrentItem());
      }
      return;
    }
    // Other permission requests are forwarded to the base class
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  // Show the rationale dialog with the given message
  private void showPermissionRationale(String msg, DialogInterface.OnClickListener listener) {
    // The same listener is attached to both buttons, so it tells them apart by the which argument.
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg)
      .setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener)
      .create().show();
  }

  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // wallpaperPending is set only on the WallpaperManager paths. A wallpaper change from
      // anywhere else, including the chooser path, produces no toast, and clearing the flag limits
      // it to one toast per set.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  private final BroadcastReceiver wallpaperChangedReceiver =
    new WallpaperSetReceiver();

  // Show or hide the caption of the photo at the given position
  private void applyCaptionState(int position, boolean setState, boolean animate) {
    // The bounds check turns out-of-range positions into no-ops, such as position + 1 on the last
    // page. instantiateItem returns the pager's existing fragment or creates one through getItem,
    // and it records a weak reference either way.
    if (position >= 0 && position < pagerAdapter.getCount()) {
      // Get the photo viewer fragment for the position and apply caption visibility
      PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(setState, animate);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////
  // Adapter
  private static final String BUNDLE_CAPTION_STATE = "CaptionState";

  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Maps each page position to its fragment through a weak reference, so the map does not keep
     * fragments alive. destroyItem clears a reference but leaves its key in place.
     */
    Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // The files, titles and captions arrays are read in parallel at the same index. getCount
      // uses only the files array, so the other two must be at least as long. The asset path is
      // the gallery folder prefix plus the file entry.
      Resources resources = getResources();
      if (resources == null) {
        return null;
      }
      String[] resourceFiles = resources.getStringArray(R.array.Photogallery_1579749724_68b6f0d53a_photo_files);
      String[] resourceTitles = resources.getStringArray(R.array.Photogallery_1579749724_68b6f0d53a_photo_titles);
      String[] resourceCaptions = resources.getStringArray(R.array.Photogallery_1579749724_68b6f0d53a_photo_captions);
      if (resourceFiles == null || resourceTitles == null || resourceCaptions == null) {
        return null;
      }
      else {
        return PhotoViewerFragment.newInstance("Photogallery_1579749724_68b6f0d53a/gallery_5/" + resourceFiles[position], resourceTitles[position], resourceCaptions[position], captionState, viewerSettings);
      }
    }

    @Override
    public int getCount() {
      // The files array is read from resources on every call, so the page count always equals its
      // length.
      return getResources().getStringArray(R.array.Photogallery_1579749724_68b6f0d53a_photo_files).length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The cast assumes every page is a PhotoViewerFragment. Any older reference for this
      // position is cleared before the new one is stored.
      Object result = super.instantiateItem(container, position);
      if (result != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment)result;
        WeakReference<Fragment> ref = pageFragments.get(position);
        if (ref != null) {
          ref.clear();
        }
        pageFragments.put(position, new WeakReference<Fragment>(fragment));
      }
      return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // After this, getCachedFragment returns null for the position until it is instantiated
      // again.
      WeakReference<Fragment> ref = pageFragments.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    /**
     * Returns null if the position was never instantiated, has been destroyed or its fragment has
     * been garbage collected.
     */
    public Fragment getCachedFragment(int position) {
      Fragment fragment = null;
      WeakReference<Fragment> ref = pageFragments.get(position);
      if (ref != null) {
        fragment = ref.get();
      }
      return fragment;
    }
  }

  private void setWallpaperForPosition(int index) {
    if (wallpaperSupported) {
      // From Gingerbread onward the chooser path is always taken; on older builds it is taken only
      // when WallpaperHelper prefers a chooser, and otherwise the asset is streamed straight to
      // WallpaperManager.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
        attachAsWallpaper(index);
      } else {
        String resName = getPhotoPath(index);
        if (resName != "") {
          // Set using the wallpaper manager
          try {
            // Set before streaming so the wallpaper-changed receiver shows the success toast; an
            // IOException resets it and shows the failure toast instead.
            wallpaperPending = true;
            InputStream ins = getResources().getAssets().open(resName);
            try {
              WallpaperManager.getInstance(this).setStream(ins);
            } finally {
              // Closed in finally, so the asset stream is released even if setStream throws.
              ins.close();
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
   * Shared between the streaming paths and WallpaperSetReceiver: true while a set issued by this
   * activity waits for its broadcast.
   */
  private boolean wallpaperPending = false;
  private Uri prepareImageUri(int position, boolean wallpaper){
    String resName = getPhotoPath(position);
    Uri uri = null;
    String imageFileName = "";
    String filename = null;
    if (resName!="") {
      uri = Uri.parse(resName);
      if (uri != null) {
        String path = uri.getLastPathSegment();
        String ext = path.substring(path.lastIndexOf("."));
        // Wallpaper copies take the base name "wallpaper" and the asset's own extension, so
        // ".../a.png" becomes wallpaper.png, or wallpaper1.png if that file exists.
        if(wallpaper){
          imageFileName = "wallpaper";
          ext=".jpg";
          if (path != null && !"".equals(path)) {
            imageFileName = "wallpaper";
            ext = path.substring(path.lastIndexOf("."));
          }
        }
        else{
          imageFileName = "image";
          ext = ".jpg";
          if (path != null && !"".equals(path)) {
            imageFileName = path;
            ext = path.substring(path.lastIndexOf("."));
          }
        }
        File dir;
        // API 8 and above use the public Pictures directory; older builds assemble the same
        // Pictures path by hand. Both lead to the same subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            File.separator + "Mason Mount Wallpaper");
        } else {
          dir = new File(Environment.getExternalStorageDirectory() +
            File.separator + "Pictures" +
            File.separator + "Mason Mount Wallpaper");
        }
        if (!dir.exists()) {
          // Creates any missing parent folders so the copy below has somewhere to go.
          dir.mkdirs();
        }
        String uriPath = dir.getAbsolutePath();
        File out = null;
        if (uriPath!=null)
          filename = uniqueFileUri(uriPath, imageFileName, ext);
        if(filename!=null) {
          uri = Uri.parse(filename);
          if (uri != null)
            out = new File(uri.getPath());
        } else {
          uri = null;
        }
        if(out!=null) {
          try {
            // openFd needs the asset stored uncompressed in the package; any IOException deletes
            // the partial copy and shows the failure toast, and the Uri is still returned.
            copyAsset(getResources().getAssets().openFd(resName), out);
            // The scan broadcast asks the media scanner to index the new file so the gallery can
            // list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
          } catch (IOException e1) {
            e1.printStackTrace();
            out.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
    return uri;
  }
  private static Uri findMediaUri(Context context, File file) {
    Cursor cursor = null;
    // Looks for a MediaStore image row whose DATA column equals this absolute path. If one is
    // found, it returns that row's content Uri, so id 42 gives EXTERNAL_CONTENT_URI/42. If none is
    // found but the file exists, it inserts a row holding only DATA and returns the new Uri. A
    // missing file yields null.
    String filepath = file.getAbsolutePath();
    String where = MediaStore.Images.Media.DATA + "=? ";
    String[] selectionArgs = new String[] { filepath };
    final String[] filePathColumn = { MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA };
    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, where, selectionArgs, null);

    try {
      if (cursor != null && cursor.moveToFirst()) {
        // The projection has the single _ID column, so filePathColumn[0] names the same column.
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        int imageId = cursor.getInt(columnIndex);
        Uri baseUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        return baseUri;
      } else {
        if (file.exists()) {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.DATA, filepath);

          return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
          return null;
        }
      }
    } finally {
      // The cursor is closed in finally on every return path.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
  private static String uniqueFileUri(String parentPath, String namePart, String extensionPart) {
    String resultName = namePart + extensionPart;
    // If an existing file found, append a number
    File test = new File(parentPath, resultName);
    int addIndex = 0;
    // Repeatedly increment index until there is no
    // file found whose name matches the output name
    while(test.exists()) {
      addIndex++;
      resultName = namePart + addIndex + extensionPart;
      test = new File(parentPath, resultName);
    }
    String uriResult = "file://" + parentPath +
      File.separator + resultName;
    return uriResult;
  }
  private static void copyAsset(AssetFileDescriptor in, File out) throws IOException {
    BufferedInputStream inBuffer = null;
    BufferedOutputStream outBuffer = null;
    try {
      // Copies in 8 KB chunks until read returns -1.
      byte[] buff = new byte[8192];
      inBuffer = new BufferedInputStream(in.createInputStream());
      outBuffer = new BufferedOutputStream(new FileOutputStream(out));

      int read;
      while ((read = inBuffer.read(buff)) != -1) {
        outBuffer.write(buff, 0, read);
      }

    } catch (IOException e) {
      e.printStackTrace();
      // Logged and rethrown so the caller can delete the partial file and show the failure toast.
      throw e;
    } finally {
      // The input is closed before the output. A failure while closing is also rethrown, which
      // again leads the caller to delete the copy.
      try {
        if (inBuffer != null) inBuffer.close();
        if (outBuffer != null) outBuffer.close();
      }
      catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  private void attachAsWallpaper(int position) {
    if (wallpaperSupported) {
      String resName = getPhotoPath(position);
      if (resName != "") {
        // Only runs while wallpaperSupported is true, so the copy is always named "wallpaper".
        Uri uri = prepareImageUri(position, wallpaperSupported);
        File attachedFile = new File(uri.getPath());
        // Swaps the file Uri for a MediaStore content Uri so the receiving app reads the image
        // through the content resolver. When no Uri can be produced, nothing happens.
        Uri cpUri = findMediaUri(this, attachedFile);
        if(cpUri!=null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

          intent.setDataAndType(cpUri, "image/*");
          // Carries the MIME type as an extra as well as in the intent's type.
          intent.putExtra("mimeType", "image/*");

  // Grant temporary access to the attached file
  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          Intent targets = Intent.createChooser(intent,
            getString(R.string.set_as_chooser_title));
          // NEW_TASK makes the chooser start in a task of its own.
          targets.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            // When no app can handle ACTION_ATTACH_DATA, the fallback dialog is shown if
            // WallpaperHelper has one. Otherwise the asset is streamed to WallpaperManager, as on
            // the non-chooser path of setWallpaperForPosition.
            startActivity(targets);
          }
          catch (ActivityNotFoundException ex) {
            if (WallpaperHelper.hasFallbackHandler()) {
              // If no activities exist to handle this action, show the fallback dialog.
              WallpaperHelper.showFallback(this);
            }
            else {
              try {
                if (resName != "") {
                  // Set using the wallpaper manager
                  try {
                    wallpaperPending = true;
                    InputStream ins = getResources().getAssets().open(resName);
                    try {
                      WallpaperManager.getInstance(this).setStream(ins);
                    } finally {
                      ins.close();
                    }
                    getActivityTitleForAnalytics();
                  } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (java.lang.NullPointerException blah) {
                // Ignored.
              }
            }
          }
        }
      }
    }
  }
  private String getPhotoPath(int position) {
    // Returns the gallery asset path, or "" for a position outside the files array. With three
    // files, position 2 yields the prefix plus files[2] and position 3 yields "". Callers test for
    // "" before using the path.
    String resource = "";
    String[] resourceFiles = getResources().getStringArray(R.array.Photogallery_1579749724_68b6f0d53a_photo_files);
    if (position >= 0 && position < resourceFiles.length
      && resourceFiles[position] != "") {
      resource = "Photogallery_1579749724_68b6f0d53a/gallery_5/" + resourceFiles[position];
    }
    return resource;
  }

///////////////////////////////////////  share image ////////////////////////////////////////
  private Intent createShareIntent(int position) {
    Intent res = null;
    if(shareEnabled) {
      res = new Intent(android.content.Intent.ACTION_SEND);
      res.setType("image/*");

      String resName = getPhotoPath(position);
      if (resName != "") {
        // The copy keeps the asset's extension under a name made from the current time in
        // milliseconds, so a ".jpg" asset becomes "<millis>.jpg" in the app's private files
        // directory.
        String ext = resName.substring(resName.lastIndexOf("."));
        String name = System.currentTimeMillis() + ext;
        File filelocation = new File(getFilesDir(), name);
        // try-with-resources closes both streams, even when the copy or the FileProvider lookup
        // fails.
        try (InputStream is = getAssets().open(resName);
            FileOutputStream fo = new FileOutputStream(filelocation)) {
          byte[] buffer = new byte[1024];
          int e = 0;
          while ((e = is.read(buffer, 0, buffer.length)) > 0) {
            fo.write(buffer, 0, e);
          }
          // The FileProvider authority is the package name plus ".provider". Together with the
          // read grant, this lets the target app open a file that is otherwise private to this
          // app.
          Uri path = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+".provider", filelocation);
          res.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          res.putExtra(Intent.EXTRA_STREAM, path);
        } catch (Exception e) {
          // Any failure makes the method return null, whether opening the asset, writing the copy
          // or resolving the provider Uri, so callers start nothing.
          res = null;
        }
      } else {
        res = null;
      }
    }
    return res;
  }

  private Intent createShareChooser(int position) {
    Intent res = null;
    if(shareEnabled) {
      res = createShareIntent(position);
      if (res != null) {
        // Wraps the share intent in a chooser titled share_using; a null intent from
        // createShareIntent passes straight through.
        res = Intent.createChooser(res, getString(R.string.share_using));
      }
    }
    return res;
  }

  /**
   * Starts at captionsEnabled and is replaced in onCreate from the saved bundle. The captions item
   * flips it, and it is written back in onSaveInstanceState.
   */
  private boolean captionState = captionsEnabled;
  /**
   * Null until onCreate fetches it; the adapter is created only afterwards, so getItem never
   * passes null into a fragment.
   */
  private ViewerSettings viewerSettings = null;
}
