/*
 * Shows one picture full screen, picked from three intent extras: a source URL, a type and a local
 * path, with the path taking over when the source is "unknown". A GIF goes to a WebView, which
 * loads a small HTML page pointing at the local file. Any other picture goes to an ImageView that
 * ImageShow fills; ImageShow is handed picHandler, and only message 100 there attaches zoom and
 * tap handling. A bottom bar appears on long press or the menu key. A short tap hides that bar if
 * it is visible and closes the activity otherwise, and the save button passes the ImageView's
 * drawing cache to saveFile.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.image.ImageShow;
import uk.co.senab.photoview.PhotoViewAttacher;
import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.utils.XNLOG;

import com.xiaoneng.xnchatui.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShowPictureActivity extends Activity
{
	private ImageView iv_bigpicture;
	private TextView tv_Pic_back,tv_Stolocal;
	private WebView wv_biggif;
	/**
	 * Built only when picHandler gets message 100, so it stays null while the picture loads and on
	 * the GIF path.
	 */
	private  PhotoViewAttacher pva;

	/**
	 * Assigned only on the non-GIF path and passed to ImageShow.DisplayImage; only what 100 is
	 * handled.
	 */
	public Handler picHandler;

	private LinearLayout ll_Bottom;

	private String sourceurl, extension,localdir;


	/**
	 * Times of the last ACTION_DOWN and ACTION_UP on the GIF WebView; their difference tells a
	 * short tap from a longer press.
	 */
	private long start=0,end=0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xn_activity_myimage_dialog);

		ll_Bottom = (LinearLayout) findViewById(R.id.ll_pic_bottom);


		wv_biggif = (WebView) findViewById(R.id.wv_biggif);
		iv_bigpicture = (ImageView) findViewById(R.id.show_image_item);
		// Needed so the save button can read the bitmap the ImageView currently draws through
		// getDrawingCache.
		iv_bigpicture.setDrawingCacheEnabled(true);
		tv_Pic_back = (TextView) findViewById(R.id.tv_pic_back);
		tv_Stolocal = (TextView) findViewById(R.id.tv_stolocal);

		Intent intent = getIntent();
		sourceurl = intent.getStringExtra("picturesource");
		extension = intent.getStringExtra("picturetype");
		localdir = intent.getStringExtra("picturelocal");
		// With an "unknown" source the local path is used instead, so both the gif check and the
		// loader get a real location.
		if (sourceurl.equals("unknown"))
		{
			sourceurl = localdir;
		}
		// A source ending in gif overrides the passed type; for example ".../a.gif" gives
		// extension "gif" whatever picturetype said.
		if(sourceurl.endsWith("gif"))
			extension = "gif";

		tv_Pic_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ShowPictureActivity.this.finish();
			}
		});

		tv_Stolocal.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// The saved bytes come from what the ImageView draws, not from the source
					// file.
					saveFile(iv_bigpicture.getDrawingCache(),extension);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.xn_tt_savepicture_success), Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					XNLOG.i("Exception tv_Stolocal onClick ",
							e.toString());
				}
			}
		});


		// The GIF branch returns early, so picHandler, the image click listener and the ImageShow
		// load are never set up for GIFs.
		if (extension.equals("gif"))
		{

			iv_bigpicture.setVisibility(View.GONE);
			wv_biggif.setVisibility(View.VISIBLE);
			webViewPicture(sourceurl);
			return;
		}

		wv_biggif.setVisibility(View.GONE);
		iv_bigpicture.setVisibility(View.VISIBLE);


		picHandler  = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				switch(msg.what)
				{
				// picture loaded
				case 100:

					pva  = new PhotoViewAttacher(iv_bigpicture);

					pva.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
						@Override
			            public void onPhotoTap(View view, float x, float y) {
							// Same rule as a short tap on the GIF WebView: the first tap hides a
							// visible bar, and a tap with the bar hidden closes the activity.
							if(ll_Bottom.getVisibility() == View.VISIBLE){
								ll_Bottom.setVisibility(View.GONE);
							}else {
								finish();
							}
			            }
					});
					pva.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							ll_Bottom.setVisibility(View.VISIBLE);

							// Returning false leaves the long click unconsumed.
							return false;
						}
					});
					break;
				}
			}
		};

		iv_bigpicture.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				ShowPictureActivity.this.finish();
			}
		});

		// The pic_icon drawable is passed in both drawable slots.
		ImageShow.getInstance(this).DisplayImage(3, localdir , sourceurl, iv_bigpicture, null, R.drawable.pic_icon, R.drawable.pic_icon,picHandler);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always closes the activity and consumes the key; menu shows the bar and then still
		// falls through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ShowPictureActivity.this.finish();
			return true;
		case KeyEvent.KEYCODE_MENU:
			ll_Bottom.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void webViewPicture(String url)
	{
		wv_biggif.setDrawingCacheEnabled(true);
		WebSettings webSettings = wv_biggif.getSettings();
		// Cached content is used when present, and the network only otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		wv_biggif.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				// Links open again inside this same WebView rather than being handed to another
				// app.
				view.loadUrl(url);
				return true;
			}

		});
		wv_biggif.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				if (ll_Bottom.getVisibility() == View.GONE) {
					ll_Bottom.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});		

		wv_biggif.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					start = System.currentTimeMillis();


					break;
				case MotionEvent.ACTION_UP:

					end = System.currentTimeMillis();
					// An up within 500 ms of the last down counts as a tap: down at 1000 and up at
					// 1300 gives 300, so the bar hides or the activity closes; a 700 ms hold does
					// neither.
					if(end - start < 500)
					{
						if (ll_Bottom.getVisibility() == View.VISIBLE) {
							ll_Bottom.setVisibility(View.GONE);
						} else {
							finish();
						}
					}

					break;
				}
				// Returning false lets the WebView still scroll and lets the long-click listener
				// fire.
				return false;
			}
		});
		// The GIF is read from localdir, not sourceurl. The same file URL is also the base URL,
		// and width 100% scales the image to the view's width.
		String fileUrl = "file://"+localdir;
		final String html = "<HTML><body bgcolor='#FFFFFF'><div align=center><IMG style='width:100%;'src='" + fileUrl + "'/></div></body></html>";

		wv_biggif.loadDataWithBaseURL(fileUrl, html, "text/html", "UTF-8", null);
	}

	/**
	 * A failure is logged and rethrown, so the caller's success toast shows only once the file is
	 * written.
	 */
	private void saveFile(Bitmap bm, String extension) throws IOException {
		try{
			String dir = XNUIUtils.getXNSDKconfigsFromSP().get("xn_pic_user_manage_dir");
			// The name is the current millis, then "user.", then the extension, for example
			// 1234567890123user.png. The bytes are PNG for "png" and JPEG at quality 100 otherwise.
			String addpicextension = System.currentTimeMillis() +"user."+extension;
			File dirFile = new File(dir);
			if (!dirFile.exists()) {
				// mkdir creates only the last folder level, so a missing parent makes the file
				// creation fail and the save throw.
				dirFile.mkdir();
			}
			File myCaptureFile = new File(dir, addpicextension);
			if (!myCaptureFile.exists()) {
				myCaptureFile.createNewFile();
			}
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			try {
				if(bm.compress("png".equals(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos))
				{
					bos.flush();
					bos.close();
				}
				else
				{
					throw new IOException("picture not written");
				}
			} catch (Exception e) {
				// On a failed compress or any write error the stream is closed and the partial
				// file is deleted before rethrowing, so no broken file is left.
				bos.close();
				myCaptureFile.delete();
				throw e;
			}

		}catch(Exception e)
		{
			XNLOG.i("Exception saveFile ",
					e.toString());
			throw new IOException(e);
		}

	}
}
