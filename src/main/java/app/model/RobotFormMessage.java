/*
 * Message of type robotForm with side 1 and the current time.
 */
package app.model;

import chat.client.util.ValueConverter;

public class RobotFormMessage extends BaseMessage {
	public RobotFormMessage() {
		this.setSide(1);
		this.setType("robotForm");
		this.setTime(ValueConverter.getCurrentTime());
	}
}
