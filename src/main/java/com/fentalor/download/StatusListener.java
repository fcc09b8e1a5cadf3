/*
 * One string carries both outcomes, so an implementer tests for "error" before treating it as a
 * date.
 */
package com.fentalor.download;

/**
 * Receives the answer of a server call: the date the server gave, or "error".
 */
public interface StatusListener {
	void onStatus(String message);
}
