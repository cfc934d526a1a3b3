/*
 * Checks how links in an agent's text message react to taps. Each test posts a text through
 * agentText, which adds the message through the base class and returns the last row's content
 * view. spans then lists that view's clickable parts in text order. With default parameters, a tap
 * opens XNExplorerActivity on the link. With clickurltoshow_type 1 or a matchstr set, taps go
 * instead to the listener that listen installs, which records each call in told; dropListener
 * removes it after every test.
 */
package cn.xiaoneng.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.activity.XNExplorerActivity;
import cn.xiaoneng.chatmsg.ChatTextMsg;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.XNSDKListener;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageLinksTest extends ChatTestBase {

	/** What the app's listener was told, one "type content" or "str matchstr" line a call. */
	private final List<String> told = new ArrayList<String>();

	@After
	public void dropListener() {
		// Ntalker hands back one shared instance, so a listener left set would keep writing into
		// an earlier test's list.
		Ntalker.getInstance().setSDKListener(null);
	}

	@Test
	public void aTappedLinkOpensTheExplorerOnIt() {
		TextView tv = agentText("看看 http://127.0.0.1/x 吧");
		// Index 0 is the first span in the text, which here is the only link.
		spans(tv)[0].onClick(tv);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(XNExplorerActivity.class.getName(), started.getComponent().getClassName());
		// The URL reaches the explorer through the urlintextmsg extra.
		assertEquals("http://127.0.0.1/x", started.getStringExtra("urlintextmsg"));
		XNExplorerActivity explorer = Robolectric.buildActivity(XNExplorerActivity.class, started).setup().get();
		// The explorer's content view holds the WebView as its first child, and its last loaded
		// URL shows that the extra was used.
		WebView web = (WebView) ((ViewGroup) explorer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/x", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void clickurltoshowTypeOneHandsLinksToTheAppByKind() {
		ChatParamsBody params = new ChatParamsBody();
		params.clickurltoshow_type = 1;
		openChat(0, params);
		listen();
		TextView tv = agentText("网址 http://127.0.0.1/x 邮箱 kf@example.com 电话 13800138000");
		for (ClickableSpan span : spans(tv)) {
			span.onClick(tv);
		}

		// The order follows the text because spans sorts by start. The email is reported with a
		// mailto: prefix and the number as written. No activity starts, so with type 1 links go to
		// the app only.
		assertEquals("[1 http://127.0.0.1/x, 2 mailto:kf@example.com, 3 13800138000]", told.toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aTextWithTheMatchstrReportsTheMatchedPart() {
		ChatParamsBody params = new ChatParamsBody();
		params.matchstr = "goods:";
		openChat(0, params);
		listen();
		agentText("请看 goods:42 谢谢").performClick();
		assertEquals("[goods:42 goods:]", told.toString());

		// This row's view is passed back as convertView for the next row. The reused view must
		// drop the old match, so tapping the new plain text reports nothing more.
		View recycled = row(adapter().getCount() - 1);
		agentText("你好");
		adapter().getView(adapter().getCount() - 1, recycled, null).findViewById(R.id.tv_chatcontent).performClick();
		assertEquals("[goods:42 goods:]", told.toString());
	}

	private TextView agentText(String s) {
		ChatTextMsg msg = new ChatTextMsg();
		msg.textmsg = s;
		fromAgent(msg);
		return (TextView) row(adapter().getCount() - 1).findViewById(R.id.tv_chatcontent);
	}

	private static ClickableSpan[] spans(TextView tv) {
		Spanned text = (Spanned) tv.getText();
		ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
		// getSpans does not promise text order, so sorting by start makes spans(tv)[0] the first
		// link in the text.
		Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
		return spans;
	}

	private void listen() {
		Ntalker.getInstance().setSDKListener(new XNSDKListener() {
			@Override
			public void onClickUrlorEmailorNumber(int type, String content) {
				told.add(type + " " + content);
			}

			@Override
			public void onClickMatchedStr(String str, String matchstr) {
				told.add(str + " " + matchstr);
			}
		});
	}
}
