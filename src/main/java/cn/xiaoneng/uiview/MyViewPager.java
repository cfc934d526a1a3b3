package cn.xiaoneng.uiview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the emoji and function panel, inflated from the input bar layout.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this two-argument constructor.
	 */
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
