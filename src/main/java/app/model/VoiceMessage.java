/*
 * Voice-type message with side 0 and the current time, plus a voice file path that stays null
 * until set.
 */
package app.model;

import chat.client.util.ValueConverter;

public class VoiceMessage extends BaseMessage {
	private String voicePath;

	public VoiceMessage() {
		this.setSide(0);
		this.setType("voice");
		this.setTime(ValueConverter.getCurrentTime());
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

}
