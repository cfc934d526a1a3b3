package cn.xiaoneng.uicore;

import cn.xiaoneng.chatmsg.BaseMessage;
import cn.xiaoneng.coreapi.ChatBaseUser;
import cn.xiaoneng.coreapi.ChatParamsBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the UI keeps of one chat session: its setting and agent, its messages, the input bar's
 * draft and the states that block input.
 */
public class ChatSessionData {

	public String _chatsessionid;
	public String _settingid;
	public String _settingname;
	public String _kfid;
	public String _kfname;
	/**
	 * Never null: init only replaces it with a non-null body.
	 */
	public ChatParamsBody _chatParams = new ChatParamsBody();

	/**
	 * Messages in arrival order; a resent message replaces its own entry in place.
	 */
	public List<BaseMessage> ui_wholemsglist = new ArrayList<BaseMessage>();
	public Map<String, ChatBaseUser> _users = new HashMap<String, ChatBaseUser>();

	/** The site's licence from the core; -1 blocks every input action. */
	public int _XNSDKAuthority = -1;
	public boolean _LocalOrHistoryMsgReady = false;
	public boolean _isNetInvalid = false;
	public boolean _isRequestingKf = false;
	public boolean _ui_offline = false;
	public boolean _isQueuing = false;
	public int queuingmnum = 0;

	/**
	 * Set by a rating message and passed to the function bar; nothing shown here resets it.
	 */
	public boolean _ealuated = false;
	public int _evaluateFlagNum = 0;
	public boolean toDestoryChatSession = false;

	/** Where the visitor came from, for its avatar in model 1; -1 when unknown. */
	public String _source;
	public int _sourceDeviceType = -1;

	/** The input bar's saved state: 0 none, 1 a text draft, 2 voice mode. */
	public int btn_status = 0;
	public String readytosendtext;

	/**
	 * uicore is not kept.
	 */
	public void init(XNSDKUICore uicore, String chatsessionid, String settingid, String settingname,
			String kfid, String kfname, ChatParamsBody chatParams) {
		_chatsessionid = chatsessionid;
		_settingid = settingid;
		_settingname = settingname;
		_kfid = kfid;
		_kfname = kfname;
		// A null chatParams keeps the current body.
		if (chatParams != null) {
			_chatParams = chatParams;
		}
	}
}
