/*
 * Shows a swipeable gallery of photos bundled as app assets, with optional captions, a share
 * action and a set-as-wallpaper action. onCreate connects a PhotoPagerAdapter, which builds one
 * PhotoViewerFragment per entry of parallel string arrays of file names, titles and captions, to
 * the view pager and registers a receiver for wallpaper-change broadcasts. Options and context
 * menu choices lead either to createShareChooser, which copies the current asset into internal
 * storage and shares it through a FileProvider URI, or to applyWallpaperAfterPermission, which
 * makes setAsWallpaper wait for the storage permission. setAsWallpaper either exports the asset to
 * the public Pictures folder and offers it through an attach-data chooser, or streams it straight
 * into WallpaperManager. The shared wallpaperPending flag lets the receiver show a success toast
 * only after one of those direct writes.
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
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

public class Photogallery_1579749911_acca67ceae extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	int lastPosition = -1;
	
	/**
	 * When true, onCreate jumps to the page given by the "index_position" intent extra; as
	 * initialized here it stays false, so the pager opens on its first page.
	 */
	private boolean restoreIndexPosition = false;
	
	/**
	 * Request code sent with the permission request made from the rationale dialog; it is set to
	 * 2, the only code onRequestPermissionsResult handles itself.
	 */
	private int permissionRequestCode;
	
	/**
	 * Read from the feature flag once per instance; when false, the wallpaper menu entries are
	 * left out and both wallpaper paths return at once.
	 */
	private boolean canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
	
	private boolean canShare = true;
	
	/**
	 * Decides whether the captions toggle exists in the options menu; it is also the starting
	 * caption state when there is no saved state.
	 */
	private boolean captionsEnabled = false;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	/**
	 * Set true just before a direct WallpaperManager write and cleared on IO failure or by
	 * WallpaperReceiver, so the success toast follows only this activity's own writes.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Current caption state, flipped by the captions menu item and saved across recreation under
	 * "CaptionState".
	 */
	private boolean captionsVisible = captionsEnabled;
	
	/**
	 * Loaded in onCreate and handed to each new page fragment, so pages must not be built before
	 * onCreate has run.
	 */
	private ViewerSettings viewerSettings = null;
	
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;
	
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static MaterialThemeChecker activityHelper = new MaterialThemeChecker();
	
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// Up navigation to a parent is offered only while the material theme is active.
		return activityHelper.isThemeActive(this, "material");
	}
	
	@Override
	protected int getDetailOverridesResId()
	{
		// Maps each unpinned detail style, with or without a background image, to its pinned
		// counterpart; any other style is returned unchanged.
		int overrideStyle = super.getDetailOverridesResId();
		if (overrideStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			overrideStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (overrideStyle == R.style.DetailOverrides_UnpinnedNoImage)
		{
			overrideStyle = R.style.DetailOverrides_PinnedNoImage;
		}
		return overrideStyle;
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Photogallery_1579749911_acca67ceae_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// A saved bundle without the key shows captions, since the default is true.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The superclass saves its state first; the caption flag is then added to the same bundle.
		super.onSaveInstanceState(outState);
		if (outState != null)
		{
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.captions:
				// The current page animates its caption change; the other pages still held through
				// weak references switch without animation. Pages already destroyed get the new
				// state through newInstance when they are rebuilt.
				captionsVisible = !captionsVisible;
				
				int currentItem = viewPager.getCurrentItem();
				// updatePageCaptions goes through instantiateItem, so the current page's fragment
				// is found even if fragmentRefs has no live entry for it.
				updatePageCaptions(currentItem, captionsVisible, true);
				// call this on all the other pages
				for (int i = 0; i < pagerAdapter.getCount(); ++i)
				{
					Fragment fragment = null;
					// Entries of destroyed pages hold cleared references and give null, so those
					// pages are skipped.
					WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(i);
					if (fragRef != null)
					{
						fragment = fragRef.get();
					}
					PhotoViewerFragment page = (PhotoViewerFragment) fragment;
					if (i != currentItem && page != null)
					{
						page.setCaptionVisible(captionsVisible, false);
					}
				}
				
				return true;
				
			case R.id.set_as_wallpaper:
				// The permission check may finish asynchronously; the wallpaper is then applied
				// from onRequestPermissionsResult.
				applyWallpaperAfterPermission();
				return true;
				
			case R.id.share:
				// createShareChooser returns null when sharing is off or copying the asset fails,
				// in which case nothing is started.
				Intent chooser = createShareChooser(viewPager.getCurrentItem());
				if (chooser != null) {
					startActivity(chooser);
				}
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Has three outcomes: permission held, so the wallpaper is set at once; rationale needed, so a
	 * dialog asks first; otherwise a plain request is sent. Both requests use code 2.
	 */
	private void applyWallpaperAfterPermission()
	{
		permissionRequestCode = 2;
		
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an expanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, the app will try again to request the
				// permission.
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The cancel button shares this listener, so only the positive button goes
						// on to request the permission.
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							ActivityCompat.requestPermissions(Photogallery_1579749911_acca67ceae.this, new String[]
							{
								Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, permissionRequestCode);
						}
					}
				});
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]
				{
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 2);
			}
		}
		else
		{
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int position)
	{
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// During a swipe both the page being left and the one coming in get the current caption
		// state; position + 1 past the last page is dropped by the range check in
		// updatePageCaptions.
		updatePageCaptions(position, captionsVisible, false);
		updatePageCaptions(position + 1, captionsVisible, false);
	}
	
	@Override
	public void onPageSelected(int position)
	{
		viewPager.activeView = null;
		updatePageCaptions(position, captionsVisible, false);
	}
	
	private void updatePageCaptions(final int position, boolean visible, boolean animate)
	{
		// Out-of-range positions are ignored; with five photos, position 5 or -1 returns here.
		if (position < 0 || position >= pagerAdapter.getCount())
		{
			return;
		}
		
		// FragmentStatePagerAdapter.instantiateItem returns the page's existing fragment or builds
		// one through getItem, and the override below records it in fragmentRefs.
		final PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
		if (photoFragment != null)
		{
			photoFragment.setCaptionVisible(visible, animate);
		}
	}
	
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position; the references are weak so this map does not keep destroyed
		 * fragments alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		
		@Override
		public int getCount()
		{
			// The page count is the length of the file-name array; titles and captions are read at
			// the same index, so their arrays must be at least that long.
			return getResources().getStringArray(R.array.Photogallery_1579749911_acca67ceae_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			String title = null;
			String caption = null;
			String assetPath = null;
			
			Resources resources = getResources();
			if (resources != null)
			{
				String[] assets = resources.getStringArray(R.array.Photogallery_1579749911_acca67ceae_photo_files);
				String[] titles = resources.getStringArray(R.array.Photogallery_1579749911_acca67ceae_photo_titles);
				String[] captions = resources.getStringArray(R.array.Photogallery_1579749911_acca67ceae_photo_captions);
				
				if (assets != null && titles != null && captions != null)
				{
					// The asset path is the gallery folder prefix joined with the file name, the
					// same form getPhotoAssetPath builds.
					assetPath = "Photogallery_1579749911_acca67ceae/gallery_12/" + assets[position];
					title = titles[position];
					caption = captions[position];
					return PhotoViewerFragment.newInstance(assetPath, title, caption, captionsVisible, viewerSettings);
				}
			}
			
			// With no resources or arrays, no page fragment is made for this position.
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			final Object item = super.instantiateItem(container, position);
			if (item != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				// An older reference for the same position is cleared before the new one replaces
				// it.
				WeakReference<Fragment> fragRef = fragmentRefs.get(position);
				if (fragRef != null)
				{
					fragRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The map keeps the key, but its reference is cleared, so later lookups for this
			// position give null until the page is rebuilt.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> fragRef = fragmentRefs.get(position);
			if (fragRef != null)
			{
				fragRef.clear();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1579749911_acca67ceae_activity_title);
		
		// Saved state wins and defaults to true; a fresh start uses captionsEnabled.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		
		viewerSettings = ViewerSettings.getInstance(this);
		
		// Registered here so WallpaperReceiver can confirm direct wallpaper writes while the
		// activity exists.
		IntentFilter filterWC = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filterWC);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		
		// 16 dp between pages, converted to pixels for the screen; at density 2.0 this gives 32
		// px.
		viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		// The adapter must be attached before setCurrentItem below can move to a restored page.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		if (restoreIndexPosition)
		{
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			int position = -1;
			if (extras != null)
			{
				position = extras.getInt("index_position", -1);
			}
			if (position != -1)
			{
				viewPager.setCurrentItem(position, false);
			}
		}
		
		// The same content ad slot is loaded again by onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			// Items for features turned off are removed after inflation.
			if (!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			
			if (!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (canShare)
		{
			// The share item is added in code, not inflated, and is always shown on the toolbar
			// with a share icon.
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			
			
			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Entries are told apart by group id, 1 for wallpaper and 3 for share; every item id is 0.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (canSetWallpaper)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = viewPager.getCurrentItem();
		if (index != -1)
		{
			// Group 2 is consumed without any action.
			switch (item.getGroupId())
			{
				case 1:
					if (canSetWallpaper)
					{
						applyWallpaperAfterPermission();
					}
					return true;
					
				case 2:
					return true;
					
				case 3:
					if (canShare)
					{
						Intent shareIntent = createShareChooser(index);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Exports the asset to a public file, gets a MediaStore content URI for it and offers it
	 * through an ACTION_ATTACH_DATA chooser; if no activity can handle that, it uses the helper's
	 * fallback or writes the asset straight into WallpaperManager.
	 */
	private void setWallpaperViaAttach(int index)
	{
		if (!canSetWallpaper)
		{
			return;
		}
		
		String assetFile = getPhotoAssetPath(index);
		if (assetFile != "")
		{
			Uri localUri = exportPhoto(index, canSetWallpaper);
			File localFile = new File(localUri.getPath());
			// A MediaStore content URI, not the file URI, is what the receiving app is handed.
			Uri mediaStoreUri = getMediaStoreUri(this, localFile);
			if (mediaStoreUri != null)
			{
				Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				wallpaperIntent.setDataAndType(mediaStoreUri, "image/*");
				wallpaperIntent.putExtra("mimeType", "image/*");
				// The read and write grants let the chosen app open the content URI.
				wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent output = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
				output.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivityTitleForAnalytics();
				
				try
				{
					startActivity(output);
				}
				catch (ActivityNotFoundException e)
				{
					// Reached only when no activity can handle the chooser intent.
					if (WallpaperHelper.hasFallbackHandler())
					{
						WallpaperHelper.showFallback(this);
					}
					else
					{
						try
						{
							if (assetFile != "")
							{
								InputStream is = null;
								try
								{
									// Set before the write so a change broadcast arriving during
									// setStream is matched to this write.
									wallpaperPending = true;
									is = getResources().getAssets().open(assetFile);
									try
									{
										WallpaperManager.getInstance(this).setStream(is);
									}
									finally
									{
										// The asset stream is closed whether setStream succeeds or
										// throws.
										is.close();
									}
									getActivityTitleForAnalytics();
								}
								catch (IOException e1)
								{
									// The flag is reset on failure so a later wallpaper change
									// from elsewhere gives no success toast.
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (NullPointerException e2)
						{
						}
					}
				}
			}
		}
	}
	
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		WallpaperReceiver()
		{
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Wallpaper changes not started by a direct write here are ignored.
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	private void setAsWallpaper(int position)
	{
		if (!canSetWallpaper)
		{
			return;
		}
		
		// At or above Gingerbread the attach-chooser path is always taken; the direct stream
		// branch below runs only on older versions when the helper does not prefer the chooser.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserPreferred())
		{
			setWallpaperViaAttach(position);
		}
		else
		{
			String assetFile = getPhotoAssetPath(position);
			if (assetFile != "")
			{
				InputStream is = null;
				try
				{
					wallpaperPending = true;
					is = getResources().getAssets().open(assetFile);
					try
					{
						WallpaperManager.getInstance(this).setStream(is);
					}
					finally
					{
						is.close();
					}
					getActivityTitleForAnalytics();
				}
				catch (IOException e)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Wraps the share intent in a chooser titled from resources; gives null when sharing is off or
	 * the intent could not be built.
	 */
	private Intent createShareChooser(int index)
	{
		if (!canShare)
		{
			return null;
		}
		
		Intent shareIntent = createShareIntent(index);
		if (shareIntent != null)
		{
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		
		return null;
	}
	
	private Intent createShareIntent(int index)
	{
		if (!canShare)
		{
			return null;
		}
		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		
		String assetPath = getPhotoAssetPath(index);
		if (assetPath != "")
		{
			// The extension is kept from the asset name, so for a.jpg it is ".jpg" and the copy is
			// named like 12345.jpg, with the current time in milliseconds as the base.
			String ext = assetPath.substring(assetPath.lastIndexOf("."));
			String destFileName = ("" + System.currentTimeMillis()) + ext;
			// The copy lives in internal storage, so it can be shared only through the
			// FileProvider URI built below.
			File file = new File(getFilesDir(), destFileName);
			try (InputStream in = getAssets().open(assetPath);
					FileOutputStream fos = new FileOutputStream(file))
			{
				byte[] buffer = new byte[1024];
				int baseBufferSize = 1024;
				int bytesReaded = 0;
				// Copies in 1024-byte chunks until read returns 0 or -1.
				while (0 < (bytesReaded = in.read(buffer, 0, baseBufferSize)))
				{
					fos.write(buffer, 0, bytesReaded);
				}
				
				// The authority is the package name plus ".provider", which must match the
				// FileProvider declared for this app.
				String authority = getPackageName() + ".provider";
				final Uri providerUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
				// The read grant lets the receiving app open the provider URI.
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, providerUri);
				return shareIntent;
			}
			catch (Exception e)
			{
			}
		}
		
		return null;
	}
	
	/**
	 * Gives the full asset path for a page, or "" when the index is outside the file array.
	 */
	private String getPhotoAssetPath(int index)
	{
		String assetPath = "";
		String[] assets = getResources().getStringArray(R.array.Photogallery_1579749911_acca67ceae_photo_files);
		if (index >= 0 && index < assets.length && assets[index] != "")
		{
			assetPath = "Photogallery_1579749911_acca67ceae/gallery_12/" + assets[index];
		}
		return assetPath;
	}
	
	/**
	 * Buffered copy in 8192-byte chunks; errors are logged and rethrown, and both streams are
	 * closed in the finally block.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File dst) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(assetFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			int readed = 0;
			while (-1 != (readed = in.read(buffer)))
			{
				out.write(buffer, 0, readed);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}
	
	private static String uniqueFileUri(String path, String baseName, String ext)
	{
		String fileName = baseName + ext;
		File test = new File(path, fileName);
		int number = 0;
		while (test.exists())
		{
			++number;
			fileName = baseName + number + ext;
			test = new File(path, fileName);
		}
		return "file://" + path + File.separator + fileName;
	}
	
	/**
	 * Copies the asset into a folder under the public Pictures directory with a unique name, asks
	 * the media scanner to index it and returns its file URI. It returns null only when the asset
	 * path is empty; after a failed copy the partial file is deleted and a toast shown, but the
	 * URI is still returned.
	 */
	private Uri exportPhoto(int index, boolean forWallpaper)
	{
		Resources resources = getResources();
		String assetPath = getPhotoAssetPath(index);
		if (assetPath == "")
		{
			return null;
		}
		
		Uri assetUri = Uri.parse(assetPath);
		if (assetUri == null)
		{
			return null;
		}
		
		String assetFileName = assetUri.getLastPathSegment();
		String ext = assetFileName.substring(assetFileName.lastIndexOf("."));
		String baseName;
		
		if (forWallpaper)
		{
			// Wallpaper exports are always named from "wallpaper" plus the asset's own extension.
			baseName = "wallpaper";
			if (assetFileName != null && !"".equals(assetFileName))
			{
				ext = assetFileName.substring(assetFileName.lastIndexOf("."));
			}
			else
			{
				ext = ".jpg";
			}
		}
		else
		{
			if (assetFileName != null && !"".equals(assetFileName))
			{
				baseName = assetFileName;
			}
			else
			{
				baseName = "image";
				ext = ".jpg";
			}
		}
		
		File export_dir = null;
		// From Froyo on the standard Pictures directory is used; earlier versions build the same
		// path by hand.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
		{
			export_dir = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Mason Mount Wallpaper");
		}
		else
		{
			export_dir = new File(android.os.Environment.getExternalStorageDirectory().toString() + File.separator + "Pictures" + File.separator + "Mason Mount Wallpaper");
		}
		if (!export_dir.exists())
		{
			// The folder is created on first export.
			export_dir.mkdirs();
		}
		
		File df = null;
		Uri localUri = null;
		
		String uri = export_dir.getAbsolutePath();
		if (uri != null)
		{
			uri = uniqueFileUri(uri, baseName, ext);
		}
		if (uri != null)
		{
			localUri = Uri.parse(uri);
			if (localUri != null)
			{
				df = new File(localUri.getPath());
			}
		}
		
		if (df != null)
		{
			try
			{
				AssetFileDescriptor fd = resources.getAssets().openFd(assetPath);
				copyAssetToFile(fd, df);
				// The scan broadcast lets MediaStore index the new file, which getMediaStoreUri
				// then looks up.
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
				sendBroadcast(scanFileIntent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				df.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		
		return localUri;
	}
	
	/**
	 * Looks up an image row whose DATA column equals the file's absolute path and builds a content
	 * URI from its id; if there is none and the file exists, a new row is inserted; otherwise it
	 * returns null.
	 */
	private static Uri getMediaStoreUri(Context context, File path)
	{
		Uri sendUri = null;
		String mediaPath = path.getAbsolutePath();
		String[] projection = new String[]
		{
			Images.Media._ID
		};
		String selection = Images.Media.DATA + "=? ";
		String[] selArgs = new String[]
		{
			mediaPath
		};
		ContentResolver resolver = context.getContentResolver();
		
		Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selArgs, null);
		try
		{
			if (cursor != null && cursor.moveToFirst())
			{
				int columnIndex = cursor.getColumnIndex(Images.Media._ID);
				int imageId = cursor.getInt(columnIndex);
				sendUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
			}
			else
			{
				if (path.exists())
				{
					ContentValues values = new ContentValues();
					values.put(Images.Media.DATA, mediaPath);
					sendUri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
				}
			}
			return sendUri;
		}
		finally
		{
			// The cursor is closed on every path, including the early return.
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener)
	{
		// OK and Cancel share one listener, which tells them apart by the button argument.
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(viewPager.getCurrentItem());
				}
				return;
			}
		}
		
		// Any other request code goes to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent activity class names come from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Repeats the content ad load done in onCreate once the delayed load is triggered.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
	}
}
