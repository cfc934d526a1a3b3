/*
 * Drives the chat screen's input bar built by ChatTestBase: the face, plus and voice buttons, the
 * emoji pager and the record button. tap clicks a view and runs the main looper for 200 ms so that
 * posted work is done before the asserts. record sends a down and an up event stamped millis
 * apart. Most tests first set _XNSDKAuthority to 1, which lets the buttons act; the licence test
 * leaves it unset and gets the provider dialog instead. The busy-state test sets chatData flags
 * one at a time and checks the toast each one gives.
 */
package cn.xiaoneng.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.chatmsg.ChatVoiceMsg;

import com.xiaoneng.xnchatui.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FaceRelativeLayoutTest extends ChatTestBase {

	private EditText input() {
		return (EditText) chat.findViewById(R.id.et_sendmessage);
	}

	private void tap(int id) {
		chat.findViewById(id).performClick();
		// idleMainLooper advances the fake clock, so work posted with a delay of up to 200 ms also
		// runs.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	/** Holds the record button for the given time and lets go. */
	private void record(long millis) {
		View record = chat.findViewById(R.id.btn_record);
		long down = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The hold time exists only in the event times: the up event is stamped millis after the
		// down, and nothing really waits.
		record.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void faceButtonOpensTheEmojiPageWhoseKeysInsertAndDelete() {
		chatData._XNSDKAuthority = 1;
		tap(R.id.btn_face);

		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_facechoose).getVisibility());
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_contains);
		assertEquals(3, pager.getAdapter().getCount());
		// Of the 3 pages, the middle one is shown first.
		assertEquals(1, pager.getCurrentItem());
		GridView grid = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				// Only one GridView may be among the pager's children; a second one fails here.
				assertNull(grid);
				grid = (GridView) pager.getChildAt(i);
			}
		}
		// The page has 21 keys. Key 0 inserts a face and key 20, the last, deletes.
		assertEquals(21, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		Spanned text = input().getText();
		assertEquals("[微笑] ", text.toString());
		// The tag's 4 characters carry one ImageSpan, so the face shows as a picture; the trailing
		// space is plain text.
		assertEquals(1, text.getSpans(0, 4, ImageSpan.class).length);
		// Text in the box brings up the send button.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_send).getVisibility());

		grid.performItemClick(null, 20, 20);
		// One tap on the delete key removes the tag and its space together, leaving the box empty.
		assertEquals("", input().getText().toString());
	}

	@Test
	public void pressingTheRecordButtonSendsAVoiceRow() {
		chatData._XNSDKAuthority = 1;
		tap(R.id.btn_voice);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_record).getVisibility());
		assertEquals(View.GONE, input().getVisibility());

		// Holding for 2000 ms gives a voicelength of 2, counted in seconds.
		record(2000);

		assertEquals(1, adapter().getCount());
		ChatVoiceMsg sent = (ChatVoiceMsg) chatData.ui_wholemsglist.get(0);
		assertEquals(2, sent.voicelength);
		assertNotNull(row(0).findViewById(R.id.i_tv_chatcc));
	}

	@Test
	public void leavingVoiceModeByAPanelButtonLetsOneTapReturnToIt() {
		chatData._XNSDKAuthority = 1;
		tap(R.id.btn_voice);
		// Each panel button is tried in turn from voice mode, and each time a single voice tap
		// goes back to it.
		for (int panel : new int[] { R.id.btn_face, R.id.btn_plus }) {
			tap(panel);
			assertEquals(View.VISIBLE, input().getVisibility());
			tap(R.id.btn_voice);
			assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_record).getVisibility());
		}
	}

	@Test
	public void afterSwitchingPanelsOneTapOnTheSameButtonClosesIt() {
		chatData._XNSDKAuthority = 1;
		View panel = chat.findViewById(R.id.ll_facechoose);
		tap(R.id.btn_face);
		// Face and plus share ll_facechoose, so switching from one to the other keeps it open.
		tap(R.id.btn_plus);
		assertEquals(View.VISIBLE, panel.getVisibility());
		tap(R.id.btn_plus);
		assertEquals(View.GONE, panel.getVisibility());
		tap(R.id.btn_face);
		assertEquals(View.VISIBLE, panel.getVisibility());
		tap(R.id.btn_face);
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void aRecordingUnderASecondIsRefused() {
		chatData._XNSDKAuthority = 1;
		tap(R.id.btn_voice);
		record(500);
		assertEquals(0, chatData.ui_wholemsglist.size());
		// 500 ms is under a second, so nothing is sent and the too-short toast shows.
		assertEquals(chat.getString(R.string.xn_record_tooshort), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheLicenceRefusedInputButtonsOnlyShowTheProviderDialog() {
		tap(R.id.btn_face);
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_contents);
		assertEquals(chat.getString(R.string.xn_contact_provider), tip.getText().toString());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_facechoose).getVisibility());

		tap(R.id.btn_voice);
		// Voice mode is not entered: the record button stays INVISIBLE and holding it sends
		// nothing.
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.btn_record).getVisibility());
		record(2000);
		assertEquals(0, chatData.ui_wholemsglist.size());
	}

	@Test
	public void busyStatesRefuseButtonsWithTheirToastsUnlessTheNetIsDown() {
		chatData._XNSDKAuthority = 1;
		// While local or history messages are not ready, a tap does nothing at all, neither a
		// dialog nor a toast.
		chatData._LocalOrHistoryMsgReady = false;
		tap(R.id.btn_voice);
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.btn_record).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, ShadowToast.shownToastCount());
		chatData._LocalOrHistoryMsgReady = true;

		chatData._isRequestingKf = true;
		tap(R.id.btn_plus);
		assertEquals(chat.getString(R.string.xn_requestkf), ShadowToast.getTextOfLatestToast());
		chatData._isRequestingKf = false;
		// Each busy flag is cleared before the next one is set, so each toast comes from one flag
		// alone.
		chatData._ui_offline = true;
		tap(R.id.btn_face);
		assertEquals(chat.getString(R.string.xn_leave), ShadowToast.getTextOfLatestToast());
		chatData._ui_offline = false;
		chatData._isQueuing = true;
		tap(R.id.btn_voice);
		assertEquals(chat.getString(R.string.xn_queuing_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, chat.findViewById(R.id.ll_facechoose).getVisibility());
		assertEquals(View.INVISIBLE, chat.findViewById(R.id.btn_record).getVisibility());

		// _isQueuing is still true, yet with the net down the tap goes through: there is no fourth
		// toast and the record button shows.
		chatData._isNetInvalid = true;
		tap(R.id.btn_voice);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_record).getVisibility());
	}
}
