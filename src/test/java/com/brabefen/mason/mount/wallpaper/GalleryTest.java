/*
 * Runs one set of checks against each of the eighteen gallery activities, with one parameter row
 * per gallery holding its class name and zero-based index. Each test starts the gallery by class
 * name, as the launcher does, and drives it through Robolectric: paging, the options menu, the
 * long-press context menu, the storage permission flow, wallpaper setting and Up. Helpers read the
 * expected photos from assets under a path built from the name and index. They compare photos by
 * centre pixel or by raw bytes, and idle drains the main looper before each assertion.
 */
package com.brabefen.mason.mount.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Each job of a gallery, run on every gallery as the launcher starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

	private static final String PACKAGE = "com.brabefen.mason.mount.wallpaper";
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> galleries() {
		// The index picks the asset folder gallery_N and the expected title, which uses index plus
		// one.
		return Arrays.asList(new Object[][] {
				{"Photogallery_1579749585_9ae7735d86", 0},
				{"Photogallery_1579749624_0cdb9b3a4b", 1},
				{"Photogallery_1579749658_f8357c8179", 2},
				{"Photogallery_1579749679_8c15dc2378", 3},
				{"Photogallery_1579749699_7a5fdb65b2", 4},
				{"Photogallery_1579749724_68b6f0d53a", 5},
				{"Photogallery_1579749750_f7939e1fa9", 6},
				{"Photogallery_1579749771_a3dbc5166e", 7},
				{"Photogallery_1579749812_cbc1a2d7b8", 8},
				{"Photogallery_1579749835_8b208150ab", 9},
				{"Photogallery_1579749863_0dfdffb4a9", 10},
				{"Photogallery_1579749889_5181ec03fc", 11},
				{"Photogallery_1579749911_acca67ceae", 12},
				{"Photogallery_1579749956_0fb0965cd2", 13},
				{"Photogallery_1579749981_ae30969a40", 14},
				{"Photogallery_1579750003_c2d779a4a2", 15},
				{"Photogallery_1579750085_59fd8f6bf2", 16},
				{"Photogallery_1579750110_35c2c4746e", 17},
		});
	}

	private final String gallery;
	private final int galleryIndex;
	private Application application;
	private ActivityController<? extends Activity> controller;
	private AppCompatActivity activity;

	public GalleryTest(String gallery, int galleryIndex) {
		this.gallery = gallery;
		this.galleryIndex = galleryIndex;
	}

	@Before
	public void startFromLauncher() throws Exception {
		application = RuntimeEnvironment.getApplication();
		// FileProvider keeps the roots it read in a static cache, and every test has files dirs of its own.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		Intent intent = new Intent().setClassName(application, PACKAGE + "." + gallery);
		// setup takes the activity through create, start, resume and becoming visible, so its
		// views and menus exist before each test.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		activity = (AppCompatActivity) controller.get();
		// Runs whatever startup posted to the main looper before any test inspects the views.
		idle();
	}

	@Test
	public void opensWithItsTitleAndPhotos() throws IOException {
		assertEquals("Gallery " + (galleryIndex + 1), activity.getSupportActionBar().getTitle());
		assertEquals(2, pager().getAdapter().getCount());
		// Only the centre pixel is compared, so the check still holds when the shown bitmap has
		// been sampled down to a smaller size.
		assertEquals(pixel(assetBitmap(0)), pixel(shownPhoto(0)));
		assertNotNull(activity.findViewById(R.id.contentAdLayout));

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.share));
		assertNotNull(menu.findItem(R.id.set_as_wallpaper));
		assertNull(menu.findItem(R.id.captions));
	}

	@Test
	public void swipingShowsEachPhotoWithCaptionsHidden() throws IOException {
		pager().setCurrentItem(1);
		idle();
		assertEquals(pixel(assetBitmap(1)), pixel(shownPhoto(1)));
		// The page created by swiping also starts with captions hidden, read from its own
		// arguments.
		assertEquals(View.GONE, page(1).getView().findViewById(R.id.caption_panel).getVisibility());
	}

	@Test
	public void sharesTheCurrentPhotoFromMenuAndLongPress() throws IOException {
		pager().setCurrentItem(1);
		idle();
		shadowOf(activity).clickMenuItem(R.id.share);
		assertSharedCopyOf(1);

		// The same share is checked again through the context menu; assertSharedCopyOf consumes
		// the next started intent, so each call checks its own share.
		longPressAndChoose(page(1), "Share");
		assertSharedCopyOf(1);
	}

	@Test
	public void shareStartsNothingWhenThePhotoCannotBeCopied() throws IOException {
		File files = activity.getFilesDir();
		// Replacing the files directory with a plain file makes any copy into it fail.
		assertTrue(files.delete() && files.createNewFile());
		shadowOf(activity).clickMenuItem(R.id.share);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void setsWallpaperThroughTheSetAsChooser() throws IOException {
		shadowOf(application).grantPermissions(STORAGE);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		// The expected file name differs per call: wallpaper.png for this first set,
		// wallpaper1.png for the second.
		assertAttachedCopy("wallpaper.png", 0);

		pager().setCurrentItem(1);
		idle();
		longPressAndChoose(page(1), "Set as wallpaper");
		assertAttachedCopy("wallpaper1.png", 1);
		assertEquals(2, shadowOf(application.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void asksForStoragePermissionAndGoesOnWhenGranted() throws IOException {
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		// Without the permission, the request with code 2 comes first and no file is written until
		// an answer arrives.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(wallpaperFile("wallpaper.png").exists());

		// A denial still leaves no file; only the granted answer below carries the copy through.
		activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(wallpaperFile("wallpaper.png").exists());

		shadowOf(application).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertAttachedCopy("wallpaper.png", 0);
	}

	@Test
	public void explainsBeforeAskingWhenTheSystemSaysSo() {
		// Telling the shadow package manager to show a rationale makes the gallery open a dialog
		// instead of requesting at once.
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		assertNull(shadowOf(activity).getLastRequestedPermission());
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// The negative button makes no request, so the menu is clicked again to get a fresh dialog
		// for the positive path.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());

		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void streamsToWallpaperManagerWhenNoAppTakesTheChooser() throws IOException {
		shadowOf(application).grantPermissions(STORAGE);
		// checkActivities makes startActivity fail for intents no activity resolves, so the
		// chooser has no taker and the photo has to reach WallpaperManager.
		shadowOf(application).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(application)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(pixel(assetBitmap(0)), pixel(wallpaper));

		// Two change broadcasts but one expected toast: the success message must appear only once
		// per set.
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepsTheCaptionStateAcrossRecreation() throws IOException {
		// recreate destroys and rebuilds the activity, so the pages come back through the system's
		// restore path rather than newInstance.
		controller.recreate();
		activity = (AppCompatActivity) controller.get();
		idle();
		assertEquals(View.GONE, page(0).getView().findViewById(R.id.caption_panel).getVisibility());
		assertEquals(pixel(assetBitmap(0)), pixel(shownPhoto(0)));
	}

	@Test
	public void upReturnsToTheLauncher() {
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(activity).getNextStartedActivity();
		// Up goes to the launcher with CLEAR_TOP, and the gallery finishes, so no second launcher
		// is stacked above it.
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Unwraps the chooser to its ACTION_SEND intent and reads the shared stream back through the
	 * content resolver, checking both the FileProvider authority and the bytes against the asset.
	 */
	private void assertSharedCopyOf(int photo) throws IOException {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(PACKAGE + ".provider", stream.getAuthority());
		assertArrayEquals(assetBytes(photo), read(application.getContentResolver().openInputStream(stream)));
	}

	/**
	 * Checks one set: the file copied into Pictures, the last MediaStore insert pointing at its
	 * path, an ATTACH_DATA intent with a media content URI, and a media scan broadcast for the
	 * file.
	 */
	private void assertAttachedCopy(String fileName, int photo) throws IOException {
		File file = wallpaperFile(fileName);
		assertArrayEquals(assetBytes(photo), read(new FileInputStream(file)));
		List<ShadowContentResolver.InsertStatement> inserts =
				shadowOf(application.getContentResolver()).getInsertStatements();
		ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
		assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("media", attach.getData().getAuthority());
		// Earlier broadcasts stay in the list, so the loop ORs over all of them and any scan of
		// this path passes.
		boolean scanned = false;
		for (Intent broadcast : shadowOf(application).getBroadcastIntents()) {
			scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
					&& file.getAbsolutePath().equals(broadcast.getData().getPath());
		}
		assertTrue(scanned);
	}

	private void longPressAndChoose(Fragment page, String item) {
		assertTrue(page.getView().findViewById(R.id.photo).performLongClick());
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Items are matched by their title text; a missing item fails the test rather than
			// clicking a wrong row.
			if (item.equals(menu.getListView().getAdapter().getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no context menu item " + item);
	}

	private ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	private Fragment page(int position) {
		return (Fragment) pager().getAdapter().instantiateItem(pager(), position);
	}

	private Bitmap shownPhoto(int position) {
		ImageView photo = (ImageView) page(position).getView().findViewById(R.id.photo);
		return ((BitmapDrawable) photo.getDrawable()).getBitmap();
	}

	private String assetPath(int photo) {
		// Example: index 3 and photo 0 give the class name, then /gallery_3/photo_1.png; file
		// numbers start at one.
		return gallery + "/gallery_" + galleryIndex + "/photo_" + (photo + 1) + ".png";
	}

	private Bitmap assetBitmap(int photo) throws IOException {
		return BitmapFactory.decodeStream(application.getAssets().open(assetPath(photo)));
	}

	private byte[] assetBytes(int photo) throws IOException {
		return read(application.getAssets().open(assetPath(photo)));
	}

	private static File wallpaperFile(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Mason Mount Wallpaper/" + name);
	}

	private static int pixel(Bitmap bitmap) {
		// For a 160 x 120 bitmap this samples (80, 60), which works for any size.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Stops when read returns 0 or -1; the stream is closed after, so each call needs a fresh
		// stream.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
