// Stand-in for the core chat library, which cannot be had: a chat message as the UI shows it.
package cn.xiaoneng.chatmsg;

public class BaseMessage {

	/** 1 text, 2 picture, 5 system, 6 voice. */
	public int msgtype;
	public String msgid;
	public long msgtime;
	public String uid;
	public String uname;
	public String uicon;
	public String uiconlocal;
	public String textmsg;
	/** 0 waiting, 1 sending, 2 sent, 3 failed. */
	public int sendstatus;
	public int sendcount;
	public boolean isReSend;
}
