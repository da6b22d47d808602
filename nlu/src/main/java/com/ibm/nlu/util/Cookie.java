package com.ibm.nlu.util;

/**
 * This object stores a context, i.e., a cookie.
 */
public class Cookie {
	private String cookie;

    public String toString() {
        return getCookie();
    }

	public boolean hasCookie() {
		// A cookie that was set to null counts as absent.
		return this.cookie != null;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String value) {
		cookie = value;
	}
}
