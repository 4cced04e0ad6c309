/*
 * Handles a request-config notification by calling requestConfig on the ConfigLoaderProxy
 * registered under its NAME. The notification body is not read at all.
 */
package com.dorlevia.command;

import com.dorlevia.proxy.ConfigLoaderProxy;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RequestConfigCommand extends SimpleCommand{
	public static String REQUEST_CONFIG = "request_config";
	
	@Override
	public void execute(INotification notification) {
		ConfigLoaderProxy cfgproxy = (ConfigLoaderProxy)facade.retrieveProxy(ConfigLoaderProxy.NAME);
		cfgproxy.requestConfig();
	}
}
