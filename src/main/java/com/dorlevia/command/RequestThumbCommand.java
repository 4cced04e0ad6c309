/*
 * Handles a request-thumb notification. It passes the body, which must be a
 * ThumbLoaderProxy.RequestStruct, to the requestImage of the ThumbLoaderProxy retrieved by its
 * NAME.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.ThumbLoaderProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RequestThumbCommand extends SimpleCommand {
	public static String REQUEST_THUMB = "request_thumb";
	
	@Override
	public void execute(INotification notification) {
		ThumbLoaderProxy thumbproxy = (ThumbLoaderProxy)facade.retrieveProxy(ThumbLoaderProxy.NAME);
		thumbproxy.requestImage((ThumbLoaderProxy.RequestStruct)notification.getBody());
	}
	
}
