/*
 * Shows one gallery photo, decoded from the app's assets, with a title and caption panel whose
 * visibility can be switched. newInstance puts the asset path, the texts and the caption state
 * into the fragment's arguments and sets a ViewerSettings on a field. onCreateView rebuilds the
 * page from those arguments, decodes the photo at a reduced size and registers it for the
 * activity's context menu. The caption state lives in the arguments, so it applies again when the
 * view is rebuilt.
 */
package com.brabefen.mason.mount.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/** One page of a gallery: the photo, with its title and caption shown while captions are on. */
public class PhotoViewerFragment extends Fragment {

	private static final String ARG_PHOTO_URI = "photoUri";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTION_VISIBLE = "captionVisible";

	private ViewerSettings viewerSettings;
	private View captionPanel;

	public static PhotoViewerFragment newInstance(String photoUri, String title, String caption,
			boolean captionVisible, ViewerSettings settings) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PHOTO_URI, photoUri);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
		fragment.setArguments(args);
		// Set on a field rather than in the Bundle, so onCreateView has to rebuild it when the
		// field is empty.
		fragment.viewerSettings = settings;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment restored by the system comes back without its settings.
		if (viewerSettings == null) {
			viewerSettings = ViewerSettings.getInstance(getActivity());
		}
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		photo.setImageBitmap(decodePhoto(args.getString(ARG_PHOTO_URI)));
		// Registering with the activity means the long-press menu is built and answered by the
		// hosting activity, not by this fragment.
		getActivity().registerForContextMenu(photo);
		((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
		((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
		captionPanel = view.findViewById(R.id.caption_panel);
		// The panel is new here, so it takes its starting state without animating; later callers
		// choose whether to animate.
		setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a later setCaptionVisible only updates the arguments and does not touch
		// a panel that is no longer shown.
		captionPanel = null;
	}

	/** The state is kept in the arguments, so a page whose view is made later shows it too. */
	public void setCaptionVisible(boolean visible, boolean animate) {
		getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
		if (captionPanel != null) {
			if (animate) {
				captionPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						visible ? android.R.anim.fade_in : android.R.anim.fade_out));
			}
			captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Decodes the asset, sampled down by powers of two to the display's size. */
	private Bitmap decodePhoto(String photoUri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			// This first pass reads only outWidth and outHeight; no pixels are allocated.
			options.inJustDecodeBounds = true;
			decode(photoUri, options);
			int maxSize = viewerSettings.getMaxPhotoSize();
			options.inSampleSize = 1;
			// Example: a 3000 px long side with maxSize 1080 gives 3000, then 1500, then 750, so
			// inSampleSize ends at 4, the first power of two that brings the long side to at most
			// maxSize.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return decode(photoUri, options);
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decode(String photoUri, BitmapFactory.Options options) throws IOException {
		InputStream in = getActivity().getAssets().open(photoUri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
