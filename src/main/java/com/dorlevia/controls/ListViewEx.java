/*
 * Lets an owner react after every layout pass of the list.
 */
package com.dorlevia.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that tells its OnShowListener each time it has laid out its rows.
 */
public class ListViewEx extends ListView {
	
	public interface OnShowListener {
		void onShow(ListViewEx lv);
	}
	
	private OnShowListener show_listener_;
	
	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void SetOnShowListener(OnShowListener listener) {
		show_listener_ = listener;
	}
	
	@Override
	protected void layoutChildren() {
		// Calling after super means rows and visible positions are final when onShow runs; it runs
		// on every pass, so the listener sees repeats.
		super.layoutChildren();
		if (show_listener_ != null) {
			show_listener_.onShow(this);
		}
	}
}
