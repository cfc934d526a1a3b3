/*
 * Records a voice clip for as long as the layout's record button is held. A press starts a
 * MediaRecorder that writes an AMR-NB file into the configured audio directory. A release or
 * cancel stops and frees the recorder, then either deletes the clip or hands its path and length
 * in seconds to the chat SDK for the current session. mRecorder serves as the in-progress flag and
 * mPath carries the file name from the press to the release.
 */
package cn.xiaoneng.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.uiview.XNGeneralDialog;
import cn.xiaoneng.utils.XNLOG;

import com.xiaoneng.xnchatui.R;

import java.io.File;

/**
 * 按住录音：records while the record button is held and sends the clip on release. Clips shorter
 * than one second are refused and deleted.
 */
public class XNRecorder {

	/**
	 * Used for the licence dialog, the too-short toast and string lookups.
	 */
	private Context context;
	/**
	 * Non-null from creation until release(), so a second press while recording returns early and
	 * a release with nothing recording does nothing.
	 */
	private MediaRecorder mRecorder = null;
	/**
	 * Directory plus the current millisecond time plus ".amr", so presses in different
	 * milliseconds get different files.
	 */
	private String mPath = null;

	public XNRecorder(Context context, FaceRelativeLayout layout) {
		this.context = context;
		layout.btnRecord.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startRecord();
						break;
					case MotionEvent.ACTION_UP:
					// A cancelled gesture is measured and sent like a release.
					case MotionEvent.ACTION_CANCEL:
						stopRecord(event);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					XNLOG.e("Exception XNRecorder onTouch ", e.toString());
				}
				// Returning true for every event, even after an exception, keeps the button
				// receiving the rest of the gesture, so ACTION_UP still reaches stopRecord.
				return true;
			}
		});
	}

	private void startRecord() {
		if (mRecorder != null) {
			return;
		}
		// A refused licence blocks recording behind the same dialog as the other input buttons.
		ChatSessionData chatData = XNSDKUICore.getInstance().getCurrentChatSessionData();
		if (chatData != null && chatData._XNSDKAuthority == -1) {
			XNGeneralDialog.getInstance(context, R.style.XNDialog,
					context.getResources().getString(R.string.xn_contact_provider),
					context.getResources().getString(R.string.xn_confirm),
					context.getResources().getString(R.string.xn_cancel), null).show();
			return;
		}
		// Cleared first so that the catch block deletes only a file named by this attempt.
		mPath = null;
		try {
			String dir = XNUIUtils.getXNSDKconfigsFromSP().get("xn_audio_dir");
			// Created before setOutputFile needs it; an existing directory is left as it is.
			new File(dir).mkdirs();
			mPath = dir + System.currentTimeMillis() + ".amr";
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output file, prepare,
			// start; out of order it throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			XNLOG.e("Exception startRecord ", e.toString());
			// A failed start frees the recorder so the next press can try again, and removes any
			// partial file.
			release();
			if (mPath != null) {
				new File(mPath).delete();
			}
		}
	}

	/**
	 * The length is taken from the event's own times, in whole seconds.
	 */
	private void stopRecord(MotionEvent event) {
		if (mRecorder == null) {
			return;
		}
		try {
			// stop can throw when almost nothing was captured; the error is only logged so release
			// still runs.
			mRecorder.stop();
		} catch (Exception e) {
			XNLOG.e("Exception stopRecord ", e.toString());
		}
		release();
		// Whole seconds, truncated: a 1999 ms hold gives 1 and is sent, while a 999 ms hold gives
		// 0 and is deleted.
		int length = (int) ((event.getEventTime() - event.getDownTime()) / 1000);
		if (length < 1) {
			Toast.makeText(context, context.getResources().getString(R.string.xn_record_tooshort),
					Toast.LENGTH_SHORT).show();
			new File(mPath).delete();
			return;
		}
		XNChatSDK.getInstance().sendVoiceMessage(XNSDKUICore.getInstance().getCurrentChatSessionid(), mPath, length);
	}

	private void release() {
		try {
			// Errors are swallowed and the field is nulled regardless, so the recorder is never
			// reused.
			mRecorder.release();
		} catch (Exception e) {
			XNLOG.e("Exception release ", e.toString());
		}
		mRecorder = null;
	}
}
