package cn.xiaoneng.uicore;

import cn.xiaoneng.uiapi.XNSDKListener;

/**
 * Holds the app's listener for taps on links and matched text.
 */
public class XNSDKUIListener {

	private static XNSDKUIListener instance = new XNSDKUIListener();

	/**
	 * Null until setSDKListener is called, so readers must check for it.
	 */
	public XNSDKListener _XNSDKListener = null;

	public static XNSDKUIListener getInstance() {
		return instance;
	}
}
