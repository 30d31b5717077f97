/*
 * These tests run the app's screens under Robolectric the way a user would, and check the results:
 * pixels of the stage bitmap, dialogs, toasts, started intents and files on disk. Each test
 * launches StageScreen or ImageChooserActivity, then taps views, sends touch events or feeds
 * activity results. When the chooser finishes, its result intent is passed back to the stage
 * screen by hand with receiveResult. The @Before hook and the idle() calls in the helpers let
 * queued decodes, redraws and saves finish before any assertion reads their effects.
 */
package com.galtedor.pipdreamyphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtedor.pipdreamyphoto.utils.FolderUtils;

import nl.changer.polypicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/**
 * The app's jobs as a user runs them, Robolectric playing the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	@Before
	public void runTasksInline() {
		// The background half of every AsyncTask now runs on the thread that executes it, so
		// decodes and saves have finished by the time a test idles the main looper and checks what
		// they produced.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible. idle()
	 * then runs whatever the activity posted to the main looper, so tests can read the stage right
	 * away. Tests pass a null intent when the activity needs no data.
	 */
	private static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Robolectric's paused main looper keeps posted tasks queued until asked, so clicks, results
	 * and redraws only take effect after this call.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * findViewsWithText matches views whose text contains word, ignoring case, and only the first
	 * match is clicked, so word must single out one view. A word that matches nothing makes
	 * found.get(0) throw IndexOutOfBoundsException.
	 */
	private static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, word,
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/** A red photo file, as the device's storage would hold it. */
	private static String redPhoto(Activity activity) throws IOException {
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The photo is written as lossless PNG, so a decoded pixel is exactly Color.RED and the
		// exact colour checks below can pass.
		File file = new File(activity.getFilesDir(), "red.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** The gallery hands back an entry of its own with a row whose DATA column holds each path. */
	private static void pickGalleryRow(Activity chooser, IntentForResult pick, String... paths) {
		// The shadow content resolver answers a query on this exact URI with the cursor set below.
		// Any other URI, such as images/8 in a later test, gets no cursor.
		Uri row = Uri.parse("content://com.example.gallery/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
		// With no paths the cursor has no rows at all. A single null path gives one row whose DATA
		// value is null.
		Object[][] rows = new Object[paths.length][];
		for (int i = 0; i < paths.length; i++) {
			rows[i] = new Object[] { paths[i] };
		}
		cursor.setResults(rows);
		shadowOf(chooser.getContentResolver()).setCursor(row, cursor);
		// The pick result reaches the chooser as the answer to the started pick intent, with the
		// row URI as its data.
		shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
	}

	/** The photo fills the layer's middle and its blurred copy the stage beside the shape. */
	private static void assertShowsRedPhoto(StageScreen screen) {
		Bitmap stage = screen.stageView.getBitmap();
		Rect layer = screen.stageView.getLayer(0).getRect();
		// The layer's centre shows the photo itself. The point a sixth of the way across at half
		// height lies outside the shape, where the blurred copy shows; blurring an all-red image
		// leaves it all red, so exact equality holds there too.
		assertEquals(Color.RED, stage.getPixel(layer.centerX(), layer.centerY()));
		assertEquals(Color.RED, stage.getPixel(stage.getWidth() / 6, stage.getHeight() / 2));
	}

	private static int cornerColour(Activity activity, int drawable) {
		// A frame is recognised on the stage by the top-left pixel of its drawable, which tests
		// compare with stage pixel (1, 1).
		return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
	}

	@Test
	public void startShowsSquareStageWithFrameFourOverPlaceholder() {
		StageScreen screen = launch(StageScreen.class, null);
		View stage = screen.stageView;
		// The stage is a square with the screen's width as its side, centred vertically: on a 480
		// by 800 screen its top is (800 - 480) / 2 = 160.
		assertEquals(screen.screenWidth, stage.getWidth());
		assertEquals(screen.screenWidth, stage.getHeight());
		assertEquals((screen.screenHeight - screen.screenWidth) / 2, stage.getTop());
		// frameStyle is zero-based, so 3 is the fourth frame, whose drawable f4 is checked at the
		// corner below.
		assertEquals(3, screen.frameStyle);

		Bitmap shown = screen.stageView.getBitmap();
		Rect layer = screen.stageView.getLayer(0).getRect();
		Bitmap placeholder = BitmapFactory.decodeResource(screen.getResources(),
				R.drawable.ic_add_photo);
		assertEquals(placeholder.getPixel(24, 24), shown.getPixel(layer.centerX(), layer.centerY()));
		assertEquals(cornerColour(screen, R.drawable.f4), shown.getPixel(1, 1));
	}

	@Test
	public void galleryPhotoGoesIntoTheLayerOverABlurredCopy() throws IOException {
		StageScreen screen = launch(StageScreen.class, null);
		Rect layer = screen.stageView.getLayer(0).getRect();
		// A down event alone at the layer's centre is enough to open the chooser, with request
		// code 11.
		screen.stageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				layer.centerX(), layer.centerY(), 0));
		IntentForResult toChooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ImageChooserActivity.class.getName(),
				toChooser.intent.getComponent().getClassName());
		assertEquals(11, toChooser.requestCode);

		ImageChooserActivity chooser = launch(ImageChooserActivity.class, toChooser.intent);
		click(chooser, "Gallery");
		IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);
		// The photo goes in the chooser's own files directory, and its path reaches the gallery
		// cursor as the DATA value.
		String path = redPhoto(chooser);
		pickGalleryRow(chooser, pick, path);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		assertEquals(path, result.getStringExtra("path"));

		// The chooser's result intent, with its "path" extra, is given to the stage as the answer
		// to its own request.
		shadowOf(screen).receiveResult(toChooser.intent, Activity.RESULT_OK, result);
		idle();
		assertShowsRedPhoto(screen);
	}

	@Test
	public void galleryRowWithoutPathKeepsTheChooserOpenAndCancelClosesIt() {
		ImageChooserActivity chooser = launch(ImageChooserActivity.class, null);
		click(chooser, "Gallery");
		IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
		// This covers three gallery answers that give no usable path: a row with a null path, a
		// cursor with no rows, and a URI with no cursor. Each one shows a toast, hence the count
		// of 3, and none of them finishes the chooser.
		pickGalleryRow(chooser, pick, (String) null);
		assertEquals("Unable to load!!!!!!", ShadowToast.getTextOfLatestToast());
		// An entry with no row, and one the gallery gives no cursor for, load nothing either.
		pickGalleryRow(chooser, pick);
		shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.gallery/images/8")));
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(chooser.isFinishing());

		// Only a cancelled pick closes the chooser.
		shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(chooser.isFinishing());
	}

	/** The device's media store, which is asked to scan the camera's output file first. */
	public static class MediaScanner extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every method name and argument get the same reply: a bundle that holds a fixed media URI
		 * under EXTRA_STREAM.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return scanned;
		}
		/**
		 * A query to this provider returns no cursor.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cameraShotInDcimComesBackAsThePath() {
		ActivityController<ImageChooserActivity> controller =
				Robolectric.buildActivity(ImageChooserActivity.class).setup();
		ImageChooserActivity chooser = controller.get();
		click(chooser, "Camera");
		// With no app that handles ACTION_IMAGE_CAPTURE, the Camera button starts nothing.
		assertNull(shadowOf(chooser).getNextStartedActivity());

		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		shadowOf(chooser.getPackageManager()).addResolveInfoForIntent(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// The fake provider answers for the real media-store authority, and DCIM must exist before
		// the chooser creates its output file there.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		click(chooser, "Camera");
		IntentForResult capture = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(2, capture.requestCode);
		assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// This takes the first entry of DCIM, so it assumes the capture just created the only file
		// in that folder.
		File output = dcim.listFiles()[0];
		assertTrue(output.getName().startsWith("Photo_") && output.getName().endsWith(".jpg"));

		// The system recreates the chooser while the camera is in front.
		chooser = controller.recreate().get();
		// The result carries no data, and the recreated activity is new, so the asserted path must
		// have been kept across the recreation.
		shadowOf(chooser).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertTrue(chooser.isFinishing());
		assertEquals(output.getAbsolutePath(),
				shadowOf(chooser).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void openWithShowsTheImage() throws IOException {
		StageScreen screen = launch(StageScreen.class, null);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.fromFile(new File(redPhoto(screen))), "image/*");
		assertEquals(StageScreen.class.getName(),
				view.resolveActivity(screen.getPackageManager()).getClassName());
		assertShowsRedPhoto(launch(StageScreen.class, view));
	}

	@Test
	public void framesDialogStartsAtTheCurrentFrameAndDoneDrawsThePickedOne() {
		StageScreen screen = launch(StageScreen.class, null);
		Rect before = new Rect(screen.stageView.getLayer(0).getRect());
		click(screen, "Frames");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewPager pager = (ViewPager) dialog.findViewById(R.id.pager);
		// The pager opens on frameStyle's page, 3, out of 7 pages, one for each frame in the
		// catalog.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(7, pager.getAdapter().getCount());

		// Page 5 is zero-based, so Done should draw f6. Each frame has its own shape rect, so the
		// layer's rect is expected to move.
		pager.setCurrentItem(5);
		dialog.findViewById(R.id.buttonBackgroundDone).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(5, screen.frameStyle);
		assertEquals(cornerColour(screen, R.drawable.f6), screen.stageView.getBitmap().getPixel(1, 1));
		assertFalse(before.equals(screen.stageView.getLayer(0).getRect()));
	}

	@Test
	public void saveWritesTheNamedImageInTheSaveFolderAndAnEmptyNameNothing() {
		StageScreen screen = launch(StageScreen.class, null);
		File folder = new File(FolderUtils.getSaveFolder(screen));

		click(screen, "Save");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(folder.getPath(),
				((TextView) dialog.findViewById(R.id.textview_folder)).getText().toString());
		EditText name = (EditText) dialog.findViewById(R.id.save_edittext);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1. The parts are not zero-padded, so March
		// appears as 3.
		assertTrue(name.getText().toString().startsWith(now.get(Calendar.YEAR) + "-"
				+ (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-"));
		name.setText("card");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Bitmap saved = BitmapFactory.decodeFile(new File(folder, "card.jpg").getPath());
		// The saved JPEG keeps the stage's full width.
		assertEquals(screen.stageView.getWidth(), saved.getWidth());

		click(screen, "Save");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.save_edittext)).setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After the empty name, the folder still lists only card.jpg, so nothing was written for
		// it. This check assumes the folder held nothing else before the test.
		assertEquals(Arrays.asList("card.jpg"), Arrays.asList(folder.list()));
	}

	@Test
	public void backFinishesTheStageAndTheChooserUnlessBlocked() {
		StageScreen screen = launch(StageScreen.class, null);
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		ImageChooserActivity chooser = launch(ImageChooserActivity.class, null);
		// While blockBack is set, back leaves the chooser open. Clearing it lets back finish the
		// chooser as it does the stage.
		chooser.blockBack = true;
		chooser.onBackPressed();
		assertFalse(chooser.isFinishing());
		chooser.blockBack = false;
		chooser.onBackPressed();
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void multiPickerStartsWithLimitAndMultipleFlag() {
		StageScreen screen = launch(StageScreen.class, null);
		// The arguments are the selection limit, then the request code.
		ImagePickerLauncher.launchImagePicker(screen, 3, 7);
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals(ImagePickerActivity.class.getName(),
				started.intent.resolveActivity(screen.getPackageManager()).getClassName());
		assertEquals(3, started.intent.getIntExtra("nl.changer.polypicker.extra.selection_limit", 0));
		// A limit of 3 turns the multiple flag on. A limit of 1 sets it to false, which the
		// default of true in the lookup below would otherwise hide.
		assertTrue(started.intent.getBooleanExtra("ismultipleselectio", false));

		ImagePickerLauncher.launchImagePicker(screen, 1, 7);
		started = shadowOf(screen).getNextStartedActivityForResult();
		assertFalse(started.intent.getBooleanExtra("ismultipleselectio", true));
	}

	@Test
	public void sampleSizeTurnsTargetForExifSixAndEightAndClampsAtSixteen() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 2000;
		// The image is 4000 by 2000 and the target 1000 by 2000, and with EXIF orientation 1 the
		// size is 1. Orientations 6 and 8 are the quarter turns, so the target is read as 2000 by
		// 1000, which gives 2.
		assertEquals(1, StageScreen.calculateInSampleSize(options, 1000, 2000, 1));
		assertEquals(2, StageScreen.calculateInSampleSize(options, 1000, 2000, 6));
		assertEquals(2, StageScreen.calculateInSampleSize(options, 1000, 2000, 8));
		options.outWidth = 40000;
		options.outHeight = 40000;
		// A 40000-square image shrunk to a 100-square target would call for far more than 16, yet
		// the size stops at 16.
		assertEquals(16, StageScreen.calculateInSampleSize(options, 100, 100, 1));
	}
}
