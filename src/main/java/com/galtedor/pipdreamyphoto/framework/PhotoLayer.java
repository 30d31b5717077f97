package com.galtedor.pipdreamyphoto.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

/**
 * One photo slot of a frame. The photo is drawn into its own buffer with the user's scale and
 * angle, then clipped to the shape and placed on the stage.
 */
public class PhotoLayer implements RotationListener, ScaleListener {

	// Time window in milliseconds within which two taps count as a double tap.
	private long doubleTapWindow = 500;
	private long pressTime;
	private int tapCount = 0;
	private Rect destRect;
	// Current photo to be displayed as image layer
	private Bitmap photo;
	private float scaleX, scaleY;
	private float angle;
	private Canvas layerCanvas;
	private Bitmap layerBitmap;
	private Rect layerBitmapRect;
	// Clipping region of image layer
	private Rect photoSrcRect;
	private RotationDetector rotationDetector;
	private ScaleDetector scaleDetector;
	// Reference to listener which gets called when any important event occurred.
	private LayerTouchListener listener;
	private int lastX;
	private int lastY;
	private Rect layerRect;
	private float rotation = 0f;
	// If true then a press event occurred and was not interrupted by a scale
	// or rotation gesture.
	private boolean pressed = false;
	// If true then image has been replaced. Replacing image causes new image's
	// layout according to its size in clipped layer region.
	private boolean imageReplaced = false;
	// Clip path to draw image within given shape.
	private Path clipPath;

	/**
	 * Constructor
	 * 
	 * @param sampleImage
	 *          Initial image to be displayed in layer
	 * @param scaleX
	 *          Scale in X-direction
	 * @param scaleY
	 *          Scale in Y-direction
	 * @param angle
	 *          Rotation angle in degrees. Positive is clockwise, negative is
	 *          counterclock-wise in nature.
	 * @param layerRect
	 *          Associated clipped layer rectangle.
	 * @param referenceRect
	 *          Associated reference rectangle std. size 480x480
	 * @param destRect
	 *          Associated destination rectangle in standard 480x480 size though.
	 * @param shapePath
	 *          Shape which is to be contained in current image layer
	 * @param listener
	 *          Layer touch listener to intercept significant events on Layer
	 */
	public PhotoLayer(Bitmap sampleImage, float scaleX, float scaleY,
			float angle, Rect layerRect, Rect referenceRect, Rect destRect,
			Path shapePath, LayerTouchListener listener) {
		this.listener = listener;
		photo = sampleImage;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.angle = angle;
		// Source rectangle of the image to be displayed in layer
		photoSrcRect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
		// this is layer rectangle with is at clip region
		float scalex = ((float) destRect.width()) / referenceRect.width();
		float scaley = ((float) destRect.height()) / referenceRect.height();
		this.layerRect = new Rect((int) (layerRect.left * scalex),
				(int) (layerRect.top * scaley), (int) (layerRect.right * scalex),
				(int) (layerRect.bottom * scaley));
		// The scaled rectangle is moved by destRect's offset, like the clip path below.
		this.layerRect.offset(destRect.left, destRect.top);

		// Scale matrix to perform appropriate scaling on shape path.
		Matrix scale = new Matrix();
		scale.postScale(scalex, scaley);
		// Clip path of image to be displayed in current layer
		this.clipPath = new Path(shapePath);
		this.clipPath.transform(scale);
		this.clipPath.offset(destRect.left, destRect.top);

		// The buffer must have a positive size; an empty layerRect makes createBitmap throw.
		layerBitmap = Bitmap.createBitmap(this.layerRect.width(),
				this.layerRect.height(), Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layerBitmap);
		layerBitmapRect = new Rect(0, 0, layerBitmap.getWidth(),
				layerBitmap.getHeight());

		// Destination rectangle of image layer
		this.destRect = RectUtils.layoutRect(photoSrcRect,
				this.layerRect.width(), this.layerRect.height(), false, true);
		scaleDetector = new ScaleDetector(this);
		rotationDetector = new RotationDetector(this);
	}

