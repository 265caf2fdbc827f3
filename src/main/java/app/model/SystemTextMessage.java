/*
 * Text-type message with side 3; unlike the other messages, no time is set.
 */
package app.model;

public class SystemTextMessage extends BaseMessage {
	public SystemTextMessage() {
		this.setSide(3);
		this.setType("text");
	}

	public SystemTextMessage(String content) {
		this();
		this.setContent(content);
	}
}
