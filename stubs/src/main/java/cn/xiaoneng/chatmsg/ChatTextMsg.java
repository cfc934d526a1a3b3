// Stand-in for the core chat library, which cannot be had: a text message, possibly a link card.
package cn.xiaoneng.chatmsg;

public class ChatTextMsg extends BaseMessage {

	public boolean isCard;
	public boolean onlyUrl;
	public String foreContent;
	public String cUrl;
	public String cardTitle;
	public String description;
	public String imageurl;

	public ChatTextMsg() {
		msgtype = 1;
	}
}
