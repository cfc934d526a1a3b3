/*
 * Checks XNVideoPlayer, which plays a clip from a local path and, when that file is missing and a
 * URL is given, downloads it first. startServer serves CLIP at /clip.mp4 from a local HttpServer
 * and answers 404 for any other path. open builds the player with the cache-dir localpath and an
 * optional videourl. Downloads run on AsyncTask's pool, so the tests poll with await, which keeps
 * running the main looper until a condition holds or 10 seconds pass.
 */
package cn.xiaoneng.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.VideoView;

import cn.xiaoneng.uiutils.XNUIUtils;

import com.sun.net.httpserver.HttpServer;
import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XNVideoPlayerTest {

	private static final byte[] CLIP = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };

	private HttpServer server;
	private String base;
	private File local;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
			// A length of -1 tells HttpServer that no body follows, which matches the 404.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? CLIP.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(CLIP);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The file is not created here; only the local-file test writes it, so the other tests
		// start with it missing.
		local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video/clip.mp4");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void playsTheLocalFileAndATapCloses() throws Exception {
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), CLIP);
		// The file already exists and no URL is given, so nothing is downloaded.
		XNVideoPlayer player = open(null);
		VideoView video = video(player);
		assertEquals(local.getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());

		// A tap on videoplay_layout stops playback and finishes the player.
		player.findViewById(R.id.videoplay_layout).performClick();

		assertFalse(video.isPlaying());
		assertTrue(player.isFinishing());
	}

	@Test
	public void downloadsAMissingClipThenPlaysIt() throws Exception {
		VideoView video = video(open(base + "/clip.mp4"));

		// The test treats a non-null video path as the end of the download.
		await(() -> shadowOf(video).getVideoPath() != null);

		assertEquals(local.getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertArrayEquals(CLIP, Files.readAllBytes(local.toPath()));
	}

	@Test
	public void aClipDownloadedFromTheUrlAlonePlaysAgainOnReturn() throws Exception {
		// The settings are saved first. With no localpath extra, the downloaded file's path is
		// read back from the video view rather than known ahead.
		XNUIUtils.saveXNSDKconfigsToSP(RuntimeEnvironment.getApplication());
		ActivityController<XNVideoPlayer> player = Robolectric.buildActivity(XNVideoPlayer.class, new Intent(
				RuntimeEnvironment.getApplication(), XNVideoPlayer.class).putExtra("videourl", base + "/clip.mp4")).setup();
		VideoView video = video(player.get());
		await(() -> shadowOf(video).getVideoPath() != null);
		String downloaded = shadowOf(video).getVideoPath();

		video.suspend();
		// The suspended view must play the same downloaded file again after pause and resume.
		player.pause().resume();

		assertEquals(downloaded, shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertArrayEquals(CLIP, Files.readAllBytes(new File(downloaded).toPath()));
	}

	@Test
	public void aFailedDownloadPlaysNothing() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A failed download sets no path, so the test waits on the pool's completed-task count
		// instead: one more finished task marks the end.
		long done = pool.getCompletedTaskCount();
		VideoView video = video(open(base + "/gone.mp4"));

		await(() -> pool.getCompletedTaskCount() > done);

		assertNull(shadowOf(video).getVideoPath());
		// Nothing is left at the local path after the 404.
		assertFalse(local.exists());
	}

	private XNVideoPlayer open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XNVideoPlayer.class)
				.putExtra("localpath", local.getPath());
		if (url != null) {
			intent.putExtra("videourl", url);
		}
		return Robolectric.buildActivity(XNVideoPlayer.class, intent).setup().get();
	}

	private static VideoView video(XNVideoPlayer player) {
		return (VideoView) player.findViewById(R.id.videoplayer);
	}

	/** Runs the main looper until the background download is over. */
	private static void await(BooleanSupplier over) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// On timeout the loop just ends, and the caller's asserts then fail.
		while (!over.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last idle runs anything the background task posted to the main thread after the
		// condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
