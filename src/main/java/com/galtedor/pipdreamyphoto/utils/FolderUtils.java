package com.galtedor.pipdreamyphoto.utils;

import android.content.Context;
import android.os.Environment;

import com.galtedor.pipdreamyphoto.R;

import java.io.File;

public class FolderUtils {

	/**
	 * Saved images go to a folder named after the app in the public Pictures directory.
	 */
	public static String getSaveFolder(Context context) {
		// The folder is not created here; SaveImageTask makes it before writing.
		File pictures = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return new File(pictures, context.getString(R.string.app_name))
				.getAbsolutePath();
	}
}
