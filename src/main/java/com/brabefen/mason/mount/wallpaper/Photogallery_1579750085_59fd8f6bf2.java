/*
 * Shows a swipeable gallery of bundled asset images, one PhotoViewerFragment per entry of the
 * photo_files string array, with menu actions to toggle captions, set the current photo as
 * wallpaper and share it. PhotoPagerAdapter builds each page from three parallel string arrays and
 * keeps weak references by position, so caption changes can reach pages that already exist. A
 * wallpaper request first checks the external storage permission, then either streams the asset
 * into WallpaperManager or saves a copy under public Pictures and offers a "set as" chooser. A
 * receiver for ACTION_WALLPAPER_CHANGED, registered in onCreate and unregistered in onDestroy,
 * shows a success toast only while wallpaperSetPending is set. Caption visibility survives
 * recreation under the "CaptionState" key.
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

public class Photogallery_1579750085_59fd8f6bf2 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance; isParentReachable uses it.
     */
    private static AndromoActivity.MaterialThemeChecker themeChecker = new AndromoActivity.MaterialThemeChecker();
    /**
     * Both pagerAdapter and viewPager are assigned in onCreate, so every menu, page and permission
     * callback that uses them relies on onCreate having run.
     */
    Photogallery_1579750085_59fd8f6bf2.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    private boolean readIndexExtra = false;
    /**
     * XOR with true negates the flag, so wallpaper actions are on unless FeatureFlags reports them
     * disabled. It gates the menu entries, setWallpaperAt and setWallpaperWithChooser.
     */
    private boolean wallpaperEnabled = FeatureFlags.isWallpaperDisabled() ^ true;
    private boolean shareEnabled = true;
    private boolean captionsDefault = false;
    /**
     * Created with the activity but only listening between registerReceiver in onCreate and
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new Photogallery_1579750085_59fd8f6bf2.WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and back to false on
     * failure or by the receiver after its toast. The chooser path never sets it outside its
     * fallback, so no success toast follows a chooser hand-off.
     */
    private boolean wallpaperSetPending = false;
    /**
     * The caption state applied to new pages in getItem and pushed to live pages by
     * updateFragmentCaptions; persisted in onSaveInstanceState.
     */
    private boolean captionsShown;
    /**
     * Null until onCreate fetches it; getItem passes it into every fragment, so pages built before
     * onCreate would get null.
     */
    private ViewerSettings viewerSettings;
    /**
     * Set to 2, the same code onRequestPermissionsResult handles and the literal used for the
     * direct request.
     */
    private int permissionRequestCode;

    public Photogallery_1579750085_59fd8f6bf2() {
        // Only a starting value; onCreate reassigns captionsShown from saved state or the default.
        this.captionsShown = this.captionsDefault;
        this.viewerSettings = null;
    }

    /**
     * Copies the asset at selectedIndex into a "Mason Mount Wallpaper" folder under the public
     * Pictures directory, then asks the media scanner to index it. Returns the file Uri of the
     * copy, or null when the index has no asset path. An IOException during the copy deletes the
     * partial copy and shows the failure toast, and the returned Uri still names the target file.
     */
    private Uri saveImageToPictures(int selectedIndex, boolean isWallpaper) {
        Uri uri = null;

        // An empty result means the index is out of range or its array entry is blank, and then
        // the method returns null.
        String photoPath = this.getPhotoAssetPath(selectedIndex);
        String imageFileName = "";
        String imageFileExt = ".jpg";
        File imageFile = null;
        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if(uri != null) {
                imageFileName = uri.getLastPathSegment();
                // The extension runs from the last dot, so an asset named "a.b.png" keeps ".png".
                imageFileExt = imageFileName.substring(imageFileName.lastIndexOf("."));

                // For a wallpaper copy only the extension survives: "beach.png" is saved as
                // wallpaper.png, then wallpaper1.png, wallpaper2.png and so on as names are taken.
                if(isWallpaper) {
                    if (imageFileName == null || "".equals(imageFileName)) {
                        imageFileName = "wallpaper";
                        imageFileExt = ".jpg";
                    } else {
                        imageFileExt = imageFileName.substring(imageFileName.lastIndexOf("."));
                        imageFileName = "wallpaper";
                    }
                } else {
                    if (imageFileName == null || "".equals(imageFileName)) {
                        imageFileName = "image";
                        imageFileExt = ".jpg";
                    }
                }

                File picturePath = null;
                // From FROYO on the public Pictures directory is used. Older releases build the
                // same Pictures subfolder by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
                } else {
                    picturePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
                }
                if (!picturePath.exists()) {
                    picturePath.mkdirs();
                }
                String targetFile = picturePath.getAbsolutePath();
                if(targetFile != null) {
                    targetFile = buildUniqueFileUri(targetFile, imageFileName, imageFileExt);
                }
                if(targetFile != null) {
                    uri = Uri.parse(targetFile);
                    if(uri != null) {
                        imageFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if(imageFile != null) {
                    AssetFileDescriptor photoAsset = null;

                    try {
                        photoAsset = this.getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(photoAsset, imageFile);

                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, so findMediaUri may not find a row yet and then inserts
                        // one itself.
                        sendBroadcast(
                            new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                uri
                            )
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partial copy so a truncated image is not left in the gallery
                        // folder.
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Returns the MediaStore content Uri for an image by matching its absolute path against the
     * DATA column. When no row matches but the file exists, it inserts a row holding only the path
     * and returns the insert result. It returns null when neither applies. The finally block
     * closes the cursor on every return path.
     */
    private static Uri findMediaUri(final Context context, final File imageFile) {
        final String filePath = imageFile.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media._ID },
            MediaStore.Images.Media.DATA + "=? ",
            new String[] { filePath }, null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // An _ID of 42 yields EXTERNAL_CONTENT_URI with "/42" appended.
                final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (imageFile.exists()) {
                final ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String buildUniqueFileUri(String path, String imageFileName, String imageFileExt) {
        String imageFile = imageFileName + imageFileExt;
        File tempFile = new File(path, imageFile);
        int nr = 0;
        while(tempFile.exists()) {
            nr++;
            imageFile = imageFileName + nr + imageFileExt;
            tempFile = new File(path, imageFile);
        }

        return "file://" + path + File.separator + imageFile;
    }

    /**
     * The chooser path writes a copy into public Pictures, so WRITE_EXTERNAL_STORAGE is needed
     * first. When it is already granted the current page is set at once. Otherwise the request
     * uses code 2 and onRequestPermissionsResult resumes the work. A rationale dialog comes first
     * when the system asks for one.
     */
    private void setWallpaperWithPermission() {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any other button closes the
                        // dialog without requesting.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(
                                Photogallery_1579750085_59fd8f6bf2.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                Photogallery_1579750085_59fd8f6bf2.this.permissionRequestCode
                            );
                        }
                    }
                });
            } else {
                // The literal 2 matches the request code onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setWallpaperAt(this.viewPager.getCurrentItem());
        }
    }

    /**
     * Out-of-range indexes, such as index + 1 on the last page, are ignored. instantiateItem
     * returns the fragment already held for that position or has getItem build one, and in both
     * cases refreshes its weak reference.
     */
    private void updateFragmentCaptions(int index, boolean showCaptions, boolean animate) {
        if(index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) ((Photogallery_1579750085_59fd8f6bf2.PhotoPagerAdapter)this.pagerAdapter).instantiateItem(this.viewPager, index);
            if(fragment != null) {
                fragment.setCaptionVisible(showCaptions, animate);
            }
        }
    }

    /**
     * Copies through an 8 KB buffer. Errors are printed and rethrown, so saveImageToPictures still
     * sees them and deletes the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File toFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            int read;
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            // read returns -1 only at end of stream. A read may return fewer than 8192 bytes, so
            // only the bytes read are written.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException io) {
            io.printStackTrace();
            throw io;
        } finally {
            try {
                if (in != null) {
                    // The input is closed before the output.
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
                throw io;
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button id passed to onClick.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into app-private storage under a name made from the current time in
     * milliseconds plus the asset's extension; a time of 1234 gives "1234.png". It returns a SEND
     * intent carrying a FileProvider Uri with a read grant. Any failure in copying or building the
     * Uri returns null, so callers start nothing.
     */
    private Intent createShareIntent(int index) {
        if (this.shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoPath = this.getPhotoAssetPath(index);
            if (photoPath != "") {
                String fileExt = photoPath.substring(photoPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + fileExt;
                File shareFile = new File(this.getFilesDir(), fileName);
                try (InputStream in = this.getAssets().open(photoPath);
                        FileOutputStream out = new FileOutputStream(shareFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // Stops when read returns -1 at end of stream, and writes only the bytes each
                    // read returned.
                    while ((len = in.read(buffer, 0, 1024)) > 0) {
                        out.write(buffer, 0, len);
                    }

                    // the copy in private storage is shared through the app's file provider
                    Uri uri = FileProvider.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", shareFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using and passes a null through
     * unchanged.
     */
    private Intent createShareChooser(int index) {
        if (this.shareEnabled) {
            Intent shareIntent = this.createShareIntent(index);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, this.getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page index to its asset path under the gallery folder: an entry "a.jpg" at index 0
     * gives ".../gallery_16/a.jpg". Returns an empty string for an out-of-range index or a blank
     * entry.
     */
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Photogallery_1579750085_59fd8f6bf2_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            return "Photogallery_1579750085_59fd8f6bf2/gallery_16/" + photoFiles[index];
        }
        return "";
    }

    /**
     * Below GINGERBREAD, unless WallpaperHelper prefers the chooser, the asset is streamed
     * straight into WallpaperManager. On every other release the chooser path is taken.
     */
    private void setWallpaperAt(int index) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String photoPath = this.getPhotoAssetPath(index);
                if (photoPath != "") {
                    try {
                        // The flag must be set before setStream, because setStream triggers the
                        // ACTION_WALLPAPER_CHANGED broadcast the receiver checks.
                        this.wallpaperSetPending = true;
                        InputStream in = this.getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(in);
                        } finally {
                            // Closed in finally so the asset stream is released even if setStream
                            // throws.
                            in.close();
                        }
                        this.getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            this.setWallpaperWithChooser(index);
        }
    }

    /**
     * Saves a copy under Pictures, looks up its MediaStore Uri and offers ACTION_ATTACH_DATA ("set
     * as") through a chooser with read and write grants. If no app handles it, the WallpaperHelper
     * fallback is used when available. Otherwise the wallpaper is set straight from the asset.
     * Nothing happens when no media Uri is found.
     */
    private void setWallpaperWithChooser(int index) {
        if (this.wallpaperEnabled) {
            String photoPath = this.getPhotoAssetPath(index);
            if (photoPath != "") {
                // wallpaperEnabled is true here, so the copy is saved under the "wallpaper" base
                // name.
                Uri savedUri = this.saveImageToPictures(index, this.wallpaperEnabled);
                Uri mediaUri = findMediaUri(this, new File(savedUri.getPath()));
                if (mediaUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The grants let whichever app handles "set as" read and write the media item.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setAsIntent, this.getString(R.string.set_as_chooser_title));
                    // The flag starts the chooser as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.getActivityTitleForAnalytics();
                    try {
                        this.startActivity(chooser);
                        return;
                    } catch (ActivityNotFoundException e) {
                        // Without any "set as" handler, WallpaperHelper's fallback UI takes
                        // priority over setting the wallpaper directly.
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }
                        // no app handles "set as", so set the wallpaper directly
                        try {
                            if (photoPath != "") {
                                try {
                                    // Set first so the wallpaper-changed broadcast finds the flag
                                    // true and shows the success toast.
                                    this.wallpaperSetPending = true;
                                    InputStream in = this.getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    this.getActivityTitleForAnalytics();
                                    return;
                                } catch (IOException ioe) {
                                    this.wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException npe) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives every wallpaper change while registered, including changes made by other apps. The
     * toast shows only for a change this activity started, and clearing the flag limits it to one
     * toast per request.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (Photogallery_1579750085_59fd8f6bf2.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1579750085_59fd8f6bf2.this.wallpaperSetPending = false;
            }

        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe, index is the page on the left and index + 1 the page coming in, so both get
     * the current caption state without animation. On the last page index + 1 falls outside the
     * range and is skipped.
     */
    @Override
    public final void onPageScrolled(int index, float offset, int positionOffsetPixels) {
        updateFragmentCaptions(index, this.captionsShown, false);
        updateFragmentCaptions(index + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int index) {
        // Clears the pager's activeView before the newly selected page's captions are synced.
        this.viewPager.activeView = null;
        updateFragmentCaptions(index, this.captionsShown, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Photogallery_1579750085_59fd8f6bf2_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts; any other style id is
     * returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else {
            return resId == R.style.DetailOverrides_UnpinnedNoImage? R.style.DetailOverrides_PinnedNoImage : resId;
        }
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable()
    {
        // The parent screen counts as reachable only while the "material" theme is active.
        return themeChecker.isThemeActive(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group
     * 2 is consumed with no action, and anything else goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.viewPager.getCurrentItem();
        if(currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.setWallpaperWithPermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = this.createShareChooser(currentItem);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }

        return super.onContextItemSelected(item);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Photogallery_1579750085_59fd8f6bf2_activity_title);
        if(savedInstanceState != null) {
            // The default when the key is missing is true, unlike captionsDefault.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsDefault;
        }

        // Caption state and viewerSettings are ready before the adapter exists, because getItem
        // passes both into every page it builds.
        this.viewerSettings = ViewerSettings.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new Photogallery_1579750085_59fd8f6bf2.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = (PhotoViewPager)this.findViewById(R.id.pager);
        // The 16 dp gap is converted to pixels for this screen; at a density of 2.0 it becomes 32
        // px.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // Only when readIndexExtra is set does the starting page come from the "index_position"
        // extra; -1 or a missing extra leaves the pager on page 0.
        if(this.readIndexExtra) {
            int selectedIndex = -1;
            Bundle extras = this.getIntent().getExtras();
            if(extras != null) {
                selectedIndex = extras.getInt("index_position", -1);
            }

            if(selectedIndex != -1) {
                this.viewPager.setCurrentItem(selectedIndex, false);
            }
        }

        // Loads the content ad into contentAdLayout from the photo_main layout; onDelayedAdLoad
        // repeats this call.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            // The group ids 1 and 3 are what onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            // The captions toggle appears only when captionsDefault is true; the wallpaper entry
            // is removed when wallpaper is disabled.
            if(!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // Share is added at runtime instead of from the menu resource and is always shown as
            // an action with the share icon.
            MenuItem shareItemOption = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItemOption != null) {
                shareItemOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItemOption != null) {
                    shareItemOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItemOption.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with registerReceiver in onCreate, which registers the receiver once
        // per instance.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int viewPagerItem;
        switch(item.getItemId()) {
            case R.id.captions:
                // The current page animates its caption change. Other pages still held through
                // fragmentRefs switch without animation, and pages whose reference was cleared are
                // skipped; they pick up captionsShown in getItem when rebuilt.
                this.captionsShown = !this.captionsShown;
                viewPagerItem = this.viewPager.getCurrentItem();
                this.updateFragmentCaptions(viewPagerItem, this.captionsShown, true);

                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
                    if(ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment)cached;
                    if(i != viewPagerItem && fragment != null) {
                        fragment.setCaptionVisible(this.captionsShown, false);
                    }
                }

                return true;
            default:
                // The nested switches act as one switch over the item id: captions, then
                // set_as_wallpaper, then share, otherwise the superclass.
                switch(item.getItemId()) {
                    case R.id.set_as_wallpaper:
                        this.setWallpaperWithPermission();
                        return true;
                    default:
                        switch(item.getItemId()) {
                            case R.id.share:
                                Intent shareIntent = this.createShareChooser(this.viewPager.getCurrentItem());
                                if(shareIntent != null) {
                                    this.startActivity(shareIntent);
                                }

                                return true;
                            default:
                                return super.onOptionsItemSelected(item);
                        }
                }
        }
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here. An empty result
     * array, as from a cancelled request, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Sets the page showing when the result arrives, which can differ from the page
                // showing when the request began.
                this.setWallpaperAt(this.viewPager.getCurrentItem());
            }

        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // Caption state is read before super restores the rest, again defaulting to true when
            // the key is missing.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", this.captionsShown);
        }

    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        // photo_main supplies the R.id.pager and R.id.contentAdLayout views that onCreate looks
        // up.
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Built on FragmentStatePagerAdapter, which destroys off-screen pages and keeps their saved
     * state. fragmentRefs maps a position to a weak reference of its live fragment, so the caption
     * loop can reach existing pages without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference on destroy makes the caption loop skip this position until
            // instantiateItem stores a new one.
            WeakReference<Fragment> refs = this.fragmentRefs.get(position);
            if(refs != null) {
                refs.clear();
            }

        }

        public final int getCount() {
            // Reads the array on each call, so the page count always follows the photo_files
            // resource.
            String[] photoFiles = Photogallery_1579750085_59fd8f6bf2.this.getResources().getStringArray(R.array.Photogallery_1579750085_59fd8f6bf2_photo_files);
            return photoFiles.length;
        }

        /**
         * Builds page index from the three arrays at the same position, so titles and captions
         * must have at least as many entries as files. Returns null only when resources are
         * unavailable.
         */
        public final Fragment getItem(int index) {
            Fragment fragment = null;
            Resources resources = Photogallery_1579750085_59fd8f6bf2.this.getResources();
            if(resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1579750085_59fd8f6bf2_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579750085_59fd8f6bf2_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579750085_59fd8f6bf2_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    fragment = PhotoViewerFragment.newInstance("Photogallery_1579750085_59fd8f6bf2/gallery_16/" + photoFiles[index], photoTitles[index], photoCaptions[index], Photogallery_1579750085_59fd8f6bf2.this.captionsShown, Photogallery_1579750085_59fd8f6bf2.this.viewerSettings);
                }
            }

            return fragment;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                // Any older reference for this position is cleared and replaced, so each position
                // holds at most one entry.
                WeakReference<Fragment> refs = this.fragmentRefs.get(position);
                if(refs != null) {
                    refs.clear();
                }

                WeakReference<Fragment> newRefs = new WeakReference<Fragment>(fragment);
                this.fragmentRefs.put(position, newRefs);
            }

            return item;
        }
    }
}
