/*
 * Runs on the startup notification, whose body must be the MainPageActivity. It wraps the activity
 * in a new MainPageMediator and registers it before sending create-works-list-view, so the
 * mediator is registered when that notification goes out.
 */
package com.dorlevia.command;

import com.dorlevia.MainPageActivity;
import com.dorlevia.mediator.MainPageMediator;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StartupCommand extends SimpleCommand {
	public static String STARTUP = "startup";
	public static String CREATE_WORKS_LIST_VIEW = "create_works_list_view";
	
	@Override
	public void execute(INotification notification) {
		MainPageActivity activity = (MainPageActivity)notification.getBody();
		facade.registerMediator(new MainPageMediator(activity));
		sendNotification(CREATE_WORKS_LIST_VIEW);
	}
	
}
