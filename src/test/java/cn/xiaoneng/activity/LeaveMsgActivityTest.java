/*
 * Tests the leave-message screen, reached from the link in a 661 system row or opened directly
 * with the session id extra. Submissions are observed through the core SDK's _sentList. Each test
 * notes the list's size first and then checks whether exactly one map was appended. A submit goes
 * through only with session authority 1 and non-blank content; otherwise a dialog or a toast
 * appears and the screen stays open.
 */
package cn.xiaoneng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.chatmsg.ChatSystemMsg;
import cn.xiaoneng.coreapi.XNChatSDK;

import com.xiaoneng.xnchatui.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaveMsgActivityTest extends ChatTestBase {

	/**
	 * Counts are taken relative to the size before submitting, so entries already in the list do
	 * not affect the checks.
	 */
	private final List<Object> sent = XNChatSDK.getInstance()._sentList;

	@Test
	public void theAwayNoticeLinkLeavesAMessage() {
		ChatSystemMsg away = new ChatSystemMsg();
		away.msgsubtype = 661;
		fromAgent(away);
		row(0).findViewById(R.id.tv_systemmsg_text2).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LeaveMsgActivity.class.getName(), started.getComponent().getClassName());
		// The session id travels as the chatSessionId extra.
		assertEquals(chatData._chatsessionid, started.getStringExtra("chatSessionId"));

		LeaveMsgActivity leave = Robolectric.buildActivity(LeaveMsgActivity.class, started).setup().get();
		// Set after the screen is built but before submit, which is when the check matters.
		chatData._XNSDKAuthority = 1;
		int before = sent.size();
		submit(leave, " 请回电 ", "13800138000");

		Map<String, String> expected = new HashMap<String, String>();
		expected.put("settingid", "kf_9979_1");
		// Content is trimmed, so the spaces around the typed text are dropped, and the setting id
		// comes from startChat.
		expected.put("content", "请回电");
		expected.put("contact", "13800138000");
		assertEquals(before + 1, sent.size());
		assertEquals(expected, sent.get(before));
		assertTrue(leave.isFinishing());
	}

	@Test
	public void withoutTheLicenceSubmitAsksToContactTheProvider() {
		LeaveMsgActivity leave = open();
		int before = sent.size();
		submit(leave, "留言", "");

		// With authority left as openChat leaves it, submit shows the provider dialog and sends
		// nothing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(leave.getString(R.string.xn_contact_provider),
				((TextView) dialog.findViewById(R.id.tv_contents)).getText().toString());
		assertEquals(before, sent.size());
		assertFalse(leave.isFinishing());
	}

	@Test
	public void anEmptyMessageIsRefused() {
		LeaveMsgActivity leave = open();
		chatData._XNSDKAuthority = 1;
		int before = sent.size();
		// Whitespace-only content is refused even when a contact is filled in.
		submit(leave, "  ", "13800138000");

		assertEquals(leave.getString(R.string.xn_leavemsg_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(before, sent.size());
		assertFalse(leave.isFinishing());
	}

	private LeaveMsgActivity open() {
		Intent intent = new Intent(app, LeaveMsgActivity.class).putExtra("chatSessionId", chatData._chatsessionid);
		return Robolectric.buildActivity(LeaveMsgActivity.class, intent).setup().get();
	}

	private static void submit(LeaveMsgActivity leave, String content, String contact) {
		((EditText) leave.findViewById(R.id.et_leavemsg_content)).setText(content);
		((EditText) leave.findViewById(R.id.et_leavemsg_contact)).setText(contact);
		// Both fields are filled before the tap, so each test only varies the values.
		leave.findViewById(R.id.btn_leavemsg_submit).performClick();
	}
}
