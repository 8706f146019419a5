/*
 * Mutable holder for one request parameter's name and value. The value may be any object;
 * PostConnection sends it as text via toString.
 */
package com.cyroza.engine.net.param;

public final class NameValuePair {

	private String name;
	private Object value;
	
	public final String getName() {
		return name;
	}
	public final void setValue(Object value) {
		this.value = value;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final Object getValue() {
		return value;
	}
	
	
}
