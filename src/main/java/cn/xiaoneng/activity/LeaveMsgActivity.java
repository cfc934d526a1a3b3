/*
 * Builds the leave-message form and sends its trimmed text and contact through the core for the
 * session's setting. The session is fetched from XNSDKUICore by the intent's id. An unknown id
 * makes a new, empty session whose licence starts at -1, so submitting then only shows the contact
 * dialog. A submit checks the licence, then the text, and only then sends, toasts and closes.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.uicore.ChatSessionData;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.uiview.XNGeneralDialog;

import com.xiaoneng.xnchatui.R;

/**
 * Leaves a message, with a contact, for the setting of the session in extra "chatSessionId".
 */
public class LeaveMsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_leavemsg);
		// The session is final so the click listener can read it; a missing extra still gives a
		// session, because the lookup creates one.
		final ChatSessionData chatData = XNSDKUICore.getInstance().getChatSessionData(
				getIntent().getStringExtra("chatSessionId"));
		final EditText et_content = (EditText) findViewById(R.id.et_leavemsg_content);
		final EditText et_contact = (EditText) findViewById(R.id.et_leavemsg_contact);

		findViewById(R.id.btn_leavemsg_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like every input action, leaving a message needs the site's licence.
				if (chatData._XNSDKAuthority == -1) {
					XNGeneralDialog.getInstance(LeaveMsgActivity.this, R.style.XNDialog,
							getResources().getString(R.string.xn_contact_provider),
							getResources().getString(R.string.xn_confirm),
							getResources().getString(R.string.xn_cancel), null).show();
					return;
				}
				String content = et_content.getText().toString().trim();
				// Text of only spaces counts as empty after trimming; the contact may be left
				// empty.
				if (content.length() == 0) {
					Toast.makeText(LeaveMsgActivity.this, getResources().getString(R.string.xn_leavemsg_empty),
							Toast.LENGTH_SHORT).show();
					return;
				}
				XNChatSDK.getInstance().sendLeaveMessage(chatData._settingid, content,
						et_contact.getText().toString().trim());
				Toast.makeText(LeaveMsgActivity.this, getResources().getString(R.string.xn_leavemsg_sent),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
