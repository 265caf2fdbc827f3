/*
 * Goods-type message with side 0, stamped with the current time, and no content.
 */
package app.model;

import chat.client.util.ValueConverter;

public class EmptyGoodsMessage extends BaseMessage {
	public EmptyGoodsMessage() {
		this.setSide(0);
		this.setType("goods");
		this.setTime(ValueConverter.getCurrentTime());
	}

}
