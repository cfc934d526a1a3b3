/*
 * Previews a recorded clip before it is sent in chat. On each resume it shows a cover image, reads
 * the clip path from the "path" intent extra, grabs a frame from that clip and saves it, and keeps
 * the saved path in the static firstImg. The play button hides the cover and starts playback. A
 * Timer then posts a progress message every 100 ms to the handler, which updates the progress bar
 * on the UI thread. Done sends the clip path and cover path through the chat SDK and finishes with
 * result 111, cancel finishes with 222, and pausing or tapping the video stops playback and resets
 * progress.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.xiaoneng.coreapi.VideoMessageBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.image.BitmapUtil;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPreviewActivity extends Activity implements View.OnClickListener {

	/**
	 * Result codes handed back to the caller through setResult: 111 after sending, 222 after
	 * cancelling.
	 */
	private static final int RES_CODE = 111;
	private static final int RES_CODE_CANCEL = 222;
	/**
	 * The what value of the messages the timer posts to the handler.
	 */
	private static final int PLAY_PROGRESS = 110;
	private VideoView videoViewShow;
	private ImageView imageViewShow;
	private Button buttonDone;
	private Button buttonCancel;
	private RelativeLayout rlBottomRoot;
	private Button buttonPlay;
	private TextView textViewCountDown;
	private ProgressBar progressVideo;
	
	private Bitmap bitmap;
	/**
	 * Clip length and playhead in whole seconds, rewritten by the handler on each progress tick.
	 */
	private int time;
	private int currentTime;
	private Timer timer;

	/**
	 * Path of the saved cover frame, shared by every instance and sent along with the clip; it
	 * becomes null when loading throws.
	 */
	public static String firstImg;
	
	/**
	 * Built while the activity is created, so its messages run on the UI thread; the Timer thread
	 * only posts to it and never touches views itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case PLAY_PROGRESS:
				// Adding 1000 before integer division rounds up and maps an unprepared duration of
				// -1 to 0: 4200 ms gives 5 and -1 gives 0. The playhead adds 1500, so 2600 ms
				// gives 4.
				time = ((videoViewShow.getDuration() + 1000) / 1000);
				currentTime = ((videoViewShow.getCurrentPosition() + 1500) / 1000);
				
				progressVideo.setMax(videoViewShow.getDuration());
				progressVideo.setProgress(videoViewShow.getCurrentPosition());
				
				// A view that is no longer playing but has a known length has finished, so the bar
				// is filled to the end and the ticks stop.
				if(!videoViewShow.isPlaying() && time > 0) {
					progressVideo.setProgress(videoViewShow.getDuration());
					if(timer != null) {
						timer.cancel();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private File file;
	private String path;

	private void assignViews() {
		videoViewShow = (VideoView) this.findViewById(R.id.videoView_show);
		imageViewShow = (ImageView) this.findViewById(R.id.imageView_show);
		buttonDone = (Button) this.findViewById(R.id.button_done);
		buttonCancel = (Button) this.findViewById(R.id.button_cancel);
		rlBottomRoot = (RelativeLayout) this.findViewById(R.id.rl_bottom_root);
		buttonPlay = (Button) this.findViewById(R.id.button_play);
		textViewCountDown = (TextView) this.findViewById(R.id.textView_count_down);
		progressVideo = (ProgressBar) this.findViewById(R.id.progressBar_loading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_attestation_upload);
		this.assignViews();
		this.initView();
	}
	
	/**
	 * Fits the video and cover to a 4:3 box across the screen width and sets the bottom bar to two
	 * thirds of that width.
	 */
	public void initView() {
		
		buttonDone.setOnClickListener(this);
		buttonPlay.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		videoViewShow.setOnClickListener(this);

		DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;

		// (1) 视频容器宽高及位置设置
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoViewShow.getLayoutParams();
		// A width of 1080 gives 1440.
		layoutParams.height = width * 4 / 3;

		videoViewShow.setLayoutParams(layoutParams);
		imageViewShow.setLayoutParams(layoutParams);

		// (2) 底部点坐按钮设置
		FrameLayout.LayoutParams rlBottomRootLayoutParams = (FrameLayout.LayoutParams) rlBottomRoot.getLayoutParams();
		// Divides first, so 1080 gives 360 * 2 = 720 and a width of 1000 gives 333 * 2 = 666.
		rlBottomRootLayoutParams.height = (width  / 3 * 2);

		rlBottomRoot.setLayoutParams(rlBottomRootLayoutParams);

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.initData();
	}

	/**
	 * Runs on every resume. It shows the frame already held in memory, or else the image at
	 * firstImg, and then replaces it with a fresh frame taken from the clip.
	 */
	public void initData() {

		imageViewShow.setVisibility(View.VISIBLE);

		try {
			if (bitmap != null) {
				imageViewShow.setImageBitmap(bitmap);
				
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(firstImg);
				if (bitmap != null) {
					imageViewShow.setImageBitmap(bitmap);
				}
			}

			Intent intent = this.getIntent();
			if (intent != null & intent.getExtras() != null) {
				 path = intent.getExtras().getString("path", "");
				file = new File(path);
			}

			// File.length is 0 for a missing file, so both a missing clip and an empty one keep
			// the earlier cover and firstImg.
			if (file != null && file.length() != 0) {
				
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(path);
				bitmap = media.getFrameAtTime();
				media.release();
				
				imageViewShow.setImageBitmap(bitmap);
				// Each resume with a readable clip saves another JPEG named after the current time
				// and points firstImg at it.
				firstImg = BitmapUtil.saveImg(bitmap, System.currentTimeMillis() + "v.jpg");// 保存至本地
			}

		} catch (Exception e) {
			e.printStackTrace();
			// No frame of this clip, so no earlier clip's frame is sent with it either.
			firstImg = null;
		}
	}

	/**
	 * Setting the path again makes every press of play start the clip from the beginning.
	 */
	private void playVideo() {
		progressVideo.setProgress(0);
		videoViewShow.setVideoPath(path);
		videoViewShow.start();
		videoViewShow.requestFocus();

		// At the end only the play button comes back; the cover stays hidden until the video is
		// tapped.
		videoViewShow.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (!videoViewShow.isPlaying())
					buttonPlay.setVisibility(View.VISIBLE);
			}
		});

		currentTime = 0;

		// Cancels any earlier timer so repeated plays never leave two timers posting ticks.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		// 定时查询视频播放剩余时间
		timer = new Timer();
		// First tick at once, then one every 100 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				VideoPreviewActivity.this.handler.sendEmptyMessage(PLAY_PROGRESS);

			}
		}, 0, 100);

	}

	/**
	 * Reloads the clip so the next start begins at zero and drops the timer so no ticks arrive
	 * while stopped; the cover's visibility is left unchanged.
	 */
	private void stopVideo() {
		progressVideo.setProgress(0);
		videoViewShow.setVideoPath(path);
		buttonPlay.setVisibility(View.VISIBLE);

		currentTime = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

	}

	@Override
	public void onClick(View v) {
		// The SDK gets the local clip path and whatever cover path is current at the tap, which
		// may still be null if no frame was saved.
		if (v.getId() == R.id.button_done) {        // 发送视频消息
			
			VideoMessageBody videoMessageBody = new VideoMessageBody();
			videoMessageBody.videolocal = path;
			videoMessageBody.firstImg = firstImg;
			
			XNChatSDK.getInstance().sendVideoMessage(videoMessageBody);
			setResult(RES_CODE);
			
			finish();
			
		} else if (v.getId() == R.id.button_play) {
			buttonPlay.setVisibility(View.GONE);
			imageViewShow.setVisibility(View.GONE);

			playVideo();

		} else if (v.getId() == R.id.button_cancel) {
			setResult(RES_CODE_CANCEL);
			finish();
		} else if (v.getId() == R.id.videoView_show) {
			videoViewShow.stopPlayback();
			// Stops as leaving the screen does, with the cover and play button back for a replay.
			stopVideo();
			imageViewShow.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player held by the VideoView once the screen is gone.
		videoViewShow.stopPlayback();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.stopVideo();
	}
}
