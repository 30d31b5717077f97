/*
 * Sizes a rectangle for a source inside a destination by keeping the source size, fitting it by
 * aspect ratio, or filling the destination, then centers the result.
 */
package com.galtedor.pipdreamyphoto.framework;

import android.graphics.Rect;

public class RectUtils {

	public static Rect fitSize(int srcWidth, int srcHeight, int destWidth,
			int destHeight) {
		Rect r = new Rect();
		float sratio = ((float) srcWidth) / srcHeight;
		float dratio = (float) destWidth / destHeight;
		// When the source is relatively wider than the destination, the widths are matched. For
		// example, 800x400 placed into 480x480 gives 480x240.
		if (sratio > dratio) {
			r.set(0, 0, destWidth, (int) (destWidth / sratio));
		} else {
			r.set(0, 0, (int) (destHeight * sratio), destHeight);
		}
		return r;
	}

	public static Rect layoutRect(Rect src, int destWidth, int destHeight,
			boolean useDestRect, boolean fit) {
		Rect r = new Rect();
		if (useDestRect) {
			if (fit) {
				r = fitSize(src.width(), src.height(), destWidth, destHeight);
			} else {
				r = new Rect(0, 0, destWidth, destHeight);
			}
		} else {
			// A source smaller than the destination in both dimensions keeps its own size and is
			// only centered.
			if (destWidth > src.width() && destHeight > src.height()) {
				r.set(src.left, src.top, src.right, src.bottom);
			} else {
				if (fit) {

					r = fitSize(src.width(), src.height(), destWidth, destHeight);
				} else {
					r = new Rect(0, 0, destWidth, destHeight);
				}
			}
		}
		// Center the result inside the destination size
		r.offsetTo((destWidth - r.width()) / 2, (destHeight - r.height()) / 2);
		return r;
	}
}
