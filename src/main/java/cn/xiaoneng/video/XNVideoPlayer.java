/*
 * Plays a short chat video across the full width in a loop and closes on any tap. onCreate reads
 * the "localpath" and "videourl" extras and plays a non-empty local file at once. Otherwise it
 * hands a non-empty remote address to XNLoadVideo, whose callback plays the path it returns.
 * isLoaded records whether a playable local copy exists, so onResume can restart playback when the
 * activity comes back.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.IOException;

/**播放短视频页*/
public class XNVideoPlayer extends Activity implements View.OnClickListener {

	private RelativeLayout ll;
	private VideoView vv;
	private String path;
	private String localPath;
	private boolean isLoaded = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.xn_videoplayer);
		
		path = getIntent().getExtras().getString("videourl", "");//获取服务器接收地址
		localPath = getIntent().getExtras().getString("localpath", "");//获取视频本地路径
		
		this.initView();
		
		if (!TextUtils.isEmpty(localPath)) {
			File file = new File(localPath);
			// File.length is also 0 for a missing file, so a missing copy and an empty one both
			// fall through to the download.
			if(file.length() != 0){//判断视频是否在本地存在
				isLoaded = true;
				play();
			}else {//本地不存在，判断服务器地址是否存在
				if(!TextUtils.isEmpty(path))//服务器地址存在，下载
					loadData();
			}
		}else {
			if(!TextUtils.isEmpty(path)){
			  loadData();
			}
		}
	}

	private void loadData() {
		
		// The callback replaces localPath with the returned path so later resumes play that copy;
		// an empty result leaves isLoaded false and nothing plays.
		new XNLoadVideo(localPath, new XNLoadVideo.LoadFinish() {
			
			@Override
			public void onFininshed(String path) {
				if(!TextUtils.isEmpty(path)){
					 localPath = path;
					 vv.setVideoPath(path);
			         vv.start();
			         vv.requestFocus();
			         isLoaded = true;
				}else{
					isLoaded = false;
				}
			}
		}).execute(path);
	}

	private void initView() {
		
		ll = (RelativeLayout) findViewById(R.id.videoplay_layout);
		vv = (VideoView) findViewById(R.id.videoplayer);
		ll.setOnClickListener(this);
		vv.setOnClickListener(this);
		
		//设置视频循环播放
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				// The listener runs on each prepare, so every clip set on this view loops.
				mp.setLooping(true);
			}
		});
		
		// (1) 视频容器宽高及位置设置
        DisplayMetrics dm = this.getApplicationContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vv.getLayoutParams();		

		// A 4:3 box, so a width of 720 gives 960.
		layoutParams.height = width * 4 /3;
		vv.setLayoutParams(layoutParams);
	}

	/**
	 * 获取视频第一帧图片，并删除该文件
	 */
	public Bitmap getFirstImg() {

		// Reads from path, the remote-address field, not from localPath. The frame is taken before
		// the file is deleted, and a missing or empty file gives null.
		File file = new File(path);
		if(file.length() != 0){
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(path);
			Bitmap bitmap =  media.getFrameAtTime();
			try {
				media.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			file.delete();
			
			return bitmap;
		}else {
			return null;
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restarts only when a local copy exists and the view is idle, so coming back during a
		// download waits for the callback.
		if(vv != null && !vv.isPlaying() && isLoaded){
			play();
		}
	}

	public void play() {

		File file = new File(localPath);
		// Logs the clip size in KiB.
		Log.i("xiaoneng", file.length() / 1024 + "") ;

		vv.setVideoPath(localPath);
		vv.start();
		vv.requestFocus();

	}
	
	/**
	 * Every click, on the video or on the surrounding layout, stops playback and closes the
	 * screen.
	 */
	public void onClick(View v) {
		vv.stopPlayback();
		finish();
	}
}
