/*
 * Confirm/cancel alert dialog whose texts and listener live in static fields: getInstance stores
 * them and builds a new non-cancelable dialog, onCreate inflates the layout and applies them, and
 * each button calls the listener and then dismisses. The latest instance is kept statically so
 * that dismissGeneralDialog can close it.
 */
package cn.xiaoneng.uiview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

public class XNGeneralDialog extends AlertDialog {
	
	TextView tv_title;
	TextView tv_contents;
	TextView tv_toconfirm,tv_tocancel;
	View view1;
	private static XNGeneralDialog xndialog = null;
	private static String thistiptext =null;
	private static String cancletext = null;
	private static String confirmtext = null;
	static Context lastContext = null;
	/**
	 * Because the texts and listener are static, each getInstance call also changes what an
	 * earlier instance uses if that instance is created or clicked afterwards.
	 */
	private static OnCustomDialogListener _customDialogListener;
	
	
	public static  XNGeneralDialog getInstance(Context context, int theme,
			String tiptext,String confirm,String cancle,OnCustomDialogListener oncustomdialogListener) {
		
			_customDialogListener=oncustomdialogListener;
		    xndialog = new XNGeneralDialog(context, theme);
		    xndialog.setCancelable(false);
		    xndialog.setCanceledOnTouchOutside(false);
		thistiptext=tiptext;
		cancletext=cancle;
		confirmtext=confirm;
		// Views are looked up only in onCreate, so on a freshly built dialog these are null and
		// the texts are applied later from the static fields.
		if(xndialog.tv_contents != null )
		xndialog.tv_contents.setText(thistiptext);
		if(xndialog.tv_tocancel != null )
		xndialog.tv_tocancel.setText(cancletext);
		if(xndialog.tv_toconfirm != null )
		xndialog.tv_toconfirm.setText(confirmtext);
		return xndialog;
	}
	
	public XNGeneralDialog(Context context, int theme) {
		super(context, theme);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xn_normal_dialog);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_contents=(TextView)findViewById(R.id.tv_contents);
		tv_contents.setText(thistiptext);
		tv_toconfirm=(TextView)findViewById(R.id.tv_toconfirm);
		tv_tocancel=(TextView)findViewById(R.id.tv_tocancel);
		view1=findViewById(R.id.view1);
		tv_toconfirm.setText(confirmtext);
		tv_tocancel.setText(cancletext);
		
		// The cancel button and its divider view1 are shown only when both a listener and cancel
		// text are present; otherwise only confirm remains.
		if (_customDialogListener != null && cancletext != null)
			tv_tocancel.setVisibility(View.VISIBLE);
		else{
			view1.setVisibility(View.GONE);
			tv_tocancel.setVisibility(View.GONE);
		}
		tv_toconfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_customDialogListener!=null)
				_customDialogListener.confirm("");
				dismiss();				
			}
		});
		tv_tocancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_customDialogListener!=null)
				_customDialogListener.back("");
				dismiss();				
			}
		});
		
	}
	public interface OnCustomDialogListener {

		public void back(String name);

		public void confirm(String name);
	}

	public static void dismissGeneralDialog() {

		if (xndialog != null && xndialog.isShowing()) {

			xndialog.dismiss();
		}

	}
}
