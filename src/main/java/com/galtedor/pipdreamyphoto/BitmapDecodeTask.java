/*
 * Decodes an image file off the UI thread, scaled to the owning StageScreen's screen size and
 * turned upright by its EXIF data. A non-null result goes to that screen's blur-background step on
 * the UI thread.
 */
package com.galtedor.pipdreamyphoto;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class BitmapDecodeTask extends AsyncTask {
	
	  final StageScreen screen;

	  BitmapDecodeTask(StageScreen screen) {
	    this.screen = screen;
	  }

	  protected Bitmap decodeBitmap(String... params) {
	    String path = params[0];
	    return StageScreen.decodeSampledBitmap(screen, screen.screenWidth, screen.screenHeight, path);
	  }

	  protected void showBitmap(Bitmap bitmap) {
	    if (bitmap != null)
	    {
	    	screen.applyBlurBackground(bitmap);
	    }
	  }

	@Override
	protected Object doInBackground(Object[] objects)
	{
		// The cast holds because callers pass a String[] as the whole argument array.
		return decodeBitmap((String[])objects);
	}

	@Override
	protected void onPostExecute(Object o)
	{
		showBitmap((Bitmap)o);
	}
}
