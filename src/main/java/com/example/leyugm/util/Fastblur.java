/*
 * Shrinks a bitmap by an integer factor, then blurs the smaller copy with two
 * horizontal-then-vertical box-blur passes over its packed ARGB pixel array. blur prepares a
 * mutable ARGB_8888 result and owns two scratch arrays. Each boxBlur call reads one array and
 * writes the other. clamp repeats edge pixels so every window stays full.
 */
package com.example.leyugm.util;

import android.graphics.Bitmap;

/**
 * 图片模糊：每个方向两遍盒式模糊（合起来是半径为 radius 的三角核，效果同栈模糊）
 */
public class Fastblur {

	/**
	 * 返回 bitmap 模糊后的新图，原图不变
	 *
	 * @param radius 模糊半径（缩小后图上的像素），小于 1 时只缩放不模糊
	 * @param scale  先缩小的倍数，1 为原尺寸
	 */
	public static Bitmap blur(Bitmap bitmap, int radius, int scale) {
		if (bitmap == null) {
			return null;
		}
		int s = Math.max(1, scale);
		// Integer division: a 101-pixel width with scale 4 gives 25, and Math.max keeps a tiny
		// image from shrinking to 0 pixels.
		int w = Math.max(1, bitmap.getWidth() / s);
		int h = Math.max(1, bitmap.getHeight() / s);
		Bitmap src = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		Bitmap out = Bitmap.createScaledBitmap(src, w, h, true);
		// When the scaled result is the caller's own bitmap or is immutable, it is copied, so
		// setPixels below never writes into the input.
		if (out == bitmap || !out.isMutable()) {
			out = out.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (radius < 1) {
			return out;
		}
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		// Each pass uses about half the radius, rounded up: radius 5 gives r = 3, a 7-pixel box,
		// and two such boxes together reach 6 pixels on each side.
		int r = (radius + 1) / 2;
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pix, tmp, w, h, r, 1, w);   // 横向：pix → tmp
			// Swapping len and lines and the two steps makes the same routine walk columns: lines
			// are columns 1 apart and pixels are w apart.
			boxBlur(tmp, pix, h, w, r, w, 1);   // 纵向：tmp → pix
		}
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * 沿一个方向的盒式模糊，边缘取最近的像素。
	 * len 为每条线的长度，lines 为线数；step 为线内相邻像素的下标差，lineStep 为相邻线的下标差。
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		// Window width. Each channel sum holds at most div values of 255, so sum / div stays
		// within 0..255.
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			// Seed the window centred on pixel 0. Clamped indices count the first pixel r + 1
			// times.
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				// The unsigned shift keeps alpha at 0..255 instead of sign-extending it into
				// negative values.
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				// Slide one step: add the pixel entering at i + r + 1 and drop the one leaving at
				// i - r, so the sums match the window for i + 1.
				int add = in[base + clamp(i + r + 1, len) * step];
				int del = in[base + clamp(i - r, len) * step];
				a += (add >>> 24) - (del >>> 24);
				red += ((add >> 16) & 0xff) - ((del >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((del >> 8) & 0xff);
				b += (add & 0xff) - (del & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
