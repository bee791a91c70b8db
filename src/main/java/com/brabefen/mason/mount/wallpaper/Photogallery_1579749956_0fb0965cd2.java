/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. Photo paths come
 * from a resource string array, prefixed with a fixed asset folder; getPhotoPath is the single
 * lookup that sharing, saving and wallpaper setting all use. Setting a wallpaper runs from
 * ensureStoragePermission, sometimes by way of the permission callback, into setWallpaper. That
 * either copies the asset to public Pictures storage and hands a media store URI to a chooser, or
 * writes it straight through WallpaperManager. Caption visibility is one activity-wide flag,
 * pushed into fragments through the adapter's weak fragment cache and kept across recreation under
 * the key CaptionState.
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

public class Photogallery_1579749956_0fb0965cd2 extends AndromoActivity implements
ViewPager.OnPageChangeListener {
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;
  int selectedIndex = -1;
  /**
   * onCreate reads the starting page from the index_position intent extra only when this is true.
   */
  private boolean hasIndexExtra = false;
  /**
   * Fixed when the activity is constructed; gates the wallpaper menu entries, the context menu
   * wallpaper item and setWallpaper.
   */
  private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  /**
   * Shared by all instances and used only by isParentReachable to test whether the material theme
   * is active.
   */
  private static MaterialThemeChecker themeHelper = new MaterialThemeChecker();
  private boolean captionsAvailable = false;
  /**
   * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
   * activity is created.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
  /**
   * Raised only by setDeviceWallpaper just before writing, so the receiver toasts only for
   * wallpaper changes this activity made directly; lowered on failure or once the broadcast
   * arrives.
   */
  private boolean wallpaperPending = false;
  /**
   * Starts from captionsAvailable (false), then onCreate overwrites it from saved state, where a
   * missing key gives true, or again from captionsAvailable.
   */
  private boolean captionsVisible = captionsAvailable;
  private ViewerSettings viewerSettings = null;
  /**
   * Set to 2 in ensureStoragePermission, matching the case 2 branch in onRequestPermissionsResult.
   */
  private int permissionRequestCode;

  /**
   * Answers the system wallpaper-changed broadcast and shows the success toast only while a direct
   * set is pending, then clears the flag so a later unrelated change stays silent.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (Photogallery_1579749956_0fb0965cd2.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  private Uri saveImage(int wallpaperIndex, boolean setAsWallpaper) {
    Uri imageUri = null;
    String assetPath = this.getPhotoPath(wallpaperIndex);
    if (assetPath != "") {
      Uri photoUri = Uri.parse(assetPath);
      if (photoUri != null) {
        String photoName = photoUri.getLastPathSegment();
        // ext keeps the leading dot, so beach.png gives .png.
        String ext = photoName.substring(photoName.lastIndexOf("."));

        if (setAsWallpaper) {
          if (photoName == null || "".equals(photoName)) {
            photoName = "wallpaper";
            ext = ".jpg";
          } else {
            ext = photoName.substring(photoName.lastIndexOf("."));
            photoName = "wallpaper";
          }
        } else {
          if (photoName == null || "".equals(photoName)) {
            photoName = "image";
            ext = ".jpg";
          }
        }
        File wallpaperFolder;

        // API 8 and later ask the platform for the public Pictures directory; older releases build
        // the same path by hand under the external storage root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            File.separator + "Mason Mount Wallpaper");
        }else{
          wallpaperFolder =  new File(Environment.getExternalStorageDirectory() +
            File.separator + "Pictures" +
            File.separator + "Mason Mount Wallpaper");
        }

        // Creates the folder on the first save so that the uniqueness probe and the copy have a
        // parent directory.
        if (!wallpaperFolder.exists()) wallpaperFolder.mkdirs();
        String wallpaperFolderPath = wallpaperFolder.getAbsolutePath();
        if (wallpaperFolderPath != null) {
          wallpaperFolderPath = buildUniqueFileUri(wallpaperFolderPath, photoName, ext);
        }
        if (wallpaperFolderPath != null) imageUri = Uri.parse(wallpaperFolderPath);

        File file = null;
        if (imageUri != null) file = new File(imageUri.getPath());

        if (file != null) {
          AssetManager assetManager = getResources().getAssets();
          AssetFileDescriptor assetFd;
          try {
            // Any IOException from opening or copying the asset ends in the catch below, which
            // removes the partial file.
            assetFd = assetManager.openFd(assetPath);
            copyAssetToFile(assetFd, file);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
            // The media scanner broadcast makes the new image visible to gallery and wallpaper
            // apps, and to the MediaStore query in getMediaStoreUri.
            sendBroadcast(mediaScanIntent);
          } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
    return imageUri;
  }

  /**
   * Finds the MediaStore images row whose DATA column equals the file's absolute path and returns
   * a content URI made from its _ID. If there is no row but the file exists, it inserts a row
   * holding that path and returns the inserted URI; otherwise it returns null. The cursor is
   * closed in finally on every return.
   */
  private static Uri getMediaStoreUri(Context context, File imageFile) {
    String filePath = imageFile.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID },
        MediaStore.Images.Media.DATA + "=? ",
        new String[] { filePath }, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, String.valueOf(id));
      } else if (imageFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private static String buildUniqueFileUri(String folderPath,
      String photoName, String ext) {
    String candidateFileName = photoName + ext;
    File candidateFile = new File(folderPath, candidateFileName);

    int suffix = 0;
    while (candidateFile.exists()) {
      suffix++;
      candidateFileName = photoName + suffix + ext;
      candidateFile = new File(folderPath, candidateFileName);
    }

    return "file://" + folderPath + File.separator + candidateFileName;
  }

  /**
   * Requests WRITE_EXTERNAL_STORAGE when it is missing, first showing an explanation dialog when
   * the system says a rationale is due. When the permission is already granted, it sets the
   * current page as wallpaper at once. Otherwise the wallpaper is set later from
   * onRequestPermissionsResult, so both request branches must use code 2.
   */
  private void ensureStoragePermission() {
    permissionRequestCode = 2;

    int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionRationale(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The same listener serves both buttons, so only OK requests the permission; Cancel
            // just dismisses, and nothing is set.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Photogallery_1579749956_0fb0965cd2.this,
                  new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                  permissionRequestCode);
            }
          }
        });
      } else {
        ActivityCompat.requestPermissions(this, new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 2);
      }
    } else {
      setWallpaper(viewPager.getCurrentItem());
    }
  }

  /**
   * Creates one PhotoViewerFragment per entry of the photo files array. It keeps live fragments
   * per position in fragmentCache through weak references, so the activity can reach off-screen
   * pages for caption changes without keeping destroyed fragments alive.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position; a cleared reference stays in the map, and get() on it returns null.
     */
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final Fragment getItem(int i) {
      // The file, title and caption arrays are read in parallel by index, so titles and captions
      // need at least as many entries as the file array that getCount counts. The current
      // captionsVisible is passed to each new fragment, so a page created after a toggle starts in
      // the right state.
      Resources resources = getResources();
      if (resources != null) {
        String[] photoFilePaths = resources.getStringArray(R.array.Photogallery_1579749956_0fb0965cd2_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579749956_0fb0965cd2_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579749956_0fb0965cd2_photo_captions);

        if (photoFilePaths != null && photoTitles != null && photoCaptions != null) {
          return PhotoViewerFragment.newInstance("Photogallery_1579749956_0fb0965cd2/gallery_13/" + photoFilePaths[i],
            photoTitles[i], photoCaptions[i], Photogallery_1579749956_0fb0965cd2.this.captionsVisible, viewerSettings);
        }
      }
      return null;
    }

    @Override
    public final int getCount() {
      String[] photoFilePaths = getResources().getStringArray(R.array.Photogallery_1579749956_0fb0965cd2_photo_files);
      return photoFilePaths.length;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // super returns the fragment the FragmentManager still holds for this position, or else
      // calls getItem; either way the cache entry is replaced with a fresh weak reference.
      Object object = super.instantiateItem(container, position);

      if (object != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) object;
        WeakReference<Fragment> mWeakFragment = fragmentCache.get(position);
        if (mWeakFragment != null) mWeakFragment.clear();

        fragmentCache.put(position, new WeakReference<Fragment>(fragment));
      }
      return object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      // Only the weak reference is cleared; the map key stays, so later lookups see an empty
      // reference rather than a missing key.
      super.destroyItem(container, position, object);

      WeakReference<Fragment> mWeakFragment = fragmentCache.get(position);
      if (mWeakFragment != null) mWeakFragment.clear();
    }
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Photogallery_1579749956_0fb0965cd2_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  /**
   * Swaps each of the two unpinned detail styles for its pinned counterpart and passes any other
   * style through unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int originalId = super.getDetailOverridesResId();
    if (originalId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (originalId == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    return originalId;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Saves the photo to public storage, resolves a media store content URI for it and offers it
   * through an ATTACH_DATA chooser, so the user picks the app that applies it. If no activity can
   * take the chooser, WallpaperHelper's fallback is shown when available, else the wallpaper is
   * set directly. Nothing happens when getMediaStoreUri returns null.
   */
  private void setAsWallpaperViaIntent(int wallpaperIndex) {
    if (this.wallpaperEnabled) {
      String wallpaperAssetPath = getPhotoPath(wallpaperIndex);
      if (wallpaperAssetPath != "") {
        Uri wallpaperImageUri = saveImage(wallpaperIndex, this.wallpaperEnabled);
        File wallpaperImageFile = new File(wallpaperImageUri.getPath());
        Uri wallpaperUri = getMediaStoreUri(this, wallpaperImageFile);

        if (wallpaperUri != null) {
          Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          shareIntent.setDataAndType(wallpaperUri, "image/*");
          shareIntent.putExtra("mimeType", "image/*");
          // The grant flags let the chosen app open the content URI without holding storage
          // permission itself.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          String chooserTitle = getString(R.string.set_as_chooser_title);
          Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();
          try {
            startActivity(chooser);
          } catch (ActivityNotFoundException ex) {
            if (WallpaperHelper.hasFallbackHandler()) {
              WallpaperHelper.showFallback(this);
            } else {
              // No app accepts the image, so set it directly
              try {
                setDeviceWallpaper(wallpaperIndex);
              } catch (NullPointerException _nullPointerException) {
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Streams the asset into outFile in 8 KB chunks until read returns -1. It logs and rethrows any
   * IOException so that saveImage can delete the partial file and show its toast.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
    InputStream input = null;
    OutputStream output = null;
    try {
      byte[] buffer = new byte[8192];
      int bytesRead;
      input = new BufferedInputStream(assetFd.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(outFile));
      while ((bytesRead = input.read(buffer)) != -1) {
        output.write(buffer, 0, bytesRead);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (input != null) input.close();
        if (output != null) output.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  /**
   * Pushes the caption state into the fragment at fragmentIndex and ignores indexes outside
   * 0..count-1, such as position+1 on the last page from onPageScrolled. instantiateItem works as
   * a lookup here: it returns the existing fragment for the page, or creates one, and refreshes
   * the cache entry.
   */
  private void updateFragmentState(int fragmentIndex, boolean captionsVisible, boolean isReentry) {
    if (fragmentIndex < 0 || fragmentIndex >= pagerAdapter.getCount()) return;

    PhotoViewerFragment viewerFragment = (PhotoViewerFragment)
      pagerAdapter.instantiateItem(viewPager, fragmentIndex);
    if (viewerFragment != null) {
      viewerFragment.setCaptionVisible(captionsVisible, isReentry);
    }
  }

  private void showPermissionRationale(String message,
      DialogInterface.OnClickListener onClickListener) {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
        .setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener)
        .create().show();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Dispatches on the group id set in onCreateContextMenu. Group 1 runs the
   * permission-then-wallpaper path and group 3 opens the share chooser. Group 2 is consumed with
   * no action, and any other group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int currentIndex = viewPager.getCurrentItem();
    if (currentIndex != -1) {
      switch (item.getGroupId()) {
        case 1:
          if (wallpaperEnabled) ensureStoragePermission();
          return true;
        case 2:
          return true;
        case 3:
          boolean isShareEnabled = shareEnabled;
          if (isShareEnabled) {
            Intent shareIntent = createShareChooser(currentIndex);
            if (shareIntent != null) startActivity(shareIntent);
          }
          return true;
      }
      return super.onContextItemSelected(item);
    } else {
      return super.onContextItemSelected(item);
    }
  }

  /**
   * The receiver registered here must stay paired with unregisterReceiver in onDestroy. The pager
   * must have its adapter before setCurrentItem can jump to the requested start page.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Photogallery_1579749956_0fb0965cd2_activity_title);

    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsAvailable;
    }

    viewerSettings = ViewerSettings.getInstance(this);

    IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperChangeFilter);
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
    // Converts 16 dp to pixels for the current density, so at density 2.0 the gap between pages is
    // 32 px.
    viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,getResources().getDisplayMetrics()));
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);

    if (hasIndexExtra) {
      int startIndex = -1;
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        startIndex = bundle.getInt("index_position", -1);
      }
      // Passing false jumps to the start page without a scroll animation; -1 means the extra was
      // absent.
      if (startIndex != -1) viewPager.setCurrentItem(startIndex, false);
    }
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
    super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
    contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
    // Group ids 1 and 3 are what onContextItemSelected switches on, so they must change together.
    if (wallpaperEnabled)
      contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (shareEnabled)
      contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  /**
   * Removes the captions item when captions are unavailable and the wallpaper item when wallpaper
   * is disabled. The share action is added here rather than inflated, under R.id.share, so
   * onOptionsItemSelected can route it, and it is always shown as a toolbar action.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsAvailable) menu.removeItem(R.id.captions);
      if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
    }
    if (shareEnabled) {
      MenuItem shareButton = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareButton != null) {
        shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareButton != null) shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareButton.setIcon(R.drawable.ic_share_black_24dp);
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
    unregisterReceiver(wallpaperReceiver);
  }

  /**
   * Toggling captions first applies the new state to the current page as a re-entry, then to every
   * other live fragment still in the cache without that flag. Pages not yet created get the state
   * from getItem.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
    case R.id.set_as_wallpaper:
      ensureStoragePermission();
      return true;
    case R.id.captions:
      captionsVisible = !captionsVisible;
      int currentFragmentIndex = viewPager.getCurrentItem();
      updateFragmentState(currentFragmentIndex, captionsVisible, true);
      for (int i = 0; i < pagerAdapter.getCount(); i++) {
        PhotoViewerFragment viewerFragment = null;
        WeakReference<Fragment> mWeakFragment = pagerAdapter.fragmentCache
            .get(i);
        if (mWeakFragment != null) viewerFragment = (PhotoViewerFragment) mWeakFragment.get();
        if (i != currentFragmentIndex && viewerFragment != null) viewerFragment.setCaptionVisible(captionsVisible, false);
      }
      return true;
    case R.id.share:
      Intent chooser = createShareChooser(viewPager.getCurrentItem());
      if (chooser != null) startActivity(chooser);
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
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * During a drag the two visible pages are position and position+1, so both get the current
   * caption state before either settles.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    updateFragmentState(position, this.captionsVisible, false);
    updateFragmentState(position+1, this.captionsVisible, false);
  }

  @Override
  public void onPageSelected(int position) {
    // activeView is reset on every page selection before the caption state is applied.
    this.viewPager.activeView = null;

    updateFragmentState(position, this.captionsVisible, false);
  }

  /**
   * Request code 2 is the storage request from ensureStoragePermission. A grant sets the wallpaper
   * for whichever page is current when the result arrives; a denial, or an empty result from a
   * cancelled request, does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
    case 2:
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        setWallpaper(this.viewPager.getCurrentItem());
      }
      return;
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    return;
    }
  }

  /**
   * Restores the caption flag before super so that fragments restored during super see the saved
   * value; a missing key gives true.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null)
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved under the same CaptionState key that onCreate and onRestoreInstanceState read.
    if (outState != null) outState.putBoolean(
        "CaptionState",
        this.captionsVisible);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Maps an index to its asset path under the gallery folder and returns an empty string for an
   * out-of-range index or empty entry; callers check for that and skip their work. Index 0 with
   * the entry beach.jpg gives Photogallery_1579749956_0fb0965cd2/gallery_13/beach.jpg.
   */
  private String getPhotoPath(int wallpaperIndex) {
    String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1579749956_0fb0965cd2_photo_files);
    if (!(wallpaperIndex < 0 || wallpaperIndex >= photoFiles.length) && photoFiles[wallpaperIndex] != "")
      return "Photogallery_1579749956_0fb0965cd2/gallery_13/" + photoFiles[wallpaperIndex];
    else
      return "";
  }

  /**
   * Copies the asset into app-private files under a name made of the current time in milliseconds
   * plus the original extension, such as <millis>.jpg. It then wraps the copy in a FileProvider
   * content URI under the package name plus .provider, with read permission for the receiver. Any
   * failure in copying or building the URI returns null, so callers start nothing.
   */
  private Intent buildShareIntent(int photoIndex) {
    if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");

      String photoPath = getPhotoPath(photoIndex);

      if (photoPath != "") {
        String fileExt = photoPath.substring(photoPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + fileExt;
        File destination = new File(getFilesDir(), fileName);

        AssetManager assetManager = getAssets();
        byte[] buf = new byte[1024];
        int len;

        try (InputStream is = assetManager.open(photoPath);
            FileOutputStream fos = new FileOutputStream(destination)) {
          while ( (len = is.read(buf, 0, buf.length)) > 0) {
            fos.write(buf, 0, len);
          }
          Uri uri;
          uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", destination);

          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          return shareIntent;
        } catch (Exception e) {
          return null;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Wraps the share intent in a titled chooser; a null from buildShareIntent passes straight
   * through as null.
   */
  private Intent createShareChooser(int photoIndex) {
    if (shareEnabled) {
      Intent shareIntent = buildShareIntent(photoIndex);
      if (shareIntent != null) {
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      } else {
        return null;
      }
    }
    return null;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    // The parent screen counts as reachable only while the material theme is active.
    return themeHelper.isThemeActive(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Gingerbread and later, or any device where WallpaperHelper prefers a chooser, go through the
   * save-and-chooser path in setAsWallpaperViaIntent.
   */
  private void setWallpaper(int wallpaperIndex) {
    if (wallpaperEnabled)
      // Old devices without chooser support set the wallpaper directly
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
        setAsWallpaperViaIntent(wallpaperIndex);
      } else {
        setDeviceWallpaper(wallpaperIndex);
      }
  }

  /**
   * Streams the asset straight into WallpaperManager without a storage copy. wallpaperPending is
   * raised before the write, so the WALLPAPER_CHANGED broadcast that follows shows the success
   * toast. On IOException it is lowered and a failure toast shown, and the inner finally closes
   * the stream even when setStream throws.
   */
  private void setDeviceWallpaper(int wallpaperIndex) {
    String wallpaperAssetPath = getPhotoPath(wallpaperIndex);
    if (wallpaperAssetPath != "") {
      try {
        this.wallpaperPending = true;
        AssetManager assetManager = getResources().getAssets();
        InputStream assetImageStream = assetManager.open(wallpaperAssetPath);
        WallpaperManager manager = WallpaperManager.getInstance(this);
        try {
          manager.setStream(assetImageStream);
        } finally {
          assetImageStream.close();
        }
        getActivityTitleForAnalytics();
      } catch (IOException ioe) {
        this.wallpaperPending = false;
        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
      }
    }
  }
}
