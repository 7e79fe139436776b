/*
 * Holds one logged-in user's session key, client address, user and the time of its last action.
 * The user and timestamp are only set for a user with an id.
 */
package zalneren.session;

import zalneren.user.User;

import java.sql.Timestamp;

public class Session {
	protected String sessionKey = null;
	protected String ipAddress = null;
	protected User user = null;
	protected Timestamp lastAction = null;
	
	public Session(String ipAddress, User user, String sessionKey) {
		
		this.sessionKey = sessionKey;
		this.ipAddress = ipAddress;
		
		// Without a user or user id, user and lastAction stay null; GetUserId and
		// SessionController's user lookups then throw NullPointerException for this session.
		if(user == null) return;
		if(user.getUserId() == null) return;
		
		this.user = user;
		
		this.lastAction = GetDateTime();
		
	}
	
	public Integer GetUserId() {
		
		return this.user.getUserId();
		
	}
	
	/**
	 * @return the user
	 */
	public User getUser() {
		return user;
	}
	
	/**
	 * @return the sessionKey
	 */
	public String getSessionKey() {
		return sessionKey;
	}
	
	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	
	public Timestamp GetDateTime() {
		
		return new Timestamp(System.currentTimeMillis());
		
	}
	
	/**
	 * @return the lastAction
	 */
	public Timestamp getLastAction() {
		return lastAction;
	}
	
	/**
	 * Refreshes the last action to the current time.
	 */
	public void setLastAction() {
		
		this.lastAction = GetDateTime();
		
	}
	
}
