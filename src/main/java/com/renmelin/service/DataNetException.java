/*
 * A checked exception that carries only a message text.
 */
package com.renmelin.service;

public class DataNetException extends Exception {

	public DataNetException(String message) {
		super(message);
	}
}
