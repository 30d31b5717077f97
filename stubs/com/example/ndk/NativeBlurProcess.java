/*
 * Stand-in for the native blur library (called through JNI), which can't be had here: a plain
 * Java box blur with the same call.
 */
package com.example.ndk;

import android.graphics.Bitmap;

public class NativeBlurProcess {

	/**
	 * Returns a copy of bitmap blurred over radius pixels each way; the input stays as it is.
	 */
	public static Bitmap blur(Bitmap bitmap, float radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int r = Math.max(1, Math.round(radius));
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		boxBlurRows(pixels, turned, w, h, r);
		boxBlurRows(turned, pixels, h, w, r);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(pixels, 0, w, 0, 0, w, h);
		return blurred;
	}

	/**
	 * Averages each row of in over a window of 2r+1 pixels, edges repeated, and writes the rows
	 * as columns of out, so that a second call blurs the other way and turns the image back.
	 */
	private static void boxBlurRows(int[] in, int[] out, int w, int h, int r) {
		int size = 2 * r + 1;
		int[] sum = new int[4];
		for (int y = 0; y < h; y++) {
			java.util.Arrays.fill(sum, 0);
			for (int i = -r; i <= r; i++) {
				add(sum, in[y * w + clamp(i, w)], 1);
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (sum[0] / size) << 24 | (sum[1] / size) << 16
						| (sum[2] / size) << 8 | sum[3] / size;
				add(sum, in[y * w + clamp(x + r + 1, w)], 1);
				add(sum, in[y * w + clamp(x - r, w)], -1);
			}
		}
	}

	private static void add(int[] sum, int pixel, int sign) {
		for (int c = 0; c < 4; c++) {
			sum[c] += sign * ((pixel >>> (24 - 8 * c)) & 0xff);
		}
	}

	private static int clamp(int i, int length) {
		return Math.max(0, Math.min(length - 1, i));
	}
}
