/*
 * Checks the down-sampling of PhotoViewerFragment by starting the first gallery on a 60 x 80 dp
 * screen at mdpi, where one dp is one pixel.
 */
package com.brabefen.mason.mount.wallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerFragmentTest {

	@Test
	@Config(qualifiers = "w60dp-h80dp-mdpi")
	public void samplesPhotosLargerThanTheDisplayDown() {
		Photogallery_1579749585_9ae7735d86 activity = Robolectric.setupActivity(Photogallery_1579749585_9ae7735d86.class);
		Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo)).getDrawable()).getBitmap();
		// The 160 x 120 placeholder is halved to fit the display's 80 px.
		assertEquals(80, photo.getWidth());
		assertEquals(60, photo.getHeight());
	}
}
