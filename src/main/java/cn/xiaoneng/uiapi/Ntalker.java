package cn.xiaoneng.uiapi;

import android.content.Context;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.uicore.XNCallBack;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.uicore.XNSDKUIListener;
import cn.xiaoneng.uiutils.XNUIUtils;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What an app calls: set the library up, log the visitor in, and open a chat.
 */
public class Ntalker {

	private static Ntalker instance = new Ntalker();

	public static Ntalker getInstance() {
		return instance;
	}

	public int initSDK(Context context, String siteid, String appkey, int model, int servertype) {
		// Kept in the UI core whatever the core's init returns.
		XNSDKUICore.getInstance()._siteid = siteid;
		XNSDKUICore.getInstance()._model = model;
		int result = XNChatSDK.getInstance().initSDK(context, siteid, appkey, model, servertype);
		// Saved after the core init, and the core's result is returned unchanged.
		XNUIUtils.saveXNSDKconfigsToSP(context);
		return result;
	}

	public int login(String uid, String uname, int userlevel) {
		return XNChatSDK.getInstance().login(uid, uname, userlevel);
	}

	public void setSDKListener(XNSDKListener listener) {
		XNSDKUIListener.getInstance()._XNSDKListener = listener;
	}

	/** The input bar's function grid; null gives the default entries, the rating entry. */
	public void setChatFunctions(List<FunctionSettingsBody> functions, Context context) {
		// Only null gets the default; an empty list stays empty.
		if (functions == null) {
			functions = new ArrayList<FunctionSettingsBody>();
			FunctionSettingsBody valuation = new FunctionSettingsBody();
			valuation.functionIcon = R.drawable.xn_function_valuation;
			valuation.functionName = context.getResources().getString(R.string.xn_valuation);
			functions.add(valuation);
		}
		// The caller's list is stored as given, so its later changes show in the grid.
		XNCallBack.getInstance().functionList = functions;
	}

	/** Opens the chat screen on a new session for the setting. */
	public String startChat(Context context, String settingid, String settingname, String kfuid,
			String kfuname, ChatParamsBody chatParams) {
		// Opens the chat screen, with no reinit and no previous session id.
		return XNSDKUICore.getInstance().getChatSessionAndChatData(context, true, false, null, settingid,
				settingname, kfuid, kfuname, chatParams);
	}
}
