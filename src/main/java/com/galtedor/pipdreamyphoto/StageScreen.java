/*
 * Main editing screen that shows a square stage of photo layers inside a frame, fills a layer with
 * a chosen image over a blurred copy as background, and saves the result. onCreate reads the
 * screen size and registers StageLayoutListener, which sizes the stage and loads the frame and any
 * intent image. Pressing a layer records it and opens ImageChooserActivity. The returned path is
 * decoded by BitmapDecodeTask and applied through applyBlurBackground.
 */
package com.galtedor.pipdreamyphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ndk.NativeBlurProcess;
import com.galtedor.pipdreamyphoto.utils.FolderUtils;
import com.galtedor.pipdreamyphoto.utils.PhotoManager;
import com.galtedor.pipdreamyphoto.framework.FrameDialog;
import com.galtedor.pipdreamyphoto.framework.FrameSelectListener;
import com.galtedor.pipdreamyphoto.framework.FrameSpec;
import com.galtedor.pipdreamyphoto.framework.LayerTouchListener;
import com.galtedor.pipdreamyphoto.framework.PhotoLayer;
import com.galtedor.pipdreamyphoto.framework.StageView;

import java.io.IOException;
import java.util.Calendar;

public class StageScreen extends Activity implements
		LayerTouchListener, FrameSelectListener
{
	
	
	/**
	 * The layer the next decoded image goes into. When it is null, applyBlurBackground falls back
	 * to layer 0.
	 */
	private PhotoLayer selectedLayer;
	int screenWidth, screenHeight;
	
	/**
	 * Index of the current frame. It is passed to loadFrame and FrameDialog and replaced in
	 * onFrameSelected.
	 */
	int frameStyle = 3;
	
	StageView stageView ;
	
	/**
	 * Picks a downsampling factor from the bounds in options. For 90 or 270 degree orientations,
	 * height is compared with reqWidth and width with reqHeight, since the image will be turned.
	 * Example: a 4000x3000 file against 1080x1920 gives min(round(3000/1920)=2,
	 * round(4000/1080)=4) = 2 with no rotation. With ROTATE_90 it gives min(round(3000/1080)=3,
	 * round(4000/1920)=2) = 2.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight,  int orientation) {
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (((orientation == ExifInterface.ORIENTATION_ROTATE_270) || (orientation == ExifInterface.ORIENTATION_ROTATE_90)) && ((height > reqWidth) || (width > reqHeight))) {

	      final int heightRatio = Math.round((float) height / reqWidth);
	      final int widthRatio = Math.round((float) width / reqHeight);
	      inSampleSize = Math.min(heightRatio, widthRatio);
	    } else if ((height > reqHeight) || (width > reqWidth)) {

	      final int heightRatio = Math.round((float) height / reqHeight);
	      final int widthRatio = Math.round((float) width / reqWidth);
	      inSampleSize = Math.min(heightRatio, widthRatio);
	    }

	    // clamp to a power of 2, at most 16
	    if (inSampleSize >= 16) inSampleSize = 16; else if (inSampleSize >= 8) inSampleSize = 8; else if (inSampleSize >= 4) inSampleSize = 4; else if (inSampleSize > 2) inSampleSize = 2;
	  
	    return inSampleSize;
	
	}
	
	 /**
	  * Two-pass decode: the first pass reads only the bounds, then the file is decoded at the
	  * computed sample size and rotated by rotateByExif.
	  */
	 public static Bitmap decodeSampledBitmap(Context context, int reqWidth, int reqHeight, String path) {
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(path, options);
		    // Calculate inSampleSize
		    int orientation = 0;
		    // Unreadable EXIF leaves orientation at 0, which takes the unrotated branch of
		    // calculateInSampleSize.
		    try {
		      ExifInterface ei = new ExifInterface(path);
		      orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    } catch (IOException ignore) {
		    }
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, orientation);
		    options.inJustDecodeBounds = false;
		    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		    return rotateByExif(bitmap, path);
		  }
	 
	 /**
	   * Rotates <code>bitmap</code> by information stored in EXIF by <code>path</code>.
	   *
	   * @param bitmap the bitmap to rotate.
	   * @param path   the path to the file in which EXIF information is stored.
	   * @return the rotated bitmap.
	   */
	  public static Bitmap rotateByExif(Bitmap bitmap, String path) {
	    try {
	      ExifInterface ei = new ExifInterface(path);
	      int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	      Matrix matrix = new Matrix();
	      float degrees = 0f;
	      switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_90:
	          degrees = 90f;
	          break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	          degrees = 180f;
	          break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	          degrees = 270f;
	          break;
	      }
	      // Only 90, 180 and 270 rotate. Any other orientation, flips included, returns the input
	      // as it is.
	      if (degrees != 0f) {
	        matrix.postRotate(degrees);
	        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	        // The source is recycled once the rotated copy exists, so callers must use only the
	        // returned bitmap.
	        bitmap.recycle();
	        return bitmap2;
	      }
	    } catch (Exception ignore) {
	    }
	    // On any exception, such as a null bitmap from a failed decode, the input is returned
	    // unchanged.
	    return bitmap;
	  }
	
	final void layoutStageView()
	{
		// Makes the stage a square as wide as the screen, centred vertically: on 1080x1920 the top
		// margin is (1920-1080)/2 = 420.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)stageView.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		params.topMargin = (screenHeight - screenWidth)/2;
		stageView.setLayoutParams(params);
	}
	
	void applyBlurBackground(Bitmap bitmap)
	{
		// Falls back to layer 0 when no layer was pressed, as when the launching intent supplies
		// the image.
		if (selectedLayer == null) {
			selectedLayer = stageView.getLayer(0);
		}

		if (bitmap != null && selectedLayer != null) {
			selectedLayer.setPhoto(bitmap);
			// The same bitmap fills the layer and, blurred by NativeBlurProcess, the stage
			// background.
			stageView.setbackgroundImage(NativeBlurProcess.blur(bitmap, 20.0F));
			stageView.invalidate();
		}
	}
	
	
	private void readScreenSize() {
		WindowManager winMan = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		winMan.getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}
	
	private void openImageChooser() {
		Intent i = new Intent(this, ImageChooserActivity.class);
		startActivityForResult(i, 11);
	}
	
	
	/**
	 * Acts only when the activity was started with a data URI.
	 */
	final void loadIntentImage()
	{
		Uri imageUri = getIntent().getData();
		
		if (imageUri != null) {
			new UriDecodeTask(this).execute(new Uri[]{imageUri});
		}
	}
	
	public void showSaveDialog(Context context, final Bitmap bitmap) {
	
		// The default name uses unpadded fields, so 9:05:03 ends in "-9-5-3".
		final Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so one is added to show January as 1.
		String timeStamp = cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH)+ "-"+ cal.get(Calendar.HOUR_OF_DAY)+"-"+ cal.get(Calendar.MINUTE)+"-"+ cal.get(Calendar.SECOND);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("File Save");
		alertDialog.setMessage("You can rename file. Image will save at below given path ");

		LayoutInflater inflater = this.getLayoutInflater();
		// Not cancelable, so only SAVE or DISCARD closes the dialog.
		alertDialog.setCancelable(false);
		View dialogLayout = inflater.inflate(R.layout.save_textview, null);
		
		final EditText edit = (EditText) dialogLayout.findViewById(R.id.save_edittext);
		edit.setText(timeStamp);
		
		TextView textview_folder = (TextView)dialogLayout.findViewById(R.id.textview_folder);
		
		textview_folder.setText(FolderUtils.getSaveFolder(getApplicationContext()));
		alertDialog.setView(dialogLayout);

		alertDialog.setPositiveButton("SAVE",
			new SaveClickListener(this, edit, bitmap));

		alertDialog.setNegativeButton("DISCARD", new CancelClickListener(this));

		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	
   @Override
   public void onFrameSelected(FrameSpec frameSpec, int index) {
	   frameStyle = index;
	   stageView.setFrameImage(frameSpec);
   }


   @Override
   public void onLayerPressed(PhotoLayer layerView) {
	   // Press and release both record the layer and open the chooser, whose result arrives as
	   // request 11.
	   this.selectedLayer = layerView;
	   openImageChooser();
   }

   @Override
   public void onLayerReleased(PhotoLayer layerView) {
	   this.selectedLayer = layerView;
	   openImageChooser();
   }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		
		case 11:
			// A cancelled chooser or a missing path leaves the layer unchanged.
			if(resultCode == RESULT_OK && data!=null){
			    String path = data.getStringExtra("path");
			    if (path != null) { new BitmapDecodeTask(this).execute(new String[]{path}); }
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// PhotoManager handles the back press before super finishes the activity.
		PhotoManager.getInstance(this).handleBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.actvity_stage);
	    // The screen size is read before the layout listener runs, since sizing and decoding use
	    // screenWidth and screenHeight.
	    readScreenSize();
	    stageView = (StageView)findViewById(R.id.mycustomview);
	    stageView.getViewTreeObserver().addOnGlobalLayoutListener(new StageLayoutListener(this));
	}
	
	public void onSave(View view) {
		Bitmap bitmap =  stageView.getBitmap();
      	if (bitmap != null) {
      		showSaveDialog(this, bitmap);
      	}
	}
	
	public void onSelectFrames(View view) { new FrameDialog(this, this, frameStyle); }
	
	
}
