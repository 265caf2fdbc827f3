/*
 * Text-type message with side 0 and the current time; the second constructor also sets its
 * content.
 */
package app.model;

import chat.client.util.ValueConverter;

public class TextMessage extends BaseMessage {
	public TextMessage() {
		this.setSide(0);
		this.setType("text");
		this.setTime(ValueConverter.getCurrentTime());
	}

	public TextMessage(String content) {
		this();
		this.setContent(content);
	}

}
