package com.norbevan.ppdukraineexam;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class Tools {

	public static int fromDPToPX(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Scales the bitmap, keeping its aspect ratio, so that its longer side equals bound.
	 */
	public static Bitmap fitToBoundsUseMinimumLength(Bitmap bitmap, int bound) {
		float scale = Math.min((float) bound / bitmap.getWidth(), (float) bound / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}
}
