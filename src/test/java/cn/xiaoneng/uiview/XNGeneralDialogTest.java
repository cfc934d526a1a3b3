/*
 * Checks XNGeneralDialog built by getInstance with a message, a confirm text and a cancel text.
 * Each button is expected to call the listener and close the dialog. With a null listener, the
 * cancel button and its divider view1 are hidden, and confirm alone closes the dialog. The
 * listener records each call in calls together with the name it receives.
 */
package cn.xiaoneng.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XNGeneralDialogTest {

	/**
	 * JUnit builds a new test object for each test, so each test gets its own activity and its own
	 * calls list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<String>();
	private final XNGeneralDialog.OnCustomDialogListener listener = new XNGeneralDialog.OnCustomDialogListener() {
		@Override
		public void back(String name) {
			calls.add("back:" + name);
		}

		@Override
		public void confirm(String name) {
			calls.add("confirm:" + name);
		}
	};

	private XNGeneralDialog show(XNGeneralDialog.OnCustomDialogListener l) {
		// The content, confirm and cancel texts are distinct, so each assert below can tell which
		// view holds which text.
		XNGeneralDialog dialog = XNGeneralDialog.getInstance(activity, R.style.XNDialog, "确定结束对话吗？", "好", "不", l);
		dialog.show();
		return dialog;
	}

	@Test
	public void confirmAndCancelReachTheListenerAndClose() {
		XNGeneralDialog dialog = show(listener);
		assertEquals("确定结束对话吗？", ((TextView) dialog.findViewById(R.id.tv_contents)).getText().toString());
		assertEquals("好", ((TextView) dialog.findViewById(R.id.tv_toconfirm)).getText().toString());
		dialog.findViewById(R.id.tv_toconfirm).performClick();
		assertFalse(dialog.isShowing());

		dialog = show(listener);
		assertEquals("不", ((TextView) dialog.findViewById(R.id.tv_tocancel)).getText().toString());
		dialog.findViewById(R.id.tv_tocancel).performClick();
		assertFalse(dialog.isShowing());
		// Both calls receive an empty name, so each entry ends right after the colon.
		assertEquals("[confirm:, back:]", calls.toString());
	}

	@Test
	public void withoutAListenerOnlyConfirmShows() {
		XNGeneralDialog dialog = show(null);
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_tocancel).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.view1).getVisibility());
		// Even with no listener and no cancel button, the dialog still shows.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tv_toconfirm).performClick();
		assertFalse(dialog.isShowing());
	}
}
