/*
 * Builds the frame catalog from static tables that pair each overlay drawable with, per shape set,
 * a polygon clip path, its integer bounding rectangle and a rotation angle. loadFrames uses the
 * same frame index for frameResIds, every shape set and every angle set, so these tables must keep
 * one entry per frame in the same order. StageView passes a 480x480 rectangle as the reference
 * that these point coordinates are scaled from when PhotoLayer maps a shape onto the frame's
 * on-screen rectangle.
 */
package com.galtedor.pipdreamyphoto.framework;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.galtedor.pipdreamyphoto.R;

import java.util.ArrayList;
import java.util.List;

public class FrameCatalog {

	// Resource id of frame layer image in drawable folder
	private static final int[] frameResIds = { R.drawable.f1, R.drawable.f2,
			R.drawable.f3, R.drawable.f4, R.drawable.f5, R.drawable.f6,
			R.drawable.f7 };

	// shape of image layer as (x,y) points
	public static final int[][] frameShape1 = { { 342, 171 }, { 365, 148 },
			{ 400, 135 }, { 440, 153 }, { 460, 185 }, { 464, 220 },
			{ 460, 255 }, { 440, 295 }, { 420, 325 }, { 390, 358 },
			{ 345, 345 }, { 305, 322 }, { 363, 383 }, { 242, 250 },
			{ 240, 205 }, { 260, 170 }, { 303, 160 }, { 342, 171 } };

	/**
	 * The last point repeats the first, so buildPath's open polyline returns to its starting
	 * point.
	 */
	public static final int[][] frameShape2 = { { 325, 225 }, { 345, 180 },
			{ 375, 150 }, { 400, 144 }, { 413, 148 }, { 430, 160 },
			{ 440, 180 }, { 444, 202 }, { 445, 218 }, { 442, 235 },
			{ 435, 258 }, { 413, 295 }, { 395, 315 }, { 365, 335 },
			{ 313, 328 }, { 269, 305 }, { 218, 275 }, { 206, 254 },
			{ 201, 241 }, { 201, 210 }, { 223, 185 }, { 255, 178 },
			{ 270, 182 }, { 298, 202 }, { 325, 225 } };

	public static final int[][] frameShape3 = { { 255, 245 }, { 280, 215 },
			{ 300, 198 }, { 333, 193 }, { 360, 213 }, { 376, 240 },
			{ 400, 265 }, { 395, 300 }, { 382, 325 }, { 370, 350 },
			{ 350, 373 }, { 310, 385 }, { 280, 407 }, { 257, 428 },
			{ 240, 436 }, { 209, 400 }, { 162, 372 }, { 113, 349 },
			{ 94, 315 }, { 90, 285 }, { 105, 250 }, { 128, 228 },
			{ 164, 226 }, { 195, 229 }, { 225, 237 }, { 225, 245 } };

	public static final int[][] frameShape4 = { { 166, 168 }, { 204, 164 },
			{ 260, 164 }, { 306, 160 }, { 369, 159 }, { 373, 205 },
			{ 375, 257 }, { 380, 320 }, { 384, 376 }, { 386, 411 },
			{ 387, 450 }, { 330, 450 }, { 185, 450 }, { 172, 284 },
			{ 168, 215 }, { 166, 168 } };

	public static final int[][] frameShape5 = { { 185, 125 }, { 336, 121 },
			{ 394, 220 }, { 397, 388 }, { 328, 428 }, { 130, 425 },
			{ 90, 364 }, { 85, 216 }, { 185, 125 } };

	public static final int[][] frameShape6 = { { 297, 259 }, { 264, 251 },
			{ 239, 233 }, { 219, 210 }, { 208, 180 }, { 206, 146 },
			{ 215, 115 }, { 240, 80 }, { 275, 60 }, { 306, 52 }, { 339, 60 },
			{ 366, 76 }, { 388, 103 }, { 400, 138 }, { 399, 180 },
			{ 383, 212 }, { 345, 245 }, { 318, 255 }, { 297, 259 } };

	public static final int[][] frameShape7 = { { 155, 148 }, { 218, 128 },
			{ 280, 113 }, { 347, 107 }, { 412, 114 }, { 442, 166 },
			{ 447, 238 }, { 450, 310 }, { 438, 361 }, { 372, 384 },
			{ 306, 393 }, { 216, 391 }, { 159, 379 }, { 133, 307 },
			{ 126, 196 }, { 134, 166 }, { 155, 148 } };

	// Shapes of frames vs. images
	public static final int[][][] frameShapes = { frameShape1, frameShape2,
			frameShape3, frameShape4, frameShape5, frameShape6, frameShape7 };

	// Rotation angles of each shape
	public static final float[] frameAngles = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 0.0f };

	// Combined shapes and rotation angles
	private static final int[][][][] shapeSets = { frameShapes };

	/**
	 * shapeSets and angleSets are read in parallel, and each set gives one image layer per frame;
	 * with a single set here, each frame gets exactly one layer.
	 */
	private static final float[][] angleSets = { frameAngles };

	/**
	 * Creates a path joining the points in points matrix Warning: it does not
	 * perform path closure. to make an effective path be sure to complete the
	 * path by adding last point as first in the end of points.
	 * 
	 * @param points
	 * @return
	 */
	private static Path buildPath(int[][] points) {
		Path path = new Path();
		for (int i = 0; i < points.length; i++) {
			// The first point starts the contour with moveTo, and each later point adds a straight
			// segment from the previous one.
			if (i == 0) {
				path.moveTo(points[i][0], points[i][1]);
				continue;
			}
			path.lineTo(points[i][0], points[i][1]);
		}
		return path;
	}

	/**
	 * Each call creates new FrameSpec objects and new Path instances, so the dialog and StageView
	 * each get their own copies.
	 */
	public static List loadFrames() {
		List frames = new ArrayList();
		for (int i = 0; i < frameResIds.length; i++) {
			FrameSpec frame = new FrameSpec();
			frame.setImageRes(frameResIds[i]);
			List rects = new ArrayList();
			List angles = new ArrayList();
			List paths = new ArrayList();
			Path p;
			RectF rf;
			// Each pass adds one layer's path, bounds and angle, so the three lists stay the same
			// length and aligned by index; the loop stops at the shorter of the shape and angle
			// set arrays.
			for (int j = 0; j < shapeSets.length && j < angleSets.length; j++) {
				p = buildPath(shapeSets[j][i]);
				rf = new RectF();
				// Exact bounds are truncated to ints. For example, frameShape1 spans x 240 to 464
				// and y 135 to 383, which gives Rect(240, 135, 464, 383).
				p.computeBounds(rf, true);
				rects.add(new Rect((int) rf.left, (int) rf.top, (int) rf.right,
						(int) rf.bottom));
				// The angle is autoboxed to Float, which is the type that ImageLayerList and
				// StageView cast the elements back to.
				angles.add(angleSets[j][i]);
				paths.add(p);
			}
			frame.setAngles(angles);
			frame.setRects(rects);
			frame.setPaths(paths);
			frames.add(frame);
		}
		return frames;
	}
}
