/*
 * Starts the launcher and reads the labels from its list adapter. It expects exactly eighteen
 * rows, labelled Gallery 1 to Gallery 18 in order, and checks that tapping one row starts the
 * matching gallery class.
 */
package com.brabefen.mason.mount.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsTheGalleriesAndStartsTheOneTapped() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The ListView is the whole content view, so it is child 0 of android.R.id.content.
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ListAdapter adapter = list.getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			labels.add((String) adapter.getItem(i));
		}
		System.out.println("The launcher lists: " + labels);
		assertEquals(18, labels.size());
		for (int i = 0; i < 18; i++) {
			assertEquals("Gallery " + (i + 1), labels.get(i));
		}

		// Position 4 is the fifth row, Gallery 5, so its class is the fifth gallery's.
		list.performItemClick(null, 4, 4);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.brabefen.mason.mount.wallpaper.Photogallery_1579749699_7a5fdb65b2",
				started.getComponent().getClassName());
	}
}
