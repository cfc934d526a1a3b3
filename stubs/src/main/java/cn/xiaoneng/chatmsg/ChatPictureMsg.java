// Stand-in for the core chat library, which cannot be had: a picture or gif message.
package cn.xiaoneng.chatmsg;

public class ChatPictureMsg extends BaseMessage {

	public String picturethumb;
	public String picturethumblocal;
	public String picturesource;
	public String picturelocal;
	public String picturetype;
	public int isemotion;

	public ChatPictureMsg() {
		msgtype = 2;
	}
}
