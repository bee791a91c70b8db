/*
 * Shows the photos bundled as assets and listed in a string-array resource, one per page, and lets
 * the user set the current photo as wallpaper or share it. A ViewPager backed by PhotoPagerAdapter
 * creates a viewer fragment for each entry. The adapter keeps weak references to live fragments,
 * so caption visibility can be pushed to them when toggled or while pages scroll. Wallpaper
 * requests pass a storage-permission check first, then either write the asset straight to
 * WallpaperManager or export it to the public Pictures folder and offer a "set as" chooser. The
 * wallpaperPending flag is shared with a broadcast receiver that shows a success toast after the
 * system reports a wallpaper change.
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

public class Photogallery_1579749699_7a5fdb65b2 extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one checker is shared by every instance; isParentReachable asks it whether the
     * "material" theme is active.
     */
    private static AndromoActivity.MaterialThemeChecker themeHelper = new AndromoActivity.MaterialThemeChecker();
    /**
     * Null until onCreate fetches it; handed to each fragment the adapter creates.
     */
    ViewerSettings viewerSettings;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    /**
     * Final because the constructor creates it; registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * False in the constructor; decides whether the captions menu item is kept and the caption
     * state on a fresh start.
     */
    private boolean captionsEnabled;
    /**
     * Current caption state: saved under "CaptionState", passed to newly created fragments, and
     * flipped by the captions menu item.
     */
    private boolean captionsVisible;
    /**
     * Holds request code 2 so the rationale dialog's listener requests with the same code that
     * onRequestPermissionsResult handles.
     */
    private int storagePermissionRequest;
    /**
     * onCreate reads the "index_position" extra only when this is true.
     */
    private boolean restoreIndex = false;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * True only between a direct WallpaperManager write and the broadcast that confirms it, or
     * until that write fails.
     */
    private boolean wallpaperPending;

    /**
     * Fields are set here before onCreate runs; FeatureFlags is asked once per instance whether
     * wallpaper is off, and captionsVisible starts equal to captionsEnabled.
     */
    public Photogallery_1579749699_7a5fdb65b2() {
        wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
        shareEnabled = true;
        captionsEnabled = false;
        wallpaperChangedReceiver = new WallpaperSetReceiver();
        wallpaperPending = false;
        captionsVisible = captionsEnabled;
        viewerSettings = null;
    }

    /**
     * Writes asset n to WallpaperManager directly only on builds below API 9 when
     * WallpaperHelper.isChooserPreferred() returns false; otherwise it hands off to
     * launchSetAsWallpaper. Does nothing when wallpaper is disabled.
     */
    private void applyWallpaper(final int n) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                final String photoPath = this.getPhotoPath(n);
                if (photoPath != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast finds it
                        // true and WallpaperSetReceiver shows the success toast.
                        wallpaperPending = true;
                        final InputStream open = this.getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(open);
                        } finally {
                            // Closes the asset stream even when setStream throws; an IOException
                            // from either call ends in the catch below.
                            open.close();
                        }
                        // The returned title is not used.
                        this.getActivityTitleForAnalytics();
                        return;
                    }
                    catch (IOException ex) {
                        // Cleared so that a later wallpaper change made elsewhere shows no success
                        // toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            else {
                // Reached on API 9 and later, or whenever the chooser is preferred.
                this.launchSetAsWallpaper(n);
            }
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; a 20000-byte asset is written as 8192,
     * 8192 and 3616 bytes. Closing the BufferedOutputStream in finally flushes the last partial
     * chunk, so the file is complete only after that block runs.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file) throws IOException {
        final byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                final int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            // Logged and rethrown so the caller can delete the partial file and report the
            // failure.
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    private Uri exportPhotoToPictures(final int n, final boolean forWallpaper) {
        final String photoPath = this.getPhotoPath(n);
        if (photoPath == "") {
            return null;
        }
        final Uri assetUri = Uri.parse(photoPath);
        if (assetUri == null) {
            return null;
        }
        final String lastPathSegment = assetUri.getLastPathSegment();
        // The extension keeps its dot, e.g. ".png" from "sea.png".
        final String assetExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        String extension;
        String baseName;
        // Wallpaper exports are always named "wallpaper" plus the asset's extension, e.g.
        // "wallpaper.png", and uniqueFileName adds a counter on repeats.
        if (forWallpaper) {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                extension = ".jpg";
                baseName = "wallpaper";
            }
            else {
                baseName = "wallpaper";
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            }
        }
        else if (lastPathSegment == null || "".equals(lastPathSegment)) {
            extension = ".jpg";
            baseName = "image";
        }
        else {
            extension = assetExtension;
            baseName = lastPathSegment;
        }
        File dir;
        // getExternalStoragePublicDirectory exists from API 8 on; older builds build the same
        // Pictures path by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
        }
        else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Mason Mount Wallpaper");
        }
        if (!dir.exists()) {
            // Creates the folder and any missing parents on the first export.
            dir.mkdirs();
        }
        String absolutePath = dir.getAbsolutePath();
        if (absolutePath != null) {
            absolutePath = uniqueFileName(absolutePath, baseName, extension);
        }
        File target = null;
        Uri uri;
        if (absolutePath != null) {
            uri = Uri.parse(absolutePath);
            if (uri != null) {
                target = new File(uri.getPath());
            }
        }
        else {
            uri = null;
        }
        if (target != null) {
            try {
                // openFd needs the asset stored uncompressed in the package; any IOException here
                // deletes the partial copy and shows the failure toast, and the URI is still
                // returned.
                copyAssetToFile(this.getResources().getAssets().openFd(photoPath), target);
                // The scan request lets the media store and gallery apps pick up the new file.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
            catch (IOException ex) {
                ex.printStackTrace();
                target.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return uri;
    }

    /**
     * Maps a pager index to the asset path, e.g. index 0 with first entry "a.jpg" gives
     * "Photogallery_1579749699_7a5fdb65b2/gallery_4/a.jpg". Returns "" for an index outside the
     * array. The array is read again on every call.
     */
    private String getPhotoPath(final int n) {
        final String[] photoFiles = this.getResources().getStringArray(R.array.Photogallery_1579749699_7a5fdb65b2_photo_files);
        if (n < 0 || n >= photoFiles.length || photoFiles[n] == "") {
            return "";
        }
        // PhotoPagerAdapter.getItem builds the same prefix, so the two must stay in step.
        return "Photogallery_1579749699_7a5fdb65b2" + "/" + "gallery_4" + "/" + photoFiles[n];
    }

    /**
     * Finds the image row whose _data column equals the file's absolute path and returns its
     * content URI. When there is no row but the file exists, it inserts a row holding only _data
     * and returns the insert result; otherwise it returns null. The finally block closes the
     * cursor on every return path.
     */
    private static Uri getMediaStoreUri(final Context context, final File file) {
        final String absolutePath = file.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // A row id of 42 gives EXTERNAL_CONTENT_URI followed by "/42".
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            }
            if (file.exists()) {
                final ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Exports photo n, looks up its media-store URI and offers an ACTION_ATTACH_DATA chooser so
     * another app can use the image, for example as wallpaper. If no activity can start, it calls
     * WallpaperHelper's fallback when hasFallbackHandler returns true, and otherwise writes the
     * asset to WallpaperManager directly.
     */
    private void launchSetAsWallpaper(final int n) {
        if (wallpaperEnabled) {
            String photoPath = this.getPhotoPath(n);
            if (photoPath != "") {
                // wallpaperEnabled is true here, so the export uses the "wallpaper" base name.
                Uri uri = exportPhotoToPictures(n, wallpaperEnabled);

                final Uri mediaStoreUri = getMediaStoreUri(this, new File(uri.getPath()));
                if (mediaStoreUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grants let the app the user picks read and write the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in a task of its own.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex) {
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                        }
                        else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Same direct path as in applyWallpaper: the flag is set
                                        // before setStream so the change broadcast triggers the
                                        // success toast.
                                        wallpaperPending = true;
                                        final InputStream stream = this.getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        this.getActivityTitleForAnalytics();
                                        return;
                                    }
                                    catch (IOException ex2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            }
                            catch (NullPointerException ex3) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    // Appends a counter to the name until no file with that name exists.
    private static String uniqueFileName(final String path, final String baseName, final String extension) {
        String fileName = baseName + extension;
        File file = new File(path, fileName);
        int n = 0;
        for (; file.exists(); file = new File(path, fileName)) {
            ++n;
            fileName = baseName + n + extension;
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Entry point for the wallpaper menu items. With storage write permission already granted it
     * applies the current page at once; otherwise it asks for the permission with code 2, after a
     * rationale dialog when Android says one should be shown, and onRequestPermissionsResult
     * applies the wallpaper later.
     */
    private void setWallpaperWithPermission() {
        // Kept in a field because the anonymous dialog listener reads it when requesting.
        storagePermissionRequest = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialogInterface, final int n) {
                        // Any other button leaves the permission unrequested.
                        if (n == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579749699_7a5fdb65b2.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Photogallery_1579749699_7a5fdb65b2.this.storagePermissionRequest);
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            this.applyWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * The same listener is set for OK and Cancel, so it has to tell the two apart by the button
     * argument.
     */
    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Sets caption visibility on the fragment for a position; positions outside the adapter range,
     * such as one past the last page, are ignored.
     */
    private void updatePageState(final int position, final boolean visible, final boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the live fragment for the position or creates it through
            // getItem, and in either case refreshes its entry in fragmentRefs.
            final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.viewPager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public final void onPageSelected(final int n) {
        this.viewPager.activeView = null;
        this.updatePageState(n, captionsVisible, false);
    }

    @Override
    public final void onPageScrolled(final int n, final float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress, the visible page and the one sliding in from the right
        // both get the current caption state, so the incoming page matches.
        this.updatePageState(n, captionsVisible, false);
        this.updatePageState(n + 1, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {
    }

    /**
     * Returns null when sharing is off or the share intent could not be built; both callers check
     * for null before starting it.
     */
    private Intent createShareChooser(final int n) {
        if (shareEnabled) {
            final Intent shareIntent = this.createShareIntent(n);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Copies the asset into the app's private files directory as "<current millis><extension>",
     * e.g. "<millis>.jpg", and returns an ACTION_SEND intent that carries a FileProvider URI for
     * that copy. Any exception during the copy or the URI lookup gives null.
     */
    private Intent createShareIntent(final int n) {
        if (shareEnabled) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            final String photoPath = this.getPhotoPath(n);
            if (photoPath != "") {
                final String extension = photoPath.substring(photoPath.lastIndexOf("."));
                final File file = new File(this.getFilesDir(), System.currentTimeMillis() + extension);
                try (final InputStream in = this.getAssets().open(photoPath);
                        final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    final byte[] buffer = new byte[1024];
                    while (true) {
                        final int read = in.read(buffer, 0, 1024);
                        // read returns -1 at end of stream; the test on <= 0 stops on that value
                        // and also on a zero-length read.
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // The authority must match a FileProvider declared as "<package>.provider";
                    // otherwise getUriForFile throws IllegalArgumentException, which the catch
                    // below turns into null.
                    final Uri uri = FileProvider.getUriForFile(getApplicationContext(), this.getPackageName() + ".provider", file);
                    // This lets the receiving app read the stream URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                }
                catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Photogallery_1579749699_7a5fdb65b2_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts; any other style passes
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        final int currentItem = this.viewPager.getCurrentItem();
        if (currentItem != -1) {
            Intent chooser;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        this.setWallpaperWithPermission();
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    // Returns true even when no chooser could be built, so the event counts as
                    // handled either way.
                    if (shareEnabled && (chooser = this.createShareChooser(currentItem)) != null) {
                        this.startActivity(chooser);
                        return true;
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Photogallery_1579749699_7a5fdb65b2_activity_title);
        if (bundle != null) {
            // Defaults to shown when the saved state has no "CaptionState" key.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        else {
            this.captionsVisible = captionsEnabled;
        }
        this.viewerSettings = ViewerSettings.getInstance(this);
        this.registerReceiver(this.wallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) this.findViewById(R.id.pager);
        // 16 dp between pages, e.g. 32 px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.restoreIndex) {
            final Bundle extras = this.getIntent().getExtras();
            int index;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            else {
                index = -1;
            }
            // -1 means the launching intent gave no page, so the pager stays on page 0.
            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }
        // onDelayedAdLoad loads into the same container again.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // This keeps share in the toolbar instead of the overflow menu.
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.set_as_wallpaper: {
                // No wallpaperEnabled check is needed here because onCreateOptionsMenu removes
                // this item when wallpaper is off.
                this.setWallpaperWithPermission();
                return true;
            }
            case R.id.share: {
                Intent chooser = this.createShareChooser(this.viewPager.getCurrentItem());
                if (chooser != null) {
                    this.startActivity(chooser);
                }
                return true;
            }
            case R.id.captions: {
                captionsVisible = !captionsVisible;
                final int currentItem = this.viewPager.getCurrentItem();
                this.updatePageState(currentItem, captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    if (i != currentItem) {
                        Fragment fragment;
                        // There is no entry for a position never instantiated, and the reference
                        // yields null after destroyItem cleared it or the fragment was collected.
                        if (pagerAdapter.fragmentRefs.get(i) != null) {
                            fragment = pagerAdapter.fragmentRefs.get(i).get();
                        }
                        else {
                            fragment = null;
                        }
                        final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                        if (photoViewerFragment != null) {
                            photoViewerFragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                return true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            case 2: {
                // A denial or an empty result, as with a cancelled request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page shown when the result arrives, which may differ from the page
                    // shown when permission was requested.
                    this.applyWallpaper(viewPager.getCurrentItem());
                    return;
                }
                return;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        if (bundle != null) {
            captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", captionsVisible);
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
        // The layout must contain R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
        // LinearLayout, since onCreate casts both.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending. Registered for
     * ACTION_WALLPAPER_CHANGED, it toasts only when the flag is set; changes made through the
     * chooser leave the flag false and show no toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * A FragmentStatePagerAdapter that builds one PhotoViewerFragment per photo. fragmentRefs maps
     * each position to the most recent fragment; the references are weak so the map does not keep
     * destroyed fragments alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
            super.destroyItem(viewGroup, n, o);
            // The entry stays in the map but now yields null, which onOptionsItemSelected treats
            // as no live fragment.
            if (this.fragmentRefs.get(n) != null) {
                this.fragmentRefs.get(n).clear();
            }
        }

        @Override
        public final int getCount() {
            // The count comes from the files array, so the titles and captions arrays must be at
            // least as long, or getItem fails with an index out of bounds.
            return Photogallery_1579749699_7a5fdb65b2.this.getResources().getStringArray(R.array.Photogallery_1579749699_7a5fdb65b2_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int n) {
            final Resources resources = Photogallery_1579749699_7a5fdb65b2.this.getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Photogallery_1579749699_7a5fdb65b2_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579749699_7a5fdb65b2_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579749699_7a5fdb65b2_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Passing the current captionsVisible means pages created after a toggle start
                    // in the toggled state.
                    return PhotoViewerFragment.newInstance("Photogallery_1579749699_7a5fdb65b2" + "/" + "gallery_4" + "/" + photoFiles[n], photoTitles[n], photoCaptions[n], captionsVisible, viewerSettings);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(final ViewGroup viewGroup, final int n) {
            // The superclass returns the live fragment for the position or creates one through
            // getItem; the cast below expects every page to be a PhotoViewerFragment.
            final Object item = super.instantiateItem(viewGroup, n);
            if (item != null) {
                final PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                if (this.fragmentRefs.get(n) != null) {
                    this.fragmentRefs.get(n).clear();
                }
                // Replaces any earlier reference for this position, so the map always points at
                // the newest fragment.
                this.fragmentRefs.put(n, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }
    }
}
