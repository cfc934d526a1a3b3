package cn.xiaoneng.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.utils.XNLOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片显示：先查本地文件，没有就下载到本地再显示
 */
public class ImageShow {

	private static ImageShow instance = null;

	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService _executor = Executors.newFixedThreadPool(3);
	/**
	 * Results are posted here because the views are only touched on the main thread.
	 */
	private Handler _mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not kept.
	 */
	public static synchronized ImageShow getInstance(Context context) {
		if (instance == null) {
			instance = new ImageShow();
		}
		return instance;
	}

	/**
	 * @param type 1 avatar, 2 picture, 3 big picture, 4 card image, 5 gif shown in wv
	 * @param localdir an absolute local path; anything else means the file is named after url
	 * @param handler if not null, gets message 100 once the picture is shown in iv
	 */
	public void DisplayImage(final int type, String localdir, final String url, final ImageView iv,
			final WebView wv, int defaultpic, final int failpic, final Handler handler) {
		try {
			// The placeholder is set before any lookup, so it shows during a download.
			if (iv != null && defaultpic != 0) {
				iv.setImageResource(defaultpic);
			}
			String local = localdir;
			if (local == null || !local.startsWith("/")) {
				local = url == null ? null
						: XNUIUtils.getXNSDKconfigsFromSP().get("xn_pic_dir") + Math.abs(url.hashCode());
			}
			if (local == null) {
				show(type, null, iv, wv, failpic, handler);
				return;
			}
			final File file = new File(local);
			// A missing file and an empty one both have length 0 and are downloaded again.
			if (file.length() > 0) {
				show(type, local, iv, wv, failpic, handler);
				return;
			}
			// Only network urls are fetched; anything else, null included, shows failpic.
			if (!URLUtil.isNetworkUrl(url)) {
				show(type, null, iv, wv, failpic, handler);
				return;
			}
			final String path = local;
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					final boolean ok = download(url, file);
					_mainHandler.post(new Runnable() {
						@Override
						public void run() {
							show(type, ok ? path : null, iv, wv, failpic, handler);
						}
					});
				}
			});
		} catch (Exception e) {
			XNLOG.e("Exception DisplayImage ", e.toString());
		}
	}

	/**
	 * Shows the local file, or failpic when local is null or cannot be decoded.
	 */
	private void show(int type, String local, ImageView iv, WebView wv, int failpic, Handler handler) {
		try {
			if (type == 5) {
				if (local != null && wv != null) {
					String src = "file://" + local;
					wv.loadDataWithBaseURL(src, "<html><body style='margin:0'><img style='width:100%' src='"
							+ src + "'/></body></html>", "text/html", "UTF-8", null);
				}
				return;
			}
			if (iv == null) {
				return;
			}
			Bitmap bitmap = local == null ? null : decode(type, local);
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
				if (handler != null) {
					// Message 100 is sent only after a successful decode.
					handler.sendEmptyMessage(100);
				}
			} else if (failpic != 0) {
				iv.setImageResource(failpic);
			}
		} catch (Exception e) {
			XNLOG.e("Exception show ", e.toString());
		}
	}

	/**
	 * Big pictures (type 3) are decoded at full size, the others sampled down to about 200 px.
	 */
	private Bitmap decode(int type, String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the bounds. For example, a 1600x1200 picture is sampled by
			// 4 to 400x300.
			if (type != 3) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 200, 200);
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			XNLOG.e("OutOfMemoryError decode ", path);
		}
		return null;
	}

	/**
	 * Downloads url into dest, creating its folder.
	 * @return false, with dest deleted, on any failure or a non-2xx answer
	 */
	public static boolean download(String url, File dest) {
		try {
			dest.getAbsoluteFile().getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait at most 10 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() / 100 != 2) {
					XNLOG.e("download failed " + conn.getResponseCode(), url);
					return false;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(dest);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// An exception during the copy lands in the outer catch, which deletes the partial
				// file.
				out.close();
				in.close();
				return true;
			} finally {
				// This also runs on the early non-2xx return.
				conn.disconnect();
			}
		} catch (Exception e) {
			XNLOG.e("Exception download " + url, e.toString());
			dest.delete();
		}
		return false;
	}
}
