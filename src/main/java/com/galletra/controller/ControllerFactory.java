/*
 * Process-wide singleton registry that holds one instance of each controller. The instance is
 * built in the static initializer, so the first call to self() triggers construction. Each typed
 * getter finds its controller by a linear class scan over the registered list.
 */
package com.galletra.controller;

import java.util.ArrayList;
import java.util.List;

public class ControllerFactory {

	private static final ControllerFactory ins;
	static {
		// The instance is built first; after that, the static init methods of three controller
		// classes run.
		ins = new ControllerFactory();
		ShareController.init();
		ResourceController.init();
		UserController.init();
	}

	public static final ControllerFactory self() {
		return ins;
	}

	/**
	 * Twelve controllers are registered, each once, in constructor order.
	 */
	private List<Object> mControllers = new ArrayList<Object>();

	private ControllerFactory() {
		mControllers.add(new ProductController());
		mControllers.add(new UserController());
		mControllers.add(new ShareController());
		mControllers.add(new OrderController());
		mControllers.add(new AccountController());
		mControllers.add(new ResourceController());
		mControllers.add(new NotificationController());
		mControllers.add(new LocationController());
		mControllers.add(new StatusController());
		mControllers.add(new CommentController());
		mControllers.add(new MessageController());
		mControllers.add(new NotifyController());
	}

	public ProductController getProduct() {
		return (ProductController) findController(ProductController.class);
	}

	public UserController getUser() {
		return (UserController) findController(UserController.class);
	}

	public ShareController getShare() {
		return (ShareController) findController(ShareController.class);
	}

	public OrderController getOrder() {
		return (OrderController) findController(OrderController.class);
	}

	public AccountController getAccount() {
		return (AccountController) findController(AccountController.class);
	}

	public ResourceController getResource() {
		return (ResourceController) findController(ResourceController.class);
	}
	
	public LocationController getLocation(){
		return (LocationController)findController(LocationController.class);
	}
	
	public NotificationController getNotification(){
		return (NotificationController)findController(NotificationController.class);
	}
	
	public NotifyController getNotify(){
		return (NotifyController)findController(NotifyController.class);
	}
	
	public StatusController getStatus(){
		return (StatusController)findController(StatusController.class);
	}
	
	public CommentController getComment(){
		return (CommentController)findController(CommentController.class);
	}
	
	public MessageController getMessage(){
		return (MessageController)findController(MessageController.class);
	}
	
	/**
	 * Returns the first registered object that is an instance of the class, so a subclass would
	 * also match. It returns null for an unregistered class. Example: getNotify checks all twelve
	 * entries, because NotifyController is added last.
	 */
	private Object findController(Class<?> clazz) {
		for (Object o : mControllers) {
			if (clazz.isInstance(o))
				return o;
		}
		return null;
	}
}
