/*
 * Drives the chat screen through its own views and checks what the user sees. The checks cover the
 * opening state, sending and refusing text, and the input length cap. They also cover emoji
 * rendering, paging earlier messages by pulling the list, and restoring the draft and voice mode
 * across a rebuild. Back-key handling of the face panel is tested last.
 */
package cn.xiaoneng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.chatmsg.ChatTextMsg;
import cn.xiaoneng.uiview.FaceRelativeLayout;
import cn.xiaoneng.uiview.XNListView;

import com.xiaoneng.xnchatui.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends ChatTestBase {

	@Test
	public void opensTheChatOfTheSetting() {
		assertEquals("在线客服", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
		assertEquals(View.GONE, chat.fl_Showgoods.getVisibility());
		assertTrue(chat.findViewById(R.id.faceRelativeLayout) instanceof FaceRelativeLayout);
		assertEquals(0, adapter().getCount());
	}

	@Test
	public void sendShowsARightTextRowWithItsTime() {
		chatData._XNSDKAuthority = 1;
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("你好");
		chat.findViewById(R.id.btn_send).performClick();

		// A successful send empties the input box.
		assertEquals("", input.getText().toString());
		assertEquals(1, adapter().getCount());
		ChatTextMsg sent = (ChatTextMsg) chatData.ui_wholemsglist.get(0);
		assertEquals("你好", sent.textmsg);
		View row = row(0);
		assertEquals("你好", ((TextView) row.findViewById(R.id.sdk_tv_chatcontent)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_rt_sendtime).getVisibility());
		// The failed icon is hidden with INVISIBLE, not GONE, for a sent row.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_rt_false).getVisibility());
	}

	@Test
	public void blankTextIsNotSent() {
		chatData._XNSDKAuthority = 1;
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(0, chatData.ui_wholemsglist.size());
		assertEquals(chat.getString(R.string.xn_toast_errorinput), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textOver400CharsIsCut() {
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		// 450 characters are cut to the first 400, with a toast.
		input.setText("字".repeat(450));
		assertEquals("字".repeat(400), input.getText().toString());
		assertEquals(chat.getString(R.string.xn_inputtext_size), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmojiCodeInARowShowsAsAPicture() {
		ChatTextMsg msg = new ChatTextMsg();
		msg.textmsg = "您好[微笑]";
		fromAgent(msg);
		Spanned text = (Spanned) ((TextView) row(0).findViewById(R.id.tv_chatcontent)).getText();
		ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		// Two characters precede the bracketed code, so the one image span starts at index 2.
		assertEquals(2, text.getSpanStart(faces[0]));
	}

	@Test
	public void pullingTheListDownShowsTwentyEarlierMessages() {
		for (int i = 0; i < 45; i++) {
			ChatTextMsg msg = new ChatTextMsg();
			msg.textmsg = "第" + i + "条";
			fromAgent(msg);
		}
		// Only the latest 20 of the 45 messages are shown at first.
		assertEquals(20, adapter().getCount());
		XNListView list = (XNListView) chat.findViewById(R.id.lv_chatmsg);
		// Lets layout run so the list has a height to scroll by.
		ShadowLooper.idleMainLooper();
		// Scrolled back to the top as a finger would; setSelection(0) skips the unselectable header.
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight());
		}
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getFirstVisiblePosition());

		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 900 while the list is at its top is what triggers loading earlier
		// messages.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 900, 0));

		// One pull adds 20 more, so 40 are shown: 45 - 40 = 5, so the first shown is message 5.
		assertEquals(40, adapter().getCount());
		assertEquals("第5条", ((ChatTextMsg) adapter().getItem(0)).textmsg);
	}

	@Test
	public void reopeningTheChatRestoresTheDraftAndVoiceMode() {
		chatData._XNSDKAuthority = 1;
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("稍后再发");
		controller.pause().stop().destroy();
		// Rebuilt without an intent; the draft comes back and the send button stays visible
		// because the box is not empty.
		controller = Robolectric.buildActivity(ChatActivity.class).setup();
		chat = controller.get();
		assertEquals("稍后再发", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());

		// Switches to voice mode, which is expected to survive the next rebuild as well.
		chat.findViewById(R.id.btn_voice).performClick();
		controller.pause().stop().destroy();
		chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_record).getVisibility());
		assertTrue(chat.findViewById(R.id.et_sendmessage).getVisibility() != View.VISIBLE);
	}

	@Test
	public void backClosesTheOpenPanelFirst() {
		chatData._XNSDKAuthority = 1;
		chat.findViewById(R.id.btn_face).performClick();
		// Runs the panel's delayed work so it is actually shown.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());

		// The first back only closes the panel; the second finishes the activity.
		chat.onBackPressed();
		assertEquals(View.GONE, chat.findViewById(R.id.ll_facechoose).getVisibility());
		assertFalse(chat.isFinishing());
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}
}
