/*
 * Exercises the chat list adapter row by row. The tests cover which layout each message kind gets,
 * system-notice texts, and which view each party's text lands in under models 0 and 1. They also
 * cover copy popups, resend, send-status icons, time headers and voice playback. Messages enter
 * through fromAgent or fromVisitor, which pass them to the UI core for the open session, and
 * row(i) rebuilds a row after each change. Pictures and clips are pre-written files where
 * possible, and the one download goes to an in-process HTTP server.
 */
package cn.xiaoneng.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.chatmsg.BaseMessage;
import cn.xiaoneng.chatmsg.ChatPictureMsg;
import cn.xiaoneng.chatmsg.ChatSystemMsg;
import cn.xiaoneng.chatmsg.ChatTextMsg;
import cn.xiaoneng.chatmsg.ChatVoiceMsg;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.uiutils.XNUIUtils;

import com.sun.net.httpserver.HttpServer;
import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class ChatMsgAdapterTest extends ChatTestBase {

	@Test
	public void tappingAVoiceRowDownloadsAndPlaysItAndASecondTapStops() throws Exception {
		// Only its length matters: the downloaded file is compared against it.
		final byte[] clip = "#!AMR\n0123456789".getBytes("UTF-8");
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with the clip, so the request path does not matter.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, clip.length);
			exchange.getResponseBody().write(clip);
			exchange.close();
		});
		server.start();
		try {
			ChatVoiceMsg voice = new ChatVoiceMsg();
			voice.voiceurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.amr";
			voice.voicelength = 3;
			fromAgent(voice);
			// The location the adapter is expected to save the download to: audio directory plus
			// message id plus ".amr".
			String path = XNUIUtils.getXNSDKconfigsFromSP().get("xn_audio_dir") + voice.msgid + ".amr";
			// Registers a one-second clip for that path so the shadow player can prepare it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
			View row = row(0);
			ChatMsgAdapter adapter = adapter();

			row.findViewById(R.id.i_tv_chatccl).performClick();
			// The download finishes off the main thread, so the test polls for up to 10 s,
			// draining the main looper each time.
			for (long end = System.currentTimeMillis() + 10000; !adapter._playState && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}

			assertEquals(clip.length, new File(path).length());
			assertTrue(adapter._playState);
			assertTrue(((ImageView) row.findViewById(R.id.iv_chatting_l)).getDrawable() instanceof AnimationDrawable);
			// A second tap on the same row stops playback.
			row.findViewById(R.id.i_tv_chatccl).performClick();
			assertFalse(adapter._playState);
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port open.
			server.stop(0);
		}
	}

	@Test
	public void playingAnotherClipReleasesTheLastPlayer() throws Exception {
		for (int i = 0; i < 2; i++) {
			ChatVoiceMsg voice = new ChatVoiceMsg();
			voice.voiceurl = "http://127.0.0.1/v.amr";
			voice.voicelocal = File.createTempFile("voice", ".amr", app.getCacheDir()).getPath(); // nothing to fetch
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.voicelocal), new ShadowMediaPlayer.MediaInfo(1000, 0));
			fromAgent(voice);
		}
		row(0).findViewById(R.id.i_tv_chatccl).performClick();
		// Read by reflection because the adapter keeps its player in a private field.
		MediaPlayer first = ReflectionHelpers.getField(adapter(), "_mediaPlayer");
		row(1).findViewById(R.id.i_tv_chatccl).performClick();

		assertTrue(adapter()._playState);
		// Starting the second clip moves the first player to END, meaning it was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void aRowWithNothingToShowIsBlankAndNeverAnotherMessagesRow() {
		// Row 0 is a picture without a thumbnail, row 1 has unknown msgtype 7, rows 2 and 3 are
		// system subtypes 517 and 522.
		fromAgent(new ChatPictureMsg()); // no thumbnail
		ChatTextMsg unknown = text("?");
		unknown.msgtype = 7;
		fromAgent(unknown);
		fromAgent(system(517));
		fromAgent(system(522));

		assertNotNull(row(0));
		assertNotNull(row(1));
		// Row 3's view is offered for recycling at position 2. The blank result lacks the system
		// text view, so the other message's row was not handed back.
		View blank = adapter().getView(2, row(3), null);
		assertNull(blank.findViewById(R.id.tv_systemmsg_text));
		// The blank view offered back for position 3 is not reused either; the proper notice row
		// is built.
		assertEquals(chat.getString(R.string.xn_historyinfo), text(adapter().getView(3, blank, null), R.id.tv_systemmsg_text));
	}

	@Test
	public void eachMessageTakesItsRow() throws Exception {
		fromAgent(text("你好"));
		fromVisitor(text("在吗"), 2);
		fromAgent(picture("jpg", "http://127.0.0.1/p.jpg", 0));
		fromAgent(picture("gif", "http://127.0.0.1/p.gif", 0));
		// isemotion 1 puts even a png into the gif web view row.
		fromAgent(picture("png", "http://127.0.0.1/e.gif", 1));
		ChatVoiceMsg voice = new ChatVoiceMsg();
		voice.voiceurl = "http://127.0.0.1/v.amr";
		voice.voicemp3 = "http://127.0.0.1/v.mp3";
		voice.voicelength = 5;
		fromAgent(voice);
		fromAgent(card());

		assertEquals("你好", text(row(0), R.id.tv_chatcontent));
		assertEquals("小雨", text(row(0), R.id.l_text_uname));
		assertEquals("在吗", text(row(1), R.id.sdk_tv_chatcontent));
		assertNotNull(row(2).findViewById(R.id.l_tv_chatimage));
		assertNotNull(row(3).findViewById(R.id.wv_l_gif_picture));
		assertNotNull(row(4).findViewById(R.id.wv_l_gif_picture));
		// The length label carries a trailing space after the seconds mark.
		assertEquals("5″ ", text(row(5), R.id.tv_length_l));
		View card = row(6);
		assertEquals(View.VISIBLE, card.findViewById(R.id.xncard).getVisibility());
		// A card row shows the card block and hides the plain text view.
		assertEquals(View.GONE, card.findViewById(R.id.tv_chatcontent).getVisibility());
		assertEquals("标题", text(card, R.id.cardTitle));
	}

	@Test
	public void systemNoticesShowTheirTexts() {
		// The queue count 3 appears in the 660 notice's text.
		chatData.queuingmnum = 3;
		for (int subtype : new int[] { 663, 661, 660, 522, 53 }) {
			fromAgent(system(subtype));
		}

		assertEquals("小雨为您服务", text(row(0), R.id.tv_systemmsg_text));
		assertEquals(View.GONE, row(0).findViewById(R.id.tv_systemmsg_text2).getVisibility());
		// Rows 1 and 2 (subtypes 661 and 660) also show the leave-message link, while 663 hides
		// it.
		assertEquals(chat.getString(R.string.xn_kefu_leave2), text(row(1), R.id.tv_systemmsg_text));
		assertEquals("您前面还有3人在排队", text(row(2), R.id.tv_systemmsg_text));
		for (int i = 1; i <= 2; i++) {
			assertEquals(View.VISIBLE, row(i).findViewById(R.id.tv_systemmsg_text2).getVisibility());
			assertEquals(chat.getString(R.string.xn_leavemesg_words_hint), text(row(i), R.id.tv_systemmsg_text2));
		}
		assertEquals(chat.getString(R.string.xn_historyinfo), text(row(3), R.id.tv_systemmsg_text));
		assertEquals(chat.getString(R.string.xn_valuation_submit), text(row(4), R.id.tv_systemmsg_text));
	}

	@Test
	public void modelOneSwapsTheSides() {
		// Reopens the chat under model 1, replacing the one @Before opened.
		openChat(1, new ChatParamsBody());
		fromAgent(text("客服"));
		fromVisitor(text("访客"), 2);

		// Model 1 swaps the views: agent text goes to sdk_tv_chatcontent and visitor text to
		// tv_chatcontent.
		assertEquals("客服", text(row(0), R.id.sdk_tv_chatcontent));
		assertEquals("访客", text(row(1), R.id.tv_chatcontent));
	}

	@Test
	public void longPressCopiesTheText() {
		// The trailing space is dropped from what gets copied.
		fromVisitor(text("复制我 "), 2);
		row(0).findViewById(R.id.sdk_tv_chatcontent).performLongClick();

		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_copytext).performClick();
		assertEquals("复制我", clipboard());
	}

	@Test
	public void aCardOffersToCopyItsUrl() {
		fromAgent(card());
		row(0).findViewById(R.id.copyurl).performLongClick();

		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_copyurl).getVisibility());
		popup.findViewById(R.id.btn_copyurl).performClick();
		assertEquals("http://127.0.0.1/x", clipboard());
	}

	@Test
	public void theFailedIconResendsTheMessage() {
		chatData._XNSDKAuthority = 1;
		// Status 3 shows the failed icon. Tapping it resends the same object in place, so the list
		// stays at one entry and the status becomes 2.
		ChatTextMsg msg = fromVisitor(text("重发"), 3);
		View failed = row(0).findViewById(R.id.iv_rt_false);
		assertEquals(View.VISIBLE, failed.getVisibility());

		failed.performClick();
		assertEquals(1, chatData.ui_wholemsglist.size());
		assertSame(msg, chatData.ui_wholemsglist.get(0));
		assertEquals(2, msg.sendstatus);
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.iv_rt_false).getVisibility());
	}

	@Test
	public void sendStatusPicksSpinnerOrFailedIcon() {
		// Each entry is a status followed by the spinner and failed-icon visibilities expected for
		// it; for example, status 3 gives spinner INVISIBLE and failed VISIBLE.
		int[][] shown = { { 0, View.VISIBLE, View.INVISIBLE }, { 1, View.VISIBLE, View.INVISIBLE },
				{ 2, View.INVISIBLE, View.INVISIBLE }, { 3, View.INVISIBLE, View.VISIBLE } };
		for (int[] s : shown) {
			// Added in table order, so row i carries status shown[i][0].
			fromVisitor(text("状态" + s[0]), s[0]);
		}
		for (int i = 0; i < shown.length; i++) {
			assertEquals("spinner " + i, shown[i][1], row(i).findViewById(R.id.pb_text).getVisibility());
			assertEquals("failed " + i, shown[i][2], row(i).findViewById(R.id.iv_rt_false).getVisibility());
		}
	}

	@Test
	public void aRowShowsItsTimeOnlyAfterAPauseAndItsDateUnlessFromToday() {
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		// The four rows come a month ago, then 120 s ago, then 20 s later, then 40 s after that.
		long t = System.currentTimeMillis() - 120000;
		for (long at : new long[] { monthAgo.getTimeInMillis(), t, t + 20000, t + 60000 }) {
			ChatTextMsg msg = text("时间");
			msg.msgtime = at;
			fromAgent(msg);
		}

		// The month-old row is not from today, so its time includes the date.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(monthAgo.getTime()), text(row(0), R.id.tv_lt_sendtime));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_lt_sendtime).getVisibility());
		// 20 s after the previous row hides the time, while the following 40 s gap shows it again.
		assertEquals(View.GONE, row(2).findViewById(R.id.tv_lt_sendtime).getVisibility());
		assertEquals(View.VISIBLE, row(3).findViewById(R.id.tv_lt_sendtime).getVisibility());
	}

	private ChatTextMsg text(String s) {
		ChatTextMsg msg = new ChatTextMsg();
		msg.textmsg = s;
		return msg;
	}

	private ChatTextMsg card() {
		ChatTextMsg msg = text("看看这个");
		msg.isCard = true;
		msg.cUrl = "http://127.0.0.1/x";
		msg.cardTitle = "标题";
		msg.description = "描述";
		return msg;
	}

	private ChatSystemMsg system(int subtype) {
		ChatSystemMsg msg = new ChatSystemMsg();
		msg.msgsubtype = subtype;
		msg.textmsg = "小雨";
		return msg;
	}

	/** A picture whose files are already on disk, so that nothing is fetched. */
	private ChatPictureMsg picture(String type, String source, int isemotion) throws Exception {
		// A random name keeps files apart; one byte is written so the file is not empty.
		File local = new File(app.getCacheDir(), "p" + UUID.randomUUID());
		FileOutputStream out = new FileOutputStream(local);
		out.write(1);
		out.close();
		ChatPictureMsg msg = new ChatPictureMsg();
		msg.picturetype = type;
		msg.picturesource = msg.picturethumb = source;
		// Source and thumb share one URL, and both local paths point to the same file.
		msg.picturelocal = msg.picturethumblocal = local.getPath();
		msg.isemotion = isemotion;
		return msg;
	}

	private <T extends BaseMessage> T fromVisitor(T msg, int sendstatus) {
		msg.uid = "guest1";
		msg.msgid = UUID.randomUUID().toString();
		// Visitor rows get the current time, a chosen send status and no display name.
		msg.msgtime = System.currentTimeMillis();
		msg.sendstatus = sendstatus;
		XNSDKUICore.getInstance().onChatMsg(chatData._chatsessionid, msg);
		return msg;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private String clipboard() {
		// Reads the text of the clipboard's first item.
		return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}
}
