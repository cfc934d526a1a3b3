// Stand-in for the core chat library, which cannot be had: the parameters an app gives a chat.
package cn.xiaoneng.coreapi;

public class ChatParamsBody {

	/** The visitor's own avatar: its URL and, optionally, its local file. */
	public String headurl;
	public String headlocaldir;
	/** 1 hands tapped links to the app's listener instead of the built-in browser. */
	public int clickurltoshow_type;
	/** Text that, found in a message, is reported to the app's listener when tapped. */
	public String matchstr;
}
