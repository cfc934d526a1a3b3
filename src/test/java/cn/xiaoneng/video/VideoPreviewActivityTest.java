/*
 * Checks VideoPreviewActivity on a freshly written clip. The activity shows the clip's first frame
 * as a cover, plays the clip on request, and finishes with a result code on done or cancel.
 * recordAClip registers a red 8 by 6 frame for the clip's path before building the activity, so
 * the cover can be compared with it. It also clears the shared _sentList and the static firstImg,
 * so earlier tests leave nothing behind.
 */
package cn.xiaoneng.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import cn.xiaoneng.coreapi.VideoMessageBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiutils.XNUIUtils;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

	private File clip;
	private Bitmap frame;
	private List<Object> sent;
	private ActivityController<VideoPreviewActivity> controller;
	private VideoPreviewActivity preview;

	@Before
	public void recordAClip() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Ntalker.getInstance().initSDK(app, "kf_9979", "appkey", 0, 0);
		clip = new File(app.getCacheDir(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			// The frame below is registered by this file's path; writing the file makes sure the
			// path exists.
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		// The shadow's getFrameAtTime() reads the frame at time 1.
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
		// _sentList belongs to the single XNChatSDK instance and outlives a test, so it is cleared
		// here.
		sent = XNChatSDK.getInstance()._sentList;
		sent.clear();
		// firstImg is static, so a value from an earlier test would otherwise remain.
		VideoPreviewActivity.firstImg = null;
		Intent intent = new Intent(app, VideoPreviewActivity.class).putExtra("path", clip.getPath());
		// The controller is kept so that a test can later pause the activity.
		controller = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
		preview = controller.get();
	}

	@Test
	public void showsTheFirstFrameAndSendsTheClip() {
		ImageView shown = (ImageView) preview.findViewById(R.id.imageView_show);
		// sameAs compares pixels, so the cover must be the registered red frame.
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(frame));
		String firstImg = VideoPreviewActivity.firstImg;
		// The cover is also saved as an image file under xn_pic_dir, and its path is kept in
		// firstImg.
		assertTrue(firstImg.startsWith(XNUIUtils.getXNSDKconfigsFromSP().get("xn_pic_dir")));
		assertTrue(new File(firstImg).length() > 0);

		preview.findViewById(R.id.button_done).performClick();

		assertEquals(1, sent.size());
		VideoMessageBody body = (VideoMessageBody) sent.get(0);
		assertEquals(clip.getPath(), body.videolocal);
		// The sent body pairs the clip's path with that saved cover.
		assertEquals(firstImg, body.firstImg);
		// Done finishes with 111; cancel, in the last test, finishes with 222.
		assertEquals(111, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void playStartsTheClipUntilTheScreenIsLeft() {
		View play = preview.findViewById(R.id.button_play);
		play.performClick();

		ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.videoView_show));
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.GONE, preview.findViewById(R.id.imageView_show).getVisibility());
		assertEquals(clip.getPath(), video.getVideoPath());
		// START shows that the shadow saw start being called.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Leaving the screen brings the play button back.
		controller.pause();
		assertEquals(View.VISIBLE, play.getVisibility());
	}

	@Test
	public void tappingThePlayingClipStopsItWithTheCoverAndPlayButtonBack() {
		preview.findViewById(R.id.button_play).performClick();
		// A tap on the playing video stops it.
		preview.findViewById(R.id.videoView_show).performClick();

		assertEquals(View.VISIBLE, preview.findViewById(R.id.button_play).getVisibility());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.imageView_show).getVisibility());
	}

	@Test
	public void cancelSendsNothing() {
		preview.findViewById(R.id.button_cancel).performClick();

		assertEquals(0, sent.size());
		assertEquals(222, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
	}
}
