/*
 * Tracks a two-finger twist and reports its angle in degrees to a listener. Both pointer positions
 * are captured when the second finger goes down. Each later move measures the current
 * finger-to-finger line against that starting line and stores the result as delta. getAngle adds
 * delta to the total kept from earlier gestures.
 */
package com.galtedor.pipdreamyphoto.framework;

import android.view.MotionEvent;

public class RotationDetector {

	private float accumulated = 0;
	private float delta = 0;
	private float firstDownX;
	private float firstDownY;
	private float secondDownX;
	private float secondDownY;
	private RotationListener listener;
	private int firstPointerId;
	private int secondPointerId;
	private int pointerCount = 0;

	public RotationDetector(RotationListener listener) {
		this.listener = listener;
		// -1 means no pointer is tracked, and move events compute a rotation only when both ids
		// are set.
		firstPointerId = -1;
		secondPointerId = -1;
	}

	private float angleBetween(float fx, float fy, float sx, float sy, float nfx,
			float nfy, float nsx, float nsy) {
		// atan2 gives each line's direction in radians. The difference is converted to degrees and
		// wrapped into -180..180; for example, 350 becomes -10.
		float angle1 = (float) Math.atan2(fy - sy, fx - sx);
		float angle2 = (float) Math.atan2(nfy - nsy, nfx - nsx);
		float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
		if (angle < -180.f)
			angle += 360.0f;
		if (angle > 180.f)
			angle -= 360.0f;
		return angle;
	}

	public float getAngle() {
		return accumulated + delta;
	}

	public boolean onTouchEvent(MotionEvent event) {
		pointerCount = event.getPointerCount();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			firstPointerId = event.getPointerId(event.getActionIndex());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			secondPointerId = event.getPointerId(event.getActionIndex());
			firstDownX = event.getX(event.findPointerIndex(firstPointerId));
			firstDownY = event.getY(event.findPointerIndex(firstPointerId));
			secondDownX = event.getX(event.findPointerIndex(secondPointerId));
			secondDownY = event.getY(event.findPointerIndex(secondPointerId));
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Clearing the second id stops rotation updates on later moves until another second
			// finger comes down.
			secondPointerId = -1;
			accumulated += delta;
			delta = 0;
			break;
		case MotionEvent.ACTION_UP:
			// On a pointer up and on the final up, the angle so far is added to the running total,
			// so the next twist starts from it.
			accumulated += delta;
			delta = 0;
			firstPointerId = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (firstPointerId != -1 && secondPointerId != -1 && pointerCount > 1) {
				float nfx, nfy, nsx, nsy;
				nfx = event.getX(event.findPointerIndex(firstPointerId));
				nfy = event.getY(event.findPointerIndex(firstPointerId));
				nsx = event.getX(event.findPointerIndex(secondPointerId));
				nsy = event.getY(event.findPointerIndex(secondPointerId));

				// delta is the current direction of the line from the first pointer to the second,
				// minus its direction when the second pointer went down. It is therefore measured
				// from the start of the gesture, not from the previous move.
				delta = angleBetween(nsx, nsy, nfx, nfy, secondDownX, secondDownY,
						firstDownX, firstDownY);
				if (listener != null) {
					listener.onRotate(this);
				}
			}
			break;
		default:
			break;
		}

		return true;
	}

}
