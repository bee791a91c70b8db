/*
 * Shows a swipeable gallery of photos bundled in the app's assets, one PhotoViewerFragment per
 * page, and lets the user share the current photo or set it as the wallpaper. The photo list comes
 * from three parallel string-array resources (files, titles, captions), which the pager adapter
 * and getPhotoAssetPath read on demand. Caption visibility is one activity-wide flag: it is pushed
 * to live fragments through the adapter's weak-reference map and kept across recreation under
 * "CaptionState". Setting a wallpaper first goes through the storage permission check in
 * requestWriteAndSet. It then either streams the asset into WallpaperManager, or copies it to a
 * public pictures folder, resolves its media-store URI and offers a "set as" chooser.
 */
package com.brabefen.mason.mount.wallpaper;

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

public class Photogallery_1579750003_c2d779a4a2 extends AndromoActivity
    implements ViewPager.OnPageChangeListener {

  /**
   * Request code shared by both requestPermissions calls and the switch in
   * onRequestPermissionsResult; all three must use the same value for a grant to reach
   * setWallpaperAt.
   */
  private static final int SET_WALLPAPER_REQUEST_CODE = 2;
  /**
   * Static, so one checker serves every instance; isParentReachable is its only caller here.
   */
  private static MaterialThemeChecker materialThemeChecker = new MaterialThemeChecker();

  /**
   * Reacts to ACTION_WALLPAPER_CHANGED, but shows the toast only while wallpaperSetPending is
   * true. It then clears the flag, so a later wallpaper change made by another app produces no
   * message.
   */
  private final class WallpaperChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (wallpaperSetPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;
      }
    }
  }


  // Looks up the MediaStore record for the given file, inserting a new one if none exists yet.
  private static Uri findOrInsertMediaUri(Context context, File mediaFile) {
    // Returns null when no row matches and the file is not on disk. Rows are matched on the DATA
    // column against the absolute path, so a relative or differently spelled path would not match.
    Uri mediaUri = null;

    String filePath = mediaFile.getAbsolutePath();

    // Find the existing record of the image's metadata and get its id
    ContentResolver cr = context.getContentResolver();
    String[] projection = new String[] { MediaStore.Images.Media._ID };
    String selection = MediaStore.Images.Media.DATA + "=? ";
    String[] selectionArgs = new String[]{ filePath };
    String sortOrder = null;

    // Only the _ID column is fetched, and only the first matching row is used if several share the
    // same path.
    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
    try {
      if (cur != null && cur.moveToFirst()) {
        // Found an existing record, so this uses it
        int idxId = cur.getColumnIndex(MediaStore.Images.Media._ID);
        int id = cur.getInt(idxId);

        // Builds the item URI by appending the id; for example, id 42 gives the external images
        // content URI followed by "/42".
        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      }
      else if (mediaFile.exists()) {
        // Didn't find an existing record, so lets insert the image record
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);

        mediaUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }

      return mediaUri;
    } finally {
      // The cursor is closed in finally, so it is released even when the insert branch throws.
      if (cur != null) {
        cur.close();
      }
    }
  }

  /**
   * Adapter whose page count is the length of the photo-files array; each page is a
   * PhotoViewerFragment built from the entries at the same index in the three arrays.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps page index to its last instantiated fragment. The references are weak, so the map never
     * keeps a destroyed fragment alive; the caption toggle in onOptionsItemSelected walks this
     * map.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs;

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
      fragmentRefs = new HashMap<>();
    }

    @Override
    public int getCount() {
      // Read from resources on every call, so the count always matches the array that getItem and
      // getPhotoAssetPath index into.
      return getResources().getStringArray(R.array.Photogallery_1579750003_c2d779a4a2_photo_files).length;
    }

    @Override
    public Fragment getItem(int index) {
      Fragment fragment = null;

      Resources res = getResources();
      if (res != null) {
        // The three arrays are indexed with the same index, so titles and captions must be at
        // least as long as files or getItem throws for the last pages.
        String[] imageFiles = res.getStringArray(R.array.Photogallery_1579750003_c2d779a4a2_photo_files);
        String[] imageTitles = res.getStringArray(R.array.Photogallery_1579750003_c2d779a4a2_photo_titles);
        String[] imageCaptions = res.getStringArray(R.array.Photogallery_1579750003_c2d779a4a2_photo_captions);
        if (imageFiles != null && imageTitles != null && imageCaptions != null) {
          // The asset path is the gallery folder plus the file entry, e.g. "a.jpg" becomes
          // "Photogallery_1579750003_c2d779a4a2/gallery_15/a.jpg". The fragment receives the
          // caption state as it stands at creation time.
          fragment = PhotoViewerFragment.newInstance(
              "Photogallery_1579750003_c2d779a4a2" + "/gallery_15/" + imageFiles[index],
              imageTitles[index],
              imageCaptions[index],
              captionsVisible,
              viewerSettings
          );
        }
      }

      return fragment;
    }

    // Keeps weak references to the instantiated fragments so they can be looked up by position.
    @Override
    public Object instantiateItem(ViewGroup container, int index) {
      // The base class returns the fragment already attached at this index, or creates one via
      // getItem. That is why refreshCaptionsAt can call this method just to look a page up.
      Object obj = super.instantiateItem(container, index);

      if (obj != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
        // The old reference is cleared before the new one is stored, so at most one live entry
        // exists per index.
        WeakReference<Fragment> prevFragment = fragmentRefs.get(index);
        if (prevFragment != null) prevFragment.clear();
        fragmentRefs.put(index, new WeakReference<Fragment>(fragment));
      }

      return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
      super.destroyItem(container, index, object);

      // The entry stays in the map but is emptied, so later lookups of a destroyed page yield null
      // rather than a stale fragment.
      WeakReference<Fragment> prevFragment = fragmentRefs.get(index);
      if ( prevFragment != null ) prevFragment.clear();
    }

  }

  int selectedIndex = -1;

  /**
   * Null until onCreate fills it, and handed unchanged to every fragment that getItem creates.
   */
  ViewerSettings viewerSettings;

  Photogallery_1579750003_c2d779a4a2.PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  /**
   * False by default, so onCreate skips the index_position jump unless this is set to true.
   */
  private boolean restoreIndex;
  private boolean wallpaperEnabled;
  private boolean shareEnabled;
  private boolean captionsEnabled;
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Holds the code used when the rationale dialog's OK button requests the permission.
   */
  private int permissionRequestCode;
  /**
   * Set just before a direct WallpaperManager call and cleared by the receiver or on IOException;
   * it links a system broadcast back to a set that this activity started.
   */
  private boolean wallpaperSetPending;
  private boolean captionsVisible;

  /**
   * Defaults: captions are disabled, so the captions menu item is removed and captionsVisible
   * starts false. Wallpaper support follows FeatureFlags, and sharing is on.
   */
  public Photogallery_1579750003_c2d779a4a2() {
    restoreIndex = false;
    wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    shareEnabled = true;
    captionsEnabled = false;
    wallpaperSetPending = false;
    captionsVisible = captionsEnabled;
    viewerSettings = null;
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1579750003_c2d779a4a2_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Swaps either unpinned detail style for its pinned counterpart; any other style returned by the
   * superclass passes through unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int detailOverrideStyle = super.getDetailOverridesResId();
    if (detailOverrideStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      detailOverrideStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if (detailOverrideStyle == R.style.DetailOverrides_UnpinnedNoImage) {
      detailOverrideStyle = R.style.DetailOverrides_PinnedNoImage;
    }

    return detailOverrideStyle;
  }

  @Override
  protected boolean isParentReachable() {
    boolean parentReachable;
    // The parent is reachable only while the "material" theme is active.
    parentReachable = materialThemeChecker.isThemeActive(this, "material");

    return parentReachable;
  }

  @Override
  protected boolean isToolbarEnabled() { return true; }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Photogallery_1579750003_c2d779a4a2_activity_title);

    // When restoring, a missing key defaults to true; a fresh start uses captionsEnabled instead.
    captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

    viewerSettings = ViewerSettings.getInstance(Photogallery_1579750003_c2d779a4a2.this);

    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy; the two calls must stay paired, because
    // unregistering a receiver that was never registered throws IllegalArgumentException.
    registerReceiver(wallpaperChangeReceiver, filter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

    pager = (PhotoViewPager) findViewById(R.id.pager);
    // Add margin between pages so they don't touch.
    final int pxMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    // For example, on a screen with density 2.0 the 16 dp margin becomes 32 px.
    pager.setPageMargin(pxMargin);
    pager.setAdapter(pagerAdapter);

    // The activity itself is the listener, so scrolling and selection keep caption visibility in
    // sync across pages.
    pager.setOnPageChangeListener(this);

    // Jump to the page passed in the launching intent.
    if (restoreIndex) {
      Intent dataIntent = getIntent();
      Bundle extras = dataIntent.getExtras();

      int selection = -1;
      if (extras != null) {
        // A missing extra yields -1, which the next check treats as "no page requested".
        selection = extras.getInt("index_position", -1);
      }

      if (selection != -1) {
        // Passing false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(selection, false);
      }
    }

    // onDelayedAdLoad loads into the same container again later.
    AdLoader.loadAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)), AdConfig.CONTENT);
  }

  /**
   * OK and Cancel share one listener, which must check the button in `which` itself.
   */
  private void showRationale(final String message, DialogInterface.OnClickListener listener) {
    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .create()
        .show();
  }

  /**
   * Three outcomes: if the permission is already granted, the current page is set at once. If the
   * system wants a rationale, the request is made only after the user taps OK. Otherwise the
   * permission is requested directly, and the answer arrives in onRequestPermissionsResult.
   */
  private void requestWriteAndSet() {
    permissionRequestCode = SET_WALLPAPER_REQUEST_CODE;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        final String message = getString(R.string.file_save_permission_request);
        showRationale(message, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Photogallery_1579750003_c2d779a4a2.this,
                  new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
          }
        });
      }
      else {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, SET_WALLPAPER_REQUEST_CODE);
      }
    }
    else {
      setWallpaperAt(pager.getCurrentItem());
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case SET_WALLPAPER_REQUEST_CODE:
        // Only the first result is checked, since a single permission was requested; the page used
        // is whichever is current when the answer arrives.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaperAt(pager.getCurrentItem());
        }
        break;

      default:
        // Codes not owned by this activity go to the superclass unchanged.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  // Page change callbacks
  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // During a swipe both partly visible pages get the current caption state. refreshCaptionsAt
    // ignores out-of-range indexes, so with 5 pages and position 4 the call for 5 does nothing.
    refreshCaptionsAt(position, captionsVisible, false);
    refreshCaptionsAt(position + 1, captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position) {
    pager.activeView = null;

    refreshCaptionsAt(position, captionsVisible, false);
  }

  /**
   * Bounds-checks the index against the adapter count, then fetches the page through
   * instantiateItem. That call may create the fragment and also records it in fragmentRefs.
   */
  private void refreshCaptionsAt(int index, boolean show, boolean animate) {
    if (index >= 0 && index < pagerAdapter.getCount()) {
      PhotoViewerFragment viewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
      if (viewerFragment != null) { viewerFragment.setCaptionVisible(show, animate); }
    }
  }

  // end page change callbacks

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    switch (item.getItemId()) {
      case R.id.captions:
        // The flag flips first, so the current page animates to the new state while the loop below
        // updates the other pages at once.
        captionsVisible = !captionsVisible;
        int position = pager.getCurrentItem();
        refreshCaptionsAt(position, captionsVisible, true);
        // Update the other live pages without animation.
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
          Fragment fragment = null;
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
          if (fragmentRef != null) {
            fragment = fragmentRef.get();
          }
          PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
          if (i != position && viewerFragment != null) {
            viewerFragment.setCaptionVisible(captionsVisible, false);
          }
        }
        handled = true;
        break;
      case R.id.share: {
        // A null chooser, when sharing is off or the copy failed, means nothing is started.
        Intent share = createShareChooser(pager.getCurrentItem());
        if (share != null) { startActivity(share); }
        handled = true;
        break;
      }
      case R.id.set_as_wallpaper:
        requestWriteAndSet();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, ((LinearLayout) findViewById(R.id.contentAdLayout)), AdConfig.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    // Items for disabled features are removed from the inflated menu; share is added separately
    // and always shown as an action.
    if (menu != null) {
      if (!captionsEnabled) { menu.removeItem(R.id.captions); }
      if (!wallpaperEnabled) { menu.removeItem(R.id.set_as_wallpaper); }
    }
    if (shareEnabled) {
      MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    // Group ids select the action: 1 for wallpaper and 3 for share, matching the switch in
    // onContextItemSelected.
    if (wallpaperEnabled) { menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper); }
    if (shareEnabled) { menu.add(3, 0, 0, R.string.photo_context_menu_share); }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int idx = pager.getCurrentItem();
    // A -1 page index hands the item to the superclass instead of acting on it.
    if (idx == -1) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
      case 1:
        if (wallpaperEnabled) { requestWriteAndSet(); }
        break;
      case 3:
        if (shareEnabled) {
          Intent share = createShareChooser(idx);
          if (share != null) { startActivity(share); }
        }
        break;
      // Group 2 is accepted and consumed but does nothing.
      case 2:
        break;
      default:
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Returns an empty string for an index outside the files array. Otherwise the path has the same
   * form getItem uses; callers treat the empty string as "no photo".
   */
  private String getPhotoAssetPath(int pageIndex) {
    String assetPath = "";

    final String[] imageFiles = getResources().getStringArray(R.array.Photogallery_1579750003_c2d779a4a2_photo_files);
    if (pageIndex >= 0 && pageIndex < imageFiles.length) {
      if (imageFiles[pageIndex] != "") {
        assetPath = "Photogallery_1579750003_c2d779a4a2" + "/gallery_15/" + imageFiles[pageIndex];
      }
    }

    return assetPath;
  }

  private Uri saveToPictures(int pageIndex, boolean isWallpaper) {
    Uri dstUri = null;

    String srcUrlStr = getPhotoAssetPath(pageIndex);
    if (srcUrlStr != "") {
      Uri srcUri;

      srcUri = Uri.parse(srcUrlStr);
      if (srcUri != null) {
        String imageName;
        String imageExt;

        imageName = srcUri.getLastPathSegment();
        imageExt = imageName.substring(imageName.lastIndexOf("."));
        // In wallpaper mode the base name is replaced and the extension kept, e.g. "beach.png" is
        // saved as "wallpaper.png"; otherwise the original name is used.
        if (isWallpaper) {
          if (imageName != null && !("").equals(imageName)) {
            imageExt = imageName.substring(imageName.lastIndexOf("."));
            imageName = "wallpaper";
          }
          else {
            imageName = "wallpaper";
            imageExt = ".jpg";
          }
        }
        else {
          if (imageName == null || ("").equals(imageName)) {
            imageName = "image";
            imageExt = ".jpg";
          }
        }

        File sdDownloadDir;
        // From API 8 the platform's public pictures directory is used; older builds assemble the
        // same location from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          sdDownloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
        }
        else {
          sdDownloadDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
        }

        if (!sdDownloadDir.exists()) { sdDownloadDir.mkdirs(); }
        String sdPath = sdDownloadDir.getAbsolutePath();

        File dstFile = null;
        if (sdPath != null) {
          // uniqueFileUrl picks a free name, so an earlier saved copy is never overwritten.
          String newUrlstring = uniqueFileUrl(sdPath, imageName, imageExt);
          if (newUrlstring != null) {
            dstUri = Uri.parse(newUrlstring);
            if (dstUri != null) {
              dstFile = new File(dstUri.getPath());
            }
          }
        }

        if (dstFile != null) {
          try {
            copyDescriptor(getResources().getAssets().openFd(srcUrlStr), dstFile);
            // The scan broadcast lets the media store pick up the file, which findOrInsertMediaUri
            // looks up afterwards.
            Intent mediaStoreUpdateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
            sendBroadcast(mediaStoreUpdateIntent);
          } catch (IOException e) {
            e.printStackTrace();
            dstFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }

    return dstUri;
  }

  private static String uniqueFileUrl(String sdPath, String filename, String extension) {
    int suffix = 0;
    String dstFile = filename + extension;
    File file = new File(sdPath, dstFile);
    while (file.exists()) {
      suffix++;
      dstFile = filename + suffix+ extension;
      file = new File(sdPath, dstFile);
    }
    return "file://" + sdPath + File.separator + dstFile;
  }

  /**
   * Copies the asset into the app's internal files directory under a name made of the current time
   * in milliseconds plus the original extension. It then exposes that copy through FileProvider
   * and returns an ACTION_SEND intent. The result is null when sharing is off, the path is empty
   * or any step throws.
   */
  private Intent buildShareIntent(int pageIndex) {
    Intent shareIntent = null;

    if (shareEnabled) {
      shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");

      String srcUrlStr = getPhotoAssetPath(pageIndex);
      if (srcUrlStr != "") {
        String pictureExtension = srcUrlStr.substring(srcUrlStr.lastIndexOf("."));
        String pictureFileName = System.currentTimeMillis() + pictureExtension;

        File pictureFile;
        int bytesRead;
        pictureFile = new File(getFilesDir(), pictureFileName);
        // Both streams are closed by try-with-resources even when the copy or the provider lookup
        // throws.
        try (InputStream picture = getAssets().open(srcUrlStr);
            FileOutputStream out = new FileOutputStream(pictureFile)) {
          byte[] buffer = new byte[1024];

          while (true) {
            bytesRead = picture.read(buffer, 0, buffer.length);
            // read returns -1 at end of stream, which ends the 1 KB copy loop.
            if (bytesRead <= 0) break;
            out.write(buffer, 0, bytesRead);
          }

          Context context = getApplicationContext();
          final String providerName = getPackageName() + ".provider";
          // The authority is the package name plus ".provider", so a provider with that authority
          // covering the files directory must be declared, or this throws and the intent becomes
          // null.
          Uri contentUri = FileProvider.getUriForFile(context, providerName, pictureFile);

          // Grants the receiving app read access to the content URI carried in EXTRA_STREAM.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

        } catch (Exception e) {
          shareIntent = null;
        }
      }
      else {
        shareIntent = null;
      }
    }
    return shareIntent;
  }

  /**
   * Wraps the share intent in a chooser titled with share_using; a null share intent gives a null
   * result.
   */
  private Intent createShareChooser(int pageIndex) {
    Intent chooserIntent = null;

    if (shareEnabled) {
      Intent shareIntent = buildShareIntent(pageIndex);
      if (shareIntent != null) {
        chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return chooserIntent;
  }

  private void setWallpaperAt(int pageIndex) {
    if (wallpaperEnabled) {
      // Old platforms set the wallpaper directly; newer ones go through the "set as" chooser.
      boolean wallpaperSetUsed = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred();
      if (wallpaperSetUsed) {
        String srcUrlStr = getPhotoAssetPath(pageIndex);
        if (srcUrlStr != "") {
          try {
            // The flag is raised before setStream, so the resulting wallpaper-changed broadcast
            // shows the success toast.
            wallpaperSetPending = true;
            InputStream iStream = getResources().getAssets().open(srcUrlStr);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(Photogallery_1579750003_c2d779a4a2.this);
            try {
              wallpaperManager.setStream(iStream);
            } finally {
              iStream.close();
            }

            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
      else {
        setWallpaperViaChooser(pageIndex);
      }
    }
  }

  /**
   * Saves a wallpaper-named copy, resolves it to a media-store content URI and offers it through
   * an ACTION_ATTACH_DATA chooser with read and write grants. If no activity can handle that, it
   * shows a fallback or sets the wallpaper directly.
   */
  private void setWallpaperViaChooser(int pageIndex) {
    if (wallpaperEnabled) {
      String srcUrlStr = getPhotoAssetPath(pageIndex);
      if (srcUrlStr != "") {
        // wallpaperEnabled is true inside this branch, so the copy is always saved under the
        // "wallpaper" name.
        Uri contentUrl = saveToPictures(pageIndex, wallpaperEnabled);
        File contentFile = new File(contentUrl.getPath());
        // A content URI from the media store, rather than the file URI, is what the grant flags on
        // the intent apply to.
        Uri targetUri = findOrInsertMediaUri(Photogallery_1579750003_c2d779a4a2.this, contentFile);
        if (targetUri != null) {
          Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
          setAs.setDataAndType(targetUri, "image/*");
          setAs.putExtra("mimeType", "image/*");
          setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

          Intent setAsChooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chooser in its own task.
          setAsChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();

          try {
            startActivity(setAsChooser);
          } catch (ActivityNotFoundException e) {
            // No activity can handle the chooser: show the fallback if possible,
            // otherwise set the wallpaper directly.
            if (WallpaperHelper.hasFallbackHandler()) { WallpaperHelper.showFallback(this); }
            else {
              try {
                if (srcUrlStr != "") {
                  // Same direct path as setWallpaperAt: the flag is raised first so the receiver
                  // confirms success.
                  wallpaperSetPending = true;
                  InputStream iStream = getResources().getAssets().open(srcUrlStr);
                  WallpaperManager wallpaperManager = WallpaperManager.getInstance(Photogallery_1579750003_c2d779a4a2.this);
                  try {
                    wallpaperManager.setStream(iStream);
                  } finally {
                    iStream.close();
                  }

                  getActivityTitleForAnalytics();
                }
              } catch (IOException ex) {
                wallpaperSetPending = false;
                Toast.makeText(Photogallery_1579750003_c2d779a4a2.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              } catch (NullPointerException ex) {
                // Ignored.
              }
            }
          }
        }
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Reads the same key and default as onCreate, so both restore paths agree.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Written after the superclass saves its state; onCreate and onRestoreInstanceState read this
    // key back.
    if (outState != null) { outState.putBoolean("CaptionState", captionsVisible); }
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
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    unregisterReceiver(wallpaperChangeReceiver);
  }

  /**
   * Copies the descriptor's contents to dst in 8 KB buffered chunks. Any IOException is printed
   * and rethrown to the caller; saveToPictures catches it.
   */
  private static void copyDescriptor(AssetFileDescriptor src, File dst) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new BufferedInputStream(src.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dst));

      // Transfer bytes from in to out
      byte[] buf = new byte[8192];
      int len;
      // read returns -1 only at end of stream, so every byte read is written before the loop ends.
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        // The input is closed before the output, and closing the output flushes its buffer to the
        // file.
        if (in != null) { in.close(); }
        if (out != null) { out.close(); }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

}
