/*
 * Collects a rating for the current chat session and sends it as a system message. Five rows set a
 * score from 5 down to 1, and three buttons set a solve status of 30, 10 or 20. Each click stores
 * its value in a field and then calls a recolor method, which highlights the one matching view and
 * resets the others. A TextWatcher caps the suggestion at 200 characters. Confirm resets the
 * session's _evaluateFlagNum, sends a subtype 53 message built from the score, status and
 * suggestion, and closes the activity. Cancel sets toDestoryChatSession to false and closes the
 * activity.
 */
package cn.xiaoneng.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.coreapi.SystemMessageBody;
import cn.xiaoneng.coreapi.XNChatSDK;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.utils.XNLOG;

import com.xiaoneng.xnchatui.R;

public class ValuationActivity extends Activity {

	RelativeLayout re;
	// 满意度
	ImageView item_vgood;
	TextView sdk_item_vgood;
	ImageView item_good;
	TextView sdk_item_good;
	ImageView item_ordinary;
	TextView sdk_item_ordinary;
	ImageView item_displeasure;
	TextView sdk_item_displeasure;
	ImageView item_ungood;
	TextView sdk_item_ungood;
	TextView sdk_cancel;
	TextView sdk_define;
	EditText et_proposal;

	// 是否解决
	TextView tv_solved;
	TextView tv_unsolved;
	TextView tv_solving;

	/**
	 * Current score; the row listeners only set 1 to 5, and the screen opens at 5.
	 */
	int evaluate = 5;
	/**
	 * Current solve status: the listeners set 30 for solved, 10 for unsolved and 20 for solving,
	 * and the screen opens at 30.
	 */
	int solvestatus = 30;

