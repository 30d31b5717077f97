package com.galtedor.pipdreamyphoto.framework;

import android.view.MotionEvent;

/**
 * Tracks the pinch scale between the first two pointers: their distance over the distance when
 * the second one landed. The scale carries over from one gesture to the next.
 */
public class ScaleDetector {

	/**
	 * Finished pinches multiply into accumulated and the one in progress sits in ratio; a pinch of
	 * 2 then one of 1.5 gives a scale of 3.
	 */
	private float accumulated = 1;
	private float ratio = 1;
	private float downDistance;
	private ScaleListener listener;
	private int firstPointerId;
	private int secondPointerId;

	public ScaleDetector(ScaleListener listener) {
		this.listener = listener;
		firstPointerId = -1;
		secondPointerId = -1;
	}

	private float distance(MotionEvent event) {
		int first = event.findPointerIndex(firstPointerId);
		int second = event.findPointerIndex(secondPointerId);
		return (float) Math.hypot(event.getX(first) - event.getX(second),
				event.getY(first) - event.getY(second));
	}

	public float getScale() {
		return accumulated * ratio;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			firstPointerId = event.getPointerId(event.getActionIndex());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			secondPointerId = event.getPointerId(event.getActionIndex());
			// Measured the moment the second finger lands; pointers are found by id, so index
			// shifts between events don't matter.
			downDistance = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			secondPointerId = -1;
			accumulated *= ratio;
			ratio = 1;
			break;
		case MotionEvent.ACTION_UP:
			// On a pointer up and on the final up, the ratio so far joins the running scale.
			accumulated *= ratio;
			ratio = 1;
			firstPointerId = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Two pointers that landed on one spot give no ratio.
			if (firstPointerId != -1 && secondPointerId != -1
					&& event.getPointerCount() > 1 && downDistance > 0) {
				// A landing distance of 100 and a current one of 200 give a ratio of 2.
				ratio = distance(event) / downDistance;
				if (listener != null) {
					listener.onScale(this);
				}
			}
			break;
		default:
			break;
		}

		return true;
	}
}
