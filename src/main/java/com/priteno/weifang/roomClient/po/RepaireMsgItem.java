/*
 * Plain bean for a repair message, linking a tenant (guestId and guestName), an owner and a srcId
 * with the part, the description, the status and addTime. Its getter and setter pairs follow bean
 * naming, so a name-based mapper can fill or read every field.
 */
package com.priteno.weifang.roomClient.po;

/**
 * <p>Description: [维修消息; status "1" 未修, "2" 已修] </p>
 */
public class RepaireMsgItem {

	private String id;
	private String guestId;
	private String guestName;
	private String ownerId;
	private String srcId;
	private String part;
	private String description;
	/**
	 * Held as text, so compare it with the string codes rather than with numbers.
	 */
	private String status;
	/**
	 * Kept as the text it was given; nothing here parses or checks it.
	 */
	private String addTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGuestId() {
		return guestId;
	}

	public void setGuestId(String guestId) {
		this.guestId = guestId;
	}

	public String getGuestName() {
		return guestName;
	}

	public void setGuestName(String guestName) {
		this.guestName = guestName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
