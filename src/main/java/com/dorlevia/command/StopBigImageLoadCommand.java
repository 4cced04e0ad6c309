/*
 * Cancels the current big image load through cancelRequest on the registered BigImageLoaderProxy.
 * Nothing from the notification is used.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.BigImageLoaderProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StopBigImageLoadCommand extends SimpleCommand {
	public static String STOP_BIG_IMAGE_LOAD = "stop_big_image_load";
	
	@Override
	public void execute(INotification notification) {
		BigImageLoaderProxy imgproxy = (BigImageLoaderProxy)facade.retrieveProxy(BigImageLoaderProxy.NAME);
		imgproxy.cancelRequest();
	}
}
