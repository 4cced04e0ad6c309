/*
 * Stops all pending list image loads. It calls cancelAll on the ThumbLoaderProxy first and then on
 * the AvatarLoaderProxy. The notification body is ignored, so any sender of this notification
 * cancels both queues.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.AvatarLoaderProxy;
import com.dorlevia.proxy.ThumbLoaderProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class StopAllThumbsLoadingCommand extends SimpleCommand {
	public static String STOP_ALL_THUMBS_LOADING = "stop_all_thumbs_loading";
	
	@Override
	public void execute(INotification notification) {
		ThumbLoaderProxy thumbproxy = (ThumbLoaderProxy)facade.retrieveProxy(ThumbLoaderProxy.NAME);
		thumbproxy.cancelAll();
		AvatarLoaderProxy avatarproxy = (AvatarLoaderProxy)facade.retrieveProxy(AvatarLoaderProxy.NAME);
		avatarproxy.cancelAll();
	}
	
}
