// Stand-in for the core chat library, which cannot be had. The vendor's chat server is not
// rebuilt: nothing leaves this process. What the visitor sends comes back to the UI at once as
// a sent message, through the listener that the UI core registers; videos and left messages are
// kept in a list of what was sent. The site's licence is the server's to grant, so it is refused.
package cn.xiaoneng.coreapi;

import android.content.Context;
import android.content.SharedPreferences;

import cn.xiaoneng.chatcore.GlobalParam;
import cn.xiaoneng.chatmsg.BaseMessage;
import cn.xiaoneng.chatmsg.ChatSystemMsg;
import cn.xiaoneng.chatmsg.ChatTextMsg;
import cn.xiaoneng.chatmsg.ChatVoiceMsg;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class XNChatSDK {

	private static final XNChatSDK INSTANCE = new XNChatSDK();

	private SharedPreferences _sp;
	private boolean _inited = false;
	private XNSDKCoreListener _listener;

	/** What was sent that the UI does not show: VideoMessageBody and left-message maps. */
	public final List<Object> _sentList = new ArrayList<Object>();

	public static XNChatSDK getInstance() {
		return INSTANCE;
	}

	private static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences("xncorestore", Context.MODE_PRIVATE);
	}

	/** Sets the core up for a site; the visitor is a new guest until login. */
	public int initSDK(Context context, String siteid, String appkey, int model, int servertype) {
		GlobalParam.getInstance()._context = context.getApplicationContext();
		_sp = store(context);
		_sp.edit().putString("siteid", siteid).putString("appkey", appkey).putInt("model", model)
				.putInt("servertype", servertype).putString("suid", "guest" + System.currentTimeMillis())
				.putString("uname", "").putInt("userlevel", 0).commit();
		_inited = true;
		return 0;
	}

	public int login(String uid, String uname, int userlevel) {
		_sp.edit().putString("suid", uid).putString("uname", uname).putInt("userlevel", userlevel).commit();
		return 0;
	}

	public void setXNSDKCoreListener(XNSDKCoreListener listener) {
		_listener = listener;
	}

	/** Opens a session (a new id when chatsessionid is null) and records it for a rebuild. */
	public String startChatSession(String chatsessionid, String settingid, String settingname,
			String kfuid, String kfuname, ChatParamsBody chatParams) {
		String id = chatsessionid != null ? chatsessionid : UUID.randomUUID().toString();
		try {
			JSONObject session = new JSONObject().put("chatsessionid", id).put("settingid", settingid)
					.put("settingname", settingname).put("kfuid", kfuid).put("kfuname", kfuname);
			if (chatParams != null) {
				session.put("headurl", chatParams.headurl).put("headlocaldir", chatParams.headlocaldir)
						.put("clickurltoshow_type", chatParams.clickurltoshow_type).put("matchstr", chatParams.matchstr);
			}
			_sp.edit().putString("session_" + id, session.toString()).putString("currentChatSessionid", id).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/** The site's licence for the UI: granted only by the vendor's server, so always -1 here. */
	public int getXNSDKAuthority() {
		return -1;
	}

	public void sendTextMessage(String chatsessionid, TextMessageBody body) {
		ChatTextMsg msg = new ChatTextMsg();
		msg.textmsg = body.textmsg;
		deliver(chatsessionid, msg);
	}

	public void sendSystemMessage(String chatsessionid, SystemMessageBody body) {
		ChatSystemMsg msg = new ChatSystemMsg();
		msg.msgsubtype = body.msgsubtype;
		msg.textmsg = body.proposal;
		deliver(chatsessionid, msg);
	}

	public void sendVoiceMessage(String chatsessionid, String voicelocal, int voicelength) {
		ChatVoiceMsg msg = new ChatVoiceMsg();
		msg.voicelocal = voicelocal;
		msg.voicelength = voicelength;
		deliver(chatsessionid, msg);
	}

	public void reSendMessage(String chatsessionid, BaseMessage msg) {
		msg.sendcount++;
		msg.sendstatus = 2;
		if (_listener != null) {
			_listener.onChatMsg(chatsessionid, msg);
		}
	}

	public void sendVideoMessage(VideoMessageBody body) {
		_sentList.add(body);
	}

	public void sendLeaveMessage(String settingid, String content, String contact) {
		Map<String, String> leave = new HashMap<String, String>();
		leave.put("settingid", settingid);
		leave.put("content", content);
		leave.put("contact", contact);
		_sentList.add(leave);
	}

	private void deliver(String chatsessionid, BaseMessage msg) {
		msg.msgid = UUID.randomUUID().toString();
		msg.msgtime = System.currentTimeMillis();
		msg.uid = _sp.getString("suid", null);
		msg.uname = _sp.getString("uname", null);
		msg.sendstatus = 2;
		if (_listener != null) {
			_listener.onChatMsg(chatsessionid, msg);
		}
	}

	/**
	 * The saved basic info and sessions, only when this process's core was not set up but a record
	 * exists; else null.
	 */
	public Map<String, Map<String, Object>> isNeedToReInit(Context context) {
		SharedPreferences sp = store(context);
		if (_inited || !sp.contains("siteid")) {
			return null;
		}
		Map<String, Map<String, Object>> all = new HashMap<String, Map<String, Object>>();
		Map<String, Object> basicinfo = new HashMap<String, Object>();
		for (String key : new String[] { "siteid", "appkey", "suid", "uname", "currentChatSessionid" }) {
			basicinfo.put(key, sp.getString(key, null));
		}
		for (String key : new String[] { "model", "servertype", "userlevel" }) {
			basicinfo.put(key, sp.getInt(key, 0));
		}
		all.put("basicinfo", basicinfo);
		try {
			for (String key : sp.getAll().keySet()) {
				if (!key.startsWith("session_")) {
					continue;
				}
				JSONObject json = new JSONObject(sp.getString(key, "{}"));
				Map<String, Object> session = new HashMap<String, Object>();
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String name = it.next();
					session.put(name, json.optString(name, null));
				}
				ChatParamsBody chatParams = new ChatParamsBody();
				chatParams.headurl = json.optString("headurl", null);
				chatParams.headlocaldir = json.optString("headlocaldir", null);
				chatParams.clickurltoshow_type = json.optInt("clickurltoshow_type", 0);
				chatParams.matchstr = json.optString("matchstr", null);
				session.put("chatparams", chatParams);
				all.put(json.getString("chatsessionid"), session);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return all;
	}
}
