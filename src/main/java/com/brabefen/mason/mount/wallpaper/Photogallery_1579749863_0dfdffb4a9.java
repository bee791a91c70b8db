/*
 * Shows a set of bundled photo assets in a swipeable pager and lets the user toggle captions,
 * share the current photo, or set it as the wallpaper. The page-change callbacks, the options-menu
 * handler and the adapter's getItem all read the shared captionsVisible flag, so pages already on
 * screen and pages created later agree on caption state. Sharing copies the asset into private
 * storage and exposes it through a FileProvider Uri. Setting a wallpaper first passes a
 * storage-permission check, then either streams the asset to WallpaperManager or saves a copy to
 * public Pictures, resolves its MediaStore Uri and offers an ACTION_ATTACH_DATA chooser. The
 * waitingForWallpaperResult flag links those wallpaper paths to the receiver that onCreate
 * registers and onDestroy unregisters.
 */
package com.brabefen.mason.mount.wallpaper;

import android.Manifest;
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

public class Photogallery_1579749863_0dfdffb4a9 extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance and read only by isParentReachable.
     */
    private static MaterialThemeChecker navHelper = new MaterialThemeChecker();

    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent;
     * while false the pager opens on page 0.
     */
    private boolean restoreIndexFromIntent = false;

    /**
     * Fixed once at construction; it gates the wallpaper menu entries and both wallpaper-setting
     * paths.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * While false, onCreateOptionsMenu removes the captions item, and a fresh start (no saved
     * state) begins with captions hidden.
     */
    private boolean captionsAvailable = false;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before WallpaperManager.setStream, so that only the wallpaper change this
     * activity started shows the success toast in WallpaperChangeReceiver; cleared on IOException
     * or after the toast.
     */
    private boolean waitingForWallpaperResult = false;

    /**
     * Field initialisers run in order, so this takes captionsAvailable's value; onCreate and
     * onRestoreInstanceState later overwrite it.
     */
    private boolean captionsVisible = captionsAvailable;
    private static final String CAPTION_BUNDLE_KEY = "CaptionState";
    /**
     * Passed to every fragment that getItem creates, so onCreate assigns it before setAdapter can
     * build the first pages.
     */
    private ViewerSettings viewerSettings = null;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style id is
        // returned unchanged.
        int detailOverrides = super.getDetailOverridesResId();
        if (detailOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverrides = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverrides == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverrides = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverrides;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activities come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The Up navigation target counts as reachable only when navHelper reports the material
        // theme for the key "material".
        return navHelper.isThemeActive(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1579749863_0dfdffb4a9_activity_title);
    }

    // Scroll Listener
    // -------------------------------
    private void updateFragment(int position, boolean isVisible, boolean animate) {
        // The bounds check is needed because the scroll callback also passes position + 1, which
        // equals getCount() while on the last page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // FragmentStatePagerAdapter returns the fragment that already exists for this
            // position, or builds one through getItem; either way the overridden instantiateItem
            // refreshes fragmentRefs.
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (f != null) {
                f.setCaptionVisible(isVisible, animate);
            }
        }
    }

    /**
     * Clears the pager's activeView and reapplies the current caption state, without
     * animation, to the page at this position.
     */
    public final void onPageSelected(int position) {
        viewPager.activeView = null;
        updateFragment(position, captionsVisible, false);
    }

    public final void onPageScrollStateChanged(int position) { }

    /**
     * Both the page being left and the page coming in get the caption state while dragging; for
     * example, at position 3 pages 3 and 4 are updated, so the incoming page already matches when
     * it settles.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragment(position, captionsVisible, false); // Update scrolling-from fragment
        updateFragment(position + 1, captionsVisible, false); // Update scrolling-to fragment
    }

    // Pager Adapter
    // -----------------------------
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let the options-menu handler reach live page fragments without keeping
         * destroyed ones in memory; entries are cleared but never removed, so a key can map to an
         * empty reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<>();
        }

        /**
         * The three resource arrays are read with the same index, so the titles and captions
         * arrays need at least as many entries as photo_files, whose length sets getCount.
         */
        public final Fragment getItem(int position) {
            Resources r = getResources();
            if (r != null) {
                String[] files = r.getStringArray(R.array.Photogallery_1579749863_0dfdffb4a9_photo_files);
                String[] titles = r.getStringArray(R.array.Photogallery_1579749863_0dfdffb4a9_photo_titles);
                String[] text = r.getStringArray(R.array.Photogallery_1579749863_0dfdffb4a9_photo_captions);
                if (files != null && titles != null && text != null) {
                    // Asset paths are the gallery folder plus the file entry; for example, an
                    // entry "sea.jpg" becomes ".../gallery_10/sea.jpg" relative to the assets
                    // root.
                    String file = "Photogallery_1579749863_0dfdffb4a9/gallery_10/" + files[position];
                    return PhotoViewerFragment.newInstance(file,
                            titles[position],
                            text[position],
                            captionsVisible,
                            viewerSettings);

                }
            }

            // Reached only when resources or one of the arrays is unavailable.
            return null;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) obj;
                // Any previous reference for this position is cleared before it is replaced, so a
                // stale fragment is never reached through the map.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return obj;
        }

        public final void destroyItem(ViewGroup container, int position, Object obj) {
            super.destroyItem(container, position, obj);
            // The key stays in the map with an empty reference; the caption loop in
            // onOptionsItemSelected then gets null from it and skips that page.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        public final int getCount() {
            // The array is read again on every call rather than cached.
            return getResources().getStringArray(R.array.Photogallery_1579749863_0dfdffb4a9_photo_files).length;
        }
    }

    // Menu Tasks
    // ---------------------------------
    public boolean onContextItemSelected(MenuItem item) {
        // The action applies to the page currently shown, not to the view the context menu was
        // opened on.
        int photoIndex = viewPager.getCurrentItem();
        if (photoIndex != -1) {
            int pos = photoIndex;
            // Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3
            // shares; group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The permission check sets the wallpaper at once if access is already
                        // granted, or later from onRequestPermissionsResult once the user grants
                        // it.
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(pos);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // The action is carried in the group id; every item id is 0, so onContextItemSelected
            // switches on the group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions and wallpaper items come from the inflated XML menu and are removed
            // here when their features are off.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem item = null;
        if (shareEnabled) {
            // The share item is added in code rather than inflated, and it is always shown in the
            // action bar with a share icon.
            item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.captions:
                // The flag is toggled first, so the current page animates to the new state and
                // every fragment created later starts in it.
                captionsVisible = !captionsVisible;
                int selPos = viewPager.getCurrentItem();
                updateFragment(selPos, captionsVisible, true);

                // Set others to current visibility state. They will be animated in when they appear
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Other live pages switch without animation; pages with no live fragment pick
                    // up captionsVisible when getItem creates them again.
                    Fragment fragment = pagerAdapter.fragmentRefs.get(i) != null ?
                            pagerAdapter.fragmentRefs.get(i).get() : null;
                    if (i != selPos && fragment != null) {
                        ((PhotoViewerFragment) fragment).setCaptionVisible(captionsVisible, false);
                    }
                }
                result = true;
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                result = true;
                break;
            case R.id.share:
                // Share from the options menu works on the current page, the same as the
                // context-menu share.
                Intent chooser = createShareChooser(viewPager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // Utility Methods
    // ---------------------------------
    private String getPhotoPath(int group) {
        // Returns "" when the index is out of range or the entry is empty, and each caller checks
        // for "" before touching the assets.
        String[] files = getResources().getStringArray(R.array.Photogallery_1579749863_0dfdffb4a9_photo_files);
        String photoPath = "";
        if (group >= 0 && group < files.length) {
            if (files[group] != "") {
                photoPath = "Photogallery_1579749863_0dfdffb4a9/gallery_10/" + files[group];
            }
        }

        return photoPath;
    }

    /**
     * The asset is copied to a timestamp-named file in private storage that keeps the source
     * extension (for example "1234.png"), then exposed through the FileProvider authority
     * "<package>.provider" so the receiving app can read it.
     */
    private Intent createShareIntent(int photoIndex) {
        if (shareEnabled) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");

            String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                // Create temp file
                String ext = photoPath.substring(photoPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + ext;
                File fileToSave = new File(getFilesDir(), fileName);

                try (InputStream is = getAssets().open(photoPath);
                        FileOutputStream fos = new FileOutputStream(fileToSave)) {

                    byte[] buffer = new byte[1024];
                    int length = 0;

                    // The copy stops as soon as read returns 0 or -1.
                    while ((length = is.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, length);
                    }

                    Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", fileToSave);

                    // The read grant lets whichever app the user picks open the content Uri from
                    // EXTRA_STREAM.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    return i;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    private Intent createShareChooser(int photoIndex) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(photoIndex);
            if (shareIntent != null) {
                // The send intent is wrapped in a chooser titled with the share_using string.
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // The asset is streamed straight to WallpaperManager only below GINGERBREAD when
            // WallpaperHelper reports no wallpaper manager; every other case goes through the
            // chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                // Set the wallpaper ourselves
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows is recognised as this activity's own change.
                        waitingForWallpaperResult = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(is);
                        } finally {
                            is.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        waitingForWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsWallpaperViaChooser(position);
            }
        }
    }

    private Uri saveImageToPictures(int position, boolean wallpaper) {
        String fileName = getPhotoPath(position);    // Android asset path
        if (fileName != "") {
            Uri fileUri = Uri.parse(fileName);
            if (fileUri != null) {
                File sdCardFile = null;
                String uniqueFileUrl = null;
                String fileBaseName = fileUri.getLastPathSegment();
                String fileExt = fileBaseName.substring(fileBaseName.lastIndexOf("."));

                // For a wallpaper copy the base name becomes "wallpaper" and the source extension
                // is kept; for example, "sea.png" yields "wallpaper.png", or "wallpaper1.png" if
                // that file already exists.
                if (wallpaper) {
                    String wallpaperBaseName = "wallpaper";
                    String wallpaperExt = ".jpg";
                    if (fileBaseName != null && !"".equals(fileBaseName)) {
                        wallpaperBaseName = "wallpaper";
                        wallpaperExt = fileBaseName.substring(fileBaseName.lastIndexOf("."));
                    }
                    fileBaseName = wallpaperBaseName;
                    fileExt = wallpaperExt;
                } else {
                    String fileDisplayName = "image";
                    String fileDisplayExt = ".jpg";
                    if (fileBaseName != null && !"".equals(fileBaseName)) {
                        fileDisplayName = fileBaseName;
                        fileDisplayExt = fileBaseName.substring(fileBaseName.lastIndexOf("."));
                    }
                    fileBaseName = fileDisplayName;
                    fileExt = fileDisplayExt;
                }

                File picturesDir;
                // From FROYO onward the platform's public Pictures directory is used; older
                // releases build the same path under the external storage root. The folder is
                // created if it is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
                } else {
                    picturesDir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
                }
                if (!picturesDir.exists()) {
                    picturesDir.mkdirs();
                }

                String picturesDirPath = picturesDir.getAbsolutePath();
                if (picturesDirPath != null) {
                    uniqueFileUrl = buildUniqueFileUrl(picturesDirPath, fileBaseName, fileExt);
                }

                Uri newUri = null;
                if (uniqueFileUrl != null) {
                    newUri = Uri.parse(uniqueFileUrl);
                    if (newUri != null) {
                        sdCardFile = new File(newUri.getPath());
                    }
                }

                if (sdCardFile != null) {
                    try {
                        AssetFileDescriptor fd = getResources().getAssets().openFd(fileName);
                        copyAssetToFile(fd, sdCardFile);

                        // The scan broadcast asks the media scanner to index the new file so that
                        // it shows up in gallery apps and in MediaStore.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sdCardFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return newUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUrl(String filePath, String initialBaseFileName, String fileExt) {
        String fileUrl;
        String nextFileName = initialBaseFileName + fileExt;

        File f = new File(filePath, nextFileName);
        int i = 0;
        while (f.exists()) {
            ++i;
            nextFileName = initialBaseFileName + i + fileExt;
            f = new File(filePath, nextFileName);
        }

        fileUrl = "file://" + filePath + File.separator + nextFileName;
        return fileUrl;
    }

    /**
     * Copies through 8 KB buffered streams and closes both in finally; IOExceptions are printed
     * and then rethrown so the caller still sees them.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;

        try {
            byte[] buffer = new byte[8192];
            int count;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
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
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the file's absolute path; a
     * match with _ID 42 gives EXTERNAL_CONTENT_URI/42. With no match, a new row is inserted if the
     * file exists, and null is returned if it does not.
     */
    private static Uri findMediaStoreUri(Context context, File file) {
        Uri createdUri = null;
        String filePath = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();

        Cursor mediaStoreCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                "_data=? ",
                new String[] { filePath },
                null);

        try {
            if (mediaStoreCursor != null && mediaStoreCursor.moveToFirst()) {
                int imageId = mediaStoreCursor.getInt(mediaStoreCursor.getColumnIndex(MediaStore.Images.Media._ID));
                createdUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else {
                // file not found insert it into MediaStore
                if (file.exists()) {
                    ContentValues mediaStoreValues = new ContentValues();
                    mediaStoreValues.put(MediaStore.Images.Media.DATA, filePath);
                    createdUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStoreValues);
                } else {
                    return null;
                }

            }

            return createdUri;
        } finally {
            if (mediaStoreCursor != null) {
                mediaStoreCursor.close();
            }
        }
    }

    private void checkStoragePermission() {
        // The request code is stored in a field because the rationale dialog's listener runs later
        // and reads it from there; onRequestPermissionsResult matches the same value 2.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown first when the platform says the user has already
            // declined; only its positive button asks for the permission again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener () {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Photogallery_1579749863_0dfdffb4a9.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            default:
                                break;
                        }
                    }
                };
                showPermissionRationale(message, listener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // The permission is already granted, so the current page is set as the wallpaper
            // immediately.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    private int permissionRequestCode;
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Things are good! Carry on ...
                    setWallpaper(viewPager.getCurrentItem());
                }
            }
            break;
            default:
                // Request codes this activity does not own are passed up to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The same listener is given to the builder twice; its onClick acts only on BUTTON_POSITIVE,
     * so every other button does nothing further.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertBuilder.setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);
        android.support.v7.app.AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }

    /**
     * Saves a "wallpaper" copy to Pictures, resolves its MediaStore content Uri, and offers an
     * ACTION_ATTACH_DATA chooser with read and write grants so the chosen app can open that Uri.
     */
    private void setAsWallpaperViaChooser(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                Uri photoUri = saveImageToPictures(position, wallpaperEnabled);
                Uri imageMediaUri = findMediaStoreUri(this, new File(photoUri.getPath()));

                if (imageMediaUri != null) {
                    Intent setWallIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallIntent.setDataAndType(imageMediaUri, "image/*");
                    setWallIntent.putExtra("mimeType", "image/*");
                    setWallIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    setWallIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setWallIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser before it is started from this activity.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                // Set the wallpaper ourselves
                                if (photoPath != "") {
                                    try {
                                        waitingForWallpaperResult = true;
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(is);
                                        } finally {
                                            is.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        waitingForWallpaperResult = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The unregister pairs with the registerReceiver call in onCreate; Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    public void onDestroy() {
        super.onDestroy();

        // Unregister wallpaper-change receiver
        unregisterReceiver(wallpaperChangeReceiver);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // When the base class signals a delayed ad load, the content ad is loaded again into the
        // same container that onCreate uses.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Only caption visibility is saved; the pager's current page relies on the framework's
            // own view state.
            outState.putBoolean(CAPTION_BUNDLE_KEY, captionsVisible);
        }
    }

    protected void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            // A missing key defaults to visible, which is the same default onCreate uses.
            captionsVisible = inState.getBoolean(CAPTION_BUNDLE_KEY, true);
        }

        super.onRestoreInstanceState(inState);
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes this activity did not start leave the flag false and show no
            // toast.
            if (waitingForWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                waitingForWallpaperResult = false;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1579749863_0dfdffb4a9_activity_title);

        // Caption state is restored before the adapter exists, so the first fragments getItem
        // creates already use it.
        captionsVisible = savedInstanceState == null ? captionsAvailable : savedInstanceState.getBoolean(CAPTION_BUNDLE_KEY, true);

        viewerSettings = ViewerSettings.getInstance(this);

        // Register for wallpaper updates
        IntentFilter wallpaperChangeFilter;
        wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16 dp to pixels; at a display density of 2.0 the page margin is 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        viewPager.setAdapter(pagerAdapter);
        // This activity receives the pager's scroll and selection callbacks, which keep caption
        // state in step across pages.
        viewPager.setOnPageChangeListener(this);

        if (restoreIndexFromIntent) {
            // Set the current item from the launching intent
            Bundle extras = getIntent().getExtras();
            // -1 means the extra is absent, and the pager then stays on its default page.
            int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);

    }

    protected void setContentView() {
        // The layout must contain the pager and contentAdLayout views that onCreate and
        // onDelayedAdLoad look up by id.
        setContentView(R.layout.photo_main);
    }


}
