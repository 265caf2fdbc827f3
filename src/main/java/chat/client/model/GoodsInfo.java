/*
 * Bean of four string fields. ChatExample fills it from the input's goods object with fastjson's
 * getObject, which matches keys to the setters, and its goodsId alone is also passed to
 * sendGoodsInfoToService.
 */
package chat.client.model;

/**
 * Goods a visitor asks about; sent to the server as JSON.
 */
public class GoodsInfo {
	private String goodsId;
	private String goodsName;
	private String goodsPrice;
	private String goodsUrl;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}

	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}
}
