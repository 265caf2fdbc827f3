/*
 * Image-type message with side 0 and the current time, plus an image path that stays null until
 * set.
 */
package app.model;

import chat.client.util.ValueConverter;

public class ImageMessage extends BaseMessage {
	private String imagePath;

	public ImageMessage() {
		this.setSide(0);
		this.setType("image");
		this.setTime(ValueConverter.getCurrentTime());
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
