/*
 * Cancels one thumbnail load by passing the notification's Integer body to the ThumbLoaderProxy's
 * cancelRequest. A body of another type fails the cast.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.ThumbLoaderProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StopThumbLoadCommand extends SimpleCommand {
	public static String STOP_THUMB_LOAD = "stop_thumb_load";
	
	@Override
	public void execute(INotification notification) {
		ThumbLoaderProxy imgproxy = (ThumbLoaderProxy)facade.retrieveProxy(ThumbLoaderProxy.NAME);
		imgproxy.cancelRequest((Integer)notification.getBody());
	}
}
