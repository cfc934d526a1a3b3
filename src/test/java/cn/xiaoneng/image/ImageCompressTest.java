/*
 * Checks ImageCompress.compressImageFile on JPEG and GIF files written by picture. A large JPEG
 * comes back as a new path holding a scaled-down image. A GIF, or a file of at most 100 KiB, comes
 * back as the same path. assertSize reads sizes from the file header only. Each test gets a fresh
 * TemporaryFolder, so the count of files in it shows whether anything new was written.
 */
package cn.xiaoneng.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * LEGACY graphics: in NATIVE mode BitmapFactory.decodeFile needs the JVM option
 * --add-opens java.base/java.io=ALL-UNNAMED, which the build does not pass. The legacy shadows
 * still write real JPEG files and read the sizes from them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageCompressTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aBigPhotoIsSavedAgainAt1600() throws Exception {
		File photo = picture("photo.jpg", 3000, 2000);
		// The size check makes sure the input is above the 100 KiB that the small-file test stays
		// under.
		assertTrue(photo.length() > 100 * 1024);

		String result = ImageCompress.compressImageFile(photo.getPath());

		assertNotEquals(photo.getPath(), result);
		// 3000 by 2000 is cut to a long side of 1600: 2000 × 1600 / 3000 = 1066.7, which the test
		// expects as 1067.
		assertSize(result, 1600, 1067);
	}

	@Test
	public void aStripIsScaledByItsShortSide() throws Exception {
		File strip = picture("strip.jpg", 1000, 4000);
		assertTrue(strip.length() > 100 * 1024);

		// Here the short side sets the scale: 1000 becomes 960, a factor of 0.96, so 4000 becomes
		// 3840.
		assertSize(ImageCompress.compressImageFile(strip.getPath()), 960, 3840);
	}

	@Test
	public void gifsAndSmallFilesComeBackUnchanged() throws Exception {
		File gif = picture("big.gif", 3000, 2000);
		File small = picture("small.jpg", 100, 100);
		assertTrue(small.length() <= 100 * 1024);

		assertEquals(gif.getPath(), ImageCompress.compressImageFile(gif.getPath()));
		assertEquals(small.getPath(), ImageCompress.compressImageFile(small.getPath()));
		// Only the two files written by picture remain, so neither call wrote a copy.
		assertEquals(2, dir.getRoot().list().length);
	}

	/** A noisy JPEG, so that its size follows its pixel count. */
	private File picture(String name, int w, int h) throws Exception {
		int[] pixels = new int[w * h];
		// A fixed seed gives the same noise, and so the same file sizes, on every run.
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			// Alpha is forced to 0xff and the low 24 bits are a random colour.
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		File file = dir.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static void assertSize(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without decoding any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		assertEquals(w + "x" + h, options.outWidth + "x" + options.outHeight);
	}
}
