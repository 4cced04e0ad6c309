/*
 * Lays out the detail screen and registers a new WorkDetailMediator for it. onDestroy removes that
 * mediator by name, so the static facade does not keep one from a closed screen, whichever way the
 * screen was left.
 */
package com.dorlevia;

import android.app.Activity;
import android.os.Bundle;

import com.dorlevia.mediator.WorkDetailMediator;

/**
 * Details of one work; WorkDetailMediator fills it from the intent.
 */
public class WorkDetailActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_detail);
		AppFacade.getInstance().registerMediator(new WorkDetailMediator(this));
	}
	
	@Override
	protected void onDestroy() {
		// the back button has removed it already; the system's back has not
		AppFacade.getInstance().removeMediator(WorkDetailMediator.NAME);
		super.onDestroy();
	}
}
