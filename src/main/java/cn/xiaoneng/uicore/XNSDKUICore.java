package cn.xiaoneng.uicore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.chatmsg.BaseMessage;
import cn.xiaoneng.chatmsg.ChatSystemMsg;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.coreapi.XNSDKCoreListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI's side of the chat: its sessions by id, the current one, and the messages the core hands
 * in, which refresh the open chat screen.
 */
public class XNSDKUICore implements XNSDKCoreListener {

	private static XNSDKUICore instance = new XNSDKUICore();

	public String _siteid;
	/** 0: agents on the left, the visitor on the right; 1 swaps the sides. */
	public int _model = 0;
	/** The chat screen now open, refreshed when a message comes in. */
	public ChatActivity _chatActivity;

	/**
	 * Sessions are added on first lookup and never removed here.
	 */
	private Map<String, ChatSessionData> _chatSessions = new HashMap<String, ChatSessionData>();
	private String _currentChatSessionid;

	public static XNSDKUICore getInstance() {
		return instance;
	}

	/** The session's data, made when absent. */
	public ChatSessionData getChatSessionData(String chatsessionid) {
		// A null id is a valid HashMap key and gets its own data.
		ChatSessionData chatData = _chatSessions.get(chatsessionid);
		if (chatData == null) {
			chatData = new ChatSessionData();
			_chatSessions.put(chatsessionid, chatData);
		}
		return chatData;
	}

	public ChatSessionData getCurrentChatSessionData() {
		// Null until a session has been started.
		return _currentChatSessionid == null ? null : getChatSessionData(_currentChatSessionid);
	}

	public String getCurrentChatSessionid() {
		return _currentChatSessionid;
	}

	/**
	 * Opens a session with the core (with reinit, rebuilds the given one), makes it current and,
	 * with startChatActivity, opens the chat screen on it.
	 */
	public String getChatSessionAndChatData(Context context, boolean startChatActivity, boolean reinit,
			String reinitChatSessionId, String settingid, String settingname, String kfid, String kfname,
			ChatParamsBody chatParams) {
		// The listener is set before the session starts, so its first messages reach onChatMsg.
		XNChatSDK.getInstance().setXNSDKCoreListener(this);
		// A null id asks the core for a new session.
		String chatsessionid = XNChatSDK.getInstance().startChatSession(reinit ? reinitChatSessionId : null,
				settingid, settingname, kfid, kfname, chatParams);
		ChatSessionData chatData = getChatSessionData(chatsessionid);
		chatData.init(this, chatsessionid, settingid, settingname, kfid, kfname, chatParams);
		// The licence is copied once at start and not updated later here.
		chatData._XNSDKAuthority = XNChatSDK.getInstance().getXNSDKAuthority();
		chatData._LocalOrHistoryMsgReady = true;
		// The session is made current before the activity starts, because ChatActivity.onCreate
		// reads it.
		_currentChatSessionid = chatsessionid;
		if (startChatActivity) {
			Intent intent = new Intent(context, ChatActivity.class);
			// Starting an activity from a non-Activity context, such as an Application, needs
			// FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		return chatsessionid;
	}

	/** A resent message replaces itself; a rating (system 53) marks the session rated. */
	@Override
	public void onChatMsg(String chatsessionid, BaseMessage msg) {
		ChatSessionData chatData = getChatSessionData(chatsessionid);
		// Matching goes by BaseMessage.equals; a replaced message keeps its position.
		int index = chatData.ui_wholemsglist.indexOf(msg);
		if (index >= 0) {
			chatData.ui_wholemsglist.set(index, msg);
		} else {
			chatData.ui_wholemsglist.add(msg);
		}
		// The rated flag is only ever set here, never cleared.
		if (msg instanceof ChatSystemMsg && ((ChatSystemMsg) msg).msgsubtype == 53) {
			chatData._ealuated = true;
		}
		if (_chatActivity != null) {
			_chatActivity.refreshChat();
		}
	}
}
