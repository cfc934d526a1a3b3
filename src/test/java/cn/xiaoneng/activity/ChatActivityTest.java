package cn.xiaoneng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.chatmsg.ChatTextMsg;
import cn.xiaoneng.uiview.FaceRelativeLayout;

import com.xiaoneng.xnchatui.R;

import org.junit.Test;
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

		assertEquals("", input.getText().toString());
		assertEquals(1, adapter().getCount());
		ChatTextMsg sent = (ChatTextMsg) chatData.ui_wholemsglist.get(0);
		assertEquals("你好", sent.textmsg);
		View row = row(0);
		assertEquals("你好", ((TextView) row.findViewById(R.id.sdk_tv_chatcontent)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_rt_sendtime).getVisibility());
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
}
