/*
 * Handles the work-view-count notification. It passes the notification's Integer body to the
 * registered UpdateWorkInfoProxy's updateWorkViewCount, so a body of any other type makes the cast
 * throw.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.UpdateWorkInfoProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class CommitWorkInfoCommand extends SimpleCommand {
	public static String UPDATE_WORK_VIEW_COUNT = "update_work_view_count";
	
	@Override
	public void execute(INotification notification) {
		UpdateWorkInfoProxy updateWorkinfoProxy = (UpdateWorkInfoProxy)facade.retrieveProxy(UpdateWorkInfoProxy.NAME);
		updateWorkinfoProxy.updateWorkViewCount((Integer)notification.getBody());
	}
	
}