	/**
	 * Handles Touch event over image
	 * 
	 * @param event
	 */
	private void handleTouch(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				// Only the first press of a sequence stamps pressTime; the tap window is measured
				// from it.
				if (pressTime == 0) {
					pressTime = System.currentTimeMillis();
				}
				pressed = true;
				if (!imageReplaced) {
					listener.onLayerPressed(this);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging moves the photo only after a real photo has been set. Any move resets
				// the double-tap count.
				if (pressed && imageReplaced) {

					destRect.offset((int) (event.getX() - lastX),
							(int) (event.getY() - lastY));
					lastX = (int) event.getX();
					lastY = (int) event.getY();
					tapCount = 0;
				} else {
					tapCount = 0;
				}
				break;
			case MotionEvent.ACTION_UP:
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				if (pressed) {
					tapCount++;
					// Two releases within 500 ms of the last press or release count as a double
					// tap and notify the listener; a slower release restarts the count at 1.
					if (System.currentTimeMillis() - pressTime <= doubleTapWindow) {
						if (tapCount >= 2) {
							listener.onLayerReleased(this);
							tapCount=0;pressTime=0;
						}
					} else {
						tapCount = 1;
					}
					
					pressTime = System.currentTimeMillis();
				}
				break;
			}
		}
	}

	/**
	 * Returns layer rectangle
	 * 
	 * @return
	 */
	public Rect getRect() {
		return layerRect;
	}

	/**
	 * Sets intial rotation of shaped image
	 * 
	 * @param rotation
	 */
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	/**
	 * Replaces old Sample image by new photo
	 * 
	 * @param photo
	 */
	public void setPhoto(Bitmap photo) {
		// After this flag is set, presses no longer call onLayerPressed, and pinch, rotate and
		// drag are enabled.
		imageReplaced = true;
		this.photo = photo;
		photoSrcRect = new Rect(0, 0, this.photo.getWidth(), this.photo.getHeight());
		destRect = RectUtils.layoutRect(photoSrcRect, layerRect.width(),
				layerRect.height(), false, true);
	}

	/**
	 * Draws Current Layer on canvas
	 * 
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		// Clear canvas
		layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Draw the bitmap on associated buffer canvas
		layerCanvas.save();
		// Scale and rotate pivot on the photo's centre inside the buffer, so the photo stays in
		// place while it is transformed.
		layerCanvas.scale(scaleX, scaleY, destRect.centerX(), destRect.centerY());
		layerCanvas.rotate(angle, destRect.centerX(), destRect.centerY());
		layerCanvas.drawBitmap(photo, photoSrcRect, destRect, null);
		layerCanvas.restore();

		canvas.save();
		// Clip canvas to shape's path to allow display image to be contained in
		// specified layer region.
		if (clipPath != null) {
			// The clip is set before the rotate, so the shape stays upright while the image turns
			// within it.
			canvas.clipPath(clipPath);
		}
		// Rotate canvas for specified rotation angle
		canvas.rotate(rotation, layerRect.centerX(), layerRect.centerY());
		// Draw bitmap cache on current canvas
		canvas.drawBitmap(layerBitmap, layerBitmapRect, layerRect, null);
		canvas.restore();

		Log.e("rect", photoSrcRect.width() + " " + photoSrcRect.height() + " "
				+ destRect.top);
		Log.e("rect1", layerBitmapRect.width() + " " + layerBitmapRect.height()
				+ " " + layerRect.top);
	}

	/**
	 * Provides new layout for the PhotoLayer with new different style. It affects
	 * the clipping layer and clipping shape.
	 * 
	 * @param layerRect
	 *          New Layer rectangle.
	 * @param referenceRect
	 *          Reference rectangle to take ratio w.r.t destRect.
	 * @param destRect
	 *          The frame's rectangle on the stage.
	 * @param shapePath
	 *          Shape path to clip image in shape.
	 */
	public void relayout(Rect layerRect, Rect referenceRect, Rect destRect,
			Path shapePath, float rotation) {
		this.rotation = rotation;
		float scalex = ((float) destRect.width()) / referenceRect.width();
		float scaley = ((float) destRect.height()) / referenceRect.height();
		// Same mapping as the constructor.
		this.layerRect = new Rect((int) (layerRect.left * scalex),
				(int) (layerRect.top * scaley), (int) (layerRect.right * scalex),
				(int) (layerRect.bottom * scaley));
		this.layerRect.offset(destRect.left, destRect.top);

		// Scale matrix to perform appropriate scaling on shape path.
		Matrix scale = new Matrix();
		scale.postScale(scalex, scaley);
		this.clipPath = new Path(shapePath);
		this.clipPath.transform(scale);
		this.clipPath.offset(destRect.left, destRect.top);

		// The old buffer is freed before the new one is allocated, to limit peak memory.
		if (layerBitmap != null) {
			layerBitmap.recycle();
			layerBitmap = null;
			System.gc();
		}
		layerBitmap = Bitmap.createBitmap(this.layerRect.width(),
				this.layerRect.height(), Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layerBitmap);
		layerBitmapRect = new Rect(0, 0, layerBitmap.getWidth(), layerBitmap.getHeight());

		// The photo is laid out again in the new layer size, which resets any drag offset.
		this.destRect = RectUtils.layoutRect(photoSrcRect, this.layerRect.width(),
				this.layerRect.height(), false, true);

	}

	/**
	 * Forwards touch event over the region of photo layer.
	 * 
	 * @param event
	 */
	public void dispatchTouch(MotionEvent event) {
		if (imageReplaced) {
			// Gestures start only after a photo is set; handleTouch always runs.
			this.scaleDetector.onTouchEvent(event);
			this.rotationDetector.onTouchEvent(event);
		}
		this.handleTouch(event);
	}

	@Override
	public void onRotate(RotationDetector rotationDetector) {
		// A pinch or rotation cancels the current press, so it neither drags nor counts as a tap.
		pressed = false;
		this.angle = rotationDetector.getAngle();
		tapCount = 0;
	}

	@Override
	public void onScale(ScaleDetector scaleDetector) {
		pressed = false;
		this.scaleX = scaleDetector.getScale();
		this.scaleY = this.scaleX;
		tapCount = 0;
	}
}
