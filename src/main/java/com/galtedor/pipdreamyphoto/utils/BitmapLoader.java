package com.galtedor.pipdreamyphoto.utils;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.galtedor.pipdreamyphoto.StageScreen;

/**
 * Loads a picked photo sampled to the screen size and turned by EXIF.
 */
public class BitmapLoader {

	/**
	 * Returns null when the file can't be read.
	 */
	public static Bitmap load(String path, DisplayMetrics metrics) {
		// The path goes through unchecked; ImageUtils.decodeSampled answers null for a null path.
		return StageScreen.decodeSampledBitmap(null, metrics.widthPixels,
				metrics.heightPixels, path);
	}
}
