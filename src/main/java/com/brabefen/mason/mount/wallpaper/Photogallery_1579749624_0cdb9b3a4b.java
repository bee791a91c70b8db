/*
 * Shows a swipeable gallery of photos stored as app assets, with one PhotoViewerFragment per page
 * built from three parallel string arrays of file names, titles and captions. Caption visibility
 * is one shared flag: it is saved across recreation under "CaptionState", read when each page is
 * created and pushed to pages the adapter still holds. The wallpaper and share actions come from
 * both the options menu and the context menu, and they always act on the pager's current item.
 * Setting a wallpaper first checks the storage write permission; request code 2 brings the result
 * back to applyWallpaper. That method either streams the asset into WallpaperManager, or copies it
 * to the public Pictures folder, registers it in MediaStore and offers it through an
 * ACTION_ATTACH_DATA chooser. Sharing copies the asset into private storage and hands it out
 * through a FileProvider URI.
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
import android.support.v4.content.ContextCompat;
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

public class Photogallery_1579749624_0cdb9b3a4b extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Stays false in this class, so a fresh start hides captions and onCreateOptionsMenu removes
     * the captions item.
     */
    private boolean captionsAvailable = false;
    /**
     * Set in onCreate before the adapter exists, because getItem passes it into every new page.
     */
    private ViewerSettings viewerSettings = null;
    /**
     * Read by getItem when a page is built, so pages created later pick up the latest toggle
     * without being told.
     */
    private boolean captionsVisible;
    int lastIndex = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra; -1 there means no
     * starting page was given.
     */
    private boolean useIntentIndex = false;
    /**
     * Evaluated once per instance when the activity object is built. It gates the menu items and
     * both wallpaper paths.
     */
    private boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Set just before a direct WallpaperManager.setStream and cleared by the receiver, so only
     * wallpaper changes made here raise the success toast. It is also cleared on IOException so a
     * failed attempt cannot toast later.
     */
    private boolean wallpaperPending;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.MaterialThemeChecker parentChecker = new AndromoActivity.MaterialThemeChecker();
    /**
     * Set to 2 before asking. The rationale dialog's listener reads it later, and
     * onRequestPermissionsResult matches the same value.
     */
    private int permissionRequestCode;

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperSupported) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // A pager with no page reports -1; the menu then falls through to the default handling.
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        boolean handled = true;
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperSupported) {
                    setWallpaperWithPermission();
                    break;
                }
                break;
            // Group 2 is never added by onCreateContextMenu, but a selection in it is still
            // reported as handled.
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    // The chooser is null when the path is empty or the asset copy fails. The item
                    // is still reported as handled.
                    Intent chooser = createShareChooser(currentItem);
                    if (chooser != null) {
                        startActivity(chooser);
                        break;
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1579749624_0cdb9b3a4b_activity_title);
        if (savedInstanceState != null) {
            // A restored bundle without the key falls back to showing captions.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = captionsAvailable;
        }
        viewerSettings = ViewerSettings.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy. The receiver field is initialised when the
        // object is built, so it exists here.
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16 dp. At density 2.0 that is 32 px.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        int i = -1;
        // setCurrentItem with false jumps without animation. For example, index_position 3 opens
        // directly on the fourth photo.
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }
            if (i != -1) {
                this.viewPager.setCurrentItem(i, false);
            }
        }
        // The content ad is loaded here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1579749624_0cdb9b3a4b_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isThemeActive(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        int superOverrideRes = super.getDetailOverridesResId();
        if (superOverrideRes == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (superOverrideRes == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return superOverrideRes;
    }

    public String[] getParentClassNamesArray() {
        // Returns the parent activity class names from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page changes with animation. Other pages still referenced in
                // fragmentCache change without it. Pages not yet built take the new value from
                // getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.viewPager.getCurrentItem();
                refreshPage(currentItem, this.captionsVisible, true);
                int count = this.pagerAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    // Only pages that are already cached get updated
                    Fragment fragment = null;
                    // A weak reference may be missing or already cleared. Both cases leave the
                    // fragment null and skip it.
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            case R.id.share:
                Intent chooser = createShareChooser(this.viewPager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Writes the flag under the key that onCreate and onRestoreInstanceState read.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Out-of-range positions are ignored. instantiateItem returns the live fragment, or builds
     * one, and refreshes its cache entry. For example, with 5 photos a call for position 5 does
     * nothing.
     */
    private void refreshPage(int i, boolean showCaption, boolean animate) {
        if (i >= 0 && i < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, i);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(showCaption, animate);
            }
        }
    }

    public void onPageSelected(int i) {
        this.viewPager.activeView = null;
        refreshPage(i, this.captionsVisible, false);
    }

    @Override
    public void onPageScrolled(int i, float f, int positionOffsetPixels) {
        refreshPage(i, this.captionsVisible, false);
        refreshPage(i + 1, this.captionsVisible, false);
    }

    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Receives every system ACTION_WALLPAPER_CHANGED broadcast while registered, including changes
     * made by other apps. wallpaperPending filters those out.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // Only toasts for a change this activity started. The flag is cleared so one set
            // produces one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Pages are kept as state and recreated on demand. fragmentCache lets the caption toggle reach
     * pages that are still alive without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Builds the asset path as the gallery folder prefix plus the file name, and uses the same
         * index for titles and captions. Those arrays therefore need at least as many entries as
         * the files array that sets the count.
         */
        public final Fragment getItem(int i) {
            PhotoViewerFragment photoViewerFragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1579749624_0cdb9b3a4b_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579749624_0cdb9b3a4b_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579749624_0cdb9b3a4b_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    photoViewerFragment = PhotoViewerFragment.newInstance("Photogallery_1579749624_0cdb9b3a4b/gallery_1/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionsVisible, viewerSettings);
                }
            }
            return photoViewerFragment;
        }

        public final int getCount() {
            // The page count is the length of the files array.
            return getResources().getStringArray(R.array.Photogallery_1579749624_0cdb9b3a4b_photo_files).length;
        }

        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // Any older reference for this position is cleared before the new one replaces it.
            Object item = super.instantiateItem(viewGroup, i);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentCache.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentCache.put(i, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }

        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            // Clears the reference but keeps the key, so the caption loop later sees an entry
            // whose get() returns null.
            super.destroyItem(viewGroup, i, obj);
            WeakReference<Fragment> weakReference = this.fragmentCache.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Uses the page shown when the result arrives, not when the request was made. An empty
        // grantResults array, as happens when the request is cancelled, counts as denied. A denial
        // does nothing.
        boolean isGranted = true;
        int localIndex = this.viewPager.getCurrentItem();
        if (requestCode == 2) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
            if (isGranted) {
                applyWallpaper(localIndex);
                return;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setWallpaperWithPermission() {
        // Only with the permission granted is the wallpaper applied without asking.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequestCode = 2;
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The system asks for an explanation when an earlier request was refused. The dialog
            // then shows the message, and only OK goes on to request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // The same listener is handed to the dialog for more than one button, so
                        // only the positive button goes on to request the permission.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579749624_0cdb9b3a4b.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(this.viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // The same listener serves both buttons. It tells them apart by the button constant passed
        // to onClick.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    private void applyWallpaper(int currentItem) {
        // useChooser stays true on GINGERBREAD and later. Only below that does
        // WallpaperHelper.isChooserPreferred() decide between the two paths.
        if (this.wallpaperSupported) {
            // Only old platforms without chooser support set the stream directly
            boolean useChooser = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                useChooser = WallpaperHelper.isChooserPreferred();
            }
            if (!useChooser) {
                String file = getPhotoPath(currentItem);
                // getPhotoPath returns an empty string for an index outside the files array. In
                // that case nothing is set and no toast appears.
                if (file != "") {
                    try {
                        // Set before setStream, because the change broadcast can arrive once the
                        // stream is applied.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(file);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(inputStream);
                        } finally {
                            // The asset stream is closed even when setStream throws.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetAsWallpaper(currentItem);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then closes both streams. Errors are logged and
     * rethrown so the caller can remove the partial file and show a toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int len = inputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outputStream.write(buffer, 0, len);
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

    private String getPhotoPath(int i) {
        // Example: index 1 with files {"a.jpg", "b.png"} gives the gallery prefix plus "b.png".
        // Index -1 or 2 gives an empty string.
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1579749624_0cdb9b3a4b_photo_files);
        return (i >= 0 && i < photoFiles.length && photoFiles[i] != "") ? "Photogallery_1579749624_0cdb9b3a4b/gallery_1/" + photoFiles[i] : "";
    }

    private Uri saveWallpaperFile(int localIndex, boolean forWallpaper) {
        String photoPath = getPhotoPath(localIndex);
        String extension;
        if (photoPath != "") {
            Uri fileUri = Uri.parse(photoPath);
            if (fileUri != null) {
                String assetName = fileUri.getLastPathSegment();
                // Example: an asset path ending in "photo.png" gives assetName "photo.png" and
                // extension ".png".
                extension = assetName.substring(assetName.lastIndexOf("."));
                // With forWallpaper the saved file is named "wallpaper" plus the asset's own
                // extension. Without it the asset name is kept. An empty name falls back to
                // ".jpg".
                if (forWallpaper) {
                    if (assetName == null || "".equals(assetName)) {
                        assetName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = assetName.substring(assetName.lastIndexOf("."));
                        assetName = "wallpaper";
                    }
                } else if (assetName == null || "".equals(assetName)) {
                    assetName = "image";
                    extension = ".jpg";
                }
                File saveDir;
                // From FROYO on, the platform supplies the public Pictures directory. Older
                // versions build the same folder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
                } else {
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
                }
                // Creates any missing parent folders before uniqueFileName probes for existing
                // files.
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                String path = saveDir.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileName(path, assetName, extension);
                }
                Uri saveUri = null;
                if (path != null) {
                    saveUri = Uri.parse(path);
                }
                File saveFile = null;
                if (saveUri != null) {
                    saveFile = new File(saveUri.getPath());
                }
                if (saveFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), saveFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        saveFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return saveUri;
            }
        }
        return null;
    }

    private static String uniqueFileName(String path, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(path, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    private Intent createShareChooser(int i) {
        // Returns null when sharing is off or no share intent could be built. Both callers check
        // for that.
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(i);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private Intent createShareIntent(int index) {
        // Copies the asset into the app's private files folder under a millisecond timestamp plus
        // the asset's extension, so repeated shares get separate files. Any failure returns null.
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String file = getPhotoPath(index);
            if (file != "") {
                String fileExt = file.substring(file.lastIndexOf("."));
                String filename = System.currentTimeMillis() + fileExt;
                File outFile = new File(getFilesDir(), filename);

                byte[] data = new byte[1024];
                try (InputStream is = getAssets().open(file);
                        FileOutputStream fos = new FileOutputStream(outFile)) {
                    int count;
                    // Copies 1 KB at a time. The loop ends when read returns 0 or -1, and
                    // try-with-resources closes both streams before the intent is returned.
                    while((count = is.read(data, 0, data.length)) > 0) {
                        fos.write(data, 0, count);
                    }

                    // The authority is the package name plus ".provider" and must match the
                    // provider the app declares. The flag grants the receiving app read access to
                    // the URI.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    private void launchSetAsWallpaper(int localIndex) {
        // Saves a public copy, gets a MediaStore content Uri for it and offers it to "Set as"
        // handlers through a chooser. If no handler exists, it falls back to WallpaperHelper or to
        // a direct setStream.
        if (wallpaperSupported) {
            String photoPath = getPhotoPath(localIndex);
            if (photoPath != "") {
                // wallpaperSupported is true inside this branch, so the copy is always named
                // "wallpaper" plus the asset's extension.
                Uri fileUri = saveWallpaperFile(localIndex, wallpaperSupported);
                Uri contentUri = findOrInsertMediaUri(this, new File(fileUri.getPath()));
                // When no content Uri can be found or inserted, nothing is shown.
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The receiving app gets read and write access to the content Uri through
                    // these flags.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Repeats the direct path of applyWallpaper, including
                                        // setting and clearing wallpaperPending, for devices with
                                        // no "Set as" handler.
                                        wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                            }
                        }
                    }
                }
            }
        }
    }

    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Looks up the image row whose _data column equals the absolute path. If found, the result
        // is EXTERNAL_CONTENT_URI with the row id appended, for example ".../images/media/42" for
        // id 42. If not, a row is inserted when the file exists. Null is returned otherwise, and
        // the cursor is always closed.
        Uri imageUri = null;
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put("_data", filePath);
                    imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            } else {
                imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            }
            return imageUri;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
