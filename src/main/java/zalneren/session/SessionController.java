/*
 * Keeps sessions in memory in a plain list and finds them by session key or user id with linear
 * scans. The first match always wins. Adding normally keeps at most one session per user, unless
 * the caller asks to skip that check.
 */
package zalneren.session;

import java.util.ArrayList;
import java.util.List;

public class SessionController {
		
	protected List<Session> sessions = new ArrayList<Session>();
	
	public boolean AddSession(Session session) {
		
		// The user id is an Integer unboxed to int here, so a session whose user or id is null
		// throws NullPointerException.
		if(!SessionExists(session.user.getUserId())) {
			
			sessions.add(session);
			return true;
			
		} else { return false; }
		
	}
	
	public boolean AddSession(Session session, Boolean ignoreSessionExists) {
		// Passing true allows several sessions for one user; getSession(Integer) then returns the
		// earliest one added.
		if(ignoreSessionExists) {
			
			sessions.add(session);
			return true;
			
		} else {
		
			if(!SessionExists(session.user.getUserId())) {
				
				sessions.add(session);
				return true;
				
			} else { return false; }
		
		}
		
	}
	
	public boolean RemoveSession(Session session) {
		// contains and remove compare with Session.equals, which Session doesn't override, so only
		// the same object is removed.
		if (sessions.contains(session)) {
			
			sessions.remove(session);
			return true;
			
		} else { return false; }
		
	}
	
	public boolean SessionExists(String sessionKey) {
		
		for(Session session : sessions) {
			
			if(session.sessionKey.equals(sessionKey)) return true;
			
		}
		
		return false;
		
	}
	
	public boolean SessionExists(int userId) {
		
		for(Session session : sessions) {
			// Integer.equals boxes the int argument, so ids are compared by value rather than by
			// reference.
			if(session.user.getUserId().equals(userId)) return true;
			
		}
		
		return false;
		
	}
	
	public boolean SessionExists(int userId, String strProductShortName) {
		
		for(Session session : sessions) {
			if(session.user.getUserId().equals(userId)) return true;
			
		}
		
		return false;
		
	}
	
	public boolean SessionExists(String sessionKey, String strProductShortName) {
		
		for(Session session : sessions) {
			
			if(session.sessionKey.equals(sessionKey)) return true;
			
		}
		
		return false;
		
	}
	
	public boolean ClearSessions() {
		
		// iterate over a copy, since RemoveSession modifies the list
		for(Session session : new ArrayList<Session>(sessions)) {
			
			RemoveSession(session);
			
		}
		
		// Always true, since every session found is removed.
		return true;
		
	}
	
	public Session getSession(Integer userId) {
		
		for(Session session : sessions) {
			if(session.user.getUserId().equals(userId)) return session;
			
		}
		
		return null;
		
	}
	
	/**
	 * @return the sessions
	 */
	public List<Session> getSessions() {
		// Returns the live list, so changes made by callers change the controller's own sessions.
		return sessions;
	}
	
	/**
	 * Returns the first session with this key, or null when none matches.
	 */
	public Session getSession(String sessionKey) {
		
		for(Session session : sessions) {
			
			if(session.sessionKey.equals(sessionKey)) return session;
			
		}
		
		return null;
		
	}
	
}
