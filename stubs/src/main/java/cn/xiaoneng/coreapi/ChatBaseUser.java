// Stand-in for the core chat library, which cannot be had: a chat participant.
package cn.xiaoneng.coreapi;

public class ChatBaseUser {

	public String usericon;
	public String usericonlocal;
}
