/*
 * Static helpers for the chat UI. checkNeedReInit asks the core SDK whether saved state must be
 * rebuilt and, if so, reinitialises the SDK, logs the user in, restores each stored chat session
 * and, from a chat window, reopens the current one. The time helpers turn the clock or epoch
 * milliseconds into strings. saveXNSDKconfigsToSP reads the bundled XML config, fills defaults and
 * stores it in preferences, while getXNSDKconfigsFromSP returns the configs held by GlobalParam.
 */
package cn.xiaoneng.uiutils;

import android.content.Context;
import android.os.Environment;

import cn.xiaoneng.chatcore.GlobalParam;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.utils.XNCoreUtils;
import cn.xiaoneng.utils.XNLOG;
import cn.xiaoneng.utils.XNSPHelper;

import com.xiaoneng.xnchatui.R;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class XNUIUtils {


	/**
	 * 检测是否需要重建chatSession和chatData
	 * 
	 * @return true： 成功重建， false：未重建（未执行重建或者重建失败）
	 */
	public static boolean checkNeedReInit(Context context,
			boolean inChatWindow, String chatSessionId, int model) {
		// A null map from isNeedToReInit means nothing needs rebuilding, so false is returned;
		// every later failure, such as a missing key or a value of another type hitting a cast, is
		// caught below and also yields false.
		try {
			XNLOG.i("重建","1");
			Map<String, Map<String, Object>> allinfomap = XNChatSDK.getInstance().isNeedToReInit(context);
			if (allinfomap == null)
				return false;
			XNLOG.i("重建","2");
			
         // The basicinfo entry carries site and user data; the SDK is initialised from it first
         // and the user is logged in unless suid starts with "guest", so the session restores
         // below run against an initialised SDK.
         final Map<String, Object> basicinfo= allinfomap.get("basicinfo");
            Ntalker.getInstance().initSDK(context, (String) basicinfo.get("siteid"),(String) basicinfo.get("appkey"),(Integer) basicinfo.get("model"),(Integer) basicinfo.get("servertype"));
            if (!((String) basicinfo.get("suid")).startsWith("guest")) {
                    Ntalker.getInstance().login((String) basicinfo.get("suid"),(String) basicinfo.get("uname"),(Integer) basicinfo.get("userlevel"));
            }
			XNLOG.i("重建","3");

			// From a chat window the caller's session id is replaced by the stored current session
			// id, which the last step reopens.
			if (inChatWindow) {
				XNLOG.i("重建","4");
				chatSessionId = (String) basicinfo.get("currentChatSessionid");
				model = (Integer) basicinfo.get("model");
			}

			// basicinfo is removed from the returned map so that every remaining value is a
			// per-session map read with the chatsessionid, settingid, settingname, kfuid, kfuname
			// and chatparams keys.
			allinfomap.remove("basicinfo");
			XNLOG.i("重建","5");
			for (Map<String, Object> chatinfomap : allinfomap.values()) {
				XNLOG.i("重建","6");
				ChatSessionData chatData = XNSDKUICore.getInstance().getChatSessionData(
						(String) chatinfomap.get("chatsessionid"));
				chatData.init(XNSDKUICore.getInstance(),
				(String) chatinfomap.get("chatsessionid"),
				(String) chatinfomap.get("settingid"),
				(String) chatinfomap.get("settingname"),
				(String) chatinfomap.get("kfuid"),
				(String) chatinfomap.get("kfuname"),
				(ChatParamsBody) chatinfomap.get("chatparams"));
			}
			XNLOG.i("重建","7");
			// Reopens the current session from the setting and kf fields that the loop just
			// restored, so this must run after it.
			if (inChatWindow) {
				XNLOG.i("重建","8");
				ChatSessionData chatData = XNSDKUICore.getInstance().getChatSessionData(chatSessionId);
				XNSDKUICore.getInstance().getChatSessionAndChatData(context, false, true, chatSessionId,chatData._settingid,
				chatData._settingname,chatData._kfid,chatData._kfname,chatData._chatParams);
			}
			return true;
		} catch (Exception e) {
			XNLOG.e("Exception checkNeedReInit ", e.toString());
		}
		return false;
	}
	
	/**
	 * @return 当前系统的时间
	 * @throws ParseException
	 */
	public static String getTime() throws ParseException {
		// Formats now with second precision and parses it back, so milliseconds are dropped:
		// 12:00:05.678 becomes the epoch value for 12:00:05.000, returned as a decimal string.
		Date now = new Date(); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String nowText = dateFormat.format( now );
		Date date=dateFormat.parse(nowText);
		long l=date.getTime();
		return String.valueOf(l);
	}
	
	public static String getTimeFromStr(String timestampString){
		// Null yields the current time; otherwise the string must be decimal epoch milliseconds or
		// Long.parseLong throws. Both are shown as month-day hour:minute in the default time zone,
		// e.g. "0" in UTC gives 01-01 00:00.
		if(timestampString == null){
			SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");       
			String date = sDateFormat.format(new Date());
			return date;
		}else{
			long timestamp = Long.parseLong(timestampString);    
			String date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp));
			return date;
		}
	}
	
	public static Map<String,String> getXNSDKconfigsFromSP(){
		return GlobalParam.getInstance().getXNSDKconfigs();
	}
	
	public static void saveXNSDKconfigsToSP(Context context){
		try {
			// Any failure while reading or storing is only printed, so values stored before the
			// failure stay written and later ones are skipped.
			InputStream inputStream = context.getResources().openRawResource(R.raw.xnsdkconfig);
			Map<String,String> xnsdkConfigMap = XNCoreUtils.pullFromXMLToMapFU("config","", inputStream);
			XNSPHelper sp = new XNSPHelper(context, "xnsdkconfig");
			
			// Each key missing from the XML gets a built-in default, so every preference below is
			// written with a value.
			if(xnsdkConfigMap.get("xn_flashserver_url_online") == null){
				xnsdkConfigMap.put("xn_flashserver_url_online", "http://downt.chatvendor.example/t2d/func/getflashserver.php");
			}
			if(xnsdkConfigMap.get("xn_flashserver_url_rd") == null){
				xnsdkConfigMap.put("xn_flashserver_url_rd", "http://downt.rd.chatvendor.example/t2d/func/getflashserver.php");
			}
			if(xnsdkConfigMap.get("xn_flashserver_url_test") == null){
				xnsdkConfigMap.put("xn_flashserver_url_test", "http://downtest.chatvendor.example/t2d/func/getflashserver.php");
			}
			if(xnsdkConfigMap.get("xn_spname") == null){
				xnsdkConfigMap.put("xn_spname", "XNSDKStore1.0");
			}
			if(xnsdkConfigMap.get("xn_trailsessionrefreshtime") == null){
				xnsdkConfigMap.put("xn_trailsessionrefreshtime", "24");
			}
			if(xnsdkConfigMap.get("xn_pic_dir") == null){
				xnsdkConfigMap.put("xn_pic_dir", "/xnlocalstorage/picture/");
			}
			if(xnsdkConfigMap.get("xn_pic_thumb_dir") == null){
				xnsdkConfigMap.put("xn_pic_thumb_dir", "/xnlocalstorage/picture/thumb/");
			}
			if(xnsdkConfigMap.get("xn_audio_dir") == null){
				xnsdkConfigMap.put("xn_audio_dir", "/xnlocalstorage/recordaudio/");
			}
			if(xnsdkConfigMap.get("xn_file_dir") == null){ 
				xnsdkConfigMap.put("xn_file_dir", "/xnlocalstorage/file/");
			}
			if(xnsdkConfigMap.get("xn_pic_user_manage_dir") == null){
				xnsdkConfigMap.put("xn_pic_user_manage_dir", "/xnuserstorage/");
			}
			
			sp.putValue("xn_flashserver_url_online", xnsdkConfigMap.get("xn_flashserver_url_online"));
			sp.putValue("xn_flashserver_url_rd", xnsdkConfigMap.get("xn_flashserver_url_rd"));
			sp.putValue("xn_flashserver_url_test", xnsdkConfigMap.get("xn_flashserver_url_test"));
			sp.putValue("xn_spname", xnsdkConfigMap.get("xn_spname"));
			sp.putValue("xn_trailsessionrefreshtime", xnsdkConfigMap.get("xn_trailsessionrefreshtime"));
			// Directory settings are stored as absolute paths by prefixing the external storage
			// root, e.g. a root of /storage/emulated/0 plus /xnlocalstorage/picture/.
			sp.putValue("xn_pic_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +xnsdkConfigMap.get("xn_pic_dir"));
			sp.putValue("xn_pic_thumb_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +xnsdkConfigMap.get("xn_pic_thumb_dir"));
			sp.putValue("xn_audio_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +xnsdkConfigMap.get("xn_audio_dir"));
			sp.putValue("xn_file_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +xnsdkConfigMap.get("xn_file_dir"));
			sp.putValue("xn_pic_user_manage_dir", Environment.getExternalStorageDirectory().getAbsolutePath() +xnsdkConfigMap.get("xn_pic_user_manage_dir"));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
