/*
 * Drives a chat input bar that switches between the keyboard, an emoji panel, a function ("plus")
 * panel and a voice-record button, and sends typed text through XNChatSDK. onFinishInflate reads
 * the emoji lists and the function list from shared singletons and pads the function list.
 * initView then binds the child views by id and restores the saved button state. The emoji and
 * function panels share one container, faceView, and one pager, vp_face; each face or plus tap
 * rebuilds that pager's pages, page dots and adapter, in that order, before a panel is shown. The
 * flags emojiPanelFlag, functionPanelFlag and voiceModeFlag carry toggle state between taps, while
 * saveButtonStatus and updateButtonStatus move the send/voice state and draft text into and out of
 * the current ChatSessionData.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.xiaoneng.adapter.EmojiAdapter;
import cn.xiaoneng.adapter.FacePagerAdapter;
import cn.xiaoneng.adapter.FunctionPlusAdapter;
import cn.xiaoneng.coreapi.TextMessageBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.emotion.XNEmotion;
import cn.xiaoneng.entity.ChatEmojiBody;
import cn.xiaoneng.uiapi.FunctionSettingsBody;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNCallBack;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.uiutils.ToastUtils;
import cn.xiaoneng.utils.XNCoreUtils;
import cn.xiaoneng.utils.XNLOG;
import cn.xiaoneng.voice.XNRecorder;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Set by each constructor; used for resources, system services and the views built in code.
	 */
	private Context context;
	/**
	 * Index into faceAdapters for the emoji page on screen: the pager position minus one, because
	 * position 0 is a blank guard page.
	 */
	private  int  current_page=0;
	/**
	 * This is the list object held by XNCallBack, not a copy. onFinishInflate pads it in place
	 * with blank entries, and refreshFunctions and setReportStatus rename its entries.
	 */
	public List<FunctionSettingsBody> functionList;
	/**
	 * Holds a single page, functionList itself, so the function grid built from it works on the
	 * same entry objects.
	 */
	List<List<FunctionSettingsBody>> functionPages = null;
	
	/**
	 * Rebuilt by Init_viewPager; index i serves emojis.get(i), which is shown at pager position
	 * i+1.
	 */
	private List<EmojiAdapter> faceAdapters;
	/**
	 * Stays null until the plus button is first tapped; refreshFunctions and setReportStatus check
	 * this before notifying.
	 */
	private List<FunctionPlusAdapter> functionAdapter_list = null;
	/**
	 * One container shared by the emoji and function panels; which grids it shows depends on which
	 * Init_ method last filled the pager.
	 */
	private RelativeLayout faceView;
	private ArrayList<ImageView> pointViews;
	private ArrayList<View> pageViews;
	private List<List<ChatEmojiBody>> emojis;
	private LinearLayout layout_point;
	private MyViewPager vp_face;
	public ImageButton faceBtn;
	private ImageButton addBtn;
	
	private ImageButton btnVoice; 
	public Button btnRecord;
	public InputMethodManager mInputMethodManager = null;
	public EditText mEditTextContent;
	private Button btn_send;
	/**
	 * Number of function cells after padding: 3, 4 or 8, or 0 when onFinishInflate leaves it
	 * unset.
	 */
	private int _functionNum;
	private int _NumColumns;
	
	private String confirm;
	private String cancel;
	
	public boolean _textInputed=false;
	public ToastUtils mToastUtils;
	
    /**
     * Selectors passed to switchFunctionHeight to pick the panel height.
     */
    private static final int EMOTION = 100;
    private static final int FUNCTION_PLUS = 200;
    /**
     * Read only in onFinishInflate, where 0 makes Ntalker set up the chat functions before the
     * function list is read.
     */
    public int _model = 0;
    public void setModel(int model){
    	_model = model;
    }
	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			emojis = XNEmotion.getInstance().emojiLists;
			if(_model == 0){
			Ntalker.getInstance().setChatFunctions(null,getContext());
			}
			functionList = XNCallBack.getInstance().functionList;
			// Picks the grid size from the entry count. Up to 3 entries gives 3 columns and 3
			// cells, and exactly 4 gives 4 and 4. From 5 to 8 entries gives 4 columns and 8 cells,
			// which is two rows. Above 8 neither field is set here, so both keep 0.
			if(functionList.size() <= 3){
				_NumColumns = 3;
				_functionNum = 3;
			}else if(functionList.size() == 4){
				_NumColumns = 4;
				_functionNum = 4;
			}
			if(functionList.size()>4&&functionList.size()<=8){
				_NumColumns = 4;
				_functionNum = 8;
			}
			
			// Pads with blank entries (icon 0, empty name, position equal to the index) until the
			// list holds _functionNum items; e.g. 6 entries become 8, with blanks at positions 6
			// and 7, and 2 entries become 3. An item is built on every pass but added only past
			// the end.
			for(int i=0; i<_functionNum;i++){
				FunctionSettingsBody item = new FunctionSettingsBody();
				if(i >= functionList.size()){
					item.functionIcon = 0;
					item.functionName ="";
					item.functionPosition=i;
					functionList.add(item);
				}
			}
			
			// The list is padded before it becomes the only page, so the function grid gets full
			// rows.
			functionPages = new ArrayList<List<FunctionSettingsBody>>();
			functionPages.add(functionList);
			initView();
			
		} catch (Exception e) {
			// Any failure here, including a null functionList, skips initView and leaves the child
			// view fields null.
			XNLOG.e("Exception Exception "+e.toString());
		}
	}

	private void initView() {
		try {
			confirm = getResources().getString(R.string.xn_confirm);
			cancel = getResources().getString(R.string.xn_cancel);
			
			mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			// Every id below is looked up in the inflated layout. A missing button or text field
			// throws on its listener call; the exception is logged and the rest of the setup after
			// it is skipped.
			vp_face = (MyViewPager) findViewById(R.id.vp_contains);
			mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
			btnRecord = (Button) findViewById(R.id.btn_record);
			btnVoice = (ImageButton) findViewById(R.id.btn_voice);
			btnVoice.setOnClickListener(this);
			layout_point = (LinearLayout) findViewById(R.id.iv_image);
	
			mEditTextContent.setOnClickListener(this);
			faceBtn = (ImageButton) findViewById(R.id.btn_face);
			faceBtn.setOnClickListener(this);
			faceView = (RelativeLayout) findViewById(R.id.ll_facechoose);
	
			addBtn = (ImageButton) findViewById(R.id.btn_plus);
			addBtn.setOnClickListener(this);
	
			btn_send = (Button) findViewById(R.id.btn_send);
			btn_send.setOnClickListener(this);
	
			mToastUtils = new ToastUtils();
			
			// Created with this layout passed in.
			xnRecorder = new XNRecorder(getContext(),this);
			
			mEditTextContent.addTextChangedListener(mTextWatcher); 
			
			// Gaining focus hides an open panel and resets the face button to its emoji icon.
			mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
	
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (faceView.getVisibility() == View.VISIBLE) {
							faceView.setVisibility(View.GONE);
							faceBtn.setBackgroundResource(R.drawable.emo);
						}
					}
				}
			});
	
			// Restores the send/voice state saved for the current session; this runs last because
			// it uses the views and the input method manager bound above.
			updateButtonStatus();
		} catch (Exception e) {
			XNLOG.e("Exception initView "+e.toString());
		}
	}

	/**
	 * Every entry whose name contains the xn_valuation string is renamed: to xn_sdk_havevaluation
	 * when ishasevaluate is true, or back to xn_valuation otherwise. The function grids are then
	 * refreshed if they exist.
	 */
	public void refreshFunctions(String functionname,boolean ishasevaluate){
		try {
			for(FunctionSettingsBody functionSettingsBody : functionList){
				if(functionSettingsBody==null){
					continue;
				}
				if(functionSettingsBody.functionName.contains(context.getResources().getString(R.string.xn_valuation))){
					if(ishasevaluate){
						functionSettingsBody.functionName =  context.getResources().getString(R.string.xn_sdk_havevaluation);
					}else{
						functionSettingsBody.functionName =  context.getResources().getString(R.string.xn_valuation);
					}
				}
			}
			
			// Adapters exist only after the plus panel has been built once. Before that,
			// Init_functionViewPager builds them later from functionList, which already carries
			// the new names.
			if(functionAdapter_list ==null){
				return;
			}
			for(FunctionPlusAdapter functionAdapter : functionAdapter_list){
				if(functionAdapter ==null){
					continue;
				}
				functionAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			XNLOG.e("Exception refreshFunctions "+e.toString());
		}
	}
	
	/**
	 * Every entry whose name contains the xn_functionSettingsBody6 string gets functionname as its
	 * name, and any existing function grids are then refreshed. A later call matches that entry
	 * again only if functionname itself still contains that string.
	 */
	public void setReportStatus(String functionname){
		try {
			for(FunctionSettingsBody functionSettingsBody : functionList){
				if(functionSettingsBody==null){
					continue;
				}
				if(functionSettingsBody.functionName.contains(context.getResources().getString(R.string.xn_functionSettingsBody6))){
					functionSettingsBody.functionName = functionname;
				}
			}
			if(functionAdapter_list ==null){
				return;
			}
			for(FunctionPlusAdapter functionAdapter : functionAdapter_list){
				if(functionAdapter ==null){
					continue;
				}
				functionAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			XNLOG.e("Exception setReportStatus "+e.toString());
		}
	}
	
	/**
	 * Returns true only when it hid a visible panel. It changes no button icon or flag, so the
	 * panel flags still name the panel opened last.
	 */
	public boolean hideFaceView() {
		try {
			if (faceView.getVisibility() == View.VISIBLE) {
				faceView.setVisibility(View.GONE);
				return true;
			}
			return false;
		} catch (Exception e) {
			XNLOG.e("Exception hideFaceView "+e.toString());
		}
		return false;
	}

	//监听器
	TextWatcher mTextWatcher = new TextWatcher() {   
		// Latest text from onTextChanged, used by afterTextChanged for the length check; the rest
		// of afterTextChanged works on its Editable argument.
		private CharSequence temp;
		                @Override  
		            public void onTextChanged(CharSequence s, int start, int before, int count) {  
		                temp = s;  
		            }  
		            @Override  
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
		            @Override  
		            public void afterTextChanged(Editable s) {  
		            	try {
		            		// Caps input at 400 characters by cutting longer text to its first
		            		// 400. For example, pasting up to 410 characters leaves 400, and a
		            		// cursor at 410 is clamped to 400.
		            		int limit= 400;
		            		if(temp.length()>limit){
			            		Toast.makeText(getContext(), context.getResources().getString(R.string.xn_inputtext_size), 
			            		Toast.LENGTH_SHORT).show();
			            		int selEndIndex = Selection.getSelectionEnd(s);//缓存光标位置
			            		String str = s.toString();
			            		//截取新字符串
			            		String newStr2 = str.substring(0, limit);
			            		// setText re-enters this watcher with the 400-character text,
			            		// which runs the button update below once more. s is then re-read
			            		// so that the cursor is placed on the field's new text.
			            		mEditTextContent.setText(newStr2);
			            		s = mEditTextContent.getText();
			            		int newLen = s.length();
			            		if (selEndIndex > newLen) {
			            			selEndIndex = s.length();
			            		}
			            		Selection.setSelection(s, selEndIndex);//恢复光标位置
			            	}
			                // Non-empty text shows Send in place of the plus button, and empty
			                // text reverses it. This is how clearing the field after a send brings
			                // the plus button back.
			                int textLength = s.length();// 获取字符数量
			                if (textLength != 0) {
			                    btn_send.setVisibility(View.VISIBLE);
			                    addBtn.setVisibility(View.INVISIBLE);
			                } else {
			                    btn_send.setVisibility(View.INVISIBLE);
			                    addBtn.setVisibility(View.VISIBLE);
			                }
		            	} catch (Exception e) {
							XNLOG.e("Exception afterTextChanged "+e.toString());
						}

		            }  
		        };
	/**
	 * emojiPanelFlag is set to 1 once the emoji panel has been opened, and functionPanelFlag once
	 * the function panel has been opened. Each branch clears the other flag, so a second tap on the same button
	 * toggles back to the keyboard instead of reopening the panel.
	 */
	int emojiPanelFlag = 0;
	/**
	 * After the first face or plus tap, exactly one of these two flags is 1, naming the panel
	 * opened last. They do not record whether faceView is visible; each branch checks that
	 * separately.
	 */
	int functionPanelFlag = 0;
	/**
	 * 0 shows the text field and 1 shows the record button. It is set to 1 by the voice button or
	 * by updateButtonStatus for saved status 2, and reset to 0 by the face and plus buttons.
	 */
	private int voiceModeFlag = 0; // 区别语音和键盘的切换
	@Override
	public void onClick(View v) {
		try {
			// Every tap is ignored when there is no current session. It is blocked with a dialog
			// when the session's _XNSDKAuthority is -1, and ignored until its local or history
			// messages are ready.
			ChatSessionData _chatData = XNSDKUICore.getInstance().getCurrentChatSessionData();
			if(_chatData==null){
				return;
			}
	        if(_chatData._XNSDKAuthority == -1 ){
				XNGeneralDialog.getInstance(context, R.style.XNDialog, context.getResources().getString(R.string.xn_contact_provider), confirm,cancel , null).show();
				return;
	        }
	        if(!_chatData._LocalOrHistoryMsgReady){
	   		 return;
	       }
			// While _isNetInvalid is false, taps other than on the text field are refused with a
			// toast when _isRequestingKf, _ui_offline or _isQueuing is set. With an invalid
			// network these checks are skipped.
			if(!_chatData._isNetInvalid && v.getId() != R.id.et_sendmessage){
				
				if(_chatData._isRequestingKf){
					mToastUtils.showToast((v.getContext()), getResources().getString(R.string.xn_requestkf));
			        return; 
				}
				
				if(_chatData._ui_offline){
					mToastUtils.showToast((v.getContext()), getResources().getString(R.string.xn_leave));
			        return;
				}
				
				if(_chatData._isQueuing){
					mToastUtils.showToast((v.getContext()), getResources().getString(R.string.xn_queuing_toast));
			        return;
				}
			}	
			
			// Cleared on every accepted tap; only Send sets it again, and only when the panel is
			// hidden.
			_textInputed=false;
			
			// Pages, dots and then the pager adapter, in that order: Init_Point sizes the dots
			// from pageViews, and the page listener set in Init_Data reads pointViews.
			if (v.getId() == R.id.btn_face) {
				Init_viewPager();
				Init_Point();
				Init_Data();
				voiceModeFlag = 0;
				if (functionPanelFlag == 0) {
					// If the emoji panel was opened last and is still visible, the bar returns to
					// the keyboard. toggleSoftInput flips the keyboard rather than forcing it
					// open, so this relies on the keyboard being closed at this point.
					// emojiPanelFlag stays 1, so the next tap reopens the panel.
					if (emojiPanelFlag == 1) {
						if (faceView.getVisibility() == View.VISIBLE) {
							//当前界面显示有face界面
							faceBtn.setBackgroundResource(R.drawable.emo);
							//显示输入键盘
							btnRecord.setVisibility(View.INVISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							mEditTextContent.setVisibility(View.VISIBLE);
							mEditTextContent.requestFocus();
							mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							//隐藏face按键界面
							faceView.setVisibility(View.GONE);
						} else {
							// If the panel is hidden, e.g. after the voice button or a focus
							// change, the keyboard is hidden and the face button shows the
							// keyboard icon. The panel is made visible 100 ms later through a post
							// on faceView.
							emojiPanelFlag = 1;
							mInputMethodManager.hideSoftInputFromWindow(
									mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							faceBtn.setBackgroundResource(R.drawable.key1);
							btnRecord.setVisibility(View.INVISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							mEditTextContent.setVisibility(View.VISIBLE);
							faceView.postDelayed(new Runnable() {
										@Override
										public void run() {
											faceView.setVisibility(View.VISIBLE);
										}
									}, 100L);
						}
					} else {
						// First face tap, with both flags 0: the same steps as the hidden-panel
						// case above.
						emojiPanelFlag = 1;
						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						faceBtn.setBackgroundResource(R.drawable.key1);
						btnRecord.setVisibility(View.INVISIBLE);
						btnVoice.setBackgroundResource(R.drawable.btnvoice1);
						mEditTextContent.setVisibility(View.VISIBLE);
						faceView.postDelayed(new Runnable() {
									@Override
									public void run() {
										faceView.setVisibility(View.VISIBLE);
									}
								}, 100L);
					}
				} else {
					// Coming from the function panel, the emoji panel is shown directly, the
					// function flag is cleared and the emoji flag set.
					functionPanelFlag = 0;
					emojiPanelFlag = 1;
					mInputMethodManager.hideSoftInputFromWindow(
							mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					faceBtn.setBackgroundResource(R.drawable.key1);
					btnRecord.setVisibility(View.INVISIBLE);
					mEditTextContent.setVisibility(View.VISIBLE);
					faceView.postDelayed(new Runnable() {
								@Override
								public void run() {
									faceView.setVisibility(View.VISIBLE);
								}
							}, 100L);
				}
			} else if (v.getId() == R.id.et_sendmessage) {
				// Tapping the text field hides the panel and restores the keyboard-mode icons, but
				// changes none of the three flags.
				if (faceView.getVisibility() == View.VISIBLE) {
					faceView.setVisibility(View.GONE);
				}
				faceBtn.setBackgroundResource(R.drawable.emo);
				btnRecord.setVisibility(View.INVISIBLE);
				mEditTextContent.setVisibility(View.VISIBLE);
				btnVoice.setBackgroundResource(R.drawable.btnvoice1);
			} else if (v.getId() == R.id.btn_plus) {

				// Uses the same build order as the face branch, but with the function grids. The
				// face button gets its emoji icon back whatever the outcome.
				Init_functionViewPager();
				Init_Point();
				Init_functionData();
				faceBtn.setBackgroundResource(R.drawable.emo);
				voiceModeFlag = 0;

				if (emojiPanelFlag == 0) {
					// If the function panel was opened last, it is reopened when hidden, or the
					// bar returns to the keyboard when the panel is showing.
					if (functionPanelFlag == 1) {
						if (faceView.getVisibility() == View.GONE) {
							functionPanelFlag = 1;
							btnRecord.setVisibility(View.INVISIBLE);
							mEditTextContent.setVisibility(View.VISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							mInputMethodManager.hideSoftInputFromWindow(
									mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							faceView.postDelayed(new Runnable() {
										@Override
										public void run() {
											faceView.setVisibility(View.VISIBLE);
										}
									}, 100L);
						} else {
							btnRecord.setVisibility(View.INVISIBLE);
							mEditTextContent.setVisibility(View.VISIBLE);
							btnVoice.setBackgroundResource(R.drawable.btnvoice1);
							mEditTextContent.requestFocus();
							mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							faceView.setVisibility(View.GONE);
						}
					} else {
						// Only reached while both panel flags are 0, i.e. before any panel has
						// been opened.
						functionPanelFlag = 1;
						btnRecord.setVisibility(View.INVISIBLE);
						mEditTextContent.setVisibility(View.VISIBLE);
						btnVoice.setBackgroundResource(R.drawable.btnvoice1);

						mInputMethodManager.hideSoftInputFromWindow(
								mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						faceView.postDelayed(new Runnable() {
							@Override
							public void run() {
								faceView.setVisibility(View.VISIBLE);
							}
						}, 100L);
					}
				} else {
					// Coming from the emoji panel, the function panel is shown directly, the
					// emoji flag is cleared and the function flag set.
					emojiPanelFlag = 0;
					functionPanelFlag = 1;
					mInputMethodManager.hideSoftInputFromWindow(
							mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					btnRecord.setVisibility(View.INVISIBLE);
					mEditTextContent.setVisibility(View.VISIBLE);
					btnVoice.setBackgroundResource(R.drawable.btnvoice1);
					faceView.postDelayed(new Runnable() {
						@Override
						public void run() {
							faceView.setVisibility(View.VISIBLE);
						}
					}, 100L);
				}

			} else if (v.getId() == R.id.btn_voice) {
				// Toggles between voice and keyboard. Voice mode hides the text field, keyboard
				// and panel and shows the record button; leaving it refocuses the field and
				// toggles the keyboard back. The panel flags are untouched, so the next face or
				// plus tap opens its panel again.
				if (voiceModeFlag == 0) {
					btnRecord.setVisibility(View.VISIBLE);
					mEditTextContent.setVisibility(GONE);
					btnVoice.setBackgroundResource(R.drawable.key1);
					faceBtn.setBackgroundResource(R.drawable.emo);
					mInputMethodManager.hideSoftInputFromWindow(
							mEditTextContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					faceView.setVisibility(View.GONE);
					voiceModeFlag = 1;
				} else if (voiceModeFlag == 1) {
					btnRecord.setVisibility(View.INVISIBLE);
					mEditTextContent.setVisibility(View.VISIBLE);
					mEditTextContent.requestFocus();
					mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					btnVoice.setBackgroundResource(R.drawable.btnvoice1);
					faceBtn.setBackgroundResource(R.drawable.emo);
					voiceModeFlag = 0;
				}
	
			} else if (v.getId() == R.id.btn_send) {
				
				// _textInputed ends up true only after a send made with the panel hidden.
				if(faceView.getVisibility() == View.GONE){
					_textInputed=true;
				}
				
				addBtn.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.INVISIBLE);
				String contString = mEditTextContent.getText().toString();
				// Blank or whitespace-only text is not sent. Otherwise the untrimmed text goes to
				// the current session with fixed styling: size 20, black, and no italic, bold or
				// underline.
				if(contString.trim().length()!=0){
					TextMessageBody textMessageBody = new TextMessageBody();
					textMessageBody.textmsg = contString;
					textMessageBody.fontsize = 20;
					textMessageBody.color = "0x000000";
					textMessageBody.italic=false ;
					textMessageBody.bold= false;
					textMessageBody.underline= false ;
					XNChatSDK.getInstance().sendTextMessage(XNSDKUICore.getInstance().getCurrentChatSessionid(), textMessageBody);
				}else{
					Toast.makeText(context, context.getResources().getString(R.string.xn_toast_errorinput), Toast.LENGTH_SHORT).show();
				}
				
				// Cleared in both cases; the watcher then sees empty text and keeps the plus
				// button visible.
				mEditTextContent.setText("");
	
			}
		} catch (Exception e) {
			XNLOG.e("Exception onClick "+e.toString());
		}
	}
	public void updateButtonStatus(){
		try {
			if(XNSDKUICore.getInstance() == null){return;}
			if(XNSDKUICore.getInstance().getCurrentChatSessionData() == null){return;}
			
			// This is the status stored by saveButtonStatus. A value of 1 restores the draft and
			// the Send button, 2 restores voice mode, and 0 or any other value changes nothing.
			int status= XNSDKUICore.getInstance().getCurrentChatSessionData().btn_status;  
	
			if(status==1){
	
					String textstr = XNSDKUICore.getInstance().getCurrentChatSessionData().readytosendtext; 
					
					// A blank draft returns before the buttons change, so status 1 with no text
					// leaves them as they are.
					if(textstr == null || textstr.trim().length() == 0 ){return;}
					
					// The draft is passed through XNEmotion.getExpressionString, so the text field
					// gets a SpannableString rather than the plain string.
					SpannableString spannableString= XNEmotion.getInstance().getExpressionString(context, textstr);
					mEditTextContent.setText(spannableString);
	
					addBtn.setVisibility(View.INVISIBLE);
					btn_send.setVisibility(View.VISIBLE);
			}
	
			if(status==2){
				// Setting voiceModeFlag here means the next voice tap leaves voice mode.
				voiceModeFlag=1;
				btnRecord.setVisibility(View.VISIBLE);
				mEditTextContent.setVisibility(View.INVISIBLE);
				btnVoice.setBackgroundResource(R.drawable.key1);
				if(mInputMethodManager!=null){
					mInputMethodManager.hideSoftInputFromWindow(mEditTextContent.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				faceView.setVisibility(GONE);
			}
		} catch (Exception e) {
			XNLOG.e("Exception updateButtonStatus "+e.toString());
		}
			
			
	}
	
	/**
	 * Stores 1 when Send is visible, else 0, and always stores the draft text. Voice mode (voiceModeFlag 1)
	 * overrides the status with 2.
	 */
	public void saveButtonStatus(){
		try {
			if(btn_send.getVisibility()==View.VISIBLE){
				XNSDKUICore.getInstance().getCurrentChatSessionData().btn_status= 1;
				XNSDKUICore.getInstance().getCurrentChatSessionData().readytosendtext = mEditTextContent.getText().toString(); 
			}else{
				XNSDKUICore.getInstance().getCurrentChatSessionData().btn_status= 0;
				XNSDKUICore.getInstance().getCurrentChatSessionData().readytosendtext = mEditTextContent.getText().toString();
			}
	
			// A draft saved under status 0 or 2 is kept in readytosendtext, but updateButtonStatus
			// reloads it only for status 1.
			if(voiceModeFlag==1){
				XNSDKUICore.getInstance().getCurrentChatSessionData().btn_status= 2;
			}
		} catch (Exception e) {
			XNLOG.e("Exception saveButtonStatus "+e.toString());
		}
	}
	
	public void switchFunctionHeight(int faceOrPlus){
		try {
			ViewGroup.LayoutParams lp = faceView.getLayoutParams();
			// For the function panel, more than 4 cells (8, two rows) gives 230 dp and fewer than
			// 4 gives 126 dp. With exactly 4 the height is left as it was, e.g. 126 dp if the
			// emoji panel was shown before.
			if(faceOrPlus == FUNCTION_PLUS){
				if(_functionNum>4){
					lp.height = XNCoreUtils.dip2px(context, 230);
					faceView.setLayoutParams(lp);
				}
				if(_functionNum<4){
					lp.height = XNCoreUtils.dip2px(context, 126);
					faceView.setLayoutParams(lp);
				}
			}
			// The emoji panel's height is set to 126 dp on every call.
			if(faceOrPlus == EMOTION){
				lp.height = XNCoreUtils.dip2px(context, 126);
				faceView.setLayoutParams(lp);
			}
		} catch (Exception e) {
			XNLOG.e("Exception switchFunctionHeight "+e.toString());
		}
	}
	/**
	 * 初始化表情
	 * */
	public void Init_viewPager() {
		try {
			switchFunctionHeight(EMOTION);
				// The page list for the pager is a blank transparent view, one grid per emoji
				// list, then another blank view. The blanks are the edges that onPageSelected
				// bounces back from.
				pageViews = new ArrayList<View>();
				// 左侧添加空页
				View nullView1 = new View(context);
				nullView1.setBackgroundColor(Color.TRANSPARENT);
				pageViews.add(nullView1);
		
				faceAdapters = new ArrayList<EmojiAdapter>();
				// Every emoji list gets a grid page.
				for (int i = 0; i < emojis.size(); i++) {
					GridView view = new GridView(context);
					EmojiAdapter adapter = new EmojiAdapter(context, emojis.get(i));
					view.setAdapter(adapter);
					faceAdapters.add(adapter);
					// Item taps go to onItemClick, which maps them back to an emoji through
					// faceAdapters and current_page.
					view.setOnItemClickListener(this);
					view.requestFocus();
					view.setNumColumns(7);
					view.setBackgroundColor(Color.TRANSPARENT);
					view.setHorizontalSpacing(2);
					view.setVerticalSpacing(12);
					view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
					view.setCacheColorHint(Color.TRANSPARENT);
					view.setPadding(0, 14, 10, 0);
					view.setSelector(new ColorDrawable(Color.TRANSPARENT));
					view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
					view.setGravity(Gravity.CENTER);
		
					pageViews.add(view);
		
				}
				// 添加空页
				View nullView2 = new View(context);
				nullView2.setBackgroundColor(Color.TRANSPARENT);
				pageViews.add(nullView2);
		} catch (Exception e) {
			XNLOG.e("Exception Init_viewPager "+e.toString());
		}

	}

	public void Init_Point() {
		try {
			// One 8-pixel dot per page, blank pages included, so pointViews.size() equals
			// pageViews.size(); the page listeners use that size to find the last page.
			pointViews = new ArrayList<ImageView>();
			layout_point.removeAllViews();
	
			for (int i = 0; i < pageViews.size(); i++) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				layoutParams.width = 8;
				layoutParams.height = 8;
				layout_point.addView(imageView, layoutParams);
				// Dots for the two blank pages are hidden.
				if (i == 0 || i == pageViews.size() - 1) {
					imageView.setVisibility(View.GONE);
				}
				pointViews.add(imageView);
			}
		} catch (Exception e) {
			XNLOG.e("Exception Init_Point "+e.toString());
		}
	}

	private void Init_functionData() {
		try {
			// Identical to Init_Data but called after Init_functionViewPager. It opens on position
			// 1, the first real page, and resets current_page to 0.
			vp_face.setAdapter(new FacePagerAdapter(pageViews));
			vp_face.setCurrentItem(1);
	
			current_page = 0;
			vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
	
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
	
				@Override
				public void onPageSelected(int arg0) {
					// With the single function grid the pages are 0 to 2, so any swipe lands on a
					// blank page and is sent back to position 1.
					current_page = arg0 - 1;
	
					if (arg0 == (pointViews.size() - 1) || arg0 == 0) {
						if (arg0 == 0) {
							vp_face.setCurrentItem(arg0 + 1);
						} else {
							vp_face.setCurrentItem(arg0 - 1);
						}
					}
				}
			});
		} catch (Exception e) {
			XNLOG.e("Exception Init_functionData "+e.toString());
		}

	}
	
	private void Init_Data() {
		try {
			vp_face.setAdapter(new FacePagerAdapter(pageViews));
			vp_face.setCurrentItem(1);
	
			current_page = 0;
			vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
	
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
	
				@Override
				public void onPageSelected(int arg0) {
					// Landing on a blank edge jumps one page inward. For example, with 3 emoji
					// grids the pages are 0 to 4: reaching 4 jumps to 3, and that jump fires
					// onPageSelected again, leaving current_page at 2.
					current_page = arg0 - 1;
	
					if (arg0 == (pointViews.size() - 1) || arg0 == 0) {
						if (arg0 == 0) {
							vp_face.setCurrentItem(arg0 + 1);
						} else {
							vp_face.setCurrentItem(arg0 - 1);
						}
					}
				}
			});
		} catch (Exception e) {
			XNLOG.e("Exception Init_Data "+e.toString());
		}
	}
	
	public void Init_functionViewPager() {
		try {
			
			// The height is set first from _functionNum. pageViews and functionAdapter_list are
			// rebuilt on every plus tap, so refreshFunctions and setReportStatus notify the
			// current grids' adapters.
			switchFunctionHeight(FUNCTION_PLUS);
	
			pageViews = new ArrayList<View>();
			// 左侧添加空页
			View nullView = new View(context);
			// 设置透明背景
			nullView.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(nullView);
	
			functionAdapter_list = new ArrayList<FunctionPlusAdapter>();
			// One grid per page of functionPages, with the columns set in onFinishInflate.
			for (int i = 0; i < functionPages.size(); i++) {
				GridView gridView = new GridView(context);
				// Unlike the emoji grids, these grids get no item click listener here.
				FunctionPlusAdapter adapter = new FunctionPlusAdapter(context, functionPages.get(i));
				gridView.setAdapter(adapter);
				gridView.requestFocus();
				functionAdapter_list.add(adapter);
				gridView.setNumColumns(_NumColumns);
				gridView.setHorizontalSpacing(0);
				gridView.setVerticalSpacing(0);
				gridView.setBackgroundColor(Color.rgb(220, 220, 220));
				gridView.setCacheColorHint(Color.TRANSPARENT);
				gridView.setPadding(1, 0, 1, 1);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				gridView.setGravity(Gravity.TOP);
	
				pageViews.add(gridView);
			}
			// 添加空页
			View nullview1 = new View(context);
			// 设置透明背景
			nullview1.setBackgroundColor(Color.TRANSPARENT);
			pageViews.add(nullview1);
		} catch (Exception e) {
			XNLOG.e("Exception Init_functionViewPager "+e.toString());
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// current_page picks the adapter of the emoji grid on screen, and position picks
				// the cell within it.
				ChatEmojiBody emoji = (ChatEmojiBody) faceAdapters.get(current_page).getItem(position);
				// The delete cell removes either a whole bracketed code or one character before
				// the cursor. The check works on trimmed text. For example, after "[ab]" and a
				// space are appended, "hi[ab] " has the cursor at 7; the trimmed "hi[ab]" from
				// index 5 is "]", so delete(2, 7) removes the code and its space, leaving "hi".
				if (emoji.getId() == R.drawable.face_del_icon) {
					int selection = mEditTextContent.getSelectionStart();
					String text = mEditTextContent.getText().toString().trim();
					if (selection > 1) {
						String text2 = text.substring(selection - 2);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[");
							int end = selection;
							mEditTextContent.getText().delete(start, end);
							return;
						} 
							// Otherwise one character before the cursor is removed; a cursor at 0
							// removes nothing.
							mEditTextContent.getText().delete(selection - 1, selection);
						
					}
					if(selection == 1){
						mEditTextContent.getText().delete(selection - 1, selection);
					}
				}
				// Any cell with a non-empty character, checked after the delete handling, is
				// appended as the span from XNEmotion.addFace followed by a space. The delete
				// check above relies on that space.
				if (!TextUtils.isEmpty(emoji.getCharacter())) {
					SpannableString spannableString = XNEmotion.getInstance().addFace(getContext(),emoji.getId(),emoji.getCharacter());
					mEditTextContent.append(spannableString);
					mEditTextContent.append(" ");
				}
			} catch (Exception e) {
				XNLOG.e("Exception onItemClick "+e.toString());
			}
		}    
	  
	
	/**
	 * Created in initView with this layout; stays null until then, or if initView throws before
	 * reaching it.
	 */
	public XNRecorder xnRecorder = null;
}
