/*
 * Handles a request-works-list notification. It casts the body to WorksListProxy.RequestStruct and
 * forwards it to requestWorksList on the WorksListProxy looked up by its NAME.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.WorksListProxy;

import org.puremvc.java.interfaces.ICommand;
import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RequestWorksListCommand extends SimpleCommand implements ICommand {

	public static String REQUEST_WORKS_LIST = "request_works_list";

	@Override
	public void execute(INotification notification) {
		WorksListProxy listProxy = (WorksListProxy)facade.retrieveProxy(WorksListProxy.NAME);
		listProxy.requestWorksList((WorksListProxy.RequestStruct)notification.getBody());
	}

}
