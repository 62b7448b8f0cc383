package com.jaltatia.cas.oamp.client.monitor;

import com.jaltatia.cas.ac.client.event.NavEvent;
import com.jaltatia.cas.ac.client.event.NavEventHandler;
import com.jaltatia.cas.ac.client.event.SessionActivityEvent;
import com.jaltatia.cas.ac.client.event.SessionActivityEventHandler;
import com.jaltatia.cas.ac.client.event.SessionExpiredEvent;
import com.jaltatia.cas.ac.client.event.SessionExpiredEventHandler;
import com.jaltatia.cas.ac.client.login.LoginService;
import com.jaltatia.cas.ac.client.login.LoginServiceAsync;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.oamp.client.messages.CasMessages;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.logging.Logger;

/**
 * A monitor of session activity. This class has 2 main responsibilities
 * <ul>
 * <li>Monitor user inactivity and notify the user before their session expires</li>
 * <li>If the user's session has expired end it in the backend and redirect to the session expired page.</li>
 * </ul>
 */
public class SessionMonitor implements SessionActivityEventHandler, SessionExpiredEventHandler, NavEventHandler {

	private static final Logger LOGGER = Logger.getLogger(SessionMonitor.class.getName());
	/**
	 * Resolved against the host page base, so it follows wherever the module is served from.
	 */
	private static final String DEFAULT_SESSION_EXPIRED_URL = GWT.getHostPageBaseURL() + "public/expireSession.jsp";


	private final HandlerManager 	 eventBus;
	private final int 				 sessionTimeout;
	private int 					 timeRemaining;	//how many seconds the session has/will timeout in
	/**
	 * Warnings begin once 120 seconds or fewer remain.
	 */
	private static final int 		 TWO_MINUTE_SEC = 120;
	private static final int 		 ONE_SEC_MS = 1000;

	private final LoginServiceAsync loginService = GWT.create(LoginService.class);

	/**
	 * Constructor that takes a session expiry length, and a shared instance of the
	 * event bus.
	 * 
	 * When the SessionMonitor is created it will begin its countdown. A timer will be
	 * started to run every second to warn and expire the session.
	 * <p>
	 * The session will be kept alive by SessionActivityEvents.
	 * 
	 * @param sessionExpiry the session expiry length in seconds
	 * @param eventBus event bus
	 */
	public SessionMonitor(int sessionExpiry, final HandlerManager eventBus) {
		this.sessionTimeout = sessionExpiry;
		this.eventBus = eventBus;
		eventBus.addHandler(SessionActivityEvent.TYPE, this);
		eventBus.addHandler(SessionExpiredEvent.TYPE, this);

		timeRemaining = sessionTimeout; //init the number of seconds until session expiry

		// Ticks once per second. With sessionExpiry 1800 the warning first shows after 1680 ticks,
		// and the expired event fires on tick 1801, when the count already reads 0. An expiry of 0
		// fires on the first tick.
		Timer timer = new Timer() {

			@Override
			public void run() {
				if(timeRemaining == 0) {
					sessionTimedOut();
				} else {
					timeRemaining--;
					if(timeRemaining <= TWO_MINUTE_SEC) {
						// Sent on every tick inside the window, so the remaining seconds are
						// refreshed each second.
						displayExpirationWarning(timeRemaining);
					}					
				}
			}
		};
		timer.scheduleRepeating(ONE_SEC_MS);
	}

	/**
	 * Logout the user. This will inform other modules that the session has expired
	 */
	private void sessionTimedOut() {		
		eventBus.fireEvent(SessionExpiredEvent.SESSION_EXPIRED);
	}

	/**
	 * Display a warning when the session inactivity is about to time out
	 * @param time - number of seconds left until the session expires
	 */
	private void displayExpirationWarning(int time) {				
		MainAppController.getInstance().addInfoNotification(getClass().getName(), CasMessages.INSTANCE.sessionExpiryWarning(time), false, true);
	}

	/**
	 * An activity event has been fired, there has been user activity so reset the time remaining until session expiry
	 * and make sure we clear any banners that may have been created when the session was about to expire.
	 */
	public void onSessionActivity(SessionActivityEvent event) {
		//If the user has responded notifications should be cleared
		if(timeRemaining <= TWO_MINUTE_SEC) {
			// Clear only inside the warning window, since no warning from this monitor exists
			// outside it.
			MainAppController.getInstance().clearNotification(getClass().getName());
		}
		// Resets to the full length, which also stops further warnings until 120 seconds remain
		// again.
		timeRemaining = sessionTimeout;
	}

	/**
	 * A navigation click event has been fired, just like an activity event this is user interaction with the screen
	 * so reset the time remaining until session expiry
	 * and make sure we clear any banners that may have been created when the session was about to expire.
	 */
	@Override
	public void onNavClick(NavEvent event) {
		if(timeRemaining <= TWO_MINUTE_SEC) {
			MainAppController.getInstance().clearNotification(getClass().getName());
		}
		timeRemaining = sessionTimeout;
	}

	/**
	 * Called when the session expired event is fired, eg. from sessionTimedOut.
	 */
	@Override
	public void sessionExpired(SessionExpiredEvent event) {
		// Also reached from sessionTimedOut through the event bus, not only from other modules.
		LOGGER.info("Session Expired");
		/*
		 * End the session in the backend and log the user out.
		 */
		loginService.sessionExpired(new AsyncCallback<Void>() {

			/** Session has not been invalidated but redirect the user to the logged out page */
			@Override
			public void onFailure(Throwable error) {
				// Both outcomes load the same page, so a failed backend call still takes the user
				// off the expired screen.
				Window.Location.assign(DEFAULT_SESSION_EXPIRED_URL);
			}

			/** Redirect user to the session expired page */
			@Override
			public void onSuccess(Void result) {
				Window.Location.assign(DEFAULT_SESSION_EXPIRED_URL);
			}
		});
	}

}
