/*
 * Handles a request-avatar notification. It looks up the AvatarLoaderProxy by its NAME and hands
 * it the body, which must be an AvatarLoaderProxy.RequestStruct.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.AvatarLoaderProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RequestAvatarCommand extends SimpleCommand {
	public static String REQUEST_AVATAR = "request_avatar";
	
	@Override
	public void execute(INotification notification) {
		AvatarLoaderProxy avtProxy = (AvatarLoaderProxy)facade.retrieveProxy(AvatarLoaderProxy.NAME);
		avtProxy.requestImage((AvatarLoaderProxy.RequestStruct)notification.getBody());
	}
}
