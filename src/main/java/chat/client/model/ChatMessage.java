/*
 * Serializable record of one dialog message with only getters and setters. Being Serializable lets
 * a list of these travel as an Intent extra: ChatExample's receiver reads one back with
 * getSerializableExtra("data"). All fields are boxed, so any one may be null when the source map
 * lacked it.
 */
package chat.client.model;

import java.io.Serializable;

/**
 * One dialog record as stored in dialogRecord; customerId is the agent's id.
 */
public class ChatMessage implements Serializable {
	private Long recId;
	private String visitorId;
	private Integer compId;
	/**
	 * MessageReceiveTask does not take this from the server map. It takes it from the session's
	 * current agent, so all rows of one poll share the same value.
	 */
	private Integer customerId;
	private Integer senderId;
	private String senderName;
	private Integer recType;
	private String recContent;
	private String addTime;
	private String localId;

	public Long getRecId() {
		return recId;
	}

	public void setRecId(Long recId) {
		this.recId = recId;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public Integer getCompId() {
		return compId;
	}

	public void setCompId(Integer compId) {
		this.compId = compId;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getSenderId() {
		return senderId;
	}

	public void setSenderId(Integer senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public Integer getRecType() {
		return recType;
	}

	public void setRecType(Integer recType) {
		this.recType = recType;
	}

	public String getRecContent() {
		return recContent;
	}

	public void setRecContent(String recContent) {
		this.recContent = recContent;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getLocalId() {
		return localId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}
}
