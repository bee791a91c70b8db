/*
 * Lists the app's own activities, except the launcher itself, as plain text rows labelled with
 * each activity's label, and starts the activity of the row tapped. The package manager supplies
 * the activities in one loop that fills two lists, class names and labels, at the same index each
 * time. Because the two lists stay aligned, the click handler turns a row position straight into a
 * class name without any lookup.
 */
package com.brabefen.mason.mount.wallpaper;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** The launcher: lists the galleries that the manifest declares, by label, and opens the one tapped. */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final because the click listener below reads it; entry i is the class behind label i in
		// the adapter.
		final List<String> classNames = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		PackageManager packageManager = getPackageManager();
		try {
			for (ActivityInfo info : packageManager.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES).activities) {
				if (!info.name.equals(MainActivity.class.getName())) {
					classNames.add(info.name);
					labels.add(info.loadLabel(packageManager).toString());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always there.
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setClassName with a plain string starts the activity by name, the same way the
				// list was built.
				startActivity(new Intent().setClassName(MainActivity.this, classNames.get(position)));
			}
		});
		setContentView(list);
	}
}
