package cn.xiaoneng.voice;

import android.os.AsyncTask;

import cn.xiaoneng.image.ImageShow;
import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.utils.XNLOG;

import java.io.File;

/**
 * 下载语音文件。Executed with {voiceurl, voicename}; the clip is saved as xn_audio_dir + voicename
 * and onPost() runs on the main thread whether or not the download succeeded.
 */
public class LoadVoice extends AsyncTask<String, Void, Void> {

	public interface OnPostLoad {
		void onPost();
	}

	private OnPostLoad onPostLoad;

	public LoadVoice(OnPostLoad onPostLoad) {
		this.onPostLoad = onPostLoad;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			String dir = XNUIUtils.getXNSDKconfigsFromSP().get("xn_audio_dir");
			// params[0] is the url and params[1] the file name; a missing one throws and is
			// logged.
			if (!ImageShow.download(params[0], new File(dir + params[1]))) {
				XNLOG.e("LoadVoice download failed ", params[0]);
			}
		} catch (Exception e) {
			XNLOG.e("Exception LoadVoice ", e.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (onPostLoad != null) {
			// Runs on the main thread even after a failed download, so the caller should check the
			// file.
			onPostLoad.onPost();
		}
	}
}
