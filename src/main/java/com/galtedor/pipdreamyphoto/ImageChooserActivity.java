/*
 * Lets the user pick a photo from the gallery or take one with the camera, and returns its file
 * path to the caller in the "path" extra with RESULT_OK. The buttons start the gallery picker
 * (request 1) or the camera (request 2). onActivityResult resolves the path, loads a screen-sized
 * bitmap into selectedBitmap, sets the result and finishes. For camera shots the target path is
 * chosen before launch and kept in photoPath, which is saved and restored across recreation.
 */
package com.galtedor.pipdreamyphoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galtedor.pipdreamyphoto.utils.BitmapLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageChooserActivity extends Activity  {

	ProgressDialog progressDialog;
	/**
	 * While true, the back key is ignored.
	 */
	protected boolean blockBack;
	private String photoPath;
	private Bitmap selectedBitmap;

	private void launchGalleryPicker() {
		Intent picIntent = new Intent(Intent.ACTION_PICK);
		picIntent.setType("image/*");
		startActivityForResult(picIntent, 1);

	}

	private File createImageFile() throws IOException {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "Photo_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// createTempFile puts a generated number between the prefix and ".jpg", so shots taken in
		// the same second still get distinct names in the DCIM folder.
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);

		// The camera writes to the EXTRA_OUTPUT file, so request 2 reads the path back from this
		// field rather than from the result intent.
		photoPath = image.getAbsolutePath();
		return image;
	}

	private void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile = null;
		// Nothing happens when no app can handle the capture intent.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				Toast.makeText(getApplicationContext(), "Unable to create file!!!!!!",Toast.LENGTH_LONG).show();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, 2);
			}
		}
	}

	private void scanMediaFile() {
		// Tells the media scanner about the new file so gallery apps list it.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(photoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Maps a content URI to a file path through the DATA column. Returns null if there is no row or
	 * that column holds no value for it.
	 */
	public String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor == null) return null;
			// A missing DATA column throws here, and the finally block still closes the cursor.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (!cursor.moveToFirst()) return null;
			Log.e("P", "" + cursor.getString(column_index));
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: // image picked from the gallery
			// On cancel or no URI the chooser finishes with no result set, so the caller sees
			// RESULT_CANCELED.
			if (resultCode == RESULT_OK && data.getData() != null) {
				String path = getRealPathFromUri(this, data.getData());
				// When the URI has no file path, a toast is shown and the chooser stays open for
				// another try.
				if (path != null) {
					DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
					selectedBitmap = BitmapLoader.load(path, displayMetrics);
					Bundle bundle = new Bundle();
					Intent i = new Intent();
					bundle.putString("path", path);
					i.putExtras(bundle);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else
				Toast.makeText(getApplicationContext(), "Unable to load!!!!!!",Toast.LENGTH_LONG).show();
			} else
				finish();
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// With no stored camera path, the chooser finishes without a result.
				if (!TextUtils.isEmpty(photoPath)) {
					scanMediaFile();
					if (photoPath != null) {
						DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
						selectedBitmap = BitmapLoader.load(photoPath, displayMetrics);
						Bundle bundle = new Bundle();
						Intent i = new Intent();
						bundle.putString("path", photoPath);
						i.putExtras(bundle);
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				} else finish();
			} else finish();
			break;
		// Request 10 returns a fixed path, temp_img.jpg at the root of external storage, without
		// reading the result intent.
		case 10:
			if (resultCode == RESULT_OK)
			{
				String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
				String fileName = "temp_img.jpg";
				String filePath = storagePath+File.separator+fileName;
				Bundle bundle = new Bundle();
				Intent i = new Intent();
				bundle.putString("path", filePath);
				i.putExtras(bundle);
				setResult(Activity.RESULT_OK, i);
				finish();
			} else finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!blockBack)
			super.onBackPressed();
	}

	public void onCamera(View view) {launchCamera();}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A camera shot's path survives the activity being recreated while the camera is in front.
		if (savedInstanceState != null) photoPath = savedInstanceState.getString("photoPath");
		setContentView(R.layout.activity_image_chooser);
		progressDialog = new ProgressDialog(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Frees the pixel memory of the loaded bitmap. The caller decodes its own copy from the
		// returned path.
		if (selectedBitmap != null) {
			selectedBitmap.recycle();
			selectedBitmap = null;
		}
		super.onDestroy();
	}

	public void onGallery(View view) {launchGalleryPicker();}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {super.onSaveInstanceState(outState); outState.putString("photoPath", photoPath);}
}
