/*
 * Displays a swipeable gallery of photos bundled as assets, one PhotoViewerFragment per page, and
 * lets the user share the current photo or set it as wallpaper. Photo names come from a string
 * array resource, and getPhotoPath and the adapter's getItem both prefix them with the same asset
 * folder, so the two prefixes must stay identical. Sharing copies the asset into internal storage
 * and hands out a file provider URI. Setting a wallpaper first checks storage write permission,
 * then exports the asset to the shared Pictures folder, resolves a media store URI and offers an
 * attach-data chooser, falling back to WallpaperManager when no app handles it. The captionsShown
 * flag is shared by the menu, the pager callbacks, saved state and every live fragment.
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

public class Photogallery_1579750110_35c2c4746e extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int selectedIndex = -1;
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    /**
     * Gates reading the index_position extra in onCreate; while it holds its initial false the
     * pager opens on its first page.
     */
    private boolean hasIndexExtra = false;
    /**
     * Evaluated once per instance; when false the wallpaper menu entries are not added, and both
     * wallpaper methods return at once.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;

    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write so the receiver toasts only for changes this
     * activity started; it is cleared on failure or after the toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Starts from captionsEnabled and is overwritten in onCreate; the adapter reads it whenever it
     * creates a page, so new pages match the current toggle.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Built in onCreate and passed to every fragment the adapter creates.
     */
    private ViewerSettings viewerSettings = null;

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Photogallery_1579750110_35c2c4746e_activity_title); }
    @Override
    protected String getActivityTypeForAnalytics() { return "Photo"; }

    /*
     * Exporting a photo will copy it out of the assets and into the "Pictures" directory of the device. It will then return the
     * URI of the exported file.
     */
    private Uri exportPhoto(int index, boolean forWallpaper) {
        // Returns null only when the index has no asset path; otherwise it returns the planned
        // output URI even if the copy fails; the IOException deletes the partial copy.
        String photoPath = getPhotoPath(index);

        if(photoPath == "") return null;

        Uri inputUri = Uri.parse(photoPath);
        if(inputUri == null) return null;

        String file = inputUri.getLastPathSegment();
        // The extension comes from the last path segment, e.g. "gallery_17/sunset.jpg" gives
        // ".jpg". For wallpaper exports the base name becomes "wallpaper" (wallpaper.jpg,
        // wallpaper1.jpg, ...); otherwise the whole file name is the base, so the result is
        // "sunset.jpg.jpg".
        String fileExt = file.substring(file.lastIndexOf("."));
        String fileName = "image";

        if(forWallpaper) {
            if (file != null && !"".equals(file)) {
                fileExt = file.substring(file.lastIndexOf("."));
            } else {
                fileExt = ".jpg";
            }
            fileName = "wallpaper";
        } else {
            if(file != null && !"".equals(file)) {
                fileName = file;
            } else {
                fileExt = ".jpg";
            }
        }


        // Target is an app-named subfolder of the shared Pictures directory; below FROYO the same
        // layout is built by hand under the external storage root.
        File dir;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
            dir = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Mason Mount Wallpaper");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
        }

        if(!dir.exists()) {
            dir.mkdirs();
        }

        Uri outputUri;
        File outputFile = null;

        String filePath = dir.getAbsolutePath();
        if(filePath != null) {
            filePath = buildUniqueFileUrl(filePath, fileName, fileExt);
        }
        if(filePath != null) {
            outputUri = Uri.parse(filePath);
            if (outputUri != null) {
                outputFile = new File(outputUri.getPath());
            } else {
                outputUri = null;
            }
        } else {
            outputUri = null;
        }

        if(outputFile != null) {
            try {
                // openFd takes the relative asset path; it throws for assets stored compressed,
                // and that exception ends up in the catch below.
                copyAsset(getResources().getAssets().openFd(photoPath), outputFile);

                // Asks the media scanner to index the new file so the media store lookup in
                // getMediaStoreUri can find a row for it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                outputFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return outputUri;
    }

    /**
     * Looks up the image row whose DATA column equals the absolute path and returns its content
     * URI with the _ID appended (id 42 gives .../images/media/42). With no row but an existing
     * file it inserts a row holding only DATA and returns the insert URI; otherwise it returns
     * null.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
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

    private static String buildUniqueFileUrl(String dirPath, String baseFileName, String extension) {
        int counter = 0;
        String file = baseFileName + extension;
        File fileHandle = new File(dirPath, file);
        while(fileHandle.exists()) {
            counter++;
            file = baseFileName + counter + extension;
            fileHandle = new File(dirPath, file);
        }

        return "file://" + dirPath + File.separator + file;
    }

    /**
     * Always holds 2, the code that onRequestPermissionsResult matches.
     */
    private int storagePermissionRequestCode;

    /**
     * With the permission granted, it sets the wallpaper for the current
     * page at once. Otherwise it only requests the permission, sometimes after a rationale dialog,
     * and onRequestPermissionsResult continues the flow.
     */
    private void checkPermissionAndSetWallpaper() {
        storagePermissionRequestCode = 2;

        // request the storage write permission if not already granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The dialog passes one listener to both buttons, so the listener checks for the
            // positive button before requesting.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1579750110_35c2c4746e.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storagePermissionRequestCode);
                        }
                    }
                });
                return;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // A grant resumes with whichever page is current when the callback arrives; a
                // denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
            } break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } break;
        }
    }

    /**
     * Out-of-range indices are ignored, which lets callers pass position + 1 on the last page.
     * instantiateItem returns the fragment already held for that position, or creates one, before
     * its caption visibility is set.
     */
    private void refreshPhotoFragment(int index, boolean captionsVisible, boolean showTransition) {
        if(index < 0 || index >= pagerAdapter.getCount()) return;

        PhotoViewerFragment fragment = ((PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index));
        if(fragment != null) {
            fragment.setCaptionVisible(captionsVisible, showTransition);
        }
    }

    /**
     * Streams the asset in 8 KB chunks. Both streams are closed in finally, and errors are printed
     * and rethrown so exportPhoto's catch sees them.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            byte[] buffer = new byte[8192];

            inStream = new BufferedInputStream(assetFd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            int inCount = 0;
            while((inCount = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, inCount);
            }
        } catch(IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if(inStream != null) {
                    inStream.close();
                }
                if(outStream != null) {
                    outStream.close();
                }
            } catch(IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Shows the message in a dialog built from this activity, handing the same listener to the
     * builder twice.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveListener)
                .setNegativeButton(android.R.string.cancel, positiveListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns null when sharing is off, the index has no path, or any step of the copy throws.
     * Otherwise the asset is copied into internal files and offered through a content URI with
     * read access granted.
     */
    private Intent createShareIntent(int index) {
        if(!shareEnabled) return null;

        Intent intent = new Intent(Intent.ACTION_SEND);

        // explicitly set image type
        intent.setType("image/*");

        // Add the image stream if possible
        String photoPath = getPhotoPath(index);

        if(photoPath == "") return null;

        // The extension comes from the full asset path, so the copy keeps the photo's format under
        // a new name.
        String fileExt = photoPath.substring(photoPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + fileExt;

        // Names use the current time in milliseconds, e.g. "<millis>.png", so repeated shares
        // create new files rather than overwrite; nothing here deletes them.
        File file = new File(getFilesDir(), fileName);

        try (InputStream inStream = getAssets().open(photoPath);
                FileOutputStream outputStream = new FileOutputStream(file)) {

            byte[] buffer = new byte[1024];
            int read;
            // The loop stops when read returns 0 or -1.
            while((read = inStream.read(buffer, 0, buffer.length)) > 0){
                outputStream.write(buffer, 0, read);
            }

            // The authority is the package name plus ".provider"; the read-permission flag below
            // lets the receiving app open the URI.
            Uri uri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getPackageName() + ".provider",
                    file);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } catch(Exception ex) {
            return null;
        }

        return intent;
    }

    /**
     * A null result from createShareIntent is passed through unchanged.
     */
    private Intent createShareChooser(int index) {
        if(!shareEnabled) return null;

        Intent shareIntent = createShareIntent(index);
        if(shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        } else {
            return null;
        }
    }

    /**
     * Reads the resource array on every call. An out-of-range index or an empty entry yields "",
     * which callers test for; index 0 holding "a.jpg" yields
     * "Photogallery_1579750110_35c2c4746e/gallery_17/a.jpg".
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1579750110_35c2c4746e_photo_files);
        if(index < 0 || index >= photoFiles.length || photoFiles[index] == "") return "";

        return "Photogallery_1579750110_35c2c4746e/gallery_17" + "/" + photoFiles[index];
    }

    /**
     * Registered for every wallpaper change; the pending flag limits the toast to direct writes
     * from this activity. The chooser path never sets the flag, so changes made through another
     * app raise no toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * From GINGERBREAD on it always goes through the intent path; below that it does so only when
     * WallpaperHelper.isChooserPreferred() is true, and otherwise writes the asset stream directly.
     */
    private void setWallpaper(int index) {
        if(!wallpaperEnabled) return;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            if(WallpaperHelper.isChooserPreferred()) {
                setWallpaperViaIntent(index);
                return;
            }
        } else {
            setWallpaperViaIntent(index);
            return;
        }

        String photoPath = getPhotoPath(index);
        if(photoPath == "") return;

        try {
            // Set before setStream so the broadcast that follows the change finds it true.
            wallpaperSetPending = true;
			
			InputStream photoStream = getResources().getAssets().open(photoPath);
            try {
                WallpaperManager.getInstance(this).setStream(photoStream);
            } finally {
                photoStream.close();
            }
			
            getActivityTitleForAnalytics();
        } catch (IOException e) {
            wallpaperSetPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exports the photo, resolves a media store URI for the exported file and offers an
     * ACTION_ATTACH_DATA chooser. A null media store URI ends the call with no message.
     */
    private void setWallpaperViaIntent(int index) {
        if (!wallpaperEnabled) {
            return;
        }
        String photoPath = getPhotoPath(index);
        if (photoPath == "") {
            return;
        }

        // wallpaperEnabled is always true at this point because of the early return, so the export
        // uses the wallpaper<n> naming.
        Uri fileUri = exportPhoto(index, wallpaperEnabled);
        Uri uriFromMediaStore = getMediaStoreUri(this, new File(fileUri.getPath()));
        if (uriFromMediaStore == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(uriFromMediaStore, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The chooser gets the new-task flag, and the inner intent grants read and write access to
        // the media store URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
            startActivity(chooser);
            return;
        } catch (ActivityNotFoundException e) {
           // With no app to handle the chooser, it either shows WallpaperHelper's fallback dialog
           // or writes the asset directly, using the same pending-flag handling as setWallpaper.
           if (WallpaperHelper.hasFallbackHandler()) {
               WallpaperHelper.showFallback(this);
               return;
           }
           // no app handles the chooser, so set the wallpaper directly
           try {
               if (photoPath != "") {
                   try {
                       wallpaperSetPending = true;
                       InputStream photoStream = getResources().getAssets().open(photoPath);
                       try {
                           WallpaperManager.getInstance(this).setStream(photoStream);
                       } finally {
                           photoStream.close();
                       }
                       getActivityTitleForAnalytics();
                   } catch (IOException e1) {
                       wallpaperSetPending = false;
                       Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                   }
               }
           } catch (NullPointerException e1) {
           }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Reapplies the current caption state, without a transition, to the page at position and to
     * the one after it.
     */
    @Override
    public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        refreshPhotoFragment(position, captionsShown, false);
        refreshPhotoFragment(position + 1, captionsShown, false);
    }

    /**
     * Clears the pager's activeView, then reapplies caption state to the page at position.
     */
    @Override
    public void onPageSelected(int position) {
        pager.activeView = null;
        refreshPhotoFragment(position, captionsShown, false);
    }

    @Override
    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

    @Override
    protected boolean isDetailActivity() { return true; }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts; any other style id passes
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on group id, matching the groups added in onCreateContextMenu: group 1 starts the
     * wallpaper flow and group 3 opens the share chooser. Group 2 is consumed with no action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        if(index == -1) return super.onContextItemSelected(item);

        switch(item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                }
                return true;
            case 2:
                return true;
            case 3:
                if(shareEnabled) {
                    Intent i = createShareChooser(index);
                    if (i != null) {
                        startActivity(i);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Caption state and viewerSettings are set before the adapter is created so that its first
     * pages start with the right values. The receiver registered here is unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1579750110_35c2c4746e_activity_title);

        if (savedInstanceState != null) {
            // A saved bundle without the key gives true, not captionsEnabled.
            captionsShown = savedInstanceState.getBoolean(CaptionStateKey, true);
        } else {
            captionsShown = captionsEnabled;
        }  
        
        viewerSettings = ViewerSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen, e.g. 32 px at density 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
            getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if(hasIndexExtra) {
            // start at the position passed in the extras
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if(extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if(index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // The same banner load runs again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Group ids 1 and 3 are the values onContextItemSelected switches on.
        if(wallpaperEnabled) menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled) menu.add(3, 0, 0, R.string.photo_context_menu_share);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Removes the captions and wallpaper items when their features are off, then adds a share
        // item in code.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if(menu != null) {
            if(captionsEnabled) {
            } else {
                menu.removeItem(R.id.captions);
            }

            if(wallpaperEnabled) {
            } else {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(shareEnabled) {
            // Both masked expressions evaluate to 0, so the share item uses group 0 and order 0.
            MenuItem shareItem = menu.add(
                    ((0x0 & Menu.CATEGORY_MASK) | (0x0 & Menu.USER_MASK)),
                    R.id.share,
                    ((0x0 & Menu.CATEGORY_MASK) | (0x0 & Menu.USER_MASK)),
                    R.string.options_menu_share);
            if(shareItem != null) {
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
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.share:
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            case R.id.captions:
                // Flips the state and animates the current page. The loop then updates every other
                // live fragment without a transition, skipping cleared references. Pages created
                // later pick up captionsShown in getItem.
                captionsShown = !captionsShown;
                int index = pager.getCurrentItem();
                refreshPhotoFragment(index, captionsShown, true);
                for(int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) fragment = ref.get();
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if(i == index || frag == null) continue;

                    frag.setCaptionVisible(captionsShown, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shared by onCreate, onRestoreInstanceState and onSaveInstanceState; when it is missing from
     * a bundle, reads default to true.
     */
    private final static String CaptionStateKey = "CaptionState";

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs before super so that fragments restored during the super call can read the
            // updated flag.
            captionsShown = savedInstanceState.getBoolean(CaptionStateKey, true);
        }
        
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    
        if (savedInstanceState != null) {
            // Stores the current toggle so that recreation restores it instead of captionsEnabled.
            savedInstanceState.putBoolean(CaptionStateKey, captionsShown);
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
    protected boolean isParentReachable() {
        // Parent navigation is reachable only when the shared helper reports "material" enabled
        // for this activity.
        return helper.isThemeActive(this, "material");
    }

    private static AndromoActivity.MaterialThemeChecker helper = new AndromoActivity.MaterialThemeChecker();

    @Override
    protected void setContentView() { setContentView(R.layout.photo_main); }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    /**
     * Page count comes from the photo file array. fragmentRefs maps each position to a weak
     * reference to its latest fragment, so the activity can reach live pages without keeping them
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getResources().getStringArray(R.array.Photogallery_1579750110_35c2c4746e_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();

            if(resources == null) return null;

            String[] photoFiles = resources.getStringArray(R.array.Photogallery_1579750110_35c2c4746e_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Photogallery_1579750110_35c2c4746e_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1579750110_35c2c4746e_photo_captions);
            if (photoFiles == null || photoTitles == null || photoCaptions == null) return null;

            return PhotoViewerFragment.newInstance("Photogallery_1579750110_35c2c4746e/gallery_17" + "/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsShown, viewerSettings);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if(obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) ref.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the reference but keeps the map key, so later lookups find a reference whose
            // get() returns null.
            super.destroyItem(container, position, object);
            
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) ref.clear();
        }
    }
}
