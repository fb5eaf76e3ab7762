/*
 * An event passed over the event bus: an integer kind plus an optional map of values, which is
 * null when the one-argument constructor is used.
 */
package com.valvivo.borrowmanagement.utils;

import java.util.Map;

public class EventMessage {

	private int what;
	private Map<Object, Object> data;
	public EventMessage(int what){
		this.what = what;
	}
	
	public EventMessage(int what, Map<Object, Object> data){
		this.what = what;
		this.data = data;
	}

	public int getWhat() {
		return what;
	}

	public Map<Object, Object> getData() {
		return data;
	}
	
	
}
