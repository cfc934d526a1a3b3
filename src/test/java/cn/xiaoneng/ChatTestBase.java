/*
 * Base for the Robolectric chat UI tests. Before each test it initialises the SDK, starts a chat,
 * and builds the ChatActivity from the intent that startChat launched. The activity, its
 * controller and the session data are kept in fields that subclasses read and change. Subclasses
 * inject agent messages with fromAgent and read the resulting rows through adapter and row.
 */
package cn.xiaoneng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.xiaoneng.activity.ChatActivity;
import cn.xiaoneng.adapter.ChatMsgAdapter;
import cn.xiaoneng.chatmsg.BaseMessage;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNSDKUICore;

import com.xiaoneng.xnchatui.R;

import java.util.UUID;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens a chat as an app does (initSDK, startChat) and builds the chat screen it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {

	/**
	 * Sender id stamped on every agent message, so the adapter treats them as the other party's.
	 */
	protected static final String AGENT = "kf_9979_ISME9754_T2D_agent1";

	protected Application app;
	protected ActivityController<ChatActivity> controller;
	protected ChatActivity chat;
	protected ChatSessionData chatData;

	@Before
	public void openChat() {
		// Default chat uses model 0 and empty params; a test may call openChat again with other
		// values.
		openChat(0, new ChatParamsBody());
	}

	protected void openChat(int model, ChatParamsBody chatParams) {
		app = RuntimeEnvironment.getApplication();
		Ntalker.getInstance().initSDK(app, "kf_9979", "appkey", model, 0);
		Ntalker.getInstance().startChat(app, "kf_9979_1", "在线客服", null, null, chatParams);
		// The intent is the one startChat fired; setup runs create, start and resume.
		controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		chat = controller.get();
		// Read after setup so it refers to the session this chat just opened.
		chatData = XNSDKUICore.getInstance().getCurrentChatSessionData();
	}

	/** A message of the agent side, handed to the UI as the core does. */
	protected <T extends BaseMessage> T fromAgent(T msg) {
		msg.uid = AGENT;
		msg.uname = "小雨";
		msg.msgid = UUID.randomUUID().toString();
		// A time the test already set is kept, which lets tests place rows at chosen moments.
		if (msg.msgtime == 0) {
			msg.msgtime = System.currentTimeMillis();
		}
		XNSDKUICore.getInstance().onChatMsg(chatData._chatsessionid, msg);
		return msg;
	}

	protected ChatMsgAdapter adapter() {
		ListView list = (ListView) chat.findViewById(R.id.lv_chatmsg);
		// The list carries a header, so its adapter is a wrapper around the chat adapter.
		return (ChatMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The shown row at position i, bound as the list binds it. */
	protected View row(int i) {
		// Binds a fresh view each call (null convertView), so assertions see the row's current
		// state.
		return adapter().getView(i, null, (ListView) chat.findViewById(R.id.lv_chatmsg));
	}
}
