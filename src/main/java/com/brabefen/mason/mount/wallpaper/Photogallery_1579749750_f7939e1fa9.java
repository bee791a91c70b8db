/*
 * Shows photos bundled as app assets in a swipeable pager, one fragment per entry of a file-name
 * string array, with parallel arrays for titles and captions. From the options or context menu the
 * user can toggle captions, share the current photo or set it as wallpaper. Sharing copies the
 * asset into private storage and hands it out through a FileProvider uri. Setting a wallpaper
 * first checks storage-write permission, then copies the asset into public Pictures, resolves a
 * MediaStore uri and opens a "set as" chooser, or streams the asset to WallpaperManager directly.
 * Caption visibility is kept in captionsVisible, saved under "CaptionState", and pushed to live
 * fragments through weak references the adapter keeps.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1579749750_f7939e1fa9 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so all instances share it; its only use is isParentReachable's check for the
     * "material" theme.
     */
    private static MaterialThemeChecker navigationHelper = new MaterialThemeChecker();
    int selectedPosition = -1;
    /**
     * While false, onCreate ignores the "index_position" extra and the pager opens on page 0.
     */
    private boolean usePositionExtra = false;
    /**
     * Read once when the instance is built. It gates the wallpaper context entry, the options item
     * and both wallpaper methods.
     */
    private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
    /**
     * Gates the share menu entries and both share builders; when false they return null.
     */
    private boolean canShare = true;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * Set to 2 before every request; onRequestPermissionsResult only acts on case 2.
     */
    private int permissionRequestCode;
    /**
     * When false, the captions menu item is removed and a fresh start shows no captions.
     */
    private boolean captionsEnabledDefault = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared by the receiver after
     * its toast, or on IOException. This makes the success toast fire once per direct set.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsEnabledDefault;
    /**
     * Loaded in onCreate before the adapter is attached, so every fragment built by getItem
     * receives the loaded settings.
     */
    private ViewerSettings viewerSettings = null;
    /**
     * Copies the photo asset into a subfolder of the public Pictures directory under a name that
     * is not yet taken, then asks the media scanner to index it. On IOException the partial copy
     * is deleted, the failure toast shows and the destination uri is still returned, so callers
     * may get a uri whose file is absent.
     */
    private Uri copyAssetToPictures(int photoIndex, boolean isWallpaper) {
        Uri destination = null;
        // Empty when the index is out of range or the array entry is empty, which skips the whole
        // copy.
        String fullPhotoPath = getPhotoPath(photoIndex);

        if (fullPhotoPath != "") {
            Uri parsed = Uri.parse(fullPhotoPath);
            if (parsed != null) {
                String fileName = parsed.getLastPathSegment();
                // The extension keeps its dot: "sunset.png" gives ".png".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                String prefix = isWallpaper ? "wallpaper" : "image";

                // For wallpapers the base name becomes "wallpaper" but the original extension
                // stays, so "sunset.png" is saved as wallpaper.png, then wallpaper1.png on the
                // next set. Plain images keep their own name.
                if (isWallpaper) {
                    prefix = "wallpaper";

                    if ((fileName != null) && (!"".equals(fileName))) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = prefix;
                    } else {
                        ext = ".jpg";
                        fileName = prefix;
                    }
                } else {
                    if ((fileName == null) || ("".equals(fileName))) {
                        ext = ".jpg";
                        fileName = prefix;
                    }
                }

                File dir;
                // FROYO and later use the public Pictures API; older builds build the same path
                // from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Mason Mount Wallpaper"
                    );
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator +
                            "Mason Mount Wallpaper");
                }

                // Creates the folder and any missing parents on first use.
                if (!dir.exists()) dir.mkdirs();

                String destPath = dir.getAbsolutePath();
                if (destPath != null) destPath = buildUniqueFileUri(destPath, fileName, ext);

                destination = (destPath != null ? Uri.parse(destPath) : null);
                File destFile = (destination != null ? new File(destination.getPath()) : null);

                if (destFile != null) {
                    try {
                        AssetFileDescriptor sourceFd = getResources().getAssets().openFd(fullPhotoPath);
                        copyStream(sourceFd, destFile);

                        // Tells the media scanner about the new file so gallery apps and
                        // MediaStore can list it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file so no truncated image stays in Pictures.
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return destination;
    }

    /**
     * Returns a content uri for the image at file's path. It takes the first MediaStore row whose
     * DATA column equals the absolute path, giving EXTERNAL_CONTENT_URI plus "/42" for id 42. With
     * no row and the file present, it inserts a row holding only DATA and returns the new uri.
     * Otherwise it returns null. The cursor is closed in finally, even on the early return.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();

        Uri photoUri = null;
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { path }, null);
        try {
            // moveToFirst is false on an empty cursor, which sends a missing row to the insert
            // branch.
            if ((c != null) && c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                photoUri = Uri.withAppendedPath(contentUri, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            return photoUri;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static String buildUniqueFileUri(String dirPath, String namePrefix, String extension) {
        int i = 0;
        String candidateName = namePrefix + extension;
        File destFile = new File(dirPath, candidateName);

        while (destFile.exists()) {
            i++;
            candidateName = namePrefix + i + extension;
            destFile = new File(dirPath, candidateName);
        }

        return "file://" + dirPath + File.separator + candidateName;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Any IOException is logged and
     * rethrown so the caller can delete the destination.
     */
    private static void copyStream(AssetFileDescriptor asset, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            int n;
            while ( (n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                // Closing the buffered output flushes its last chunk, so the file is only complete
                // after this close.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * If write permission is held, the current page is set at once. Otherwise permission is
     * requested, with a rationale dialog first when the system asks for one. The grant arrives in
     * onRequestPermissionsResult, which sets whatever page is current at that moment.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        int perm = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (perm != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener is attached to both
                        // buttons, so the negative button only dismisses the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579749750_f7939e1fa9.this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, permissionRequestCode);
                        }
                    }
                });
            } else {
                // Uses the literal 2, the same code permissionRequestCode holds and
                // onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            setWallpaperDirect(photoPager.getCurrentItem());
        }
    }

    /**
     * Inner, not static, so it can read and clear the activity's wallpaperPending. Any
     * wallpaper-changed broadcast that comes while the flag is set produces the success toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {}

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter builds pages through getItem and destroys off-screen ones.
     * fragmentRefs maps each position to a weak reference so the caption toggle can reach live
     * fragments without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Clearing the reference makes later lookups for this position return null; the map entry
         * itself stays.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) fragmentRef.clear();
        }

        /**
         * The file-name array sets the page count. The titles and captions arrays must have at
         * least as many entries, or getItem indexes past their end.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Photogallery_1579749750_f7939e1fa9_photo_files).length;
        }

        /**
         * The asset path uses the same folder as getPhotoPath. The current captionsVisible is
         * passed so newly built pages match the last toggle.
         */
        public final Fragment getItem(int position) {
            PhotoViewerFragment frag = null;
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Photogallery_1579749750_f7939e1fa9_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Photogallery_1579749750_f7939e1fa9_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Photogallery_1579749750_f7939e1fa9_photo_captions);

                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    frag = PhotoViewerFragment.newInstance("Photogallery_1579749750_f7939e1fa9/gallery_6/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, viewerSettings);
                }
            }

            return frag;
        }

        /**
         * super returns the fragment already held for the position or builds one through getItem.
         * Replacing the reference each time keeps the map pointing at the instance in use.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);

            if (item != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment)item;

                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) fragRef.clear();

                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }

            return item;
        }
    }

    /**
     * The bounds check drops -1 and the position+1 that onPageScrolled passes for the last page.
     * instantiateItem here acts as a lookup of the existing fragment, and recreate is forwarded to
     * it.
     */
    private void refreshFragmentAt(int position, boolean captionsVisible, boolean recreate) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, position);
            if (frag != null) frag.setCaptionVisible(captionsVisible, recreate);
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onOkListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkListener)
                .setNegativeButton(android.R.string.cancel, onOkListener)
                .create()
                .show();
    }

    /**
     * Copies the asset into getFilesDir() under the current millisecond time plus the original
     * extension, for example 1234.jpg. It exposes the copy through the FileProvider authority
     * packageName + ".provider". It returns null when sharing is off, the path is empty or any
     * step of the copy throws.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent intent = null;

        if (canShare) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String fullPhotoPath = getPhotoPath(photoIndex);

            if (fullPhotoPath != "") {
                String fileExt = fullPhotoPath.substring(fullPhotoPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileExt;
                File cacheFile = new File(getFilesDir(), fileName);

                try (InputStream stream = getAssets().open(fullPhotoPath);
                        FileOutputStream fos = new FileOutputStream(cacheFile)) {
                    byte[] buffer = new byte[1024];

                    int read = 0;
                    while ((read = stream.read(buffer, 0, 1024)) > 0) fos.write(buffer, 0, read);

                    final Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", cacheFile);

                    // The read grant lets the receiving app open the content uri without storage
                    // permission of its own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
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
     * Wraps the share intent in a chooser titled share_using. A null from createShareIntent stays
     * null, and both callers then skip startActivity.
     */
    private Intent createShareChooser(int photoIndex) {
        Intent chooser = null;

        if (canShare) {
            Intent shareIntent = createShareIntent(photoIndex);

            if (shareIntent != null) {
                chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooser;
    }

    /**
     * Builds the asset-relative path, folder + "/" + file name. For index 0 with first entry
     * "a.jpg" this gives ".../gallery_6/a.jpg"; out-of-range indexes give "".
     */
    private String getPhotoPath(int photoIndex) {
        String rv = "";
        String photoDirectory = "Photogallery_1579749750_f7939e1fa9/gallery_6";
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1579749750_f7939e1fa9_photo_files);

        if ((photoIndex >= 0) && (photoIndex < photoFiles.length) && (photoFiles[photoIndex] != "")) {
            rv = photoDirectory + "/" + photoFiles[photoIndex];
        }

        return rv;
    }

    /**
     * On GINGERBREAD and later, or when WallpaperHelper prefers the chooser, control goes to
     * attachAsWallpaper. Otherwise the asset is streamed straight into WallpaperManager.
     */
    private void setWallpaperDirect(int photoIndex) {
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred())) {
                attachAsWallpaper(photoIndex);
            } else {
                String fullPhotoPath = getPhotoPath(photoIndex);

                if (fullPhotoPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast it
                        // triggers finds the flag already true.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(fullPhotoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(is);
                        } finally {
                            // Closes the asset stream even when setStream throws; the IOException
                            // still reaches the catch below.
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
     * Copies the asset to public Pictures with the wallpaper name, since canSetWallpaper is true
     * here, and resolves its MediaStore uri. It then opens an ACTION_ATTACH_DATA chooser with read
     * and write grants. If no activity can take it, WallpaperHelper's fallback or a direct
     * setStream is used instead.
     */
    private void attachAsWallpaper(int photoIndex) {
        if (canSetWallpaper) {
            String fullPhotoPath = getPhotoPath(photoIndex);
            if (fullPhotoPath != "") {
                Uri sourceUri = copyAssetToPictures(photoIndex, canSetWallpaper);
                // copyAssetToPictures yields null only for an empty path, which the check above
                // already excludes.
                File f = new File(sourceUri.getPath());
                // If the copy failed, the file is absent and no row is inserted, so uri is null.
                // Nothing starts, and the copy's failure toast is the only feedback.
                Uri uri = findOrInsertMediaUri(this, f);

                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser gets NEW_TASK, so the target may open in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch(ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (fullPhotoPath != "") {
                                    try {
                                        // The same pending-flag protocol as setWallpaperDirect,
                                        // used when no "set as" handler exists.
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(fullPhotoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) { }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    /**
     * While dragging, pages position and position+1 are both on screen, so both get
     * captionsVisible without being recreated.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshFragmentAt(position, captionsVisible, false);
        refreshFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        photoPager.activeView = null;
        refreshFragmentAt(position, captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1579749750_f7939e1fa9_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts; any other style id
     * passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int rv = super.getDetailOverridesResId();

        if (rv == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            rv = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (rv == R.style.DetailOverrides_UnpinnedNoImage) {
            rv = R.style.DetailOverrides_PinnedNoImage;
        }

        return rv;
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
        return navigationHelper.isThemeActive(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is consumed without action, and any other group goes to super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int selectedPosition = photoPager.getCurrentItem();

        if (selectedPosition != -1) {
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (canSetWallpaper) {
                        checkPermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3: // Share
                    if (canShare) {
                        Intent chooser = createShareChooser(selectedPosition);
                        if (chooser != null) {
                            startActivity(chooser);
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

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1579749750_f7939e1fa9_activity_title);

        // A fresh start uses captionsEnabledDefault. A recreated activity reads "CaptionState",
        // falling back to true when the key is missing.
        captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabledDefault);
        viewerSettings = ViewerSettings.getInstance(this);

        // Register receiver to catch when wallpaper changes
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangeReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, for example 32 px at density 2.0.
        int marginPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
        photoPager.setPageMargin(marginPx);
        // captionsVisible and viewerSettings are assigned above this line because getItem reads
        // both as soon as the adapter is attached.
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        if (usePositionExtra) {
            Bundle extras = getIntent().getExtras();
            // A missing extra gives -1, which leaves the pager on page 0.
            int index = (extras != null ? extras.getInt("index_position", -1) : -1);

            if (index != -1) {
                photoPager.setCurrentItem(index, false);
            }
        }

        // Load the content ad
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Adds wallpaper under group 1 and share under group 3; onContextItemSelected dispatches on
     * these group ids.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions item when captions are off by default and the wallpaper item when
     * wallpapers are disabled. The share item is added in code under R.id.share, the id
     * onOptionsItemSelected handles.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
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

    /**
     * Reloads the content ad into the same layout slot used in onCreate.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /**
     * The captions toggle recreates the current page and updates every other live fragment found
     * through the weak references without recreating it. Pages built later pick up the new value
     * through getItem.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                captionsVisible = !captionsVisible;

                int currentPosition = photoPager.getCurrentItem();
                refreshFragmentAt(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment)fragment;
                    if ((i != currentPosition) && (frag != null)) {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                break;
            case R.id.share:
                Intent chooser = createShareChooser(photoPager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * An empty grantResults, as from a cancelled request, counts as a denial, and a denial does
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: // Wallpaper permission
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setWallpaperDirect(photoPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the same key, with the same default, as onCreate.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the caption state under the key that onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * onCreate looks up R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a LinearLayout
     * in the current layout.
     */
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
}
