/*
 * Binds a list of chat function entries, each an icon and a name, to rows inflated from one layout
 * and reused through a tag holder. Binding reads the current chat session to relabel an evaluation
 * entry once the session is evaluated. A tap on a row's icon hands that row's position to the
 * XNCallBack singleton.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.uiapi.FunctionSettingsBody;
import cn.xiaoneng.uicore.XNCallBack;
import cn.xiaoneng.uicore.XNSDKUICore;
import cn.xiaoneng.utils.XNLOG;

import com.xiaoneng.xnchatui.R;

import java.util.List;

/**
 * 聊天功能界面的适配器
 */

public class FunctionPlusAdapter extends BaseAdapter{
	Context mContext;
	List<FunctionSettingsBody> mData;
	LayoutInflater inflater;
	int notTotoast = 0;
	/**
	 * Holds a row's child views, found once at inflation and kept as the row's tag, so a recycled
	 * row skips findViewById.
	 */
	class ViewFolder{
		ImageView imagebtn;
		TextView txtView;
		LinearLayout ll_blank;
	}
	public FunctionPlusAdapter(Context c){
		
		mContext = c;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    public FunctionPlusAdapter(Context c, List<FunctionSettingsBody> mdata){
		
		mContext = c;
		mData = mdata;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Both change the list in place; a view showing this adapter sees the change only after
	 * notifyDataSetChanged is called.
	 */
	public void addItem(FunctionSettingsBody item){  
        mData.add(item);  
    }  
    public void removeItem(int position){  
        mData.remove(position);  
    }  
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewFolder folder;
		final FunctionSettingsBody item = mData.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.xn_message_function_layout, null);
			folder = new ViewFolder();
			folder.imagebtn = (ImageView) convertView
					.findViewById(R.id.messageFunctionBtn);
			folder.txtView = (TextView) convertView
					.findViewById(R.id.messageFunctionName);
			folder.ll_blank = (LinearLayout) convertView.findViewById(R.id.ll_blank);
			convertView.setTag(folder);
		} else {
			folder = (ViewFolder) convertView.getTag();
		}

		// With more than four entries the items fill two rows, and the first four hide the blank
		// spacer. Any other row shows it, also when recycled from one of those four.
		if(mData.size() > 4 && position < 4){	// 超过4个显示为两列，第一行，空
			folder.ll_blank.setVisibility(View.GONE);
		} else {
			folder.ll_blank.setVisibility(View.VISIBLE);
		}
		folder.imagebtn.setImageResource(item.functionIcon);
		folder.txtView.setText(item.functionName);
		// Matches when the name contains the evaluation string and the current session's _ealuated
		// flag is set; the new name is written back into the list item, so it stays in mData for
		// later binds.
		if (item.functionName.contains(mContext.getResources().getString(R.string.xn_valuation)) && XNSDKUICore.getInstance().getCurrentChatSessionData()._ealuated){
			folder.imagebtn.setImageResource(R.drawable.summary);
			item.functionName = mContext.getResources().getString(R.string.xn_sdk_havevaluation);
			folder.txtView.setText(item.functionName);
		}
		XNLOG.i("xnuser,_chatData._ealuated,functionName2="+item.functionName);
		// Each bind sets a fresh listener that captures this position, replacing the one from any
		// earlier use of a recycled row; the callback gets the position, not the item.
		folder.imagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XNCallBack.getInstance().xiaonengCallBack(v.getContext(), position);
			}
		});
		return convertView;
	}
}
