// Stand-in for the core chat library, which cannot be had: what the core hands to the UI.
package cn.xiaoneng.coreapi;

import cn.xiaoneng.chatmsg.BaseMessage;

public interface XNSDKCoreListener {

	/** A message of the session, new or resent. */
	void onChatMsg(String chatsessionid, BaseMessage msg);
}
