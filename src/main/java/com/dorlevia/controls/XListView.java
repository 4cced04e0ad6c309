/*
 * Adds pull-to-refresh and load-more to ListViewEx by tracking vertical finger movement in
 * onTouchEvent. refreshing_ and loading_ block a second onRefresh or onLoadMore until the owner
 * calls stopRefresh or stopLoadMore. The header is hidden by giving its TextView height 0 and
 * revealed by growing that height.
 */
package com.dorlevia.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevia.R;
import com.dorlevia.components.WorksListAdapter;

/**
 * The works list. Its header row, at position 0, is revealed by pulling the list down at its top;
 * let go far enough, it calls onRefresh and shows "refreshing" until stopRefresh. Its footer row,
 * with setPullLoadEnable(true), calls onLoadMore when tapped or pulled up at the bottom, and
 * rests again on stopLoadMore.
 */
public class XListView extends ListViewEx {
	
	public interface IXListViewListener {
		void onRefresh(XListView lv);
		void onLoadMore(XListView lv);
	}
	
	public interface OnFinishListener {
		void onFinish(XListView lv);
	}
	
	private IXListViewListener listener_;
	private OnFinishListener finish_listener_;
	private boolean lock_state_;
	
	private TextView header_text_;
	private TextView footer_;
	private int header_height_;
	// how far the header must be pulled to refresh, and the foot to load
	private int refresh_height_;
	private boolean refreshing_;
	private boolean loading_;
	private boolean pull_load_enable_;
	private float last_y_;
	private float pull_up_;
	
	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels: at density 1.5 it is 90, and since the header moves at half the
		// finger's speed, the finger must pull about 180 px.
		refresh_height_ = (int)(60 * getResources().getDisplayMetrics().density);
		
		header_text_ = new TextView(context);
		header_text_.setGravity(Gravity.CENTER);
		header_text_.setText(R.string.xlistview_header_hint);
		LinearLayout header = new LinearLayout(context);
		header.addView(header_text_, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);
		
		footer_ = new TextView(context);
		footer_.setGravity(Gravity.CENTER);
		// A quarter of refresh_height_ above and below; at 90 that is 22 px each, by integer
		// division.
		footer_.setPadding(0, refresh_height_ / 4, 0, refresh_height_ / 4);
		footer_.setText(R.string.xlistview_footer_hint);
		footer_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}
	
	public void setXListViewListener(IXListViewListener listener) {
		listener_ = listener;
	}
	
	public void SetOnFinishListener(OnFinishListener listener) {
		finish_listener_ = listener;
	}
	
	public void setPullLoadEnable(boolean enable) {
		pull_load_enable_ = enable;
		// Removing first means repeated calls with true never add the footer twice.
		removeFooterView(footer_);
		if (enable) {
			addFooterView(footer_);
		}
	}
	
	public WorksListAdapter GetWorksListAdapter() {
		// addHeaderView makes getAdapter return a HeaderViewListAdapter, so the owner's
		// WorksListAdapter is unwrapped; an adapter must already be set.
		return (WorksListAdapter)((HeaderViewListAdapter)getAdapter()).getWrappedAdapter();
	}
	
	public void setLockState(boolean lock) {
		lock_state_ = lock;
	}
	
	public boolean getLockState() {
		return lock_state_;
	}
	
	public void stopRefresh() {
		refreshing_ = false;
		header_text_.setText(R.string.xlistview_header_hint);
		setHeaderHeight(0);
	}
	
	public void stopLoadMore() {
		loading_ = false;
		footer_.setText(R.string.xlistview_footer_hint);
	}
	
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// super is ListViewEx's, so on each pass onShow runs before onFinish.
		if (finish_listener_ != null) {
			finish_listener_.onFinish(this);
		}
	}
	
	// every touch's start passes here, even one that a row takes; the list takes the rest once
	// the finger moves
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// pull_up_ restarts for each gesture, so the upward pulls of separate touches never
			// add up.
			last_y_ = ev.getY();
			pull_up_ = 0;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - last_y_;
			last_y_ = ev.getY();
			// Position 0 is the header, so this acts only while the header row is first in view.
			// Once the header has height, an upward dy shrinks it, e.g. dy -30 takes 15 off.
			if (!refreshing_ && getFirstVisiblePosition() == 0 && (header_height_ > 0 || dy > 0)) {
				// the header follows half the finger's way
				setHeaderHeight(header_height_ + (int)(dy / 2));
				return true;
			}
			// getCount() includes the header and footer, so this counts only while the last row is
			// shown; dy is negative upward, so pull_up_ grows.
			if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
				pull_up_ -= dy;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Let go at or past refresh_height_, the header stays at exactly that height until
			// stopRefresh; a shorter pull collapses it to 0.
			if (!refreshing_ && header_height_ >= refresh_height_) {
				refreshing_ = true;
				header_text_.setText(R.string.xlistview_header_loading);
				setHeaderHeight(refresh_height_);
				if (listener_ != null) {
					listener_.onRefresh(this);
				}
			} else if (!refreshing_) {
				setHeaderHeight(0);
			}
			// E.g. 100 px of upward drag at the bottom beats a 90 px threshold; startLoadMore
			// ignores it while loading or when loading is disabled.
			if (pull_up_ >= refresh_height_) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	private void setHeaderHeight(int height) {
		header_height_ = Math.max(height, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)header_text_.getLayoutParams();
		lp.height = header_height_;
		header_text_.setLayoutParams(lp);
	}
	
	private void startLoadMore() {
		if (loading_ || !pull_load_enable_) {
			return;
		}
		loading_ = true;
		footer_.setText(R.string.xlistview_footer_loading);
		if (listener_ != null) {
			listener_.onLoadMore(this);
		}
	}
}
