// Stand-in for the core chat library, which cannot be had: global parameters of the core.
package cn.xiaoneng.chatcore;

import android.content.Context;

import cn.xiaoneng.utils.XNSPHelper;

import java.util.HashMap;
import java.util.Map;

public class GlobalParam {

	private static final GlobalParam INSTANCE = new GlobalParam();

	/** Set by XNChatSDK.initSDK. */
	public Context _context;

	public static GlobalParam getInstance() {
		return INSTANCE;
	}

	/** The "xnsdkconfig" store that XNUIUtils.saveXNSDKconfigsToSP writes; empty before initSDK. */
	public Map<String, String> getXNSDKconfigs() {
		if (_context == null) {
			return new HashMap<String, String>();
		}
		return new XNSPHelper(_context, "xnsdkconfig").getAll();
	}
}
