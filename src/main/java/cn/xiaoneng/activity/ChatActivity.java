package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.xiaoneng.adapter.ChatMsgAdapter;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.uiutils.XNUIData;
import cn.xiaoneng.uiutils.XNUIUtils;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.uiview.XNListView;

import com.xiaoneng.xnchatui.R;

/**
 * The chat screen of the current session: its title, the message list and the input bar.
 */
public class ChatActivity extends Activity {

	/** The goods panel above the list; hidden, as no goods are shown. */
	public FrameLayout fl_Showgoods;

	private ChatSessionData chatData;
	private XNListView lv_chatmsg;
	private ChatMsgAdapter chatMsgAdapter;
	private FaceRelativeLayout faceRelativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the process was restarted, this rebuilds the SDK, the login and the sessions first.
		XNUIUtils.checkNeedReInit(this, true, XNSDKUICore.getInstance().getCurrentChatSessionid(),
				XNSDKUICore.getInstance()._model);
		// This is read after the reinit above, so it sees the session that call rebuilt.
		chatData = XNSDKUICore.getInstance().getCurrentChatSessionData();

		setContentView(R.layout.xn_chat_activity);
		((TextView) findViewById(R.id.tv_chat_title)).setText(chatData._settingname);
		fl_Showgoods = (FrameLayout) findViewById(R.id.fl_showgoods);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.faceRelativeLayout);

		lv_chatmsg = (XNListView) findViewById(R.id.lv_chatmsg);
		chatMsgAdapter = new ChatMsgAdapter(this, chatData, XNSDKUICore.getInstance()._model, this);
		lv_chatmsg.setAdapter(chatMsgAdapter);
		lv_chatmsg.setonRefreshListener(new XNListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull shows MSG_LOAD_NUM_LIMIT earlier messages, keeping the rows already read
				// in place.
				int shown = chatMsgAdapter.getCount();
				chatMsgAdapter.setShowMsgNum(shown + XNUIData.MSG_LOAD_NUM_LIMIT);
				chatMsgAdapter.notifyDataSetChanged();
				// The new rows go on top, so their count is the old first row's new index. For
				// example, with 10 rows shown and 25 after the load, row 15 is selected and the
				// view stays on what was read.
				lv_chatmsg.setSelection(chatMsgAdapter.getCount() - shown);
				lv_chatmsg.onRefreshComplete();
				// The list offers more only while the whole list is longer than what the adapter
				// shows.
				lv_chatmsg.setHasMoreStatus(true, chatData.ui_wholemsglist.size() > chatMsgAdapter.getCount());
			}
		});

		// This registers the screen so that onChatMsg refreshes it; onDestroy clears it only if it
		// is still this instance.
		XNSDKUICore.getInstance()._chatActivity = this;
		refreshChat();
	}

	/** Shows the session's messages up to the newest, and the rating entry's state. */
	public void refreshChat() {
		chatMsgAdapter.notifyDataSetChanged();
		// Selecting the count, one past the last row, scrolls to the newest message.
		lv_chatmsg.setSelection(chatMsgAdapter.getCount());
		faceRelativeLayout.refreshFunctions(null, chatData._ealuated);
	}

	@Override
	public void onBackPressed() {
		// Back closes the open emoji or function panel first.
		if (!faceRelativeLayout.hideFaceView()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the input bar's state and stops any voice playback while the screen is hidden.
		faceRelativeLayout.saveButtonStatus();
		chatMsgAdapter.stopVoice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer chat screen may have registered itself before this one is destroyed, and
		// clearing it unconditionally would stop its refreshes.
		if (XNSDKUICore.getInstance()._chatActivity == this) {
			XNSDKUICore.getInstance()._chatActivity = null;
		}
	}
}
