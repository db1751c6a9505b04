/*
 * Previews the bitmap stored on the activity under "bitmapToPreview" in a dialog stretched to the
 * whole window, which a tap dismisses.
 */
package com.norbevan.ppdukraineexam.view.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norbevan.ppdukraineexam.MainActivity;

/**
 * Shows the bitmap handed on under "bitmapToPreview" as large as the screen allows; a tap closes
 * it.
 */
public class BitmapPreviewDialogFragment extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the dialog gets its content, so this stays
		// ahead of returning the view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		ImageView imageView = new ImageView(getActivity());
		// A stored value that is not a Bitmap fails this cast, and null leaves the view blank.
		imageView.setImageBitmap((Bitmap) ((MainActivity) getActivity()).getCommunicationValue("bitmapToPreview"));
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return imageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stretches the dialog window to fill the screen on both axes.
		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
	}
}
