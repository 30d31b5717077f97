package com.galtedor.pipdreamyphoto.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.galtedor.pipdreamyphoto.StageScreen;

/**
 * Turns the URI that opened the app into a file path and decodes it.
 */
public class ImageUtils {

	/**
	 * The path behind a file: URI, or behind a content: URI through the DATA column; null when
	 * there is none.
	 */
	public static String resolveUri(Context context, Uri uri) {
		// A file: URI already holds the path; every other scheme is asked of the content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// A provider that can't answer gives no cursor, so null comes back.
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read; an empty cursor or a null DATA value gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The sampled bitmap at path; null for a null or unreadable path.
	 */
	public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		return StageScreen.decodeSampledBitmap(null, reqWidth, reqHeight, path);
	}
}
