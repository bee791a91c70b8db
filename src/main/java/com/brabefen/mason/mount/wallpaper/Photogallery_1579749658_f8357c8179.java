/*
 * Shows a swipeable gallery of bundled asset photos, one viewer fragment per page, with captions
 * the user can toggle, and lets the user share the current photo or set it as wallpaper. The pager
 * adapter builds each page from three parallel string arrays (files, titles, captions). The
 * activity keeps one captions flag, pushes it into live fragments on scroll, page change and menu
 * toggle, and saves it across recreation. Setting a wallpaper first passes a storage-permission
 * check, then copies the asset into a public pictures folder and offers an attach chooser through
 * its media-store entry, falling back to WallpaperManager when no app answers. Sharing copies the
 * asset into private storage and sends it through a FileProvider URI.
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

public class Photogallery_1579749658_f8357c8179 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Listens for the wallpaper-changed broadcast, registered in onCreate and unregistered in
     * onDestroy. It toasts only while wallpaperSetInProgress is true, which is set just before
     * this activity writes the wallpaper directly, so changes made by other apps stay silent.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Clearing the flag makes the toast appear once per direct set, even if the system
                // sends more change broadcasts afterward.
                wallpaperSetInProgress = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per photo and keeps weak references to the fragments it hands
     * out, so the activity can reach live pages without keeping destroyed ones from being
     * collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. Entries are cleared but never removed, so a lookup can return a
         * reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            // Clearing the reference makes the caption loop in onOptionsItemSelected see null for
            // this page and skip it.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        public final int getCount() {
            // The count comes from the files array only; getItem indexes the titles and captions
            // arrays at the same position, so those must be at least as long.
            return Photogallery_1579749658_f8357c8179.this.getResources().getStringArray(R.array.Photogallery_1579749658_f8357c8179_photo_files).length;
        }

        public final Fragment getItem(int i) {
            Resources resources = Photogallery_1579749658_f8357c8179.this.getResources();
            if (resources == null) {
                return null;
            }
            String[] files = resources.getStringArray(R.array.Photogallery_1579749658_f8357c8179_photo_files);
            String[] titles = resources.getStringArray(R.array.Photogallery_1579749658_f8357c8179_photo_titles);
            String[] captions = resources.getStringArray(R.array.Photogallery_1579749658_f8357c8179_photo_captions);
            if (files == null || titles == null || captions == null) {
                return null;
            }
            // The asset path is the gallery folder prefix plus the file name, the same form
            // getPhotoPath builds. The current caption state is passed in, so a page created after
            // a toggle starts in the right state.
            return PhotoViewerFragment.newInstance("Photogallery_1579749658_f8357c8179/gallery_2/" + files[i], titles[i], captions[i], captionsVisible, viewerSettings);
        }

        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // FragmentStatePagerAdapter returns the fragment it already holds for this position,
            // or calls getItem to make one; updateFragmentCaption relies on this to reach a page's
            // fragment.
            Object item = super.instantiateItem(viewGroup, i);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                // Any older reference for this position is replaced, so the map points at the
                // newest instance.
                this.fragmentRefs.put(i, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }

    /**
     * Shared by all instances and read only by isParentReachable.
     */
    private static AndromoActivity.MaterialThemeChecker themeChecker = new AndromoActivity.MaterialThemeChecker();
    PhotoPagerAdapter adapter;
    /**
     * Gates the wallpaper menu entries and every wallpaper path, each of which checks it again
     * before acting.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * While false, onCreateOptionsMenu removes the captions toggle, and a fresh start (no saved
     * state) begins with captions hidden.
     */
    private boolean captionsEnabledByDefault = false;
    private boolean captionsVisible = this.captionsEnabledByDefault;
    int selectedIndex = -1;
    PhotoViewPager pager;
    /**
     * While false, onCreate ignores the "index_position" extra and the pager opens on its first
     * page.
     */
    private boolean restoreIndexFromExtras = false;
    /**
     * Set to 2 before any permission request, matching the only case handled in
     * onRequestPermissionsResult.
     */
    private int storageRequestCode;
    private boolean wallpaperSetInProgress = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Stays null until onCreate, which sets it before attaching the adapter, because every page is
     * built with it.
     */
    private ViewerSettings viewerSettings = null;

    /**
     * Copies in 8 KiB chunks until read returns -1. Both streams are closed in the finally block.
     * Errors are logged and rethrown, which lets saveToPicturesFolder delete the partly written
     * file.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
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
     * Copies the photo at fileIndex into a public pictures subfolder under a name not yet taken
     * and returns its file URI, or null when the index has no photo. In wallpaper mode the name is
     * "wallpaper" plus the asset's extension, so "beach.jpg" becomes "wallpaper.jpg", or
     * "wallpaper1.jpg" if that exists. Otherwise the asset's last segment is the base name,
     * followed by the extension.
     */
    private Uri saveToPicturesFolder(int fileIndex, boolean isWallpaper) {
        String photoPath = getPhotoPath(fileIndex);
        File file = null;
        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String baseName;
                if (isWallpaper) {
                    if (lastPathSegment == null || "".equals(lastPathSegment)) {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    baseName = "image";
                    extension = ".jpg";
                } else {
                    baseName = lastPathSegment;
                }

                // From API 8 the system public Pictures directory is used; older devices get a
                // path built by hand under the external storage root. The app subfolder is the
                // same in both cases.
                File directory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, baseName, extension);
                }
                Uri fileUri = absolutePath != null ? Uri.parse(absolutePath) : null;
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; otherwise it throws an IOException, which the catch below
                        // handles.
                        copyAsset(getResources().getAssets().openFd(photoPath), file);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // media-store lookup can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the partial copy is deleted and a toast shown, and the URI is
                        // still returned to the caller.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    // Appends a growing counter to the base name until no such file exists in the directory.
    private static String uniqueFilePath(String directory, String baseName, String extension) {
        File file;
        String fileName = baseName + extension;
        int i = 0;
        // The counter starts at 1 and rises until a name is free. For example, with
        // "wallpaper.jpg" and "wallpaper1.jpg" present, the loop ends at "wallpaper2.jpg".
        for (file = new File(directory, fileName); file.exists(); file = new File(directory, fileName)) {
            i++;
            fileName = baseName + i + extension;
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Copies the asset into app-private files under a name made from the current millisecond time
     * plus the asset's extension, then attaches a FileProvider URI for it as the stream. It
     * returns null when sharing is off, the index has no photo, or anything in the copy or URI
     * step throws.
     */
    private Intent createShareIntent(int i) {
        Intent intent = null;
        if (this.canShare) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                try {
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    File file = new File(getFilesDir(), timestamp + extension);
                    try (InputStream inputStream = getAssets().open(photoPath);
                            FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = inputStream.read(buffer, 0, 1024);
                            // A read of zero or less ends the copy.
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                    }
                    // FileProvider.getUriForFile throws IllegalArgumentException when no provider
                    // has this authority or the file lies outside its configured paths; the catch
                    // turns that into a null intent.
                    Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    // This lets the receiving app read the provider URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                } catch (Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Both callers start the chooser only when it is non-null, so a failed share does nothing
     * visible.
     */
    private Intent createShareChooser(int i) {
        if (this.canShare) {
            Intent shareIntent = createShareIntent(i);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns the full asset path, or "" for a position outside the array (such as -1) or an entry
     * equal to "". Callers compare against "" to detect "no photo".
     */
    private String getPhotoPath(int i) {
        String[] files = getResources().getStringArray(R.array.Photogallery_1579749658_f8357c8179_photo_files);
        return (i < 0 || i >= files.length || files[i] == "") ? "" : "Photogallery_1579749658_f8357c8179/gallery_2/" + files[i];
    }

    /**
     * Looks up the image row whose _data column equals the file's absolute path and builds its
     * content URI from the row id. If there is no row but the file exists, it inserts a row
     * holding only the path and returns the new URI. It returns null when the file is missing, and
     * the cursor is closed on every path.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (!file.exists()) {
                return null;
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateFragmentCaption(int position, boolean visible, boolean animate) {
        // Positions outside the adapter are ignored; this matters when onPageScrolled asks for the
        // page after the last one.
        if (position >= 0 && position < this.adapter.getCount()) {
            // Goes through instantiateItem rather than the weak-reference map, so it gets the
            // fragment even when the map has no live entry for this page.
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // While dragging, the page at this position and the one to its right can both be on
        // screen, so both get the current state without animation.
        updateFragmentCaption(i, this.captionsVisible, false);
        updateFragmentCaption(i + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int i) {
        this.pager.activeView = null;
        updateFragmentCaption(i, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1579749658_f8357c8179_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; any other style is returned
     * unchanged.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        // Parent navigation is offered only while the material theme is active.
        return themeChecker.isThemeActive(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }


    public boolean onContextItemSelected(MenuItem menuItem) {
        // The menu always acts on the pager's current page, not on the view the menu was opened
        // from.
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed with no action, and other groups go to the superclass.
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.canSetWallpaper) {
                    ensureStoragePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (this.canShare) {
                    Intent chooser = createShareChooser(currentItem);
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Photogallery_1579749658_f8357c8179_activity_title);
        // A saved state without the "CaptionState" key gives true; a fresh start uses
        // captionsEnabledByDefault.
        this.captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabledByDefault;
        this.viewerSettings = ViewerSettings.getInstance(this);
        // Paired with unregisterReceiver in onDestroy; the receiver must be live before any direct
        // wallpaper set so its broadcast is caught.
        registerReceiver(this.wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The gap between pages is 16dp converted to pixels for this screen's density.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // viewerSettings is assigned above, before the adapter is attached, because pages are
        // built with it.
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        if (this.restoreIndexFromExtras) {
            Bundle extras = getIntent().getExtras();
            // -1 means no index was passed, and the pager stays where it is.
            int i = extras != null ? extras.getInt("index_position", -1) : -1;
            if (i != -1) {
                this.pager.setCurrentItem(i, false);
            }
        }
        // The same content ad slot is loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.brabefen.mason.mount.wallpaper.ads.AdConfig.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            // Group ids 1 and 3 are what onContextItemSelected switches on.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.canShare) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        // The inflated menu is trimmed to match the flags: the captions toggle goes when captions
        // are off by default, and the wallpaper item goes when wallpaper is disabled.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.canShare) {
            // The share item is added in code with the R.id.share id, so onOptionsItemSelected
            // handles it like an inflated item.
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // This keeps share in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon((int) R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.brabefen.mason.mount.wallpaper.ads.AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The toggle reaches three groups of pages: the current page is updated with
                // animation, other live pages through the weak-reference map without animation,
                // and pages built later through getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                updateFragmentCaption(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    WeakReference<Fragment> weakReference = this.adapter.fragmentRefs.get(i);
                    PhotoViewerFragment photoViewerFragment = weakReference != null ? (PhotoViewerFragment) weakReference.get() : null;
                    // Skips the current page, already updated, and pages whose fragment has been
                    // collected or destroyed.
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.share:
                Intent chooser = createShareChooser(this.pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only a grant continues the wallpaper flow, on the page current at that moment; a
                // denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Same "CaptionState" key and true fallback as onCreate and onSaveInstanceState.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    private void attachAsWallpaper(int i) {
        String photoPath;

        // Bails out when wallpaper is disabled or the position has no photo; otherwise photoPath
        // holds the asset path for the fallback below.
        if (!(this.canSetWallpaper && (photoPath = getPhotoPath(i)) != "")) {
            return;
        }
        // canSetWallpaper is true here, so the copy is saved under the "wallpaper" naming scheme.
        Uri fileUriWithPath = saveToPicturesFolder(i, this.canSetWallpaper);
        // The attach chooser is offered with a media-store content URI rather than the file URI;
        // if no such URI can be found or made, nothing happens.
        Uri mediaStoreUri = getMediaStoreUri(this, new File(fileUriWithPath.getPath()));
        if (mediaStoreUri != null) {
            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(mediaStoreUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            // The chosen app may read and write the image.
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // This starts the chosen app in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(chooser);

            } catch (ActivityNotFoundException e) {
                // Reached when no activity handles the chooser. A helper fallback is shown if one
                // exists; otherwise the asset is written directly with WallpaperManager.
                if (WallpaperHelper.hasFallbackHandler()) {
                    WallpaperHelper.showFallback(this);
                    return;
                }

                // No app handles ATTACH_DATA: set the wallpaper directly.
                try {
                    if (photoPath != "") {
                        try {
                            // Set before writing so the change broadcast triggers the success
                            // toast; reset on failure so a later outside change does not.
                            this.wallpaperSetInProgress = true;
                            InputStream stream = getResources().getAssets().open(photoPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(stream);
                            } finally {
                                stream.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e2) {
                            this.wallpaperSetInProgress = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (NullPointerException e3) {
                }
            }
        }
    }

    /**
     * On API 9 and above, or when the helper prefers a chooser, this goes through the attach flow.
     * Only older devices without that preference write the asset straight to WallpaperManager.
     */
    private void applyWallpaper(int i) {
        if (!this.canSetWallpaper) {
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {

            attachAsWallpaper(i);
        } else {
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                try {
                    this.wallpaperSetInProgress = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperSetInProgress = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * With WRITE_EXTERNAL_STORAGE already granted, this applies the wallpaper to the current page
     * at once. Otherwise it shows a rationale dialog or requests the permission directly, and the
     * grant continues in onRequestPermissionsResult under request code 2.
     */
    private void ensureStoragePermission() {
        this.storageRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // The permission is requested only when the positive button is pressed.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579749658_f8357c8179.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1579749658_f8357c8179.this.storageRequestCode);
                        }
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return;
            }
        }
        applyWallpaper(this.pager.getCurrentItem());
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which tells them apart by the button id it receives.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }
}
