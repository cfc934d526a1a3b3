/*
 * Shows the text as a short toast; an exception from the toast is logged, not thrown.
 */
package cn.xiaoneng.uiutils;

import android.content.Context;
import android.widget.Toast;

import cn.xiaoneng.utils.XNLOG;

/**
 * Shows short toasts for the input bar.
 */
public class ToastUtils {

	public void showToast(Context context, String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			XNLOG.e("Exception showToast ", e.toString());
		}
	}
}
