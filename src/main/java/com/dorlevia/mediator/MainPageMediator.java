/*
 * Builds the main page's five-tab pager of work lists and keeps each list filled, acting as a
 * PureMVC mediator between the activity and the list, thumb and avatar proxies. Startup creates
 * all page views, then asks for the current page's first list. Results come back as notifications:
 * works_id 0 fills a fresh adapter, a positive id inserts newer works on top, and a negative id
 * appends older ones. Thumbs and avatars are requested only for visible rows by loadThumbs, and
 * each result is shown in its row if that row is still on screen, then cached. loading_images_
 * holds the ids of thumb requests in flight and is emptied whenever list positions shift, because
 * requests carry row positions.
 */
package com.dorlevia.mediator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dorlevia.AppConfig;
import com.dorlevia.MainPageActivity;
import com.dorlevia.R;
import com.dorlevia.WorkDetailActivity;
import com.dorlevia.command.RequestAvatarCommand;
import com.dorlevia.command.RequestConfigCommand;
import com.dorlevia.command.RequestThumbCommand;
import com.dorlevia.command.RequestWorksListCommand;
import com.dorlevia.command.StartupCommand;
import com.dorlevia.command.StopAllThumbsLoadingCommand;
import com.dorlevia.command.StopThumbLoadCommand;
import com.dorlevia.components.ImageCache;
import com.dorlevia.components.SizeAdjuster;
import com.dorlevia.components.WorksListAdapter;
import com.dorlevia.controls.ListViewEx;
import com.dorlevia.controls.XListView;
import com.dorlevia.proxy.AvatarLoaderProxy;
import com.dorlevia.proxy.ThumbLoaderProxy;
import com.dorlevia.proxy.WorksListProxy;
import com.dorlevia.vo.WorkVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

/**
 * 应用程序主页面上的Mediator，负责在界面和数据模型之间起到协调和
 * 沟通的作用。
 */
