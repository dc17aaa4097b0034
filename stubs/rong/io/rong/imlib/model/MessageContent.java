// Stand-in for the chat kit's MessageContent: the base of text and picture contents.
package io.rong.imlib.model;

public abstract class MessageContent {
}
