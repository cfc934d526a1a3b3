/*
 * Tests the picture viewer. Tapping a picture row should start the viewer with the message's type
 * and source. A still picture from a local file should be shown in a zoomable ImageView and saved
 * to the user picture directory. A gif should go to a WebView, where save has nothing to write.
 * Test pictures are real PNG files that png writes into the app cache directory.
 */
package cn.xiaoneng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.chatmsg.ChatPictureMsg;
import cn.xiaoneng.uiutils.XNUIUtils;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// NATIVE graphics cannot decode files here: the build does not open java.io to Robolectric.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ShowPictureActivityTest extends ChatTestBase {

	@Test
	public void tappingAPictureRowOpensTheViewerOnIt() throws Exception {
		ChatPictureMsg msg = new ChatPictureMsg();
		msg.picturetype = "jpg";
		msg.picturesource = msg.picturethumb = "http://127.0.0.1/p.jpg";
		msg.picturethumblocal = png(8, 6); // on disk, so the row fetches nothing
		fromAgent(msg);
		row(0).findViewById(R.id.l_tv_chatimage).performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowPictureActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("jpg", started.getStringExtra("picturetype"));
		assertEquals("http://127.0.0.1/p.jpg", started.getStringExtra("picturesource"));
		// The thumbnail's local path is not passed on; the extra is the literal "unknown".
		assertEquals("unknown", started.getStringExtra("picturelocal"));
	}

	@Test
	public void showsALocalPictureWithZoomAndSavesIt() throws Exception {
		// The source is "unknown", so the picture can come only from the local file.
		ShowPictureActivity viewer = viewer("png", "unknown", png(40, 30));
		ImageView image = (ImageView) viewer.findViewById(R.id.show_image_item);

		// A width of 40 shows the bitmap was decoded from the 40 by 30 file.
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType()); // set by the zoom (PhotoViewAttacher)
		viewer.findViewById(R.id.tv_stolocal).performClick();
		String[] saved = new File(XNUIUtils.getXNSDKconfigsFromSP().get("xn_pic_user_manage_dir")).list();
		// Exactly one file is written, named with a user.png ending.
		assertEquals(1, saved.length);
		assertTrue(saved[0].endsWith("user.png"));
		assertEquals(viewer.getString(R.string.xn_tt_savepicture_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGifShowsInTheWebView() throws Exception {
		String local = png(4, 4);
		ShowPictureActivity viewer = viewer("gif", "http://127.0.0.1/a.gif", local);

		WebView web = (WebView) viewer.findViewById(R.id.wv_biggif);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.show_image_item).getVisibility());
		// The gif page is loaded with the local file as its base URL.
		assertEquals("file://" + local, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		viewer.findViewById(R.id.tv_stolocal).performClick(); // no picture in the image view to save
		// Saving with an empty image view shows no toast at all.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The save directory stays empty.
		assertEquals(0, new File(XNUIUtils.getXNSDKconfigsFromSP().get("xn_pic_user_manage_dir")).list().length);
	}

	private ShowPictureActivity viewer(String type, String source, String local) {
		Intent intent = new Intent(app, ShowPictureActivity.class).putExtra("picturetype", type)
				.putExtra("picturesource", source).putExtra("picturelocal", local);
		return Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
	}

	private String png(int w, int h) throws Exception {
		// A unique name in the cache directory, so the pictures of different tests do not collide.
		File file = File.createTempFile("pic", ".png", app.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
