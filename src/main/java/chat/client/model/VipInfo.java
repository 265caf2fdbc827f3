package chat.client.model;

/**
 * The shop's member bound to the visitor; sent to the server as JSON.
 */
public class VipInfo {
	private String vipId;
	private String vipName;
	private String phone;

	public String getVipId() {
		return vipId;
	}

	public void setVipId(String vipId) {
		this.vipId = vipId;
	}

	public String getVipName() {
		return vipName;
	}

	public void setVipName(String vipName) {
		this.vipName = vipName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
