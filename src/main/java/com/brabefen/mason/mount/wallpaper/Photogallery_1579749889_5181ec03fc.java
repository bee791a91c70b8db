/*
 * Shows a swipeable gallery of bundled asset photos, one PhotoViewerFragment per page, with menus
 * for toggling captions, sharing a photo and setting it as wallpaper. Photo paths come from a
 * string-array resource prefixed with a fixed asset folder, and the pager adapter builds each page
 * from that array and the parallel titles and captions arrays. The adapter keeps weak references
 * to live pages so caption changes can reach them. Setting a wallpaper first passes the
 * write-storage permission check. It then either streams the asset straight to WallpaperManager,
 * or copies it into the public Pictures folder, registers it in MediaStore and offers an
 * attach-data chooser. The wallpaperPending flag is set before a direct set and cleared by the
 * wallpaper-changed receiver, which is registered in onCreate and unregistered in onDestroy.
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

public class Photogallery_1579749889_5181ec03fc extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance; isParentReachable uses it to test
     * whether the material theme is active.
     */
    private static AndromoActivity.MaterialThemeChecker themeHelper = new AndromoActivity.MaterialThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private int permissionRequestCode;
    int selectedPosition = -1;
    /**
     * When true, onCreate opens the pager at the page given by the index_position extra instead of
     * page 0.
     */
    private boolean hasIndexExtra = false;
    /**
     * Read from the feature flag once, at construction; it gates the wallpaper menu item, the
     * context-menu entry and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Caption state used on a fresh start, and also decides whether the captions menu item is kept
     * in onCreateOptionsMenu.
     */
    private boolean captionsDefault = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * True from the start of a direct WallpaperManager set until the wallpaper-changed broadcast
     * arrives; the receiver shows its success toast only while this is set.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so this copies captionsDefault declared above;
     * onCreate and onRestoreInstanceState overwrite it.
     */
    private boolean captionsVisible = this.captionsDefault;
    private ViewerSettings viewerSettings = null;

    private Uri getSavedImagePath(int position, boolean asWallpaper) {
        String assetPath = this.getPhotoPath(position);
        File file = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                // The extension runs from the last dot, so "beach.png" gives ".png".
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if (asWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File directory;
                // API 8 and up use the platform's public Pictures directory; older releases build
                // the same Pictures path under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
                }
                if (!directory.exists()) {
                    // mkdirs also creates any missing parent folders.
                    directory.mkdirs();
                }
                String savedPath = directory.getAbsolutePath();
                if (savedPath != null) {
                    savedPath = Photogallery_1579749889_5181ec03fc.uniqueFilePath(savedPath, baseName, extension);
                }
                Uri savedUri;
                if (savedPath != null) {
                    savedUri = Uri.parse(savedPath);
                    if (savedUri != null) {
                        file = new File(savedUri.getPath());
                    }
                } else {
                    savedUri = null;
                }
                if (file != null) {
                    try {
                        // An IOException from the copy skips the scanner broadcast and deletes the
                        // partial copy, but the Uri is still returned.
                        Photogallery_1579749889_5181ec03fc.copyAssetToFile(this.getResources().getAssets().openFd(assetPath), file);
                        // The scan request lets MediaStore and gallery apps see the new file.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return savedUri;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content Uri. When no row matches but the file exists, it inserts a row holding
     * only that path and returns the new Uri. Returns null when neither holds. The cursor is
     * closed in the finally block on every return path.
     */
    private static Uri insertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String uniqueFilePath(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        int counter = 0;
        File file = new File(directory, fileName);
        while (file.exists()) {
            // The counter is pre-incremented, so the first suffix is 1: with wallpaper.jpg
            // present, wallpaper1.jpg is tried next, then wallpaper2.jpg.
            fileName = baseName + ++counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Entry point for both wallpaper menus. When the write permission is already held, it sets the
     * current page as wallpaper at once. Otherwise it asks for the permission, and
     * onRequestPermissionsResult resumes the set on a grant. Request code 2 is the code that
     * onRequestPermissionsResult checks for.
     */
    private void requestWritePermission() {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, a rationale dialog is shown first. Only the positive button
            // goes on to the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showRationaleDialog(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579749889_5181ec03fc.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1579749889_5181ec03fc.this.permissionRequestCode);
                        }
                    }
                });
                return;
            }
            // Asks directly when no rationale is needed, for example on the first request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        this.setWallpaper(this.viewPager.getCurrentItem());
    }

    /**
     * Applies a caption state to the fragment at a position. Positions outside 0 to count-1 are
     * ignored, so callers may pass a neighbour index freely. instantiateItem returns the page's
     * fragment, creating it through getItem if the adapter holds none, and records a weak
     * reference to it as a side effect. toggled is passed through to setCaptionVisible unchanged.
     */
    private void setFragmentState(int position, boolean showCaptions, boolean toggled) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaptions, toggled);
            }
        }
    }

    /**
     * Buffered copy with an 8 KB chunk. Both streams are closed in the finally block, input first.
     * Any IOException is printed and rethrown, so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            // read returns -1 at end of stream; a 20,000-byte asset is copied as 8192, 8192 and
            // 3616 bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showRationaleDialog(String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Builds an ACTION_SEND intent for one photo. The asset is copied into the app-private files
     * directory under a millisecond timestamp plus the asset's extension, then exposed through
     * FileProvider so other apps can read it. Returns null when sharing is off, the position has
     * no photo, or any step of the copy or Uri lookup throws. Try-with-resources closes both
     * streams before the intent is returned.
     */
    private Intent buildShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetPath = this.getPhotoPath(position);
            if (assetPath != "") {
                // The extension runs from the last dot of the asset path, so the copy keeps the
                // asset's image type.
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(this.getFilesDir(), fileName);
                try (InputStream inputStream = this.getAssets().open(assetPath);
                        FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read;
                        // The loop ends when read returns -1 at end of stream, and also on a 0
                        // result.
                        if ((read = inputStream.read(buffer, 0, 1024)) <= 0) break;
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // The authority is the package name plus ".provider". getUriForFile throws
                    // when no matching provider covers the file, and the catch turns that into
                    // null.
                    Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    // The flag grants the receiving app read access to the stream Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                }
                catch (Exception exception) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled share_using; returns null when sharing is
     * off or the intent could not be built, and callers then start nothing.
     */
    private Intent createShareChooser(int position) {
        if (this.shareEnabled) {
            Intent intent = this.buildShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a pager position to an asset-relative path by prefixing the fixed gallery folder, so an
     * entry "a.jpg" becomes "Photogallery_1579749889_5181ec03fc/gallery_11/a.jpg". Out-of-range
     * positions give an empty string, which every caller checks before use.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Photogallery_1579749889_5181ec03fc_photo_files);
        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            return "Photogallery_1579749889_5181ec03fc/gallery_11/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Sets the page's photo as wallpaper. Below API 9, unless WallpaperHelper prefers the chooser,
     * the asset is streamed directly into WallpaperManager; every other case goes through
     * setWallpaperViaChooser. wallpaperPending is raised before the stream is opened so the
     * receiver can report success, and it is lowered again with a failure toast on IOException.
     */
    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String assetPath = this.getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream inputStream = this.getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // Closing in finally releases the asset stream even when setStream
                            // throws.
                            inputStream.close();
                        }
                        this.getActivityTitleForAnalytics();
                        return;
                    }
                    catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            this.setWallpaperViaChooser(position);
        }
    }

    /**
     * Copies the photo into the public Pictures folder as a wallpaper file, gets its MediaStore
     * content Uri and offers an ACTION_ATTACH_DATA chooser so the user picks the app that applies
     * it. When no activity can take the chooser, WallpaperHelper's fallback is shown if one
     * exists; otherwise the asset is streamed into WallpaperManager exactly as in setWallpaper.
     */
    private void setWallpaperViaChooser(int position) {
        if (this.wallpaperEnabled) {
            String assetPath = this.getPhotoPath(position);
            if (assetPath != "") {
                // wallpaperEnabled is passed as asWallpaper and is true inside this guard, so the
                // copy is named "wallpaper" with the asset's extension.
                Uri savedUri = this.getSavedImagePath(position, this.wallpaperEnabled);
                Uri contentUri = Photogallery_1579749889_5181ec03fc.insertMediaUri(this, new File(savedUri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags give the chosen app access to the content Uri, which it
                    // could not open otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                        return;
                    }
                    catch (ActivityNotFoundException activityNotFoundException) {
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }
                        try {
                            if (assetPath != "") {
                                try {
                                    this.wallpaperPending = true;
                                    InputStream inputStream = this.getResources().getAssets().open(assetPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    this.getActivityTitleForAnalytics();
                                    return;
                                }
                                catch (IOException e) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        }
                        catch (NullPointerException nullPointerException) {
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // While a drag is in progress, the page at position and the one after it are both on
        // screen, so both receive the current caption state without the toggled flag. Between
        // pages 2 and 3, position is 2, so pages 2 and 3 are updated; on the last page, position+1
        // equals the count and the bounds check skips it.
        this.setFragmentState(position, this.captionsVisible, false);
        this.setFragmentState(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the custom pager's activeView field before the new page's caption state is
        // applied.
        this.viewPager.activeView = null;
        this.setFragmentState(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Photogallery_1579749889_5181ec03fc_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and passes any other style
        // id through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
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
        // The parent activity is reachable only while the material theme is active.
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
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // Group ids match those added in onCreateContextMenu: 1 is the wallpaper entry and 3 is
        // the share entry. Group 2 is consumed without any action.
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 3: {
                if (this.shareEnabled) {
                    Intent intent = this.createShareChooser(currentItem);
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                return true;
            }
            case 2: {
                return true;
            }
            // Case 1 has no body, so control leaves the switch and reaches the wallpaper request
            // below.
            case 1: 
        }
        if (this.wallpaperEnabled) {
            this.requestWritePermission();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Photogallery_1579749889_5181ec03fc_activity_title);
        // A saved bundle missing the key restores captions as visible; a fresh start uses
        // captionsDefault.
        boolean showCaptions = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsDefault;
        this.captionsVisible = showCaptions;
        this.viewerSettings = ViewerSettings.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        this.registerReceiver(this.wallpaperReceiver, filter);
        // The adapter must exist before setAdapter below, and its getItem reads viewerSettings,
        // which is assigned just above.
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The 16dp margin becomes 32px at density 2.0.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.hasIndexExtra) {
            Bundle extras = this.getIntent().getExtras();
            // -1 marks a missing extra; a valid index jumps there without scroll animation.
            int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if (index != -1) {
                this.viewPager.setCurrentItem(index, false);
            }
        }
        // onDelayedAdLoad repeats this load into the same layout.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Every entry uses item id 0, so onContextItemSelected dispatches on the group id
            // alone: 1 is wallpaper and 3 is share.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle stays in the menu only when captions are on by default.
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // The share item is added in code, not from the menu resource. It always shows as an
            // action with the share icon, and onOptionsItemSelected handles its id.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, linearLayout, AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            // Flips the caption flag and applies it to the current page with toggled true, then to
            // every other page that still has a live weak reference with toggled false. Pages
            // created later pick up the new state, because getItem reads captionsVisible.
            case R.id.captions: {
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.viewPager.getCurrentItem();
                this.setFragmentState(currentItem, this.captionsVisible, true);
                for (int index = 0; index < this.pagerAdapter.getCount(); index++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)fragment;
                    if (index != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                this.requestWritePermission();
                return true;
            }
            // Share has no body in the switch, so it reaches the chooser launch below.
            case R.id.share: 
        }
        Intent intent = this.createShareChooser(this.viewPager.getCurrentItem());
        if (intent != null) {
            this.startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2, the write-permission request, is handled here; other codes go to
        // the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before reading the first result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setWallpaper(this.viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Uses the same key and the same default of true as onCreate.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Written after the superclass call; onCreate and onRestoreInstanceState read this key
            // back.
            bundle.putBoolean("CaptionState", this.captionsVisible);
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

    /**
     * Listens for the system wallpaper-changed broadcast. It shows the success toast only when
     * this activity started a direct set and ignores any other wallpaper change. Clearing the flag
     * means each set gives at most one toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Photogallery_1579749889_5181ec03fc.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1579749889_5181ec03fc.this.wallpaperPending = false;
            }
        }
    }

    /**
     * State-saving pager adapter that also maps each position to a weak reference of its live
     * fragment. The activity can then reach on-screen pages to change captions, without keeping
     * destroyed fragments in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // The map entry stays in place after its reference is cleared, so later lookups get
            // null from get() and skip that page.
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count equals the length of the photo files array. getItem indexes the
            // titles and captions arrays by the same position, so each needs at least as many
            // entries.
            return Photogallery_1579749889_5181ec03fc.this.getResources().getStringArray(R.array.Photogallery_1579749889_5181ec03fc_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Photogallery_1579749889_5181ec03fc.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1579749889_5181ec03fc_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579749889_5181ec03fc_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579749889_5181ec03fc_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // captionsVisible is read when the page is created, so new pages start with
                    // the caption state that is current at that moment.
                    return PhotoViewerFragment.newInstance("Photogallery_1579749889_5181ec03fc/gallery_11/" + photoFiles[position], photoTitles[position], photoCaptions[position], Photogallery_1579749889_5181ec03fc.this.captionsVisible, Photogallery_1579749889_5181ec03fc.this.viewerSettings);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The superclass returns the page's existing fragment or a new one from getItem. Any
            // older reference for the position is cleared and replaced by one to this fragment.
            Object object = super.instantiateItem(viewGroup, position);
            if (object != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return object;
        }
    }

}
