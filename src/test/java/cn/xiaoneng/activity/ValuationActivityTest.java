/*
 * Tests the rating screen reached through the first entry of the function panel behind the plus
 * button. Confirming finishes the screen, marks the session rated, adds one system row, and
 * changes the entry's label and icon. Cancelling finishes with no row. The chosen score, status
 * and capped proposal show up in the fields and in the sent row. ratingEntry and openRating are
 * the shared path into the screen.
 */
package cn.xiaoneng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xiaoneng.ChatTestBase;
import cn.xiaoneng.chatmsg.ChatSystemMsg;

import com.xiaoneng.xnchatui.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ValuationActivityTest extends ChatTestBase {

	/** The function panel's first entry, as the plus button shows it. */
	private View ratingEntry() {
		chat.findViewById(R.id.btn_plus).performClick();
		// Runs the panel's delayed work so the pager has its pages.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_contains);
		// Only a GridView child holds the function entries, so each child is checked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				GridView grid = (GridView) pager.getChildAt(i);
				return grid.getAdapter().getView(0, null, grid);
			}
		}
		// Fails the test if the panel holds no grid.
		throw new AssertionError("no function grid");
	}

	private ValuationActivity openRating() {
		// Authority 1 is set so the entry tap goes through to the rating screen.
		chatData._XNSDKAuthority = 1;
		ratingEntry().findViewById(R.id.messageFunctionBtn).performClick();
		// The started intent is captured and then built by hand.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ValuationActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ValuationActivity.class, started).setup().get();
	}

	@Test
	public void submittingARatingShowsTheRowAndMarksTheEntryRated() {
		ValuationActivity rating = openRating();
		rating.findViewById(R.id.sdk_define).performClick();

		assertTrue(rating.isFinishing());
		assertTrue(chatData._ealuated);
		assertEquals(1, adapter().getCount());
		// The added row is a system message of subtype 53 showing the submit text.
		assertEquals(53, ((ChatSystemMsg) chatData.ui_wholemsglist.get(0)).msgsubtype);
		assertEquals(chat.getString(R.string.xn_valuation_submit),
				((TextView) row(0).findViewById(R.id.tv_systemmsg_text)).getText().toString());

		View entry = ratingEntry();
		assertEquals(chat.getString(R.string.xn_sdk_havevaluation),
				((TextView) entry.findViewById(R.id.messageFunctionName)).getText().toString());
		ImageView icon = (ImageView) entry.findViewById(R.id.messageFunctionBtn);
		// After rating, the entry's icon is created from R.drawable.summary.
		assertEquals(R.drawable.summary, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cancelSendsNothing() {
		ValuationActivity rating = openRating();
		rating.findViewById(R.id.sdk_cancel).performClick();
		assertTrue(rating.isFinishing());
		assertEquals(0, chatData.ui_wholemsglist.size());
		assertFalse(chatData._ealuated);
	}

	@Test
	public void sendsTheChosenScoreAndStatusWithTheProposalCutAt200() {
		ValuationActivity rating = openRating();
		rating.findViewById(R.id.re_displeasure).performClick();
		rating.findViewById(R.id.unsolved).performClick();
		EditText proposal = (EditText) rating.findViewById(R.id.sdk_support);
		// A leading space plus 250 characters makes 251, cut to 200, so the space takes one of the
		// 200 places.
		proposal.setText(" " + "慢".repeat(250));
		assertEquals(200, proposal.getText().length());
		assertEquals(rating.getString(R.string.xn_inputvaluatuion_maxsize), ShadowToast.getTextOfLatestToast());

		// Values the two taps produce; the test checks them exactly.
		assertEquals(2, rating.evaluate);
		assertEquals(10, rating.solvestatus);

		rating.findViewById(R.id.sdk_define).performClick();
		// The sent text is trimmed, which leaves 199 characters of the 200.
		assertEquals("慢".repeat(199), chatData.ui_wholemsglist.get(0).textmsg);
	}
}
