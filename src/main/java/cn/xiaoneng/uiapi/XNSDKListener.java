package cn.xiaoneng.uiapi;

/**
 * What an app is told when the visitor taps a link or matched text in the chat.
 */
public interface XNSDKListener {

	/** type: 0 other, 1 web URL, 2 email, 3 phone number. */
	public void onClickUrlorEmailorNumber(int type, String content);

	/**
	 * Receives the tapped string and the matchstr it was matched by.
	 */
	public void onClickMatchedStr(String str, String matchstr);
}
