package cn.xiaoneng.video;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.xiaoneng.image.ImageShow;
import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.utils.XNLOG;

import java.io.File;

/**
 * 下载短视频。Executed with the video url; saves it to localPath, or to a new file in xn_file_dir
 * when localPath is empty, and reports the path, or "" when the download failed.
 */
public class XNLoadVideo extends AsyncTask<String, Void, String> {

	public interface LoadFinish {
		void onFininshed(String path);
	}

	private String localPath;
	private LoadFinish loadFinish;

	public XNLoadVideo(String localPath, LoadFinish loadFinish) {
		this.localPath = localPath;
		this.loadFinish = loadFinish;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String path = localPath;
			if (TextUtils.isEmpty(path)) {
				String dir = XNUIUtils.getXNSDKconfigsFromSP().get("xn_file_dir");
					// Named by the current milliseconds; no separator is added after dir.
					path = dir + System.currentTimeMillis() + ".mp4";
			}
			// A failed download deletes the partial file and yields "".
			if (ImageShow.download(params[0], new File(path))) {
				return path;
			}
		} catch (Exception e) {
			XNLOG.e("Exception XNLoadVideo ", e.toString());
		}
		// Failure is reported as "" rather than null, so listeners should test for an empty path.
		return "";
	}

	@Override
	protected void onPostExecute(String path) {
		if (loadFinish != null) {
			// Runs on the main thread.
			loadFinish.onFininshed(path);
		}
	}
}