public class MainPageMediator extends Mediator implements XListView.IXListViewListener,
		ListViewEx.OnShowListener,
		View.OnClickListener {

	// Cannonical name of the Mediator.
	public static String NAME = "main_page_mediator";
	
	// 列表中保留的最大作品数目，超过此数就会删除
	// 滚走的作品以节省内存与流量
	private static int WORKS_COUNT_LIMIT = 40;
	
	/**
	 * 构造函数
	 * 
	 * @param viewComponent
	 *            主页面上的一个Activity
	 */
	public MainPageMediator(Object viewComponent) {
		super(NAME, viewComponent);
		// The cast throws ClassCastException if the view component is not a MainPageActivity.
		main_page_activity_ = (MainPageActivity) viewComponent;
		for ( int i=0; i<loaded_sign_.length; ++i )
			loaded_sign_[i] = false;
	}

	/**
	 * 声明本Mediator关心的消息
	 * 
	 * @return 本Mediator关心的消息Note Names的数组
	 */
	@Override
	public String[] listNotificationInterests() {
		// handleNotification only receives names listed here, so a newly handled notification must
		// also be added to this array.
		return new String[] { StartupCommand.CREATE_WORKS_LIST_VIEW,
				WorksListProxy.GET_WORKS_LIST_COMPLETE,
				WorksListProxy.GET_WORKS_LIST_ERROR,
				ThumbLoaderProxy.THUMB_LOAD_COMPLETE,
				ThumbLoaderProxy.THUMB_LOAD_ERROR,
				AvatarLoaderProxy.AVATAR_LOAD_COMPLETE};
	}

	/**
	 * 处理关心的消息
	 * 
	 * @param notification
	 *            要处理的消息
	 */
	@Override
	public void handleNotification(INotification notification) {
		String noteName = notification.getName();
		if (noteName.equals(StartupCommand.CREATE_WORKS_LIST_VIEW)) {
			createWorksListView();
			// now_page_index_ is still 0 here, so startup loads the first tab's list.
			getLatestWorksList(now_page_index_);
			
			// The config request is sent only after the list request has been issued.
			sendNotification(RequestConfigCommand.REQUEST_CONFIG);
		} else if (noteName.equals(WorksListProxy.GET_WORKS_LIST_COMPLETE)) {
			// rs.type is the page index, and rs.works_id gives the direction: 0 for a first load,
			// the top work's id for a refresh (onRefresh), or the bottom work's id negated for
			// loading more (onLoadMore).
			WorksListProxy.RequestStruct rs = (WorksListProxy.RequestStruct)notification.getBody();
			Log.i("com.dorlevia.DorleVia", "list complete at page " + rs.type + ", work_id=" + rs.works_id);
			
			View view = views_.get(rs.type);
			XListView lv = (XListView)view.findViewById(R.id.works_list);
			LinearLayout ll = (LinearLayout)view;
			ll.removeView(view.findViewById(R.id.loading_sign));
			// the sign spins forever, and a removed view is drawn until its animation ends
			ll.clearDisappearingChildren();
			lv.setVisibility(View.VISIBLE);
			
			if ( rs.works_id == 0 ) {
				// Thumbs need the rows to be laid out, so loading waits for the list's one-shot
				// finish callback, which unregisters itself before loading.
				lv.SetOnFinishListener(new XListView.OnFinishListener() {
					@Override
					public void onFinish(XListView lv) {
						lv.SetOnFinishListener(null);
						loadThumbs(lv);
					}
				});
				
				drawLatestWorksList(rs);
			} else if ( rs.works_id > 0 ) {
				WorksListAdapter adapter = lv.GetWorksListAdapter();
				lv.stopRefresh();
				ArrayList<WorkVO> works = rs.works;
				if ( works.size() == 0 ) {
					Toast.makeText(main_page_activity_, R.string.no_works_list_more_latest, Toast.LENGTH_SHORT).show();
				} else {
					// Inserting on top shifts the positions stored in pending thumb requests too.
					sendNotification(StopAllThumbsLoadingCommand.STOP_ALL_THUMBS_LOADING);
					loading_images_.clear();
					// Before new works go on top, the list is trimmed from the bottom down to
					// WORKS_COUNT_LIMIT. For example, 45 rows become 40 by removing positions 44
					// to 40.
					manageWorks(lv, 1);
					for ( int i=0; i<works.size(); ++i ) {
						// Each work is inserted at index 0, so works [a, b, c] end up on top in
						// the order c, b, a.
						adapter.insert(works.get(i), 0);
					}
					// Selecting the position equal to the number of inserted works keeps the view
					// near the rows that were on top before the insert.
					lv.setSelection(works.size());
					lv.setSelected(true);
					// The lock state makes onShow load thumbs once the list is shown again,
					// because the rows have changed.
					lv.setLockState(true);
				}
			} else {
				WorksListAdapter adapter = lv.GetWorksListAdapter();
				lv.stopLoadMore();
				ArrayList<WorkVO> works = rs.works;
				if ( works.size() == 0 ) {
					Toast.makeText(main_page_activity_, R.string.no_works_list_more_old, Toast.LENGTH_SHORT).show();
				} else {
					// Older works are appended after trimming from the top. The returned count is
					// the number of kept rows, so the later setSelection lands at the boundary
					// between the old and the new rows.
					int count = manageWorks(lv, -1);
					for ( int i=0; i<works.size(); ++i ) {
						adapter.add(works.get(i));
					}
					lv.setSelection(count);
					lv.setSelected(true);
					lv.setLockState(true);
				}
			}
		} else if (noteName.equals(ThumbLoaderProxy.THUMB_LOAD_COMPLETE)) {
			ThumbLoaderProxy.RequestStruct rs = (ThumbLoaderProxy.RequestStruct)notification.getBody();
			if ( rs.resultImage == null ) {
				Log.e("com.dorlevia.DorleVia", "empty thumb at id " + rs.works_id);
			} else {
				XListView listView = (XListView)views_.get(rs.page_index).findViewById(R.id.works_list);
				// item_position is the list position recorded when the thumb was requested.
				// Subtracting the first visible position gives the child index. For example,
				// position 12 with first visible 10 is child 2. A negative index or a null child
				// means the row scrolled away, so only the cache is updated.
				int pos = rs.item_position - listView.getFirstVisiblePosition();
				// The bitmap is resized before it is both shown and cached, so the cache holds the
				// adjusted size.
				rs.resultImage = SizeAdjuster.adjustListItemBitmap(rs.resultImage);
				if ( pos >= 0 ) {
					View itemView = listView.getChildAt(pos);
					if ( itemView != null ) {
						ImageView imgView = (ImageView)itemView.findViewById(R.id.work_thumb);
						imgView.setImageBitmap(rs.resultImage);
					}
				}
				ImageCache.getInstance().setMemCacheBitmap(rs.url, rs.resultImage);
				// Dropping the id lets a later loadThumbs pass treat it as no longer pending.
				loading_images_.remove(rs.works_id);
			}
		} else if (noteName.equals(AvatarLoaderProxy.AVATAR_LOAD_COMPLETE)) {
			AvatarLoaderProxy.RequestStruct rs = (AvatarLoaderProxy.RequestStruct)notification.getBody();
			if ( rs.resultImage == null ) {
				Log.e("com.dorlevia.DorleVia", "empty avatar at id " + rs.works_id);
			} else {
				// Avatars are not tracked in loading_images_. Duplicate avatar requests are
				// avoided by the proxy's isAvatarLoading check in loadThumbs.
				XListView listView = (XListView)views_.get(rs.page_index).findViewById(R.id.works_list);
				int pos = rs.item_position - listView.getFirstVisiblePosition();
				rs.resultImage = SizeAdjuster.adjustAvatarBitmap(rs.resultImage);
				if ( pos >= 0 ) {
					View itemView = listView.getChildAt(pos);
					if ( itemView != null ) {
						ImageView imgView = (ImageView)itemView.findViewById(R.id.work_avatar);
						imgView.setImageBitmap(rs.resultImage);
					}
				}
				ImageCache.getInstance().setMemCacheBitmap(rs.url, rs.resultImage);
			}
		} else if (noteName.equals(WorksListProxy.GET_WORKS_LIST_ERROR)) {
			WorksListProxy.RequestStruct rs = (WorksListProxy.RequestStruct)notification.getBody();
			Log.i("com.dorlevia.DorleVia", "list error at page " + rs.type + ", work_id=" + rs.works_id);
			XListView lv = (XListView)views_.get(rs.type).findViewById(R.id.works_list);
			// Both the refresh and the load-more indicators are stopped, whichever direction
			// failed.
			lv.stopRefresh();
			lv.stopLoadMore();
		} else if (noteName.equals(ThumbLoaderProxy.THUMB_LOAD_ERROR)) {
			ThumbLoaderProxy.RequestStruct rs = (ThumbLoaderProxy.RequestStruct)notification.getBody();
			// A failed thumb id leaves the in-flight set, so the next loadThumbs pass can request
			// it again.
			loading_images_.remove(rs.works_id);
		}
	}
	
	@Override
	public void onRemove() {
		// The image cache is flushed when the mediator is removed from the facade.
		ImageCache.getInstance().flush();
	}
	
	public void onThumbImageClick(View v) {
		// The view's tag holds the row position. Going through String.valueOf parses either an
		// Integer or a String tag, and a non-numeric tag throws NumberFormatException.
		int index = Integer.valueOf(String.valueOf(v.getTag()));
		// The row is looked up in the list of the currently selected page.
		WorkVO work = (WorkVO)((XListView)views_.get(now_page_index_).findViewById(R.id.works_list)).getItemAtPosition(index);
		if ( work == null ) {
			Log.e("com.dorlevia.DorleVia", "empty work at index " + index);
		} else {
			// The work's fields are copied into extras so the detail activity can show them
			// without another list lookup.
			Intent i = new Intent(main_page_activity_, WorkDetailActivity.class);
			i.putExtra("works_id", work.works_id);
			i.putExtra("file_path", work.file_path);
			i.putExtra("work_title", work.name);
			i.putExtra("user_name", work.user_name);
			i.putExtra("avatar", work.avatar_path);
			i.putExtra("elapsed_secs", work.elapsed_secs);
			i.putExtra("view_count", work.view_count);
			main_page_activity_.startActivity(i);
			
			StatService.onEvent(main_page_activity_, AppConfig.eid_view_work, String.valueOf(work.works_id));
		}
	}
	
	// 创建列表，initialize
	private void createWorksListView() {
		// 获得ViewPager和Tab选项卡所在的布局
		this.tab_pager_ = (ViewPager)main_page_activity_.findViewById(R.id.tabpager);
		this.tab_pager_.setOnPageChangeListener(new MyOnPageChangeListener());

		// The five nav items set the number of pages, the indicator width and the color updates.
		// They must not outnumber the five slots in loaded_sign_.
		items_ = new ArrayList<TextView>();
		items_.add( (TextView)main_page_activity_.findViewById(R.id.nav_item1) );
		items_.add( (TextView)main_page_activity_.findViewById(R.id.nav_item2) );
		items_.add( (TextView)main_page_activity_.findViewById(R.id.nav_item3) );
		items_.add( (TextView)main_page_activity_.findViewById(R.id.nav_item4) );
		items_.add( (TextView)main_page_activity_.findViewById(R.id.nav_item5) );
		item_sel_img_ = (ImageView)main_page_activity_.findViewById(R.id.img_item_now);
		
		// 给Tab选项卡设置监听器
		for ( int i=0; i<items_.size(); ++i ) {
			// Each listener captures its own tab index.
			items_.get(i).setOnClickListener(new MyOnClickListener(i));
		}
		
		LayoutInflater inflater = LayoutInflater.from(main_page_activity_);
		this.views_ = new ArrayList<View>();
		for ( int i=0; i<items_.size(); ++i ) {
			View view = inflater.inflate(R.layout.activity_channel, null);
			// The page index is stored as a tag on both the page view and its list. onRefresh,
			// onLoadMore and loadThumbs parse the list's tag back into the page index.
			view.setTag(i);
			views_.add(view);
			// 为各个作品列表设置各个属性
			XListView lv = (XListView)view.findViewById(R.id.works_list);
			lv.setTag(i);
			lv.setPullLoadEnable(true);
			lv.setXListViewListener(this);
			lv.SetOnShowListener(this);
			// Lists start unlocked, so onShow does nothing until a refresh or load-more has
			// inserted rows.
			lv.setLockState(false);
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch ( scrollState ) {
					// Thumbs are requested only when scrolling stops, not while rows fly past.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						loadThumbs((XListView)view);
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
		}
		
		// The adapter serves the prebuilt views_ and only attaches or detaches them, so each
		// page's list and adapter survive being swiped away.
		PagerAdapter mPagerAdapter = new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views_.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views_.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views_.get(position));
				return views_.get(position);
			}
		};
		
		this.tab_pager_.setAdapter(mPagerAdapter);
		item_sel_lastx_ = 0;
		
		// The indicator is measured with unspecified specs to get its natural height.
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		item_sel_img_.measure(w, h);
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams)item_sel_img_.getLayoutParams();
		// The indicator is one tab wide. For example, a 720 px screen gives 720 / 5 = 144 px.
		l.width = AppConfig.screen_width / items_.size();
		l.height = item_sel_img_.getMeasuredHeight();
		item_sel_img_.setLayoutParams(l);
		items_.get(0).setTextColor(0xFF690000);
		
		StatService.onEvent(main_page_activity_, AppConfig.eid_view_channel, AppConfig.channels_name[0]);
	}

	/**
	 * Requests thumbs for the visible rows that have no cached thumb and no request in flight, and
	 * requests each such row's avatar along with it. It then cancels in-flight requests for rows
	 * no longer visible. For example, with {3, 7} in flight and {7, 9} visible but uncached, it
	 * requests 9, stops 3 and keeps {7, 9}.
	 */
	public void loadThumbs(XListView listView) {
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		
		HashSet<Integer> new_load_images = new HashSet<Integer>();
		for ( int i=start; i<=end; ++i ) {
			WorkVO work = (WorkVO)listView.getItemAtPosition(i);
			// Rows with no work and rows whose thumb is already cached add nothing to the new
			// in-flight set.
			if ( work == null || ImageCache.getInstance().getThumbBitmap(work.thumb_path) != null ) 
				continue;
			
			Bitmap thumb = ImageCache.getInstance().getThumbBitmap(work.thumb_path);
			if ( thumb == null ) {
				new_load_images.add(work.works_id);
				if ( !loading_images_.contains(work.works_id) ) {
					ThumbLoaderProxy.RequestStruct trs = new ThumbLoaderProxy.RequestStruct();
					trs.works_id = work.works_id;
					trs.url = work.thumb_path;
					// The page index and row position travel with the request so the result can
					// find its row later.
					trs.page_index = Integer.valueOf(String.valueOf(listView.getTag()));
					trs.item_position = i;
					
					sendNotification(RequestThumbCommand.REQUEST_THUMB, trs);
					
					// avatar
					if ( ImageCache.getInstance().getAvatarBitmap(work.avatar_path) != null || 
						 work.avatar_path == null ) {
						continue;
					}
					
					if ( ((AvatarLoaderProxy)facade.retrieveProxy(AvatarLoaderProxy.NAME)).isAvatarLoading(work.works_id) ) {
						continue;
					}
					
					AvatarLoaderProxy.RequestStruct ars = new AvatarLoaderProxy.RequestStruct();
					ars.works_id = work.works_id;
					ars.url = work.avatar_path;
					ars.page_index = Integer.valueOf(String.valueOf(listView.getTag()));
					ars.item_position = i;
					sendNotification(RequestAvatarCommand.REQUEST_AVATAR, ars);
				}
			}
		}
		
		// Any id still in flight but not needed by the visible rows is cancelled.
		for ( Iterator<Integer> it = loading_images_.iterator(); it.hasNext(); ) {
			int value = it.next();
			if ( !new_load_images.contains(value) ) {
				sendNotification(StopThumbLoadCommand.STOP_THUMB_LOAD, value);
			}
		}
		
		// The set is replaced rather than merged, so it holds only the ids wanted for the current
		// view.
		loading_images_ = new_load_images;
	}
	
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			// Changing the current item fires onPageSelected, which does the highlighting and
			// loading.
			tab_pager_.setCurrentItem(index);
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			for ( int i=0; i<items_.size(); ++i ) {
				items_.get(i).setTextColor(0xFF000000);
			}
			items_.get(position).setTextColor(0xFFBC0C0E);
			
			// The indicator's x is the tab width times the position. For example, 720 / 5 × 3 =
			// 432. The animation starts from the last x, which is stored for the next move, and
			// fillAfter keeps the indicator where it ends.
			int pos = (AppConfig.screen_width / items_.size()) * position;
			Animation animation = new TranslateAnimation(item_sel_lastx_, pos, 0, 0);
			item_sel_lastx_ = pos;
			animation.setFillAfter(true);
			animation.setDuration(150);
			item_sel_img_.startAnimation(animation);
			
			now_page_index_ = position;
			
			// Every selection either fetches the page's first list or, if the page is already
			// loaded, just requests thumbs for its visible rows.
			getLatestWorksList(position);
			
			StatService.onEvent(main_page_activity_, AppConfig.eid_view_channel, AppConfig.channels_name[position]);
		}
		
	}
	
	private void getLatestWorksList(int index) {
		// The flag is set only once a first list has drawn, so a page whose first request failed
		// is requested again on its next selection.
		if ( loaded_sign_[index] ) {
			XListView lv = (XListView)views_.get(index).findViewById(R.id.works_list);
			loadThumbs(lv);
		} else {
			getWorksList(index, 0);
		}
	}
	
	private void getWorksList(int index, int work_id) {
		Log.i("com.dorlevia.DorleVia", "start get list at page " + index + ", work_id=" + work_id);
		WorksListProxy.RequestStruct rs = new WorksListProxy.RequestStruct();
		// type carries the page index and works_id carries the direction code that the completion
		// handler decodes.
		rs.type = index;
		rs.works_id = work_id;
		sendNotification(RequestWorksListCommand.REQUEST_WORKS_LIST, rs);
	}
	
	private void drawLatestWorksList(WorksListProxy.RequestStruct rs) {
		ArrayList<WorkVO> works = rs.works;
		int index = rs.type;
		
		XListView listView = (XListView)views_.get(index).findViewById(R.id.works_list);
		// A new adapter is built on each first load, and this mediator is passed to the adapter.
		WorksListAdapter adapter = new WorksListAdapter(main_page_activity_, 
				R.layout.works_list_item, works, this);
		listView.setAdapter(adapter);
		
		// Marking the page as loaded makes later selections skip the initial fetch.
		loaded_sign_[index] = true;
	}
	
	/**
	 * Trims the adapter to WORKS_COUNT_LIMIT when it is over the limit. A direction of 0 or above
	 * drops rows from the end, and a negative direction drops them from the start. It returns the
	 * row count after trimming. For example, 50 rows with direction -1 removes item 0 ten times,
	 * leaving 40.
	 */
	private int manageWorks(XListView lv, int direction) {
		WorksListAdapter adapter = lv.GetWorksListAdapter();
		int total_count = adapter.getCount();
		// Nothing is removed at exactly 40 rows. Only a larger count triggers trimming.
		if ( total_count > WORKS_COUNT_LIMIT ) {
			// Removing items shifts the positions stored in pending thumb requests, so all of them
			// are stopped first, and their ids may be asked for again.
			sendNotification(StopAllThumbsLoadingCommand.STOP_ALL_THUMBS_LOADING);
			loading_images_.clear();
			
			if ( direction >= 0 ) {
				for ( int i=total_count-1; i>=WORKS_COUNT_LIMIT; --i ) {
					WorkVO work = adapter.getItem(i);
					adapter.remove(work);
				}
			} else {
				for ( int i=0; i<total_count-WORKS_COUNT_LIMIT; ++i ) {
					WorkVO work = adapter.getItem(0);
					adapter.remove(work);
				}
			}
			
			total_count = adapter.getCount();
		}
		return total_count;
	}
	
	@Override
	public void onRefresh(XListView lv) {
		int index = Integer.valueOf(String.valueOf(lv.getTag()));
		// Position 1 is read as the topmost work. When there is no such row, refreshing stops
		// without a request.
		WorkVO work = (WorkVO)lv.getItemAtPosition(1);
		if ( work == null ) {
			lv.stopRefresh();
		} else {
			// The top work's id is sent as a positive value, meaning works newer than it.
			getWorksList(index, work.works_id);
		}
	}
	
	@Override
	public void onLoadMore(XListView lv) {
		int index = Integer.valueOf(String.valueOf(lv.getTag()));
		// Position getCount() is read as the last work row, and its negated id asks for older
		// works.
		WorkVO work = (WorkVO)lv.getItemAtPosition(lv.GetWorksListAdapter().getCount());
		if ( work == null ) {
			lv.stopLoadMore();
		} else {
			getWorksList(index, -work.works_id);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onShow(ListViewEx lv) {
		XListView xlv = (XListView)lv;
		// The lock is set after rows are inserted or appended. Showing the list then loads thumbs
		// once and clears the lock.
		if ( xlv.getLockState() ) {
			loadThumbs(xlv);
			xlv.setLockState(false);
		}
	}
	
	// page at which part of works_list is now showing
	private int now_page_index_;
	/**
	 * This is the activity that views are looked up in and that is used as the Context.
	 */
	private MainPageActivity main_page_activity_;
	private ViewPager tab_pager_;
	private ArrayList<TextView> items_;
	private ArrayList<View> views_;
	private ImageView item_sel_img_;
	/**
	 * This is the indicator's current x offset, used as the start of the next slide animation.
	 */
	private int item_sel_lastx_;
	/**
	 * Holds the works ids of thumb requests in flight. Avatars are not included.
	 */
	private Set<Integer> loading_images_ = new HashSet<Integer>();
	boolean loaded_sign_[] = new boolean[5];	// 各页是否已经加载过作品列表的标记
}
