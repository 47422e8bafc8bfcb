/* Stand-in for the eNetworkManagementSystem server API, written from the Java module's calls; the server ships the real one. */
package com.veraxsystems.eNetworkManagementSystem.core.exception;

public class VxUnexpectedValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public VxUnexpectedValueException(String message, String value) {
		super(message);
	}
}
