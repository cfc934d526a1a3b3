package cn.xiaoneng.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.utils.XNLOG;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sample sizes for decoding and JPEG saving.
 */
public class BitmapUtil {

	/**
	 * The largest power of two that keeps both halved sides at least the requested size. For
	 * example 1600x1200 asked for 400x300 gives 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		// Sizes no more than twice the request give 1. For example, 1600x1200 against 400x300:
		// 1→2→4, then 200 < 400 stops.
		while ((halfWidth / inSampleSize) >= reqWidth && (halfHeight / inSampleSize) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * Saves the bitmap as name + ".jpg" beside the given file.
	 * @return the saved path, or null on failure
	 */
	public static String saveImg(File file, Bitmap bitmap, String name) {
		// The name is given without an extension; ".jpg" is appended here.
		return writeJpeg(bitmap, new File(file.getParentFile(), name + ".jpg"));
	}

	/**
	 * Saves the bitmap as xn_pic_dir + name; the name carries its own extension.
	 * @return the saved path, or null on failure
	 */
	public static String saveImg(Bitmap bitmap, String name) {
		String dir = XNUIUtils.getXNSDKconfigsFromSP().get("xn_pic_dir");
		// No separator is added between dir and name.
		return writeJpeg(bitmap, new File(dir + name));
	}

	private static String writeJpeg(Bitmap bitmap, File dest) {
		try {
			// A failed mkdirs is not checked; opening the stream then fails and is caught below.
			dest.getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(dest);
			// JPEG at quality 90.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			if (ok) {
				return dest.getAbsolutePath();
			}
		} catch (Exception e) {
			XNLOG.e("Exception saveImg ", e.toString());
		}
		// Reached when compress returns false or anything throws; the partial file is removed.
		dest.delete();
		return null;
	}
}
