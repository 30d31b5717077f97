/*
 * These tests check how the stage responds to gestures, and the geometry behind it. They drive a
 * launched StageScreen with synthetic touch events, and run the rotation and scale detectors on
 * scripted two-finger sequences from twoFingers. They also check layout arithmetic on RectUtils,
 * the frame catalog, and layer rects and hit testing on hand-built PhotoLayers. touch() builds
 * every event, giving pointer i the id i, and shown() idles the main looper before reading the
 * stage bitmap so that pending redraws are drawn.
 */
package com.galtedor.pipdreamyphoto.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;

import com.galtedor.pipdreamyphoto.ImageChooserActivity;
import com.galtedor.pipdreamyphoto.R;
import com.galtedor.pipdreamyphoto.StageScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

/**
 * Editing the photo on the stage, and the gesture, layout and frame rules under it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {

	/**
	 * The action index bits hold 1, so getActionIndex() names the second pointer, the one whose id
	 * is 1.
	 */
	private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN
			| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP
			| 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	/** A touch event with one pointer for each x, y pair. */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			// The ids equal the indexes 0 and 1, so findPointerIndex(id) in the detectors returns
			// the same number.
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// After the pointers come meta state 0, button state 0, x and y precision 1, then device
		// id, edge flags, source and flags, all 0.
		return MotionEvent.obtain(0, 0, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * A first finger at (0, 0); a second lands at from, moves to to and lifts, times times over;
	 * then the first lifts.
	 */
	private static void twoFingers(Consumer<MotionEvent> detector, int times, float fromX,
			float fromY, float toX, float toY) {
		// Each round sends a pointer down, one move and a pointer up, so a detector banks the
		// second finger's change every round. Scale example: from (100, 0) to (200, 0) the
		// distance goes from 100 to 200, a ratio of 2.
		detector.accept(touch(MotionEvent.ACTION_DOWN, 0, 0));
		for (int i = 0; i < times; i++) {
			detector.accept(touch(POINTER_DOWN, 0, 0, fromX, fromY));
			detector.accept(touch(MotionEvent.ACTION_MOVE, 0, 0, toX, toY));
			detector.accept(touch(POINTER_UP, 0, 0, toX, toY));
		}
		detector.accept(touch(MotionEvent.ACTION_UP, 0, 0));
	}

	private static Bitmap shown(StageView stage) {
		// The main looper is idled first, so redraws posted by touches are on the bitmap before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return stage.getBitmap();
	}

	private static void send(StageView stage, MotionEvent... events) {
		for (MotionEvent event : events) {
			stage.dispatchTouchEvent(event);
		}
	}

	@Test
	public void dragPinchAndTwistChangeThePhotoAndDoubleTapReplacesIt() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		StageScreen screen = Robolectric.buildActivity(StageScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StageView stage = (StageView) screen.findViewById(R.id.mycustomview);
		Rect layer = stage.getLayer(0).getRect();
		float x = layer.centerX(), y = layer.centerY();
		// A single tap inside the layer opens the chooser. Its result is then faked with a "path"
		// extra, without running the chooser.
		send(stage, touch(MotionEvent.ACTION_DOWN, x, y), touch(MotionEvent.ACTION_UP, x, y));
		IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();

		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// The blue top-left quarter makes the photo uneven, so a move, scale or turn changes
		// visible pixels, which an all-red photo could hide.
		new Canvas(photo).drawRect(0, 0, 100, 100, blue);
		File file = new File(screen.getFilesDir(), "quarters.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().putExtra("path", file.getPath()));

		Bitmap before = shown(stage);
		send(stage, touch(MotionEvent.ACTION_DOWN, x, y), touch(MotionEvent.ACTION_MOVE, x + 20, y + 10),
				touch(MotionEvent.ACTION_UP, x + 20, y + 10));
		Bitmap dragged = shown(stage);
		assertFalse(before.sameAs(dragged));

		// The fingers start 40 apart and end 80 apart, a scale of 2.
		send(stage, touch(MotionEvent.ACTION_DOWN, x - 20, y), touch(POINTER_DOWN, x - 20, y, x + 20, y),
				touch(MotionEvent.ACTION_MOVE, x - 40, y, x + 40, y), touch(POINTER_UP, x - 40, y, x + 40, y),
				touch(MotionEvent.ACTION_UP, x - 40, y));
		Bitmap pinched = shown(stage);
		assertFalse(dragged.sameAs(pinched));

		// The second finger goes from (40, 0) to (40, 40) relative to the first: a 45 degree turn,
		// with the distance also growing from 40 to about 56.6.
		send(stage, touch(MotionEvent.ACTION_DOWN, x - 20, y), touch(POINTER_DOWN, x - 20, y, x + 20, y),
				touch(MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y + 40),
				touch(POINTER_UP, x - 20, y, x + 20, y + 40), touch(MotionEvent.ACTION_UP, x - 20, y));
		assertFalse(pinched.sameAs(shown(stage)));
		// None of the drag, pinch or twist starts an activity.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		// Two taps in a row at the same spot reopen the chooser to replace the photo.
		send(stage, touch(MotionEvent.ACTION_DOWN, x, y), touch(MotionEvent.ACTION_UP, x, y),
				touch(MotionEvent.ACTION_DOWN, x, y), touch(MotionEvent.ACTION_UP, x, y));
		assertEquals(ImageChooserActivity.class.getName(),
				shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void rotationWrapsPastTheSeamAndCarriesOver() {
		RotationDetector detector = new RotationDetector(null);
		// From 169.8 to -169.8 degrees is a 20.4 degree turn, not -339.6.
		twoFingers(detector::onTouchEvent, 1, -100, 18, -100, -18);
		assertEquals(20.41f, detector.getAngle(), 0.01f);
		// (100, 0) to (0, 100) turns from 0 to 90 degrees, so 20.41 + 90 = 110.41.
		twoFingers(detector::onTouchEvent, 1, 100, 0, 0, 100);
		assertEquals(110.41f, detector.getAngle(), 0.01f);
		// Each regrip of the second finger adds its turn.
		twoFingers(detector::onTouchEvent, 2, 100, 0, 0, 200);
		// Two rounds of (100, 0) to (0, 200) add 90 each: 110.41 + 180 = 290.41.
		assertEquals(290.41f, detector.getAngle(), 0.01f);
	}

	@Test
	public void scaleIsTheDistanceRatioAndCarriesOver() {
		ScaleDetector detector = new ScaleDetector(null);
		twoFingers(detector::onTouchEvent, 1, 100, 0, 200, 0);
		// The scale banked after each round carries into the next: 2 times 150 / 100 = 3, then 3
		// times 2 times 2 = 12 for the two rounds from a distance of 100 to 200.
		assertEquals(2f, detector.getScale(), 0.001f);
		twoFingers(detector::onTouchEvent, 1, 0, 100, 0, 150);
		assertEquals(3f, detector.getScale(), 0.001f);
		twoFingers(detector::onTouchEvent, 2, 100, 0, 0, 200);
		assertEquals(12f, detector.getScale(), 0.001f);
	}

	@Test
	public void layoutRectFitsShrinksKeepsSmallAndFills() {
		// 200 by 100 fitted into 100 by 100 keeps its 2:1 shape as 100 by 50.
		assertEquals(new Rect(0, 0, 100, 50), RectUtils.fitSize(200, 100, 100, 100));
		assertEquals(new Rect(0, 25, 100, 75),
				RectUtils.layoutRect(new Rect(0, 0, 200, 100), 100, 100, false, true));
		// With the flags false and true, a 40 by 20 rect stays at its size, centred at (30, 40).
		// With true and false, the next case stretches it to fill 100 by 100.
		assertEquals(new Rect(30, 40, 70, 60),
				RectUtils.layoutRect(new Rect(0, 0, 40, 20), 100, 100, false, true));
		assertEquals(new Rect(0, 0, 100, 100),
				RectUtils.layoutRect(new Rect(0, 0, 40, 20), 100, 100, true, false));
	}

	@Test
	public void catalogHasSevenFramesOfOneShapedLayerEach() {
		List frames = FrameCatalog.loadFrames();
		assertEquals(7, frames.size());
		int[] images = { R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4,
				R.drawable.f5, R.drawable.f6, R.drawable.f7 };
		for (int i = 0; i < 7; i++) {
			FrameSpec frame = (FrameSpec) frames.get(i);
			assertEquals(images[i], frame.getImageRes());
			assertEquals(1, frame.getRects().size());
			assertEquals(1, frame.getPaths().size());
			assertEquals(1, frame.getAngles().size());
		}
		// Frame 3 is f4. Its shape rect is given against the catalog's own coordinates.
		assertEquals(new Rect(166, 159, 387, 450),
				((FrameSpec) frames.get(3)).getRects().get(0));
	}

	@Test
	public void layerRectIsTheScaledSpecMovedToTheFrame() {
		Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Rect reference = new Rect(0, 0, 480, 480);
		PhotoLayer layer = new PhotoLayer(photo, 1, 1, 0, new Rect(48, 96, 240, 480), reference,
				new Rect(100, 50, 340, 290), new Path(), null);
		// The frame is 240 wide against a 480 reference, a factor of 0.5, so the rect becomes 48 *
		// 0.5 + 100 = 124, 96 * 0.5 + 50 = 98, 240 * 0.5 + 100 = 220, and 480 * 0.5 + 50 = 290.
		assertEquals(new Rect(124, 98, 220, 290), layer.getRect());
		layer.relayout(new Rect(0, 0, 480, 240), reference, new Rect(20, 30, 500, 510), new Path(), 0);
		// The new frame is 480 wide, a factor of 1, so the spec is only moved by (20, 30).
		assertEquals(new Rect(20, 30, 500, 270), layer.getRect());
	}

	@Test
	public void hitTestPicksTheFirstLayerInOrder() {
		Bitmap photo = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		Rect reference = new Rect(0, 0, 480, 480);
		PhotoLayer first = new PhotoLayer(photo, 1, 1, 0, new Rect(0, 0, 100, 100), reference,
				reference, new Path(), null);
		PhotoLayer second = new PhotoLayer(photo, 1, 1, 0, new Rect(50, 50, 150, 150), reference,
				reference, new Path(), null);
		ImageLayerList layers = new ImageLayerList();
		layers.addLayer(first);
		layers.addLayer(second);
		// (75, 75) lies in both rects and the first layer added wins. (125, 125) lies only in the
		// second, and (200, 200) lies in neither, which gives null.
		assertSame(first, layers.hitTest(touch(MotionEvent.ACTION_DOWN, 75, 75)));
		assertSame(second, layers.hitTest(touch(MotionEvent.ACTION_DOWN, 125, 125)));
		assertNull(layers.hitTest(touch(MotionEvent.ACTION_DOWN, 200, 200)));
	}
}
