/*
 * Binds a chat session's message list to list rows as a BaseAdapter that shows only a window of
 * the newest messages. Each message gets one of nine row layouts, chosen from its type, its side
 * and its picture fields, and the row's views are cached in a per-layout holder kept as the view
 * tag. getView first resolves head icons, writing them back onto the message, then hands off to
 * helpers for timestamps, send status with resend, picture and GIF viewers, voice playback, link
 * spans and copy popups. Voice playback state (one MediaPlayer, the animating icon, the playing
 * path) lives in adapter fields shared by every voice row. A long-press flag, also shared, stops
 * the press that opens a copy popup from following a link too. The window size that getPosition
 * relies on is refreshed only in getShowMsgNum, which getCount calls.
 */
package cn.xiaoneng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.provider.Browser;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.activity.LeaveMsgActivity;
import cn.xiaoneng.activity.ShowPictureActivity;
import cn.xiaoneng.activity.XNExplorerActivity;
import cn.xiaoneng.chatmsg.BaseMessage;
import cn.xiaoneng.chatmsg.ChatPictureMsg;
import cn.xiaoneng.chatmsg.ChatSystemMsg;
import cn.xiaoneng.chatmsg.ChatTextMsg;
import cn.xiaoneng.chatmsg.ChatVoiceMsg;
import cn.xiaoneng.coreapi.ChatBaseUser;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.emotion.XNEmotion;
import cn.xiaoneng.image.ImageShow;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.uicore.XNSDKUIListener;
import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.uiview.CustomImageView;
import cn.xiaoneng.utils.MyUtil;
import cn.xiaoneng.utils.XNCoreUtils;
import cn.xiaoneng.utils.XNLOG;
import cn.xiaoneng.voice.LoadVoice;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天view适配器
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Single player shared by all voice rows; playVoice releases it and replaces it with a new
	 * instance for each clip.
	 */
	private MediaPlayer _mediaPlayer = new MediaPlayer();
	/**
	 * True from a successful start in playVoice until stopVoice or the completion callback clears
	 * it; stopVoice does nothing while it is false.
	 */
	public boolean _playState = false;


	 
	/**
	 * Returned for message types with no layout. It equals the value ListView treats as "ignore",
	 * so such rows are not recycled through a type slot.
	 */
	private static final int UNKNOWN = -1;

	private static final int LEFT_TEXT = 0;
	private static final int RIGHT_TEXT = 1;

	private static final int LEFT_PICTURE = 2;
	private static final int RIGHT_PICTURE = 3;

	private static final int LEFT_VOICE = 4;
	private static final int RIGHT_VOICE = 5;

	private static final int LEFT_GIF = 6;
	private static final int RIGHT_GIF = 7;

	private static final int SYSTEM = 8;
	
	/**
	 * Set by the long-press handlers and cleared when the copy popup is dismissed or by the next
	 * MyURLSpan click. While it is set, that span click is swallowed.
	 */
	private boolean haslongclick = false;
	
	/**
	 * Maps a voice message's remote URL to the local file it was downloaded to, so a second tap
	 * plays the file without downloading it again.
	 */
	private Map<String, String> _voiceMap = new HashMap<String, String>();//语音本地文件路径缓存
	
	/**
	 * User records keyed by uid; getView reads the latest icon from here and assumes the map is
	 * non-null.
	 */
	private Map<String, ChatBaseUser> _chatUsers = null;

	/**
	 * The session's whole message list, shared with ChatSessionData rather than copied; rows index
	 * into its tail.
	 */
	private List<BaseMessage> _coll;
	private LayoutInflater _mInflater;
	private Context _context;
	
	//访客来源头像地址缓存
	private Map<String, String> _currentUrlsMap = new HashMap<String, String>();
	
	/**
	 * Also supplies _settingid, the source fields, the queue count and the session id that system
	 * rows pass to LeaveMsgActivity.
	 */
	ChatSessionData _chatData = null;
	private ChatParamsBody _chatParams = null;

	/**
	 * Animation and icon of the row that is currently playing, set by playVoice and by rebinding
	 * that row; stopVoice and the completion callback stop and reset exactly these.
	 */
	private AnimationDrawable _anim;
	private ImageView _iv_Playing;
	/**
	 * Local path of the clip last started. On rebind it tells whether a row is the one playing,
	 * because recycled rows carry no playback state.
	 */
	private String _playingDirTag = "";

	/**
	 * Absolute list index of the voice row last tapped; tapping it again while playing stops
	 * playback.
	 */
	private int lastplayposition = -1;
	/**
	 * lastcopyposition and lastTextView record the last row whose text was copied and highlighted,
	 * so the next copy from another row can clear that highlight.
	 */
	private int lastcopyposition = 0;

	private TextView lastTextView;
	
	/**
	 * Press start and end times for the GIF touch handler. They are shared by every GIF row and
	 * compared against 1000 ms.
	 */
	private long start = 0;
	private long end = 0;

	// 客服端还是访客端 0、left是  客服端，right是访客端    1、相反
	private int _model;

    /**
     * _displaymsgnum is the window size actually in use: the requested _setDisplaymsgnum, capped
     * at the list size by getShowMsgNum.
     */
    private int _displaymsgnum = 20;//最后显示条数
    private int _setDisplaymsgnum = 20;
	
    
	/**
	 * Side (LEFT_VOICE or RIGHT_VOICE) of the clip last played, which tells stopVoice which idle
	 * icon to restore.
	 */
	private int playingLeftOrRight = RIGHT_VOICE;
	
	/**
	 * Used in showCopyPop to check whether the goods panel is visible, which changes how high a
	 * popup may sit.
	 */
	private ChatActivity _chatActivity;
	/**
	 * The model value swaps the sides: under 0, messages whose uid has the marker go on the left,
	 * and under 1 they go on the right. Any other model leaves text, picture and voice messages
	 * UNKNOWN.
	 */
	public ChatMsgAdapter(Context context, ChatSessionData chatData, int model, ChatActivity chatActivity) {
		super();

		this._context = context;

		// Without a context no inflater exists, and any row inflation would then fail.
		if (this._context != null) {
			this._mInflater = LayoutInflater.from(_context);
		}

		this._model = model;
		this._chatActivity = chatActivity;

		_chatData = chatData;

		// With no session data _coll stays null; getCount then reports 0 so getView is never
		// called.
		if (_chatData != null) {
			_chatParams = chatData._chatParams;
			_coll = chatData.ui_wholemsglist;
			_chatUsers = chatData._users;
		}

	}
	
	/**
	 * Maps a visible row to an absolute list index inside the newest window. Example: 50 messages
	 * with a window of 20 map row 0 to index 30 and row 19 to index 49.
	 */
	public int getPosition(int position) {
		
		return _coll.size() - _displaymsgnum + position;
	}
	
	
	/**
	 * Absolute index of the first visible message; TimeStamp2Date always labels that row.
	 */
	private int getCurrentFistLineMsg() {

		return _coll.size() - _displaymsgnum;
	}

	
	/**
	 * Takes effect only on the next getShowMsgNum call, normally through notifyDataSetChanged and
	 * getCount.
	 */
	public void setShowMsgNum(int setdisplaymsgnum) {

		_setDisplaymsgnum = setdisplaymsgnum;
	}
	
	public int getShowMsgNum() {
		
		if (_coll == null) {
			
			return 0;
		}
		
		// Caps the window at the list size: asking for 30 rows of a 12-message list shows 12, and
		// row 0 maps to index 0.
		if (_setDisplaymsgnum <= _coll.size()) {
			
			 _displaymsgnum = _setDisplaymsgnum;
		} else {
			
			 _displaymsgnum = _coll.size();
		}

		return _displaymsgnum;
	}
	

	/**
	 * Also refreshes _displaymsgnum as a side effect, which every later position mapping depends
	 * on.
	 */
	public int getCount() {

		return getShowMsgNum();
	}

	public Object getItem(int position) {

		return _coll.get(getPosition(position));
	}

	public long getItemId(int position) {

		return getPosition(position);
	}

	/**
	 * The type is computed from the absolute index, the same way getView computes it, so a
	 * recycled convertView always comes from a row with the same layout.
	 */
	public int getItemViewType(int position) {

		return getMsgShowTpye(_coll, getPosition(position));
	}

	/**
	 * Covers the type values 0 through 8 that getMsgShowTpye can return.
	 */
	public int getViewTypeCount() {

		return 10;
	}

	
	/**
	 * Resolves the message for this row, settles its head icon, then fills the layout for its
	 * type. Several cases return a blank view when the message lacks the data it needs.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		//默认头像
		int leftdefaultheadiconid = 0;
		int rightdefaultheadiconid = 0;
		// Default head drawables follow the model's side assignment; any other model leaves them
		// 0, so no default resource is passed.
		if (_model == 0) {
			leftdefaultheadiconid = R.drawable.kefu;
			rightdefaultheadiconid = R.drawable.visitor;
		} else if (_model == 1) {
			leftdefaultheadiconid = R.drawable.visitor;
			rightdefaultheadiconid = R.drawable.kefu;
		}

		BaseMessage entity = null;

		// _position is the absolute index used by every helper below, for timestamps, playback and
		// copy tracking.
		final int _position = getPosition(position);
		
		entity = _coll.get(_position);
		
		
		//更新最新的头像
		if (_chatUsers.get(entity.uid) != null && 
				_chatUsers.get(entity.uid).usericon != null
    			&& _chatUsers.get(entity.uid).usericon.trim().length() != 0) {

    		// The user's current icon is copied into the message itself, so this and later binds
    		// use the newest head even for old messages.
    		entity.uicon = _chatUsers.get(entity.uid).usericon;
    		entity.uiconlocal = _chatUsers.get(entity.uid).usericonlocal;
		}
		
		
		//插件端自己在访客端显示的需要特别处理
    	
    	if (_model == 0 && XNCoreUtils.isVisitID(entity.uid)) {
    		
    		//头像地址
    		entity.uicon = null;
    		// Under model 0, rows for the app's own visitor take their head from the chat
    		// parameters rather than the message. headurl with headlocaldir is preferred; next
    		// comes the configured picture directory plus headurl; then headlocaldir alone.
    		// Otherwise the placeholder local value is kept with no URL.
    		entity.uiconlocal = "localresid";
    		
    		if (_chatParams != null) {
    			
    			if (_chatParams.headurl != null 
    					&& _chatParams.headurl.trim().length() != 0) {

    					entity.uicon = _chatParams.headurl;
    					if (_chatParams.headlocaldir != null 
    							&& _chatParams.headlocaldir.trim().length() != 0) {
    						entity.uiconlocal = _chatParams.headlocaldir;
    					} else {
    						entity.uiconlocal = XNUIUtils.getXNSDKconfigsFromSP().get("xn_pic_dir") + _chatParams.headurl;
    					}
    			} else if (_chatParams.headlocaldir != null 
    					&& _chatParams.headlocaldir.trim().length() != 0) {
    				
    				entity.uiconlocal = _chatParams.headlocaldir;
    			}
    		}
    	}
    	
		

    	//APP端的客服头像
		 if (_model == 1) {

			 
			 // Under model 1, messages from the setting id show a head derived from the visitor's
			 // source. It is computed once per uid and cached in _currentUrlsMap, and only when a
			 // source device type is known (not -1).
			 if (_chatData._settingid.equals(entity.uid)) {
				 
				 if (_chatData._sourceDeviceType != -1) {
					 
					 	if (_currentUrlsMap.get(entity.uid) == null) {
					 		
							_currentUrlsMap.put(entity.uid, MyUtil.getVisitorSourceAddress(_context, XNSDKUICore.getInstance()._siteid, _chatData._source, _chatData._sourceDeviceType));
					 	}	


			        	entity.uicon = _currentUrlsMap.get(entity.uid);
			        	
						XNLOG.i(new String[]{"APP访客头像" , "entity.textmsg=" + entity.textmsg +
        						",entity.uicon=" + entity.uicon +
        						",entity.uiconlocal=" + entity.uiconlocal + ",_siteid" + XNSDKUICore.getInstance()._siteid
								}) ;
				 }
			 } else {
				
				 // Other model 1 messages that arrive without an icon fall back to the shared
				 // customer icon URL.
				 if (entity.uicon == null || entity.uicon.trim().length() == 0) {
					 
					 entity.uicon = MyUtil.customerIconUrl;
				 }
			 }
		 }
		
		 // Recomputed from the absolute index, so it matches getItemViewType for this row.
		 int UIType = getMsgShowTpye(_coll, _position);
		switch (UIType) {

		// Left text has two modes: plain text, or a card with a title, description, image and
		// optional lead text. The holder carries the views for both, and each bind toggles which
		// set is visible.
		case LEFT_TEXT:

			final ChatTextMsg leftTextEntity = (ChatTextMsg) entity;

			LeftText leftText = null;

			try {

				//名片链接begin
				XNLOG.i(new String[]{"名片链接 isCard=" + leftTextEntity.isCard});
				
				// Inflating with a null parent makes the layout's root parameters get ignored; the
				// holder is stored as the tag so recycling skips findViewById.
				if (convertView == null) {

					leftText = new LeftText();
					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_text_left, null);
					
					 leftText.rl_lt_sendcontent = (RelativeLayout) convertView.findViewById(R.id.rl_lt_sendcontent);
					 	leftText.tvSendTime = (TextView) convertView.findViewById(R.id.tv_lt_sendtime);
						leftText.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);

						leftText.tvUname = (TextView) convertView.findViewById(R.id.l_text_uname);

						leftText.div_userhead = (CustomImageView) convertView.findViewById(R.id.div_userhead);
						
						
						leftText.gray_line = convertView.findViewById(R.id.gray_line);
						leftText.foreText = (TextView) convertView.findViewById(R.id.foreText);

						leftText.cardTitle = (TextView) convertView.findViewById(R.id.cardTitle); 
						leftText.cardImg = (ImageView) convertView.findViewById(R.id.cardImg);

						leftText.mCardLoyout = (LinearLayout) convertView.findViewById(R.id.copyurl);
						leftText.rlCard = (RelativeLayout) convertView.findViewById(R.id.xncard);
						leftText.cardDescription = (TextView) convertView.findViewById(R.id.cardDescription);
						
						convertView.setTag(leftText); 
				} else {

					leftText = (LeftText) convertView.getTag();
				}


				// Plain-text mode: the content view is shown, the card hidden, and a long press
				// opens the text copy popup.
				if (!leftTextEntity.isCard) {

					leftText.tvContent.setVisibility(View.VISIBLE);
					leftText.rlCard.setVisibility(View.GONE);
					
					// 显示昵称
					leftText.tvUname.setText(leftTextEntity.uname);

					XNLOG.i(new String[]{"收到文本 textmsg2=" + leftTextEntity.textmsg});
					initCopyFunction(leftText.tvContent, LEFT_TEXT, _position);
					
					
					XNLOG.i(new String[]{"头像测试", leftTextEntity.uid + "," + leftTextEntity.textmsg + "," + leftTextEntity.uiconlocal + "," + leftTextEntity.uicon});
					loadPicture(1, leftTextEntity.uiconlocal,leftTextEntity.uicon, leftText.div_userhead, leftdefaultheadiconid);
					
					initTimeStampShow(leftText.tvSendTime,leftTextEntity,_position);

					startAPPactivity(leftText.tvContent,leftTextEntity);
				} else {
					
					leftText.tvContent.setVisibility(View.GONE);
					leftText.rlCard.setVisibility(View.VISIBLE);
					
				
					
					leftText.tvUname.setText(leftTextEntity.uname);
					
					loadPicture(1, leftTextEntity.uiconlocal,leftTextEntity.uicon, leftText.div_userhead, leftdefaultheadiconid);
					
					initTimeStampShow(leftText.tvSendTime,leftTextEntity,_position);

					//判断是否是APP只剩网址情况begin：
					
					if (leftTextEntity.onlyUrl) {
						
						// When the message is only a URL, the lead text and its divider are
						// hidden; otherwise the lead text gets link spans and its own copy popup.
						leftText.gray_line.setVisibility(View.GONE);
						leftText.foreText.setVisibility(View.GONE);
					} else {
						
						leftText.gray_line.setVisibility(View.VISIBLE);
						leftText.foreText.setVisibility(View.VISIBLE);
						
						
						leftText.foreText.setText(leftTextEntity.foreContent);
						startXNexplorer2(leftText.foreText, leftTextEntity.cUrl,leftTextEntity.textmsg,LEFT_TEXT, _position);
						
					}

					XNLOG.i(new String[]{"名片链接 textmsg2=" + leftTextEntity.textmsg
							+ ",cardTitle=" + leftTextEntity.cardTitle + 
							",description=" + leftTextEntity.description +
							",imageurl=" + leftTextEntity.imageurl });
					
					// Card image uses imagetype 4, with imageurl passed as both the local and the
					// remote location; the failed drawable is the placeholder.
					loadPicture(4, leftTextEntity.imageurl, leftTextEntity.imageurl, leftText.cardImg, R.drawable.failed);
					
					if (!TextUtils.isEmpty(leftTextEntity.cardTitle)) {
						leftText.cardTitle.setVisibility(View.VISIBLE);
						leftText.cardTitle.setText(leftTextEntity.cardTitle);
					} else {
						// INVISIBLE rather than GONE keeps the card's layout the same height when
						// a field is empty.
						leftText.cardTitle.setVisibility(View.INVISIBLE);
					}
					
					if (!TextUtils.isEmpty(leftTextEntity.description)) {
						leftText.cardDescription.setVisibility(View.VISIBLE);
						leftText.cardDescription.setText(leftTextEntity.description);
					} else {
						leftText.cardDescription.setVisibility(View.INVISIBLE);
					}
					
					// The card container gets a long press for the copy-text or copy-URL popup,
					// and a tap that opens cUrl.
					initCopyFunction(leftText.mCardLoyout, leftTextEntity.cUrl,leftTextEntity.textmsg,LEFT_TEXT, _position);
					
				}
				
				//名片链接end
			} catch (Exception e) {

				e.printStackTrace();
			}

			break;
			
		case RIGHT_TEXT:

			// 消息文本
			final ChatTextMsg rightTextEntity = (ChatTextMsg) entity;

			RightText rightText = null;

			try {

				// A right text row is always visible, so the holder is made only when there is no
				// view to reuse.
				if (convertView == null) {

					rightText = new RightText();
					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_text_right, null);

					rightText.sdk_tvSendTime = (TextView) convertView.findViewById(R.id.tv_rt_sendtime);
					rightText.sdk_tvContent = (TextView) convertView.findViewById(R.id.sdk_tv_chatcontent);


					rightText.iv_rt_userhead = (CustomImageView) convertView.findViewById(R.id.iv_rt_userhead);
					rightText.pB_text = (ProgressBar) convertView.findViewById(R.id.pb_text);
					rightText.iV_rt_false = (ImageView) convertView.findViewById(R.id.iv_rt_false);
					convertView.setTag(rightText); 

				} else {

					rightText = (RightText) convertView.getTag();
				}



			} catch (Exception e) {

				e.printStackTrace();
			}

			// Copy, head, timestamp, text and send status are all bound again on every call,
			// because a recycled row still shows the previous message.
			initCopyFunction(rightText.sdk_tvContent, RIGHT_TEXT, _position);
		
			XNLOG.i(new String[]{"头像测试", rightTextEntity.uid + "," + rightTextEntity.textmsg + "," + rightTextEntity.uiconlocal + "," + rightTextEntity.uicon});
			loadPicture(1, rightTextEntity.uiconlocal,rightTextEntity.uicon, rightText.iv_rt_userhead, rightdefaultheadiconid);
			
			
			initTimeStampShow(rightText.sdk_tvSendTime,rightTextEntity,_position);

			startAPPactivity(rightText.sdk_tvContent,rightTextEntity);
			
			 //信息发送状态显示
			showSendStatus(rightTextEntity,rightText.pB_text,rightText.iV_rt_false);
			break;

		case LEFT_PICTURE:
			
			final ChatPictureMsg leftPictureEntity = (ChatPictureMsg) entity;
			
			// A left picture without a thumbnail URL gets a blank row. The tag check below exists
			// because such an untagged blank view can come back as convertView for this type.
			if (leftPictureEntity.picturethumb == null || leftPictureEntity.picturethumb.trim().length() == 0) {

				convertView = null;
				break;
			}

			LeftImage leftImage = null;
			try {

				if (convertView == null || convertView.getTag() == null) {

					leftImage = new LeftImage();
					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_image_left, null);

					leftImage.l_tv_sendtime = (TextView) convertView.findViewById(R.id.tv_li_sendtime);
					leftImage.tvUname = (TextView) convertView.findViewById(R.id.l_image_uname);
				
					leftImage.Imagecontent = (ImageView) convertView.findViewById(R.id.l_tv_chatimage);
					leftImage.chatemo = (ImageView) convertView.findViewById(R.id.l_chatemo);
				
					leftImage.iv_userhead = (CustomImageView) convertView.findViewById(R.id.iv_userhead);
					convertView.setTag(leftImage); 

				} else {

					leftImage = (LeftImage) convertView.getTag();
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			
			
			
			//发送时间
			leftImage.tvUname.setText(leftPictureEntity.uname);
			
			loadPicture(1, leftPictureEntity.uiconlocal,leftPictureEntity.uicon, leftImage.iv_userhead, leftdefaultheadiconid);
			
			
			initTimeStampShow(leftImage.l_tv_sendtime,leftPictureEntity,_position);
			//发送时间end
			
			if (leftPictureEntity.isemotion == 1) {
				
				// Emotions show the full picture in the small emotion view; other pictures show
				// the thumbnail. Each view is reset to the placeholder first, so a recycled row
				// does not flash the old image while loading.
				leftImage.chatemo.setVisibility(View.VISIBLE);
				leftImage.chatemo.setImageResource(R.drawable.pic_icon);
				
				leftImage.Imagecontent.setVisibility(View.GONE);
			
            
				loadPicture(2, leftPictureEntity.picturelocal,leftPictureEntity.picturesource, leftImage.chatemo, R.drawable.pic_icon);
				
			} else {
				
				leftImage.Imagecontent.setVisibility(View.VISIBLE);
				leftImage.Imagecontent.setImageResource(R.drawable.pic_icon);
				
				leftImage.chatemo.setVisibility(View.GONE);	
            
			
				loadPicture(2, leftPictureEntity.picturethumblocal,leftPictureEntity.picturethumb, leftImage.Imagecontent, R.drawable.pic_icon);
			}
			 
			
			// Tapping the picture view opens ShowPictureActivity with this message's type, source
			// and local path.
			showBigPicture(leftImage.Imagecontent,leftPictureEntity);

			break;
		case RIGHT_PICTURE:
			final ChatPictureMsg rightPictureEntity = (ChatPictureMsg) entity;

			RightImage rightImage = null;
			try {

				// Right picture rows reuse any convertView of their type; the tag is assumed to be
				// a RightImage.
				if (convertView == null) {

					rightImage = new RightImage();
					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_image_right, null);

					rightImage.i_tv_sendtime = (TextView) convertView.findViewById(R.id.tv_ri_sendtime);
					
					rightImage.i_Imagecontent = (ImageView) convertView.findViewById(R.id.i_tv_chatimage);
					rightImage.iv_ri_userhead = (CustomImageView) convertView.findViewById(R.id.iv_ri_userhead);
					
					rightImage.chatemo_r = (ImageView) convertView.findViewById(R.id.r_chatemo);
					
					rightImage.pB_imagei = (ProgressBar) convertView.findViewById(R.id.pb_imagei);
					rightImage.iV_ri_falsei = (ImageView) convertView.findViewById(R.id.iv_ri_falsei);
					convertView.setTag(rightImage); 

				} else {

					rightImage = (RightImage) convertView.getTag();
				}
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			//发送时间
			loadPicture(1, rightPictureEntity.uiconlocal,rightPictureEntity.uicon, rightImage.iv_ri_userhead, rightdefaultheadiconid);
			
			initTimeStampShow(rightImage.i_tv_sendtime,rightPictureEntity,_position);
			//发送时间end
			
			if (rightPictureEntity.isemotion == 1) {
				
				// The same emotion-or-thumbnail split as on the left, with the right-side views.
				rightImage.chatemo_r.setVisibility(View.VISIBLE);
				rightImage.chatemo_r.setImageResource(R.drawable.pic_icon);
				
				rightImage.i_Imagecontent.setVisibility(View.GONE);
				
				loadPicture(2, rightPictureEntity.picturelocal,rightPictureEntity.picturesource, rightImage.chatemo_r, R.drawable.pic_icon);
				
			} else {
			
				rightImage.chatemo_r.setVisibility(View.GONE);
				rightImage.chatemo_r.setImageResource(R.drawable.pic_icon);
				
				rightImage.i_Imagecontent.setVisibility(View.VISIBLE);
				loadPicture(2, rightPictureEntity.picturethumblocal,rightPictureEntity.picturethumb, rightImage.i_Imagecontent, R.drawable.pic_icon);
			}
			
			showBigPicture(rightImage.i_Imagecontent,rightPictureEntity);

			// The progress spinner and failed icon follow the message's sendstatus; the failed
			// icon becomes a resend button.
			showSendStatus(rightPictureEntity,rightImage.pB_imagei,rightImage.iV_ri_falsei);
			
			break;

		case LEFT_VOICE:
			
			

			final ChatVoiceMsg leftVoiceEntity = (ChatVoiceMsg) entity;
			// A left voice message without a remote URL gets a blank row, so as on the left
			// picture case the holder is re-made when the recycled view has no tag.
			if (leftVoiceEntity.voiceurl == null || leftVoiceEntity.voiceurl.trim().length() == 0) {

				convertView = null;
				break;
			}

			LeftVoice leftVoice = null;
			try {

				if (convertView == null || convertView.getTag() == null) {

					leftVoice = new LeftVoice();
					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_voice_left, null);

					leftVoice.lSendTime = (TextView) convertView.findViewById(R.id.tv_lv_sendtime);

					leftVoice.tvUname = (TextView) convertView.findViewById(R.id.l_voice_uname);

					leftVoice.rlVoice = (RelativeLayout) convertView.findViewById(R.id.i_tv_chatccl);

					leftVoice.lChattingAnim = (ImageView) convertView.findViewById(R.id.iv_chatting_l);

					leftVoice.iv_lv_userhead = (CustomImageView) convertView.findViewById(R.id.iv_lv_userhead);

					leftVoice.leftVoiceLegth = (TextView) convertView.findViewById(R.id.tv_length_l);

					convertView.setTag(leftVoice); 

				} else {

					leftVoice = (LeftVoice) convertView.getTag();
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			
			leftVoice.tvUname.setText(leftVoiceEntity.uname);
			loadPicture(1, leftVoiceEntity.uiconlocal,leftVoiceEntity.uicon, leftVoice.iv_lv_userhead, leftdefaultheadiconid);
			
			
			initTimeStampShow(leftVoice.lSendTime,leftVoiceEntity,_position);

            // Width and the seconds label come from voicelength, which setVoiceLength2UI may cap
            // at 61 on the message.
            setVoiceLength2UI(leftVoice.rlVoice,leftVoice.leftVoiceLegth,leftVoiceEntity);

			XNLOG.i(new String[]{"点击播放语音", 0 + "，left"});
			// Binds the idle or playing icon and the tap handler; the absolute position lets a
			// second tap on the same row stop playback.
			clickToPlayVoice(LEFT_VOICE,leftVoice.rlVoice,leftVoice.lChattingAnim,leftVoiceEntity, _position);
			
			break;

		case RIGHT_VOICE:
			final ChatVoiceMsg rigthVoiceEntity = (ChatVoiceMsg) entity;

			RightVoice rightVoice = null;

			try {
				if (convertView == null) {

					rightVoice = new RightVoice();
					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_voice_right, null);

					rightVoice.rSendTime = (TextView) convertView.findViewById(R.id.tv_rv_sendtime);

					rightVoice.rlVoice = (RelativeLayout) convertView.findViewById(R.id.i_tv_chatcc);

					rightVoice.iv_chatting_r = (ImageView) convertView.findViewById(R.id.iv_chatting_r);

					rightVoice.iv_rv_userhead = (CustomImageView) convertView.findViewById(R.id.iv_rv_userhead);

					rightVoice.rightVoiceLegth = (TextView) convertView.findViewById(R.id.tv_length_r);

					rightVoice.pB_voice = (ProgressBar) convertView.findViewById(R.id.pb_voice);
					rightVoice.iV_rv_false = (ImageView) convertView.findViewById(R.id.iv_rv_false);
					convertView.setTag(rightVoice); 

				} else {

					rightVoice = (RightVoice) convertView.getTag();

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		
			// Right voice rows run the same helpers as left ones plus send status; they have no
			// empty-URL check.
			loadPicture(1, rigthVoiceEntity.uiconlocal,rigthVoiceEntity.uicon, rightVoice.iv_rv_userhead, rightdefaultheadiconid);
			
			//语音长度显示
            setVoiceLength2UI(rightVoice.rlVoice,rightVoice.rightVoiceLegth,rigthVoiceEntity);
           
            initTimeStampShow(rightVoice.rSendTime,rigthVoiceEntity,_position);
            
            XNLOG.i(new String[]{"点击播放语音", 0 + "，right"});
            clickToPlayVoice(RIGHT_VOICE,rightVoice.rlVoice,rightVoice.iv_chatting_r,rigthVoiceEntity, _position);
            
            showSendStatus(rigthVoiceEntity,rightVoice.pB_voice,rightVoice.iV_rv_false);
			
			break;

		case LEFT_GIF:
			
			final ChatPictureMsg leftGifEntity = (ChatPictureMsg) entity;

			// A left GIF needs a source URL; without one the row is blank.
			if (leftGifEntity.picturesource == null || leftGifEntity.picturesource.trim().length() == 0) {

				convertView = null;
				break;
			}

			LeftGif leftGif = null;
			try {

				if (convertView == null || convertView.getTag() == null) {

					leftGif = new LeftGif();

					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_gif_left, null);

					leftGif.tv_l_gif_sendtime = (TextView) convertView.findViewById(R.id.tv_l_gif_sendtime);
					
					leftGif.tvUname = (TextView) convertView.findViewById(R.id.l_gif_uname);
					
					leftGif.iv_l_gif_userhead = (ImageView) convertView.findViewById(R.id.iv_l_gif_userhead);
					
					leftGif.rl_l_gif_picture = (RelativeLayout) convertView.findViewById(R.id.rl_l_gif_picture);
					leftGif.wv_l_gif_picture = (WebView) convertView.findViewById(R.id.wv_l_gif_picture);
					
					// WebView setup runs once per inflated view, not on each bind, because it
					// installs the client that reveals the view after a page loads.
					readyToShowGif(leftGif.wv_l_gif_picture);

					convertView.setTag(leftGif);
					

				} else {

					leftGif = (LeftGif) convertView.getTag();
					
				}


			} catch (Exception e) {

				e.printStackTrace();
			}
			
			// Hidden on every bind; the page-finished callback makes it visible 200 ms after the
			// new GIF loads, so the old image from a recycled row is not shown.
			leftGif.wv_l_gif_picture.setVisibility(View.INVISIBLE);
			
			//发送时间
			leftGif.tvUname.setText(leftGifEntity.uname);
			
			loadPicture(1, leftGifEntity.uiconlocal,leftGifEntity.uicon, leftGif.iv_l_gif_userhead, leftdefaultheadiconid);
			
			initTimeStampShow(leftGif.tv_l_gif_sendtime,leftGifEntity,_position);
			//发送时间end

			showGif(5,leftGifEntity.picturelocal,leftGifEntity.picturesource, leftGif.wv_l_gif_picture, R.drawable.pic_icon);
			
			
			// A short tap on the GIF opens the big-picture viewer; a press longer than one second
			// does not.
			showBigGif(leftGif.wv_l_gif_picture,leftGifEntity);
			
			
			break;

		case RIGHT_GIF:
			
			final ChatPictureMsg rightGifEntity = (ChatPictureMsg) entity;

			RightGif rightGif = null;

			try {
				if (convertView == null) {

					rightGif = new RightGif();

					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_gif_right, null);

					rightGif.tv_r_gif_sendtime = (TextView) convertView.findViewById(R.id.tv_r_gif_sendtime);
					rightGif.pb_r_gif_sending = (ProgressBar) convertView.findViewById(R.id.pb_r_gif_sending);
					rightGif.iv_r_gif_sendfailed = (ImageView) convertView.findViewById(R.id.iv_r_gif_sendfailed);
					
					
					rightGif.iv_rg_userhead = (ImageView) convertView.findViewById(R.id.iv_rg_userhead);
					rightGif.wv_r_gif_picture = (WebView) convertView.findViewById(R.id.wv_r_gif_picture);
					rightGif.rl_r_gif_picture = (RelativeLayout) convertView.findViewById(R.id.rl_r_gif_picture);
					
					readyToShowGif(rightGif.wv_r_gif_picture);
					
				
					convertView.setTag(rightGif);
			
				} else {

					rightGif = (RightGif) convertView.getTag();

				}

			} catch (Exception e) {

				e.printStackTrace();
			}
			
			
			// As on the left, the WebView stays hidden until its page finishes loading.
			rightGif.wv_r_gif_picture.setVisibility(View.INVISIBLE);
		
			loadPicture(1, rightGifEntity.uiconlocal,rightGifEntity.uicon, rightGif.iv_rg_userhead, rightdefaultheadiconid);
			
			initTimeStampShow(rightGif.tv_r_gif_sendtime,rightGifEntity,_position);

			showGif(5,rightGifEntity.picturelocal,rightGifEntity.picturesource, rightGif.wv_r_gif_picture, R.drawable.pic_icon);

			showBigGif(rightGif.wv_r_gif_picture,rightGifEntity);
			
			
			showSendStatus(rightGifEntity,rightGif.pb_r_gif_sending,rightGif.iv_r_gif_sendfailed);
			
			break;
		case SYSTEM:
			ChatSystemMsg chatSystemMsg = (ChatSystemMsg) entity;
			
			SystemMsg system = null;
			
			try {
                
				// Subtype 517 produces a blank row. The holder check after this treats an untagged
				// blank view as not reusable.
				if (chatSystemMsg.msgsubtype == 517) {
					
					convertView = null;
					break;
				}
				
				if (convertView == null || convertView.getTag() == null) {

					system = new SystemMsg();
					convertView = _mInflater.inflate(R.layout.xn_chatting_item_msg_system, null);

					system.tv_systemmsg_text = (TextView) convertView.findViewById(R.id.tv_systemmsg_text);
					system.tv_systemmsg_text2 = (TextView) convertView.findViewById(R.id.tv_systemmsg_text2);
					convertView.setTag(system);
			
				} else {

					system = (SystemMsg) convertView.getTag();
				}

				// Each handled subtype sets the main text and either hides the second line or
				// makes it a clickable hint.
				if (chatSystemMsg.msgsubtype == 663) {
					
					system.tv_systemmsg_text.setText(chatSystemMsg.creatSystemMsg2UI() + "为您服务");
					system.tv_systemmsg_text2.setVisibility(View.GONE);
				}  else if (chatSystemMsg.msgsubtype == 661) {
					
				
					// For 661 and 660 the hint line opens LeaveMsgActivity for the current chat
					// session id.
					system.tv_systemmsg_text.setText(_context.getResources().getString(R.string.xn_kefu_leave2));
					system.tv_systemmsg_text2.setVisibility(View.VISIBLE);
					
					system.tv_systemmsg_text2.setText(_context.getResources().getString(R.string.xn_leavemesg_words_hint));
					 
					system.tv_systemmsg_text2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent intent = new Intent(_context, LeaveMsgActivity.class);
					    	intent.putExtra("chatSessionId", _chatData._chatsessionid);
							_context.startActivity(intent);
						}
					});
				} else if (chatSystemMsg.msgsubtype == 660) {
					
					// Subtype 660 puts the session's current queue count between two string
					// resources.
					system.tv_systemmsg_text.setText(_context.getResources().getString(R.string.xn_leave_queue) + _chatData.queuingmnum
							+ _context.getResources().getString(R.string.xn_leave_queue3));
					system.tv_systemmsg_text2.setVisibility(View.VISIBLE);
					 system.tv_systemmsg_text2.setText(_context.getResources().getString(R.string.xn_leavemesg_words_hint));
					 system.tv_systemmsg_text2.setOnClickListener(new OnClickListener() {
								
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(_context, LeaveMsgActivity.class);
						    	intent.putExtra("chatSessionId", _chatData._chatsessionid);
								_context.startActivity(intent);
							}
						});	
							
				} else if (chatSystemMsg.msgsubtype == 522) {
					
					
					if (system.tv_systemmsg_text2 != null) {
						system.tv_systemmsg_text2.setVisibility(View.GONE);
					}
					
					// The null check on the second line is present for 522 only; other branches
					// call it directly.
					system.tv_systemmsg_text.setText(_context.getResources().getString(R.string.xn_historyinfo));
				} else if (chatSystemMsg.msgsubtype == 53) {
					
					system.tv_systemmsg_text2.setVisibility(View.GONE);
					
					system.tv_systemmsg_text.setText(_context.getResources().getString(R.string.xn_valuation_submit));
				} 
                
				
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			break;
			
		}

		// A row with nothing to show, or of an unknown type, is a blank view: never null, and never
		// a recycled row still holding another message.
		return convertView != null ? convertView : new View(_context);
	}

	/**
	 * Holder for left text rows, covering both plain-text and card views; filled on inflation and
	 * kept as the view tag.
	 */
	class LeftText {

		 public RelativeLayout rl_lt_sendcontent;
		
		    public TextView tvSendTime;
			public TextView tvContent;
			public TextView tvUname;
			public CustomImageView div_userhead;
			
			public View gray_line;
			public TextView foreText;
			
			public TextView cardTitle;
			public TextView cardDescription;
			public ImageView cardImg;
			
			public LinearLayout mCardLoyout;
			public RelativeLayout rlCard;
	}

	/**
	 * Holder for right text rows, including the send spinner and the failed icon used by
	 * showSendStatus.
	 */
	class RightText {

		public TextView sdk_tvSendTime;
		public TextView sdk_tvContent;
		public TextView tvUname;
		public CustomImageView iv_rt_userhead;
		public ProgressBar pB_text;
		public ImageView iV_rt_false;
	}

	/**
	 * Holder for left picture rows: one view for thumbnails and one for emotions, only one of
	 * which is visible.
	 */
	class LeftImage {
		
		public TextView l_tv_sendtime;
		public TextView tvUname;
		public ImageView Imagecontent;
		
		public ImageView chatemo;
	
		public CustomImageView iv_userhead;
	}

	/**
	 * Holder for right picture rows, with the same thumbnail and emotion views plus send status
	 * views.
	 */
	class RightImage {
		
		public TextView i_tv_sendtime;
	
		public TextView tvUname;

		public CustomImageView iv_ri_userhead;
		public ImageView i_Imagecontent;
		
		public ImageView chatemo_r;
		
		public ProgressBar pB_imagei;
		public ImageView iV_ri_falsei;
	
	}

	/**
	 * Holder for left voice rows; rlVoice is the tap target and is resized to the clip length.
	 */
	class LeftVoice {

		public TextView lSendTime;
	
		public TextView tvUname;
		public RelativeLayout rlVoice;
		public ImageView lChattingAnim;
		public ImageView leftVoice;

		public CustomImageView iv_lv_userhead;

		public TextView leftVoiceLegth;
	}

	/**
	 * Holder for right voice rows; iv_chatting_r is the icon that animates during playback.
	 */
	class RightVoice {
		public TextView rSendTime;
		
		public TextView tvUname;

		public RelativeLayout rlVoice;
		public ImageView rChattingAnim;
		public ImageView rightVoice;

		public CustomImageView iv_rv_userhead;

		public ImageView iv_chatting_r;

		public TextView rightVoiceLegth;
		
		public ProgressBar pB_voice;
		public ImageView iV_rv_false;
	}

	/**
	 * Holder for left GIF rows; the GIF is drawn in a WebView, not an ImageView.
	 */
	class LeftGif {

		public TextView tv_l_gif_sendtime;
		
		public TextView tvUname;
		
		public ImageView iv_l_gif_userhead;
		
		public WebView wv_l_gif_picture;
		
		public RelativeLayout rl_l_gif_picture;
	}

	/**
	 * Holder for right GIF rows, including the send status views.
	 */
	class RightGif {

		public TextView tv_r_gif_sendtime;
		
		public TextView tvUname;

		public ProgressBar pb_r_gif_sending;
		public ImageView iv_r_gif_sendfailed;
		
		public ImageView iv_rg_userhead;
		public WebView wv_r_gif_picture;
	
		public RelativeLayout rl_r_gif_picture;
		
	}
	
    /**
     * Holder for system rows: a main line and an optional clickable hint line.
     */
    class SystemMsg {

		public TextView tv_systemmsg_text;
		public TextView tv_systemmsg_text2;
	}
	
	/**
	 * Maps a message to a row layout from msgtype, the model and whether the uid contains the
	 * marker substring. Types 1, 2 and 6 give text, picture and voice rows, 5 gives a system row,
	 * and anything else is UNKNOWN.
	 */
	private int getMsgShowTpye(List<BaseMessage> coll, int position) {
		
		BaseMessage entity = coll.get(position);

		int UIType = UNKNOWN;
		int msgtype = entity.msgtype;

		switch (msgtype) {

		case 1:

			if (_model == 0) {

				// Under model 0, a marker uid puts the row on the left; the model 1 branch below
				// mirrors this.
				if (entity.uid.contains("_ISME9754_T2D_")) {
					UIType = LEFT_TEXT;
				} else {
					UIType = RIGHT_TEXT;
				}
			} else if (_model == 1) {

				if (entity.uid.contains("_ISME9754_T2D_")) {

					UIType = RIGHT_TEXT;
				} else {

					UIType = LEFT_TEXT;
				}
			}

			break;
		case 2:
			
			// Picture messages choose between GIF and still layouts. Marker-side messages decide
			// from picturesource, picturetype and isemotion; the other side decides from the
			// suffix of picturelocal and falls back to picturetype.
			ChatPictureMsg chatPictureMsg = (ChatPictureMsg)entity;
			if (_model == 0) {

				if (entity.uid.contains("_ISME9754_T2D_")) {
                     
					
					// Example: a marker uid with picturetype "png", isemotion 1 and a source
					// ending in "gif" becomes LEFT_GIF under model 0. With isemotion 0 it becomes
					// LEFT_PICTURE.
					if (chatPictureMsg.picturesource != null && chatPictureMsg.picturesource.trim().length() != 0) {
						
						if (chatPictureMsg.picturetype.equals("gif")) {
							UIType = LEFT_GIF;// 左边图片gif
						} else {
							
							if (chatPictureMsg.isemotion == 1) {
								
								if (chatPictureMsg.picturesource.endsWith("gif")) {
									
									
									UIType = LEFT_GIF;
								} else {
									
									UIType = LEFT_PICTURE;
							
								}
							} else {
								UIType = LEFT_PICTURE;// 左边图片
							}
						}
					} else {
						
						UIType = LEFT_PICTURE;// 左边图片
					}
					
				} else {
					
					// A local file path takes priority, so a picture sent from this device is
					// judged by the file it came from.
					if (chatPictureMsg.picturelocal != null && chatPictureMsg.picturelocal.trim().length() != 0) {

						if (chatPictureMsg.picturelocal.endsWith("gif")) {
							UIType = RIGHT_GIF; // 右边图片gif
						} else {
							
							UIType = RIGHT_PICTURE; // 右边图片
						}
					} else {

						if (chatPictureMsg.picturetype.equals("gif")) {
							UIType = RIGHT_GIF; // 右边图片gif
						} else {
							
							UIType = RIGHT_PICTURE; // 右边图片
						}
					}
				}
				
			} else if (_model == 1) {

				if (entity.uid.contains("_ISME9754_T2D_")) {

					// Under model 1 the marker side is the right, with the same source, type and
					// emotion rules.
					if (chatPictureMsg.picturesource != null && chatPictureMsg.picturesource.trim().length() != 0) {
						
						if (chatPictureMsg.picturetype.equals("gif") ) {
							
							UIType = RIGHT_GIF;// 右边图片Gif
						} else {
							
							if (chatPictureMsg.isemotion == 1) {
								
								if (chatPictureMsg.picturesource.endsWith("gif")) {
									
									UIType = RIGHT_GIF;
									
								} else {
									UIType = RIGHT_PICTURE;
							
								}
								
								
							} else {
								UIType = RIGHT_PICTURE;// 右边图片
							}
						}
					} else {
						
						UIType = RIGHT_PICTURE;// 右边图片
					}
					
				} else {
					
					
					// Non-marker pictures under model 1 go left, judged by local suffix, then
					// picturetype.
					if (chatPictureMsg.picturelocal != null && chatPictureMsg.picturelocal.trim().length() != 0) {
						
						if (chatPictureMsg.picturelocal.endsWith("gif")) {
							UIType = LEFT_GIF; // 左边图片gif
						} else {
							
							UIType = LEFT_PICTURE; // 左边图片
						}
					} else {
						
						if (chatPictureMsg.picturetype.equals("gif") ) {
							
							UIType = LEFT_GIF; // 左边图片gif
						} else {
							
							UIType = LEFT_PICTURE; // 左边图片
						}
						
					}
				}
				
			}

			break;
		case 6:

			if (_model == 0) {

				if (entity.uid.contains("_ISME9754_T2D_")) {

					UIType = LEFT_VOICE;
				} else {

					UIType = RIGHT_VOICE;
				}
			} else if (_model == 1) {

				if (entity.uid.contains("_ISME9754_T2D_")) {

					UIType = RIGHT_VOICE;
				} else {

					UIType = LEFT_VOICE;
				}
			}

			break;
		case 5:

			UIType = SYSTEM;
		
			break;
		default:

			UIType = UNKNOWN;
		}
		
		return UIType;
	}
	
	
	/**
	 * Shows send progress for the app's own messages: states 0 and 1 show the spinner, 2 hides
	 * both views, and 3 shows a failed icon that resends on tap.
	 */
	private void showSendStatus(final BaseMessage bmsg, final ProgressBar pb_sending, final ImageView iv_sendfailed) {
		
		if (bmsg == null || pb_sending == null || iv_sendfailed == null) {
			
			return ;
		}
		
		// Status 6 and values not listed leave both views exactly as they were.
		if (bmsg.sendstatus != 6) {
			 
			 switch (bmsg.sendstatus) {

			 case 0://消息待发送
				 
				pb_sending.setVisibility(View.VISIBLE);
				iv_sendfailed.setVisibility(View.INVISIBLE);
				
				break;
			 case 1://消息发送中
				 
				pb_sending.setVisibility(View.VISIBLE);//发送中，显示旋转图
				iv_sendfailed.setVisibility(View.INVISIBLE);
				
				break;
			 case 2://消息发送成功
				 
				pb_sending.setVisibility(View.INVISIBLE);
				iv_sendfailed.setVisibility(View.INVISIBLE);
				
				break;
			 case 3://消息发送失败
				 
				pb_sending.setVisibility(View.INVISIBLE);//发送失败，显示失败图片
				iv_sendfailed.setVisibility(View.VISIBLE);
				
				//设置点击图片，进行重发
				iv_sendfailed.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Resending flags the message and resets its send counter, then uses the
						// current session id rather than one stored on the message. The spinner is
						// shown at once, without waiting for a status change.
						bmsg.isReSend = true;
						bmsg.sendcount = 0;
						XNChatSDK.getInstance().reSendMessage(XNSDKUICore.getInstance().getCurrentChatSessionid(), bmsg);
	                    
						pb_sending.setVisibility(View.VISIBLE);
						iv_sendfailed.setVisibility(View.INVISIBLE);
					}
				});
				break;
			default:
				
				break;

			 }
		}
	}
	
	
	
	
	/**
	 * Loads an image through ImageShow into an ImageView, passing defaultpic for both of its
	 * placeholder slots.
	 */
	private void loadPicture(int imagetype, String localdir, String thumburl, ImageView iv_picture, int defaultpic) {
		
		// A null URL falls back to the local path, so ImageShow always receives a location.
		if (thumburl == null) {
			
			thumburl = localdir;
		}
		ImageShow.getInstance(_context).DisplayImage(imagetype, localdir,thumburl,iv_picture, null, defaultpic,defaultpic, null);
	}
	

	/**
	 * Prepares a GIF WebView to fit its content and skip the cache, then loads a blank page so the
	 * view starts empty.
	 */
	private void readyToShowGif(final WebView wv_picture) {

		if (wv_picture == null) {
			
			return ;
		}

		// Wide viewport with overview mode scales the loaded page to the view's width.
		wv_picture.getSettings().setUseWideViewPort(true);
		wv_picture.getSettings().setLoadWithOverviewMode(true);
		wv_picture.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		wv_picture.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// The delay lets the page render before the view, hidden on each bind, is shown.
				wv_picture.postDelayed(new Runnable() {

					@Override
					public void run() {

						wv_picture.setVisibility(View.VISIBLE);
					}
				}, 200);
				
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links open inside the same small WebView instead of leaving the app.
				view.loadUrl(url);

				return true;
			}

		});
		
		wv_picture.loadUrl("about:blank");
	}

	/**
	 * Hands the GIF to ImageShow with the WebView as its target and no ImageView or placeholders;
	 * ImageShow decides whether the local file or the URL is used.
	 */
	private void showGif(int imagetype,String localdir, String sourceurl, final WebView wv_picture, int defaultpic) {
		
		if (wv_picture == null) {
			
			return ;
		}
		
		ImageShow.getInstance(_context).DisplayImage(imagetype,localdir,sourceurl, null, wv_picture, 0, 0, null);
	}

	/**
	 * Installs a touch listener instead of a click listener so that the press length can be
	 * measured on the WebView.
	 */
	private void showBigGif(WebView wv_gif_picture, final ChatPictureMsg chatPictureMsg) {
		
		if (wv_gif_picture == null || chatPictureMsg == null) {
			
			return ;
		}

		wv_gif_picture.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 触摸屏幕时刻
					// start and end are adapter fields, so a press is timed from its own down to
					// its up event only while no other GIF is pressed in between.
					start = System.currentTimeMillis();

					break;
				
				case MotionEvent.ACTION_UP: // 终止触摸时刻
					end = System.currentTimeMillis();

					// Example: down at 1000 ms and up at 2500 ms is a 1500 ms press and opens
					// nothing; a 300 ms tap opens ShowPictureActivity.
					if ((end - start) > 1000) {
						// 长按，不打开大图
					} else {

						Intent intent = new Intent(_context, ShowPictureActivity.class);
						
						if (chatPictureMsg.picturetype != null && chatPictureMsg.picturetype.trim().length() != 0) {
					    	
							intent.putExtra("picturetype", chatPictureMsg.picturetype);
					    } else {
					    	intent.putExtra("picturetype", "unknown");
					    }
						
						if (chatPictureMsg.picturesource != null && chatPictureMsg.picturesource.trim().length() != 0) {
					    	
							intent.putExtra("picturesource", chatPictureMsg.picturesource);
					    } else {
					    	intent.putExtra("picturesource", "unknown");
					    }
						
						
						if (chatPictureMsg.picturelocal != null && chatPictureMsg.picturelocal.trim().length() != 0) {
					    	intent.putExtra("picturelocal", chatPictureMsg.picturelocal);
					    } else {
					    	
					    	intent.putExtra("picturelocal", "unknown");
					    }
					
						_context.startActivity(intent);
					}

					break;
				default:
					break;
				}
				// Returning false lets the WebView handle the same events as well.
				return false;
			}
		});
		

		
	}
	
	/**
	 * Click opens the full-size viewer; each missing or blank field is sent as the string
	 * "unknown", so the viewer always receives all three extras.
	 */
	private void showBigPicture(ImageView iv_picture, final ChatPictureMsg chatPictureMsg) {
		
		if (iv_picture == null || chatPictureMsg == null) {
			
			return ;
		}

		iv_picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				XNLOG.i("点击", "图片2");
				Intent intent = new Intent(_context, ShowPictureActivity.class);
				
			    if (chatPictureMsg.picturetype != null && chatPictureMsg.picturetype.trim().length() != 0) {
			    	
			    	intent.putExtra("picturetype", chatPictureMsg.picturetype);
			    } else {
			    	
			    	intent.putExtra("picturetype", "unknown");
			    }
			    
			    if (chatPictureMsg.picturesource != null 
			    		&& chatPictureMsg.picturesource.trim().length() != 0) {
			    	
			    	intent.putExtra("picturesource", chatPictureMsg.picturesource);
			    } else {
			    	
			    	intent.putExtra("picturesource", "unknown");
			    }
			    
			    
			    if (chatPictureMsg.picturelocal != null 
			    		&& chatPictureMsg.picturelocal.trim().length() != 0) {
			    	
			    	intent.putExtra("picturelocal", chatPictureMsg.picturelocal);
			    } else {
			    	
			    	intent.putExtra("picturelocal", "unknown");
			    }
				
				_context.startActivity(intent);
			}
		});
	
	}
	
	// -------------时间戳逻辑
	private void initTimeStampShow(TextView tv, BaseMessage bmsg,	int position) {
		
		if (tv == null || bmsg == null) {
			
			return ;
		}
		
		// The timestamp is turned into a string and parsed back by TimeStamp2Date; an empty result
		// hides the label.
		String time = TimeStamp2Date(bmsg.msgtime + "", position, _coll);
		if (time != null && time.trim().length() != 0) {

			tv.setVisibility(View.VISIBLE);
			tv.setText(time);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a time label for the message at an absolute index, or null when none should be
	 * shown. The first visible row always gets one. Other rows need a previous message with a
	 * nonzero time that is at least 30 seconds older.
	 */
	@SuppressLint("SimpleDateFormat")
	private String TimeStamp2Date(String timestampString, int position, List<BaseMessage> msgList) {
		
		if (msgList == null) {
			
			return null;
		}
		
		if (position < 0) {

			return null;
		}

		BaseMessage entity = null;

		// Index 0 has no previous message, so date stays 0 and the label is hidden unless index 0
		// is also the first visible row.
		if (position != 0) {
			entity = msgList.get(position - 1);
		}

		long date = 0;
		if (entity != null) {
			date = entity.msgtime;// 上一条消息时间
		}

		long mdate = Long.parseLong(timestampString);// 当前消息时间
		// Example: previous at 1,000,000 ms and current at 1,040,000 ms is a 40,000 ms gap, so a
		// label is made; a 20,000 ms gap returns null.
		if (position != getCurrentFistLineMsg() && (date == 0 || mdate - date < 30000)) {
			return null;
		}

		long timestamp = Long.parseLong(timestampString);
		// Both formats use the device's default time zone.
		String dateString = new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date(timestamp));
		// The message's year, month and day are compared with the current time's.
		String msgDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));

		String time = null;
		try {
			time = XNUIUtils.getTime();
			long nowMillis = Long.parseLong(time);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowMillis));
			// When the date is today's, the label shortens to "HH:mm"; otherwise the "MM-dd
			// HH:mm" form is kept. If the current time cannot be read or parsed, the long form is
			// returned as well.
			if (msgDay.equals(today)) {
				dateString = new SimpleDateFormat("HH:mm")
						.format(new Date(timestamp));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;

	}
	
	
	//设置语音长度
    
   @SuppressWarnings("deprecation")
   private void setVoiceLength2UI(RelativeLayout rl_voice, TextView tv_voicelength, ChatVoiceMsg chatVoiceMsg) {
	   
	   // Sizes the voice bubble in proportion to the clip length and writes the seconds label; a
	   // length of 0 leaves the width alone and blanks the label.
	   if (rl_voice == null || tv_voicelength == null || chatVoiceMsg == null) {
		   
		   return ;
	   }

		ViewGroup.LayoutParams lp = rl_voice.getLayoutParams();
		if (chatVoiceMsg.voicelength != 0) {
			
			// Lengths over 60 are capped to 61 on the message itself and flagged with morelength,
			// so later binds see the capped value.
			if (chatVoiceMsg.voicelength > 60) {
				
				 chatVoiceMsg.morelength = true;
				 chatVoiceMsg.voicelength = 61;
			} else {
				
				chatVoiceMsg.morelength = false;
			}

			// dipmax is the first value from the device pixel info, converted to dp.
			final int dipmax = XNCoreUtils.px2dip(_context,XNCoreUtils.getDevicePixelInfo(_context)[0]);

			// Width is 60 dp plus up to 8/20 of dipmax, scaled by length over 60. Example: dipmax
			// 360 and 30 s give 30/60 × 144 = 72, so 132 dp; 61 s gives 146.4, truncated to 146,
			// so 206 dp.
			final int diptouse = (int) (chatVoiceMsg.voicelength / 60f * ((float) dipmax * 8 / 20f)) + 60;

			lp.width = XNCoreUtils.dip2px(_context,diptouse);

			rl_voice.setLayoutParams(lp);
		}

		// A label appears only when voicemp3 is a network URL. Capped clips from uids containing
		// the robot marker read "60+"; others show the seconds.
		if (chatVoiceMsg.voicelength != 0
				&& URLUtil.isNetworkUrl(chatVoiceMsg.voicemp3)) {

			if (chatVoiceMsg.morelength && chatVoiceMsg.uid.contains("_ISME9754_T2D_robot")) {
				
				tv_voicelength.setText((chatVoiceMsg.voicelength - 1) + "+");
			} else {
				tv_voicelength.setText(chatVoiceMsg.voicelength + "″ ");
			}
		} else {
			tv_voicelength.setText("");
		}
    }
   
   
   
   
    /**
     * Binds a voice row's icon to the current playback state and sets the tap handler that stops,
     * plays a local or cached file, or downloads then plays.
     */
    private void clickToPlayVoice(final int UIType, final RelativeLayout rl_voice, final ImageView imageview, 
                            final ChatVoiceMsg chatVoiceMsg, final int position) {
    	
    	if (rl_voice == null || imageview == null || chatVoiceMsg == null) {
    		
    		return ;
    	}

		final String voiceurl = chatVoiceMsg.voiceurl;//语音文件http录音地址

		// Downloads are named after the message id with an .amr suffix, inside the configured
		// audio directory; with no remote URL, voicelocal is used as the path instead.
		final String voicename = chatVoiceMsg.msgid+".amr";
		String downloaddir = null;
		if (voiceurl != null && voiceurl.trim().length() != 0) {
			downloaddir = XNUIUtils.getXNSDKconfigsFromSP().get("xn_audio_dir") + voicename;
		} else {
			
			downloaddir = chatVoiceMsg.voicelocal;
		}
		
		final String downloadlocaldir = downloaddir;//语音文件本地地址
		XNLOG.i(new String[]{"点击播放语音", "1，downloadlocaldir=" + downloadlocaldir});
		
    	// A recycled row may show another clip's animation, so rows that are not the playing clip
    	// get the idle icon for their side.
    	if (!_playingDirTag.equals(downloadlocaldir)) {
    		
    		if (UIType == RIGHT_VOICE) {
    			
    			imageview.setImageResource(R.drawable.qz);
    		} else if (UIType == LEFT_VOICE) {
    			
    			imageview.setImageResource(R.drawable.df3);
    		}
    		
    	} else if (_playState) {
    		
    		// The row for the playing clip was rebuilt, so its animation is restarted on the new
    		// ImageView. _anim and _iv_Playing then point here so that stopVoice resets the view
    		// on screen.
    		if (UIType == RIGHT_VOICE) {
    			
    			imageview.setImageResource(R.drawable.voice_anim);
    		} else if (UIType == LEFT_VOICE) {
    			
    			imageview.setImageResource(R.drawable.voice_leftanim);
    		}
    		
    		AnimationDrawable an = (AnimationDrawable) imageview.getDrawable();
    		an.start();
    		
			_anim = an;
			_iv_Playing = imageview;
    	}
    	
        rl_voice.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	//播放时再次点击为停止播放
            	if (_playState && lastplayposition == position) {
            	    
            		// Second tap on the row that is playing: stops it and returns without playing
            		// again.
            		stopVoice(UIType,3);
            		return;
            	}
            	
            	// Recorded before any play path runs, so the stop-on-second-tap check sees this
            	// row even while a download is pending.
            	lastplayposition = position ;
            	
            	//NPC语音消息播放本地路径
            	if (chatVoiceMsg.voicelocal != null
            			&& chatVoiceMsg.voicelocal.trim().length() != 0) {
            		
            		// A voicelocal file that exists on disk is played directly, ahead of the cache
            		// and the download.
            		if (new File(chatVoiceMsg.voicelocal).exists()) {
            			
            			playVoice(UIType,chatVoiceMsg.voicelocal,imageview);
            			return ;
            		}
            	}

				// Keyed by the remote URL; entries are added only after a finished download.
				if (_voiceMap.containsKey(voiceurl)) {

					String voicedir = _voiceMap.get(voiceurl);
					playVoice(UIType, voicedir, imageview);
				} else {

					// Stops any current clip and starts this row's animation right away, because
					// the download takes time before playVoice runs.
					stopVoice(playingLeftOrRight,4);//先把上次点击的动画停止掉
					
					//点击后动画状态，及时响应，提高体验
					if (UIType == RIGHT_VOICE) {

						imageview.setImageResource(R.drawable.voice_anim);
					} else if (UIType == LEFT_VOICE) {
						
						imageview.setImageResource(R.drawable.voice_leftanim);
					}
					
					AnimationDrawable an = (AnimationDrawable) imageview
							.getDrawable();
					an.start();
					
				
					//多线程获取数据
					LoadVoice loadVoice = new LoadVoice(new LoadVoice.OnPostLoad() {

						@Override
						public void onPost() {

							// After the download, the path is cached and played. playVoice starts
							// the animation again on the same ImageView.
							_voiceMap.put(voiceurl, downloadlocaldir);

							playVoice(UIType, downloadlocaldir, imageview);
						}
					});

					// LoadVoice receives the URL and the target file name; the directory in
					// downloadlocaldir must match where it saves.
					loadVoice.execute(new String[] { voiceurl, voicename});
				}
				
            }
        });     
    }

    
    /**
     * Stops playback and resets the playing icon. UIType chooses which idle drawable is shown, and
     * location is only logged.
     */
    public void stopVoice(int UIType, int location) {
    	
    	if (!_playState) {
    		
    		return ;
    	}

		// The player may already have finished, so stop() is called only while it reports playing.
		if (_mediaPlayer.isPlaying()) {
			
			_mediaPlayer.stop();
			
			
		}
		_playState = false;

		
		// _anim and _iv_Playing were set by the playVoice call that made _playState true, so they
		// are non-null here.
		_anim.stop();
		if (UIType == RIGHT_VOICE) {
			_iv_Playing.setImageResource(R.drawable.qz);
		} else if (UIType == LEFT_VOICE) {
			
			_iv_Playing.setImageResource(R.drawable.df3);
		}
		
		XNLOG.i(new String[]{"停止播放 location=" + location});
	}

    /**
     * Stops using the side of the clip last played, for callers outside the adapter.
     */
    public void stopVoice() {
    	
    	stopVoice(playingLeftOrRight,1);
	}
    
    
    /**
     * Plays one local clip: stops any current clip, starts this row's animation, then plays the
     * file on a new MediaPlayer.
     */
    private void playVoice(final int UIType, String voicePath, ImageView imageview) {
    	
    	if (imageview == null || voicePath == null) {
    		
    		return ;
    	}
    
		// Must run before _mediaPlayer is released below, since it checks isPlaying on the old
		// instance.
		stopVoice(playingLeftOrRight,2);// 播放新的停止老的

		if (UIType == RIGHT_VOICE) {

			imageview.setImageResource(R.drawable.voice_anim);
		} else if (UIType == LEFT_VOICE) {
			
			imageview.setImageResource(R.drawable.voice_leftanim);
		}
		
		AnimationDrawable an = (AnimationDrawable) imageview.getDrawable();
		an.start();
		
		try {
			
			// A fresh MediaPlayer is made per clip, once the previous one is released. prepare()
			// is synchronous, so start() can follow at once.
			_mediaPlayer.release();
			_mediaPlayer = new MediaPlayer();
			
			_mediaPlayer.setDataSource(voicePath);
			
			_mediaPlayer.prepare();
			_mediaPlayer.start();
			
			// State is recorded only after start() succeeds, so a failed file leaves _playState
			// false.
			_playState = true;
			_playingDirTag = voicePath;

			_iv_Playing = imageview;
			_anim = an;
			playingLeftOrRight = UIType;
			
			// On completion the animation of the row recorded when playback started is stopped,
			// and its idle icon restored.
			_mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					
					if (_playState) {
						
						_playState = false;// 播放结束
					}
					
					_anim.stop();
					if (UIType == RIGHT_VOICE) {
						_iv_Playing.setImageResource(R.drawable.qz);
					} else if (UIType == LEFT_VOICE) {
						
						_iv_Playing.setImageResource(R.drawable.df3);
					}
				}
			});
			
		}  catch (Exception e) {

			// On failure the animation this call started is stopped and the icon reset. A toast
			// appears only if that reset itself throws.
			XNLOG.i(new String[]{"Exception playVoice1 ", e.toString()});
			
			try {
				
				if (an != null) {
					
					an.stop();
				}
				
				if (imageview != null) {
					
					if (UIType == RIGHT_VOICE) {
						imageview.setImageResource(R.drawable.qz);
					} else if (UIType == LEFT_VOICE) {
						
						imageview.setImageResource(R.drawable.df3);
					}
				}

			}  catch (Exception e2) {
				
				XNLOG.i(new String[]{"Exception playVoice2 ", e2.toString()});
				
				Toast.makeText(_context,_context.getResources().getString(R.string.xn_toast_filempty), Toast.LENGTH_SHORT).show();
			}
		    
		}
    }
	
    /**
     * Long press on plain text flags the press for link spans and opens the popup with only the
     * copy-text button.
     */
    private void initCopyFunction(final TextView tv,final int leftOrRight,final int position) {
	    	
    	if (tv == null) {
    		return ;
    	}
		
		tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				// Set before the popup opens, so a link span click caused by the same press is
				// ignored.
				haslongclick = true;
				
				 showCopyPop(_context, v, "", "", leftOrRight,position,false);
				 return true;
			}
		});
    }
	
    /**
     * For card views: a long press offers copy-text and copy-URL, and a tap opens the URL.
     * Requires _chatParams, which the tap handler reads without a null check.
     */
    private void initCopyFunction(final View tv,final String url,final String content,final int leftOrRight,final int position) {
    	if (tv == null) {
    		return ;
    	}
		
		tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				 showCopyPop(_context, v, url, content,leftOrRight,position,true);
				 return true;
			}
		});
		
		// When clickurltoshow_type is 1 the tap goes to the SDK listener as type 1, with any
		// "tel:" prefix removed; otherwise the URL opens in XNExplorerActivity.
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					if (_chatParams.clickurltoshow_type != 1) {
						Intent intent = new Intent(v.getContext(), XNExplorerActivity.class);
						intent.putExtra("urlintextmsg", url);

						v.getContext().startActivity(intent);
						
					} else {
						

						if (XNSDKUIListener.getInstance()._XNSDKListener != null) {
							
							XNSDKUIListener.getInstance()._XNSDKListener.onClickUrlorEmailorNumber(1, url.replace("tel:", ""));
						}
					}
			}
		});
	 }
    
    
      /**
       * Builds and places the copy popup above the pressed view. The card form copies content or
       * URL; the text form copies the view's text and marks it red.
       */
      private void showCopyPop(final Context context,final View view ,final String url,final String content, final int leftOrRight, final int position,boolean isCards) {
    	
    	if (view == null) {
    
    		return ;
    		
    	}
		

			// A new popup is inflated for every long press; none is reused.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.xn_popupwindow_copy, null);

			final PopupWindow menuWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			menuWindow.setOutsideTouchable(true);
			// The long-press flag only has to outlive the press that opened this popup, so a later
			// link tap is not ignored.
			menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					haslongclick = false;
				}
			});
	        menuWindow.update();
	        menuWindow.setBackgroundDrawable(new BitmapDrawable());
			
			int[] location = new int[2];
			view.getLocationOnScreen(location);
		   
		    // Unspecified measure specs give the popup's natural size, which is needed before it
		    // is shown to compute offsets.
		    int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);    
	        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);    
   
	        layout.measure(w, h); 

	        int height = layout.getMeasuredHeight();
	        int popupWidth = layout.getMeasuredWidth();

	        int offsetX = 0;
	        // Centres the popup on the view. Example: view at x 100, 200 px wide, popup 120 px
	        // wide gives 100 − 60 + 100 = 140. Side values other than the two text types leave
	        // offsetX at 0.
	        if (leftOrRight == ChatMsgAdapter.LEFT_TEXT) {
	        	offsetX = location[0] - popupWidth / 2 + view.getWidth() / 2;
			} else if (leftOrRight == ChatMsgAdapter.RIGHT_TEXT) {
				
				offsetX = location[0] - popupWidth / 2 + view.getWidth() / 2;
			}
	        
			// Raises the popup by four fifths of its height above the view's top edge.
			int offsetY = location[1] - height * 4 / 5;
			
			int offsetYdp = 50;
			
			// The top limit is 50 dp, or 130 dp while the goods panel is visible, so the popup is
			// kept below the top bars.
			if (_chatActivity.fl_Showgoods.getVisibility() == View.GONE) {
				offsetYdp = 50;
			} else {
				offsetYdp = 130;
			}
			
			// Example at density 2: the limit is 100 px, so an offset of 70 becomes 110 and an
			// offset of 120 stays.
			int YThreshold  = XNCoreUtils.dip2px(_context, offsetYdp);
			if (offsetY < YThreshold) {
				offsetY = (YThreshold + 10);
			}
			
			final TextView mMainbtn;
	        TextView mCopyUrl;
	        
			// Cards show both buttons; plain text shows the copy-text button with its own
			// background and hides the copy-URL button.
			if (isCards) {
				
				mMainbtn = (TextView) layout.findViewById(R.id.btn_copytext);
				mCopyUrl = (TextView) layout.findViewById(R.id.btn_copyurl);
				mCopyUrl.setVisibility(View.VISIBLE);
		        
			} else {
				 mMainbtn = (TextView) layout.findViewById(R.id.btn_copytext);
					mMainbtn.setBackgroundResource(R.drawable.xn_copytext);
					mCopyUrl = (TextView) layout.findViewById(R.id.btn_copyurl);
					mCopyUrl.setVisibility(View.GONE);
						
			}

			menuWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, offsetX, offsetY);

			if (!isCards) {
				mMainbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					 public void onClick(View v) {
						
						//初始化被标红的text
						if (lastcopyposition != position && lastTextView != null) {
							// Copying from a different row first resets the previous view to a
							// plain string, which removes its red span.
							String str = lastTextView.getText().toString();
							
							SpannableStringBuilder builder = new SpannableStringBuilder(str);
							BackgroundColorSpan transparentSpan = new BackgroundColorSpan(R.color.xn_transparent);
							builder.setSpan(transparentSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							lastTextView.setText(str);
						}
						// The whole text of the pressed view is highlighted red and copied to the
						// clipboard with outer whitespace trimmed.
						String str = ((TextView) view).getText().toString();

						SpannableStringBuilder builder = new SpannableStringBuilder(str);
						ForegroundColorSpan spn = new ForegroundColorSpan(context.getResources().getColor(R.color.xn_red));
						builder.setSpan(spn, 0, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						((TextView) view).setText(builder);
						cmb.setText(str.trim());
						
						lastcopyposition = position;
						lastTextView = (TextView)view;
						// The data set is refreshed after the highlight and the position are
						// recorded.
						notifyDataSetChanged();
						menuWindow.dismiss();
					}
				});
			} else if (isCards) {
				
				// Card copy-text copies the message content trimmed; copy-URL copies the card URL
				// trimmed.
				mMainbtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				
						cmb.setText(content.trim());
						menuWindow.dismiss();
						}
				});
				
				mCopyUrl.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				
						cmb.setText(url.trim());
						menuWindow.dismiss();
					}
				});
				
			}
   }
      
      //显示文本，匹配到指定字符串时回调点击事件
      private void startAPPactivity(TextView tv, final ChatTextMsg textEntity) {
    	  
    	  // Fills a text bubble. When the configured match string occurs in the message, the whole
    	  // view becomes one tap target; otherwise links become MyURLSpan spans.
    	  if (tv == null || textEntity == null) {
    		  
    		  return ;
    	  }
    	  
			// A recycled row must not keep the matched-text listener of the message it showed before.
			tv.setOnClickListener(null);
			// Empty messages get empty text after the listener is cleared, so nothing from a
			// recycled row remains.
			if (TextUtils.isEmpty(textEntity.textmsg)) {

				tv.setText("");
				return ;
			}

		    // Matching needs a non-blank matchstr that appears in the message text.
		    if (_chatParams != null && _chatParams.matchstr != null
					&& _chatParams.matchstr.trim().length() != 0 && textEntity.textmsg.contains(_chatParams.matchstr)) {

				// Auto-link is off here, so URL spans do not take the tap meant for the match.
				tv.setAutoLinkMask(0);
				tv.setFocusable(true);
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						try {
							String url = textEntity.textmsg.substring(
									textEntity.textmsg.indexOf(_chatParams.matchstr));
							if(url.contains(" ")){
								url = url.substring(0,url.indexOf(" "));
							}
							if (XNSDKUIListener.getInstance()._XNSDKListener != null) {
								
								XNSDKUIListener.getInstance()._XNSDKListener.onClickMatchedStr(url, _chatParams.matchstr);
							}
						} catch (Exception e) {
							Toast.makeText(_context, _context.getResources().getString(R.string.xn_tt_openspecifiedactivity_fail), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				// Emotion codes are turned into images, with the match string passed to XNEmotion.
				SpannableString spannableString = XNEmotion.getInstance().getExpressionString(_context, textEntity.textmsg,_chatParams.matchstr);
				tv.setText(spannableString);

			} else {

				// Text is set first so any auto-link on the view creates URLSpans, which
				// startXNexplorer then replaces.
				tv.setText(textEntity.textmsg);
			    XNLOG.i(new String[]{"urlsxiaoyu/textEntity.textmsg=" + textEntity.textmsg});
				startXNexplorer(tv, textEntity.textmsg);
			}
      }
      
      
      int openType =0;
      private String findUrl(TextView tv, String mText) {
    		
    		if (TextUtils.isEmpty(mText)){
    			
    			return null;
    		}
    		
    		// Turns off auto-link on the view as a side effect.
    		tv.setAutoLinkMask(0);
    		
    		String regexp = "(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|\u3000|<br />|$|[<>]))";
    		Pattern p = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE);
    		Matcher matcher = p.matcher(mText);

    		SpannableStringBuilder style = new SpannableStringBuilder(mText);
    		style.clearSpans();

    		List<String> mList = new ArrayList<String>();
    		while (matcher.find()) {
    			String str = matcher.group();
    			mList.add(str);
    		}
    		// Later matches are collected but not returned.
    		if (mList.isEmpty()) {
    			return null;
    		}
    		return mList.get(0);
    	}
    	/**
    	 * 因为可能存才多个链接进行startXNexplorer
    	 * @param textmsg
    	 */
    private void startXNexplorer(TextView tv, String textmsg) {
		
		// Replaces the URL spans on the view's text with MyURLSpan so that clicks run the
		// adapter's logic, then turns emotion codes into images.
		if (tv == null) {
			
			return ;
		}
  		
		//显示百度之类网址
		CharSequence text = tv.getText();
		// Text is Spannable only when the view produced spans on setText; otherwise the plain
		// message is only converted for emotions.
		if (text instanceof Spannable) {
			
			int end = text.length();
			
			Spannable sp = (Spannable) tv.getText();
			// Spans are read from the old text before the copy below is stripped of all spans.
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);			

			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			
		
			if (sp.toString().contains(".top")) {

				String findUrl = findUrl(tv, sp.toString());
				if (findUrl != null) {
					MyURLSpan myURLSpan = new MyURLSpan(findUrl);
					
					style.setSpan(myURLSpan, sp.toString().indexOf(findUrl), sp.toString().indexOf(findUrl) + findUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				
			} else {
				
				// Otherwise each URLSpan becomes a MyURLSpan over the same range.
				if (urls.length != 0) {
					
					for (URLSpan url : urls) {

							MyURLSpan myURLSpan = new MyURLSpan(url.getURL());

							style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					}
				}
			}

			SpannableStringBuilder spannableString = XNEmotion.getInstance().getExpressionString(_context, style);
			
			XNLOG.i(new String[]{"urlsxiaoyu/spannableString=" + spannableString});
			// Auto-link is off during setText, so the view keeps these MyURLSpan spans instead of
			// re-linking the text.
			tv.setAutoLinkMask(0);
			tv.setText(spannableString);
			
			// Linkify.ALL applies only to later setText calls, where the view links again.
			tv.setAutoLinkMask(Linkify.ALL);
			
		} else {
			
			XNLOG.i(new String[]{"urlsxiaoyu/text instanceof Spannable = false001"});
			// With no spans, emotion conversion uses the original message string rather than the
			// view's text.
			SpannableString spannableString = XNEmotion.getInstance().getExpressionString(_context, textmsg);
			
			tv.setText(spannableString);
		}
	}
    
    
   /**
    * Does for a card's lead text what startXNexplorer does, and adds a long press that opens the
    * card copy popup.
    */
   private void startXNexplorer2(TextView tv, final String url, final String textmsg, final int leftOrRight,final int position) {
		
		if (tv == null) {
			
			return ;
		}

		// Flags the long press first, so the span click from the same press is ignored.
		tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				haslongclick = true;
				
				 showCopyPop(_context, v, url, textmsg, leftOrRight,position,true);
				 return true;
			}
		});
  		
		//显示百度之类网址
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			
			int end = text.length();
			
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			
             
            // The same ".top" rule as startXNexplorer: one URL from findUrl, or else every
            // existing URLSpan turned into a MyURLSpan.
            if (sp.toString().contains(".top")) {

				String findUrl = findUrl(tv, sp.toString());
				if (findUrl != null) {
					MyURLSpan myURLSpan = new MyURLSpan(findUrl);
					
					style.setSpan(myURLSpan, sp.toString().indexOf(findUrl), sp.toString().indexOf(findUrl) + findUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				
			} else {
				
				if (urls.length != 0) {
					
					for (URLSpan url2 : urls) {
						

							MyURLSpan myURLSpan = new MyURLSpan(url2.getURL());
							
							XNLOG.i(new String[]{"left_card/url2.getURL()=" + url2.getURL()});
							
							style.setSpan(myURLSpan, sp.getSpanStart(url2), sp.getSpanEnd(url2), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					}
				}
			
			}
			
            
            // Same order as startXNexplorer: auto-link off, set text, then auto-link back on for
            // later setText calls.
            SpannableStringBuilder spannableString = XNEmotion.getInstance().getExpressionString(_context, style);
			tv.setAutoLinkMask(0);
			tv.setText(spannableString);
            tv.setAutoLinkMask(Linkify.ALL);
			
		} else {
			
			XNLOG.i(new String[]{"left_card/text instanceof Spannable = false"});
			SpannableString spannableString = XNEmotion.getInstance().getExpressionString(_context, textmsg);
			tv.setText(spannableString);
		}
	}


	/**
	 * URL span whose click is routed through the adapter: it may be swallowed after a long press,
	 * given to the SDK listener, opened in the in-app explorer, or sent to a system viewer.
	 */
	private class MyURLSpan extends URLSpan {

		private String mUrl;

		public MyURLSpan(String url) {
			super(url);
			this.mUrl = url;
			
		}

		@Override public void onClick(View widget) {
			
			
			Context context = widget.getContext();
	
			// A blank URL does nothing on click.
			if (mUrl == null || mUrl.trim().length() == 0) {

				return;
			}
			
			//判断长按
			 if (haslongclick) {
				 
				 // The flag is consumed here, so only the click that follows a long press is
				 // skipped.
				 haslongclick = false;
				 
				 return;
			 }
			
			
			XNLOG.i(new String[]{"urlsxiaoyu/mmmmmmUrl=" + mUrl});

			// When outPutClickEvent reports it handled the URL, no activity is started.
			if (outPutClickEvent(mUrl)) {

				return;
			}

			// Network URLs open in XNExplorerActivity; others, such as mail or phone links, go to
			// ACTION_VIEW.
			if (URLUtil.isNetworkUrl(mUrl)) {

				Intent intent = new Intent(context, XNExplorerActivity.class);
				intent.putExtra("urlintextmsg", mUrl);

				context.startActivity(intent);
			} else {
				
				// Uses getURL(), the string given to the URLSpan constructor, which is the same as
				// mUrl.
				Uri uri = Uri.parse(getURL());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Returns true when the click belongs to the SDK listener: either no chat params exist or
	 * clickurltoshow_type is 1.
	 */
	private boolean outPutClickEvent(String url) {

			// Any other type returns false, so the span opens the URL itself.
			if (_chatParams != null && _chatParams.clickurltoshow_type != 1) {
				
				return false;
			}
			
			// Classification order: network URL first, then email, then digits after removing
			// "tel:". Example: "tel:12345" becomes type 3 with "12345" if checkIsNumbers accepts
			// it.
			int type = 0; // 0其它 1网址 2邮箱 3号码

			if (URLUtil.isNetworkUrl(url)) {

				XNLOG.i(new String[]{"urlsxiaoyu/outPutClickEvent=" + url});
				type = 1;
			} else if (MyUtil.checkIsEmail(url)) {

				type = 2;

			} else if (MyUtil.checkIsNumbers(url.replace("tel:", ""))) {

				type = 3;
			} else {

				type = 0;

			}
			// The "tel:" prefix is removed for every type before the listener is called.
			if (XNSDKUIListener.getInstance()._XNSDKListener != null) {

				XNSDKUIListener.getInstance()._XNSDKListener.onClickUrlorEmailorNumber(type, url.replace("tel:", ""));
			}

		// Returns true even when no listener is registered, so the click then does nothing.
		return true;
	
	}

	
		
}
