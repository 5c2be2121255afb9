// Stand-in for the chat service's client SDK, which can't be had here: the tag a message content
// class must carry to be registered.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
	/** The name the message type goes by. */
	String value();
}
