// Stand-in for the chat service's client SDK, which can't be had here: thrown when a message type
// without the MessageTag is registered.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {

	public AnnotationNotFoundException(String message) {
		super(message);
	}
}
