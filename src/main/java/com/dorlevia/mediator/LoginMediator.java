/*
 * PureMVC mediator for the login screen. It wraps a LoginActivity, wires the activity's back and
 * register buttons to itself when registered with the facade, and reacts to their clicks. Back
 * removes this mediator by NAME, which makes the facade call onRemove and so finish the activity.
 * Register opens RegisterActivity and finishes the login screen.
 */
package com.dorlevia.mediator;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dorlevia.LoginActivity;
import com.dorlevia.R;
import com.dorlevia.RegisterActivity;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.mediator.Mediator;

public class LoginMediator extends Mediator implements View.OnClickListener {
	
	public static String NAME = "login_mediator";
	public LoginMediator(Object viewComponent) {
		super(NAME, viewComponent);
		
		// The view component must be a LoginActivity, or this cast fails.
		login_activity_ = (LoginActivity)viewComponent;
	}

	@Override
	public void onRegister() {
		// The buttons are looked up at registration, so the activity's layout must already be set
		// by then, or the lookups return null.
		super.onRegister();
		
		Button btn_back = (Button)login_activity_.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		Button btn_register = (Button)login_activity_.findViewById(R.id.register_btn);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onRemove() {
		login_activity_.finish();
	}

	@Override
	public String[] listNotificationInterests() {
		// An empty list means the facade routes no notifications to this mediator.
		return new String[]{};
	}

	@Override
	public void handleNotification(INotification notification) {
		notification.getName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			facade.removeMediator(NAME);
			break;
		case R.id.register_btn:
			Intent go_register = new Intent(login_activity_, RegisterActivity.class);
			login_activity_.startActivity(go_register);
			login_activity_.finish();
			break;
		}
	}
	
	private LoginActivity login_activity_;
}
