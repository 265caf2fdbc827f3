/*
 * Goods-type message with side 0 and the current time; the second constructor also sets its
 * content.
 */
package app.model;

import chat.client.util.ValueConverter;

public class GoodsMessage extends BaseMessage {
	public GoodsMessage() {
		this.setSide(0);
		this.setType("goods");
		this.setTime(ValueConverter.getCurrentTime());
	}

	public GoodsMessage(String content) {
		this();
		this.setContent(content);
	}

}
