/*
 * Receives an operation's outcome as a state code, message and payload.
 */
package com.valvivo.borrowmanagement.api;

public interface ActionCallback {
	public void onResult(int state, String message, Object data);
}
