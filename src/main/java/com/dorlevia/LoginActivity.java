/*
 * Registers a new LoginMediator on create and removes it by name on destroy, so the static facade
 * keeps no mediator of a closed login screen.
 */
package com.dorlevia;

import android.app.Activity;
import android.os.Bundle;

import com.dorlevia.mediator.LoginMediator;

public class LoginActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppFacade.getInstance().registerMediator(new LoginMediator(this));
	}
	
	@Override
	protected void onDestroy() {
		AppFacade.getInstance().removeMediator(LoginMediator.NAME);
		super.onDestroy();
	}
}
