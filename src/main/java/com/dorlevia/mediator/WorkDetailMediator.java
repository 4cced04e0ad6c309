/*
 * Shows one work's details on a detail screen, filled from the launching Intent's extras, and
 * drives the loading of its big image through PureMVC notifications. onRegister wires the back
 * button, fills in the text fields, shows a loading placeholder and the cached or empty avatar,
 * then shows a cached big image at once or sends a load request. BigImageLoaderProxy answers with
 * BIG_IMAGE_LOAD_COMPLETE or BIG_IMAGE_LOAD_ERROR, and handleNotification turns that into the
 * picture or the empty thumbnail. showBigImage also stores a size-limited copy in the shared
 * static AppResource.bigImage, which the image's click listener requires before it opens the
 * full-screen activity. The back button removes the mediator, and onRemove then finishes the
 * activity, clears that shared image and asks for the load to stop.
 */
package com.dorlevia.mediator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dorlevia.AppConfig;
import com.dorlevia.AppResource;
import com.dorlevia.ImageFullScreenActivity;
import com.dorlevia.R;
import com.dorlevia.WorkDetailActivity;
import com.dorlevia.command.CommitWorkInfoCommand;
import com.dorlevia.command.RequestBigImageCommand;
import com.dorlevia.command.StopBigImageLoadCommand;
import com.dorlevia.components.ImageCache;
import com.dorlevia.components.SizeAdjuster;
import com.dorlevia.proxy.BigImageLoaderProxy;
import com.dorlevia.utils.TimeUtil;
import com.dorlevia.vo.WorkVO;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class WorkDetailMediator extends Mediator implements View.OnClickListener {
	/**
	 * Key under which this mediator is registered, and which onClick passes to removeMediator.
	 */
	public static String NAME = "work_detail_mediator";
	
	/**
	 * Set once by the constructor; every method reaches its views through this activity.
	 */
	private WorkDetailActivity work_detail_activity_ = null;
	/**
	 * Built in onRegister and read afterwards by the image click listener for works_id.
	 */
	private WorkVO work_ = null;
	
	public WorkDetailMediator(Object viewComponent) {
		super(NAME, viewComponent);
		
		// A view component that is not a WorkDetailActivity fails here with ClassCastException.
		work_detail_activity_ = (WorkDetailActivity)viewComponent;
	}
	
	public void onRegister() {
		super.onRegister();

		
		Button btn = (Button)work_detail_activity_.findViewById(R.id.btn_back);
		btn.setOnClickListener(this);
		
		// Missing int extras fall back to 0 and missing string extras come back null, so works_id
		// 0 and null paths reach the cache lookups and requests below unchanged.
		work_ = new WorkVO();
		Intent intent = work_detail_activity_.getIntent();
		work_.works_id = intent.getIntExtra("works_id", 0);
		work_.file_path = intent.getStringExtra("file_path");
		work_.name = intent.getStringExtra("work_title");
		work_.user_name = intent.getStringExtra("user_name");
		work_.avatar_path = intent.getStringExtra("avatar");
		work_.elapsed_secs = intent.getIntExtra("elapsed_secs", 0);
		work_.view_count = intent.getIntExtra("view_count", 0);
	
		TextView work_title = (TextView)work_detail_activity_.findViewById(R.id.work_title_det);
		TextView user_name = (TextView)work_detail_activity_.findViewById(R.id.work_username_det);
		TextView upload_time = (TextView)work_detail_activity_.findViewById(R.id.work_upload_time_det);
		TextView view_count = (TextView)work_detail_activity_.findViewById(R.id.work_view_count_det);
		
		work_title.setText(work_.name);
		user_name.setText(work_.user_name);
		upload_time.setText(TimeUtil.getTimeDesc(work_.elapsed_secs) + "上传");
		view_count.setText(work_.view_count + " 人气");
		
		ImageView big_image = (ImageView)work_detail_activity_.findViewById(R.id.work_big_image);
		
		// This placeholder stays until showBigImage replaces it with the real image, or a load error
		// with the empty one.
		Bitmap placeholder = BitmapFactory.decodeResource(work_detail_activity_.getResources(), R.drawable.thumb_loading);
		placeholder = SizeAdjuster.adjustScreenBitmap(placeholder, true, 16);
		big_image.setImageBitmap(placeholder);
		
		ImageView avatar_image = (ImageView)work_detail_activity_.findViewById(R.id.work_avatar_det);
		// The avatar comes only from ImageCache; on a miss the shared empty avatar is shown and no
		// avatar load is started from this screen.
		Bitmap avatar_bitmap = ImageCache.getInstance().getAvatarBitmap(work_.avatar_path);
		if (avatar_bitmap != null) {
			avatar_image.setImageBitmap(avatar_bitmap);
		} else {
			avatar_image.setImageBitmap(AppResource.avatarEmptyImage);
		}
		
		// Sent on every registration, before the image lookup, with only works_id as its body.
		sendNotification(CommitWorkInfoCommand.UPDATE_WORK_VIEW_COUNT, work_.works_id);
		
		// On a cache hit the image appears at once and no request is sent; on a miss the
		// RequestStruct carries works_id and file_path, and the picture arrives later through
		// handleNotification.
		Bitmap bitmap = ImageCache.getInstance().getBigimageBitmap(work_.file_path);
		if (bitmap == null) {
			BigImageLoaderProxy.RequestStruct rs = new BigImageLoaderProxy.RequestStruct();
			rs.works_id = work_.works_id;
			rs.url = work_.file_path;
			sendNotification(RequestBigImageCommand.REQUEST_BIG_IMAGE, rs);
		} else {
			showBigImage(bitmap);
		}
		
		big_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full-screen view opens only after showBigImage has set AppResource.bigImage.
				// onRemove clears it again.
				if (AppResource.bigImage != null) {
					Intent intent = new Intent(work_detail_activity_, ImageFullScreenActivity.class);
					work_detail_activity_.startActivity(intent);
					StatService.onEvent(work_detail_activity_,
										AppConfig.eid_view_work_image, 
										String.valueOf(work_.works_id));
				}
			}
		});
	}
	
	/**
	 * Derives two bitmaps from one source: the copy kept in AppResource.bigImage for the
	 * full-screen activity, and a screen-fitted copy for this view, made with false where the
	 * placeholder uses true.
	 */
	private void showBigImage(Bitmap bitmap) {
		AppResource.bigImage = SizeAdjuster.adjustBitmapInMax(bitmap);
		
		ImageView big_image = (ImageView)work_detail_activity_.findViewById(R.id.work_big_image);
		Bitmap display = SizeAdjuster.adjustScreenBitmap(bitmap, false, 16);
		big_image.setImageBitmap(display);
	}

	/**
	 * Runs when the back button removes this mediator through the facade.
	 */
	public void onRemove() {
		work_detail_activity_.finish();
		// clear references
		AppResource.bigImage = null;
		sendNotification(StopBigImageLoadCommand.STOP_BIG_IMAGE_LOAD);
	}
	
	@Override
	public String[] listNotificationInterests() {
		// Only these two notes reach handleNotification; both carry the proxy's RequestStruct as
		// their body.
		String[] notes = {BigImageLoaderProxy.BIG_IMAGE_LOAD_COMPLETE,
						  BigImageLoaderProxy.BIG_IMAGE_LOAD_ERROR};
		return notes;
	}
	
	@Override
	public void handleNotification(INotification notification) {
		String noteName = notification.getName();
		if (noteName.equals(BigImageLoaderProxy.BIG_IMAGE_LOAD_COMPLETE)) {
			BigImageLoaderProxy.RequestStruct rs = (BigImageLoaderProxy.RequestStruct)notification.getBody();
			// The proxy sends COMPLETE only after its null check on resultImage, so a bitmap
			// always arrives here.
			showBigImage(rs.resultImage);
		} else if (noteName.equals(BigImageLoaderProxy.BIG_IMAGE_LOAD_ERROR)) {
			// No image is coming: the loading placeholder gives way to the empty one.
			ImageView big_image = (ImageView)work_detail_activity_.findViewById(R.id.work_big_image);
			big_image.setImageBitmap(SizeAdjuster.adjustScreenBitmap(AppResource.thumbEmptyImage, true, 16));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is routed here; the big image has its own anonymous listener.
		switch (v.getId()) {
		case R.id.btn_back:
			facade.removeMediator(NAME);
			break;
		}
	}

}
