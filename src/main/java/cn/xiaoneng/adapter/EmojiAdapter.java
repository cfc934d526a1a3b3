/*
 * Feeds one emoji page to a grid, each cell an ImageView 30 dp high and as wide as the cell,
 * showing the drawable of its ChatEmojiBody. A null list gives no cells.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.xiaoneng.entity.ChatEmojiBody;
import cn.xiaoneng.utils.XNCoreUtils;

import java.util.List;

/**
 * 表情页的适配器，每一项是一个表情图片
 */
public class EmojiAdapter extends BaseAdapter {

	private Context context;
	private List<ChatEmojiBody> data;

	public EmojiAdapter(Context context, List<ChatEmojiBody> list) {
		this.context = context;
		this.data = list;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused only when it is an ImageView; a new one gets its size and
		// scale type once, and later only its image changes.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, XNCoreUtils.dip2px(context, 30)));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(data.get(position).getId());
		return imageView;
	}
}
