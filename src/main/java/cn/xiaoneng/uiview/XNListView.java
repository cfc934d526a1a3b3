/*
 * ListView with a pull-down header that is measured and then hidden above the list with negative
 * top padding. Once a refresh listener is set, downward drags that start at the top move the
 * header into view. Releasing after pulling far enough enters REFRESHING and calls the listener,
 * and the header stays open until onRefreshComplete. onScroll tracks the first visible item so
 * pulls begin only at the top, and setHasMoreStatus switches the header's progress bar and text.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xiaoneng.utils.XNLOG;

import com.xiaoneng.xnchatui.R;

public class XNListView extends ListView implements AbsListView.OnScrollListener {
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;// 正在刷新
	private static final int DONE = 3;
	private static final int LOADING = 4;
	// 实际的padding的距离与界面上偏移距离的比例
	private static final int RATIO = 3;
	private LayoutInflater inflater;
	private LinearLayout headView;
	private ProgressBar pb_loading;
	private TextView tv_loading;
	/**
	 * True once the start Y of the current gesture is recorded; reset on ACTION_UP.
	 */
	private boolean isRecored;
	private int headContentWidth;
	private int headContentHeight;
	private int startY;// 开始点坐标
	private int firstItemIndex;// 列表显示的第一个项位置
	private int state;// 状况
	private boolean isBack;
	private OnRefreshListener refreshListener;
	private boolean isRefreshable;

	public int getFirstItemIndex() {
		return firstItemIndex;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	public XNListView(Context context) {
		super(context);
		init(context);
	}

	public XNListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	PointF downP = new PointF();
	PointF curP = new PointF();

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.xn_transparent));
		inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.xn_listview_head,
				null);
		pb_loading = (ProgressBar) headView.findViewById(R.id.pb_loadmore);
		tv_loading = (TextView) headView.findViewById(R.id.tv_loadmore);
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();
		// Top padding of minus the measured height hides the header above the first row;
		// addHeaderView gets false so the header cannot be selected.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		state = DONE;
		// Pull handling stays off until setonRefreshListener is called.
		isRefreshable = false;
	}

	/**
	 * 当正在滚动时调用,回调参数表示屏幕当前第一个可见的Item的位置和屏幕中可见Item的个数,以及Item的总数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisiableItem;
	}

	/**
	 * 此方法在onScroll之前被调用,anScrollState为当前滚动状态,
	 * 滚动状态取值：SCROLL_STATE_FLING|SCROLL_STATE_IDLE|SCROLL_STATE_TOUCH_SCROLL
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * touch事件的回调
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Start Y is recorded only while the first row is showing, so drags that begin
				// mid-list never pull the header.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				downP.x = event.getX();
				downP.y = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// On release, a pull short of the threshold collapses the header and one past it
				// starts the refresh; a refresh already in progress ignores the release.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState(1);
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState(2);
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
	
				if (downP.x == curP.x && downP.y == curP.y) {
			    	
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
	
				// The checks below are plain ifs, not else-ifs, so a state set in one block is
				// seen by the next in the same event, e.g. DONE becomes PULL_To_REFRESH and the
				// padding is set at once.
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						if ((tempY - startY) / RATIO < headContentHeight
								&& (tempY - startY) > 0) {// 如果偏移量小于刷新视图的高度，则认为是拉回到之前状态。
							state = PULL_To_REFRESH;
							changeHeaderViewByState(3);
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState(4);
						}
					}
					if (state == PULL_To_REFRESH) {
						// With a header height of 60, a drag of 180 gives 180/3 = 60 and switches
						// to RELEASE_To_REFRESH; 179 gives 59 by integer division and keeps
						// pulling.
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState(5);
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState(6);
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState(7);
						}
					}
					if (state == PULL_To_REFRESH) {
						headView.setVisibility(View.VISIBLE);
						// Padding follows the drag: height 60 and drag 90 give -60 + 30 = -30,
						// with half the header showing.
						headView.setPadding(0, -1 * headContentHeight
								+ (tempY - startY) / RATIO, 0, 0);
					}
					if (state == RELEASE_To_REFRESH) {
						headView.setVisibility(View.VISIBLE);
						headView.setPadding(0, (tempY - startY) / RATIO
								- headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The event is always passed on, so the list still scrolls normally during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * location is only logged and the change depends on state alone: REFRESHING shows the header
	 * fully, DONE hides it, and the pull states leave the padding to onTouchEvent.
	 */
	private void changeHeaderViewByState(int location) {
		XNLOG.i("changeHeaderViewByState location="+location+",state="+state);
		switch (state) {

		case RELEASE_To_REFRESH:
			if (isBack) {
				isBack = false;
			}
			break;

		case PULL_To_REFRESH:
			break;

		case REFRESHING:
			headView.setVisibility(View.VISIBLE);
			headView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			headView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 刷新完成，收起头部视图
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState(8);
	}

	/**
	 * With more data the progress bar shows, plus the more-info text if asked; with none the bar
	 * hides and the no-more text shows only if asked.
	 */
	public void setHasMoreStatus(boolean isShowTextTips, boolean isHasMore) {
		if (isHasMore) {
			if (isShowTextTips) {
				tv_loading.setVisibility(View.VISIBLE);
				pb_loading.setVisibility(View.VISIBLE);
				tv_loading.setText(getResources().getString(R.string.xn_sdk_moreinfo));
			} else {
				pb_loading.setVisibility(View.VISIBLE);
				tv_loading.setVisibility(View.GONE);
			}
		} else {
			if (isShowTextTips) {
				tv_loading.setVisibility(View.VISIBLE);
				pb_loading.setVisibility(View.GONE);
				tv_loading.setText(getResources().getString(R.string.xn_sdk_nomoreinfo));
			} else {
				pb_loading.setVisibility(View.GONE);
				tv_loading.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @param child
	 *            测量子view的宽高
	 */
	private void measureView(View child) {
		// Measures the header before layout so its height is known in init; without a fixed height
		// the height spec is unspecified, so the content decides.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * @param refreshListener
	 *            刷新数据的接口
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// Setting a listener, even null, turns pull-to-refresh on; onRefresh skips a null
		// listener.
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	// 刷新数据接口
	public interface OnRefreshListener {
		public void onRefresh();
	}
}
