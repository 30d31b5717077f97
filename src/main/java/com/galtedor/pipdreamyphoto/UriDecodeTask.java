/*
 * Decodes the image behind a URI off the UI thread, scaled to the screen size, and passes a
 * non-null result to the screen's blur-background step on the UI thread. StageScreen uses it for
 * the image in its launching intent.
 */
package com.galtedor.pipdreamyphoto;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.galtedor.pipdreamyphoto.utils.ImageUtils;

class UriDecodeTask extends AsyncTask {
	
	  final StageScreen screen;

	  UriDecodeTask(StageScreen screen) {
		  this.screen = screen;
	  }

	  protected Bitmap decodeBitmap(Uri... params) {
		 // resolveUri turns the first URI into what decodeSampled reads, and the screen size
		 // bounds the scaling.
		 return ImageUtils.decodeSampled(ImageUtils.resolveUri(screen, params[0]),screen.screenWidth, screen.screenHeight);
	  }

	  protected void applyBitmap(Bitmap bitmap) {
		  if (bitmap != null) {
			  screen.applyBlurBackground(bitmap);
		  }
	  }
	  
	  @Override
	  protected Object doInBackground(Object[] objects) {
	    return decodeBitmap((Uri[])objects);
	  }

	  @Override
	  protected void onPostExecute(Object o) {
	    applyBitmap((Bitmap)o);
	  }
}
