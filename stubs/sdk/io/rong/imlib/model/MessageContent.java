// Stand-in for the chat service's client SDK, which can't be had here: the base of every message
// body an app sends.
package io.rong.imlib.model;

public abstract class MessageContent {
}
