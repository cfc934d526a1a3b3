// Stand-in for the core chat library, which cannot be had: a system notice (663 greeting, 661 agent away, 660 queue, 522 history, 53 rating).
package cn.xiaoneng.chatmsg;

public class ChatSystemMsg extends BaseMessage {

	public int msgsubtype;

	public ChatSystemMsg() {
		msgtype = 5;
	}

	/** The notice's own text as the UI shows it. */
	public String creatSystemMsg2UI() {
		return textmsg == null ? "" : textmsg;
	}
}
