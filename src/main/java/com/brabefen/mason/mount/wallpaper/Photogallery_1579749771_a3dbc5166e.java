/*
 * Shows a fixed set of bundled image assets in a swipeable pager, one fragment per photo, with
 * menu actions to toggle captions, share the current photo and set it as wallpaper. File names,
 * titles and captions come from three parallel string-array resources indexed by pager position,
 * and the adapter keeps weak references to the fragments it creates so the activity can push
 * caption changes to live pages. A wallpaper request first passes a storage-permission check. It
 * then either copies the asset to the public Pictures folder and offers it to an attach-data
 * chooser, or streams it straight into WallpaperManager. Sharing copies the asset into app-private
 * files and hands it out through a FileProvider URI. A receiver registered in onCreate and
 * unregistered in onDestroy turns a wallpaper-change broadcast into a success toast only while a
 * direct set is pending.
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
import android.support.v7.app.AlertDialog;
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

public class Photogallery_1579749771_a3dbc5166e extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so it is shared by all instances; isParentReachable uses it to test whether the
     * "material" theme is active.
     */
    private static AndromoActivity.MaterialThemeChecker navigationHelper = new AndromoActivity.MaterialThemeChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * requestStoragePermission sets this to 2 before the rationale dialog reads it, while the
     * direct request and onRequestPermissionsResult use the literal 2, so the values must stay
     * equal.
     */
    private int permissionRequestCode;
    int pendingPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" intent extra; it is only
     * assigned here, so the pager starts at position 0.
     */
    private boolean useIndexExtra = false;
    /**
     * Read once when the activity is constructed; it decides whether the wallpaper menu items
     * appear and guards every wallpaper path.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Decides whether the captions menu item is kept, and gives captionsVisible its value on a
     * fresh start.
     */
    private boolean captionsEnabled = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager set, and cleared by the receiver's toast or
     * by a failed set; the chooser path never sets it, so no success toast follows a chooser.
     */
    private boolean wallpaperPending = false;
    /**
     * The current caption state; it is passed to each new fragment and flipped by the captions
     * menu item.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Passed to every fragment the adapter creates, so it must be loaded before the adapter is
     * attached.
     */
    private ViewerSettings viewerSettings = null;

    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
            super();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast arrives for any wallpaper change, including changes made by other
            // apps, so the flag limits the toast to a set that this activity started.
            if (Photogallery_1579749771_a3dbc5166e.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Photogallery_1579749771_a3dbc5166e.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Pager positions map one to one onto indexes in the three photo arrays.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by pager position. The weak values let the fragment manager drop fragments while
         * the activity can still reach live ones to update captions. Entries are cleared but never
         * removed, so an entry may hold an empty reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            // Empties the reference for the destroyed page so the caption loop in
            // onOptionsItemSelected skips it; the map keeps the key.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // The base class returns the fragment already attached for this position, or builds
            // one through getItem; setFragmentState relies on this to reach the current fragment.
            Object item = super.instantiateItem(viewGroup, i);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                // The newest fragment for a position replaces any earlier reference.
                this.fragmentRefs.put(i, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }

        @Override
        public final int getCount() {
            // The count is read from resources on every call, and the titles and captions arrays
            // need at least this many entries because getItem indexes them by the same position.
            return Photogallery_1579749771_a3dbc5166e.this.getResources().getStringArray(R.array.Photogallery_1579749771_a3dbc5166e_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources resources = Photogallery_1579749771_a3dbc5166e.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1579749771_a3dbc5166e_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579749771_a3dbc5166e_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579749771_a3dbc5166e_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    // The asset path is the gallery folder prefix plus the file name at this
                    // index. The fragment receives the caption state current at creation, so later
                    // toggles must reach it through setCaptionVisible.
                    return PhotoViewerFragment.newInstance("Photogallery_1579749771_a3dbc5166e/gallery_7/" + photoFiles[i], photoTitles[i], photoCaptions[i], Photogallery_1579749771_a3dbc5166e.this.captionsVisible, Photogallery_1579749771_a3dbc5166e.this.viewerSettings);
                }
            }
            // Reached only when the resources or one of the arrays is null.
            return null;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Swaps each unpinned detail style for its pinned counterpart, one for the case with a
        // background image and one for the case without, so the toolbar stays pinned; any other
        // style passes through unchanged.
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1579749771_a3dbc5166e_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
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
        // Parent navigation is offered only while the "material" theme is active.
        return navigationHelper.isThemeActive(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Photogallery_1579749771_a3dbc5166e_activity_title);
        // Saved state takes priority; if the key is missing the default is true, not
        // captionsEnabled.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }
        // Loaded before setAdapter below, because the adapter passes it to each fragment it
        // builds.
        this.viewerSettings = ViewerSettings.getInstance(this);
        // Paired with unregisterReceiver in onDestroy; registering it anywhere else would
        // unbalance that pair.
        registerReceiver(this.wallpaperChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16dp, which is 32 px at density 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        // The listener keeps caption state in step on pages that scroll into view or become
        // selected.
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int i = -1;
            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }
            // -1 means the extra was absent, so the pager stays on the first photo.
            if (i != -1) {
                this.viewPager.setCurrentItem(i, false);
            }
        }
        // The same ad request is repeated in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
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
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Reads the same key onCreate read, and does so before the base class restores its own
            // state.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Stored under the key that onCreate and onRestoreInstanceState read back.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate.
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // The group id carries the action, 1 for wallpaper and 3 for share, while every item id is
        // 0, so onContextItemSelected switches on the group.
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.viewPager.getCurrentItem();
        // With no current page the selection goes to the base class.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    // Runs the permission check, which sets the current page as wallpaper once
                    // storage access is granted, either at once or after the system dialog.
                    requestStoragePermission();
                }
                return true;
            case 2:
                // Group 2 is consumed without any action; no menu item in this class uses it.
                return true;
            case 3:
                if (this.shareEnabled) {
                    Intent chooser = createShareChooser(currentItem);
                    // The chooser is null when the asset could not be copied or shared, and then
                    // nothing starts.
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Menu items for disabled features are removed from the inflated menu, so their cases
            // in onOptionsItemSelected cannot be reached.
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Share is added in code, so its visibility follows shareEnabled alone, and it is
            // always shown in the toolbar.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // Flips the state, then animates the change on the current page only.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.viewPager.getCurrentItem();
                setFragmentState(currentItem, this.captionsVisible, true);
                // Other pages that still hold a live fragment switch without animation. Pages
                // whose reference was cleared pick up the new state later, through getItem or
                // through the scroll and selection callbacks.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment photoViewerFragment;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        photoViewerFragment = (PhotoViewerFragment) weakReference.get();
                    } else {
                        photoViewerFragment = null;
                    }
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // No wallpaperEnabled check here, because the item is removed from the menu when
                // the feature is off.
                requestStoragePermission();
                return true;
            case R.id.share:
                Intent shareChooser = createShareChooser(this.viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // During a drag both this page and the next can be on screen, so both get the current
        // caption state without animation; setFragmentState ignores a next position past the last
        // page.
        setFragmentState(i, this.captionsVisible, false);
        setFragmentState(i + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int i) {
        this.viewPager.activeView = null;
        // The newly selected page gets the current caption state without animation.
        setFragmentState(i, this.captionsVisible, false);
    }

    private void setFragmentState(int position, boolean visible, boolean animate) {
        // The bounds check keeps instantiateItem from being asked for a page outside the arrays.
        // For a page not yet attached, instantiateItem builds the fragment and records it in
        // fragmentRefs.
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Copies the asset into app-private storage under a timestamp name that keeps the asset's
     * extension, so "a.png" becomes "<millis>.png", then wraps it in an ACTION_SEND intent. Copied
     * files are not deleted here, so every share adds one file.
     */
    private Intent buildShareIntent(int i) {
        if (this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                File file = new File(getFilesDir(), System.currentTimeMillis() + extension);
                try (InputStream in = getAssets().open(photoPath);
                        OutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // read returns -1 at the end of the asset, and the loop also stops on 0.
                        int read = in.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    // The authority is the package name plus ".provider". The flag grants the
                    // receiving app read access to the content URI.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    return intent;
                } catch (Exception unused) {
                }
            }
        }
        // Reached when sharing is off, when the path is empty, or when any step of the copy or URI
        // lookup throws, since the catch swallows every exception.
        return null;
    }

    private Intent createShareChooser(int i) {
        if (this.shareEnabled) {
            Intent shareIntent = buildShareIntent(i);
            if (shareIntent != null) {
                // Wraps the send intent in a chooser titled from a string resource; callers start
                // nothing when this returns null.
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoPath(int i) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1579749771_a3dbc5166e_photo_files);
        // Out-of-range indexes give an empty path, which every caller checks for before using it;
        // with 3 files, index 3 returns "".
        if (i < 0 || i >= photoFiles.length || photoFiles[i] == "") {
            return "";
        }
        return "Photogallery_1579749771_a3dbc5166e/gallery_7/" + photoFiles[i];
    }

    private void setWallpaper(int i) {
        if (this.wallpaperEnabled) {
            // The chooser path runs on Gingerbread and later, or when WallpaperHelper prefers it,
            // so the direct stream below runs only on earlier versions without that preference.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred()) {
                setWallpaperViaIntent(i);
                return;
            }
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                try {
                    // The flag is set before the stream opens so that the change broadcast
                    // produced by setStream shows the toast.
                    this.wallpaperPending = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException unused) {
                    // Clearing the flag on failure keeps a later, unrelated wallpaper change from
                    // showing the success toast.
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the asset to the public Pictures folder, registers it with MediaStore and offers the
     * content URI to any app that handles ACTION_ATTACH_DATA. If no app handles it,
     * WallpaperHelper's fallback runs when one exists; otherwise the asset is streamed straight
     * into WallpaperManager.
     */
    private void setWallpaperViaIntent(int i) {
        if (this.wallpaperEnabled) {
            String photoPath = getPhotoPath(i);
            if (photoPath != "") {
                Uri fileUri = copyImageToPictures(i, this.wallpaperEnabled);
                Uri contentUri = insertImageIntoMediaStore(this, new File(fileUri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    // The type is also put in a "mimeType" extra for receivers that read that
                    // extra.
                    intent.putExtra("mimeType", "image/*");
                    // Both read and write URI access are granted. The chooser starts in a new task.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException unused) {
                        // When WallpaperHelper reports a fallback handler, it takes over and the
                        // direct set is skipped.
                        if (WallpaperHelper.hasFallbackHandler()) {
                            WallpaperHelper.showFallback(this);
                            return;
                        }
                        try {
                            if (photoPath != "") {
                                try {
                                    // Same direct set as in setWallpaper: the flag is raised first
                                    // so the change broadcast shows the toast, and it is cleared
                                    // on failure.
                                    this.wallpaperPending = true;
                                    InputStream stream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException unused2) {
                                    this.wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException unused3) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the content URI of an existing MediaStore image row whose _data column equals the
     * file's absolute path, so a row with id 42 gives the images URI with "/42" appended.
     * Otherwise it inserts a new row for the file if it exists, or returns null. The cursor is
     * closed in finally on every path.
     */
    private static Uri insertImageIntoMediaStore(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
            } else if (file.exists()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * For a wallpaper copy the base name becomes "wallpaper" and the asset's extension is kept, so
     * "pic.png" is saved as "wallpaper.png", or as "wallpaper1.png" if that file already exists.
     * Otherwise the asset's own name is kept.
     */
    private Uri copyImageToPictures(int i, boolean forWallpaper) {
        String photoPath = getPhotoPath(i);
        if (photoPath == "") {
            return null;
        }
        Uri assetUri = Uri.parse(photoPath);
        if (assetUri == null) {
            return null;
        }
        String lastPathSegment = assetUri.getLastPathSegment();
        String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        if (forWallpaper) {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                lastPathSegment = "wallpaper";
            } else {
                lastPathSegment = "wallpaper";
                extension = ".jpg";
            }
        } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
            lastPathSegment = "image";
            extension = ".jpg";
        }
        String folderName = "Mason Mount Wallpaper";
        File dir;
        // Froyo and later ask the platform for the public Pictures directory; older versions build
        // the same Pictures path under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folderName);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String absolutePath = dir.getAbsolutePath();
        if (absolutePath != null) {
            absolutePath = uniqueFileUri(absolutePath, lastPathSegment, extension);
        }
        Uri fileUri = absolutePath != null ? Uri.parse(absolutePath) : null;
        File file = fileUri != null ? new File(fileUri.getPath()) : null;
        if (file != null) {
            try {
                // openFd needs the asset stored uncompressed in the APK. Otherwise it throws, the
                // failure toast shows, and the URI is still returned for a file that was never
                // written.
                copyStream(getResources().getAssets().openFd(photoPath), file);
                // The media scan broadcast is sent only after a successful copy, so gallery apps
                // can list the new file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            } catch (IOException e) {
                e.printStackTrace();
                // The partly written file is removed before the failure toast.
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return fileUri;
    }

    /**
     * Copies through buffered streams in 8192-byte chunks until read returns -1. Both streams are
     * closed in finally, input first. Copy errors are printed and rethrown; if closing also
     * throws, that close error is the one that propagates.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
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
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    private static String uniqueFileUri(String path, String baseName, String extension) {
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

    private void requestStoragePermission() {
        this.permissionRequestCode = 2;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Without the write-storage permission, this method only starts a request; the wallpaper
        // is set later in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog shows when the platform says an explanation is due, and the
            // request goes out only if the user taps OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // The same listener is set on both buttons, so
                        // any other button does nothing.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579749771_a3dbc5166e.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Photogallery_1579749771_a3dbc5166e.this.permissionRequestCode);
                        }
                    }
                });
            } else {
                // Request code 2 matches the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
            }
            return;
        }
        // The permission is already held, so the current page is set as wallpaper at once.
        setWallpaper(this.viewPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the base class; for code 2, a denial or an empty result array
        // (a cancelled request) does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setWallpaper(this.viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the ad request from onCreate when the base class signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }
}
