/*
 * Shows bundled asset images in a horizontally paging viewer and lets the user toggle captions,
 * share the current image or set it as wallpaper. Each page is built from parallel string arrays
 * of file names, titles and captions. Both wallpaper menu actions go through
 * ensureStoragePermission, which either requests write-storage permission (request code 2,
 * answered in onRequestPermissionsResult) or calls setWallpaper straight away. On the chooser path
 * the asset is copied into a Pictures subfolder, registered with the media store and offered
 * through an ACTION_ATTACH_DATA chooser; otherwise its stream goes directly to WallpaperManager.
 * Sharing copies the asset into app-private storage and exposes it through a FileProvider URI,
 * while the wallpaperPending flag lets a receiver registered in onCreate toast once after a direct
 * wallpaper set.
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
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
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
 * Activity that shows the photo gallery in a swipeable pager.
 */
public class Photogallery_1579749835_8b208150ab extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
  
  PhotoViewPager pager;
  PhotoPagerAdapter adapter;
  int pendingIndex = -1;
  /**
   * When true, onCreate opens the pager at the position given by the index_position intent extra.
   */
  private boolean restoreIndex = false;
  /**
   * Read once at construction; it gates the wallpaper options item, the context-menu entry and
   * both wallpaper paths.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsAvailable = false;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
   * exists.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Set to true just before a direct WallpaperManager stream set and cleared on IOException or by
   * the receiver after it toasts.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts equal to captionsAvailable; onCreate and onRestoreInstanceState replace it with the
   * saved CaptionState value, defaulting to true when the key is absent.
   */
  private boolean captionsVisible = captionsAvailable;
  private ViewerSettings viewerSettings = null;
  private int storagePermissionRequestCode;
  /**
   * Static, so one checker is shared by every instance of this activity; isParentReachable uses
   * it.
   */
  private static AndromoActivity.MaterialThemeChecker navHelper =
      new AndromoActivity.MaterialThemeChecker();

  /**
   * Runs for every ACTION_WALLPAPER_CHANGED broadcast, including changes made by other apps, but
   * toasts only while wallpaperPending is set, then clears the flag so that one set produces at
   * most one toast.
   */
  final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  private Uri saveImage(int index, boolean isWallpaper) {
    String imagePath = getPhotoPath(index);
    if (imagePath == "") {
      return null;
    }
    Uri source = Uri.parse(imagePath);
    if (source == null) {
      return null;
    }
    // For an asset path such as Photogallery_1579749835_8b208150ab/gallery_9/x.jpg, the last
    // segment is just x.jpg.
    String imageName = source.getLastPathSegment();
    String imageExtension = imageName.substring(imageName.lastIndexOf("."));
    if (isWallpaper) {
      if (imageName == null || "".equals(imageName)) {
        imageName = "wallpaper";
        imageExtension = ".jpg";
      } else {
        imageExtension = imageName.substring(imageName.lastIndexOf("."));
        imageName = "wallpaper";
      }
    } else {
      if (imageName == null || "".equals(imageName)) {
        imageName = "image";
        imageExtension = ".jpg";
      }
    }

    File parentDir;
    // FROYO and later use the platform's public Pictures directory; older releases build the same
    // Pictures path under the external storage root by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      parentDir = new File(Environment.getExternalStoragePublicDirectory(
             Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
    } else {
      parentDir = new File(Environment.getExternalStorageDirectory()
                           + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
    }
    // The result of mkdirs is not checked; if the folder still does not exist, opening the output
    // file throws and the catch below handles it.
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }
    String uniquePath = parentDir.getAbsolutePath();
    String uniqueFileUri = null;
    if (uniquePath != null) {
      uniqueFileUri = buildUniqueFileUri(uniquePath, imageName, imageExtension);
    }
    Uri destination = null;
    File destinationFile = null;
    if (uniqueFileUri != null) {
      destination = Uri.parse(uniqueFileUri);
      if (destination != null) {
        destinationFile = new File(destination.getPath());
      }
    }
    if (destinationFile != null) {
      try {
        // openFd works only for assets stored uncompressed. A compressed asset throws
        // FileNotFoundException, which is an IOException, so the catch below logs it. A failed
        // copy is deleted and the failure toast shows; the caller still receives the destination
        // URI.
        copyAssetToFile(getResources().getAssets().openFd(imagePath),
                        destinationFile);
        // Asks the media scanner to index the new file so gallery apps can see it.
        Intent mediaScanIntent = new Intent(
             Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination);
        sendBroadcast(mediaScanIntent);
      } catch (IOException e) {
        e.printStackTrace();
        destinationFile.delete();
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
    return destination;
  }

  /**
   * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
   * its content URI; id 42 gives EXTERNAL_CONTENT_URI/42. With no match and an existing file, it
   * inserts a row holding only the path and returns the new URI; otherwise null. The finally block
   * closes the cursor on every return.
   */
  private static Uri findOrInsertMediaUri(Context context, File file) {
    String absPath = file.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
             new String[]{Media._ID}, Media.DATA + "=? ",
             new String[]{absPath}, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
        return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else {
        if (file.exists()) {
          ContentValues values = new ContentValues();
          values.put(Media.DATA, absPath);
          return context.getContentResolver().insert(
                   Images.Media.EXTERNAL_CONTENT_URI, values);
        }
      }
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private static String buildUniqueFileUri(String uniquePath, String name, String extension) {
    File file = new File(uniquePath, name + extension);
    int index = 0;
    while (file.exists()) {
      index++;
      file = new File(uniquePath, name + index + extension);
    }

    return "file://" + uniquePath + File.separator + file.getName();
  }

  /**
   * Already holding WRITE_EXTERNAL_STORAGE sets the current page's wallpaper at once. Otherwise it
   * requests the permission, first showing a rationale dialog when the system says one is due; a
   * grant then continues in onRequestPermissionsResult under code 2.
   */
  private void ensureStoragePermission() {
    storagePermissionRequestCode = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(
            R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                // OK and Cancel share this listener, so only the positive button sends the
                // request; Cancel leaves the wallpaper unset.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                  ActivityCompat.requestPermissions(
                      Photogallery_1579749835_8b208150ab.this,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      storagePermissionRequestCode);
                }
              }
            });
      } else {
        ActivityCompat.requestPermissions(
            this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      setWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Creates one viewer fragment per photo_files entry. Weak references keyed by position let the
   * activity reach live pages for caption toggling without keeping destroyed fragments alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> fragments =
        new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final Fragment getItem(int index) {
      Fragment fragment = null;
      Resources res = getResources();
      if (res != null) {
        String[] photos = res.getStringArray(
            R.array.Photogallery_1579749835_8b208150ab_photo_files);
        String[] titles = res.getStringArray(
            R.array.Photogallery_1579749835_8b208150ab_photo_titles);
        String[] captions = res.getStringArray(
            R.array.Photogallery_1579749835_8b208150ab_photo_captions);

        if (photos != null && titles != null && captions != null) {
          fragment = PhotoViewerFragment.newInstance("Photogallery_1579749835_8b208150ab/gallery_9/" + photos[index],
              titles[index], captions[index], captionsVisible, viewerSettings);
        }
      }
      return fragment;
    }

    @Override
    public final int getCount() {
      // The page count comes from photo_files alone; the title and caption lengths are not
      // consulted.
      return getResources().getStringArray(
          R.array.Photogallery_1579749835_8b208150ab_photo_files).length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
        WeakReference<Fragment> old = fragments.get(position);
        if (old != null) {
          old.clear();
        }
        fragments.put(position, new WeakReference<Fragment>(fragment));
      }
      return obj;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> old = fragments.get(position);
      if (old != null) {
        old.clear();
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int i) {
  }

  @Override
  public final void onPageScrolled(int i, float v, int positionOffsetPixels) {
    updateFragment(i, captionsVisible, false);
    updateFragment(i + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int i) {
    pager.activeView = null;
    updateFragment(i, captionsVisible, false);
  }

  /**
   * Ignores positions outside 0 to getCount() - 1. It fetches the page's fragment through
   * adapter.instantiateItem rather than the weak map, which also refreshes that page's map entry,
   * and passes isAutoHidden through to setCaptionVisible.
   */
  private void updateFragment(int position, boolean captionsVisible,
      boolean isAutoHidden) {
    if (position >= 0 && position < adapter.getCount()) {
      PhotoViewerFragment fragment =
          (PhotoViewerFragment) adapter.instantiateItem(pager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(captionsVisible, isAutoHidden);
      }
    }
  }

  /**
   * Streams the asset into the file in 8 KB chunks and closes both streams in finally. Any
   * IOException is printed and rethrown, so saveImage can delete the partial file and show its
   * failure toast.
   */
  private static void copyAssetToFile(AssetFileDescriptor fd, File file)
      throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
      final byte[] buf = new byte[8192];
      inputStream = new BufferedInputStream(fd.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(file));
      int bytesRead;
      // read returns -1 only at end of stream. Each write uses just bytesRead bytes, so a final
      // read of 1000 into the 8192-byte buffer writes no stale data.
      while ((bytesRead = inputStream.read(buf)) != -1) {
        outputStream.write(buf, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * One listener is attached to both buttons; it tells them apart by the which argument.
   */
  private void showPermissionRationale(String message,
      DialogInterface.OnClickListener listener) {
    (new android.support.v7.app.AlertDialog.Builder(this))
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener).create().show();
  }

  /**
   * Copies the asset at index into app-private files storage, named with the current time in
   * milliseconds plus the asset's extension; a .png copied at time t becomes t.png. Returns an
   * ACTION_SEND intent with a FileProvider content URI and read permission granted. Returns null
   * when sharing is off, the index has no photo, or anything throws. The authority must match a
   * FileProvider declared for this package, or getUriForFile throws and the method returns null.
   */
  private Intent buildShareIntent(int index) {
    if (shareEnabled) {
      String path = null;
      File shareFile = null;
      int numBytesRead = 0;
      byte[] buffer = new byte[1024];
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      path = getPhotoPath(index);
      if (path != "") {
        String suffix = path.substring(path.lastIndexOf("."));
        String suggestedFileName = System.currentTimeMillis() + suffix;
        shareFile = new File(getFilesDir(), suggestedFileName);
        try (InputStream inputStream = getAssets().open(path);
            FileOutputStream outputStream = new FileOutputStream(shareFile)) {
          // The loop stops on a read of 0 or -1; a 2500-byte asset is written as 1024, 1024 and
          // 452 bytes.
          while ((numBytesRead = inputStream.read(buffer, 0, 1024)) > 0) {
            outputStream.write(buffer, 0, numBytesRead);
          }
          Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
              getPackageName() + ".provider", shareFile);
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
          return shareIntent;
        } catch (Exception e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Wraps the share intent in a chooser titled share_using; a null from buildShareIntent passes
   * through, and callers then skip startActivity.
   */
  private Intent createShareChooser(int index) {
    if (shareEnabled) {
      Intent shareIntent = buildShareIntent(index);
      if (shareIntent != null) {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Builds the asset-relative path for index, or returns an empty string when the index lies
   * outside photo_files. With three photos, index 3 gives the empty string, which callers treat as
   * no photo.
   */
  private String getPhotoPath(int index) {
    String photoPath = "";
    String[] photos = getResources().getStringArray(
        R.array.Photogallery_1579749835_8b208150ab_photo_files);
    if (index >= 0 && index < photos.length) {
      if (photos[index] != "") {
        photoPath =
            "Photogallery_1579749835_8b208150ab/gallery_9/" + photos[index];
      }
    }
    return photoPath;
  }

  /**
   * Takes the chooser path in attachAsWallpaper when the platform is GINGERBREAD or later or
   * WallpaperHelper prefers it. Otherwise it sets the wallpaper directly from the asset stream,
   * raising wallpaperPending first so the change broadcast toasts, and lowering it with a failure
   * toast on IOException.
   */
  private void setWallpaper(int index) {
    if (wallpaperEnabled) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
        attachAsWallpaper(index);
      } else {
        String path = getPhotoPath(index);
        if (path == "") {
          return;
        }
        try {
          wallpaperPending = true;
          // The asset stream is closed in finally even when setStream throws.
          InputStream is = getResources().getAssets().open(path);
          try {
            WallpaperManager.getInstance(this).setStream(is);
          } finally {
            is.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException e) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper,
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Saves a copy of the asset, maps it to a MediaStore content URI and offers it through an
   * ACTION_ATTACH_DATA chooser so the user picks the app that applies it. If no activity can start
   * the chooser, it shows the WallpaperHelper fallback when one exists, and otherwise sets the
   * wallpaper from the asset stream as setWallpaper does.
   */
  private void attachAsWallpaper(int index) {
    if (wallpaperEnabled) {
      String path = getPhotoPath(index);
      if (path != "") {
        Uri wallpaperUri = saveImage(index, wallpaperEnabled);
        Uri picUri = findOrInsertMediaUri(this,
                                          new File(wallpaperUri.getPath()));
        if (picUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(picUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Read and write grants let the chosen app open the media URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                          Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooserIntent = Intent.createChooser(intent,
                                 getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chooser in its own task.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
            startActivity(chooserIntent);
            return;
          } catch (ActivityNotFoundException e) {
            if (WallpaperHelper.hasFallbackHandler()) {
              WallpaperHelper.showFallback(this);
            } else {
              try {
                if (path != "") {
                  wallpaperPending = true;
                  InputStream is = getResources().getAssets().open(path);
                  try {
                    WallpaperManager.getInstance(this).setStream(is);
                  } finally {
                    is.close();
                  }
                  getActivityTitleForAnalytics();
                }
              } catch (NullPointerException npe) {
                // Ignored: nothing to set.
              } catch (IOException ioe) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                               Toast.LENGTH_LONG).show();
              }
            }
          }
        }
      }
    }
  }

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
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(
        R.array.activity_000_classes);
  }

  @Override
  protected boolean isParentReachable() {
    return navHelper.isThemeActive(this, "material");
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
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
  public boolean onContextItemSelected(MenuItem item) {
    int index = pager.getCurrentItem();
    if (index == -1) {
      return super.onContextItemSelected(item);
    }
    switch (item.getGroupId()) {
      case 1: {
          if (wallpaperEnabled) {
            ensureStoragePermission();
          }
          return true;
        }
      case 2: {
          return true;
        }
      case 3: {
          if (shareEnabled) {
            Intent shareIntent = createShareChooser(index);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          return true;
        }
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(
        R.string.Photogallery_1579749835_8b208150ab_activity_title);
    captionsVisible =
        (savedInstanceState != null) ?
        savedInstanceState.getBoolean("CaptionState", true) :
        captionsAvailable;
    viewerSettings = ViewerSettings.getInstance(this);
    IntentFilter filter =
        new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, filter);
    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts 16 dp to pixels for this screen; at density 2.0 the gap between pages is 32 px.
    pager.setPageMargin((int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(adapter);
    pager.setOnPageChangeListener(this);
    if (restoreIndex) {
      Bundle extras = this.getIntent().getExtras();
      int givenPosition = -1;
      if (extras != null) {
        givenPosition = extras.getInt("index_position", -1);
      }
      // -1 stands for an absent extra, and in that case the pager stays on its default page.
      if (givenPosition != -1) {
        pager.setCurrentItem(givenPosition, false);
      }
    }
    AdLoader.loadAd(this, ((LinearLayout)
          this.findViewById(com.brabefen.mason.mount.wallpaper.R.id.contentAdLayout)),
          com.brabefen.mason.mount.wallpaper.ads.AdConfig.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsAvailable) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      MenuItem item = menu.add(
          Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
  protected String getActivityTitleForAnalytics() {
    return getString(
        R.string.Photogallery_1579749835_8b208150ab_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this, ((LinearLayout)
          this.findViewById(com.brabefen.mason.mount.wallpaper.R.id.contentAdLayout)),
          com.brabefen.mason.mount.wallpaper.ads.AdConfig.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
        ensureStoragePermission();
        return true;
      case R.id.captions:
        captionsVisible = !captionsVisible;
        int mainFragmentIndex = pager.getCurrentItem();
        updateFragment(mainFragmentIndex, captionsVisible, true);
        for (int i = 0; i < adapter.getCount(); i++) {
          PhotoViewerFragment fragment =
              ((PhotoViewerFragment) ((adapter.fragments.get(i) != null) ?
                                      adapter.fragments.get(i).get() :
                                      null));
          if (i != mainFragmentIndex && fragment != null) {
            fragment.setCaptionVisible(captionsVisible, false);
          }
        }
        return true;
      case R.id.share:
        Intent chooser = createShareChooser(pager.getCurrentItem());
        if (chooser != null) {
          startActivity(chooser);
        }
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: {
          if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(pager.getCurrentItem());
          }
          break;
        }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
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
