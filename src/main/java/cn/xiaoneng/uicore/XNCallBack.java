package cn.xiaoneng.uicore;

import android.content.Context;
import android.content.Intent;

import cn.xiaoneng.activity.ValuationActivity;
import cn.xiaoneng.uiapi.FunctionSettingsBody;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The function grid's entries and what a tap on one does.
 */
public class XNCallBack {

	private static XNCallBack instance = new XNCallBack();

	public List<FunctionSettingsBody> functionList = new ArrayList<FunctionSettingsBody>();

	public static XNCallBack getInstance() {
		return instance;
	}

	/**
	 * The rating entry ("rated" contains its name too) opens the rating screen; the blank entries
	 * that pad the grid do nothing.
	 */
	public void xiaonengCallBack(Context context, int position) {
		// position must index functionList, and a null functionName throws.
		FunctionSettingsBody item = functionList.get(position);
		if (item.functionName.length() != 0
				&& item.functionName.contains(context.getResources().getString(R.string.xn_valuation))) {
			// No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity.
			context.startActivity(new Intent(context, ValuationActivity.class));
		}
	}
}
