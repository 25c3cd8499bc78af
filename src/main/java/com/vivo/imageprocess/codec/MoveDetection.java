/*
 * Owns one native context handle: the constructor creates it, addImage feeds frames, getTargetRect
 * reads back a rectangle and release frees it.
 */
package com.vivo.imageprocess.codec;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MoveDetection {
	private long mHandle = 0;

	public MoveDetection() {
		init();
	}

	public void addImage(Bitmap bmp) {
		ImageCodecJni.nativeAddImage(this.mHandle, bmp);
	}

	public Rect getTargetRect() {
		int[] rect = ImageCodecJni.nativeGetRect(this.mHandle);
		// Fewer than four ints yields null; otherwise they become left, top, right and bottom.
		if (rect.length < 4) {
			return null;
		}
		return new Rect(rect[0], rect[1], rect[2], rect[3]);
	}

	public void init() {
		this.mHandle = ImageCodecJni.nativeInit();
	}

	public void release() {
		ImageCodecJni.nativeRelease(this.mHandle);
	}
}
