// Stand-in for the core chat library, which cannot be had: a voice message.
package cn.xiaoneng.chatmsg;

public class ChatVoiceMsg extends BaseMessage {

	public String voiceurl;
	public String voicelocal;
	public String voicemp3;
	public int voicelength;
	public boolean morelength;

	public ChatVoiceMsg() {
		msgtype = 6;
	}
}
