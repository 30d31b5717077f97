package com.galtedor.pipdreamyphoto.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galtedor.pipdreamyphoto.StageScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the composed bitmap as name.jpg in the save folder off the UI thread, then tells the
 * user where it went.
 */
public class SaveImageTask extends AsyncTask {

	final StageScreen screen;
	final Bitmap bitmap;
	final String name;

	public SaveImageTask(StageScreen screen, Bitmap bitmap, String name) {
		this.screen = screen;
		this.bitmap = bitmap;
		this.name = name;
	}

	/**
	 * Returns the written file, or null when it could not be written.
	 */
	protected File saveBitmap() {
		// A failed mkdirs is not reported; it shows up as the IOException from opening the file,
		// so null is returned.
		File folder = new File(FolderUtils.getSaveFolder(screen));
		folder.mkdirs();
		// A file of the same name is overwritten.
		File file = new File(folder, name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed even when compress throws.
				out.close();
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return saveBitmap();
	}

	@Override
	protected void onPostExecute(Object o) {
		// Runs on the UI thread, so the Toast can be shown here; null means the write failed.
		String message = o != null ? "Image saved at " + ((File) o).getAbsolutePath()
				: "Unable to save!!!!!!";
		Toast.makeText(screen, message, Toast.LENGTH_LONG).show();
	}
}
