/*
 * Holds the in-memory state of one chat session: a merged config map, company config and settings,
 * several status flags, the visitor's session info, the customer list and the customer currently
 * serving. sessionInfo and customers are linked through curCsId. updateSessionInfo and
 * setCustomers each resolve currentCustomer by matching curCsId against a customer's custId, so
 * the match can be made in either call order. Getters pull values such as compId, recId and
 * curStatus out of these maps and return null when the map is absent.
 */
package chat.client;

import android.content.Context;
import android.util.Log;

import chat.client.util.Digest;
import chat.client.util.Logger;
import chat.client.util.ValueConverter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionData {

	private String sessionKey;
	private Map config = new HashMap();
	private Map settings;
	private Map compConfig;
	private boolean enabled;
	private boolean online;
	private boolean shielded;
	private String conversationResult;
	private int count;
	private String thirdBackUrl;
	private String shieldWords;
	private Map extraInfo;

	/**
	 * 当前会话仍在处理中的对话信息
	 */
	private Map sessionInfo;

	/**
	 * 客服列表
	 */
	private List<Map> customers;

	/**
	 * 当前会话仍在处理中的客服信息
	 */
	private Map currentCustomer;

	public void setSessionKey(final String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public void setOnline(final boolean online) {
		this.online = online;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setShielded(boolean shielded) {
		this.shielded = shielded;
	}

	public void setShieldWords(String shieldWords) {
		this.shieldWords = shieldWords;
	}

	/**
	 * A null argument is ignored, so the previous extra info is kept.
	 */
	public void setExtraInfo(final Map extraInfo) {
		if (extraInfo == null)
			return;
		this.extraInfo = extraInfo;
	}

	/**
	 * 保存访客信息
	 */
	public void setSessionInfo(final Map sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	/**
	 * 更新访客信息
	 */
	public void updateSessionInfo(final Map updatedSessionInfo) {
		// Merges rather than replaces: keys missing from the update keep their old values, and a
		// null update changes nothing.
		if (updatedSessionInfo == null)
			return;

		if (this.sessionInfo == null) {
			this.sessionInfo = new HashMap();
		}
		this.sessionInfo.putAll(updatedSessionInfo);

		Integer curCsId = ValueConverter.toInteger(updatedSessionInfo.get("curCsId"));

		// 无 curCsId 属性或其值为 null 时使用 0
		if (curCsId == null) {
			curCsId = 0;
		}

		// curCsId is always written back, so an update carrying only curStatus 2 leaves curCsId at
		// 0 and looks up currentCustomer for custId 0.
		this.sessionInfo.put("curCsId", curCsId);

		if (curCsId != null) {
			// currentCustomer is replaced even when nothing matches, and becomes null if the
			// customer list is unset or lacks this id.
			this.currentCustomer = this.findCustomer(curCsId);
		}

		final Integer updatedCurStatus = ValueConverter.toInteger(updatedSessionInfo.get("curStatus"));
		// Status 6 drops the whole session info after the merge. getCurCsId, getCurStatus and
		// getRecId then return null, while currentCustomer keeps its last value.
		if (updatedCurStatus != null && updatedCurStatus.intValue() == 6) {
			this.sessionInfo = null;
		}
	}

	/**
	 * Merges into the existing config, unlike setConfig, which swaps in the whole map.
	 */
	public void addConfig(final Map map) {
		if (map == null)
			return;
		this.config.putAll(map);
		Logger.info("KSData ksConfig:" + this.config);
	}

	public Map getCompConfig() {
		return compConfig;
	}

	public Map getSettings() {
		return settings;
	}

	public Integer getCompId() {
		Integer compId = null;
		if (compConfig != null) {
			compId = ValueConverter.toInteger(compConfig.get("compId"));
		}
		return compId;
	}

	public Object getConfigValue(final String name) {
		return this.config.get(name);
	}

	public String getConversationResult() {
		return conversationResult;
	}

	public Integer getCurCsId() {
		Integer curCsId = null;
		if (sessionInfo != null) {
			curCsId = ValueConverter.toInteger(sessionInfo.get("curCsId"));
		}
		return curCsId;
	}

	public Integer getCurStatus() {
		Integer curStatus = null;
		if (sessionInfo != null) {
			curStatus = ValueConverter.toInteger(sessionInfo.get("curStatus"));
		}
		return curStatus;
	}

	public Map findCustomer(final Integer custId) {
		if (this.customers == null) {
			Log.e("kssdk", "custs is null");
			return null;
		}

		final int size = this.customers.size();
		Map customer;
		for (int i = 0; i < size; i++) {
			customer = this.customers.get(i);
			// Matching uses equals, so the stored custId must be an Integer of the same value; a
			// Long 5 does not match an Integer 5.
			if (custId.equals(customer.get("custId"))) {
				return customer;
			}
		}
		return null;
	}

	public String getNickName() {
		if (currentCustomer == null) {
			return "";
		}
		return (String) currentCustomer.get("nickName");
	}

	public boolean isNoLogo() {
		// A missing noLogo entry counts as false.
		if (config == null || config.get("noLogo") == null) {
			return false;
		}
		return ValueConverter.toBoolean(config.get("noLogo"));
	}

	public int getCount() {
		return count;
	}

	public String getThirdBackUrl() {
		return thirdBackUrl;
	}

	public Long getRecId() {
		Long val = null;
		if (sessionInfo != null) {
			val = ValueConverter.toLong(sessionInfo.get("recId"));
		}
		return val;
	}

	public String getShieldWords() {
		return shieldWords;
	}

	public Map getExtraInfo() {
		return extraInfo;
	}

	/**
	 * Prefers the visitorId from the server. Otherwise it derives one by hashing the company
	 * appKey joined with the device info, so compConfig must be set before this is called.
	 */
	public String getVisitorId(final Context wrapper) {
		if (sessionInfo != null) {
			if (sessionInfo.get("visitorId") == null) {
				final String deviceInfo = Logger.getDeviceInfo(wrapper);
				return Digest.hash(this.compConfig.get("appKey") + deviceInfo);
			} else {
				return (String) sessionInfo.get("visitorId");
			}
		} else {
			final String deviceInfo = Logger.getDeviceInfo(wrapper);
			return Digest.hash(this.compConfig.get("appKey") + deviceInfo);
		}
	}

	public Map getSessionInfo() {
		return sessionInfo;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isShielded() {
		return shielded;
	}

	public void setCompConfig(final Map compConfig) {
		this.compConfig = compConfig;
	}

	public void setSettings(final Map settings) {
		this.settings = settings;
	}

	/**
	 * A null argument keeps the current map.
	 */
	public void setConfig(final Map config) {
		if (config == null)
			return;
		this.config = config;
	}

	public void setConversationResult(final String result) {
		this.conversationResult = result;
		// Only the exact text "isShiled" sets shielded; any other value, null included, clears it
		// and overrides an earlier setShielded call.
		if ("isShiled".equals(this.conversationResult)) {
			shielded = true;
		} else {
			shielded = false;
		}
		Logger.info("KSData conversationResult:" + this.conversationResult);
	}

	public void setCustomers(final List<Map> customers) {
		if (customers == null)
			return;

		// The list is stored even without session info, so a later updateSessionInfo can still
		// resolve the current customer from it.
		this.customers = customers;
		if (sessionInfo != null) {
			final Iterator<Map> iterator = customers.iterator();
			Map customer;
			Object curCsId;
			while (iterator.hasNext()) {
				customer = iterator.next();
				// If the session info has no curCsId, the loop stops at once and currentCustomer
				// is left unchanged.
				curCsId = sessionInfo.get("curCsId");
				if (curCsId == null)
					break;
				if (curCsId.equals(customer.get("custId"))) {
					this.currentCustomer = customer;
					break;
				}
			}
		}
		Logger.info("KSData custs:" + this.customers);
	}

}
