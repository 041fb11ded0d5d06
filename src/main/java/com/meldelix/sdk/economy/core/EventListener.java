/*
 * Receives events sent through Events; for SESSION_EXPIRED the data is the Session.
 */
package com.meldelix.sdk.economy.core;

public interface EventListener {
	public void onEventReceived(Events.EventType type, Object data);
}
