/*
 * Stand-in for the exit hook of an outside service, which is not rebuilt here: one shared
 * instance whose back hook shows nothing and lets back go on.
 */
package com.galtedor.pipdreamyphoto.utils;

import android.app.Activity;
import android.content.Context;

public class PhotoManager {

	private static PhotoManager instance;

	public static PhotoManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoManager();
		}
		return instance;
	}

	public void handleBackPressed(Activity activity) {
	}
}
