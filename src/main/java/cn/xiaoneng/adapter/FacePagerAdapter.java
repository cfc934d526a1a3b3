/*
 * Serves a list of ready-made views as ViewPager pages: instantiateItem adds the view at a
 * position to the pager and returns that same view as the page key, destroyItem removes it, and
 * isViewFromObject matches a page by identity.
 */
package cn.xiaoneng.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager提供的适配器
 */

public class FacePagerAdapter extends PagerAdapter{
	List<View> mData = new ArrayList<View>();
	public FacePagerAdapter(List<View> data){//构造方法，参数是我们的数据源 
		this.mData = data; 
	}
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mData.get(position));
		return mData.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(mData.get(position));
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		if(view == object){
			return true;
		}
		return false;
	}
}