	/**
	 * Fetched in initView and used only to hide the soft keyboard when the background is touched.
	 */
	private InputMethodManager manager = null;
	RelativeLayout re_vgood, re_good, re_ordinary, rl_valu, re_displeasure,
			re_ungood;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_activity_valuationpage);
		initView();
	}

	private void initView() {

		item_vgood = (ImageView) findViewById(R.id.item_vgood);
		sdk_item_vgood = (TextView) findViewById(R.id.sdk_item_vgood);
		item_good = (ImageView) findViewById(R.id.item_good);
		sdk_item_good = (TextView) findViewById(R.id.sdk_item_good);
		item_ordinary = (ImageView) findViewById(R.id.item_ordinary);
		sdk_item_ordinary = (TextView) findViewById(R.id.sdk_item_ordinary);
		item_displeasure = (ImageView) findViewById(R.id.item_displeasure);
		sdk_item_displeasure = (TextView) findViewById(R.id.sdk_item_displeasure);
		item_ungood = (ImageView) findViewById(R.id.item_ungood);
		sdk_item_ungood = (TextView) findViewById(R.id.sdk_item_ungood);
		sdk_cancel = (TextView) findViewById(R.id.sdk_cancel);
		sdk_define = (TextView) findViewById(R.id.sdk_define);

		re_vgood = (RelativeLayout) findViewById(R.id.re_vgood);
		re_good = (RelativeLayout) findViewById(R.id.re_good);
		re_ordinary = (RelativeLayout) findViewById(R.id.re_ordinary);
		re_displeasure = (RelativeLayout) findViewById(R.id.re_displeasure);
		re_ungood = (RelativeLayout) findViewById(R.id.re_ungood);
		rl_valu = (RelativeLayout) findViewById(R.id.rl_valu);

		// 建议
		et_proposal = (EditText) findViewById(R.id.sdk_support);
		// mTextWatcher is a field initializer, so it has already been built when onCreate reaches
		// this line.
		et_proposal.addTextChangedListener(mTextWatcher);

		// 是否解决
		tv_solved = (TextView) findViewById(R.id.solved);
		tv_unsolved = (TextView) findViewById(R.id.unsolved);
		tv_solving = (TextView) findViewById(R.id.solving);

		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Pressing or dragging on the background hides the soft keyboard. Returning false
		// leaves the event unconsumed.
		rl_valu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (v.getId() == R.id.rl_valu) {
						if (getCurrentFocus() != null
								&& getCurrentFocus().getWindowToken() != null) {
							// HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it
							// explicitly.
							manager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (v.getId() == R.id.rl_valu) {
						if (getCurrentFocus() != null
								&& getCurrentFocus().getWindowToken() != null) {
							manager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}

					break;
				case MotionEvent.ACTION_UP:
					if (v.getId() == R.id.rl_valu) {

					}
					break;
				}

				return false;
			}
		});

		// The defaults are painted before the listeners are set up, so the page opens with score 5
		// and status 30 highlighted.
		mScoreColorselect(evaluate);
		mSolveColorselect(solvestatus);
		initdata();

	}

	private void initdata() {
		// The five rows map to scores in order: re_vgood 5, re_good 4, re_ordinary 3,
		// re_displeasure 2, re_ungood 1.
		re_vgood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 5;
				mScoreColorselect(evaluate);
			}
		});

		re_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 4;
				mScoreColorselect(evaluate);
			}
		});

		re_ordinary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 3;
				mScoreColorselect(evaluate);
			}
		});
		re_displeasure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 2;
				mScoreColorselect(evaluate);
			}
		});

		re_ungood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 1;
				mScoreColorselect(evaluate);
			}
		});

		tv_solved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				solvestatus = 30;
				mSolveColorselect(solvestatus);
			}
		});

		tv_unsolved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				solvestatus = 10;
				mSolveColorselect(solvestatus);
			}
		});

		tv_solving.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				solvestatus = 20;
				mSolveColorselect(solvestatus);
			}
		});

		sdk_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends nothing; it only clears this flag on the current session data
				// before closing.
				XNSDKUICore.getInstance().getCurrentChatSessionData().toDestoryChatSession = false;
				ValuationActivity.this.finish();
			}
		});

		sdk_define.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is reset before the message is built and sent.
				XNSDKUICore.getInstance().getCurrentChatSessionData()._evaluateFlagNum = 0;
				SystemMessageBody chatmessage = new SystemMessageBody();
				// evaluation message subtype
				chatmessage.msgsubtype = 53;
				chatmessage.score = evaluate;
				chatmessage.solvestatus = solvestatus;
				// Leading and trailing spaces are dropped. The watcher has already capped the text
				// at 200 characters.
				chatmessage.proposal = et_proposal.getText().toString().trim();
				chatmessage.isonlyone = true;
				// The session id is read from XNSDKUICore when the message is sent, not when the
				// activity opens.
				XNChatSDK.getInstance().sendSystemMessage(
						XNSDKUICore.getInstance().getCurrentChatSessionid(),
						chatmessage);
				ValuationActivity.this.finish();
			}
		});
	}

	/**
	 * Each of the three buttons is checked on its own. The match gets the valuation background and
	 * white text, and the others get valuation2 and black text. A status outside 10, 20 and 30
	 * leaves all three unselected.
	 */
	private void mSolveColorselect(int status) {
		if (status == 30) {
			tv_solved.setBackgroundResource(R.drawable.valuation);
			tv_solved.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_white));
		} else {
			tv_solved.setBackgroundResource(R.drawable.valuation2);
			tv_solved.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_black));
		}
		if (status == 10) {
			tv_unsolved.setBackgroundResource(R.drawable.valuation);
			tv_unsolved.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_white));
		} else {
			tv_unsolved.setBackgroundResource(R.drawable.valuation2);
			tv_unsolved.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_black));
		}
		if (status == 20) {
			tv_solving.setBackgroundResource(R.drawable.valuation);
			tv_solving.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_white));
		} else {
			tv_solving.setBackgroundResource(R.drawable.valuation2);
			tv_solving.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_black));
		}
	}

	/**
	 * Each score is checked on its own, 5 for vgood down to 1 for ungood. The match gets the
	 * sdk_pj_item_select icon and the xn_sdk_head_bg color, and the others get sdk_pj_item_un and
	 * gray. A score outside 1 to 5 leaves none selected.
	 */
	private void mScoreColorselect(int score) {
		if (score == 5) {
			item_vgood.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_vgood
					.setTextColor(ValuationActivity.this.getResources()
							.getColor(R.color.xn_sdk_head_bg));
		} else {
			item_vgood.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_vgood.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_gray));
		}
		if (score == 4) {
			item_good.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_good
					.setTextColor(ValuationActivity.this.getResources()
							.getColor(R.color.xn_sdk_head_bg));
		} else {
			item_good.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_good.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_gray));
		}
		if (score == 3) {
			item_ordinary.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_ordinary.setTextColor(ValuationActivity.this
					.getResources().getColor(R.color.xn_sdk_head_bg));
		} else {
			item_ordinary.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_ordinary.setTextColor(ValuationActivity.this
					.getResources().getColor(R.color.xn_gray));
		}
		if (score == 2) {
			item_displeasure.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_displeasure.setTextColor(ValuationActivity.this
					.getResources().getColor(R.color.xn_sdk_head_bg));
		} else {
			item_displeasure.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_displeasure.setTextColor(ValuationActivity.this
					.getResources().getColor(R.color.xn_gray));
		}
		if (score == 1) {
			item_ungood.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_ungood
					.setTextColor(ValuationActivity.this.getResources()
							.getColor(R.color.xn_sdk_head_bg));
		} else {
			item_ungood.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_ungood.setTextColor(ValuationActivity.this.getResources()
					.getColor(R.color.xn_gray));
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		// Holds the text seen by the latest onTextChanged, which the limit check in
		// afterTextChanged then reads.
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				int number = 200;// 设置的字数限制
				// Pasting until the text is 230 characters long gives 230 > 200: a toast shows,
				// the text is cut to its first 200 characters, and a cursor end at 230 is clamped
				// to 200.
				if (temp.length() > number) {
					Toast.makeText(
							ValuationActivity.this.getApplicationContext(),
							getResources().getString(
									R.string.xn_inputvaluatuion_maxsize),
							Toast.LENGTH_SHORT).show();
					int selEndIndex = Selection.getSelectionEnd(s);
					String str = s.toString();
					// 截取新字符串
					String newStr = str.substring(0, number);
					// setText fires this watcher again, but the text is then exactly 200
					// characters long, which passes the check, so the trimming does not repeat.
					et_proposal.setText(newStr);
					s = et_proposal.getText();
					// 新字符串的长度
					int newLen = s.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = s.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(s, selEndIndex);

				}
			} catch (Exception e) {
				// Any exception is only logged, and the text is left as it was.
				XNLOG.e(new String[] { "Exception afterTextChanged "
						+ e.toString() });
			}

		}
	};

}
