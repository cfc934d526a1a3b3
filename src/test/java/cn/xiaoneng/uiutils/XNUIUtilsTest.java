/*
 * Checks what XNUIUtils restores after a process restart, the settings it stores, and its time
 * texts. chatThenRestart opens a chat as a logged-in visitor and then clears the in-memory state,
 * leaving only what was saved. checkNeedReInit, or opening ChatActivity, is then expected to bring
 * back the session, its setting id and name, the site id and the login. timeTexts pins the default
 * time zone to UTC and restores it in a finally block so later tests are unaffected.
 */
package cn.xiaoneng.uiutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.chatmsg.BaseMessage;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.coreapi.TextMessageBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNSDKUICore;

import com.xiaoneng.xnchatui.R;

import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XNUIUtilsTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void aRestartRebuildsTheLoginAndTheSession() {
		String id = chatThenRestart();

		// true means a rebuild happened; the asserts below show what it restored.
		assertTrue(XNUIUtils.checkNeedReInit(app, true, null, 0));

		XNSDKUICore uicore = XNSDKUICore.getInstance();
		assertEquals(id, uicore.getCurrentChatSessionid());
		ChatSessionData chatData = uicore.getCurrentChatSessionData();
		assertEquals("kf_9979_7", chatData._settingid);
		assertEquals("售后客服", chatData._settingname);
		assertEquals("kf_9979", uicore._siteid);
		TextMessageBody text = new TextMessageBody();
		text.textmsg = "在吗";
		// Sending through the core shows that the login came back: the stored message carries uid1
		// from chatThenRestart.
		XNChatSDK.getInstance().sendTextMessage(id, text);
		BaseMessage sent = chatData.ui_wholemsglist.get(0);
		assertEquals("uid1", sent.uid);
	}

	@Test
	public void theChatScreenRebuildsWhenItOpens() {
		chatThenRestart();

		// The activity is built with no intent, so the title can only come from the restored
		// session.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();

		assertEquals("售后客服", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
	}

	@Test
	public void nothingIsRebuiltWithoutASavedRecord() {
		// No chat was opened in this test, so nothing saved exists to rebuild from and
		// checkNeedReInit returns false.
		ReflectionHelpers.setField(XNChatSDK.getInstance(), "_inited", false);

		assertFalse(XNUIUtils.checkNeedReInit(app, true, null, 0));
	}

	@Test
	public void theSettingsStoreHoldsTheXmlAndTheDefaults() {
		XNChatSDK.getInstance().initSDK(app, "kf_9979", "appkey", 0, 0);

		// initSDK runs before the save, and getXNSDKconfigsFromSP then reads back what
		// saveXNSDKconfigsToSP stored.
		XNUIUtils.saveXNSDKconfigsToSP(app);

		Map<String, String> configs = XNUIUtils.getXNSDKconfigsFromSP();
		// The three storage folders sit under the external storage root, each inside
		// xnlocalstorage.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals("XNSDKStore1.0", configs.get("xn_spname"));
		assertEquals("24", configs.get("xn_trailsessionrefreshtime"));
		assertEquals("http://downt.chatvendor.example/t2d/func/getflashserver.php",
				configs.get("xn_flashserver_url_online"));
		assertEquals(root + "/xnlocalstorage/picture/", configs.get("xn_pic_dir"));
		assertEquals(root + "/xnlocalstorage/recordaudio/", configs.get("xn_audio_dir"));
		assertEquals(root + "/xnlocalstorage/file/", configs.get("xn_file_dir"));
	}

	@Test
	public void timeTexts() throws Exception {
		long now = System.currentTimeMillis();
		long time = Long.parseLong(XNUIUtils.getTime());
		// getTime gives milliseconds as a string at whole-second resolution, so the remainder is
		// 0. The window from now - 2000 to now + 1000 allows for that cut and for the time between
		// the two reads.
		assertEquals(0, time % 1000);
		assertTrue(time > now - 2000 && time <= now + 1000);

		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// Time 0 in UTC is midnight on 1 January 1970, which the month-day hour:minute text
			// shows as 01-01 00:00.
			assertEquals("01-01 00:00", XNUIUtils.getTimeFromStr("0"));
			// For null, only the shape of the text is checked.
			assertTrue(XNUIUtils.getTimeFromStr(null).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Opens a chat of a logged-in visitor, then simulates a new process: the core forgets that it
	 * was set up and the UI core starts empty, while the saved record stays.
	 */
	private String chatThenRestart() {
		Ntalker.getInstance().initSDK(app, "kf_9979", "appkey", 0, 0);
		Ntalker.getInstance().login("uid1", "访客", 0);
		String id = Ntalker.getInstance().startChat(app, "kf_9979_7", "售后客服", null, null, new ChatParamsBody());
		// Setting _inited to false and putting a fresh XNSDKUICore in the static instance field
		// copy a new process. The session then lives only in what was saved.
		ReflectionHelpers.setField(XNChatSDK.getInstance(), "_inited", false);
		ReflectionHelpers.setStaticField(XNSDKUICore.class, "instance", new XNSDKUICore());
		return id;
	}
}
