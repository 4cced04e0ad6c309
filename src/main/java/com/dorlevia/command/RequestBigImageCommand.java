/*
 * Handles a request-big-image notification. It passes the body, which must be a
 * BigImageLoaderProxy.RequestStruct, to the BigImageLoaderProxy retrieved by its NAME.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.BigImageLoaderProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RequestBigImageCommand extends SimpleCommand {
	public static String REQUEST_BIG_IMAGE = "request_big_image";
	
	@Override
	public void execute(INotification notification) {
		BigImageLoaderProxy imgproxy = (BigImageLoaderProxy)facade.retrieveProxy(BigImageLoaderProxy.NAME);
		imgproxy.requestImage((BigImageLoaderProxy.RequestStruct)notification.getBody());
	}
}
