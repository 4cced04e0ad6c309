/*
 * Builds the app's single PureMVC facade and, as it is built, registers six proxies and ten
 * commands keyed by notification names. Screens and commands reach everything through
 * getInstance(). A sendNotification with a registered name runs that command, and proxies are
 * looked up by the names they carry. The instance is static and outlives activities, so each
 * screen must remove the mediators it adds.
 */
package com.dorlevia;

import com.dorlevia.command.CommitWorkInfoCommand;
import com.dorlevia.command.RequestAvatarCommand;
import com.dorlevia.command.RequestBigImageCommand;
import com.dorlevia.command.RequestConfigCommand;
import com.dorlevia.command.RequestThumbCommand;
import com.dorlevia.command.RequestWorksListCommand;
import com.dorlevia.command.StartupCommand;
import com.dorlevia.command.StopAllThumbsLoadingCommand;
import com.dorlevia.command.StopBigImageLoadCommand;
import com.dorlevia.command.StopThumbLoadCommand;
import com.dorlevia.proxy.AvatarLoaderProxy;
import com.dorlevia.proxy.BigImageLoaderProxy;
import com.dorlevia.proxy.ConfigLoaderProxy;
import com.dorlevia.proxy.ThumbLoaderProxy;
import com.dorlevia.proxy.UpdateWorkInfoProxy;
import com.dorlevia.proxy.WorksListProxy;

import org.puremvc.java.patterns.facade.Facade;

/**
 * The app's facade: registers the commands and the proxies. Every screen gets it through
 * getInstance() before it makes a mediator, so that no plain Facade is made first.
 */
public class AppFacade extends Facade {
	
	/**
	 * Returns the existing facade or makes one with the factory; the cast holds only while the
	 * first instance ever made came from here.
	 */
	public static AppFacade getInstance() {
		return (AppFacade)Facade.getInstance(() -> new AppFacade());
	}
	
	/**
	 * Runs once from the Facade constructor; super must come first, since it creates the model the
	 * proxies are registered in.
	 */
	@Override
	protected void initializeModel() {
		super.initializeModel();
		registerProxy(new WorksListProxy());
		registerProxy(new ThumbLoaderProxy());
		registerProxy(new AvatarLoaderProxy());
		registerProxy(new BigImageLoaderProxy());
		registerProxy(new ConfigLoaderProxy());
		registerProxy(new UpdateWorkInfoProxy());
	}
	
	@Override
	protected void initializeController() {
		super.initializeController();
		// Each entry stores a factory, so every notification of that name runs a fresh command
		// object.
		registerCommand(StartupCommand.STARTUP, StartupCommand::new);
		registerCommand(RequestWorksListCommand.REQUEST_WORKS_LIST, RequestWorksListCommand::new);
		registerCommand(RequestThumbCommand.REQUEST_THUMB, RequestThumbCommand::new);
		registerCommand(RequestAvatarCommand.REQUEST_AVATAR, RequestAvatarCommand::new);
		registerCommand(StopThumbLoadCommand.STOP_THUMB_LOAD, StopThumbLoadCommand::new);
		registerCommand(StopAllThumbsLoadingCommand.STOP_ALL_THUMBS_LOADING, StopAllThumbsLoadingCommand::new);
		registerCommand(RequestBigImageCommand.REQUEST_BIG_IMAGE, RequestBigImageCommand::new);
		registerCommand(StopBigImageLoadCommand.STOP_BIG_IMAGE_LOAD, StopBigImageLoadCommand::new);
		registerCommand(RequestConfigCommand.REQUEST_CONFIG, RequestConfigCommand::new);
		registerCommand(CommitWorkInfoCommand.UPDATE_WORK_VIEW_COUNT, CommitWorkInfoCommand::new);
	}
}
