/*
 * Image helpers: reads a photo's EXIF rotation, decodes a file scaled down to a target size, and
 * rotates the result. Scaling and rounding are delegated to BitmapCache.
 */
package com.elrinex.postoperative.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.elrinex.postoperative.cache.BitmapCache;

public class BitmapUtils {

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return BitmapCache.toRoundBitmap(bitmap);
	}

	/** EXIF 旋转角度: 0, 90, 180 or 270 */
	public static int readPictureDegree(String path) {
		try {
			// A file without an orientation tag gives ORIENTATION_NORMAL, which leads to 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Any orientation other than the three plain rotations, mirrored ones included, falls
			// through to 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (Exception e) {
			// A file that cannot be read is logged and treated as not rotated.
			e.printStackTrace();
		}
		return 0;
	}

	/** Decodes path subsampled to about maxWidth x maxHeight, then rotates it by degree. */
	public static Bitmap getBitmap(String path, int maxWidth, int maxHeight, int degree) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass returns no bitmap. It only fills outWidth and outHeight, which
		// calculateInSampleSize uses.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = BitmapCache.calculateInSampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// An undecodable file gives null, and a zero degree needs no rotation; both are returned
		// as they are.
		if (bitmap == null || degree == 0) return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself, so only a distinct source is recycled and the
		// returned bitmap is left intact.
		if (rotated != bitmap) bitmap.recycle();
		return rotated;
	}
}
