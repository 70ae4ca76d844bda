/*
 * A ListView with a plain text header and footer. A drag of more than PULL_DISTANCE pixels that
 * began while the first row was in view starts a refresh. Coming to rest with the footer as the
 * last visible row, or tapping the footer, starts a load. The refreshing and loading flags stop
 * each callback from firing again until the owner calls stopRefresh or stopLoadMore.
 */
package com.dravetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的列表: pulling down from the top calls onRefresh; reaching the footer (or tapping it)
 * calls onLoadMore while loading more is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PULL_DISTANCE = 120;
	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Raw screen Y of the current gesture's down event, or -1 when the gesture began with the
	 * first row scrolled out of view.
	 */
	private float downY = -1;
	/**
	 * Shown after the refreshing text only when not empty.
	 */
	private String refreshTime = "";

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = label(context, "下拉刷新");
		// The header still holds adapter position 0 while hidden, so data rows start at position
		// 1.
		header.setVisibility(View.GONE);
		footer = label(context, "查看更多");
		// Added as not selectable, so these rows never reach the item click listener. The footer's
		// own click listener below handles taps on it.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The list listens to its own scroll state so it can start loading when it comes to rest
		// at the bottom.
		super.setOnScrollListener(this);
	}

	private static TextView label(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 24, 0, 24);
		return tv;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// While hidden, the footer still counts in getCount. startLoadMore also checks
		// pullLoadEnable, so loading stays off either way.
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		// Clearing loading lets the next rest at the bottom, or the next tap, call onLoadMore
		// again.
		footer.setText("查看更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates measure the drag on screen, so the distance does not change as the
			// list scrolls under the finger.
			downY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: down at 300 and up at 450 is a drag of 150, which is more than 120, so a
			// refresh starts. A cancelled gesture is judged the same way. Nothing happens while a
			// refresh is running or when no listener is set.
			if (downY >= 0 && ev.getRawY() - downY > PULL_DISTANCE && !refreshing && listener != null) {
				refreshing = true;
				header.setText(refreshTime.length() == 0 ? "正在刷新..." : "正在刷新... 上次更新 " + refreshTime);
				header.setVisibility(View.VISIBLE);
				listener.onRefresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		// The base list still handles every event; pulling to refresh only watches the gesture and
		// never consumes it.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// This single gate serves both the footer tap and scrolling to the bottom.
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so count - 1 is the footer. For example, 10
		// data rows give count 12, and the footer sits at position 11.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
